/*
 * Shows one actor's detail screen. It reads an actor id from the launching intent, posts it to the
 * server, parses the JSON reply into an ActorsInfo, fills a header with photo, blurred backdrop
 * and facts, then builds a two-page ViewPager that is kept in step with a RadioGroup. The header
 * slides up as the current page's list scrolls, through ScrollTabHolder callbacks that the pager
 * adapter hands to each page fragment. Top-bar buttons toggle a server-side collection mark for
 * the logged-in user and open a share dialog whose buttons report back to onClick.
 * DataLoadingWaiter shows the loading, failed and success states and calls reloadData on retry.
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
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.fragment.actordetail.ActorDetailCommoditysFrag;
import com.jalnovo.fragment.actordetail.ActorDetailInfoFrag;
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
 * 新的演员详情界面
 */
public class NewActorDetailAct extends BaseActvity implements RadioGroup.OnCheckedChangeListener, 
	ScrollTabHolder, ViewPager.OnPageChangeListener, ShowPhotoViewDialogDelegate, View.OnClickListener,
	DataLoadingWaiter.OnReloadingListener{
	
	/**
	 * Intent extra key for the actor id, also reused as the parameter name in the detail request.
	 */
	public static final String KEY_OBJECT_ID = "id";
	/**
	 * Request code passed when the login screen is started for a result.
	 */
	public static final int requestCode = 0xC1;
	/**
	 * Full header height in pixels; getScrollY adds it once the list's first row has scrolled off.
	 */
	private int mHeaderHeight;
	/**
	 * Negative pixel value: the furthest the header may be moved up, so part of it stays on
	 * screen.
	 */
	private int mMinHeaderTranslation ;
	private NormalTopBar topBar;
	private View mHeader;
	private ImageView blurBgImg, actorHeadImg, btnCollect;
	private TextView tvActorsBirthday, tvActorsHome, tvShenGao, tvXingzhuo, tvActorLikeCount;
	private ViewPager vp;
	private RadioGroup rg;
	private ActorPagerAdapter mAdapter;
	private DisplayImageOptions options;
	/**
	 * Stays -1 when the intent carries no id, and is then sent to the server as "-1".
	 */
	private int currentObjectId = -1;
	private ShareUtils shareUtils;
	private ShareChooseDialog shareDialog;
	/**
	 * Set from the "is_push" extra; together with isTaskRoot it makes back open the welcome
	 * screen.
	 */
	private boolean isPush = false;
	private NewPhotoViewDialog npd;
	
	/**
	 * 120x120 copy of the head image, passed to share targets that take a bitmap; null until the
	 * head image loads.
	 */
	private Bitmap currentShareBitmap;
	/**
	 * Null until a reply parses; share and collect clicks do nothing while it is null.
	 */
	private ActorsInfo actorInfo;
	private DataLoadingWaiter loadState;
	
	
	@Override
	protected void initView() {
		// Dimensions are read before setContentView because they come from resources, not from
		// views.
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		mMinHeaderTranslation = - getResources().getDimensionPixelSize(R.dimen.min_header_height);
		
		// The layout must be set before the findViewById calls in initTopBar and findViews.
		setContentView(R.layout.activity_new_actor_detail);
		initTopBar();
		findViews();
		setListeners();
	}

	/**
	 * The first action image is the share button, and the second is the collect button, whose
	 * selected state mirrors whether the server has this actor in the user's collection.
	 */
	private void initTopBar() {
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitleVisibility(false);
		topBar.setBackVisibility(true);
		topBar.setFirstTextVisibility(true);
		// Share stays hidden until the head image has loaded in fillData, by which time
		// currentShareBitmap exists.
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
		btnCollect = topBar.getIvAction2();
		btnCollect.setVisibility(View.VISIBLE);
		btnCollect.setImageResource(R.drawable.btn_title_bar_collection_selector);
		btnCollect.setOnClickListener(this);
		topBar.setOnActionImgListener(this);
		topBar.setOnBackListener(this);
	}

	private void findViews() {
		mHeader = findViewById(R.id.header);
		blurBgImg = (ImageView) findViewById(R.id.act_movie_detail_img_bg);
		actorHeadImg = (ImageView) findViewById(R.id.act_movie_actor_file_name);
		tvActorsBirthday = (TextView) findViewById(R.id.act_movie_actor_text1);
		tvActorsHome = (TextView) findViewById(R.id.act_movie_actor_text3);
		tvShenGao = (TextView) findViewById(R.id.act_movie_actor_text4);
		tvXingzhuo = (TextView) findViewById(R.id.act_movie_actor_text5);
		tvActorLikeCount = (TextView) findViewById(R.id.act_movie_actor_text2);
		
		loadState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		vp = (ViewPager) findViewById(R.id.pager);
		rg = (RadioGroup) findViewById(R.id.act_new_movie_detail_rg);
	}

	/**
	 * The waiter's reload callback lands in reloadData, its state callbacks in onLoadingData and
	 * onLoadindSuccess.
	 */
	private void setListeners(){
		vp.setOnPageChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		loadState.setOnReloadingListener(this);
	}
	
	@Override
	protected void initData() {
		
		// Extras must be read before reloadData, because both requests send currentObjectId.
		Intent intent = getIntent();
		if(intent!=null){
			currentObjectId = intent.getIntExtra(KEY_OBJECT_ID, -1);
			isPush = intent.getBooleanExtra("is_push", false);
		}
		
		// onResume calls dismissLoadingDialog on this object, so it has to exist before the first
		// onResume.
		if(shareUtils==null){
			shareUtils =  new ShareUtils(this);
		}
		
		// Used only for the blurred backdrop: flat-colour placeholders and no memory or disk
		// cache, so each load decodes its own bitmap, which the listener recycles after scaling.
		options = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.color.white_f5)
				.showImageForEmptyUri(R.color.white_f5)
				.showImageOnFail(R.color.white_f5)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		
		reloadData();
		
	}

	/**
	 * 获取演员信息
	 */
	private void getDataForNet() {
		
		// The loading state triggers onLoadingData, which hides header and pager until the reply
		// arrives.
		loadState.showLoadingState();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_OBJECT_ID, ""+currentObjectId);
		HttpManager.sendPostRequestByCallBack("http://service.sample.example/api/GetActorInfoDetail2", 
				map, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responceInfo) {
						String jsonStr = responceInfo.result;
						LogUtils.d(jsonStr);
						// A non-empty body is parsed and the pager built before the success state
						// reveals header and pager; an empty body shows the failed state.
						if (!TextUtils.isEmpty(jsonStr)) {
							processData(jsonStr);
							loadState.showLoadSuccessState();
						} else {
							loadState.showLoadFailedState();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e(arg1);
						// 加载出错
						loadState.showLoadFailedState();
					}
				});
	}

	private void getUserIsCollectedForNet() {
		// Reset first so a state from an earlier load never lingers; for a guest no request is
		// sent and it stays unselected.
		btnCollect.setSelected(false);
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType", "3");
			params.put("ObjectID", "" + currentObjectId);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.sample.example/api/GetUserCollectionInfoIsExist", params, new HttpManager.JsonResult() {
						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
							// Only Flag 1 counts as collected; any other flag or an unparsable
							// reply leaves the button unselected.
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
	 * Removes the collection mark; the button is unselected only on Flag 1, otherwise it keeps
	 * showing collected.
	 */
	private void removeCollectin2Server() {
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "3");
			params.put("Type", "C");
			params.put("ObjectID", currentObjectId);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.sample.example/api/RemoveObjectCollection", params, new HttpManager.JsonResult() {
						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
							if (bean != null && bean.Flag == 1) {
								btnCollect.setSelected(false);
							}
						}
					});
		}
	}

	/**
	 * Toggles collection: guests are sent to login, offline users get a toast, otherwise the
	 * button's selected state picks remove or add. The state itself changes only when the server
	 * replies.
	 */
	private void collectPager() {
		User currentUser = DBManager.newInstance().getCurrentUser();
		if(currentUser==null){
			go2LoginActByUserSignInFrg();
		}else{
			if (NetUtil.checkNet()) {
				if(btnCollect.isSelected()){
					removeCollectin2Server();
				}else{
					sendMovieCollect2Server();
				}
			} else {
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net),
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * 添加收藏
	 */
	private void sendMovieCollect2Server() {
		// Adds the collection mark; the button becomes selected only on Flag 1.
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Object", "3");
			map.put("Type", "C");
			map.put("ObjectID", currentObjectId);
			map.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.sample.example/api/UpdateObjectLevel", map,
					new HttpManager.JsonResult() {
						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr,
									ResponseBean.class);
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
	 * 跳转到登陆
	 */
	private void go2LoginActByUserSignInFrg() {
		// Opens login for a result with this class's request code.
		Intent intent = new Intent(this, LoginAct.class);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 处理数据
	 */
	private void processData(String jsonStr) {
		// If parsing yields null, nothing is filled and no adapter is set.
		Gson g = new Gson();
		actorInfo = g.fromJson(jsonStr, ActorsInfo.class);
		if(actorInfo!=null){
			fillData();
			
			// The adapter is created only after actorInfo is set, since getItem reads it; passing
			// the activity as scroll holder routes every page's list scrolling to onScroll.
			mAdapter = new ActorPagerAdapter(getSupportFragmentManager());
			mAdapter.setTabHolderScrollingContent(this);
			vp.setAdapter(mAdapter);
			((RadioButton)rg.getChildAt(0)).setChecked(true);
		}
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		
		// The same image path is loaded twice: here for the avatar and the share thumbnail, and
		// below without caching for the blurred backdrop.
		BitmapManager.displayImageView(actorHeadImg, actorInfo.Detail.ActorImagePath,new BitmapManager.BitmapCall() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
				if (bitmap != null) {
					topBar.setActionImgVisibility(true);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Width and height are scaled separately, so a 600x400 image gets factors 0.2
					// and 0.3 and still ends up 120x120, stretched to a square.
					int newWidth = 120;
					int newHeight = 120;
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					currentShareBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					actorHeadImg.setImageBitmap(bitmap);
				}
			}
		});
		ImageLoader.getInstance().loadImage(actorInfo.Detail.ActorImagePath, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						if (bitmap != null) {
							// Shrinking to a fifth before blurring cuts the work: 1000x800 becomes
							// 200x160. The full-size source is recycled right after.
							Matrix matrix = new Matrix();
							matrix.postScale(0.2f, 0.2f);
							final Bitmap newBitmap = Bitmap.createBitmap(
									bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
							bitmap.recycle();

							final Bitmap blurBitmap = MyUtils.blurBitmap(
									newBitmap, newBitmap.getWidth(),
									newBitmap.getHeight());

							if (blurBitmap != null) {
								blurBgImg.setImageBitmap(blurBitmap);
							}
						}
						super.onLoadingComplete(imageUri, view, bitmap);
					}
		});
		
		topBar.setFirstText(actorInfo.Detail.ActorName);

		String strBirthDay = actorInfo.Detail.BirthDay;
		String strHomeTown = actorInfo.Detail.HomeTown;
		String strXingZuo = actorInfo.Detail.Constellation_CN;
		// Gender 1 shows 男; any other value shows 女.
		String strGender = actorInfo.Detail.Gender == 1 ? "男" : "女";
		int collectionCount = actorInfo.Detail.CollectionCount;

		if (TextUtils.isEmpty(strBirthDay)) {
			tvActorsBirthday.setVisibility(View.GONE);
		} else {
			tvActorsBirthday.setVisibility(View.VISIBLE);
			// For "1980-05-12T00:00:00", splitting at T gives "1980-05-12", the two replaceFirst
			// calls give "1980年05月12", and 日 is appended.
			tvActorsBirthday.setText("生日:  "+strBirthDay.split("T")[0].replaceFirst("-", "年").replaceFirst("-", "月") + "日");
		}

		if (TextUtils.isEmpty(strHomeTown)) {
			tvActorsHome.setVisibility(View.GONE);
		} else {
			tvActorsHome.setVisibility(View.VISIBLE);
			tvActorsHome.setText("出生地:  "+strHomeTown);
		}
		
		// Always visible, since strGender always has a value.
		tvShenGao.setVisibility(View.VISIBLE);
		tvShenGao.setText("性别:  "+strGender);
		
		if (TextUtils.isEmpty(strXingZuo)) {
			tvXingzhuo.setVisibility(View.GONE);
		} else {
			tvXingzhuo.setVisibility(View.VISIBLE);
			tvXingzhuo.setText("星座:  " + strXingZuo);
		}
		
		tvActorLikeCount.setText(collectionCount + "人喜欢");
		
		// Analytics event with the actor's id and name, sent once per successful load.
		Map<String, String> map = new HashMap<String, String>();
		map.put("ActorId", ""+actorInfo.Detail.ActorInfoID);
		map.put("ActorName", actorInfo.Detail.ActorName);
		MobclickAgent.onEventValue(this, "BrowseMovie", map, 1);
	}


	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio id to a page index. Moving the pager calls onPageSelected, which checks
		// the same button again; checking an already checked RadioButton fires no change, so this
		// does not loop.
		switch (checkedId) {
		case R.id.act_new_movie_detail_commodity:
			vp.setCurrentItem(0);
			break;
		case R.id.act_new_movie_detail_ziliao:
			vp.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Left empty: the activity moves the header itself in onScroll, and adjustScroll is meant for
	 * the page fragments.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		// Only the visible page moves the header; scroll events from off-screen pages are ignored.
		// The max clamps the move: if the minimum were 300px, a scrollY of 900 gives max(-900,
		// -300) = -300.
		if (vp.getCurrentItem() == pagePosition) { 
            int scrollY = getScrollY(view);
            ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));
		}
	}
	
	/**
	 * 计算列表的滚动距离
	 * @param view
	 * @return int 
	 */
	public int getScrollY(AbsListView view) {  
        // Estimates scroll distance by assuming every row is as tall as the first visible child,
        // and adds the header height once row 0 is off screen. Example: position 3, top -10, row
        // 100, header 500 gives 10 + 300 + 500 = 810.
        View c = view.getChildAt(0);  
        // An empty list counts as unscrolled, so the header stays in place.
        if (c == null) {  
            return 0;  
        }  
        int firstVisiblePosition = view.getFirstVisiblePosition();  
        int top = c.getTop();  
          
        int headerHeight = 0;  
        if (firstVisiblePosition >= 1) {  
            headerHeight = mHeaderHeight;  
        }  
          
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;  
    } 

	@Override
    public void onPageSelected(int position) {
		// Tells the newly shown page how much of it the header still covers, height plus its
		// negative translation (600 and -200 give 400), so its list can line up before lazy data
		// loads.
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
		ScrollTabHolder currentHolder = scrollTabHolders.get(position);
		if (currentHolder != null) {
			currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
		}
        
		((BaseFragment)getSupportFragmentManager().getFragments().get(position)).loadLazyData();
		
		((RadioButton)rg.getChildAt(position)).setChecked(true);
	}
    
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * One listener for back, share, collect and the five share-dialog buttons. Some share targets
	 * get the image path and others the scaled bitmap; the second button puts the share link
	 * inside the description instead of passing it separately.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_bottom_btn_1:
			if(actorInfo!=null){
				shareUtils.share2QQFriends("演员",
						actorInfo.Detail.ActorName, 
						actorInfo.Detail.ActorDesc, 
						actorInfo.Detail.ActorImagePath, 
						"http://service.sample.example/Share/ActorDetail?ActorInfoID="+actorInfo.Detail.ActorInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_2:
			if(actorInfo!=null){
				shareUtils.share2Weibo("演员",
						actorInfo.Detail.ActorName, 
						actorInfo.Detail.ActorDesc+" ( http://service.sample.example/Share/ActorDetail?ActorInfoID="+actorInfo.Detail.ActorInfoID+" )", 
						currentShareBitmap);
			}
			break;
		case R.id.dialog_bottom_btn_3:
			if(actorInfo!=null){
				shareUtils.share2WeiChat("演员",
						actorInfo.Detail.ActorName, 
						actorInfo.Detail.ActorDesc, 
						currentShareBitmap, 
						"http://service.sample.example/Share/ActorDetail?ActorInfoID="+actorInfo.Detail.ActorInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_4:
			if(actorInfo!=null){
				shareUtils.share2QZone("演员",
						actorInfo.Detail.ActorName, 
						actorInfo.Detail.ActorDesc, 
						actorInfo.Detail.ActorImagePath, 
						"http://service.sample.example/Share/ActorDetail?ActorInfoID="+actorInfo.Detail.ActorInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_5:
			if(actorInfo!=null){
				shareUtils.share2WeiChatFriendsCircle("演员",
						actorInfo.Detail.ActorName, 
						actorInfo.Detail.ActorDesc, 
						currentShareBitmap, 
						"http://service.sample.example/Share/ActorDetail?ActorInfoID="+actorInfo.Detail.ActorInfoID);
			}
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action_img:
			openShareChooseDialog();
			break;
		case R.id.top_bar_action_img_2:
			if(actorInfo!=null){
				collectPager();
			}
			break;
		}
	}
	
	/**
	 * 打开分享对话框
	 */
	private void openShareChooseDialog() {
		// Sharing requires a logged-in user and a network connection. The dialog is created once
		// and reused, and its five button listeners are set each time it is shown.
		User currentUser = DBManager.newInstance().getCurrentUser();
		if(currentUser==null){
			go2LoginActByUserSignInFrg();
		}else{
			if(NetUtil.checkNet()){
				if(shareDialog==null){
					shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
				}
				if(!shareDialog.isShowing()){
					shareDialog.show();
					shareDialog.setButton1ClickListener(this);
					shareDialog.setButton2ClickListener(this);
					shareDialog.setButton3ClickListener(this);
					shareDialog.setButton4ClickListener(this);
					shareDialog.setButton5ClickListener(this);
				}
			}else{
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Closes any progress dialog the share flow left open when the user returns to this
		// screen.
		shareUtils.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_actor_detail)); // 统计页面
	}	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_actor_detail));
	}
	@Override
	protected void onDestroy() {
		// Closes the photo viewer so it does not outlive the activity's window.
		dismissPhotoViewDialog();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// When this screen was opened from a push and is the only activity in its task, back opens
		// the welcome screen before this one finishes.
		if(isTaskRoot() && isPush){
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();
	}
	
	/**
	 * 显示点击的图片
	 * @param index
	 * @param urls
	 * @return void 
	 */
	public void showPhotoViewDialog(int index, List<String> urls){
		// Any open viewer is closed first, so at most one exists at a time.
		dismissPhotoViewDialog();
		npd = new NewPhotoViewDialog(this, urls, index);
		npd.show();
	}
	
	private void dismissPhotoViewDialog(){
		if(npd!=null && npd.isShowing()){
			npd.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later call starts fresh.
		npd = null;
	}

	@Override
	public void notifyShowPhotoDialog(int position, List<ImageUrlsBean> imgUrls) {
		// Keeps the beans' order, so position still points at the tapped image.
		ArrayList<String> urls = new ArrayList<String>();
		for(ImageUrlsBean iu : imgUrls){
			urls.add(iu.ImgUrl);
		}
		showPhotoViewDialog(position, urls);
	}

	@Override
	public void notifyShowPhotoDialogListString(int position, List<String> imgUrls) {
		showPhotoViewDialog(position, imgUrls);
	}

	/**
	 * The page count follows the number of radio buttons. Every page fragment is stored by
	 * position in mScrollTabHolders and given the activity as its scroll listener.
	 */
	public class ActorPagerAdapter extends FragmentPagerAdapter {
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;
        
        public ActorPagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }
        
        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }
		
		@Override
		public int getCount() {
			return rg.getChildCount();
		}

		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment;
			// Page 0 lists commodities by actor id; every other position gets the info page built
			// from the whole actorInfo.
			if(position==0){
				fragment = (ScrollTabHolderFragment) ActorDetailCommoditysFrag.newInstance(actorInfo.Detail.ActorInfoID, position);
			}else{
				fragment = ActorDetailInfoFrag.newInstance(actorInfo, position);
			}

            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter can return a fragment the FragmentManager already holds without
			// calling getItem, so registering here as well keeps the map and listener current
			// after recreation.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof ScrollTabHolderFragment) {
				ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) obj;
				mScrollTabHolders.put(position, fragment);
				if (mListener != null) {
					fragment.setScrollTabHolder(mListener);
				}
			}
			return obj;
		}
		
		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
	}
	
	/**
	 * Run at start and on the waiter's retry. The detail and collection requests run
	 * independently; the collect button is reset before its reply comes in.
	 */
	@Override
	public void reloadData() {
		getDataForNet();
		getUserIsCollectedForNet();
	}
	/**
	 * Header and pager stay hidden while loading, so no half-filled screen shows.
	 */
	@Override
	public void onLoadingData() {
		mHeader.setVisibility(View.GONE);
		vp.setVisibility(View.GONE);
	}

	@Override
	public void onLoadindSuccess() {
		mHeader.setVisibility(View.VISIBLE);
		vp.setVisibility(View.VISIBLE);
	}

	/**
	 * Left empty: header and pager stay hidden from onLoadingData while the waiter shows its
	 * failed view.
	 */
	@Override
	public void onLoadindFailed() {
	}
}
