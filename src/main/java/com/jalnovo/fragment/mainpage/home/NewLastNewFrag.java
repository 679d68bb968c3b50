/*
 * Builds a home-page tab with four sections: a zoom-transition pager of featured items, whose
 * selected page drives a horizontal commodity list and a blurred background; an auto-rolling ad
 * banner with dot indicators; and up to two special-event cards. initView finds and sizes the
 * views, and initData sets up image options and fires three independent POST requests, each of
 * whose callbacks parses JSON with Gson and fills its own section. The parent fragment given
 * through setHomeFrag must be set before a banner response arrives or the scroll view moves, since
 * both paths call it. Pull-to-refresh sets isDownRefresh so the loading screen is left alone.
 * Blurred backgrounds are built on a thread pool and kept in a synchronized map keyed by image
 * URL.
 */
package com.jalnovo.fragment.mainpage.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.adapter.FancyCoverFlowSampleAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.Banner;
import com.jalnovo.bean.FirstPageItemBean;
import com.jalnovo.bean.SpecialListItemBean;
import com.jalnovo.fragment.mainpage.NewHomePageContentFrag;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.MyScrollView;
import com.jalnovo.widget.RollViewPager;
import com.jalnovo.widget.jazzyvp.JazzyViewPager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for pager page changes, special-card clicks, ad banner item clicks, scroll
 * changes and retry requests from the loading widget.
 */
public class NewLastNewFrag extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RollViewPager.PageItemCheckedListener, MyScrollView.ScrollListener, DataLoadingWaiter.OnReloadingListener {

	private NewHomePageContentFrag homeFrag;
	private FancyCoverFlowSampleAdapter fancyCoverFlowSampleAdapter;
	private MyScrollView rootScrollView;
	private DataLoadingWaiter dataLoadingState;
	private TextView tvDrawText;
	private JazzyViewPager jvp;
	private RecyclerView rv;
	private CommondityAdapter adapter;
	private ImageView ivBannerBlurBg;
	/**
	 * Maps a ProductImagePath to its blurred bitmap; worker threads write it while onPageSelected
	 * reads it on the main thread.
	 */
	private Map<String, Bitmap> blurBitmaps;
	/**
	 * Replaced on every banner response; onPageSelected and fillBannerCommoditysView index into it
	 * by pager position.
	 */
	private List<FirstPageItemBean> pageItemList;

	private View themeItemBgRl1;
	private ImageView bgImg1;
	private TextView tvEye1;
	private TextView tvCollect1;
	private View themeItemBgRl2;
	private ImageView bgImg2;
	private TextView tvEye2;
	private TextView tvCollect2;
	/**
	 * Width times 460/750, so a 1080 px wide screen gives 662.4, which is truncated to 662 when
	 * applied to both cards.
	 */
	private double themeItemHeight;
	private DisplayImageOptions options;

	private View slideView;

	/**
	 * Set to true only by reloadDataByRefresh and back to false only by reloadData.
	 */
	private boolean isDownRefresh;  //是否是下拉刷新数据
	private List<Banner> guangGaoBanners;
	private RollViewPager rollVp;
	private LinearLayout rollPointLl;
	private LinearLayout.LayoutParams params;

	@SuppressLint("ResourceAsColor")
	@Override
	public View initView(LayoutInflater inflater) {
		View view = View.inflate(activity, R.layout.frag_new_last_new, null);

		rootScrollView = (MyScrollView) view.findViewById(R.id.frag_last_new_scroll_view);
		rootScrollView.setOnScrollListener(this);

		tvDrawText = (TextView) view.findViewById(R.id.frag_new_last_new_fix_tv);

		dataLoadingState = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);

		jvp = (JazzyViewPager) view.findViewById(R.id.frag_lase_new_jazzy_vp);
		jvp.setOffscreenPageLimit(20);
		// A negative margin pulls neighbouring pages 150dp into view on each side of the current
		// one.
		jvp.setPageMargin(-MyUtils.dip2px(150));
		jvp.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		jvp.setOnPageChangeListener(this);

