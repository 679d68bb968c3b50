/*
 * Shows one commodity's detail page: image banner, price and description, brand story, spec and
 * model pictures, the latest comments, similar items and cart controls. Several independent HTTP
 * requests fill these parts. initContent builds the views and wires listeners; reloadData then
 * reads the commodity id from the intent, and onReload starts the similar-items, picture-detail
 * and cart requests. When the similar-items JSON contains the page's own id, that entry becomes
 * the shown commodity, which in turn starts the collect-state, browse-record and comment requests.
 * The static call helpers let other classes in the package pass JSON to the private parsers, and
 * every view click is dispatched from onClick by view id.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.R;
import com.jalnovo.adapter.BannerPagerAdapter;
import com.jalnovo.adapter.OnImageClickListener;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.NewCommodityBean;
import com.jalnovo.bean.ShoppingCarBean;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.ImageGalleryDialog;
import com.jalnovo.dialog.VideoPlayDialog;
import com.jalnovo.engine.ActionReporter;
import com.jalnovo.engine.HttpCallback;
import com.jalnovo.engine.HttpClient;
import com.jalnovo.engine.ImageLoader;
import com.jalnovo.engine.LikeHelper;
import com.jalnovo.engine.LoginHelper;
import com.jalnovo.engine.UserManager;
import com.jalnovo.engine.cart.CartCountLoader;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.util.LogUtil;
import com.jalnovo.util.NetworkUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.KeyboardStateListener;
import com.jalnovo.widget.MyScrollView;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.ScrollListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.widget.view.UserIconInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance listens to its own pager, banner-image, reload, keyboard and scroll events, so all
 * page state stays in these fields and needs no extra listener objects.
 */
