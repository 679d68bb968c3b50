/*
 * Shows one product's details. It reads the product id from the launching intent and posts it to
 * fetch the same-series list, which becomes a row of thumbnails. The entry whose id matches fills
 * a header view, and that header becomes row 0 of a RecyclerView that pages in comments below it
 * and ends with a footer row. Filling the header sets the shared commodityInfo, which the comment,
 * collect, buy and share actions read. Tapping a comment stores a reply target in the pl* fields,
 * which sendComment2Server sends. Actions that need an account send the user to LoginAct when no
 * current user is stored.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.NewCommenMovieBean;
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
import com.jalnovo.widget.NormalTopBar;
import com.jalnovo.widget.UserIconInfoView;
import com.jalnovo.common.constants.RequestResultCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All clicks, from the page, the top bar and the share dialog, arrive in the single onClick switch
 * keyed by view id. Keyboard show and hide swap the comment bar for the edit row, and the loading
 * widget's retry calls reloadData.
 */
public class CommodityDetailAct extends BaseActvity implements View.OnClickListener,
		KeyboardLayout.onKybdsChangeListener, DataLoadingWaiter.OnReloadingListener {
	/**
	 * Read from the "is_push" extra. Together with isTaskRoot it decides whether leaving this page
	 * also opens the welcome page.
	 */
	private boolean isPush = false;
	private ShareUtils shareUtils;
	private NormalTopBar topBar;
	private KeyboardLayout mainView;
	private EditText commentEdit;
	private View btnCommentSend;
	private View commentBtnll;
	private View btnCommen;
	private View tvBuy;
	private View tvCollect;
	private View commentEditLL;

	/**
	 * Stays null until fillData2TopContentByCommodityInfo runs, either for the list entry matching
	 * currentId or for a tapped version-0 entry. Most actions check it first, but the share cases
	 * in onClick read it directly.
	 */
	private CommodityInfo commodityInfo;

	/**
	 * Set only when the header's small image finishes loading, and null before that. The Weibo and
	 * WeChat share calls pass this bitmap, while the QQ calls pass ImagePath instead.
	 */
	private Bitmap currentCommoditySmallBitmap;
	private ShareChooseDialog shareDialog;

	private int currentProductionInfoID = -1;//电影的id
	private int currentActorInfoID = -1;//演员的id

	private User currentUser;

	private LinearLayout commoditysLl;
	private TextView tvMovieName;
	private TextView tvActorName;
	private TextView tvPingpiName;
	private ImageView smallImg;
	private View smallYuanping;
	private ImageView bigImg;
	private TextView tvCommodityPrice;
	private TextView tvCommodityDesc;
	private TextView tvCommodityName;
	private RecyclerView rv;
	private View topContextView;
	private LinearLayoutManager layoutManager;
	/**
	 * Reply target, set by tapping a comment or a nested reply and sent unchanged by
	 * sendComment2Server. Until the first tap all three are 0.
	 */
	private int plCommentInfoID;
	private int plParentReplyInfoID;
	private int plReplyAccountID;
	private CommodityDetailAdapter adapter;
	/**
	 * One-based index of the next comment page to request. reloadCommentData resets it to 1, and
	 * it advances only when a page returns at least one item.
	 */
	private int page = 1;
	private List<CommodityInfo> similarDatas;
	private boolean isNotMore;
	/**
	 * True while a comment request is running. getCommenDataForNet checks it so that scroll events
	 * cannot stack requests.
	 */
	private boolean isLoadingMore;//是否正在加载
	/**
	 * Generation counter for comment loads. Each reload bumps it, and replies carrying an older
	 * value are dropped. For example, a load starts as generation 3 and the user reloads, making
	 * it 4, so that load's reply sees 3 != 4 and returns without adding rows.
	 */
	private int commentLoadId;

	//购买跳转确认dialog
	private Go2BuyPageChooseDialog alertCenterChooseDialog;
	
	private DataLoadingWaiter dataLoadingState;

	/**
	 * Product id from the intent, with -1 meaning the extra was absent. In that case neither
	 * initData nor reloadData sends a request.
	 */
	private int currentId;


	public static final String KEY_COMMODITY_ID = "objectid";
    
    /**
     * Also serves as the short-page threshold: a reply with fewer than 8 items marks the last
     * page.
     */
    private static final int DEFAULT_INDEX = 8;//默认评论页请求的数据条目

	@Override
	protected void initView() {
		setContentView(R.layout.activity_commodity_detail);
		initTopBar();
		findViews();
		setListeners();
		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
			shareUtils.handleWeiboResponse(getIntent());
		}
		 adapter = new CommodityDetailAdapter();
		 rv.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		currentId = intent.getIntExtra(KEY_COMMODITY_ID, -1);

		isPush = intent.getBooleanExtra("is_push", false);

		//请求商品同系列单品
		if(currentId != - 1){
			getCommoditysSimilarForNet();
		}

	}

	/**
	 * 获取同系列的相似单品
	 * 
	 * 类型是post请求
	 * 
	 * 参数有：CommodityInfoID
	 * 
	 * 返回json数据
	 **/ 
	private void getCommoditysSimilarForNet() {

		// Shows the loading state, which through onLoadingData hides the list. A non-empty reply
		// is parsed and then switches to the success state. An empty body or a network failure
		// shows the failed state, whose retry comes back through reloadData.
		dataLoadingState.showLoadingState();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CommodityInfoID", currentId);
		HttpManager.sendPostRequestByCallBack(

				"http://service.appserver.example/api/SimilarCommoditysByCommodityInfoID2", map, new RequestCallBack<String>() {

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
	 * Parses the reply into a list, clears the thumbnail row and rebuilds it with one item per
	 * entry. IsTrue decides whether an item's marker view is visible or only invisible. Any entry
	 * whose id equals currentId is selected and fills the header, so with duplicates the last one
	 * wins. When none match, the header stays blank and commodityInfo stays null.
	 */
	private void processCommoditysSimilar(String jsnstr) {
		Gson g = new Gson();
		similarDatas = g.fromJson(jsnstr, new TypeToken<ArrayList<CommodityInfo>>() {
		}.getType());
		// Clearing first lets a retry rebuild the row instead of appending a second copy.
		commoditysLl.removeAllViews();
		if (similarDatas != null && similarDatas.size() > 0) {
			for (int j = 0; j < similarDatas.size(); j++) {
				final CommodityInfo tc = similarDatas.get(j);
				View view = View.inflate(this, R.layout.products_list_item,
						null);
				ImageView similarImg = (ImageView) view
						.findViewById(R.id.prod_item_img);
				BitmapManager.display(similarImg, tc.ImagePath);
				View yuanPingView = view.findViewById(R.id.prod_item_yuan_ping);
				if (tc.IsTrue) {
					yuanPingView.setVisibility(View.VISIBLE);
				} else {
					yuanPingView.setVisibility(View.INVISIBLE);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A CommodityVersion of 0 refills this page's header in place. Any other
						// version opens a detail page for that version through SkipPageManager,
						// and the tapped item stays selected here either way.
						v.setSelected(true);

						if(tc.CommodityVersion == 0){//如果是旧版单品
							fillData2TopContentByCommodityInfo(tc);
						}else{
							SkipPageManager.toCommodityDetailAct(CommodityDetailAct.this,tc.CommodityVersion, tc.CommodityInfoID);
						}

						// Deselects every other item so that only the tapped one shows as
						// selected.
						for (int i = 0; i < commoditysLl.getChildCount(); i++) {
							View childAt = commoditysLl.getChildAt(i);
							if (childAt != v) {
								childAt.setSelected(false);
							}
						}
					}
				});
				commoditysLl.addView(view);
				// Compares against the id this page was opened with, not the tapped one, so only
				// the initial build selects an item here.
				if (currentId == tc.CommodityInfoID) {
					view.setSelected(true);

					fillData2TopContentByCommodityInfo(tc);
				}
			}
		}
	}

	/**
	 * 把相似商品的数据填充到顶部
	 * @param commodityInfo
	 */
	private void fillData2TopContentByCommodityInfo(CommodityInfo commodityInfo){
		// Sets commodityInfo, reveals the share icon and resets the collect state from the server.
		// It then records a heat hit and restarts the comment list before filling text and images.
		// A null argument changes nothing.
		if (commodityInfo != null) {
			// Must precede reloadCommentData, because getCommenDataForNet reads CommodityInfoID
			// from this field.
			this.commodityInfo = commodityInfo;
			topBar.setActionImgVisibility(true);
			getUserIsCollectedForNet(commodityInfo.CommodityInfoID);
			sendCommodityHeat2Server(commodityInfo.CommodityInfoID);

			//评论数据
			reloadCommentData();

			BitmapManager.display(bigImg, commodityInfo.BigImagePath);
			if (commodityInfo.IsTrue) {// 原片标识显示判断
				smallYuanping.setVisibility(View.VISIBLE);
			} else {
				smallYuanping.setVisibility(View.INVISIBLE);
			}

			// The callback keeps the bitmap so that later share calls can send it.
			BitmapManager.displayImageView(smallImg, commodityInfo.ImagePath, new BitmapManager.BitmapCall() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
					currentCommoditySmallBitmap = bitmap;
					smallImg.setImageBitmap(currentCommoditySmallBitmap);
				}
			});


			tvMovieName.setText(commodityInfo.ProductionName);
			tvActorName.setText(commodityInfo.ActorName);
			tvCommodityName.setText(commodityInfo.CommodityName);
			tvCommodityDesc.setText(commodityInfo.CommodityDesc);

			tvPingpiName.setText(commodityInfo.Name);

			tvCommodityPrice.setText(MyUtils.getCommodityPriceAndCurrency(commodityInfo.Price,
					commodityInfo.Currency));

			// These ids gate the movie-name and actor-name clicks in onClick, which navigate only
			// when the value is above 0.
			currentProductionInfoID = commodityInfo.ProductionInfoID;
			currentActorInfoID = commodityInfo.ActorInfoID;


			// Analytics event carrying the product id and name, with a value of 1.
			Map<String, String> map = new HashMap<String, String>();
			map.put("CommodityId", "" + commodityInfo.CommodityInfoID);
			map.put("CommodityName", commodityInfo.CommodityName);
			MobclickAgent.onEventValue(this, "BrowseCommodity", map, 1);
		}
	}

	
	/**
	 * Clears the comment rows and starts again from page 1. Removal is notified from position 1
	 * because position 0 is the header. For example, with 8 comments, rows 1 to 8 are removed, the
	 * count drops from 10 to 2, and the footer at the new last position is rebound so its no-data
	 * view appears.
	 */
	private void reloadCommentData() {
		
		int removedCount = adapter.getDatas().size();
		 adapter.getDatas().clear();
		adapter.notifyItemRangeRemoved(1, removedCount);
		adapter.notifyItemChanged(adapter.getItemCount() - 1);
		 // Bumping the generation before the request discards any reply still pending from the
		 // previous load. Resetting both flags lets the fresh request pass the guard.
		 commentLoadId++;
		 isNotMore = false;
		 isLoadingMore = false;
		 page = 1;
		getCommenDataForNet();
	}
		
	private void loadMore() {
		
		getCommenDataForNet();
	}

	/**
	 * Does nothing while a load is running or after the last page. Otherwise it posts TypeID 1,
	 * the product id, the current page and a page size of 8.
	 */
	private void getCommenDataForNet() {

		if (!isLoadingMore && !isNotMore) {

			isLoadingMore = true;
			// Captured per request so the callbacks can tell whether a reload has happened since.
			final int loadId = commentLoadId;

			Map<String, Object> param = new HashMap<String, Object>();

			param.put("TypeID", 1);
			param.put("ObjectID", commodityInfo.CommodityInfoID);
			param.put("PageIndex", page);
			param.put("PageSize", DEFAULT_INDEX);


			HttpManager.sendPostRequestByCallBack("http://service.appserver.example/api/GetObjectCommentInfoList2", param,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtils.d("获取单品评论: " + result);
							if (loadId != commentLoadId) {
								return;
							}

							if (!TextUtils.isEmpty(result)) {
								processCommentData(result);
							}
							// Cleared on every reply to the current load, including an empty body. In that case
							// isNotMore is unchanged and the next scroll asks for the same page
							// again.
							isLoadingMore = false;
						}

						@Override
						public void onFailure(HttpException arg0, String msg) {
							LogUtils.d(msg);
							// A stale failure leaves isLoadingMore alone, since that flag now
							// belongs to the newer load.
							if (loadId != commentLoadId) {
								return;
							}
							isLoadingMore = false;
						}
					});
		}
	}

	/**
	 * An empty or null list only ends paging. A short page is appended and also ends paging, and a
	 * full page is appended and advances page. For example, page 1 returns 8 items so page becomes
	 * 2, then page 2 returns 3 items, which are appended, and isNotMore becomes true.
	 */
	private void processCommentData(String result) {
		Gson g = new Gson();
		List<NewCommenMovieBean> commenDatas = g.fromJson(result,
				new TypeToken<List<NewCommenMovieBean>>() {
				}.getType());
		if (commenDatas == null
				|| commenDatas.size() <= 0) {
			isNotMore = true;
		} else {
			 if(commenDatas.size() < DEFAULT_INDEX){
				 isNotMore = true;
			 }
			 adapter.addData(commenDatas);
			 page++;
		}
		
	}

	@Override
	public void onKeyBoardStateChange(int state,int bottom) {
		switch (state) {
		case KeyboardLayout.KEYBOARD_STATE_SHOW:// 键盘弹出
			// Treated as shown only when bottom lies more than a third of the window height below
			// windowHeight. With windowHeight 1920 the difference must exceed 640, so a bottom of 1000
			// qualifies.
			if(windowHeight - bottom > windowHeight/3){
				commentBtnll.setVisibility(View.GONE);
				commentEditLL.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
			}
			break;
		case KeyboardLayout.KEYBOARD_STATE_HIDE:// 键盘收起
			commentBtnll.setVisibility(View.VISIBLE);
			commentEdit.setText("");
			commentEdit.setHint(R.string.comment_edit_hint);
			commentEditLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from a push notification with nothing beneath it in the task, so the welcome page
		// is started before this one finishes.
		if (isTaskRoot() && isPush) {//推送没有在栈中
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_hui_send_btn:
			sendTopicCommet();
			break;
		case R.id.act_product_detail_comment_btn://评论按钮
			sendNewTopic();
			break;
		case R.id.act_product_detail_collect:
			collectPager();
			break;
		case R.id.act_product_detail_buy://点击购买按钮
			openGo2BuyCommodityUrlDialog();
			break;

			// 朋友
		case R.id.dialog_bottom_btn_1:
			// The share cases build the share URL from CommodityInfoID. QQ and QZone receive the
			// image path. Weibo receives the URL inside its text plus the cached bitmap, and the
			// WeChat cases pass that bitmap, which may still be null.
			shareUtils.share2QQFriends("单品", commodityInfo.CommodityName,
					commodityInfo.CommodityDesc, commodityInfo.ImagePath,
					"http://service.appserver.example/Share/CommodityDetail?CommodityInfoID="+commodityInfo.CommodityInfoID);
			break;
			// 微博
		case R.id.dialog_bottom_btn_2:
			shareUtils.share2Weibo("单品", commodityInfo.CommodityName,
					commodityInfo.CommodityDesc + " ( "
					+ "http://service.appserver.example/Share/CommodityDetail?CommodityInfoID="
					+ commodityInfo.CommodityInfoID + " )",
					currentCommoditySmallBitmap);
			break;
			// 微信
		case R.id.dialog_bottom_btn_3:
			shareUtils.share2WeiChat("单品", commodityInfo.CommodityName,
					commodityInfo.CommodityDesc,
					currentCommoditySmallBitmap,
					"http://service.appserver.example/Share/CommodityDetail?CommodityInfoID="+commodityInfo.CommodityInfoID);
			break;
			// QQ空间
		case R.id.dialog_bottom_btn_4:
			shareUtils.share2QZone("单品", commodityInfo.CommodityName,
					commodityInfo.CommodityDesc, commodityInfo.ImagePath,
					"http://service.appserver.example/Share/CommodityDetail?CommodityInfoID="+commodityInfo.CommodityInfoID);
			break;
			// 朋友圈
		case R.id.dialog_bottom_btn_5:
			shareUtils.share2WeiChatFriendsCircle("单品", commodityInfo.CommodityName,
					commodityInfo.CommodityDesc,
					currentCommoditySmallBitmap,
					"http://service.appserver.example/Share/CommodityDetail?CommodityInfoID="+commodityInfo.CommodityInfoID);
			break;

		case R.id.act_product_detail_movie_name://点击电影的名字
			if(currentProductionInfoID > 0){
				SkipPageManager.toMovieAct(this, currentProductionInfoID);
			}
			break;
		case R.id.act_product_detail_actors_name:
			if(currentActorInfoID > 0){
				SkipPageManager.toActorsAct(this,currentActorInfoID);
			}
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
			// 打开分享对话框
		case R.id.top_bar_action_img:
			openShareChooseDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开跳转到购买页面的dialog
	 */
	private void openGo2BuyCommodityUrlDialog(){
		if(alertCenterChooseDialog == null){
			alertCenterChooseDialog = new Go2BuyPageChooseDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到购买页面去
					toBuyProductAct();
					alertCenterChooseDialog.dismiss();
				}
			});
		}
		if(!alertCenterChooseDialog.isShowing()){
			alertCenterChooseDialog.show();
		}
	}
	
	/**
	 * Nulling the field makes the next openGo2BuyCommodityUrlDialog build a new dialog. onDestroy
	 * calls this.
	 */
	private void dismissAlertCenterDialog(){
		if(alertCenterChooseDialog != null){
			if(alertCenterChooseDialog.isShowing()){
				alertCenterChooseDialog.dismiss();
			}
		}
		alertCenterChooseDialog = null;
	}

	/**
	 * 跳转到购买页并且统计
	 */
	private void toBuyProductAct() {

		
		if(commodityInfo != null && !TextUtils.isEmpty(commodityInfo.LinkPath)){
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("CommodityName", commodityInfo.CommodityName);
			map.put("CommodityId", "" + commodityInfo.CommodityInfoID);
			
			//统计跳转到购买页面
			MobclickAgent.onEventValue(this, "BuyCommodity",map, 1);
			
			Intent intent = new Intent(this, BuyProductAct.class);
			intent.putExtra("url", commodityInfo.LinkPath);
			intent.putExtra("commondityName", commodityInfo.CommodityName);
			startActivity(intent);
		}
	}

	/**
	 * 显示分享对话框
	 */
	private void openShareChooseDialog() {

		// Reads the cached currentUser rather than the database. That field is refreshed by
		// getUserIsCollectedForNet during each header fill, by the collect and comment actions,
		// and by a successful login result.
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {

		
			if (shareDialog == null) {
				shareDialog = new ShareChooseDialog(this,
						R.layout.dialog_choose_bottom_share);
			}
			if (!shareDialog.isShowing()) {
				shareDialog.show();
				// The five button listeners are set again on every show, all pointing at this
				// activity's onClick.
				shareDialog.setButton1ClickListener(this);
				shareDialog.setButton2ClickListener(this);
				shareDialog.setButton3ClickListener(this);
				shareDialog.setButton4ClickListener(this);
				shareDialog.setButton5ClickListener(this);
			}
		}
	}
	
	/**
	 * 收藏或取消收藏单品
	 */
	private void collectPager() {

		if (commodityInfo != null) {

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

	}


	/* 点击评论按钮打开发布评论页面 Start 
	  */
	private void sendNewTopic() {

		// 请求发布新的话题

		if (commodityInfo != null) {


			currentUser = DBManager.newInstance().getCurrentUser();

			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {

				Intent intent = new Intent(this, SendTopicAct.class);
				intent.putExtra("typeId",1);
				intent.putExtra("objectId", commodityInfo.CommodityInfoID);
				startActivityForResult(intent, 102);
			}
		}

	}
	/* 点击评论按钮打开发布评论页面 End */

protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A LOGIN_SUCCESS result only refreshes the user. Any other result goes to the Tencent SDK
	// handler, reloads comments when it comes from SendTopicAct (102), and then reaches super.
	if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			if (shareUtils.getmTencent() != null) {
				shareUtils.getmTencent().onActivityResult(requestCode, resultCode, data);
			}

			if(requestCode == 102){
				reloadCommentData();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

};

	// 用户评论内容
	private void sendTopicCommet() {
		if (commodityInfo != null) {

			if(!NetUtil.checkNet()){
				Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
				return ;
			}
			currentUser = DBManager.newInstance().getCurrentUser();

			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {

				String content = commentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					sendComment2Server(content);
				}
			}
		}
	}

	/**
	 * Sends the reply aimed at the stored pl* target with the user's account id. Success requires
	 * a non-empty body with Flag 1, which toggles the keyboard, shows a toast and reloads the
	 * comments. Every other reply shows the failure toast.
	 */
	private void sendComment2Server(String Content) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());
		
		//清空数据
		commentEdit.setText("");
		
		HttpManager.sendPostRequestByCallBack("http://service.appserver.example/api/ReplyComment", params,
				
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d(result);
						if (!TextUtils.isEmpty(result)) {

							Gson g = new Gson();
							ResponseBean bean = g.fromJson(result,
									ResponseBean.class);

							if (bean.Flag == 1) {
								MyUtils.showOrHiddenKeyboard();
								Toast.makeText(CommodityDetailAct.this, "评论成功",
										Toast.LENGTH_SHORT).show();
								//成功就刷新数据
								reloadCommentData();
								return;
							}
						}
						Toast.makeText(CommodityDetailAct.this, "评论失败",
								Toast.LENGTH_SHORT).show();

						
					}

					@Override
					public void onFailure(HttpException arg0, String msg) {
						LogUtils.e(msg);
						Toast.makeText(CommodityDetailAct.this, "网络异常,评论失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Uses request code 193. onActivityResult tells a login apart by its result code, not by this
	 * request code.
	 */
	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(this, LoginAct.class);
		startActivityForResult(intent, 193);
	}

	/**
	 * Posts Object "1" and Type "C" to UpdateObjectLevel. The button ends up selected only on Flag
	 * 1, so any other reply leaves it unselected.
	 */
	private void sendCommodityCollect2Server(int commodityInfoID) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("Object", "1");
		map.put("Type", "C");
		map.put("ObjectID", commodityInfoID);
		map.put("AccountID", currentUser.getAccountID());

		HttpManager.sendPostRequest("http://service.appserver.example/api/UpdateObjectLevel", map, new HttpManager.JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				if (bean != null && bean.Flag == 1) {
					tvCollect.setSelected(true);
				} else {
					tvCollect.setSelected(false);
				}
			}
		});
	}

	/**
	 * Only a Flag 1 reply clears the selected state. Other replies, or no current user, leave the
	 * button as it was.
	 */
	private void removeCollectin2Server(int objid) {

		if (currentUser != null) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "1");
			params.put("Type", "C");
			params.put("ObjectID", objid);
			params.put("AccountID", currentUser.getAccountID());

			HttpManager.sendPostRequest("http://service.appserver.example/api/RemoveObjectCollection", params,
					new HttpManager.JsonResult() {

						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);

							if (bean != null && bean.Flag == 1) {
								tvCollect.setSelected(false);
							}

						}
					});
		}
	}

	private void getUserIsCollectedForNet(int objid) {
		// Resetting first means a logged-out user, or a product never collected, shows as not
		// collected until the check answers.
		tvCollect.setSelected(false);

		currentUser = DBManager.newInstance().getCurrentUser();

		if (currentUser != null) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType", "1");
			params.put("ObjectID", "" + objid);
			params.put("AccountID", currentUser.getAccountID());

			HttpManager.sendPostRequest("http://service.appserver.example/api/GetUserCollectionInfoIsExist", params,
					new HttpManager.JsonResult() {

						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);

							if (bean != null && bean.Flag == 1) {
								tvCollect.setSelected(true);
							} else {
								tvCollect.setSelected(false);
							}
						}
					});
		}

	}

	/**
	 * 记录单品点击 热度
	 * 
	 * @param commodityInfoID
	 */
	private void sendCommodityHeat2Server(int commodityInfoID) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Object", "1");
		map.put("Type", "H");
		map.put("ObjectID", commodityInfoID);
		map.put("AccountID", 4513);

		HttpManager.sendPostRequest("http://service.appserver.example/api/UpdateObjectLevel", map, null);
	}


	/**
	 * Row layout is header at 0, comments at 1 to n and footer at n+1, so getItemCount is n+2 and
	 * the comment at position p is datas.get(p-1).
	 */
	class CommodityDetailAdapter extends RecyclerView.Adapter<CommodityDetailViewHolder> {
		/**
		 * Comment rows use the base adapter's view type, which must differ from these two values.
		 */
		private static final int FOOTER_CELL = 11;
		private static final int HEADER_CELL = 12;
		private List<NewCommenMovieBean> datas = new ArrayList<NewCommenMovieBean>();

		public CommodityDetailAdapter() {
		}
		
		/**
		 * Inserted positions start at the old size plus 1 to skip the header. For example, with 8
		 * comments present, 8 more go to positions 9 to 16, and the footer, now at 17, is rebound
		 * to hide its no-data view.
		 */
		public void addData(List<NewCommenMovieBean> tdatas) {
			int start = datas.size() + 1;
			datas.addAll(tdatas);
			 notifyItemRangeInserted(start, tdatas.size());
			 notifyItemChanged(getItemCount() - 1);
		}
		
		 public List<NewCommenMovieBean> getDatas() {
			return datas;
		}

		@Override
		public void onBindViewHolder(CommodityDetailViewHolder vh,
				int position) {
			int itemViewType = getItemViewType(position);
			if(itemViewType == FOOTER_CELL){
				// The footer shows its no-data view only while the list holds no comments.
				if(datas.size() <= 0){
					vh.getNotDataView().setVisibility(View.VISIBLE);
				}else{
					vh.getNotDataView().setVisibility(View.GONE);
				}
			}else if(itemViewType == HEADER_CELL){
				
			}else{
				vh.fillItemData(datas.get(position-1));
			}
		}

		@Override
		public CommodityDetailViewHolder onCreateViewHolder(ViewGroup vh, int type) {
			View view = null;
			if(type == HEADER_CELL){
				// The header row always reuses the one topContextView inflated in findViews rather
				// than inflating a new view.
				view = topContextView;
			}else if(type == FOOTER_CELL){
				view = View.inflate(CommodityDetailAct.this, R.layout.list_item_commodity_detail_footer, null);
			}else{
				view =  View.inflate(CommodityDetailAct.this, R.layout.list_item_commodity_recreation_detail_hui,null);;
			}
			return new CommodityDetailViewHolder(view);
		}
		
		@Override
		public int getItemViewType(int position ) {
			// With no comments the count is 2, so position 0 is the header and position 1 the
			// footer.
			return position == 0 ? HEADER_CELL : (position == getItemCount() - 1 ? FOOTER_CELL : super.getItemViewType(position)) ;
		}

		@Override
		public int getItemCount() {
			return datas.size() + 2;
		}	
		
	}
	
	/**
	 * One holder class serves all three row layouts. Lookups for ids a layout lacks leave fields
	 * null, and each field is used only for its own row type.
	 */
	class CommodityDetailViewHolder  extends RecyclerView.ViewHolder{

		private UserIconInfoView userView;
		private TextView tvContent;
		private View firstComment;
		 private LinearLayout imgs;
		 private View notDataView;
		 private LinearLayout huihuiLL;

		public CommodityDetailViewHolder(View view){
			super(view);
			
				notDataView = view.findViewById(R.id.act_movie_actor_comment_ll_no_data);
				 userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
				 tvContent = (TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui);
				 firstComment  = view.findViewById(R.id.list_item_recreation_first_comment_hui);
				 imgs  = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
				 huihuiLL  = (LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
			
		}
		
		/**
		 * Binds the author view and the text. Tapping the comment aims a reply at it, and each
		 * image opens the photo viewer at its own index. Nested replies are rebuilt below the
		 * comment, each tappable to aim a reply at its author.
		 */
		public void fillItemData(final NewCommenMovieBean bean){
			
			userView.fillDataInfo(bean.GetObjectCommentInfoList.AccountID, bean.GetObjectCommentInfoList.IconPath, bean.GetObjectCommentInfoList.AccountName, bean.GetObjectCommentInfoList.UserTime);
			
			tvContent.setText(bean.GetObjectCommentInfoList.Content);
			
			final NewCommenMovieBean.GetObjectCommentInfoList detail = bean.GetObjectCommentInfoList;
			firstComment.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MyUtils.showOrHiddenKeyboard();
					commentEdit.setHint("回复 "+detail.AccountName+":");

					//填充
					plParentReplyInfoID = detail.ReplyInfoID;
					plReplyAccountID = detail.AccountID;
					plCommentInfoID = detail.CommentInfoID;
				}

			});
			
			// One 60dp-square LayoutParams with fixed margins is shared by all images in the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MyUtils.dip2px(60), MyUtils.dip2px(60));
			params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10),
					MyUtils.dip2px(5));
			final List<ImageUrlsBean> imageList = bean.ImageList;
			// Holders are recycled, so old images and replies are removed before new ones are
			// added.
			imgs.removeAllViews();
			for (int i = 0; i < imageList.size(); i++) {
				ImageUrlsBean iml = imageList.get(i);
				ImageView iv = new ImageView(CommodityDetailAct.this);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setLayoutParams(params);
				imgs.addView(iv);
				BitmapManager.displayImageView(iv, iml.ImgUrl);
				final int tempI = i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPhotoViewDialog(tempI, imageList);
					}
				});
			}
			final List<NewCommenMovieBean.GetObjectReplyList> list = bean.GetObjectReplyList;
			huihuiLL.removeAllViews();
			if(list != null && list.size() > 0){
				huihuiLL.setVisibility(View.VISIBLE);
				for(final NewCommenMovieBean.GetObjectReplyList rif : list){
					View inflate = View.inflate(CommodityDetailAct.this, R.layout.list_item_huihui_text_view,null);
					TextView tv = (TextView) inflate.findViewById(R.id.list_item_huihui_text_view);
					// When the reply target is empty or is the comment's own author, the line
					// reads "A 回复: text"; otherwise it reads "A 回复 B: text". Names and content are
					// escaped by htmlText before Html.fromHtml.
					if(TextUtils.isEmpty(rif.ReplyAccountName) || rif.ReplyAccountName.equals(detail.AccountName)){
						tv.setText(Html.fromHtml("<font color=\"#ff7550\">"+htmlText(rif.AccountName)+"</font> 回复: "+htmlText(rif.Content) ));
					}else{
						tv.setText(Html.fromHtml("<font color=\"#ff7550\">"+htmlText(rif.AccountName)+"</font> 回复 <font color=\"#ff7550\">"+htmlText(rif.ReplyAccountName)+"</font>: "+htmlText(rif.Content) ));
					}
					huihuiLL.addView(tv);
					tv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyUtils.showOrHiddenKeyboard();
							commentEdit.setHint("回复 "+rif.AccountName+":");
							//填充
							plParentReplyInfoID = rif.ReplyInfoID;
							plReplyAccountID = rif.AccountID;
							// A reply to a nested reply still carries the parent comment's
							// CommentInfoID, with the nested reply as its direct parent.
							plCommentInfoID = detail.CommentInfoID;
						}

					});
				}
			}else{
				huihuiLL.setVisibility(View.GONE);
			}
		}
		
		public View getNotDataView() {
			return notDataView;
		}
		
	}


	/**
	 * String.valueOf turns null into the text "null" before escaping, so a missing name never
	 * throws here.
	 */
	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	private NewPhotoViewDialog npd;
	/**
	 * 显示图像预览
	 */
	private void showPhotoViewDialog(int position ,List<ImageUrlsBean> imgUrls){
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<String>();
		for(ImageUrlsBean iu : imgUrls){
			urls.add(iu.ImgUrl); 
		}
		
		npd = new NewPhotoViewDialog(this,urls, position);
		npd.show();
		
	}
	
	private void dismissPhotoViewDialog(){
		if(npd != null && npd.isShowing()){
			npd.dismiss();
		}
		npd = null;
	}

	@Override
	public void reloadData() {
		//请求商品同系列单品
		if(currentId != - 1){
			getCommoditysSimilarForNet();
		}
		
	}


	@Override
	public void onLoadingData() {
		// Keeps the list hidden while the similar-products request is in flight.
		rv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		rv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {//失败暂不处理

	}
	
	@Override
	protected void onResume() {
		// Dismisses the share helper's loading dialog before the page start is logged to
		// analytics. onPause logs the matching end.
		shareUtils.dismissLoadingDialog();
		super.onResume();
		 MobclickAgent.onPageStart(MyUtils
				.getString(R.string.mobclick_act_commodity_detail));
	}

	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPageEnd(MyUtils
				.getString(R.string.mobclick_act_commodity_detail));
	}

	@Override
	protected void onDestroy() {
		// Dismisses both dialogs so that neither is left attached to the destroyed activity.
		dismissAlertCenterDialog();
		dismissPhotoViewDialog();
		super.onDestroy();
	}



	private void setListeners() {

		mainView.setOnkbdStateListener(this);

		tvMovieName.setOnClickListener(this);
		tvActorName.setOnClickListener(this);

		tvBuy.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		btnCommen.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		
		dataLoadingState.setOnReloadingListener(this);
		 // Loads the next page when scrolling down brings the last comment or the footer into
		 // view. For example, with 8 comments the count is 10, so a last visible position of 8 or
		 // more triggers it. getCommenDataForNet re-checks both flags.
		 rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			    @Override
			    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			        super.onScrolled(recyclerView, dx, dy);
			         
			        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			        int totalItemCount = layoutManager.getItemCount();
			         
			        // 最后一个显示了，并且是向下加载
			        if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {//加载
			           
			        	if(!isLoadingMore){
			        		loadMore();
			                }
			            }
			          
				}
			});
	}

	private void findViews() {
		// The header layout is inflated on its own and later served as adapter row 0, so its views
		// are found through topContextView and the rest through the activity.
		topContextView = View.inflate(this, R.layout.list_item_commodity_detail_header,null);
		commoditysLl = (LinearLayout) topContextView.findViewById(R.id.product_approximate);
		// The poster's height is width × 0.61333, so a width of 1080 gives 662.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, (int) (windowWidth * 0.6133333333333333));
		bigImg = (ImageView) topContextView.findViewById(R.id.act_product_detail_poster);
		bigImg.setLayoutParams(params );
		smallImg = (ImageView) topContextView.findViewById(R.id.act_product_detail_img);
		smallYuanping = topContextView.findViewById(R.id.act_product_detail_yuan_pin);
		tvMovieName = (TextView) topContextView.findViewById(R.id.act_product_detail_movie_name);
		tvActorName = (TextView) topContextView.findViewById(R.id.act_product_detail_actors_name);
		tvCommodityName = (TextView) topContextView.findViewById(R.id.act_product_detail_commodity_name);
		tvCommodityDesc = (TextView) topContextView.findViewById(R.id.act_product_detail_pingpai_desc);
		tvPingpiName = (TextView) topContextView.findViewById(R.id.act_product_detail_pingpai_name);
		

		mainView = (KeyboardLayout) this.findViewById(R.id.act_product_detail_keyboard_layout);
		commentBtnll = this.findViewById(R.id.act_product_detail_comment_ll);
		btnCommen = this.findViewById(R.id.act_product_detail_comment_btn);
		tvBuy = this.findViewById(R.id.act_product_detail_buy);
		tvCollect = this.findViewById(R.id.act_product_detail_collect);
		tvCommodityPrice = (TextView) this.findViewById(R.id.act_product_detail_price);		

		commentEditLL =  this.findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) this.findViewById(R.id.list_item_recreation_hui_edit);
		
		btnCommentSend = this.findViewById(R.id.list_item_recreation_hui_send_btn);

		 rv = (RecyclerView) this.findViewById(R.id.act_product_detail_recycler);
		 
		 layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		 rv.setLayoutManager(layoutManager );
		 
		 dataLoadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
	}

	private void initTopBar() {

		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_product_detail);
		// The share icon stays hidden until a product fills the header.
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(
				R.drawable.btn_theme_btn_share_seleter);
		topBar.setOnActionImgListener(this);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}
}
