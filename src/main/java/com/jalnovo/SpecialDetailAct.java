/*
 * Shows one special topic's detail screen from the id passed in the launching intent, fetching its
 * title, stats, description and floors from a web API and building each floor's large images and
 * two-column grid of linked items. Opening also checks whether the signed-in user has collected
 * the topic, reports a heat hit for it, and loads a thumbnail later used for sharing. The top
 * bar's collect button toggles the collection on the server, and its share button opens a five-way
 * share dialog whose buttons route back into onClick. Both actions first need a user from the
 * local database; otherwise the login screen is opened, and its result refreshes that user. A
 * loading widget switches the content scroll view between hidden and shown as requests start and
 * finish.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.SpecialDetailBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialDetailAct extends BaseActvity implements View.OnClickListener, DataLoadingWaiter.OnReloadingListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for the login screen; onActivityResult matches on it to reload the current user
	 * instead of passing the result to the superclass.
	 */
	private static final int LOGIN_REQUEST_CODE = 193;
	private DataLoadingWaiter dataLoadingState;
	private NormalTopBar topBar;
	private TextView tvTitle,tvTime,tvClickCount,tvCollectCount,tvDesc,tvTailDesc;
	private LinearLayout contentLl;
	private ImageView btnCollect;
	private ScrollView scroll;
	public static final String KEY_SPECIAL_ID = "special_detail_id";
	public static final String KEY_SPECIAL_IMG = "special_detail_img";
	private String currentSpecialDetailId, currentImagePath;
	/**
	 * Image sizes in pixels, computed in initData from the window width; the 1 defaults only hold
	 * until an id is present.
	 */
	private int bigImageW=1, bigImageH=1, smallImageW=1,smallImagePadding;
	/**
	 * Thumbnail of the intent image scaled to 120x120, used by the Weibo and WeChat share paths;
	 * it stays null until the image load completes.
	 */
	private Bitmap currentBitmap;
	private ShareUtils shareUtils;
	private ShareChooseDialog shareDialog;
	private User currentUser;
	private LinearLayout.LayoutParams llParams;
	/**
	 * Parsed topic header; it stays null until the detail request succeeds, and the share cases
	 * check it before use.
	 */
	private SpecialDetailBean.GetSpecialInfoDetail specialInfo;


	public SpecialDetailAct() {
		// Inner padding of each grid image, also used as the vertical gap between grid rows when
		// the grid height is computed.
		smallImagePadding = MyUtils.dip2px(10.26);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_special_detail);
		initTitleBar();
		scroll = (ScrollView) findViewById(R.id.act_special_detail_content_srcoll);
		tvTitle = (TextView) findViewById(R.id.act_special_detail_title);
		tvTime = (TextView) findViewById(R.id.act_special_detail_time);
		tvClickCount = (TextView) findViewById(R.id.act_special_detail_click_count);
		tvCollectCount = (TextView) findViewById(R.id.act_special_detail_collect_count);
		tvDesc = (TextView) findViewById(R.id.act_special_detail_desc);
		tvTailDesc = (TextView) findViewById(R.id.act_special_tail_detail_desc);
		contentLl = (LinearLayout) findViewById(R.id.act_special_detail_content_ll);
		dataLoadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null){
			currentSpecialDetailId = intent.getStringExtra(KEY_SPECIAL_ID);
			if(! TextUtils.isEmpty(currentSpecialDetailId)){
				// The large image fills the window width minus 8dp on each side; its height keeps
				// a fixed ratio, rounded to nearest, so a width of 1000 gives 1000*0.61333+0.5 =
				// 613.83, truncated to 613.
				bigImageW = windowWidth - MyUtils.dip2px(8)*2;
				bigImageH = (int) (bigImageW*0.6133333333333333+0.5);

				// Each grid cell is half of the window width left after 52dp is taken out for
				// margins and spacing.
				smallImageW = (windowWidth - MyUtils.dip2px(52))/2;

				currentImagePath = intent.getStringExtra(KEY_SPECIAL_IMG);
				// The share button in the top bar is hidden in initTitleBar and made visible only
				// once this thumbnail exists, so sharing cannot start without it.
				BitmapManager.loadImage(currentImagePath, 200, 200, new BitmapManager.BitmapLoadCall() {

					@Override
					public void onLoadCompleted(String uri, Bitmap bitmap) {
						if(bitmap != null){
							//对图片的宽高进行缩放
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							int newWidth = 120;
							int newHeight = 120;
							// Width and height are scaled separately, so the aspect ratio is not
							// kept: a 200x150 bitmap gets factors 0.6 and 0.8 and both sides
							// become 120.
							float scaleWidth = ((float) newWidth) / width;  
							float scaleHeight = ((float) newHeight) / height;
							
							// 取得想要缩放的matrix参数  
							Matrix matrix = new Matrix();  
							matrix.postScale(scaleWidth, scaleHeight);
							
							currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
							topBar.setActionImgVisibility(true);
						}
					}
				});

				if(shareUtils==null){
					shareUtils = new ShareUtils(this);
				}
				// These three requests run in parallel; only the detail request drives the loading
				// widget, the other two update the collect button or send nothing back to the
				// screen.
				getDataForNet();
				getUserIsCollectedForNet(currentSpecialDetailId);
				sendSpecialHeat2Server(currentSpecialDetailId);
			}
		}
	}

	private void getUserIsCollectedForNet(final String objid) {
		// The button is reset before the lookup so a visitor with no user, or a failed lookup,
		// sees the not-collected state; btnCollect must already be assigned by initTitleBar.
		btnCollect.setSelected(false);//默认状态是没有收藏

		currentUser = DBManager.newInstance().getCurrentUser();
		if(currentUser != null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType", "4");
			params.put("ObjectID", objid);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.appsite.example/api/GetUserCollectionInfoIsExist", params, new HttpManager.JsonResult(){

				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					// The server answers with Flag 1 when a collection exists for this account and
					// object; any other value or an unparsable body leaves the button unselected.
					if(bean != null && bean.Flag==1){//已经收藏
						btnCollect.setSelected(true);
					}else{
						btnCollect.setSelected(false);
					}
				}
			});
		}
	}

	/**
	 * 	取消收藏
	 */
	private void removeCollectin2Server(final String objid) {
		if(currentUser != null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "4");
			params.put("Type", "C");
			params.put("ObjectID", objid);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.appsite.example/api/RemoveObjectCollection", params, new HttpManager.JsonResult(){

				@Override
				public void onSuccess(String jsonStr) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					// Only a Flag of 1 clears the selected state; any other answer keeps the
					// button as collected, so a later tap tries removal again.
					if(bean != null){
						if(bean.Flag==1){//取消成功
							btnCollect.setSelected(false);
						}
					}
				}
			});
		}
	}

	private void getDataForNet() {
		// Showing the loading state triggers onLoadingData, which hides the scroll view until the
		// request ends.
		dataLoadingState.showLoadingState();
		Map<String, Object>params = new HashMap<String, Object>();
		params.put("id", currentSpecialDetailId);
		HttpManager.sendPostRequestByCallBack("http://service.appsite.example/api/GetSpecialInfoDetail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result);
				// An empty body is treated like a network failure, so the reload prompt can call
				// reloadData.
				if(! TextUtils.isEmpty(result)){
					processData(result);
					dataLoadingState.showLoadSuccessState();
				}else{
					dataLoadingState.showLoadFailedState();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtils.d(message);
				dataLoadingState.showLoadFailedState();
			}
		});
	}

	private void processData(String result) {
		Gson g = new Gson();
		SpecialDetailBean bean = g.fromJson(result, SpecialDetailBean.class);
		// The header is kept in a field because onClick, onItemClick and the collect callback read
		// it after this method returns.
		specialInfo = bean.GetSpecialInfoDetail;//专题详情
		tvTitle.setText(specialInfo.SpecialName);
		tvDesc.setText(specialInfo.Description);
		tvClickCount.setText(specialInfo.ClickCount+"");
		tvCollectCount.setText(specialInfo.CollectionCount+"");
		// Keeps only the part before the first "T", so a value shaped like "yyyy-MM-ddTHH:mm:ss"
		// is shown as "yyyy-MM-dd".
		tvTime.setText(specialInfo.CreateTime.split("T")[0]);
		
		if(! TextUtils.isEmpty(specialInfo.TailDescription)){
			tvTailDesc.setVisibility(View.VISIBLE);
			tvTailDesc.setText(specialInfo.TailDescription);
		}else{
			tvTailDesc.setVisibility(View.GONE);
		}

		List<SpecialDetailBean.FloorDetail> details = bean.FloorDetails;
		if(details != null && details.size() > 0){
			// Existing floors are removed first so a reload rebuilds the list instead of appending
			// a second copy.
			contentLl.removeAllViews();
			for (int i = 0; i < details.size(); i++) {
				SpecialDetailBean.FloorDetail detail = details.get(i);
				View detailViewItem = View.inflate(this, R.layout.list_item_special_detail_item, null);//每个自己的一块专题
				contentLl.addView(detailViewItem);
				TextView tvDesc = (TextView) detailViewItem.findViewById(R.id.list_item_special_deatail_desc);
				tvDesc.setText(detail.FloorDescription);

				LinearLayout ll = (LinearLayout) detailViewItem.findViewById(R.id.list_item_special_deatail_ll);
				GridView gv = (GridView) detailViewItem.findViewById(R.id.list_item_special_deatail_gv);
				gv.setOnItemClickListener(this);

				TextView gvItemText = (TextView) detailViewItem.findViewById(R.id.list_item_special_detail_item_text1);
				// The grid caption depends on the topic style: 2 means linked products and 3 means
				// scenes where they appear; onItemClick uses the same two values to pick the
				// target screen.
				if(specialInfo.SpecialStyleInfoID==2){//关联单品
					gvItemText.setText("关联单品");
				}else if(specialInfo.SpecialStyleInfoID==3){//出现场景
					gvItemText.setText("出现场景");
				}

				List<String> imagePaths = detail.FloorFilmImagePaths;
				if(imagePaths != null && imagePaths.size() > 0){
					for (int j = 0; j < imagePaths.size(); j++) {
						String url = imagePaths.get(j);
						ImageView iv = new ImageView(this);
						iv.setBackgroundColor(MyUtils.getColor(R.color.white));
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						
						// One LayoutParams object is built on first use and then shared by every
						// large image in every floor, so all get the same size and the same 17dp
						// bottom margin.
						if(llParams == null){
		                    llParams = new LinearLayout.LayoutParams(bigImageW, bigImageW);
		                    llParams.height = bigImageH;
		                    llParams.width = bigImageW;
		                    llParams.setMargins(0, 0, 0, MyUtils.dip2px(17));
						}
						iv.setLayoutParams(llParams);
						ll.addView(iv);
						BitmapManager.display(iv, url, false, true);
					}
				}

				List<SpecialDetailBean.FloorObject> objects = detail.FloorObjects;
				if(objects != null){
					// 两列网格，行数向上取整
					int columnNum = (int) ((objects.size()/2.0)+0.5);
					// The grid height is set explicitly from the row count so it shows every row
					// inside the outer scroll view; for example, cells of 300px, padding of 27px
					// and 3 rows give 300*3 + 2*27 = 954.
					int gvH = (smallImageW)*columnNum+(columnNum-1)*smallImagePadding;
					ViewGroup.LayoutParams params = gv.getLayoutParams();
					params.height = gvH;
					gv.setLayoutParams(params);
					GridViewAdapter gridViewAdapter = new GridViewAdapter(objects);
					gv.setAdapter(gridViewAdapter);
				}
			}
			
			//统计：浏览主题
			Map<String, String> map = new HashMap<String, String>();
			map.put("ThemeId", specialInfo.SpecialInfoID+"");
			map.put("ThemeName", specialInfo.SpecialName);
			MobclickAgent.onEventValue(SpecialDetailAct.this,"BrowseTheme", map, 1);
		}
	}

	/**
	 * Serves one floor's linked items to its grid, one square image per item, with the item's
	 * ObjectID as both the row id and the view tag.
	 */
	class GridViewAdapter extends BaseAdapter{
		private List<SpecialDetailBean.FloorObject> objects;

		public GridViewAdapter(List<SpecialDetailBean.FloorObject> objects) {
			this.objects = objects;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SpecialDetailBean.FloorObject item = getItem(position);
			// A new view is made on every call rather than reusing convertView, so no earlier
			// item's image can land on a recycled cell.
			final ImageView view = new ImageView(SpecialDetailAct.this);
			view.setBackgroundResource(R.color.white);
			view.setPadding(smallImagePadding, smallImagePadding,smallImagePadding, smallImagePadding);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(item.ObjectID);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(smallImageW,smallImageW);
			params.height = smallImageW;
			params.width = smallImageW;
			view.setLayoutParams(params);
			
			// The image is loaded synchronously on a pool thread and posted back to the main
			// thread, because views may only be touched on the UI thread; a null bitmap leaves the
			// white cell empty.
			ThreadManager.getPoolProxy().execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap loadImageSync = BitmapManager.loadImageSync(item.ObjectImagePath, false, true);
					if(loadImageSync != null){
						MyUtils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(loadImageSync);//显示图片
							}
						});
					}
				}
			});
			
			return view;
		}

		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public SpecialDetailBean.FloorObject getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return objects.get(position).ObjectID;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The five share cases do nothing until the topic detail has loaded; QQ and Qzone pass the
		// image path, while Weibo and both WeChat targets pass the scaled thumbnail.
		case R.id.dialog_bottom_btn_1://qq
			if(specialInfo != null){
				shareUtils.share2QQFriends("专题", specialInfo.SpecialName, specialInfo.Description, currentImagePath, "http://service.appsite.example/Share/TopicDetail?SpecialInfoID="+specialInfo.SpecialInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_2://微博
			if(specialInfo != null){
				shareUtils.share2Weibo("专题", specialInfo.SpecialName, specialInfo.Description+" ( http://service.appsite.example/Share/TopicDetail?SpecialInfoID="+specialInfo.SpecialInfoID+" )", currentBitmap);
			}
			break;
		case R.id.dialog_bottom_btn_3://微信
			if(specialInfo != null){
				shareUtils.share2WeiChat("专题", specialInfo.SpecialName, specialInfo.Description, currentBitmap, "http://service.appsite.example/Share/TopicDetail?SpecialInfoID="+specialInfo.SpecialInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_4://qzone
			if(specialInfo != null){
				shareUtils.share2QZone("专题", specialInfo.SpecialName, specialInfo.Description, currentImagePath, "http://service.appsite.example/Share/TopicDetail?SpecialInfoID="+specialInfo.SpecialInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_5://微信朋友圈
			if(specialInfo != null){
				shareUtils.share2WeiChatFriendsCircle("专题", specialInfo.SpecialName, specialInfo.Description, currentBitmap, "http://service.appsite.example/Share/TopicDetail?SpecialInfoID="+specialInfo.SpecialInfoID);
			}
			break;

		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_action_img:
			openShareChooseDialog();
			break;
		case R.id.top_bar_action_img_2:
			collectPager();
			break;
		}
	}

	private void openShareChooseDialog() {
		// currentUser is only set by the collection check, collectPager or a login result, so a
		// visitor who never signed in is sent to login first.
		if(currentUser == null){
			go2LoginActByUserSignInFrg();
		}else{
			if(! NetUtil.checkNet()){
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			}else{
				if(shareDialog == null){
					shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
				}
				// The button listeners are set again after each show; the dialog object itself is
				// built once and reused.
				if(! shareDialog.isShowing()){
					shareDialog.show();
					shareDialog.setButton1ClickListener(this);
					shareDialog.setButton2ClickListener(this);
					shareDialog.setButton3ClickListener(this);
					shareDialog.setButton4ClickListener(this);
					shareDialog.setButton5ClickListener(this);
				}
			}
		}
	}

	/**
	 * 	专题主题热度
	 */
	private void sendSpecialHeat2Server(String id) {
		Map<String,Object>params = new HashMap<String,Object>();
		params.put("Object", "4");
		params.put("Type", "H");
		params.put("ObjectID", id);
		// Sends the heat hit under a fixed account id, so it does not depend on anyone being
		// signed in.
		params.put("AccountID", 4513);
		HttpManager.sendPostRequest("http://service.appsite.example/api/UpdateObjectLevel", params, null);
	}

	/**
	 * 	专题主题收藏
	 */
	private void sendSpecialCollect2Server(String id) {
		Map<String,Object>params = new HashMap<String,Object>();
		params.put("Object", "4");
		params.put("Type", "C");
		params.put("ObjectID", id);
		// Callers must ensure currentUser is not null; collectPager checks this before calling.
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.appsite.example/api/UpdateObjectLevel", params, new HttpManager.JsonResult(){

			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				if(bean != null && bean.Flag == 1){
					btnCollect.setSelected(true);
					// Shows the count loaded with the page plus one; the field in specialInfo is
					// not changed.
					tvCollectCount.setText((specialInfo.CollectionCount+1)+"");
				}else{
					btnCollect.setSelected(false);
				}
			}
		});
	}

	private void collectPager() {
		// The user is read again from the database on every tap, so a login done elsewhere takes
		// effect without reopening the screen.
		currentUser = DBManager.newInstance().getCurrentUser();
		if(currentUser == null){
			go2LoginActByUserSignInFrg();
		}else{
			if(! NetUtil.checkNet()){
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			}else{
				// The button's selected state stands for the collected state, so a tap removes the
				// collection when it is selected and adds one otherwise.
				if(btnCollect.isSelected()){//已经选中---可以进行取消
					removeCollectin2Server(currentSpecialDetailId);
				}else{//还未选中
					sendSpecialCollect2Server(currentSpecialDetailId);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first passed to the QQ SDK object when one exists, so its share
		// callbacks fire even for unrelated request codes.
		if (shareUtils.getmTencent() != null){
			shareUtils.getmTencent().onActivityResult(requestCode, resultCode, data);
		}
		if(requestCode==LOGIN_REQUEST_CODE){
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 	登录
	 */
	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(this,LoginAct.class);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	@Override
	public void reloadData() {
		// Only the topic detail is requested again; the collection state and heat hit are not
		// resent.
		getDataForNet();
	}

	@Override
	public void onLoadingData() {
		// The content stays invisible while loading so half-filled views are not shown.
		scroll.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		scroll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}


	@Override
	protected void onResume() {
		// Any share progress dialog left open when an external share app returns is closed on
		// resume.
		shareUtils.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_theme_common_detail)); //统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_theme_common_detail)); 
	}

	private void initTitleBar() {
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_special_detail);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);

		// The share button starts hidden; initData makes it visible once the thumbnail has loaded.
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);

		btnCollect = topBar.getIvAction2();
		btnCollect.setVisibility(View.VISIBLE);
		btnCollect.setImageResource(R.drawable.btn_title_bar_collection_selector);
		btnCollect.setOnClickListener(this);

		topBar.setOnActionImgListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tag is the ObjectID that GridViewAdapter.getView set on each cell; it goes to the
		// product screen for style 2, to the map screen as text for style 3, and other styles do
		// nothing.
		int tagId = (Integer) view.getTag();
		int typeId = specialInfo.SpecialStyleInfoID;
		int pageStyle = specialInfo.CommodityVersion;
		if(typeId==2){
			SkipPageManager.toCommodityDetailAct(this, pageStyle, tagId);
		}else if(typeId==3){
			SkipPageManager.toMapDetailAct(this, tagId+"");
		}
	}
}
