/*
 * Shows one commodity's details, similar commodities and comments, and lets the user collect it,
 * buy it, share it, and post comments and replies. initData reads the "objectid" extra and, when
 * it is present, requests the detail and the comments. The detail callback parses a CommodityInfo,
 * fills the views and only then starts the collect check, the similar-items request and a level
 * update, because all three read commodity. Results come back through small static callback and
 * listener classes that hold the activity and write its fields or call its methods. Comment and
 * reply taps store replyParentId and replyAccountId, which the send button passes to postComment.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommenMovieBean;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.common.constants.RequestResultCode;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ScreenParams;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsDetailAct extends BaseActvity implements View.OnClickListener,
		DataLoadingWaiter.OnReloadingListener {

	/**
	 * Holds -1 when no ID is known, and then nothing is loaded. A tap on a similar item changes
	 * it, so later comment loads and posts target that item.
	 */
	private int objectId = -1;
	/**
	 * Filled by fillCommodity. While either value is still -1, taps on the movie or actor name do
	 * nothing.
	 */
	private int movieId = -1;
	private int actorId = -1;

	private NormalTopBar topBar;
	// 产品海报
	private ImageView posterView;
	// 产品图片
	ImageView productImage;
	// 原品标志
	private View badgeView;
	// movie名字
	private TextView movieNameView;
	// actor名字
	private TextView actorNameView;
	// 产品名字
	private TextView commodityNameView;
	// 品牌介绍
	private TextView brandDescView;
	// 价格描述
	private TextView priceView;
	// 品牌名字
	private TextView brandNameView;
	// 收藏按钮
	View collectButton;
	private View buyButton;
	// 相似的商品
	private LinearLayout approximateLayout;
	// 评论布局
	View commentLayout;

	private View commentButton;

	private LinearLayout commentContainer;

	private View noCommentView;

	/**
	 * Refreshed from DBManager before the collect check, toggle and send, and after a successful
	 * login. removeCollection, addCollection and postComment read it.
	 */
	private User user;

	/**
	 * The commodity currently on screen. It is set by the detail response and replaced when a
	 * similar item is tapped.
	 */
	private CommodityInfo commodity;
	private List<CommodityInfo> commodities;

	/**
	 * The reply target for the next post. The comment button sets both to -1; the comment and
	 * reply listeners set them to a comment's IDs. postComment leaves out each one that is -1.
	 */
	int replyParentId;
	int replyAccountId;

	/**
	 * Used only by loadSimilar, so the similar list is always the first page of up to 10 items.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;

	/**
	 * Passed to the login screen. onActivityResult decides by result code alone and never compares
	 * this value.
	 */
	private int loginRequestCode = 193;

	ScrollView scrollView;
	DataLoadingWaiter loadingWaiter;

	private ShareUtils shareHelper;
	private ShareChooseDialog shareDialog;// 分享对话框

	/**
	 * Null until the product image finishes loading. It is passed to the Weibo, WeChat and WeChat
	 * Moments shares.
	 */
	Bitmap shareBitmap;

	private KeyboardLayout keyboardLayout;

	/**
	 * Swapped with commentLayout by KeyboardStateListener: it is shown while the soft keyboard is
	 * up and hidden when it goes down.
	 */
	View replyEditLayout;
	EditText replyEdit;
	private View replySendButton;

	/**
	 * Does nothing without a logged-in user. The callback unselects the collect button only when
	 * the response Flag is 1.
	 */
	private void removeCollection(int objectId) {
		if (user != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "1");
			params.put("Type", "C");
			params.put("ObjectID", objectId);
			params.put("AccountID", user.getAccountID());
			HttpManager.post("http://api.store.example/api/RemoveObjectCollection", params,
					new RemoveCollectionCallback(this));
		}
	}

	/**
	 * Expects user to be set; the send branch of onClick checks this first. The input is cleared
	 * before the request goes out, so the typed text is gone whether or not the post succeeds. On
	 * success, PostCommentCallback reloads the comment list.
	 */
	private void postComment(int parentCommentId, int replyAccountId,
			String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		params.put("ObjectType", 1);
		params.put("ObjectID", objectId);
		if (parentCommentId != -1)
			params.put("ParentCommentInfoID", parentCommentId);
		if (replyAccountId != -1) {
			params.put("ReplyAccountID", replyAccountId);
		}
		params.put("Content", content);
		replyEdit.setText("");// 清空输入框
		HttpManager.post("http://api.store.example/api/ObjectCommentInfoNew", params,
				new PostCommentCallback(this));
	}

	/**
	 * Sends Type "H" with a null callback, so the response is not read.
	 */
	private void raiseObjectLevel(int objectId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "1");
		params.put("Type", "H");
		params.put("ObjectID", objectId);
		params.put("AccountID", 4513);
		HttpManager.post("http://api.store.example/api/UpdateObjectLevel", params,
				(JsonResult) null);
	}

	private void checkCollected(String collectObjectId) {
		// Unselects the button first, so a previous commodity's state does not linger while the
		// check is pending or when nobody is logged in. The button becomes selected only when
		// CollectCheckCallback sees Flag 1.
		collectButton.setSelected(false);
		user = DBManager.getInstance().getCurrentUser();
		if (user != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType", "1");
			params.put("ObjectID", collectObjectId);
			params.put("AccountID", user.getAccountID());
			HttpManager.post("http://api.store.example/api/GetUserCollectionInfoIsExist", params,
					new CollectCheckCallback(this));
		}
	}

	/**
	 * Expects a non-null user; toggleCollect ensures this. The button is selected afterwards only
	 * if the response Flag is 1.
	 */
	private void addCollection(int objectId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "1");
		params.put("Type", "C");
		params.put("ObjectID", objectId);
		params.put("AccountID", user.getAccountID());
		HttpManager.post("http://api.store.example/api/UpdateObjectLevel", params,
				new AddCollectionCallback(this));
	}

	private void bindCommodity(String jsonString) {
		Gson gson = new Gson();
		// 产品信息
		commodity = gson.fromJson(jsonString, CommodityInfo.class);
		if (commodity != null) {
			// fillCommodity must come before loadSimilar, because bindApproximate later copies
			// fields from commodity into each similar item.
			fillCommodity();
			// 查询收藏
			checkCollected(commodity.CommodityInfoID + "");
			// 加载相似
			loadSimilar();
			// 更改objecttLevel
			raiseObjectLevel(commodity.CommodityInfoID);
			Map<String, String> map = new HashMap<String, String>();
			map.put("CommodityId", commodity.CommodityInfoID + "");
			map.put("CommodityName", commodity.CommodityName);
			// Records a browse event keyed by the commodity's ID and name.
			MobclickAgent.onEvent(this, "BrowseCommodity", map, 1);
		}
	}

	private void openMovie(int id) {
		Intent intent = new Intent(this, MovieAct.class);
		intent.putExtra(MovieAct.movieIdExtra, id);
		startActivity(intent);
	}

	private void bindApproximate(String jsonString) {
		Gson gson = new Gson();
		commodities = gson.fromJson(jsonString, new CommodityListType(this)
				.getType());
		// A null or empty list leaves the previous similar views in place, because removeAllViews
		// runs only inside this branch.
		if (commodities != null && commodities.size() > 0) {
			approximateLayout.removeAllViews();
			for (int i = 0; i < commodities.size(); i++) {
				CommodityInfo item = commodities.get(i);
				// Each similar item inherits the current commodity's movie, actor and poster, so a
				// tap that shows it in place through fillCommodity keeps those parts of the page
				// the same.
				item.ProductionName = commodity.ProductionName;
				item.ActorName = commodity.ActorName;
				item.ActorInfoID = commodity.ActorInfoID;
				item.ProductionInfoID = commodity.ProductionInfoID;
				item.BigImagePath = commodity.BigImagePath;
				View view = View.inflate(this, R.layout.products_list_item,
						null);
				ImageView img = (ImageView) view
						.findViewById(R.id.prod_item_img);
				View yuanPingView = view.findViewById(R.id.prod_item_yuan_ping);
				BitmapManager.display(img, item.ImagePath);
				View relMainHead = view.findViewById(R.id.prod_item_img_rl);

				// The item matching the shown commodity gets the red_f5 background; every other
				// item gets white_eb.
				if (item.CommodityInfoID == commodity.CommodityInfoID) {
					relMainHead.setBackgroundColor(MyUtils
							.getColor(R.color.red_f5));
				} else {
					relMainHead.setBackgroundColor(MyUtils
							.getColor(R.color.white_eb));
				}

				if (item.IsTrue) {
					yuanPingView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned.
					yuanPingView.setVisibility(View.INVISIBLE);
				}

				view.setOnClickListener(new ApproximateItemClickListener(this,
						item));

				approximateLayout.addView(view);
			}
		}
	}

	private void openActor(int actorId) {
		Intent i = new Intent(this, ActorsAct.class);
		i.putExtra(ActorsAct.idExtraKey, actorId);
		startActivity(i);
	}

	private void bindComments(String jsonString) {
		List<CommenMovieBean> objects = new Gson()
				.fromJson(jsonString, new CommentListType(this).getType());
		// Cleared before binding, so each reload replaces the comments instead of appending to
		// them.
		commentContainer.removeAllViews();
		if (objects != null && objects.size() > 0) {
			noCommentView.setVisibility(View.GONE);
			for (CommenMovieBean movieBean : objects) {
				View fm = View.inflate(this,
						R.layout.list_item_recreation_detail_hui, null);
				String imgURL = movieBean.CommentDetail2.IconPath;

				ImageView img = (ImageView) fm
						.findViewById(R.id.list_item_recreation_img_head_hui);

				// An empty icon path falls back to the default avatar.
				if (TextUtils.isEmpty(imgURL)) {
					img.setImageResource(R.drawable.comment_user_default);
				} else {
					BitmapManager.displayImage(img, imgURL);
				}

				TextView name = (TextView) fm
						.findViewById(R.id.list_item_recreation_name_hui);
				name.setText(movieBean.CommentDetail2.AccountName);

				TextView time = (TextView) fm
						.findViewById(R.id.list_item_recreation_time_hui);

				String timeStr = movieBean.CommentDetail2.CreateTime;
				// CreateTime must contain "T" followed by a time with at least one colon. The text
				// after the date keeps only hour and minute, so "date T hh:mm:ss" shows as "date
				// hh:mm". Input without a "T" part throws an ArrayIndexOutOfBoundsException.
				String[] strs = timeStr.split("T");
				String[] hourMin = strs[1].split(":");
				time.setText(strs[0] + " " + hourMin[0] + ":" + hourMin[1]);

				TextView textDesc = (TextView) fm
						.findViewById(R.id.list_item_recreation_text_desc_hui);
				textDesc.setText(movieBean.CommentDetail2.Content);

				View parentView = fm
						.findViewById(R.id.list_item_recreation_first_comment_hui);
				// Reply rows below also use this top-level comment, so replying to a reply still
				// files the new post under the original comment.
				final CommenMovieBean.CommentDetail2 parentComment = movieBean.CommentDetail2;
				parentView
						.setOnClickListener(new CommentClickListener(this, parentComment));
				List<CommenMovieBean.ObjectReplyList> objectReplyList2 = movieBean.ObjectReplyList;

				LinearLayout ll = (LinearLayout) fm
						.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				if (objectReplyList2 != null && objectReplyList2.size() > 0) {
					ll.setVisibility(View.VISIBLE);
					for (final CommenMovieBean.ObjectReplyList item : objectReplyList2) {
						View tvLayout = View.inflate(this,
								R.layout.list_item_huihui_text_view, null);
						TextView tv = (TextView) tvLayout
								.findViewById(R.id.list_item_huihui_text_view);
						// 用户输入的内容先转义，避免被当作 HTML 解析
						String reply = "<font color=\"#ff7550\">"
								+ TextUtils.htmlEncode(String.valueOf(item.AccountName))
								+ "</font>"
								+ " 回复 "
								+ "<font color=\"#ff7550\">"
								+ TextUtils.htmlEncode(String.valueOf(item.ReplyAccountName))
								+ "</font>"
								+ ": "
								+ TextUtils.htmlEncode(String.valueOf(item.Content));
						// Html.fromHtml applies the font colours around the escaped names.
						// String.valueOf turns a null name or content into the text "null".
						tv.setText(Html.fromHtml(reply));
						ll.addView(tv);
						tv.setOnClickListener(new ReplyClickListener(this, item, parentComment));
					}
				} else {
					ll.setVisibility(View.GONE);
				}
				commentContainer.addView(fm);
			}
		} else {
			noCommentView.setVisibility(View.VISIBLE);
		}
	}

	private void loadDetail() {
		// The waiter shows its loading state here. DetailCallback either hides it or switches it
		// to retry, and retry leads back through reloadData.
		loadingWaiter.showLoading();
		Map<String, String> params = new HashMap<String, String>();
		// The ID is sent as a string, unlike the integer values other requests put into their
		// maps.
		params.put("id", objectId + "");
		HttpManager.post("http://api.store.example/api/CommodityDetail/", params, new DetailCallback(this));
	}

	private void loadSimilar() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Reads commodity, so it may run only after bindCommodity has set it. pageIndex and
		// pageSize never change in this class.
		params.put("CommodityInfoID", commodity.CommodityInfoID);
		params.put("PageIndex", pageIndex);
		params.put("PageSize", pageSize);
		HttpManager.post("http://api.store.example/api/SimilarCommoditysByCommodityInfoID2", params,
				new SimilarCallback(this));
	}

	private void fillCommodity() {
		// The share icon hidden in findViews is shown only once a commodity exists. This is what
		// makes the share buttons in onClick reachable only with commodity set.
		topBar.setActionImgVisibility(true);
		// 平铺图片
		BitmapManager.display(posterView, commodity.BigImagePath);
		// 原品
		if (commodity.IsTrue) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.INVISIBLE);
		}
		// 产品图片
		BitmapManager.displayImageWithCallback(productImage, commodity.ImagePath,
				new ImageLoadCallback(this));
		// movie名字
		movieNameView.setText(commodity.ProductionName);
		// actor名字
		actorNameView.setText(commodity.ActorName);

		// 产品名字
		commodityNameView.setText(commodity.CommodityName);
		// 品牌简介
		brandDescView.setText(commodity.CommodityDesc);
		// 品牌名字
		brandNameView.setText(commodity.Name);
		// 货币

		String moneyIcon = null;
		// Unlisted currencies leave moneyIcon null, and the price then always reads "去看看".
		if ("人民币".equals(commodity.Currency)) {
			moneyIcon = "¥";
		} else if ("美元".equals(commodity.Currency)) {
			moneyIcon = "$";
		} else if ("欧元".equals(commodity.Currency)) {
			moneyIcon = "€";
		} else if ("港币".equals(commodity.Currency)) {
			moneyIcon = "HK$";
		} else if ("英镑".equals(commodity.Currency)) {
			moneyIcon = "£";
		} else if ("日元".equals(commodity.Currency)) {
			moneyIcon = "￥";
		} else if ("韩元".equals(commodity.Currency)) {
			moneyIcon = "₩";
		}

		if (moneyIcon != null) {
			// 货币价格
			String priceText;

			// Prices above 10000 are shown in units of ten thousand: 25000 in 人民币 gives "¥2.50W".
			// Exactly 10000 falls through to the last branch and gives "¥10000".
			if (commodity.Price > 10000) {
				priceText = new StringBuilder(moneyIcon).append(
						String.format("%.2f", commodity.Price / 10000)).append(
						"W").toString();
			} else if (commodity.Price == 0) {
				priceText = "去看看";
			} else if (commodity.Price == -1) {
				priceText = "新品待售";
			} else {
				// The price is truncated to an integer, so 99.9 in 美元 shows "$99". The 0 and -1
				// checks run before this branch, so those two prices show labels instead.
				priceText = new StringBuilder(moneyIcon).append(
						(int) commodity.Price).toString();
			}
			priceView.setText(priceText);
		} else {
			priceView.setText("去看看");
		}

		// Stored for the movie-name and actor-name click handlers.
		movieId = commodity.ProductionInfoID;
		actorId = commodity.ActorInfoID;
	}

	private void toggleCollect() {
		// Ignored until a commodity has loaded. Without a logged-in user it opens login. Otherwise
		// the button's selected state picks between removing and adding.
		if (commodity != null) {
			user = DBManager.getInstance().getCurrentUser();
			if (user == null) {
				openLogin();
			} else {
				if (collectButton.isSelected()) {
					removeCollection(commodity.CommodityInfoID);
				} else {
					addCollection(commodity.CommodityInfoID);
				}
			}
		}
	}

	private void openLogin() {
		// After login, onActivityResult only refreshes user, so the user must tap collect or send
		// again.
		Intent loginIntent = new Intent(this, LoginAct.class);
		startActivityForResult(loginIntent, loginRequestCode);
	}

	private void showShareDialog() {
		// The dialog is created once and reused. Its five buttons are routed to the
		// dialog_bottom_btn cases of onClick each time it is shown.
		if (shareDialog == null) {
			shareDialog = new ShareChooseDialog(this,
					R.layout.dialog_choose_bottom_share);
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

	private void openBuy() {
		// Does nothing without a commodity or without a link.
		if (commodity == null || TextUtils.isEmpty(commodity.LinkPath)) {
			return;
		}
		Intent buyIntent = new Intent(this, BuyProductAct.class);
		buyIntent.putExtra("url", commodity.LinkPath);
		startActivity(buyIntent);
	}

	private void findViews() {
		keyboardLayout = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_product_detail);
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(
				R.drawable.btn_theme_btn_share_seleter);
		approximateLayout = (LinearLayout) findViewById(R.id.product_approximate);
		collectButton = findViewById(R.id.act_product_detail_collect);
		buyButton = findViewById(R.id.act_product_detail_buy);

		scrollView = (ScrollView) findViewById(R.id.act_product_detail_scroll);

		// The poster spans the full screen width, and its height is that width times imageRatio. A
		// 1080-pixel width with a ratio of 0.5 gives a 540-pixel-high poster.
		LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(ScreenParams.screenWidth, (int) (ScreenParams.screenWidth
				* ScreenParams.imageRatio));

		posterView = (ImageView) findViewById(R.id.act_product_detail_poster);
		posterView.setLayoutParams(posterParams);
		productImage = (ImageView) findViewById(R.id.act_product_detail_img);
		badgeView = findViewById(R.id.act_product_detail_yuan_pin);
		movieNameView = (TextView) findViewById(R.id.act_product_detail_movie_name);
		actorNameView = (TextView) findViewById(R.id.act_product_detail_actors_name);
		commodityNameView = (TextView) findViewById(R.id.act_product_detail_commodity_name);
		brandDescView = (TextView) findViewById(R.id.act_product_detail_pingpai_desc);
		priceView = (TextView) findViewById(R.id.act_product_detail_price);
		brandNameView = (TextView) findViewById(R.id.act_product_detail_pingpai_name);
		// 评论
		commentLayout = findViewById(R.id.act_product_detail_comment_ll);
		commentButton = findViewById(R.id.act_product_detail_comment_btn);
		commentContainer = ((LinearLayout) findViewById(R.id.act_movie_actor_comment_ll));
		noCommentView = findViewById(R.id.act_movie_actor_comment_ll_no_data);
		replyEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
		replyEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		replySendButton = findViewById(R.id.list_item_recreation_hui_send_btn);
		loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
	}

	/**
	 * Must run after findViews, since it attaches listeners to the views that method found.
	 */
	private void setListeners() {
		topBar.setOnActionImgListener(this);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		buyButton.setOnClickListener(this);
		loadingWaiter.setOnReloadingListener(this);
		collectButton.setOnClickListener(this);
		movieNameView.setOnClickListener(this);
		actorNameView.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		replySendButton.setOnClickListener(this);
		keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
	}

	/**
	 * Always requests the first page of 6 comments for objectId. It runs on first load, on retry,
	 * after a post and after a similar item is tapped.
	 */
	final void loadComments() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TypeID", 1);
		params.put("ObjectID", objectId);
		params.put("PageIndex", "1");
		params.put("PageSize", "6");
		HttpManager.post("http://api.store.example/api/GetObjectComments", params, new CommentsCallback(
				this));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_detail);
		findViews();
		// The share helper is created once. It handles a Weibo response carried by the launching
		// intent; later responses arrive through onNewIntent.
		if (shareHelper == null) {
			shareHelper = new ShareUtils(this);
			shareHelper.handleWeiboResponse(getIntent());
		}
		setListeners();
	}

	@Override
	protected void initData() {
		objectId = getIntent().getIntExtra("objectid", -1);
		// Without the "objectid" extra nothing is requested, and the page keeps its empty layout.
		if (objectId != -1) {
			loadDetail();
			loadComments();
		}
	}

	@Override
	public void reloadData() {
		// Called by the loading waiter's retry. It reruns both the detail and the comment
		// requests.
		if (objectId != -1) {
			loadDetail();
			loadComments();
		}
	}

	@Override
	public void onLoadingData() {
		// The scroll content is hidden while loading and shown again on success; failure leaves it
		// hidden.
		scrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login success only refreshes user and is not forwarded. Every other result goes first
		// to the QQ SDK object, if it exists, and then to the superclass.
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			user = DBManager.getInstance().getCurrentUser();
		} else {
			if (shareHelper.getmTencent() != null) {
				shareHelper.getmTencent().onActivityResult(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			this.onBackPressed();
			break;
		// 分享
		case R.id.top_bar_action_img:
			showShareDialog();
			break;
		// -----发表评论
		case R.id.list_item_recreation_hui_send_btn:
			// The checks run in order: network first, then login, then empty text. Only text that
			// passes all three is posted.
			if (!NetUtil.isNetworkAvailable()) {
				Toast.makeText(this, R.string.setting_check_net,
						Toast.LENGTH_SHORT).show();
				return;
			}
			user = DBManager.getInstance().getCurrentUser();
			if (user == null) {
				openLogin();
				return;
			}
			String content = replyEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				postComment(replyParentId, replyAccountId, content);
			}
			break;
		// 进入影视详情页
		case R.id.act_product_detail_movie_name:
			if (movieId != -1) {
				openMovie(movieId);
			}
			break;
		// 进入明星页面
		case R.id.act_product_detail_actors_name:
			if (actorId != -1) {
				openActor(actorId);
			}
			break;
		// 点击发表评论按钮
		case R.id.act_product_detail_comment_btn:
			MyUtils.showSoftInput();// 显示软键盘
			// Resetting both targets to -1 makes the next post a top-level comment rather than a
			// reply.
			this.replyParentId = -1;
			this.replyAccountId = -1;
			break;
		// 收藏
		case R.id.act_product_detail_collect:
			toggleCollect();
			break;
		// 购买
		case R.id.act_product_detail_buy:
			openBuy();
			break;
		// ------分享平台
		case R.id.dialog_bottom_btn_1:
			// QQ and QZone receive the image URL. Weibo and both WeChat targets receive
			// shareBitmap instead, which is null until the product image has loaded.
			shareHelper.share2QQFriends("商品", commodity.CommodityName, 
					commodity.CommodityDesc, commodity.ImagePath,
					"http://api.store.example/Share/CommodityDetail?CommodityInfoID=" + commodity.CommodityInfoID);
			break;
		case R.id.dialog_bottom_btn_2:
			shareHelper.share2Weibo("商品", commodity.CommodityName, commodity.CommodityDesc
					+ " ( " + "http://api.store.example/Share/CommodityDetail?CommodityInfoID="
					+ commodity.CommodityInfoID + " )", shareBitmap);
			break;
		case R.id.dialog_bottom_btn_3:
			shareHelper.share2WeiChat("商品", commodity.CommodityName, commodity.CommodityDesc,
					shareBitmap, "http://api.store.example/Share/CommodityDetail?CommodityInfoID="
							+ commodity.CommodityInfoID);
			break;
		case R.id.dialog_bottom_btn_4:
			shareHelper.share2QZone("商品", commodity.CommodityName, commodity.CommodityDesc,
					commodity.ImagePath, "http://api.store.example/Share/CommodityDetail?CommodityInfoID="
							+ commodity.CommodityInfoID);
			break;
		case R.id.dialog_bottom_btn_5:
			shareHelper.share2WeiChatFriendsCircle("商品", commodity.CommodityName, commodity.CommodityDesc,
					shareBitmap, "http://api.store.example/Share/CommodityDetail?CommodityInfoID="
							+ commodity.CommodityInfoID);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands a Weibo share result delivered to this existing activity to the share helper.
		shareHelper.handleWeiboResponse(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Together with onResume, reports the page to analytics under the class's simple name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		// Closes any loading dialog the share helper left open while the user was in another app.
		shareHelper.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	/**
	 * Subclassing TypeToken keeps List<CommodityInfo> as the type argument, so getType() gives
	 * Gson the list's element type.
	 */
	static class CommodityListType extends TypeToken<List<CommodityInfo>> {
		CommodityListType(ProductsDetailAct act) {
		}
	}

	/**
	 * Same pattern as CommodityListType, for the comment list parsed in bindComments.
	 */
	static class CommentListType extends TypeToken<List<CommenMovieBean>> {
		CommentListType(ProductsDetailAct act) {
		}
	}

	/**
	 * 详情加载成功时显示内容, 失败时显示重新加载
	 */
	static class DetailCallback extends RequestCallBack<String> {
		private final ProductsDetailAct act;

		DetailCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Hides the loader before binding, so the loader is gone even if parsing yields null.
			act.loadingWaiter.hideLoading();
			act.bindCommodity(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			LogUtils.e(msg);
			// Shows the retry view, whose reload goes back through reloadData.
			act.loadingWaiter.showRetry();
		}
	}

	/**
	 * Failure only logs, so comments already on screen stay in place.
	 */
	static class CommentsCallback extends RequestCallBack<String> {
		private final ProductsDetailAct act;

		CommentsCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			act.bindComments(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			LogUtils.e(msg);
		}
	}

	/**
	 * 评论发表后重新加载评论
	 */
	static class PostCommentCallback extends RequestCallBack<String> {
		private final ProductsDetailAct act;

		PostCommentCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Refetches the first page so the new post appears.
			act.loadComments();
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			LogUtils.e(msg);
		}
	}

	/**
	 * Passes the raw JSON to bindApproximate, which ignores an empty result.
	 */
	static class SimilarCallback implements JsonResult {
		private final ProductsDetailAct act;

		SimilarCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.bindApproximate(result);
		}
	}

	/**
	 * Flag为1时已收藏
	 */
	static class CollectCheckCallback implements JsonResult {
		private final ProductsDetailAct act;

		CollectCheckCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// A null parse result or any Flag other than 1 leaves the button unselected.
			act.collectButton.setSelected(bean != null && bean.Flag == 1);
		}
	}

	static class AddCollectionCallback implements JsonResult {
		private final ProductsDetailAct act;

		AddCollectionCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// The button becomes selected only on Flag 1. Otherwise it stays unselected, as
			// toggleCollect found it.
			act.collectButton.setSelected(bean != null && bean.Flag == 1);
		}
	}

	static class RemoveCollectionCallback implements JsonResult {
		private final ProductsDetailAct act;

		RemoveCollectionCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Any other result leaves the button selected, so the next tap tries to remove the
			// collection again.
			if (bean != null && bean.Flag == 1) {
				act.collectButton.setSelected(false);
			}
		}
	}

	/**
	 * 商品图加载完成后留作分享的缩略图
	 */
	static class ImageLoadCallback implements BitmapManager.BitmapCall {
		private final ProductsDetailAct act;

		ImageLoadCallback(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
			// Keeps the loaded bitmap for the shares that take an image rather than a URL.
			act.shareBitmap = bitmap;
		}
	}

	/**
	 * 相似商品带着当前商品的影视、明星和海报, 点击后在本页显示
	 */
	static class ApproximateItemClickListener implements View.OnClickListener {
		private final ProductsDetailAct act;
		private final CommodityInfo item;

		ApproximateItemClickListener(ProductsDetailAct act, CommodityInfo item) {
			this.act = act;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Switches the page to this item in place, without a new detail or similar request.
			// objectId is updated so that comments load for, and posts go to, the tapped item.
			act.commodity = item;
			act.objectId = item.CommodityInfoID;
			act.fillCommodity();
			act.checkCollected(item.CommodityInfoID + "");
			act.loadComments();
		}
	}

	/**
	 * 键盘弹出时显示输入框, 收起时清空输入框并显示评论栏
	 */
	static class KeyboardStateListener implements KeyboardLayout.onKybdsChangeListener {
		private final ProductsDetailAct act;

		KeyboardStateListener(ProductsDetailAct act) {
			this.act = act;
		}

		@Override
		public void onKeyBoardStateChange(int state, int bottom) {
			// Hiding the keyboard clears the draft and restores the default hint. replyParentId
			// and replyAccountId keep their values until the next tap that sets them.
			if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
				act.commentLayout.setVisibility(View.GONE);
				act.replyEditLayout.setVisibility(View.VISIBLE);
				act.replyEdit.requestFocus();
			} else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE) {
				act.commentLayout.setVisibility(View.VISIBLE);
				act.replyEdit.setText("");
				act.replyEdit.setHint(R.string.comment_edit_hint);
				act.replyEditLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 回复一条评论
	 */
	static class CommentClickListener implements View.OnClickListener {
		private final ProductsDetailAct act;
		private final CommenMovieBean.CommentDetail2 comment;

		CommentClickListener(ProductsDetailAct act, CommenMovieBean.CommentDetail2 comment) {
			this.act = act;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			// Makes the tapped top-level comment both the parent and the person replied to.
			MyUtils.showSoftInput();
			act.replyEdit.setHint("回复 " + comment.AccountName + ":");
			act.replyParentId = comment.ObjectCommentInfoID;
			act.replyAccountId = comment.AccountID;
		}
	}

	/**
	 * 回复评论下的一条回复, 归在该评论下
	 */
	static class ReplyClickListener implements View.OnClickListener {
		private final ProductsDetailAct act;
		private final CommenMovieBean.ObjectReplyList reply;
		private final CommenMovieBean.CommentDetail2 comment;

		ReplyClickListener(ProductsDetailAct act, CommenMovieBean.ObjectReplyList reply,
				CommenMovieBean.CommentDetail2 comment) {
			this.act = act;
			this.reply = reply;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			MyUtils.showSoftInput();
			act.replyEdit.setHint("回复 " + reply.AccountName + ":");
			// The parent stays the top-level comment while the reply's author becomes the person
			// replied to, so the new post sits in the same thread.
			act.replyParentId = comment.ObjectCommentInfoID;
			act.replyAccountId = reply.AccountID;
		}
	}
}
