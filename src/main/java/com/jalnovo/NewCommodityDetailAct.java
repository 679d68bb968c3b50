/*
 * Shows the detail screen for one commodity, chosen by an integer id taken from the launching
 * intent. initData reads the id, and reloadData then starts two independent POST requests. The
 * similar-items response both lists related items and, through its entry matching the id, fills
 * the description area and starts the collection-state, heat and comment requests. The picture
 * response fills the banner pager, the brand section and the screenshot strip. Fields such as
 * commodityInfo, currentUser and the pl* reply ids are shared between these callbacks and the
 * click handlers, so share, buy and collect do nothing until the similar-items response has
 * supplied the current entry.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.adapter.NewCommodityTopPagerAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.NewCommodityBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.Go2BuyPageChooseDialog;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.MyScrollView;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.UserIconInfoView;
import com.jalnovo.common.constants.RequestResultCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself for clicks, scrolling, keyboard changes, pager page changes, loading-waiter
 * reloads and banner item taps, so one onClick switch dispatches by view id across the top bar,
 * bottom bar, share dialog buttons and similar-item thumbnails.
 */
public class NewCommodityDetailAct extends BaseActvity implements View.OnClickListener, MyScrollView.ScrollListener,
		KeyboardLayout.onKybdsChangeListener, ViewPager.OnPageChangeListener, DataLoadingWaiter.OnReloadingListener,
		NewCommodityTopPagerAdapter.OnItemClickListener
		{
	/**
	 * Intent extra key read by initData; a missing extra gives -1, and then nothing is requested.
	 */
	public static final String KEY_COMMODITY_ID = "objectid";

	private KeyboardLayout keyView;
	private NewNormalTopBar topBar;
	private MyScrollView scroll;
	private View tvCollect;
	private ViewPager topVp;
	private RadioGroup topPointRg;
	/**
	 * Latest parsed similar-items list; it can include the current commodity itself, which is used
	 * to fill the description area instead of being listed.
	 */
	private List<CommodityInfo> similarDatas;
	/**
	 * Assigned only in fillData2TopContentByCommodityInfo; it stays null until then, and the
	 * share, buy and collect paths check it before use.
	 */
	private CommodityInfo commodityInfo;
	private View llTuijianRoot;
	private LinearLayout llTuijianImgs;
	private TextView tvDescName;
	private TextView tvDescPicre;
	private TextView tvDescPinPai;
	private TextView tvDescDesc;
	private ImageView ivDescImg;
	private View btnActor;
	private View btnMovie;
	private TextView tvDescActorName;
	private TextView tvDescMovieName;
	private LinearLayout llScreenshort;
	private LinearLayout llPinPaiImgs;
	private ImageView imgPinPai;
	private TextView tvPinPaiName;
	private TextView tvPinPaiDesc;
	private View btnMoreComment;
	private LinearLayout llComments;
	private View commentNoData;
	private DataLoadingWaiter dataLoadingState;
	private View commentBtnll;
	private View btnCommen;
	private View btnBuy;
	private View commentEditLL;
	private EditText commentEdit;
	private View btnCommentSend;
	
	/**
	 * Re-read from DBManager before each action that needs a login, so a login made elsewhere is
	 * picked up.
	 */
	private User currentUser;
	private ShareUtils shareUtils;
	/**
	 * Filled asynchronously by BitmapManager.loadImage; it may still be null when a share button
	 * that passes a bitmap is pressed.
	 */
	private Bitmap currentCommoditySmallBitmap;
	private Dialog alertCenterChooseDialog;
	private ShareChooseDialog shareDialog;
	
	/**
	 * Id being shown; values <= 0 block reloading, opening the comment page and sending replies.
	 */
	private int currentDetailId ;
	
	/**
	 * Target pixel width for full-width images, equal to the window width minus 20dp; set in
	 * initData before any request so that heights can be scaled from it.
	 */
	private int imgW = 0;
	private NewCommodityBean newCommodityBean;
	/**
	 * Copied from the current CommodityInfo; onClick opens the movie or actor page only when the
	 * id is above zero.
	 */
	private int currentProductionInfoID;
	private int currentActorInfoID;
	/**
	 * Reply target fields, set by tapping a comment or a reply line and sent by
	 * sendComment2Server; they keep their last values across sends and keyboard hides.
	 */
	private int plCommentInfoID;
	private int plParentReplyInfoID;
	private int plReplyAccountID;
	private NewPhotoViewDialog npd;
	/**
	 * Kept as fields so the thumbnail click listeners in the screenshot strip open the viewer on
	 * the lists parsed by the latest response.
	 */
	private List<ImageUrlsBean> specificationsImageList;
	private List<ImageUrlsBean> modelImageList;

	/**
	 * Order matters: the content view must exist before initTopBar and findViews look views up,
	 * and setListeners needs the found views.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_commodity_detail);
		initTopBar();
		findViews();
		setListeners();
	}

	private void findViews() {
		keyView = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
		scroll = (MyScrollView) findViewById(R.id.act_new_commodity_scrol);
		topVp = (ViewPager) findViewById(R.id.act_new_commodity_banner_vp);
		topPointRg = (RadioGroup) findViewById(R.id.act_new_commodity_banner_ll_point);
		llTuijianRoot = findViewById(R.id.act_new_commodity_tuijian_rhs_ll);
		llTuijianImgs = (LinearLayout) findViewById(R.id.act_new_commodity_tuijian_ll_imgs);
		tvDescName = (TextView) findViewById(R.id.act_new_commoditY_desc_name);
		tvDescPicre = (TextView) findViewById(R.id.act_new_commoditY_desc_picre);
		tvDescPinPai = (TextView) findViewById(R.id.act_new_commoditY_desc_pin_pai);
		tvDescDesc = (TextView) findViewById(R.id.act_new_commoditY_desc_desc);
		ivDescImg = (ImageView) findViewById(R.id.act_new_commoditY_desc_img);
		btnActor = findViewById(R.id.act_new_commodity_desc_actor_rl);
		btnMovie = findViewById(R.id.act_new_commodity_desc_movie_rl);
		tvDescActorName = (TextView) findViewById(R.id.act_new_commodity_desc_actor_tv);
		tvDescMovieName = (TextView) findViewById(R.id.act_new_commodity_desc_movie_tv);
		llScreenshort = (LinearLayout) findViewById(R.id.act_new_commodity_screenshort_ll);
		imgPinPai = (ImageView) findViewById(R.id.act_new_commodity_gushi_img);
		tvPinPaiName = (TextView) findViewById(R.id.act_new_commodity_gushi_name);
		tvPinPaiDesc = (TextView) findViewById(R.id.act_new_commodity_gushi_desc);
		llPinPaiImgs = (LinearLayout) findViewById(R.id.act_new_commodity_gushi_screenshort_ll);
		btnMoreComment = findViewById(R.id.act_new_commodity_comment_more_btn);
		llComments = (LinearLayout) findViewById(R.id.act_new_commodity_comment_ll);
		commentNoData =  findViewById(R.id.act_new_commodity_comment_ll_no_data);
		commentBtnll = findViewById(R.id.act_product_detail_comment_ll);
		btnCommen = findViewById(R.id.act_product_detail_comment_btn);
		tvCollect = findViewById(R.id.act_product_detail_collect);
		btnBuy = findViewById(R.id.act_product_detail_buy);
		commentEditLL = findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		btnCommentSend = findViewById(R.id.list_item_recreation_hui_send_btn);
		dataLoadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
	}

	private void setListeners() {
		scroll.setOnScrollListener(this);
		keyView.setOnkbdStateListener(this);
		btnActor.setOnClickListener(this);
		btnMovie.setOnClickListener(this);
		btnCommen.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		topVp.setOnPageChangeListener(this);
		dataLoadingState.setOnReloadingListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setContentBackgroundColor(android.R.color.transparent);
		topBar.setTitleVisibility(true);
		topBar.setTitle("单品详情" );
		topBar.getTvTitle().setAlpha(0.0f);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
		topBar.setOnActionImgListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent == null) return;
		currentDetailId = intent.getIntExtra(KEY_COMMODITY_ID, -1);
		if (currentDetailId == -1)
			return;
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
			shareUtils.handleWeiboResponse(getIntent());
		}
		
		// Must run before reloadData, because the picture callback sizes every full-width image
		// from imgW.
		imgW = windowWidth - MyUtils.dip2px(20);		
		reloadData();
	}
	
	/**
	 * Posts the id; an empty body only skips parsing, and a failure is only logged, so the banner
	 * and brand sections stay as they were. The loading waiter is driven solely by the
	 * similar-items request.
	 */
	private void getNewCommodityDataForNet(){
		Map<String,Object> params = new HashMap<>();
		params.put("CommodityInfoID", currentDetailId);
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetCommodityPicInfo", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				LogUtils.d(jsonStr);
				if(!TextUtils.isEmpty(jsonStr)){
					processNewCommodityBean(jsonStr);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e(arg1);
			}
		});
	}

	private void processNewCommodityBean(String jsonStr) {
		Gson g = new Gson();
		newCommodityBean = g.fromJson(jsonStr, NewCommodityBean.class);
		fillNewCommodityInfoData();
	}

	/**
	 * Rebuilds the banner, the brand section and the screenshot strip from newCommodityBean. Each
	 * container is cleared before it is filled, so a reload does not duplicate views.
	 */
	private void fillNewCommodityInfoData() {
		if(newCommodityBean != null){
			if (newCommodityBean.NormalImage != null && newCommodityBean.NormalImage.size() > 0) {
				NewCommodityTopPagerAdapter adapter = new NewCommodityTopPagerAdapter(newCommodityBean.NormalImage);
				topVp.setAdapter(adapter);
				adapter.setOnItemClicklistener(this);
				// Dot size is 5dp square with half of that as the left and right margin; with
				// integer division, a 5dp value of 15px gives 7px margins.
				int c = MyUtils.dip2px(5);
				RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(c, c, 1);
				rbParams.setMargins(c / 2, 0, c / 2, 0);
				topPointRg.removeAllViews();
				for (int i = 0; i < newCommodityBean.NormalImage.size(); i++) {
					RadioButton rb = (RadioButton) View.inflate(this, R.layout.widget_commodity_detail_banner_rb, null);
					// One radio dot per banner image; onPageSelected later checks the dot at the
					// page's index.
					topPointRg.addView(rb, rbParams);
				}
				((RadioButton)topPointRg.getChildAt(0)).setChecked(true);
			}
			
			tvPinPaiName.setText(newCommodityBean.Name);
			tvPinPaiDesc.setText(newCommodityBean.BrandDesc);
			if(!TextUtils.isEmpty(newCommodityBean.LogoIamge)){
				BitmapManager.displayImageView(imgPinPai, newCommodityBean.LogoIamge);
			}
			List<ImageUrlsBean> brandDescImageList = newCommodityBean.BrandDescImageList;
			if(brandDescImageList != null && brandDescImageList.size() > 0){
				llPinPaiImgs.setVisibility(View.VISIBLE);
				llPinPaiImgs.removeAllViews();
				for (int i = 0; i < brandDescImageList.size(); i++) {
					ImageUrlsBean imgBean = brandDescImageList.get(i);
					ImageView img = new ImageView(this);
					// Height keeps the image's aspect ratio using integer math, multiplied before
					// dividing: imgW 1060, Height 800, Width 1000 gives 1060*800/1000 = 848px.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgW * imgBean.Height / imgBean.Width);
					params.setMargins(0, 0, 0, MyUtils.dip2px(2));
					img.setLayoutParams(params);
					llPinPaiImgs.addView(img);
					BitmapManager.displayImageView(img, imgBean.ImgUrl);
				}
			}else{
				llPinPaiImgs.setVisibility(View.GONE);
			}
			
			// Null lists become empty lists, so the size checks below and the click listeners
			// never touch null.
			specificationsImageList = newCommodityBean.SpecificationsImage != null ? newCommodityBean.SpecificationsImage : new ArrayList<ImageUrlsBean>();
			modelImageList = newCommodityBean.ModelImage != null ? newCommodityBean.ModelImage : new ArrayList<ImageUrlsBean>();
			// The strip is hidden only when both lists are empty; otherwise specification images
			// come first and model images follow, in one container.
			if(specificationsImageList.size() <= 0 && modelImageList.size() <= 0){
				llScreenshort.setVisibility(View.GONE);
			}else{
				llScreenshort.setVisibility(View.VISIBLE);
				llScreenshort.removeAllViews();
				for (int i = 0; i < specificationsImageList.size(); i++) {
					ImageUrlsBean imgBean = specificationsImageList.get(i);
					ImageView img = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgW * imgBean.Height / imgBean.Width);
					params.setMargins(0, 0, 0, MyUtils.dip2px(3));
					img.setLayoutParams(params);					
					llScreenshort.addView(img);
					BitmapManager.displayImageView(img, imgBean.ImgUrl);
					// The captured index counts within its own list, not within the combined
					// strip. With three specification images, the second model image opens index 1
					// of modelImageList.
					final int position = i;
					img.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							showPhotoViewDialog(position, specificationsImageList);
						}
					});
				}
				for (int i = 0; i < modelImageList.size(); i++) {
					ImageUrlsBean imgBean = modelImageList.get(i);
					ImageView img = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgW * imgBean.Height / imgBean.Width);
					params.setMargins(0, 0, 0, MyUtils.dip2px(2));
					img.setLayoutParams(params);
					llScreenshort.addView(img);
					BitmapManager.displayImageView(img, imgBean.ImgUrl);
					
				final int position = i;
					img.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							showPhotoViewDialog(position, modelImageList);
						}
					});
				}
			}
		}
	}
	
	/**
	 * 获取相似单品
	 */
	private void getCommoditysSimilarForNet() {
		// Only this request changes the loading waiter: success needs a non-empty body, and an
		// empty body or a network failure shows the failed state, from which reloadData can be
		// retried.
		dataLoadingState.showLoadingState();
		Map<String, Object> map = new HashMap<>();
		map.put("CommodityInfoID", currentDetailId);
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/SimilarCommoditysByCommodityInfoID2", map,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d(jsonStr);
						if (!TextUtils.isEmpty(jsonStr)) {
							processCommoditysSimilar(jsonStr);
							dataLoadingState.showLoadSuccessState();
						} else {
							dataLoadingState.showLoadFailedState();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String msg) {
						LogUtils.d(msg);
						dataLoadingState.showLoadFailedState();
					}
				});
	}

	/**
	 * The entry whose id equals currentDetailId fills the top content, and every other entry
	 * becomes a tappable thumbnail. A list of four with one match yields three thumbnails. If
	 * nothing matches, commodityInfo stays null.
	 */
	private void processCommoditysSimilar(String jsnstr) {
		Gson g = new Gson();
		
		similarDatas = g.fromJson(jsnstr, new TypeToken<ArrayList<CommodityInfo>>() {
		}.getType());

		llTuijianImgs.removeAllViews();
		if (similarDatas != null && similarDatas.size() > 0) {
			// A single-entry list hides the whole recommendation row, whichever entry it holds.
			if (similarDatas.size() == 1) {
				llTuijianRoot.setVisibility(View.GONE);
			} else {
				llTuijianRoot.setVisibility(View.VISIBLE);
			}
			for (int j = 0; j < similarDatas.size(); j++) {
				CommodityInfo tc = similarDatas.get(j);
				if (currentDetailId == tc.CommodityInfoID) {
					fillData2TopContentByCommodityInfo(tc);
				} else {
					// 商品相似列表
					View view = View.inflate(this, R.layout.list_item_commodity_img_tv, null);
					ImageView similarImg = (ImageView) view.findViewById(R.id.list_item_commodity_img_tv_img);
					BitmapManager.display(similarImg, tc.ImagePath);
					TextView tvPirce = (TextView) view.findViewById(R.id.list_item_commodity_img_tv_tv);
					tvPirce.setText(MyUtils.getCommodityPriceAndCurrency(tc.Price,tc.Currency));
					// The thumbnail carries its CommodityInfo as its tag, so onClick can read the
					// target commodity back from the view.
					similarImg.setTag(tc);
					similarImg.setOnClickListener(this);
					llTuijianImgs.addView(view);
				}
			}
		} else {
			llTuijianRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Besides filling the text fields, this is the point where the screen becomes interactive. It
	 * stores commodityInfo, reveals the share action, loads the small bitmap used for sharing, and
	 * starts the collection-state, heat and comment requests.
	 */
	private void fillData2TopContentByCommodityInfo(CommodityInfo commodityInfo) {
		if (commodityInfo != null) {
			this.commodityInfo = commodityInfo;
			topBar.setActionImgVisibility(true);
			BitmapManager.loadImage(commodityInfo.ImagePath, new BitmapManager.BitmapLoadCall() {				
				@Override
				public void onLoadCompleted(String uri, Bitmap bitmap) {
					currentCommoditySmallBitmap = bitmap;				
				}
			}, false, false);
			getUserIsCollectedForNet(commodityInfo.CommodityInfoID);
			sendCommodityHeat2Server(commodityInfo.CommodityInfoID);
			// Comments are fetched here, not in reloadData, so they wait for the similar-items
			// response.
			getCommenDataForNet();
			
			BitmapManager.display(ivDescImg, commodityInfo.BigImagePath);
			// Movie and actor rows are hidden when their name is empty; nothing in this method
			// makes them visible again.
			if(TextUtils.isEmpty(commodityInfo.ProductionName)){
				btnMovie.setVisibility(View.GONE);
			}else{
				tvDescMovieName.setText(commodityInfo.ProductionName);
			}
			if(TextUtils.isEmpty(commodityInfo.ActorName)){
				btnActor.setVisibility(View.GONE);
			}else{
				tvDescActorName.setText(commodityInfo.ActorName);
			}
			tvDescName.setText(commodityInfo.CommodityName);
			tvDescDesc.setText("单品描述: " + commodityInfo.CommodityDesc);
			tvDescPinPai.setText("品牌: " + commodityInfo.Name);
			tvDescPicre.setText(MyUtils.getCommodityPriceAndCurrency(commodityInfo.Price,commodityInfo.Currency));
			
			currentProductionInfoID = commodityInfo.ProductionInfoID;
			currentActorInfoID = commodityInfo.ActorInfoID;
			
			//友盟统计 浏览商品
			Map<String, String> map = new HashMap<>();
			map.put("CommodityId", ""+ commodityInfo.CommodityInfoID);
			map.put("CommodityName", commodityInfo.CommodityName);
			MobclickAgent.onEventValue(this,"BrowseCommodity", map, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action_img:
			openShareChooseDialog();			
			break;
		case R.id.list_item_recreation_hui_send_btn: // 回复
			sendTopicCommet();
			break;
		case R.id.act_product_detail_comment_btn: // 评论
			// Opens the comment-writing page for a result with type 1 and the current id; only
			// positive ids are sent.
			if (currentDetailId > 0) {
				SkipPageManager.toSendTopicActForResult(this, 1, currentDetailId);
			}
			break;
		case R.id.act_product_detail_collect: // 收藏
			collectPager();
			break;
		case R.id.act_product_detail_buy: // 购买
			openGo2BuyCommodityUrlDialog();
			break;
		case R.id.act_new_commodity_desc_actor_rl: // 演员详情
			if(currentActorInfoID > 0){
				SkipPageManager.toActorsAct(this, currentActorInfoID);
			}
			break;
		case R.id.act_new_commodity_desc_movie_rl: // 影视详情
			if(currentProductionInfoID > 0){
				SkipPageManager.toMovieAct(this, currentProductionInfoID);
			}
			break;
		case R.id.act_new_commodity_comment_more_btn: // 更多评论
			SkipPageManager.toCommentListAct(this, 1, currentDetailId);
			break;
		case R.id.dialog_bottom_btn_1: // qq
			if(commodityInfo != null){
				shareUtils.share2QQFriends("单品",commodityInfo.CommodityName, commodityInfo.CommodityDesc, commodityInfo.ImagePath,
											"http://service.app.example/Share/CommodityDetail?CommodityInfoID=" + commodityInfo.CommodityInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_2: // 微博
			if(commodityInfo != null){
				shareUtils.share2Weibo("单品",commodityInfo.CommodityName, commodityInfo.CommodityDesc + " ( http://service.app.example/Share/CommodityDetail?CommodityInfoID=" 
							+ commodityInfo.CommodityInfoID + " )", currentCommoditySmallBitmap);
			}
			break;
		case R.id.dialog_bottom_btn_3: // 微信
			if(commodityInfo != null){
				shareUtils.share2WeiChat("单品",commodityInfo.CommodityName, commodityInfo.CommodityDesc, currentCommoditySmallBitmap, 
										"http://service.app.example/Share/CommodityDetail?CommodityInfoID=" + commodityInfo.CommodityInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_4: // qqkongjian
			if(commodityInfo != null){
				shareUtils.share2QZone("单品",commodityInfo.CommodityName, commodityInfo.CommodityDesc, commodityInfo.ImagePath,
										"http://service.app.example/Share/CommodityDetail?CommodityInfoID=" + commodityInfo.CommodityInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_5: // pengyouquan
			if(commodityInfo != null){
				shareUtils.share2WeiChatFriendsCircle("单品",commodityInfo.CommodityName, commodityInfo.CommodityDesc, currentCommoditySmallBitmap,
											"http://service.app.example/Share/CommodityDetail?CommodityInfoID=" + commodityInfo.CommodityInfoID);
			}
			break;
		case R.id.list_item_commodity_img_tv_img: // 相似商品
			// The cast holds for thumbnails built in processCommoditysSimilar, which set the
			// CommodityInfo as the tag.
			CommodityInfo ci = (CommodityInfo) v.getTag();
			SkipPageManager.toCommodityDetailAct(this, ci.CommodityVersion, ci.CommodityInfoID);
			break;
		}
	}

	/**
	 * Checks run in this order: network, a valid id, a logged-in user, then non-empty text. With
	 * no user, the login page opens for a result and the typed text stays in the editor.
	 */
	private void sendTopicCommet() {
		if (!NetUtil.checkNet()) {
			Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
			return;
		}
		if(currentDetailId <= 0) return;
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
		} else {
			String content = commentEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				sendComment2Server(content);
			}
		}
	}
	
	/**
	 * Posts a reply to the target held in the pl* fields. The editor is cleared before the
	 * response, so the text is gone even if sending fails. On Flag 1, the keyboard is toggled and
	 * the comment preview is fetched again.
	 */
	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());
		commentEdit.setText("");
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/ReplyComment", params,new
				RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d(result);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							ResponseBean response = g.fromJson(result, ResponseBean.class);
							if (1 == response.Flag) {
								MyUtils.showOrHiddenKeyboard();
								Toast.makeText(NewCommodityDetailAct.this, "评论成功", Toast.LENGTH_SHORT).show();
								getCommenDataForNet();
							} else {
								Toast.makeText(NewCommodityDetailAct.this, "评论失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(NewCommodityDetailAct.this, "评论失败", Toast.LENGTH_SHORT).show();
						}
					}					
					@Override
					public void onFailure(HttpException arg0, String msg) {
						LogUtils.e(msg);
						Toast.makeText(NewCommodityDetailAct.this, "网络异常,评论失败", Toast.LENGTH_SHORT).show();
						
					}
				});
	}

	/**
	 * Requests page 1 with size 3 for type 1. processCommentData shows at most two rows and treats
	 * a third result only as a sign that more exist.
	 */
	private void getCommenDataForNet() {
		
		Map<String,Object> param = new HashMap<>();
		param.put("TypeID", 1);
		param.put("ObjectID", currentDetailId); //CommodityInfoID
		param.put("PageIndex", 1);
		param.put("PageSize", 3);
		
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetObjectCommentInfoList2", param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d("获取单品评论: " + result);
				if(!TextUtils.isEmpty(result)){
					processCommentData(result);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String msg) {
				LogUtils.d(msg);
			}
		});
	}
	
	/**
	 * Three or more results show the first two plus the more button, which gets its listener only
	 * here. Fewer than three show them all and leave the more button as it was. The rows are
	 * cleared only in the non-empty branch.
	 */
	private void processCommentData(String result) {
		Gson g = new Gson();
		List<NewCommenMovieBean> commenDatas = g.fromJson(result,new TypeToken<List<NewCommenMovieBean>>(){}.getType());
		
		if(commenDatas != null && commenDatas.size() > 0){
			llComments.removeAllViews();
			commentNoData.setVisibility(View.GONE);
			int length = commenDatas.size();
			if(commenDatas.size() >= 3){
				btnMoreComment.setVisibility(View.VISIBLE);
				btnMoreComment.setOnClickListener(this);
				length = 2;
			}
			for (int j = 0; j < length; j++) {
				final NewCommenMovieBean r = commenDatas.get(j);
				View view = View.inflate(this, R.layout.list_item_commodity_recreation_detail_hui, null);
				UserIconInfoView userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
				userView.fillDataInfo(r.GetObjectCommentInfoList.AccountID, r.GetObjectCommentInfoList.IconPath,
										r.GetObjectCommentInfoList.AccountName, r.GetObjectCommentInfoList.UserTime);
				TextView tvContent = (TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui);
				tvContent.setText(r.GetObjectCommentInfoList.Content);
				
				View firstComment = view.findViewById(R.id.list_item_recreation_first_comment_hui);
				// Tapping the comment body aims the next reply at this comment: its ReplyInfoID,
				// its author and its CommentInfoID.
				final NewCommenMovieBean.GetObjectCommentInfoList detail = r.GetObjectCommentInfoList;
				firstComment.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						MyUtils.showOrHiddenKeyboard();
						commentEdit.setHint("回复 " + detail.AccountName + ":");
						plParentReplyInfoID = detail.ReplyInfoID;
						plReplyAccountID = detail.AccountID;
						plCommentInfoID = detail.CommentInfoID;
					}
				});
				
				LinearLayout imgs = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
				// One shared 60dp-square LayoutParams instance is used for every thumbnail of this
				// comment.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtils.dip2px(60), MyUtils.dip2px(60));
				params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10), MyUtils.dip2px(5));
				
				final List<ImageUrlsBean> imageList = r.ImageList;
				imgs.removeAllViews();
				for (int i = 0; i < imageList.size(); i++) {
					final ImageUrlsBean iml = imageList.get(i);
					ImageView iv = new ImageView(this);
					iv.setScaleType(ImageView.ScaleType.CENTER);
					iv.setLayoutParams(params);
					imgs.addView(iv);
					BitmapManager.displayImageView(iv, iml.ImgUrl);
					final int tempI = i;
					// Opens the viewer on this comment's own image list at the tapped index.
					iv.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							showPhotoViewDialog(tempI,imageList);
						}
					});
				}
				
				/**回复*/
				final List<NewCommenMovieBean.GetObjectReplyList> list = r.GetObjectReplyList;
				LinearLayout huihuiLL = (LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				huihuiLL.removeAllViews();
				
				if (list != null && list.size() > 0) {
					huihuiLL.setVisibility(View.VISIBLE);
					for (final NewCommenMovieBean.GetObjectReplyList rif : list) {
						View inflate = View.inflate(this, R.layout.list_item_huihui_text_view, null);
						TextView tv = (TextView) inflate.findViewById(R.id.list_item_huihui_text_view);
						String str;
						// When the reply's target name is present and differs from the comment
						// author, the line reads author, reply word and target; otherwise the
						// target is omitted. Html.fromHtml renders the font color tags, and the
						// names and content are inserted unescaped.
						if (!TextUtils.isEmpty(rif.ReplyAccountName) && !rif.ReplyAccountName.equals(detail.AccountName)) {
							str = "<font color=\"#ff7550\">" + rif.AccountName + "</font> 回复 "
									+ "<font color=\"#ff7550\">" + rif.ReplyAccountName + "</font>: " + rif.Content;
						} else {
							str = "<font color=\"#ff7550\">" + rif.AccountName + "</font> 回复: " + rif.Content;
						}
						tv.setText(Html.fromHtml(str));
						huihuiLL.addView(tv);
						tv.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								MyUtils.showOrHiddenKeyboard();
								commentEdit.setHint("回复 " + rif.AccountName + ":");
								plParentReplyInfoID = rif.ReplyInfoID;
								plReplyAccountID = rif.AccountID;
								// CommentInfoID always comes from the enclosing comment, so a
								// reply to a reply stays in the same thread while its parent and
								// account come from the tapped reply.
								plCommentInfoID = detail.CommentInfoID;
							}
						});
					}
				} else {
					huihuiLL.setVisibility(View.GONE);
				}
				llComments.addView(view);
			}
		}else{
			commentNoData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Closes any open viewer first, so only one exists; then maps the beans to their URL strings
	 * and opens the viewer at the given index.
	 */
	private void showPhotoViewDialog(int position, List<ImageUrlsBean> imgUrls) {
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<>();
		for (ImageUrlsBean iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		npd = new NewPhotoViewDialog(this, urls, position);
		npd.show();
	}
	
	private void dismissPhotoViewDialog() {
		if (npd!= null && npd.isShowing()) {
			npd.dismiss();
		}
		// Clearing the reference makes the next showPhotoViewDialog build a fresh dialog.
		npd = null;
	}

	/**
	 * 打开前往购买页的确认框
	 */
	private void openGo2BuyCommodityUrlDialog() {
		// Created lazily and then reused; its confirm action runs toBuyProductAct before
		// dismissing.
		if (alertCenterChooseDialog == null) {
			alertCenterChooseDialog = new Go2BuyPageChooseDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toBuyProductAct();
					alertCenterChooseDialog.dismiss();
				}
			});
		}
		if (!alertCenterChooseDialog.isShowing()) {
			alertCenterChooseDialog.show();
		}
	}

	/**
	 * Called from onDestroy; nulling the field means a later open would build a new dialog.
	 */
	private void dismissAlertCenterDialog() {
		if (alertCenterChooseDialog != null && alertCenterChooseDialog.isShowing()) {
			alertCenterChooseDialog.dismiss();
		}
		alertCenterChooseDialog = null;
	}

	/**
	 * 跳购买页
	 */
	private void toBuyProductAct() {
		// Needs a current commodity with a non-empty LinkPath; otherwise the confirm tap does
		// nothing. The extra key "commondityName" must match the key the receiving activity reads.
		if(commodityInfo != null && !TextUtils.isEmpty(commodityInfo.LinkPath)){
			//友盟统计 点击商品的购买
			Map<String, String> map = new HashMap<>();
			map.put("CommodityName", commodityInfo.CommodityName);
			map.put("CommodityId",""+ commodityInfo.CommodityInfoID );
			MobclickAgent.onEventValue(this,"BuyCommodity", map, 1);
			
			Intent intent = new Intent(this, BuyProductAct.class);
			intent.putExtra("url",commodityInfo.LinkPath);
			intent.putExtra("commondityName",commodityInfo.CommodityName);
			startActivity(intent);
		}		
	}
	
	@Override
	protected void onResume() {
		// Closes any loading dialog ShareUtils is showing when the screen returns to the
		// foreground, before the base class resumes.
		if (shareUtils != null) {
			shareUtils.dismissLoadingDialog();
		}
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_new_commodity_detail));
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_new_commodity_detail));
	}

	@Override
	protected void onDestroy() {
		dismissAlertCenterDialog();
		dismissPhotoViewDialog();
		super.onDestroy();
	}

	private void openShareChooseDialog() {
		// Login is checked before network. The five button listeners are reassigned on every show,
		// and all of them point to this activity's onClick.
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
			return;
		}
		if (!NetUtil.checkNet()) {
			Toast.makeText(this, MyUtils.getString( R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			return;
		}
		if (shareDialog == null) {
			shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
		}
		if (!shareDialog.isShowing()) {
			shareDialog.show();
			shareDialog.setButton1ClickListener(this);
			shareDialog.setButton2ClickListener(this);
			shareDialog.setButton3ClickListener(this);
			shareDialog.setButton4ClickListener(this);
			shareDialog.setButton5ClickListener(this);
		}
	}

	@Override
	public void onKeyBoardStateChange(int state, int bottom) {
		switch (state) {
		case KeyboardLayout.KEYBOARD_STATE_SHOW: // 软键盘弹出
			// A show counts only when the keyboard takes more than a third of the window. With
			// windowHeight 1920 and bottom 1000, 920 > 640, so the editor replaces the button row.
			if (windowHeight - bottom > windowHeight / 3) {
				commentBtnll.setVisibility(View.GONE);
				commentEditLL.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
			}
			break;
		case KeyboardLayout.KEYBOARD_STATE_HIDE: // 软键盘收起
			// Hiding the keyboard discards unsent text and restores the default hint; the pl*
			// reply targets are left unchanged.
			commentBtnll.setVisibility(View.VISIBLE);
			commentEdit.setText("");
			commentEdit.setHint(R.string.comment_edit_hint);
			commentEditLL.setVisibility(View.GONE);
			break;
		}
	}

	private void getUserIsCollectedForNet(int objid) {
		// The collect view's selected state is the collected flag read by collectPager; it is
		// reset first so that a guest always sees it as not collected.
		tvCollect.setSelected(false);
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("collectType", "1");
		params.put("ObjectID", "" + objid);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/GetUserCollectionInfoIsExist", params, new HttpManager.JsonResult() {
			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				if (bean == null || bean.Flag != 1) {
					tvCollect.setSelected(false);
				} else {
					tvCollect.setSelected(true);
				}
			}
		});
	}

	/**
	 * Fire-and-forget heat update with type "H" and a null callback; the collect request below
	 * uses the same endpoint with type "C".
	 */
	private void sendCommodityHeat2Server(int commodityInfoID) {
		Map<String, Object> map = new HashMap<>();
		map.put("Object", "1");
		map.put("Type", "H");
		map.put("ObjectID", commodityInfoID);
		map.put("AccountID", 4513);
		HttpManager.sendPostRequest("http://service.app.example/api/UpdateObjectLevel", map, null);
	}
	
	/**
	 * 收藏相关
	 */
	private void collectPager() {
		// Toggles according to the selected state. With no user it opens LoginAct directly with
		// its own request code, unlike the other login paths.
		if(commodityInfo == null) return;
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if (tvCollect.isSelected()) {
				removeCollectin2Server(commodityInfo.CommodityInfoID);
			} else {
				sendCommodityCollect2Server(commodityInfo.CommodityInfoID);
			}
		}
	}

	private void sendCommodityCollect2Server(int commodityInfoID) {
		Map<String, Object> map = new HashMap<>();
		map.put("Object", "1");
		map.put("Type", "C");
		map.put("ObjectID", commodityInfoID);
		map.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/UpdateObjectLevel", map, new HttpManager.JsonResult() {
			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				// The view is selected only on Flag 1; any other reply or a null bean leaves it
				// unselected.
				if (bean != null && bean.Flag == 1) {
					tvCollect.setSelected(true);
				} else {
					tvCollect.setSelected(false);
				}
			}
		});
	}

	private void removeCollectin2Server(int objid) {
		if (currentUser == null) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("Object", "1");
		params.put("Type", "C");
		params.put("ObjectID", objid);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/RemoveObjectCollection", params, new HttpManager.JsonResult() {
			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				// The view is unselected only on Flag 1; any other reply leaves it selected.
				if (bean != null && bean.Flag == 1) {
					tvCollect.setSelected(false);
				}
			}
		});
	}

	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(this, LoginAct.class);
		startActivityForResult(intent, 193);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result only refreshes currentUser; it does not rerun the action that asked for
		// the login or refetch the collected state. Any other result goes to the share helper's
		// client, reloads comments for request code 102, and only then reaches the base class.
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			if (shareUtils.getmTencent() != null) {
				shareUtils.getmTencent().onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 102){
				getCommenDataForNet();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Alpha grows linearly with scroll distance over 270dp. If 270dp is 810px, y = 405 gives
		// 0.5, and scrolling past 810px gives values above 1.
		float a = ((float) y) / (MyUtils.dip2px(270));
		topBar.setBgAlpha(a);
		ViewHelper.setAlpha(topBar.getTvTitle(), a);
	}
	
	@Override
	public void onPageSelected(int position) {
		((RadioButton)topPointRg.getChildAt(position)).setChecked(true);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void reloadData() {
		if(currentDetailId > 0){
			getCommoditysSimilarForNet();
			getNewCommodityDataForNet();
		}
	}

	@Override
	public void onLoadingData() {
		scroll.setVisibility(View.GONE);
	}
	
	@Override
	public void onLoadindSuccess() {
		scroll.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLoadindFailed() {
	}

	@Override
	public void onItemClick(int position, List<ImageUrlsBean> imgs) {
		showPhotoViewDialog(position, imgs);
	}
}