public class NewCommodityDetailAct extends SwipeBackActivity implements ViewPager.OnPageChangeListener,
		OnImageClickListener, ReloadListener, KeyboardStateListener, ScrollListener
{
	/**
	 * Bound in bindViews and hidden right away, so it never shows unless something later makes it
	 * visible.
	 */
	ImageView cartIcon = null;
	
	/**
	 * Its visibility is switched by hideContent and showContent, and its scroll offset drives the
	 * top bar fade in onScroll.
	 */
	private MyScrollView scrollView;
	
	private NewNormalTopBar topBar;

	/**
	 * The banner dots below hold one RadioButton per banner image, and the pager's page index
	 * selects the matching dot in b.
	 */
	private ViewPager bannerPager;
	private RadioGroup bannerPoints;

	private View recommendRhsLayout;
	private LinearLayout recommendLayout;

	private View likeRhsLayout;
	private LinearLayout likeLayout;

	// 单品描述信息布局
	private TextView commodityNameText;
	private TextView priceText;
	private TextView marketPriceText;
	private TextView brandText;
	private TextView descText;
	private ImageView descImage;
	private View descLayout = null;
	private View actorRow = null;
	private View movieRow = null;
	private TextView actorNameText = null;
	private TextView movieNameText = null;

	private LinearLayout screenshotLayout;

	private ImageView gushiImage;
	private TextView gushiNameText;
	private TextView gushiDescText;
	private LinearLayout gushiScreenshotLayout;

	private View commentMoreButton;
	private LinearLayout commentLayout;
	private View commentEmptyView;

	private View addButton;
	private TextView buyButton;
	private LinearLayout buySelfLayout = null;
	private View onBuyButton;
	View collectButton;
	private View commentButton;
	private View commentBar;
	private View commentEditLayout = null;
	EditText commentEditText;
	private View sendButton = null;

	/**
	 * Read from the "objectid" intent extra and set to -1 when the extra is missing; onReload
	 * sends requests only when this is above zero.
	 */
	private int commodityId;
	/**
	 * Taken from the shown commodity in showCommodity; while they stay 0, clicks on the movie and
	 * actor rows do nothing.
	 */
	private int productionId;
	private int actorId;
	/**
	 * Stays null until showRecommendList finds the entry matching commodityId; share, collect and
	 * buyCommodity all return early while it is null.
	 */
	private CommodityInfo commodity;
	private List<CommodityInfo> commodities;

	/**
	 * Parsed from the picture-detail JSON; it supplies the banner, brand story, spec and model
	 * pictures, the like list and the buy-button state.
	 */
	private NewCommodityBean commodityBean;

	DataLoadingWaiter loadingWaiter;
	private KeyboardLayout keyboardLayout;

	// 图片宽度
	private int imageWidth = 0;

	/**
	 * Built lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so each show
	 * after a dismiss creates a fresh dialog.
	 */
	Dialog progressDialog;

	/**
	 * Only one gallery exists at a time; showImageDialog dismisses the old one before it creates
	 * the next.
	 */
	private ImageGalleryDialog imageDialog;

	// 规格图片列表
	List<ImageUrlsBean> specImages;
	// 模型图片列表
	List<ImageUrlsBean> modelImages;

	// 购物车加载相关
	private CartCountLoader cartHelper = null;

	// 添加至购物车动画播放
	Animation cartAnimation = null;

	/**
	 * These three are sent as the reply target by postComment; as int fields they start at 0 until
	 * something assigns them.
	 */
	int commentInfoId;
	int parentReplyId;
	int replyAccountId;

	/**
	 * Cached signed-in user, fetched again from UserManager before every action that needs an
	 * account, so a login on another page is picked up.
	 */
	private User user;
	
	// 购物车商品数量
	private int cartCount = 0;
	
	/**
	 * 购物车
	 */
	private ArrayList<ShoppingCarBean> shoppingCarList = new ArrayList<ShoppingCarBean>();
	/**
	 * 立即购买
	 */
	private void onBuy() {
		// The checks run in this order: network, then login, then cart contents. An item already
		// in the cart opens the cart page instead of being added again.
		if (!NetworkUtil.isConnected()) {
			Toast.makeText(this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		user = UserManager.getInstance().getUser();
		if (user == null) {
			LoginHelper.toLogin((Activity) this, null);
			return;
		}
		// isInCart reads shoppingCarList, so this choice is only as current as the last
		// parseShoppingCart.
		if(isInCart(commodityId)){
			//如果购物车里有此商品则打开界面
			LoginHelper.toShoppingCart(NewCommodityDetailAct.this);
			com.umeng.a.b_2.a(NewCommodityDetailAct.this,"onbuy : to CommodityShoppingCarAct ");
		}else{
			// 先将商品加入购物车
			if(cartHelper == null) {
				cartHelper = new CartCountLoader();
			}
			// This call passes false and no callback, while addToCart passes true and an
			// AddToCartCallback.
			cartHelper.addToCart(commodityId, false, this, null);
		}
	}
	/**
	 * 加载购物车信息
	 */
	final void loadShoppingCart() {
		// When offline or logged out the badge is cleared without any request; otherwise the
		// account's cart is requested.
		if(!NetworkUtil.isConnected()){
			setCartBadge(0);
		}else {
			user = UserManager.getInstance().getUser();
			if (user == null) {
				setCartBadge(0);
			}else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AccountID", user.getAccountID());
				LogUtil.log("new commodity detail act get data of shopping cart params="+ new com.c.a.j().a(params));
				HttpClient.request("http://service.example/api/GetShoppingCartIDByAccountID",params, new ShoppingCartIdCallback(this));
			}
		}
	}
	
	/**
	 * 发表评论
	 */
	private void sendComment() {
		// Each guard returns early: no network shows a toast, a non-positive id fails silently, no
		// user goes to login, and empty text shows a prompt.
		if(!NetworkUtil.isConnected()){
			Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
			return;
		}
		if (commodityId <= 0) {
			return;
		}
		
		user = UserManager.getInstance().getUser();
		if (user == null) {
			LoginHelper.toLogin((Activity) this, null);
			return;
		}
		String content = commentEditText.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		
		postComment(content);
	}
	
	/**
	 * 获取最近3条评论
	 */
	final void loadComments() {
		// Asks for the first page of three comments; showComments treats a third result only as a
		// sign that more exist.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TypeID", 1);
		params.put("ObjectID", commodityId);
		params.put("PageIndex", 1);
		params.put("PageSize", 3);
		HttpClient.request("http://service.example/api/GetObjectCommentInfoList2", params, new CommentsCallback(this));
	}
	
	/**
	 * The field is nulled even when the dialog was not showing, so a stale dialog is never reused.
	 */
	private void dismissImageDialog() {
		if (imageDialog != null && imageDialog.isShowing()) {
			imageDialog.dismiss();
		}
		imageDialog = null;
	}

	/**
	 * The dialog is reused while the field is set, and show is skipped if it is already on screen,
	 * so repeated taps do not stack dialogs.
	 */
	private void showLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new VideoPlayDialog(this, new DialogCloseListener(this));
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field makes the next showLoadingDialog build a new dialog with a fresh close
	 * listener.
	 */
	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	/**
	 * 购买
	 */
	final void buyCommodity() {
		// A commodity without a purchase link has nothing to open, so no event is logged and no
		// page is opened.
		if (commodity == null || TextUtils.isEmpty(commodity.LinkPath)) {
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("CommodityName", commodity.CommodityName);
		map.put("CommodityId", commodity.CommodityInfoID + "");
		com.umeng.a.b_2.a(this, "BuyCommodity", map, 1);
		
		LoginHelper.toWebPage(this, commodity.LinkPath, commodity.CommodityName);
	}
	
	/**
	 * 触发收藏操作
	 */
	private void toggleCollect() {
		// Does nothing until a commodity is shown; a missing user is sent to login before any
		// request goes out.
		if (commodity == null) {
			return;
		}
		
		user = UserManager.getInstance().getUser();
		if (user == null) {
			LoginHelper.toLogin((Activity) this, null);
			return;
		}
		
		// The button's selected state is the only record of whether the commodity is collected, so
		// it alone decides between remove and add.
		if (collectButton.isSelected()) { // 已经收藏
			removeCollect(commodity.CommodityInfoID);
		}else {
			addCollect(commodity.CommodityInfoID);
		}
	}

	// 供本包内的回调调用
	static void callShowImageDialog(NewCommodityDetailAct act, int pos, List list) {
		// These static forwarders let classes elsewhere in the package reach the private instance
		// methods.
		act.showImageDialog(pos, list);
	}

	static void callParseCommodityDetail(NewCommodityDetailAct act, String json) {
		act.parseCommodityDetail(json);
	}
	
	/**
	 * Ignores null. Otherwise this commodity becomes the page's commodity, the share action
	 * appears, and the collect-state, browse-record and comment requests start before the text
	 * fields are filled.
	 */
	private void showCommodity(CommodityInfo commodity) {
		if (commodity != null) {
			this.commodity = commodity;

			topBar.setActionImgVisibility(true);
			
			// 获取收藏状态
			LikeHelper.loadCollectState(collectButton, this.commodity.CommodityInfoID, 1);

			recordBrowse(commodity.CommodityInfoID);
			
			loadComments();

			// The literal text "null" counts as missing and hides the whole description block; the
			// movie and actor rows are only changed when that block is shown.
			if (TextUtils.isEmpty(commodity.BigImagePath) || "null".equals(commodity.BigImagePath)) {
				descLayout.setVisibility(View.GONE);
			}else {
				descLayout.setVisibility(View.VISIBLE);
				ImageLoader.loadImage((View) descImage, commodity.BigImagePath);
				if (TextUtils.isEmpty(commodity.ProductionName)) {
					movieRow.setVisibility(View.GONE);
				}
				else {
					movieNameText.setText(commodity.ProductionName);
				}
				if (TextUtils.isEmpty(commodity.ActorName)) {
					actorRow.setVisibility(View.GONE);
				}
				else {
					actorNameText.setText(commodity.ActorName);
				}
			}

			commodityNameText.setText(commodity.CommodityName);
			String desc = TextUtils.isEmpty(commodity.CommodityDesc) ? "" : commodity.CommodityDesc;
			this.descText.setText("单品描述: " + desc);
			String brand = TextUtils.isEmpty(commodity.Name) ? "" : commodity.Name;
			this.brandText.setText("品牌: " + brand);
			// Example: Price 99 with MarketPrice 129 shows 129 struck through beside 99. A market
			// price equal to or below the price hides the old-price text.
			if (commodity.MarketPrice <= commodity.Price) {
				this.marketPriceText.setVisibility(View.GONE);
			}else {
				this.marketPriceText.setVisibility(View.VISIBLE);
				this.marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				this.marketPriceText.setText(DisplayUtil.formatPrice(commodity.MarketPrice, commodity.Currency));
			}
			this.priceText.setText(DisplayUtil.formatPrice(commodity.Price, commodity.Currency));
			// Kept so the movie and actor row clicks in onClick can open the matching detail
			// pages.
			productionId = commodity.ProductionInfoID;
			actorId = commodity.ActorInfoID;

			Map<String, String> map = new HashMap<String, String>();
			map.put("CommodityId", commodity.CommodityInfoID + "");
			map.put("CommodityName", commodity.CommodityName);
			com.umeng.a.b_2.a(this, "BrowseCommodity", map, 1);
		}
	}
	
	private void parseCommodityDetail(String json) {
		// The parsed bean replaces any earlier one, and the whole detail section is redrawn from
		// it.
		commodityBean = new com.c.a.j().a(json, NewCommodityBean.class);
		showCommodityDetail();
	}
	
	private void reportAction(final int actionId, final int locationId) {
		List<ParaBean> paraList = new ArrayList<ParaBean>();
		// The commodity id is sent as a string under the given location id; the action id and the
		// fixed 77 pass to ActionReporter unchanged.
		paraList.add(new ParaBean(locationId, commodityId + ""));
		ActionReporter.report(actionId, 77, paraList);
	}
	
	private void showImageDialog(int pos, List<ImageUrlsBean> list) {
		// Closing the previous gallery first keeps at most one on screen. The beans are then
		// reduced to their URL strings in list order, so pos indexes the same image.
		dismissImageDialog();
		
		List<String> images = new ArrayList<String>();
		for (ImageUrlsBean bean : list) {
			images.add(bean.ImgUrl);
		}
		
		imageDialog = new ImageGalleryDialog(this, images, pos);
		imageDialog.show();
	}

	static void callShowRecommendList(NewCommodityDetailAct act, String json) {
		act.showRecommendList(json);
	}
	
	/**
	 * 显示同类推荐
	 * @param json 服务器返回的json数据
	 */
	private void showRecommendList(final String json) {
		// The list is parsed with a TypeToken subclass because a generic List type cannot be given
		// as a plain class literal.
		commodities = new com.c.a.j().a(json, new CommodityListTypeToken(this).b());

		// Old thumbnails are cleared first, so a reload does not duplicate them.
		recommendLayout.removeAllViews();

		if (commodities != null && commodities.size() > 0) {
			// With exactly one entry the recommend section is hidden; with two or more it is
			// shown.
			if (commodities.size() == 1) {
				this.recommendRhsLayout.setVisibility(View.GONE);
			}else {
				this.recommendRhsLayout.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < commodities.size(); i++) {
			CommodityInfo tmpCommodity = commodities.get(i);
			// The entry whose id matches this page is shown as the main commodity and left out of
			// the list. Every other entry becomes a thumbnail tagged with its CommodityInfo, which
			// onClick reads back on a tap.
			if (commodityId == tmpCommodity.CommodityInfoID) {
				showCommodity(tmpCommodity);
			}else {
				final View item = View.inflate(this, R.layout.list_item_commodity_img_tv, null);
				ImageView img = (ImageView) item.findViewById(R.id.list_item_commodity_img_tv_img);
				ImageLoader.loadImage((View) img, tmpCommodity.ImagePath);
				((TextView) item.findViewById(R.id.list_item_commodity_img_tv_tv)).setText(DisplayUtil.formatListPrice(tmpCommodity.Price, tmpCommodity.Currency));
				// 是否显示商品原价
				if(tmpCommodity.MarketPrice > tmpCommodity.Price){
						TextView tvOld = (TextView) item.findViewById(R.id.list_item_commodity_img_tv_tv_new);
						tvOld.setVisibility(View.VISIBLE);
						tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tvOld.setText(DisplayUtil.formatListPrice(tmpCommodity.MarketPrice, tmpCommodity.Currency));
				}
				img.setTag(tmpCommodity);
				img.setOnClickListener(this);
				recommendLayout.addView(item);
			}
		  }
		}else {
			this.recommendRhsLayout.setVisibility(View.GONE);
		}
	}

	static void callParseShoppingCart(NewCommodityDetailAct act, String json) {
		act.parseShoppingCart(json);
	}

	/**
	 * 解析购物车数据
	 * @param json 服务器返回的json数据
	 */
	private void parseShoppingCart(final String json) {
		// Reset before parsing, so a failed or empty reply leaves the badge at zero.
		com.c.a.j gson = new com.c.a.j();
		shoppingCarList.clear();
		shoppingCarList = gson.a(json, new ShoppingCarTypeToken(this).b());
		cartCount = 0;
		// A null parse result is replaced by an empty list, so isInCart can loop without a null
		// check.
		if(shoppingCarList == null){
			shoppingCarList = new ArrayList<ShoppingCarBean>();
		}
		// The badge counts quantities, not lines. Example: one entry holding items of quantity 2
		// and 1, and another holding quantity 3, gives a badge of 6.
		for (int i = 0; shoppingCarList != null && i < shoppingCarList.size(); i++) {
			for (int j = 0; shoppingCarList.get(i) != null&& j < shoppingCarList.get(i).castList.size(); j++) {
				cartCount = cartCount + shoppingCarList.get(i).castList.get(j).Quantity;
			}
		}
		setCartBadge(cartCount);
	}

	static void callShowComments(NewCommodityDetailAct act, String json) {
		act.showComments(json);
	}

	/**
	 * 发表回复
	 * @param content 回复内容
	 */
	private void postComment(final String content) {
		// The reply goes to whatever target these fields hold when send is pressed, and the
		// current user supplies AccountID.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", commentInfoId);
		params.put("ParentReplyInfoID", parentReplyId);
		params.put("ReplyAccountID", replyAccountId);
		params.put("Content", content);
		params.put("AccountID", user.getAccountID());
		// The input is cleared as soon as the request is queued, before any reply arrives.
		commentEditText.setText("");
		HttpClient.request("http://service.example/api/ReplyComment", params, new ReplyCallback(this));
	}
	/**
	 * 如果购物车中已存在相同的单品就返回true
	 */
	private boolean isInCart(int CommodityInfoID) {
		// Cart ids are stored as strings, so the int is turned into text before comparing.
		// Example: 1234 matches "1234".
		boolean isInCart = false;
		for (int i = 0; i < shoppingCarList.size(); i++) {
			for (ShoppingCarBean.CastListEntity tmpShoppingCarBean2 : shoppingCarList.get(i).castList){
				if(TextUtils.equals(tmpShoppingCarBean2.CommodityInfoID,CommodityInfoID+"")){
					isInCart = true;
					break;
				}
			}
		}
		return isInCart;
	}
	/**
	 * 购物车徽标
	 */
	private void setCartBadge(int count){
		// A count of zero or less hides the number; the count is still passed on either way.
		boolean bl = count > 0;
		topBar.setViewCarNumtxVisible(bl);
		topBar.setViewCartNumtxMessage(count);
	}
	/**
	 * 显示评论列表
	 * @param json 服务器返回的json数据
	 */
	private void showComments(String json) {
		// The list is parsed with a TypeToken subclass; a null or empty result only reveals the
		// empty view.
		List<NewCommenMovieBean> commentBeans = new com.c.a.j().a(json, new CommentListTypeToken(this).b());
		if (commentBeans == null || commentBeans.size() <= 0) {
			commentEmptyView.setVisibility(View.VISIBLE);
		}else {
			commentLayout.removeAllViews();
			commentEmptyView.setVisibility(View.GONE);
			
			int len = commentBeans.size();
			// At most two comments are drawn. Example: three returned means two shown and the
			// "more" button enabled; two returned shows both with no button.
			if (commentBeans.size() >= 3) {
				len = 2;
				commentMoreButton.setVisibility(View.VISIBLE);
				commentMoreButton.setOnClickListener(this);
			}
			
			for (int i = 0; i < len; i++) {
				NewCommenMovieBean commenMovieBean = commentBeans.get(i);
				// 楼主贴相关信息
				final View commentitem = View.inflate(this, R.layout.list_item_commodity_recreation_detail_hui, null);
				
				((UserIconInfoView) commentitem.findViewById(R.id.userview)).setUserInfo(commenMovieBean
						.GetObjectCommentInfoList.AccountID, commenMovieBean
								.GetObjectCommentInfoList.IconPath, commenMovieBean
						.GetObjectCommentInfoList.AccountName, commenMovieBean
								.GetObjectCommentInfoList.UserTime, commenMovieBean
						.GetObjectCommentInfoList.IsVerify);

				((TextView) commentitem.findViewById(R.id.list_item_recreation_text_desc_hui)).setText(commenMovieBean
						.GetObjectCommentInfoList.Content);
				View comment1Parent = commentitem.findViewById(R.id.list_item_recreation_first_comment_hui);
				final NewCommenMovieBean.GetObjectCommentInfoList tmpComment = commenMovieBean.GetObjectCommentInfoList;
				// Tapping the comment body passes that comment to CommentClickListener.
				comment1Parent.setOnClickListener(new CommentClickListener(this, tmpComment));

				// 显示评论图片
				LinearLayout imgs = (LinearLayout) commentitem.findViewById(R.id.list_item_recreation_imgs);
				// One 60dp square layout with 5dp top and bottom and 10dp right margins is shared
				// by every thumbnail of this comment.
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(60), DisplayUtil.dp2px(60));
				lParams.setMargins(0, DisplayUtil.dp2px(5), DisplayUtil.dp2px(10), DisplayUtil.dp2px(5));
				List<ImageUrlsBean> tmpList = commenMovieBean.ImageList;
				imgs.removeAllViews();
				// Each thumbnail listener carries its index and the whole list, so the gallery can
				// open on the tapped image.
				for (int j = 0; j < tmpList.size(); j++) {
					ImageUrlsBean tmpImage = tmpList.get(j);
					ImageView iv = new ImageView(this);
					iv.setScaleType(ImageView.ScaleType.CENTER);
					iv.setLayoutParams(lParams);
					imgs.addView(iv);
					ImageLoader.displayImage(iv, tmpImage.ImgUrl);
					iv.setOnClickListener(new ImageClickListener(this, j, tmpList));
				}
				
				// 回复评论内容
				List<NewCommenMovieBean.GetObjectReplyList> replyBean = commenMovieBean.GetObjectReplyList;
				LinearLayout repliesLl = (LinearLayout) commentitem
						.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				repliesLl.removeAllViews();
				// Replies are shown only when present; otherwise their container is hidden so it
				// takes no space.
				if (replyBean != null && replyBean.size() > 0) {
					repliesLl.setVisibility(View.VISIBLE);

					for (NewCommenMovieBean.GetObjectReplyList replyLists : replyBean) {
						String str = null;
						TextView textView = (TextView) View.inflate(this, R.layout.list_item_huihui_text_view, null)
								.findViewById(R.id.list_item_huihui_text_view);
						// 用户输入的内容需转义后再作为HTML解析
						String accountName = TextUtils.htmlEncode(String.valueOf(replyLists.AccountName));
						String content = TextUtils.htmlEncode(String.valueOf(replyLists.Content));
						// With no reply-to name, or one equal to the comment author, it shows "A
						// 回复: text". Otherwise it shows "A 回复 B: text", with both names coloured.
						if (TextUtils.isEmpty(replyLists.ReplyAccountName)
								|| replyLists.ReplyAccountName.equals(tmpComment.AccountName)) {
							str = "<font color=\"#ff7550\">" + accountName + "</font>" + " 回复: "
									+ content;
						} else {
							str = "<font color=\"#ff7550\">" + accountName + "</font>" + " 回复 "
									+ "<font color=\"#ff7550\">" + TextUtils.htmlEncode(String.valueOf(replyLists.ReplyAccountName)) + "</font>" + ": "
									+ content;
						}
						textView.setText(Html.fromHtml(str));
						repliesLl.addView(textView);

						// Each reply line keeps its own reply and parent comment for
						// ReplyClickListener.
						textView.setOnClickListener(new ReplyClickListener(this, replyLists, tmpComment));
					}
				}else {
					repliesLl.setVisibility(View.GONE);
				}
				commentLayout.addView(commentitem);
			}
		}
	}
	
	/**
	 * 记录浏览行为
	 */
	private void recordBrowse(final int commodityId) {
		// The null callback means the reply is ignored.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "1");
		params.put("Type", "H");
		params.put("ObjectID", commodityId);
		params.put("AccountID", 4513);
		HttpClient.request("http://service.example/api/UpdateObjectLevel", params, (HttpCallback) null);
	}
	
	/**
	 * 添加收藏
	 */
	private void addCollect(final int commodityId) {
		// Has no user check of its own; it relies on toggleCollect having just loaded a non-null
		// user.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "1");
		params.put("Type", "C");
		params.put("ObjectID", commodityId);
		params.put("AccountID", user.getAccountID());
		HttpClient.request("http://service.example/api/UpdateObjectLevel", params, new AddCollectCallback(this));
	}
	
	/**
	 * 删除收藏
	 */
	private void removeCollect(final int commodityId) {
		// Unlike addCollect, this guards against a missing user itself.
		if (user == null) {
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "1");
		params.put("Type", "C");
		params.put("ObjectID", commodityId);
		params.put("AccountID", user.getAccountID());
		HttpClient.request("http://service.example/api/RemoveObjectCollection", params, new RemoveCollectCallback(this));
	}

	private void bindViews() {
		// Must run after setContentView in initContent, since every lookup searches the inflated
		// layout.
		keyboardLayout = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
		scrollView = (MyScrollView) findViewById(R.id.act_new_commodity_scrol);
		bannerPager = (ViewPager) findViewById(R.id.act_new_commodity_banner_vp);
		bannerPoints = (RadioGroup) findViewById(R.id.act_new_commodity_banner_ll_point);

		recommendRhsLayout = findViewById(R.id.act_new_commodity_tuijian_rhs_ll);
		recommendLayout = (LinearLayout) findViewById(R.id.act_new_commodity_tuijian_ll_imgs);

		likeRhsLayout = findViewById(R.id.act_new_commodity_like_rhs_ll);
		likeLayout = (LinearLayout) findViewById(R.id.act_new_commodity_like_ll_imgs);

		// 单品描述信息布局
		commodityNameText = (TextView) findViewById(R.id.act_new_commoditY_desc_name);
		priceText = (TextView) findViewById(R.id.act_new_commoditY_desc_picre);
		marketPriceText = (TextView) findViewById(R.id.act_new_commoditY_desc_picre_new);
		brandText = (TextView) findViewById(R.id.act_new_commoditY_desc_pin_pai);
		descText = (TextView) findViewById(R.id.act_new_commoditY_desc_desc);
		descImage = (ImageView) findViewById(R.id.act_new_commoditY_desc_img);
		descLayout = findViewById(R.id.act_new_commodity_desc_ll);
		actorRow = findViewById(R.id.act_new_commodity_desc_actor_rl);
		movieRow = findViewById(R.id.act_new_commodity_desc_movie_rl);
		actorNameText = (TextView) findViewById(R.id.act_new_commodity_desc_actor_tv);
		movieNameText = (TextView) findViewById(R.id.act_new_commodity_desc_movie_tv);

		screenshotLayout = (LinearLayout) findViewById(R.id.act_new_commodity_screenshort_ll);

		gushiImage = (ImageView) findViewById(R.id.act_new_commodity_gushi_img);
		gushiNameText = (TextView) findViewById(R.id.act_new_commodity_gushi_name);
		gushiDescText = (TextView) findViewById(R.id.act_new_commodity_gushi_desc);
		gushiScreenshotLayout = (LinearLayout) findViewById(R.id.act_new_commodity_gushi_screenshort_ll);

		commentMoreButton = findViewById(R.id.act_new_commodity_comment_more_btn);
		commentLayout = (LinearLayout) findViewById(R.id.act_new_commodity_comment_ll);
		commentEmptyView = findViewById(R.id.act_new_commodity_comment_ll_no_data);

		commentBar = findViewById(R.id.act_product_detail_comment_ll);
		commentButton = findViewById(R.id.act_product_detail_comment_btn);
		collectButton = findViewById(R.id.act_product_detail_collect);
		buyButton = (TextView) findViewById(R.id.act_product_detail_buy);
		buySelfLayout = (LinearLayout) findViewById(R.id.act_product_detail_buyself_ll);
		addButton = findViewById(R.id.act_product_detail_btn_add);
		onBuyButton = findViewById(R.id.act_product_detail_btn_onbuy);
		cartIcon = (ImageView) findViewById(R.id.act_product_detail_iv_cart_icon);
		// Hidden as soon as it is bound.
		cartIcon.setVisibility(View.GONE);

		commentEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEditText = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);

		loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
	}

	private void setListeners() {
		// Depends on bindViews having run, because every view used here is set there. The top bar
		// gets its listeners in initTopBar.
		scrollView.setOnScrollListener(this);
		keyboardLayout.setOnkbdStateListener(this);
		actorRow.setOnClickListener(this);
		movieRow.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		onBuyButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		bannerPager.a(this);

		loadingWaiter.setOnReloadingListener(this);

	}

	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setContentBackgroundColor(android.R.color.transparent);
		topBar.setContentBackgroundResource(R.drawable.detail_pic_shadow);
		topBar.setTitleVisibility(true);
		topBar.setTitle("单品详情");
		// The title and background start fully transparent; onScroll raises their alpha as the
		// page scrolls.
		topBar.getTvTitle().setAlpha(0);
		topBar.setBgAlpha(0);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionImgVisibility(false);
		// The action image is the share button, hidden until showCommodity has a commodity to
		// share.
		topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
		topBar.setOnActionImgListener(this);
		// 购物车
		topBar.setViewCartVisible(true);
		topBar.setViewCarNumtxVisible(false);
		topBar.setViewCartIconImage(R.drawable.mall_btn_cart_selector);
		topBar.setViewCarRlListener(this);
	}

	/**
	 * 加载图文详情 图片
	 */
	private void loadCommodityPics() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends only the commodity id; the result feeds the commodity bean that
		// showCommodityDetail renders.
		params.put("CommodityInfoID", commodityId);
		HttpClient.request("http://service.example/api/GetCommodityPicInfo1", params, new CommodityPicCallback(this));
	}

	/**
	 * 显示图文详情
	 */
	private void showCommodityDetail() {
		// Each section is rebuilt from scratch, so a reload replaces views instead of adding to
		// them. Nothing happens while the bean is null.
		if (commodityBean != null) {
			likeLayout.removeAllViews(); // 先移除全部
			// 喜欢列表
			if (commodityBean.RecommendImageList != null && commodityBean.RecommendImageList.size() > 0) {
				likeRhsLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < commodityBean.RecommendImageList.size(); i++) {
					NewCommodityBean.CommodityBean bean = commodityBean.RecommendImageList.get(i);
					final View item = View.inflate(this, R.layout.list_item_commodity_img_tv, null);
					ImageView img = (ImageView) item.findViewById(R.id.list_item_commodity_img_tv_img);

					ImageLoader.loadImage((View) img, bean.ImgUrl);
					((TextView) item.findViewById(R.id.list_item_commodity_img_tv_tv)).setText(DisplayUtil.formatPrice(
							bean.Price, bean.Coin));
					int version = bean.Version;
					int commodityId = bean.ID;
					// Each like-list thumbnail carries its own version and id, so a tap opens that
					// commodity.
					img.setOnClickListener(new RecommendClickListener(this, version, commodityId));
					likeLayout.addView(item);
				}
			}else {
				likeRhsLayout.setVisibility(View.GONE);
			}

			// banner
			if (commodityBean.NormalImage != null && commodityBean.NormalImage.size() > 0) {
				// A new adapter is set on each call, and its image clicks come back to
				// onImageClick.
				BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(commodityBean.NormalImage);
				bannerPager.setAdapter(bannerPagerAdapter);
				bannerPagerAdapter.setOnImageClickListener(this);
				
				// 清空之前的所有RadioButton
				bannerPoints.removeAllViews();
				// 添加轮播指示点
				if(commodityBean.NormalImage.size() > 1){
					// Example: if 5dp is 15px, each dot is 15px square with 7px side margins,
					// since integer division rounds 7.5 down.
					int dimen = DisplayUtil.dp2px(5);
					RadioGroup.LayoutParams lParams = new RadioGroup.LayoutParams(dimen, dimen, 1);
					int leftMargin = dimen / 2;
					lParams.setMargins(leftMargin, 0, leftMargin, 0);
					bannerPoints.setVisibility(View.VISIBLE);
					for (int i = 0; i < commodityBean.NormalImage.size(); i++) {
						RadioButton view = (RadioButton) View.inflate(this, R.layout.widget_commodity_detail_banner_rb, null);
						bannerPoints.addView(view, lParams);
					}
					((RadioButton) bannerPoints.getChildAt(0)).setChecked(true);
				}
			}

			// 品牌故事
			View view_gushi = findViewById(R.id.act_new_commodity_gushi_more);
			// A non-positive brand id hides the "more" link; the name, description and logo are
			// still filled in.
			view_gushi.setVisibility(commodityBean.BrandConfigInfoID <= 0 ? View.GONE : View.VISIBLE);

			gushiNameText.setText(commodityBean.Name);
			gushiDescText.setText(commodityBean.BrandDesc);

			if (!TextUtils.isEmpty(commodityBean.LogoIamge)) {
				ImageLoader.displayImage(gushiImage, commodityBean.LogoIamge);
			}
			
			gushiImage.setOnClickListener(this);
			gushiNameText.setOnClickListener(this);
			
			List<ImageUrlsBean> urlList = commodityBean.BrandDescImageList;
			if (urlList == null || urlList.size() <= 0) {
				gushiScreenshotLayout.setVisibility(View.GONE);
			}else {
				gushiScreenshotLayout.setVisibility(View.VISIBLE);
				gushiScreenshotLayout.removeAllViews();
				for (int i = 0; i < urlList.size(); i++) {
					ImageUrlsBean bean = urlList.get(i);
					ImageView img = new ImageView(this);
					// Height follows the image's aspect ratio. Example: imageWidth 1020 and a
					// 600x900 image give 1020*900/600 = 1530. The multiply comes first so integer
					// division does not truncate the ratio to 0 or 1.
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(imageWidth, imageWidth
							* bean.Height / bean.Width);
					lParams.setMargins(0, 0, 0, DisplayUtil.dp2px(2));
					img.setLayoutParams(lParams);
					gushiScreenshotLayout.addView(img);

					ImageLoader.displayImage(img, bean.ImgUrl + "@600w");
				}
			}

			// 图文详情

			specImages = commodityBean.SpecificationsImage != null ? commodityBean.SpecificationsImage : new ArrayList<ImageUrlsBean>();
			// Null lists become empty ones so the size checks and loops below need no null checks,
			// and the fields always hold a list after this point.
			modelImages = commodityBean.ModelImage != null ? commodityBean.ModelImage : new ArrayList<ImageUrlsBean>();
			if (specImages.size() <= 0 && modelImages.size() <= 0) {
				screenshotLayout.setVisibility(View.GONE);
			}else {
				screenshotLayout.setVisibility(View.VISIBLE);
				screenshotLayout.removeAllViews();
				// Spec images come first and model images follow in the same layout. Each click
				// listener gets its index within its own list, not within the layout.
				for (int i = 0; i < specImages.size(); i++) {
					ImageUrlsBean imgBean = specImages.get(i);

					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth * imgBean.Height
							/ imgBean.Width));
					screenshotLayout.addView(img);
					ImageLoader.displayImage(img, imgBean.ImgUrl + "@600w");

					img.setOnClickListener(new SpecImageClickListener(this, i));
				}
				for (int i = 0; i < modelImages.size(); i++) {
					ImageUrlsBean imgBean = modelImages.get(i);

					ImageView img = new ImageView(this);
					img.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth * imgBean.Height
							/ imgBean.Width));
					screenshotLayout.addView(img);

					ImageLoader.displayImage(img, imgBean.ImgUrl + "@600w");
					img.setOnClickListener(new ModelImageClickListener(this, i));
				}
			}

			// Runs last, after the bean has been fully rendered.
			updateBuyButton();
		}
	}
	/**
	 * 购买按钮状态
	 */
	private void updateBuyButton() {
		// There are three states. A null SaleAccountID shows an enabled "去购买" button. A seller
		// with state "1" shows the add and buy-now layout. A seller with any other state shows a
		// disabled "已下架" button.
		if (commodityBean != null) {
			String saleAccountID = commodityBean.SaleAccountID;
			LogUtil.log(saleAccountID+" ; "+commodityBean.CommodityState);
			if (saleAccountID == null) {
				buyButton.setVisibility(View.VISIBLE);
				buyButton.setEnabled(true);
				buyButton.setText("去购买");
				buySelfLayout.setVisibility(View.GONE);
			} else if (saleAccountID != null && TextUtils.equals(commodityBean.CommodityState, "1")) {
				buyButton.setVisibility(View.GONE);
				buySelfLayout.setVisibility(View.VISIBLE);
			} else if (saleAccountID != null && !TextUtils.equals(commodityBean.CommodityState, "1")) {
				buyButton.setVisibility(View.VISIBLE);
				buyButton.setEnabled(false);
				buyButton.setText("已下架");
				buySelfLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取同类商品
	 */
	private void loadSimilarCommodities() {
		// The waiting view starts here, so only the similar-items request is tied to the loading
		// indicator.
		loadingWaiter.startLoading();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommodityInfoID", commodityId);
		HttpClient.request("http://service.example/api/SimilarCommoditysByCommodityInfoID3", params, new SimilarCommodityCallback(this));
	}

	/**
	 * The same network and login gates as onBuy apply, but the item is always sent to the cart,
	 * even if it is already there.
	 */
	private void addToCart() {
		if (!NetworkUtil.isConnected()) {
			Toast.makeText(this, "请检查网络连接...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		user = UserManager.getInstance().getUser();
		if(user == null){
			LoginHelper.toLogin((Activity) this, null);
			return;
		}
		
		if(cartHelper == null) {
			cartHelper = new CartCountLoader();
		}
		// The loader is created once and reused by onBuy and addToCart.
		cartHelper.addToCart(commodityId, true, this, new AddToCartCallback(this));
	}

	final void initCartAnimation() {
		// The animation is loaded from resources each time this runs, and its listener is given
		// this activity.
		cartAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_animation);
		cartAnimation.setAnimationListener(new CartAnimationListener(this));
	}

	@Override
	public void a(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onKeyboardStateChanged(int keyboardHeight, int keyboardVisibleHeight) {
		// Only -3 and -2 are handled. In the -3 case the edit bar opens only if the visible height
		// leaves more than a third of the screen uncovered. Example: on a 1920px screen, 1000
		// visible gives 920 > 640, so it opens. In the -2 case the comment bar returns and the
		// draft is discarded.
		switch (keyboardHeight) {
			case -3:
				if (screenHeight - keyboardVisibleHeight > screenHeight / 3) {
					commentBar.setVisibility(View.GONE);
					commentEditLayout.setVisibility(View.VISIBLE);
		
					commentEditText.setFocusable(true);
					commentEditText.requestFocus();
				}
				break;
	
			case -2:
				commentBar.setVisibility(View.VISIBLE);
	
				commentEditText.setText("");
				commentEditText.setHint(R.string.comment_edit_hint);
				commentEditLayout.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
	}

	@Override
	public void onImageClick(int position, List<ImageUrlsBean> lists) {
		showImageDialog(position, lists);
	}

	@Override
	public void onClick(View v, boolean again) {
		// All clicks from views bound to this activity arrive here and are routed by view id; ids
		// with no case are ignored.
		switch (v.getId()) {
			case R.id.list_item_recreation_hui_send_btn:
				sendComment();
				break;
	
			case R.id.act_product_detail_comment_btn: {
				// An id of zero or less means there is no commodity to comment on, so nothing
				// opens.
				if (commodityId > 0) {
					LoginHelper.toPostComment(this, 1, commodityId);
				}
				break;
			}
			case R.id.act_product_detail_collect: {
				toggleCollect();
				break;
			}
			case R.id.act_product_detail_buy: {
				// Shows the loading dialog and reports the action; no purchase page is opened from
				// this case.
				showLoadingDialog();
				// 记录购买行为
				reportAction(104, 4);
				break;
			}
			case R.id.act_new_commodity_desc_actor_rl: {
				if (actorId > 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", actorId);
					LoginHelper.toActorDetail((Activity) this, bundle);
				}
				break;
			}
			case R.id.act_new_commodity_desc_movie_rl: {
				if (productionId > 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", productionId);
					LoginHelper.toMovieDetail((Activity) this, bundle);
				}
				break;
			}
			case R.id.act_new_commodity_gushi_img:
			case R.id.act_new_commodity_gushi_name:
				// 品牌故事
				if (commodityBean != null) {
					LoginHelper.toBrandStory(this, commodityBean.BrandConfigInfoID);
				}
				break;
			case R.id.act_new_commodity_comment_more_btn: {
				LoginHelper.toCommentList(this, 1, commodityId);
				break;
			}
			// 添加至购物车
			case R.id.act_product_detail_btn_add:
				// The action is reported even when addToCart stops early for no network or no
				// login.
				addToCart();
				reportAction(102, 2);
				break;
	
			// 立即购买
			case R.id.act_product_detail_btn_onbuy:
				onBuy();
				reportAction(103, 3);
				break;
	
			// 返回
			case R.id.top_bar_back:
				onBackPressed();
				break;
	
			// 单品图片，文字
			case R.id.list_item_commodity_img_tv_img: {
				// The tag was set in showRecommendList; only those thumbnails carry this id with a
				// CommodityInfo tag.
				CommodityInfo commodityInfo = (CommodityInfo) v.getTag();
				LoginHelper.toCommodityDetail((Context) this, commodityInfo.CommodityVersion, commodityInfo.CommodityInfoID);
				break;
			}
	
			// 分享
			case R.id.top_bar_action_img:
				if (commodity != null) {
					// The share link is built from the commodity id; sharing is skipped until a
					// commodity is shown.
					NewSharePageAct.launch(this, 4, commodity.CommodityName, commodity.CommodityDesc,
							commodity.ImagePath, "http://service.example/Share/CommodityDetail?CommodityInfoID=" + commodity.CommodityInfoID, "单品");
				}
				break;

			case R.id.top_bar_cart_rl: {
				com.umeng.a.b_2.a(this, "open shoppingcart: to CommodityShoppingCarAct ");
				LoginHelper.toShoppingCart(this);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onScroll(MyScrollView myScrollView, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		// Alpha grows linearly with the vertical offset over 270dp. Example: if 270dp is 810px, a
		// scroll of 405px gives 0.5, and offsets past 810px give values above 1.
		float alpha = (float) paramInt2 / DisplayUtil.dp2px(270);
		topBar.setBgAlpha(alpha);
		com.d.c.a_2.a(topBar.getTvTitle(), alpha);
	}

	@Override
	public void b(int position) {
		// Positions without a dot, as with a single-image banner that has no dots, leave rb null
		// and change nothing.
		RadioButton rb = (RadioButton) bannerPoints.getChildAt(position);
		if(rb != null) rb.setChecked(true);
	}

	@Override
	protected void initContent() {
		// The layout must be set before the top bar and views are looked up, and views must be
		// bound before listeners are attached.
		setContentView(R.layout.activity_new_commodity_detail);
		initTopBar();
		bindViews();
		setListeners();
	}

	@Override
	protected void reloadData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves -1, and no request is made.
			commodityId = intent.getIntExtra("objectid", -1);
			if (commodityId != -1) {
				// Set before onReload so the detail pictures have a width. Example: screenWidth
				// 1080 and 20dp as 60px give 1020.
				imageWidth = BaseActivity.screenWidth - DisplayUtil.dp2px(20);

				onReload();
			}
		}
	}

	@Override
	public void onReload() {
		// The three requests are independent and start together; each one fills its own part of
		// the page.
		if (commodityId > 0) {
			loadSimilarCommodities();
			loadCommodityPics();
			loadShoppingCart();
		}
	}

	@Override
	public void hideContent() {
		scrollView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result only refreshes the cached user and skips the superclass. Any other result
		// passes on to super, and request code 102 also reloads the comments.
		if (LoginHelper.isLoginResult(resultCode)) {
			user = UserManager.getInstance().getUser();
		} else {
			// 刷新评论
			if (requestCode == 102) {
				loadComments();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// 关闭所有dialog
		dismissLoadingDialog();
		dismissImageDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("NewCommodityDetailAct OnResume");
		// Reloading the cart on every resume keeps the badge and isInCart current after returning
		// from the cart page.
		loadShoppingCart();
		reportAction(82, 14);
	}

	@Override
	public void showContent() {
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNoData() {

	}

}
