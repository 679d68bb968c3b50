/*
 * Shows one movie's details. initData reads the movie id and a push flag from the intent, then
 * reloadData sends two requests: one for the detail JSON and one for whether the user has
 * collected the movie. A parsed ProductionInfo fills the header (poster, blurred background,
 * labels, like count) and creates a two-page ViewPager kept in step with a RadioGroup. The top
 * bar's share and collect icons, and the share dialog's buttons, all route through onClick by view
 * id. Lists in the pages report scrolling through ScrollTabHolder.onScroll, which slides the
 * shared header up to a fixed limit. When the page changes, the newly selected page is aligned to
 * the header's current position.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.Go2BuyPageChooseDialog;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.fragment.moviedetail.MovieDetailCommoditysFrag;
import com.jalnovo.fragment.moviedetail.MovieDetailInfoFrag;
import com.jalnovo.listener.ShowPhotoViewDialogDelegate;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NormalTopBar;
import com.jalnovo.widget.scrolltab.ScrollTabHolder;
import com.jalnovo.widget.scrolltab.ScrollTabHolderFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版电影详细
 * 
 */
public class NewMovieDetailAct extends BaseActvity implements
		RadioGroup.OnCheckedChangeListener, ScrollTabHolder, ViewPager.OnPageChangeListener, ShowPhotoViewDialogDelegate, View.OnClickListener, DataLoadingWaiter.OnReloadingListener{
	/**
	 * Request code passed to startActivityForResult when a collect or share action opens the login
	 * screen for a user who is not logged in.
	 */
	public final static int requestCode = 0xc1;
	/**
	 * Intent extra key for the movie id; the same string is also the parameter name in the detail
	 * request.
	 */
	public final static String KEY_OBJECT_ID = "id";
	
	private ViewPager vp;
	private RadioGroup rg;
	private MoviePagerAdapter mAdapter;
	private NormalTopBar topBar;
	private ShareUtils shareUtils;
	private ShareChooseDialog shareDialog;
	private DataLoadingWaiter loadState;
	private NewPhotoViewDialog npd;
	private DisplayImageOptions options;
	private Go2BuyPageChooseDialog alertCenterChooseDialog;
	
	/**
	 * Stays -1 when there is no intent or no extra, and is still sent as the id in every request.
	 */
	private int currentObjectId = -1;
	private ProductionInfo productionInfo;
	/**
	 * Read from the "is_push" extra; together with isTaskRoot it decides whether back first opens
	 * the welcome screen.
	 */
	private boolean isPush = false;
	/**
	 * 120x120 copy of the poster passed to the Weibo and WeChat shares; it stays null until the
	 * poster has loaded.
	 */
	private Bitmap currentShareBitmap;
	
	private ImageView btnCollect;
	private ImageView movieImg;
	private ImageView blurBgImg;
	private TextView tvMoviewLikeCount;
	private TextView tvMovieType;
	private TextView tvMovieLanguage;
	private TextView tvMoviewScreenDate;
	private View btnSeeVideo;

	private View mHeader;
	/**
	 * Header height in pixels; getScrollY adds it once the first list row has scrolled away.
	 */
	private int mHeaderHeight;
	/**
	 * Negative lower bound for the header's translation; for example, a 150px minimum gives -150,
	 * so the header never moves more than 150px up.
	 */
	private int mMinHeaderTranslation;

	@Override
	protected void initView() {
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		mMinHeaderTranslation = -getResources().getDimensionPixelSize(R.dimen.min_header_height);
		
		setContentView(R.layout.activity_new_movie_detail);
		initTopBar();
		findViews();
		setListeners();
	}

	private void initTopBar() {
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitleVisibility(false);
		topBar.setBackVisibility(true);
		topBar.setFirstTextVisibility(true);
		topBar.setActionImgVisibility(false);
		// The share icon gets its image here but stays hidden until the poster has loaded (see
		// fillData).
		topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
		
		// The second action image is the collect toggle; its selected state means the movie is in
		// the user's collection.
		btnCollect = topBar.getIvAction2();
		btnCollect.setVisibility(View.VISIBLE);
		btnCollect.setImageResource(R.drawable.btn_title_bar_collection_selector);
		btnCollect.setOnClickListener(this);
		
		// Back and share clicks both come to onClick and are told apart by view id.
		topBar.setOnActionImgListener(this);
		topBar.setOnBackListener(this);
	}

	private void findViews() {
		mHeader = findViewById(R.id.header);
		blurBgImg = (ImageView) findViewById(R.id.act_movie_detail_img_bg);
		movieImg = (ImageView) findViewById(R.id.act_movie_actor_file_name);
		tvMovieType = (TextView) findViewById(R.id.act_movie_actor_text1);
		tvMovieLanguage = (TextView) findViewById(R.id.act_movie_actor_text3);
		tvMoviewScreenDate = (TextView) findViewById(R.id.act_movie_actor_text4);
		
		tvMoviewLikeCount = (TextView) findViewById(R.id.act_movie_actor_text2);
		btnSeeVideo = findViewById(R.id.act_movie_detail_see_video_btn);
		loadState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		vp = (ViewPager) findViewById(R.id.pager);
		rg = (RadioGroup) findViewById(R.id.act_new_movie_detail_rg);
	}

	private void setListeners() {
		btnSeeVideo.setOnClickListener(this);
		// Pager and radio group drive each other: onPageSelected checks a radio button, and
		// onCheckedChanged moves the pager.
		vp.setOnPageChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		loadState.setOnReloadingListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without an intent or extras, the id stays -1 and isPush stays false.
			currentObjectId = intent.getIntExtra(KEY_OBJECT_ID, -1);
			isPush = intent.getBooleanExtra("is_push", false);
		}
		if (shareUtils == null) shareUtils = new ShareUtils(this);
		
		// Options used only for the background load; with memory and disk caching off, the loader
		// keeps no copy of the full-size poster it decodes for blurring, and one placeholder color
		// covers loading, empty and failed states.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.white_f5)
		.showImageForEmptyUri(R.color.white_f5)
		.showImageOnFail(R.color.white_f5)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
		
		// The same method is the retry entry point that DataLoadingWaiter calls.
		reloadData();
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataForNet() {
		// Shows the loading state before the request goes out; the callbacks replace it with
		// success or failure.
		loadState.showLoadingState();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_OBJECT_ID, "" + currentObjectId);
		HttpManager.sendPostRequestByCallBack("http://service.movieapp.example/api/GetProductionInfoDetail2", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responceInfo) {
				String jsonStr = responceInfo.result;
				LogUtils.d(jsonStr);
				// Any non-empty body counts as success; processData runs before
				// showLoadSuccessState, so the views are filled by the time the loaded state is
				// shown.
				if (!TextUtils.isEmpty(jsonStr)) {
					processData(jsonStr);
					loadState.showLoadSuccessState();
				} else {
					loadState.showLoadFailedState();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				loadState.showLoadFailedState();
			}
		});
	}
	
	/**
	 * 查询用户是否收藏了该类型的项目
	 */
	private void getUserIsCollectedForNet() {
		// Cleared first, so an earlier state does not stay on screen while the request runs, or
		// when no user is logged in and no request is sent.
		btnCollect.setSelected(false);
		final User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType",	"2");//2:电影
			params.put("ObjectID",		 "" + currentObjectId);
			params.put("AccountID",		 currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.movieapp.example/api/GetUserCollectionInfoIsExist", params, new HttpManager.JsonResult() {

				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					// Only Flag 1 marks the movie as collected; any other flag, or a body Gson
					// parses to null, leaves it unselected.
					if (bean != null && bean.Flag == 1) {
						btnCollect.setSelected(true);
					} else {
						btnCollect.setSelected(false);
					}
				}
			});
		}
	}
	
	/**
	 * Removes the movie from the collection; the button is cleared only when the server answers
	 * Flag 1, otherwise it stays selected.
	 */
	private void removeCollectin2Server() {
		final User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object",	"2");//2:电影
			params.put("Type",		"C");
			params.put("ObjectID",	currentObjectId);
			params.put("AccountID",	currentUser.getAccountID());
			
			HttpManager.sendPostRequest("http://service.movieapp.example/api/RemoveObjectCollection", params, new HttpManager.JsonResult() {

				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					// A null parse leaves the button as it was.
					if (bean == null) return;
					if (bean.Flag == 1) {
						btnCollect.setSelected(false);
					}
				}
			});
		}
	}
	
	/**
	 * 收藏该电影
	 */
	private void collectPager() {
		// Collecting needs a logged-in user and a network connection; the button's current state
		// picks removal or addition, and the state changes only after the server confirms.
		final User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if(!NetUtil.checkNet()) {
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
				return;
			}
			if (btnCollect.isSelected()) {
				//点亮状态下
				removeCollectin2Server();
			} else {
				//未点亮状态下
				sendMovieCollect2Server();
			}
		}
	}
	
	/**
	 * 跳转到登录页面
	 */
	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(this, LoginAct.class);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 收藏该电影发送至服务器
	 */
	private void sendMovieCollect2Server() {
		// Sends the same parameters as the removal but to a different endpoint; any answer other
		// than Flag 1 leaves the button unselected.
		final User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Object",	"2");//2:电影
			map.put("Type",		"C");
			map.put("ObjectID",	currentObjectId);
			map.put("AccountID",currentUser.getAccountID());
			
			HttpManager.sendPostRequest("http://service.movieapp.example/api/UpdateObjectLevel", map, new HttpManager.JsonResult() {

				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					if (bean != null && bean.Flag == 1) {
						btnCollect.setSelected(true);
					} else {
						btnCollect.setSelected(false);
					}
				}
			});
		}
	}

	/**
	 * 网络返回数据处理
	 * @param jsonStr
	 */
	private void processData(String jsonStr) {
		// The adapter is built only after parsing, because getItem reads productionInfo.Detail; if
		// Gson returns null, nothing is filled and no adapter is set.
		Gson g = new Gson();
		productionInfo = g.fromJson(jsonStr, ProductionInfo.class);
		if (productionInfo != null) {
			fillData();
			// Each successful load replaces the adapter, so pages rebuild after a retry.
			mAdapter = new MoviePagerAdapter(getSupportFragmentManager());
			mAdapter.setTabHolderScrollingContent(this);
			vp.setAdapter(mAdapter);
			((RadioButton) rg.getChildAt(0)).setChecked(true);
		}
	}

	private void fillData() {
		// Poster load; the share icon is enabled only when a bitmap actually arrives.
		BitmapManager.displayImageView(movieImg, productionInfo.Detail.FilmImagePath, new BitmapManager.BitmapCall() {

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
				if (bitmap != null) {
					topBar.setActionImgVisibility(true);
					//图片压缩
					int width = bitmap.getWidth(); //图片自身的宽
					int height = bitmap.getHeight(); //图片自身的高
					int newWidth = 120; //想要压成什么样子的宽
					int newHeight = 120; //想要压成什么样子的高
					// Each axis is scaled on its own to reach 120x120, so the aspect ratio is not
					// kept; for example, a 600x800 poster scales by 0.2 and 0.15.
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					currentShareBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					movieImg.setImageBitmap(bitmap);
				}
			}
		});
		
		// Loads the same image a second time, separately, for the blurred background.
		ImageLoader.getInstance().loadImage(productionInfo.Detail.FilmImagePath, options, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap != null) {
					// 图片压缩
					Matrix matrix = new Matrix();
					// Shrinks to a fifth first, for example 600x800 to 120x160, so the blur works
					// on far fewer pixels.
					matrix.postScale(0.2f, 0.2f);
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// The full-size original is recycled once the scaled copy exists; only the
					// copy goes to the blur.
					bitmap.recycle();
					Bitmap blurBitmap = MyUtils.blurBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight());
					if (blurBitmap != null) {
						blurBgImg.setImageBitmap(blurBitmap);
					}
				}
				super.onLoadingComplete(imageUri, view, bitmap);
			}
		});
		
		topBar.setFirstText(productionInfo.Detail.FilmName);
		String typeName = productionInfo.Detail.TypeName;
		String language = productionInfo.Detail.Language;
		String year = productionInfo.Detail.ProduceYear;
		int collectionCount = productionInfo.Detail.CollectionCount;
		// Empty fields hide their row rather than showing a label with no value; the same rule
		// applies to language and year.
		if (TextUtils.isEmpty(typeName)) {
			tvMovieType.setVisibility(View.GONE);
		} else {
			tvMovieType.setVisibility(View.VISIBLE);
			tvMovieType.setText("类型:  " + typeName);
		}
		
		if (TextUtils.isEmpty(language)) {
			tvMovieLanguage.setVisibility(View.GONE);
		} else {
			tvMovieLanguage.setVisibility(View.VISIBLE);
			tvMovieLanguage.setText("语言:  " + language);
		}
		
		if (TextUtils.isEmpty(year)) {
			tvMoviewScreenDate.setVisibility(View.GONE);
		} else {
			tvMoviewScreenDate.setVisibility(View.VISIBLE);
			tvMoviewScreenDate.setText("上映时间:  " + year);
		}
		
		tvMoviewLikeCount.setText(collectionCount + "人喜欢");
		// INVISIBLE rather than GONE, so the button's layout space is kept when there is no link.
		if (TextUtils.isEmpty(productionInfo.Detail.LinkPath)) {
			btnSeeVideo.setVisibility(View.INVISIBLE);
		} else {
			btnSeeVideo.setVisibility(View.VISIBLE);
		}
		
		// 统计浏览过有详情的电影
		Map<String, String> map = new HashMap<String, String>();
		map.put("MovieId", productionInfo.Detail.ProductionInfoID + "");
		map.put("MovieName", productionInfo.Detail.FilmName);
		// Records one browse event, with id and name, per successful detail load.
		MobclickAgent.onEventValue(this, "BrowseMovie", map, 1);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The commodity radio maps to page 0 and the info radio to page 1; other ids are ignored.
		switch (checkedId) {
		case R.id.act_new_movie_detail_commodity:
			vp.setCurrentItem(0);
			break;
		case R.id.act_new_movie_detail_ziliao:
			vp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Page 0 is the commodity list, built from the production id; every other position is the info
	 * page, built from the whole ProductionInfo. Each fragment is registered by position so
	 * onPageSelected can find it.
	 */
	public class MoviePagerAdapter extends FragmentPagerAdapter {
		private ScrollTabHolder mListener;
		
		/**
		 * Scroll holders keyed by page position.
		 */
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

		public MoviePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public int getCount() {
			// The page count follows the radio group, so adding a RadioButton adds a page served
			// by MovieDetailInfoFrag.
			return rg.getChildCount();
		}

		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment;
			if (position == 0) {
				fragment = (ScrollTabHolderFragment) MovieDetailCommoditysFrag.newInstance(productionInfo.Detail.ProductionInfoID, position);
			} else {
				fragment = MovieDetailInfoFrag.newInstance(productionInfo, position);
			}
			mScrollTabHolders.put(position, fragment);
			if (mListener != null) fragment.setScrollTabHolder(mListener);// 判断mListener存不存在，存在则在这里给这个Fragment添加监听
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter can return a fragment that already exists in the manager
			// without calling getItem, so it is registered here as well, keeping the map and the
			// listener current.
			Object item = super.instantiateItem(container, position);
			if (item instanceof ScrollTabHolderFragment) {
				ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) item;
				mScrollTabHolders.put(position, fragment);
				if (mListener != null) fragment.setScrollTabHolder(mListener);
			}
			return item;
		}

		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
			return mScrollTabHolders;
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
		// Only the visible page moves the header, so lists on other pages cannot pull it around.
		if (vp.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view);
			// For example, scrollY 100 gives a translation of -100, while scrollY 400 with a -150
			// limit stays at -150.
			ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
		}
	}

	/**
	 * Estimates the list's scroll offset on the assumption that every row is as tall as the first
	 * visible child. For example, position 3, child height 80, top -20 and header 250 give 20 +
	 * 240 + 250 = 510.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0); //这是显示的第一个子视图
		// An empty list counts as unscrolled, so the header returns to translation 0.
		if (c == null) return 0;
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1)
			headerHeight = mHeaderHeight;
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	@Override
	public void onPageSelected(int position) {
		// The header's visible height is its height plus its (negative) translation; for example,
		// 300 + (-150) gives 150, and the new page's list is aligned under that.
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.get(position);// 拿到当前应该显示的view
		// The holder is null when that page has not been instantiated yet; the fragment then
		// lazy-loads its data and the matching radio button is checked.
		if (currentHolder != null) currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
		((BaseFragment) getSupportFragmentManager().getFragments().get(position)).loadLazyData();
		((RadioButton) rg.getChildAt(position)).setChecked(true);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onClick(View v) {
		// Buttons 1 to 5 come from the share dialog. The QQ and QZone shares pass the poster URL,
		// while Weibo and WeChat pass currentShareBitmap; each share link is built from
		// ProductionInfoID.
		switch(v.getId()) {
		case R.id.act_movie_detail_see_video_btn:
			//请前往购票平台观看视频
			openGo2BuyCommodityUrlDialog();
			break;
		case R.id.dialog_bottom_btn_1:
			// Every share is ignored until the detail has loaded.
			if (productionInfo != null) {
				shareUtils.share2QQFriends("作品", productionInfo.Detail.FilmName, productionInfo.Detail.ProductionDesc, productionInfo.Detail.FilmImagePath, 
						"http://service.movieapp.example/Share/ProductDetail?ProductionInfoID=" + productionInfo.Detail.ProductionInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_2:
			if (productionInfo != null) {
				shareUtils.share2Weibo("作品", productionInfo.Detail.FilmName, productionInfo.Detail.ProductionDesc + " ( http://service.movieapp.example/Share/ProductDetail?ProductionInfoID=" + productionInfo.Detail.ProductionInfoID + " )", currentShareBitmap);
			}
			break;
		case R.id.dialog_bottom_btn_3:
			if (productionInfo != null) {
				shareUtils.share2WeiChat("作品", productionInfo.Detail.FilmName, productionInfo.Detail.ProductionDesc, currentShareBitmap, "http://service.movieapp.example/Share/ProductDetail?ProductionInfoID=" + productionInfo.Detail.ProductionInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_4:
			if (productionInfo != null) {
				shareUtils.share2QZone("作品", productionInfo.Detail.FilmName, productionInfo.Detail.ProductionDesc, productionInfo.Detail.FilmImagePath, 
						"http://service.movieapp.example/Share/ProductDetail?ProductionInfoID=" + productionInfo.Detail.ProductionInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_5:
			if (productionInfo != null) {
				shareUtils.share2WeiChatFriendsCircle("作品", productionInfo.Detail.FilmName, productionInfo.Detail.ProductionDesc, currentShareBitmap, "http://service.movieapp.example/Share/ProductDetail?ProductionInfoID=" + productionInfo.Detail.ProductionInfoID);
			}
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action_img:
			openShareChooseDialog();
			break;
		case R.id.top_bar_action_img_2:
			// Collecting is ignored until the detail has loaded.
			if (productionInfo != null) {
				collectPager();
			}
			break;
		}
	}

	/**
	 * 跳转到购票页面
	 */
	private void toBuyProductAct() {
		// Opens the purchase page only when there is a link; the film name goes along with it.
		if (productionInfo != null && !TextUtils.isEmpty(productionInfo.Detail.LinkPath)) {
			Intent intent = new Intent(this, BuyProductAct.class);
			intent.putExtra("url", productionInfo.Detail.LinkPath);
			intent.putExtra("commondityName", productionInfo.Detail.FilmName);
			startActivity(intent);
		}
	}
	
	/**
	 *  打开分享选择对话框
	 */
	private void openShareChooseDialog() {
		// Sharing needs a logged-in user and a network connection; otherwise the user is sent to
		// login or shown a toast.
		final User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if(!NetUtil.checkNet()) {
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is created once and reused; its button listeners are set again each time
			// it is shown.
			if (shareDialog == null) shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
			if (!shareDialog.isShowing()) {
				shareDialog.show();
				shareDialog.setButton1ClickListener(this);
				shareDialog.setButton2ClickListener(this);
				shareDialog.setButton3ClickListener(this);
				shareDialog.setButton4ClickListener(this);
				shareDialog.setButton5ClickListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		// Closes any loading dialog left open by a share, before the base class resumes.
		shareUtils.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_movie_detail));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_movie_detail));
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before destruction, so no dialog window outlives the
		// activity.
		dismissAlertCenterDialog();
		dismissPhotoViewDialog();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		//从push通知中进来的
		if (isTaskRoot() && isPush) {
			// Opens the welcome screen before finishing, so that backing out of a push-opened task
			// does not leave the app.
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();
	}
	
	/**
	 * 显示图片浏览对话框
	 * @param position
	 * @param urls
	 */
	public void showPhotoViewDialog(int position, List<String> urls) {
		// Any previous viewer is closed first, so at most one is open at a time.
		dismissPhotoViewDialog();
		npd = new NewPhotoViewDialog(this, urls, position);
		npd.show();
	}
	
	private void dismissPhotoViewDialog() {
		if (npd != null && npd.isShowing())
			npd.dismiss();
		// Cleared even when the viewer was not showing, so the next call always builds a new one.
		npd = null;
	}
	
	/**
	 * 购票弹窗
	 */
	private void openGo2BuyCommodityUrlDialog() {
		// Created on first use; its confirm button opens the purchase page and then closes the
		// dialog.
		if (alertCenterChooseDialog == null) {
			alertCenterChooseDialog = new Go2BuyPageChooseDialog(this, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					toBuyProductAct();
					alertCenterChooseDialog.dismiss();
				}});
		}
		if (!alertCenterChooseDialog.isShowing()) {
			alertCenterChooseDialog.show();
		}
	}
	
	/**
	 * 关闭购票弹窗
	 */
	private void dismissAlertCenterDialog() {
		if (alertCenterChooseDialog != null && alertCenterChooseDialog.isShowing())
			alertCenterChooseDialog.dismiss();
		// Cleared so that any later open creates a new dialog.
		alertCenterChooseDialog = null;
	}

	@Override
	public void notifyShowPhotoDialog(int position, List<ImageUrlsBean> imgUrls) {
		// Keeps the bean order, so position still points at the same image in the string list.
		ArrayList<String> urls = new ArrayList<String>();
		for(ImageUrlsBean iu: imgUrls) {
			urls.add(iu.ImgUrl);
		}
		showPhotoViewDialog(position, urls);
	}

	@Override
	public void notifyShowPhotoDialogListString(int position, List<String> imgUrls) {
		showPhotoViewDialog(position, imgUrls);
	}

	@Override
	public void reloadData() {
		// The two requests run independently; the collect state does not wait for the detail.
		getDataForNet();
		getUserIsCollectedForNet();
	}

	@Override
	public void onLoadingData() {
		// Hides the header and pager while loading, so no half-filled content shows.
		mHeader.setVisibility(View.GONE);
		vp.setVisibility(View.GONE);
	}

	@Override
	public void onLoadindSuccess() {
		mHeader.setVisibility(View.VISIBLE);
		vp.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}
}