		// 商品
		rv = (RecyclerView) view.findViewById(R.id.frag_last_new_rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //默认垂直方向，改为HORIZONTAL水平方向。
		rv.setLayoutManager(layoutManager);
		rv.setHasFixedSize(true);
		adapter = new CommondityAdapter();
		rv.setAdapter(adapter);

		ivBannerBlurBg = (ImageView) view.findViewById(R.id.frag_lase_new_banner_blur_bg);

		slideView = view.findViewById(R.id.frag_lase_new_slide);

		// 滚动图片
		rollVp = (RollViewPager) view.findViewById(R.id.frag_new_last_new_roll_vp);
		rollPointLl = (LinearLayout) view.findViewById(R.id.ll_point);
		rollVp.setDrawPressedPoint(R.drawable.point_pressed_red);
		rollVp.setDrawNomalPoint(R.drawable.point_pressed_gray);
		rollVp.setOnPageItemClickListener(this);

		// 当季来潮部分
		themeItemHeight = BaseActvity.windowWidth * (460.0 / 750.0);  //高度根据图片比例大小比例定的

		themeItemBgRl1 = view.findViewById(R.id.special_list_item_rl_1);
		ViewGroup.LayoutParams themeItemParams1 = themeItemBgRl1.getLayoutParams();
		themeItemParams1.height = (int) themeItemHeight;
		themeItemBgRl1.setLayoutParams(themeItemParams1);

		bgImg1 = (ImageView) view.findViewById(R.id.special_list_item_bg_img_1);
		tvEye1 = (TextView) view.findViewById(R.id.special_list_item_eye_1);
		tvCollect1 = (TextView) view.findViewById(R.id.special_list_item_collect_1);

		themeItemBgRl2 = view.findViewById(R.id.special_list_item_rl_2);
		ViewGroup.LayoutParams themeItemParams2 = themeItemBgRl2.getLayoutParams();
		themeItemParams2.height = (int) themeItemHeight;
		themeItemBgRl2.setLayoutParams(themeItemParams2);
		bgImg2 = (ImageView) view.findViewById(R.id.special_list_item_bg_img_2);
		tvEye2 = (TextView) view.findViewById(R.id.special_list_item_eye_2);
		tvCollect2 = (TextView) view.findViewById(R.id.special_list_item_collect_2);

		params = new LinearLayout.LayoutParams(MyUtils.dip2px(75), MyUtils.dip2px(75));
		params.setMargins(MyUtils.dip2px(10), 0, 0, 0);

		return view;
	}

	@Override
	public void initData() {
		// Synchronized because pool threads put bitmaps in while the main thread reads and clears
		// it.
		blurBitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

		// Shows a plain colour placeholder while loading, for an empty URI or on failure, and
		// caches nothing; these options are used for the blur source images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_f5)
				.showImageForEmptyUri(R.color.white_f5)
				.showImageOnFail(R.color.white_f5)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();

		// The three requests run independently; only the banner request drives the loading screen
		// and the parent's refresh indicator.
		getBannerDataForNet();
		getLastNewSpecialDataForNet();
		getGuangGaoBannerForNet();
	}

