/*
 * Shows a two-column grid of hot commodities that can be re-sorted, paged by scrolling and
 * refreshed by pulling, and animates add-to-cart toward the cart badge in the top bar. reloadData
 * starts every fresh load: resetPaging begins a new request generation, requestHotCommodities
 * shows the cached first page for the current sort type or else the loading view, and loadMore
 * posts page 1. Each HotCommodityCallback keeps the generation it was created in and drops its
 * reply once a later reset has happened, so a slow reply for an old sort cannot overwrite the new
 * list. Non-empty pages advance pageIndex in loadCommodities.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.adapter.commodity.CommodityAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.engine.cart.CartCountLoader;
import com.jalnovo.utils.DiskCache;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.widget.view.CartViewListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wrapper.adapter.HeaderFooterAdapter;

/**
 * 热门商品Activity
 */
public class HotCommodityAct extends SwipeBackActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		RadioGroup.OnCheckedChangeListener, Animator.AnimatorListener, DataLoadingWaiter.OnReloadingListener,
		CartViewListener {

	SwipeRefreshLayout refreshView;
	/**
	 * TypeID sent with every page and part of the cache key; initData sets 1, the first two radio
	 * buttons set 2 or 1, and the price button sets 3 or 4.
	 */
	int sortType;
	NewNormalTopBar topBar;
	DiskCache cache;
	DataLoadingWaiter loadingWaiter;
	private RadioGroup sortGroup;
	private RadioButton priceRadio;
	TextView loadMoreText;

	private RecyclerView recyclerView;
	private CommodityAdapter adapter;
	/**
	 * Created on the first badge refresh that needs it and reused after that.
	 */
	private CartCountLoader cartManager = null;
	/** 是否是通知栏进入 */
	private boolean isPush = false;
	
	/**
	 * The view that flies from the tapped item to the cart icon in onAddToCart.
	 */
	private View animView;

	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(MyUtils.getString(R.string.top_title_hot_commoditys));
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.showCartView();
		topBar.setViewCarRlListener(this);
	}

	/**
	 * Next page to request, counted from 1; it only advances when a page returns items.
	 */
	int pageIndex;

	/**
	 * loading blocks a second request while one is in flight; hasMore becomes false when a page
	 * returns no items, and loadMore then does nothing until the next reset.
	 */
	boolean loading, hasMore;

	/**
	 * Advanced by resetPaging; a response from an earlier round is ignored.
	 */
	int requestGeneration;

	private void initViews() {
		loadingWaiter = (DataLoadingWaiter) findViewById(R.id.common_data_loading_wait);
		animView = findViewById(R.id.act_commondity_anim_view);
		
		refreshView = (SwipeRefreshLayout) findViewById(R.id.common_swipe_refresh_widget);
		refreshView.setProgressBackgroundColorSchemeResource(R.color.black_15);
		refreshView.setColorSchemeResources(R.color.white_f5, R.color.sc_main,
				R.color.gray_b3);

		sortGroup = (RadioGroup) findViewById(R.id.act_hot_commondity_rg);
		priceRadio = (RadioButton) findViewById(R.id.act_hot_commondity_rb3);

		recyclerView = (RecyclerView) findViewById(R.id.common__recycler_view);
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);

		// Starts with an empty list; the cached or network first page fills it later.
		adapter = new CommodityAdapter(1, new ArrayList<>());
		adapter.setCartViewListener(this);

		// Wraps the commodity adapter so the grid also shows one header view and the load-more
		// footer.
		HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter<>(
				adapter, layoutManager);

		View loadingView = LayoutInflater.from(this).inflate(
				R.layout.widget_loading_more, null);
		loadMoreText = (TextView) loadingView
				.findViewById(R.id.load_more_state_loading);
		headerAdapter.addHeaderView(View.inflate(this,
				R.layout.list_item_hot_commodity_top_item, null));
		// The footer added is the parent of loadMoreText, so the whole loading row is shown, while
		// taps are handled on the text itself.
		headerAdapter.addFooterView((View) loadMoreText.getParent());

		recyclerView.setAdapter(headerAdapter);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_hot_commondity);
		initTopBar();
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		loadingWaiter.setOnReloadingListener(this);
		sortGroup.setOnCheckedChangeListener(this);

		refreshView.setOnRefreshListener(this);

		loadMoreText.setOnClickListener(this);
		
		recyclerView.addOnScrollListener(new HotCommodityScrollListener(this));

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			isPush = intent.getBooleanExtra("is_push", false);
		}

		cache = DiskCache.get(this, "MSPageDataCache");
		sortType = 1;
		// The selected flag serves as the price button's toggle state; starting it selected means
		// the first tap on that button yields sortType 3.
		priceRadio.setSelected(true);
		reloadData();
	}

	private void requestHotCommodities() {
		// The cache key is the list URL with the sort type appended, so each sort type keeps its
		// own first page; sortType 1 reads the entry written for TypeID 1.
		String commoditysCache = cache
				.getAsString("http://service.mediashop.example/api/AppShopping/GetHotCommList?t=" + sortType);

		// With no cached page the loading view is shown, and onFailure later checks it to choose
		// between a full-screen retry and the footer reload text.
		if (TextUtils.isEmpty(commoditysCache)) {
			loadingWaiter.showLoading();
		} else {
			loadingWaiter.hideLoading();
			// The cached list is shown at once; the page 1 reply from loadMore then replaces it
			// through setData.
			ArrayList commoditys = new Gson()
					.fromJson(commoditysCache,
							new HotCommodityCacheType(this).getType());
			adapter.setData(commoditys);
		}
	}

	@Override
	public void onRefresh() {
		reloadData();
	}

	final void stopRefreshDelayed() {
		// The hide is only scheduled while the spinner is showing, and it runs 666 ms later on
		// MyUtils' handler.
		if (refreshView.isRefreshing()) {
			MyUtils.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.setRefreshing(false);
				}
			}, 666);
		}
	}

	// 加载更多
	final void loadMore() {
		// Returns without a request while one is in flight or after the last page; only
		// resetPaging turns these flags back.
		if (!loading && hasMore) {
			if (pageIndex == 1) {
				if (loadingWaiter.getCurrentState() == DataLoadingWaiter.STATE_SUCCESS) {
					refreshView.setRefreshing(true);
				}
			}

			loading = true;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("PageIndex", pageIndex);
			// Pages hold 12 items, and PageIndex counts from 1.
			params.put("PageSize", 12);
			params.put("TypeID", sortType);

			HttpManager
					.post("http://service.mediashop.example/api/AppShopping/GetHotCommList",
							params, new HotCommodityCallback(this));
		}
	}

	private void resetPaging() {
		// Bumping the generation makes every callback still in flight ignore its result; loading
		// is cleared so the new page 1 request is not blocked by an old one that will never
		// report.
		requestGeneration++;
		loading = false;
		hasMore = true;
		pageIndex = 1;
	}

	private void refreshCartBadge() {
		// Signed-out users and offline devices show a badge of 0 without a load; otherwise the
		// count arrives later through CartCountCallback.
		if (DBManager.getInstance().getCurrentUser() == null) {
			topBar.setViewCartNumtxMessage(0);
		} else {
			if (!NetUtil.isNetworkAvailable()) {
				topBar.setViewCartNumtxMessage(0);
				return;
			}
			if (cartManager == null) {
				cartManager = new CartCountLoader();
			}
			cartManager.load(new CartCountCallback(this));
		}
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so cart changes made on other screens show up here.
		refreshCartBadge();
		super.onResume();
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_cart_rl:
			SkipPageManager.toCart(this);
			break;
		case R.id.load_more_state_loading:// 底部reload
			// Only a footer that shows the reload text retries; while it shows loading or
			// no-more-data a tap does nothing. Switching to the loading text first means a second
			// tap is ignored.
			if (loadMoreText.getText().equals(
					MyUtils.getString(R.string.load_state_reload))) {
				loadMoreText
						.setText(R.string.load_state_loading);
				loadMore();
			}
			break;
		}
	}

	@Override
	public void reloadData() {
		// resetPaging has to run first, so that loadMore sees pageIndex 1 with loading false and
		// replies from before the reset are dropped.
		resetPaging();
		requestHotCommodities();
		loadMore();
		refreshCartBadge();
	}

	private void loadCommodities(String response) {
		// 解析数据并更新适配器
		ArrayList commodities = new Gson()
				.fromJson(response,
						new HotCommodityListType(this).getType());
		// A null or empty parse counts as the end of the list.
		if (commodities != null && commodities.size() > 0) {

			// Page 1 replaces the adapter data, including any cached page shown earlier; later
			// pages are appended.
			if (pageIndex == 1) {
				loadingWaiter.hideLoading();
				adapter.setData(commodities);
			} else {
				adapter.addData(commodities);
			}
			// After pages 1 and 2 have arrived, pageIndex is 3, so the next scroll to the bottom
			// asks for page 3.
			pageIndex++;
			hasMore = true;
			loadMoreText
					.setText(R.string.load_state_loading);
		} else {
			// 没有数据
			if (pageIndex == 1) {
				// An empty first page clears the grid, so items from the previous sort type do not
				// remain.
				loadingWaiter.hideLoading();
				adapter.setData(new ArrayList());
			}
			hasMore = false;
			loadMoreText
					.setText(R.string.load_state_no_more_data);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {

		switch (checkedId) {
		case R.id.act_hot_commondity_rb1:
			// The first two buttons reset the price button to its normal color and default icon
			// when it was highlighted; that text color is how the price case below tells whether
			// price sorting is already active.
			if (priceRadio.getCurrentTextColor() != MyUtils
					.getColor(R.color.tc_commond_common_4)) {
				priceRadio.setTextColor(MyUtils
						.getColor(R.color.tc_commond_common_4));
				priceRadio.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						MyUtils.getDrawable(R.drawable.mall_btn_price_default),
						null);
			}
			// rb1 sends TypeID 2 and rb2 sends TypeID 1; onRefresh then reloads from page 1 for
			// the new type.
			sortType = 2;
			onRefresh();
			ActionReporter.report(97,
					102);
			break;
		case R.id.act_hot_commondity_rb2:
			if (priceRadio.getCurrentTextColor() != MyUtils
					.getColor(R.color.tc_commond_common_4)) {
				priceRadio.setTextColor(MyUtils
						.getColor(R.color.tc_commond_common_4));
				priceRadio.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						MyUtils.getDrawable(R.drawable.mall_btn_price_default),
						null);
			}
			sortType = 1;
			onRefresh();
			ActionReporter.report(96,
					101);
			break;
		case R.id.act_hot_commondity_rb3:

			// The price button moves between 3 and 4. Coming from another sort (text not
			// highlighted) it keeps the selected flag: selected gives 3, unselected gives 4.
			// Tapped again while highlighted, it flips the flag: selected becomes 4 and
			// unselected, unselected becomes 3 and selected.
			if (priceRadio.getCurrentTextColor() != MyUtils
					.getColor(R.color.tc_commond_common_3)) {
				// 没有选中
				priceRadio.setTextColor(MyUtils
						.getColor(R.color.tc_commond_common_3));
				priceRadio.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						MyUtils.getDrawable(R.drawable.mall_btn_price_selector),
						null);

				if (priceRadio.isSelected()) {
					sortType = 3;
				} else {
					sortType = 4;
				}

			} else {
				if (priceRadio.isSelected()) {
					sortType = 4;
					priceRadio.setSelected(false);
				} else {
					sortType = 3;
					priceRadio.setSelected(true);
				}

			}
			priceRadio.setChecked(false);
			onRefresh();
			// The report sent depends on which of the two price orders was just chosen.
			if (sortType == 4) {
				ActionReporter.report(98,
						103);
			} else if (sortType == 3) {
				ActionReporter.report(99,
						103);
			}
			break;

		}
	}


	@Override
	public void onLoadingData() {
	}

	@Override
	public void onLoadindSuccess() {
	}

	@Override
	public void onLoadindFailed() {
	}

	@Override
	public void onCartChanged() {
	}

	@Override
	public void onAddToCart(int left, int top) {
		
		int loc[] = new int[2];
		// The target is the cart icon's position on screen; with the icon at (600, 40) the view
		// ends at translation (600, 40).
		topBar.getView_cart_rl().getLocationOnScreen(loc);
		
		int w = loc[0];
		int h = loc[1];
		
		// (-1, -1) means the caller gave no start point; the view then starts at the horizontal
		// centre, 20 dp above the bottom of the window.
		if (left == -1 && top == -1) {
			left = BaseActvity.windowWidth / 2;
			top = BaseActvity.windowHeight - MyUtils.dip2px(20);
		}
		
		ViewHelper.setAlpha(animView, 0);
		ViewHelper.setTranslationX(animView, left);
		ViewHelper.setTranslationY(animView, top);
		
		ObjectAnimator a1 = ObjectAnimator.ofFloat(animView, "alpha", 1);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(animView, "ScaleX", 0.5f, 1);
		ObjectAnimator a3 = ObjectAnimator.ofFloat(animView, "ScaleY", 0.5f, 1);

		AnimatorSet s1 = new AnimatorSet();
		s1.playTogether(a1, a2, a3);

		
		ObjectAnimator a4 = ObjectAnimator.ofFloat(animView, "translationX", w);
		ObjectAnimator a5 = ObjectAnimator.ofFloat(animView, "translationY", h);

		AnimatorSet s2 = new AnimatorSet();
		s2.playTogether(a4, a5);
		
		ObjectAnimator a6 = ObjectAnimator.ofFloat(animView, "alpha", 0);
		ObjectAnimator a7 = ObjectAnimator.ofFloat(animView, "ScaleX", 0);
		ObjectAnimator a8 = ObjectAnimator.ofFloat(animView, "ScaleY", 0);

		AnimatorSet s3 = new AnimatorSet();
		s3.playTogether(a6, a7, a8);
		
		AnimatorSet fullAnim = new AnimatorSet();
		// The three stages run in turn: appear while growing from half size, move to the cart,
		// then fade and shrink to nothing; this activity's onAnimationEnd then refreshes the
		// badge.
		fullAnim.playSequentially(s1, s2, s3);
		
		fullAnim.addListener(this);
		fullAnim.start();
	}

	// 购物车动画回调，刷新购物车数量
	@Override
	public void onAnimationEnd(Animator animation) {
		refreshCartBadge();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	
	@Override
	public void finish() {
		// When the screen came from a notification and is the only activity in its task, the main
		// screen is opened first, so finishing does not leave the app.
		if (isTaskRoot() && isPush) {
			SkipPageManager.toMain(this);
		}
		super.finish();
	}

	/**
	 * 一页热门商品; 第一页按排序方式缓存. 失败时第一页显示重试, 之后的页在底部显示重新加载
	 */
	class HotCommodityCallback extends RequestCallBack<String> {
		/**
		 * Captured when the callback is built, that is when loadMore posts the request; both
		 * outcomes compare it with the current requestGeneration.
		 */
		final int generation = requestGeneration;

		HotCommodityCallback(HotCommodityAct act) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (generation != requestGeneration) {
				return;
			}
			loading = false;
			stopRefreshDelayed();
			// Only page 1 is cached, under the sortType in effect now; sortType only changes
			// together with a reset, which drops older replies, so it matches the request's type.
			if (pageIndex == 1) {
				cache.put("http://service.mediashop.example/api/AppShopping/GetHotCommList?t=" + sortType,
						responseInfo.result);
			}
			loadCommodities(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (generation != requestGeneration) {
				return;
			}
			loading = false;
			stopRefreshDelayed();
			// The full-screen retry appears only for a first page while the waiter is still
			// loading (no cached page); otherwise the footer offers reload, and pageIndex is
			// unchanged, so the same page is asked for again.
			if (pageIndex == 1 && loadingWaiter.isLoaddingState()) {
				loadingWaiter.showRetry();
			} else {
				loadMoreText.setText(R.string.load_state_reload);
			}
		}
	}

	/**
	 * This token and HotCommodityCacheType both describe List<CommodityInfo>; one parses network
	 * replies, the other the cached copy.
	 */
	class HotCommodityListType extends TypeToken<List<CommodityInfo>> {
		HotCommodityListType(HotCommodityAct act) {
		}
	}

	class HotCommodityCacheType extends TypeToken<List<CommodityInfo>> {
		HotCommodityCacheType(HotCommodityAct act) {
		}
	}

	/**
	 * 滑到底部时加载下一页
	 */
	class HotCommodityScrollListener extends RecyclerView.OnScrollListener {
		HotCommodityScrollListener(HotCommodityAct act) {
		}

		@Override
		public void onScrolled(RecyclerView rv, int dx, int dy) {
			// Asks for the next page only while scrolling down and once the list cannot scroll
			// further down; loadMore's own checks stop repeats.
			if (dy > 0 && !rv.canScrollVertically(1)) {
				loadMore();
			}
		}
	}

	class CartCountCallback implements CartCountLoader.Callback {
		CartCountCallback(HotCommodityAct act) {
		}

		@Override
		public void onResult(boolean success, int count) {
			// A failed load leaves the badge showing its previous number.
			if (success) {
				topBar.setViewCartNumtxMessage(count);
			}
		}
	}

}
