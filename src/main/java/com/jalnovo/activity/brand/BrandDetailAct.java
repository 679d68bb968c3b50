package com.jalnovo.activity.brand;

import wrapper.adapter.HeaderFooterAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalnovo.R;
import com.jalnovo.adapter.commodity.CommodityAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.BrandCommondityBean;
import com.jalnovo.bean.BrandListEntity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.engine.cart.CartCountLoader;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.widget.view.CartViewListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandDetailAct extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, Animator.AnimatorListener, DataLoadingWaiter.OnReloadingListener,
        CartViewListener {

    NewNormalTopBar topBar;

    ImageView bannerImage, smallLogo;

    private TextView countText;

    int imageHeight;

    BrandListEntity brandInfo;

    private RecyclerView recyclerView;
    private CommodityAdapter commodityAdapter;
    TextView loadMoreText;
    SwipeRefreshLayout refreshLayout;
    DataLoadingWaiter loadingWaiter;
    private int brandId;
    private int totalCount;
    boolean loading;// 是否正在加载数据
    boolean hasMore;// 是否有更多的数据
    int pageIndex;
    int requestGen;// 每次刷新递增, 旧请求的结果被忽略

    private View animView;

    private CartCountLoader cartLoader = null;
    private boolean fromPush = false;

    /**
     * If this is the task root and was opened from a push, the home screen is opened first, so
     * finishing does not leave the app.
     */
    @Override
    public void finish() {
        if (isTaskRoot()) {
            if (fromPush)
                SkipPageManager.toMain(this);
        }
        super.finish();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_brand_detail);
        initTopBar();
        initRecycler();
        bindListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no brand id. In that case nothing is requested and fromPush stays false.
            brandId = intent.getIntExtra("keyID", -1);
            if (brandId != -1) {
                fromPush = intent.getBooleanExtra("is_push", false);
                reloadData();
            }
        }
    }

    /**
     * Loads the brand config, restarts paging from page 1 and refreshes the cart badge.
     */
    @Override
    public void reloadData() {
        requestBrandConfig();
        onRefresh();
        refreshCartBadge();
    }

    private void initRecycler() {
        // The banner is 46/75 of the screen width using integer division. For example, a width of
        // 1080 gives 49680 / 75 = 662.
        imageHeight = BaseActvity.windowWidth * 46 / 75;
        animView = findViewById(R.id.act_commondity_anim_view);
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.common_data_loading_wait);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_swipe_refresh_widget);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.black_15);
        refreshLayout.setColorSchemeResources(R.color.white_f5, R.color.sc_main, R.color.gray_b3);
        recyclerView = (RecyclerView) findViewById(R.id.common__recycler_view);
        // Two-column product grid.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        commodityAdapter = new CommodityAdapter(1, new ArrayList<CommodityInfo>());
        commodityAdapter.setCartViewListener(this);
        HeaderFooterAdapter<CommodityAdapter> warpper = new HeaderFooterAdapter<CommodityAdapter>(commodityAdapter,
                manager);
        View footerView = LayoutInflater.from(this).inflate(R.layout.widget_loading_more, null);

        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_state_loading);
        View top = View.inflate(this, R.layout.list_item_brand_detail_top, null);
        countText = (TextView) top.findViewById(R.id.list_item_brand_detail_commodity_count_tv);
        countText.setTypeface(Typeface.createFromAsset(MyUtils.getContext().getAssets(), "font/Montserrat-Regular.ttf"));

        bannerImage = (ImageView) findViewById(R.id.act_brand_detail_img);
        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
        params.width = BaseActvity.windowWidth;
        params.height = imageHeight;
        bannerImage.setLayoutParams(params);

        // The header frame gets the same width and height as the banner.
        View menuFrame = top.findViewById(R.id.list_item_brand_detail_commodity_fg);
        ViewGroup.LayoutParams params1 = menuFrame.getLayoutParams();
        params1.width = BaseActvity.windowWidth;
        params1.height = imageHeight;
        menuFrame.setLayoutParams(params1);

        // Header and footer are attached before the wrapper is set on the RecyclerView. The footer
        // is the parent of loadMoreText, which also works as the click-to-load-more target.
        warpper.addHeaderView(top);
        warpper.addFooterView((View) loadMoreText.getParent());
        recyclerView.setAdapter(warpper);
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setBackVisibility(true);
        topBar.setTitleVisibility(false);
        topBar.setOnBackListener(this);
        topBar.setIvActionVisibility(true);
        topBar.setIvActionImageResource(R.drawable.mall_btn_back_mall_selector);
        topBar.setOnIvActionListener(this);

        topBar.setViewCartVisible(true);
        topBar.setViewCarRlListener(this);
        topBar.setBgAlpha(0f);

        downRootView = findViewById(R.id.act_brand_detail_down_root_view);
        nameText = (TextView) findViewById(R.id.act_brand_detail_name_tv);
        detailText = (TextView) findViewById(R.id.act_brand_detail_detail_tv);
        smallLogo = (ImageView) findViewById(R.id.act_brand_detail_small_logo_iv);
        closeButton = findViewById(R.id.act_brand_detail_detail_btn_close);

        downRootView.setOnClickListener(this);

        // The detail panel starts one full screen height above its place, out of view. nameText's
        // selected state records whether the panel is open.
        ViewHelper.setTranslationY(downRootView, -BaseActvity.windowHeight);
    }

    private View downRootView;
    TextView nameText, detailText;
    private View closeButton;

    private void bindListeners() {
        nameText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        loadingWaiter.setOnReloadingListener(this);
        refreshLayout.setOnRefreshListener(this);
        loadMoreText.setOnClickListener(this);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
    }

    /**
     * A null response ends paging. The count text is rewritten on page 1 or when RowCount changes.
     */
    private void parseCommodities(String data) {
        Gson gson = new Gson();
        BrandCommondityBean entity = gson.fromJson(data, BrandCommondityBean.class);
        if (entity == null) {
            hasMore = false;
            loadMoreText.setText(R.string.load_state_no_more_data);
            return;
        }
        if (totalCount != entity.RowCount || pageIndex == 1) {
            totalCount = entity.RowCount;
            countText.setText("" + totalCount);
        }
        List<CommodityInfo> list = entity.CommList;
        if (list != null && list.size() > 0) {
            // Page 1 replaces the list and later pages append to it. pageIndex only advances on a
            // non-empty page.
            if (pageIndex == 1)
                commodityAdapter.setData(list);
            else
                commodityAdapter.addData(list);
            pageIndex++;
            // Any non-empty page keeps paging on, even one shorter than 12 items. The next request
            // then returns empty and ends paging.
            hasMore = true;
            loadMoreText.setText(R.string.load_state_loading);
        } else {
            if (pageIndex == 1)
                commodityAdapter.setData(new ArrayList<CommodityInfo>());
            hasMore = false;
            loadMoreText.setText(R.string.load_state_no_more_data);
        }
    }

    /**
     * Skips the call while a request is in flight or after the last page.
     */
    final void loadCommodities() {
        if (loading || !hasMore)
            return;
        // The full-screen waiter appears only for page 1, and only when refreshLayout.isRefreshing() returns
        // false.
        if (pageIndex == 1) {
            if (!refreshLayout.isRefreshing())
                loadingWaiter.showLoading();
        }
        loading = true;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("PageIndex", pageIndex);
        param.put("PageSize", 12);
        param.put("ObjectID", brandId);
        // The last known total is sent back. It is 0 on a fresh load.
        param.put("RowCount", totalCount);
        HttpManager.post("http://service.mall.example/api/AppShopping/GetCommodityListByBrand", param,
                new CommodityListCallback(this));
    }

    public void requestBrandConfig() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("BrandConfigInfoID", brandId);
        HttpManager.post("http://service.mall.example/api/AppShopping/GetBrandConfigInfoByBrandID", param,
                new BrandConfigCallback(this));
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_action_img:
                SkipPageManager.toMall(this);
                break;
            case R.id.top_bar_cart_rl:
                SkipPageManager.toCart(this);
                break;
            case R.id.load_more_state_loading:
                loadMoreText.setText(R.string.load_state_loading);
                loadCommodities();
                break;
            case R.id.act_brand_detail_detail_btn_close:
            case R.id.act_brand_detail_name_tv: {
                // Selected means the panel is open. Closing slides it up by the screen height and
                // opening slides it back to 0, both over 444 ms. Each direction reports its own
                // action code.
                if (nameText.isSelected()) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(downRootView, "translationY", (float) -BaseActvity.windowHeight);
                    animator.setDuration(444L);
                    animator.start();
                    nameText.setSelected(false);
                    ActionReporter.report(93, 100);
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(downRootView, "translationY", 0f);
                    animator.setDuration(444L);
                    animator.start();
                    nameText.setSelected(true);
                    ActionReporter.report(94, 100);
                }
                break;
            }
        }
    }

    /**
     * Reports the action with page code 100 and the brand id as a string under the given area
     * type.
     */
    private void trackEvent(int actionId, int areaType) {
        List<ParaBean> parameters = new ArrayList<ParaBean>();
        ParaBean param = new ParaBean(areaType, "" + brandId);
        parameters.add(param);
        ActionReporter.reportWithParams(actionId, 100, parameters);
    }

    @Override
    public void onLoadingData() {
    }

    @Override
    public void onRefresh() {
        // loading is forced to false so a request still in flight cannot block this restart. The
        // count is reset so the text is rewritten from the first response. Responses to earlier
        // requests are ignored.
        loading = false;
        requestGen++;
        hasMore = true;
        pageIndex = 1;
        totalCount = 0;
        loadCommodities();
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
    protected void onResume() {
        // The badge is refreshed on every resume, because the cart may have changed on another
        // screen.
        refreshCartBadge();
        super.onResume();
        // Reports the brand id on every resume.
        trackEvent(92, 13);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This listener callback belongs to the add-to-cart animation set registered in
        // onAddToCart, and it refreshes the badge from there.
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

    /**
     * Moves animView from the touch point toward the cart icon's on-screen position.
     */
    @Override
    public void onAddToCart(int x, int y) {
        int[] loc = new int[2];
        topBar.getView_cart_rl().getLocationOnScreen(loc);
        int offsetX = loc[0];
        int offsetY = loc[1];

        // no touch position given: start from the bottom centre of the screen
        if (x == -1 && y == -1) {
            // For example, a 1080x1920 screen gives x = 540 and y = 1920 minus 20dp in pixels.
            x = BaseActvity.windowWidth / 2;
            y = BaseActvity.windowHeight - MyUtils.dip2px(20);
        }

        ViewHelper.setAlpha(animView, 0f);
        ViewHelper.setTranslationX(animView, x);
        ViewHelper.setTranslationY(animView, y);

        ObjectAnimator in1 = ObjectAnimator.ofFloat(animView, "alpha", 1f);
        ObjectAnimator in2 = ObjectAnimator.ofFloat(animView, "ScaleX", 0.5f, 1f);
        ObjectAnimator in3 = ObjectAnimator.ofFloat(animView, "ScaleY", 0.5f, 1f);
        AnimatorSet inSet = new AnimatorSet();
        inSet.playTogether(in1, in2, in3);

        ObjectAnimator move1 = ObjectAnimator.ofFloat(animView, "translationX", (float) offsetX);
        ObjectAnimator move2 = ObjectAnimator.ofFloat(animView, "translationY", (float) offsetY);
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(move1, move2);

        ObjectAnimator out1 = ObjectAnimator.ofFloat(animView, "alpha", 0f);
        ObjectAnimator out2 = ObjectAnimator.ofFloat(animView, "ScaleX", 0f);
        ObjectAnimator out3 = ObjectAnimator.ofFloat(animView, "ScaleY", 0f);
        AnimatorSet outSet = new AnimatorSet();
        outSet.playTogether(out1, out2, out3);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(inSet, moveSet, outSet);
        animSet.addListener(this);
        animSet.start();
    }

    /**
     * Same rule as the brand tab screen: the badge shows 0 when logged out or offline. Otherwise
     * the count is loaded through one reused loader.
     */
    private void refreshCartBadge() {
        if (DBManager.getInstance().getUser() == null) {
            topBar.setViewCartNumtxMessage(0);
        } else {
            if (!NetUtil.isNetworkAvailable()) {
                topBar.setViewCartNumtxMessage(0);
            } else {
                if (cartLoader == null) {
                    cartLoader = new CartCountLoader();
                }
                cartLoader.load(new DetailCartCallback(this));
            }
        }
    }

    /**
     * 品牌的信息: 名称, 介绍, 大图和图标
     */
    class BrandConfigCallback implements HttpManager.JsonResult {
        BrandConfigCallback(BrandDetailAct act) {
        }

        @Override
        public void onSuccess(String result) {
            brandInfo = new Gson().fromJson(result, BrandListEntity.class);
            nameText.setText(brandInfo.Name);
            detailText.setText(brandInfo.BrandDesc);
            BitmapManager.displayBig(bannerImage, brandInfo.BigImagePath);
            BitmapManager.loadIcon(smallLogo, brandInfo.SmallImagePath);
        }
    }

    /**
     * 一页商品; 失败时第一页显示重试, 之后的页在底部显示重新加载
     */
    class CommodityListCallback extends RequestCallBack<String> {
        final int gen = requestGen;

        CommodityListCallback(BrandDetailAct act) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (gen != requestGen)
                return;
            loading = false;
            refreshLayout.setRefreshing(false);
            loadingWaiter.hideLoading();
            parseCommodities(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (gen != requestGen)
                return;
            loading = false;
            refreshLayout.setRefreshing(false);
            if (pageIndex == 1) {
                loadingWaiter.showRetry();
            } else {
                loadMoreText.setText(R.string.load_state_reload);
            }
        }
    }

    class DetailCartCallback implements CartCountLoader.Callback {
        DetailCartCallback(BrandDetailAct act) {
        }

        @Override
        public void onResult(boolean success, int count) {
            if (success) {
                topBar.setViewCartNumtxMessage(count);
            }
        }
    }

    /**
     * 滑到底部时加载下一页
     */
    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        LoadMoreScrollListener(BrandDetailAct act) {
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy > 0 && !rv.canScrollVertically(1)) {
                loadCommodities();
            }
        }
    }

}