	/**
	 * 访问网络获取广告栏的信息
	 */
	private void getGuangGaoBannerForNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("PageSize", 5);
		HttpManager.sendPostRequestByCallBack("http://service.shop.example/api/GetFirstPageImageList1", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result);
				// An empty body or an empty JSON array skips processing, so the dots and images
				// from an earlier load stay in place.
				if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
					processGuangGaoBannerData(result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	private void processGuangGaoBannerData(String result) {
		Gson g = new Gson();
		// Kept in a field because onPageItemChecked looks up the clicked banner by position in
		// this list.
		guangGaoBanners = g.fromJson(result, new TypeToken<List<Banner>>() {
		}.getType());

		List<ImageView> points = new ArrayList<ImageView>();
		// Old dots are removed first so a refresh does not append a second set.
		rollPointLl.removeAllViews();
		List<String> imgList = new ArrayList<String>();
		if (guangGaoBanners != null) {
			for (int i = 0; i < guangGaoBanners.size(); i++) {
				ImageView point = new ImageView(activity);
				// Only the first dot gets the red image here; the rest start without an image.
				if (i == 0) {
					point.setImageResource(R.drawable.point_pressed_red);
				}
				point.setPadding(MyUtils.dip2px(4), 0, MyUtils.dip2px(4), 0);
				rollPointLl.addView(point);
				points.add(point);
				imgList.add(guangGaoBanners.get(i).ImagePath);
			}

			// 3.设置图片点
			rollVp.setPoints(points);

			// 4.传入图片地址给ROLLVIEWPAGER
			rollVp.setImgList(imgList);
			// 5.开始轮播
			rollVp.startRoll();
		}
	}

	@Override
	public void onPageItemChecked(int temPosition) {
		// temPosition is used directly as an index, so it must fall within the banner list.
		if (guangGaoBanners != null && guangGaoBanners.size() > 0) {
			Banner banner = guangGaoBanners.get(temPosition);
			// Navigates first, then reports the click with no callback, so a failed report has no
			// effect on the user.
			SkipPageManager.skipByFragment(this, banner.TypeID, banner.ObjectID, banner.CommodityVersion, null);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ObjectID", banner.ObjectID);
			params.put("TypeID", banner.TypeID);
			HttpManager.sendPostRequest("http://service.shop.example/api/UpdateBannerClick", params, null);
		}

	}

	/**
	 * 从网络获取banner数据
	 */
	private void getBannerDataForNet() {
		// Only an initial load or a retry shows the loading screen; a pull-down refresh keeps the
		// current content visible.
		if (!isDownRefresh) {
			dataLoadingState.showLoadingState();
		}

		HttpManager.sendPostRequestByCallBack("http://service.shop.example/api/GetFirstPageImageNew1", null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responInfo) {
				String result = responInfo.result;
				LogUtils.d(result);

				if (!TextUtils.isEmpty(result)) {
					if (!isDownRefresh) {// 刷新数据的时候就不改变加载界面的状态
						dataLoadingState.showLoadSuccessState();
					}
					processBannerData(result);
				}
				// Called on success, on an empty body and on failure, so the parent's refresh
				// indicator stops in every case.
				homeFrag.changeRefreshingState();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				if (!isDownRefresh) {// 刷新数据的时候就不改变加载界面的状态
					dataLoadingState.showLoadFailedState();
				}
				homeFrag.changeRefreshingState();
			}
		});
	}

	/**
	 * 处理从网络获取到的banner数据
	 */
	private void processBannerData(String result) {
		Gson g = new Gson();
		pageItemList = g.fromJson(result, new TypeToken<List<FirstPageItemBean>>() {
		}.getType());

		if (pageItemList != null && pageItemList.size() > 0) {
			// The adapter is created once and reused with new data on later refreshes.
			if (fancyCoverFlowSampleAdapter == null) {
				fancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(activity, pageItemList);
				jvp.setAdapter(fancyCoverFlowSampleAdapter);
			} else {
				fancyCoverFlowSampleAdapter.setDatas(pageItemList);
				fancyCoverFlowSampleAdapter.notifyDataSetChanged();
			}

			// 刷新就回到第一个页面
			jvp.reset();
			// Selecting item 0 when it is already current fires no onPageSelected, so the
			// commodity list for page 0 is filled explicitly on the next line.
			jvp.setCurrentItem(0);
			fillBannerCommoditysView(0);

			// 版本大于4.2才有高斯模糊效果
			if (MyUtils.getBuildSdkVersion() > 17) {
				// Blurs from the previous data set are dropped before new downloads start.
				blurBitmaps.clear();
				for (int i = 0; i < pageItemList.size(); i++) {
					final String imgUrl = pageItemList.get(i).ProductImagePath;
					// The index is captured so only the first page's blur is pushed to the
					// background as soon as it is ready.
					final int index = i;
					ThreadManager.getPoolProxy().execute(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgUrl, options);
							if (bitmap != null) {
								Matrix matrix = new Matrix();
								// Scaling by 0.2 turns an 800x600 image into 160x120, so the blur
								// works on 4% of the pixels.
								matrix.postScale(0.2f, 0.2f); // 长和宽放大缩小的比例
								Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
								// The full-size source is recycled once the scaled copy exists;
								// only the small copy is blurred.
								bitmap.recycle();

								final Bitmap blurBitmap = MyUtils.blurBitmap(newBitmap, newBitmap.getWidth(),
										newBitmap.getHeight());
								blurBitmaps.put(imgUrl, blurBitmap);

								// Blurs of other pages are shown only when the user selects them
								// in onPageSelected.
								if (index == 0 && blurBitmap != null) {
									// The ImageView is updated on the main thread because this
									// code runs on a pool thread.
									MyUtils.runInMainThread(new Runnable() {

										@Override
										public void run() {
											ivBannerBlurBg.setImageBitmap(blurBitmap);
										}
									});
								}
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		fillBannerCommoditysView(position);

		if (MyUtils.getBuildSdkVersion() > 17) {
			// If this page's blur is not ready yet, the background keeps its previous image.
			Bitmap bitmap = blurBitmaps.get(pageItemList.get(position).ProductImagePath);
			if (bitmap != null) {
				ivBannerBlurBg.setImageBitmap(bitmap);
			}
		}

		// Dims the two neighbours to 0.5 and shows the selected page fully, e.g. selecting 3 dims
		// pages 2 and 4; pages further away keep whatever alpha they had.
		int prPostion = position - 1;
		int nePostion = position + 1;
		if (prPostion >= 0) {
			((View) jvp.getmObjs().get(prPostion)).setAlpha(0.5f);
		}
		if (nePostion <= pageItemList.size() - 1) {
			((View) jvp.getmObjs().get(nePostion)).setAlpha(0.5f);
		}
		((View) jvp.getmObjs().get(position)).setAlpha(1);

		// Shows the slide hint when the last page is selected while it is hidden, and hides it in
		// any other case while it is visible.
		if (position == pageItemList.size() - 1 && slideView.getVisibility() == View.INVISIBLE) {
			slideView.setVisibility(View.VISIBLE);
		} else if (slideView.getVisibility() == View.VISIBLE) {
			slideView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 根据选中的页面的position更新RecyclerView中的数据.
	 * 加载某个页面因该显示的RecyclerView中的数据
	 */
	public void fillBannerCommoditysView(int position) {
		FirstPageItemBean firstPageItemBean = pageItemList.get(position);
		List<FirstPageItemBean.Commoditys> commoditys = firstPageItemBean.Commoditys;
		// A null or empty commodity list leaves the previous page's items in the RecyclerView.
		if (commoditys != null && commoditys.size() > 0) {
			adapter.setDatas(commoditys);
		}
	}

	/**
	 * 从网络获取when In station特惠专场数据
	 */
	private void getLastNewSpecialDataForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Asks for the first page of two entries, one for each card.
		map.put("PageIndex", 1);
		map.put("PageSize", 2);
		HttpManager.sendPostRequestByCallBack("http://service.shop.example/api/GetSpecialInfoList2", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
					processLastNewSpecialData(result);
				} else {
					// An empty result hides both cards; a failure only logs and leaves the cards
					// as they were.
					themeItemBgRl1.setVisibility(View.GONE);
					themeItemBgRl2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
			}
		});
	}

	private void processLastNewSpecialData(String result) {
		Gson g = new Gson();
		ArrayList<SpecialListItemBean> tempDatas = g.fromJson(result,
				new TypeToken<ArrayList<SpecialListItemBean>>() {
				}.getType());

		if (tempDatas != null && tempDatas.size() > 0) {
			themeItemBgRl1.setVisibility(View.VISIBLE);
			themeItemBgRl2.setVisibility(View.VISIBLE);
			SpecialListItemBean bean1 = tempDatas.get(0);
			if (bean1 != null) {
				BitmapManager.displayImageView(bgImg1, bean1.SpecialImagePath);
				tvEye1.setText(bean1.ClickCount);
				tvCollect1.setText(bean1.CollectionCount);
				// The bean is stored as the tag so onClick can read it back without another
				// lookup.
				themeItemBgRl1.setTag(bean1);
				themeItemBgRl1.setOnClickListener(this);
			}

			// A second card is shown only when the response has at least two entries; otherwise it
			// is hidden.
			SpecialListItemBean bean2 = tempDatas.size() > 1 ? tempDatas.get(1) : null;
			if (bean2 != null) {
				BitmapManager.displayImageView(bgImg2, bean2.SpecialImagePath);
				tvEye2.setText(bean2.ClickCount);
				tvCollect2.setText(bean2.CollectionCount);
				themeItemBgRl2.setTag(bean2);
				themeItemBgRl2.setOnClickListener(this);
			} else {
				themeItemBgRl2.setVisibility(View.GONE);
			}

		} else {
			themeItemBgRl1.setVisibility(View.GONE);
			themeItemBgRl2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.special_list_item_rl_1:
			case R.id.special_list_item_rl_2:
				// Both cards share this branch and read the bean from the tag set in
				// processLastNewSpecialData.
				SpecialListItemBean bean = (SpecialListItemBean) v.getTag();
				final String id = bean.SpecialInfoID; // 专场id
				String imgPath = bean.SpecialImagePath;
				// A card without an id does nothing on click.
				if (!TextUtils.isEmpty(id)) {
					// Style 4 opens the web-view detail with name and description; any other style
					// opens the regular detail page.
					if (bean.SpecialStyleInfoID == 4) {
						SkipPageManager.toSpecialDetailWebViewActByInfo(this, id, imgPath, bean.SpecialName,
								bean.Description);
					} else {
						SkipPageManager.toSpecialDetailAct(this, id, imgPath);
					}
				}
				break;
		}
	}

	/**
	 * Must be called before data loads or scrolling, since callbacks and scroll handling use
	 * homeFrag without checking it.
	 */
	public void setHomeFrag(NewHomePageContentFrag homeFrag) {
		this.homeFrag = homeFrag;
	}

	public void setDrawText(String text) {
		// Valid only after initView has found tvDrawText.
		tvDrawText.setText(text);
	}

	/**
	 * 将内容移动到顶部
	 */
	public void scrollTop() {
		rootScrollView.fullScroll(View.FOCUS_UP);
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Swipe refresh is enabled only when the content is scrolled to the very top, so it does
		// not compete with normal scrolling.
		if (y == 0) { // 滚动条在最上边
			// 设置下拉刷新可用
			homeFrag.setSwipeRefreshEnable(true);
		} else {
			homeFrag.setSwipeRefreshEnable(false);
		}

		if (MyUtils.getBuildSdkVersion() > 17) {
			// Alpha grows linearly with scroll: at density 3, 338dp is 1014 px, so y = 507 gives
			// 0.5, and the value passes 1 beyond 1014 px.
			homeFrag.setTopBarBgAlpha((float) y / MyUtils.dip2px(338));
		}
	}

	// 重新从网络加载数据
	@Override
	public void reloadData() {
		// Called by the loading widget's retry, so the flag is cleared and the loading screen is
		// shown again.
		isDownRefresh = false;
		getBannerDataForNet();
		getLastNewSpecialDataForNet();
		getGuangGaoBannerForNet();
	}

	public void reloadDataByRefresh() {
		// While the loading screen is active a pull-down starts no requests and only stops the
		// parent's refresh indicator.
		if (!dataLoadingState.isLoaddingState()) {
			isDownRefresh = true;
			getBannerDataForNet();
			getLastNewSpecialDataForNet();
			getGuangGaoBannerForNet();

			// The top bar goes back to fully transparent for the refreshed content.
			homeFrag.setTopBarBgAlpha(0);
		} else {
			homeFrag.changeRefreshingState();
		}
	}

	@Override
	public void onLoadingData() {
		// Content is hidden while loading; a failure leaves it hidden because onLoadindFailed does
		// nothing.
		rootScrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		rootScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {

	}

	private class CommondityVieWHolder extends RecyclerView.ViewHolder {
		private ImageView img;
		private TextView tvpic;
		private View itemView;

		public CommondityVieWHolder(View view) {
			super(view);
			itemView = view;
			img = (ImageView) itemView.findViewById(R.id.llll_img);
			tvpic = (TextView) itemView.findViewById(R.id.lllll_text);
		}

		/**
		 * The click listener is set again on every bind with the captured IDs, so a recycled row
		 * opens the commodity it currently shows.
		 */
		public void setData(FirstPageItemBean.Commoditys com) {
			BitmapManager.displayImageView(img, com.CommodityImagePath);
			tvpic.setText(MyUtils.getCommodityPriceAndCurrency(com.Price, com.Currency));
			final int objectID = com.CommodityInfoID;
			final int pageStyle = com.CommodityVersion;
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SkipPageManager.toCommodityDetailAct(NewLastNewFrag.this, pageStyle, objectID);
				}
			});
		}
	}

	private class CommondityAdapter extends RecyclerView.Adapter<CommondityVieWHolder> {
		/**
		 * Starts empty so getItemCount returns 0 before the first setDatas.
		 */
		private List<FirstPageItemBean.Commoditys> datas = new ArrayList<FirstPageItemBean.Commoditys>();

		@Override
		public void onBindViewHolder(CommondityVieWHolder holder, int position) {
			holder.setData(datas.get(position));
		}

		@Override
		public CommondityVieWHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = View.inflate(activity, R.layout.llllll_ite, null);
			return new CommondityVieWHolder(itemView);
		}

		public void setDatas(List<FirstPageItemBean.Commoditys> datas) {
			// Keeps the caller's list itself rather than a copy and redraws every row.
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}
	}

	// 友盟的页面统计--onResume()中调用
	@Override
	public void onResume() {
		// Page start and end are reported with the same string resource so the analytics page
		// stays paired.
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_home_starlife));
	}

	// 友盟的页面统计--onPause()中调用
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_home_starlife));
	}
}
