/*
 * Shows one commodity's detail page: a header with images, names, price and collect, buy and share
 * actions, a strip of similar commodities, and a paged comment list with inline replies. Loading
 * starts with requestSimilar for the "objectid" extra. loadSimilarCommodities rebuilds the strip
 * and, for the entry whose id equals objectId, calls bindCommodity, which stores commodityInfo,
 * fills the header and starts the first comment page. commodityInfo must be set before
 * requestComments runs, since the request reads its id, and most actions do nothing until then.
 * New comments are written in SendTopicAct and reload the list when it returns with request code
 * 102; replies are posted from the keyboard-driven edit box here.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.ImageGalleryDialog;
import com.jalnovo.dialog.VideoPlayDialog;
import com.jalnovo.engine.ApiCallback;
import com.jalnovo.engine.HttpClient;
import com.jalnovo.engine.ImageLoader;
import com.jalnovo.engine.LikeHelper;
import com.jalnovo.engine.LoginHelper;
import com.jalnovo.engine.UserManager;
import com.jalnovo.utils.DisplayUtil;
import com.jalnovo.utils.NetworkUtil;
import com.jalnovo.widget.ActionListener;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情页
 */
public class CommodityDetailAct extends SwipeBackActivity implements ReloadListener, ActionListener {

    private ImageView posterImage;

    private ImageView productImage;

    private View genuineBadge;

    private TextView movieName;

    private TextView actorsName;

    private TextView commodityName;

    private TextView commodityDesc;

    private TextView priceText;

    private TextView brandName;

    private View buyButton;

    private View collectButton;

    /**
     * 根据不同加载状态切换显示不同的view
     */
    DataLoadingWaiter loadingWaiter;

    /**
     * 当前商品信息
     */
    private CommodityInfo commodityInfo;

    /**
     * Cached current user, refreshed on a login result and by openCommentSender and sendReply;
     * postReply reads its account id.
     */
    private User user;

    /**
     * 标记是否正在加载评论数据，防止重复请求
     */
    boolean loadingComments;

    /**
     * 是否最末页数据
     */
    private boolean noMoreData;

    /**
     * 当前商品Id
     */
    private int objectId;

    /**
     * 购买对话框
     */
    VideoPlayDialog buyDialog;

    /**
     * 商品大图预览框
     */
    private ImageGalleryDialog imagePreviewDialog;

    /**
     * 回复评论
     */
    int commentInfoId;

    /**
     * Together with commentInfoId and replyAccountId, the reply target that postReply sends as it
     * stands.
     */
    int parentReplyInfoId;

    int replyAccountId;

    /**
     * 如果是根据推送消息进入的
     */
    private boolean isPush = false;

    /**
     * 键盘布局，用于输入回复评论
     */
    private KeyboardLayout keyboardLayout;

    private NewNormalTopBar topBar;
    /**
     * 评论发布功能的容器
     */
    private View commentLayout;

    /**
     * 发表评论的按钮
     */
    private View commentButton;
    /**
     * 回复布局
     */
    private View replyEditLayout;

    /**
     * 回复输入框
     */
    EditText replyEdit;

    /**
     * 回复的发送按钮
     */
    private View replySendButton;

    /**
     * 评论列表
     */
    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    /**
     * 当前商品所属的作品ID 明星ID
     */
    private int productionId = -1, actorId = -1;

    /**
     * 当前页码
     */
    private int pageIndex = 1;

    /**
     * 评论列表的适配器
     */
    private CommodityCommentAdapter commentAdapter;

    /**
     * 相似商品
     */
    private List<CommodityInfo> similarCommodities;

    /**
     * Inflated in initHeader as the source of the poster, names and similar-commodity container.
     */
    View headerView;

    /**
     * Container for the similar-commodity strip, emptied and refilled on each load.
     */
    LinearLayout approximateLayout;

    @Override
    protected void initContentView() {
        // initHeader creates the RecyclerView and the other views, so it must run before
        // bindListeners and before the adapter is set.
        setContentView(R.layout.activity_commodity_detail);
        initTopBar();
        initHeader();
        bindListeners();

        commentAdapter = new CommodityCommentAdapter(this);
        recyclerView.setAdapter(commentAdapter);

    }

    @Override
    protected void initData() {
        // Nothing is requested when the "objectid" extra is missing.
        Intent intent = getIntent();
        objectId = intent.getIntExtra("objectid", -1);
        isPush = intent.getBooleanExtra("is_push", false);
        if (objectId != -1) {
            requestSimilar();
        }

    }

    @Override
    public void resetAndReload() {
        // Reloading restarts the whole chain from the similar list, which binds the commodity
        // again and so reloads the comments.
        if (objectId != -1) {
            requestSimilar();
        }
    }

    @Override
    public void hideList() {
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result only refreshes the cached user and skips super; any other result reloads
        // comments for request code 102 and is then passed to super.
        if (LoginHelper.isLoginResult(resultCode)) {
            user = UserManager.getInstance().getCurrentUser();
        } else {
            if (requestCode == 102) {
                reloadComments();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a push with nothing below it in the task, the main screen is started
        // first so that back stays inside the app.
        if (isTaskRoot() && isPush) {
            LoginHelper.toMain(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.top_bar_back:
                onBackPressed();
                break;

            case R.id.list_item_recreation_hui_send_btn:
                sendReply();
                break;

            case R.id.act_product_detail_movie_name:
                // productionId and actorId start at -1 and only become positive after
                // bindCommodity, so these links do nothing before data arrives.
                if (productionId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", productionId);
                    LoginHelper.toProductionDetail(this, bundle);
                }
                break;
            case R.id.act_product_detail_actors_name:
                if (actorId > 0 && actorId != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", actorId);
                    LoginHelper.toActorDetail(this, bundle);
                }

                break;
            case R.id.act_product_detail_buy:
                showBuyDialog();
                break;
            case R.id.act_product_detail_collect:
                if (commodityInfo != null) {
                    // Collect uses object type 1 with the bound commodity's id.
                    LikeHelper.toggleCollect(this, 1, commodityInfo.CommodityInfoID, null, collectButton);
                }
                break;
            case R.id.top_bar_action_img:
                if (commodityInfo != null) {
                    // The share link carries the commodity id as a query parameter.
                    NewSharePageAct.launch(this, 4, commodityInfo.CommodityName,
                            commodityInfo.CommodityDesc, commodityInfo.ImagePath, "http://backend.example/Share/CommodityDetail?CommodityInfoID=" + commodityInfo.CommodityInfoID, "单品");
                }
                break;
            case R.id.act_product_detail_comment_btn:
                openCommentSender();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //关闭购买对话框
        dismissBuyDialog();
        //关闭商品大图预览框
        dismissImageDialog();
        super.onDestroy();
    }

    /**
     * 取消大图浏览框
     */
    private void dismissImageDialog() {

        if (imagePreviewDialog != null && imagePreviewDialog.isShowing()) {
            imagePreviewDialog.dismiss();
        }

        // Nulling the field means the next preview builds a new dialog instead of reusing a
        // dismissed one.
        imagePreviewDialog = null;
    }

    /**
     * 绑定各种事件
     */

    private void bindListeners() {
        // The activity handles every click, the keyboard state, reloads and scrolling for the
        // comment list.
        keyboardLayout.setOnkbdStateListener(this);
        movieName.setOnClickListener(this);
        actorsName.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        replySendButton.setOnClickListener(this);
        loadingWaiter.setOnReloadingListener(this);
        recyclerView.setOnScrollListener(new CommodityScrollListener(this));

    }

    private void initHeader() {

        headerView = View.inflate(this, R.layout.list_item_commodity_detail_header, null);

        approximateLayout = (LinearLayout) headerView.findViewById(R.id.product_approximate);

        // The poster keeps a fixed aspect ratio, e.g. width 1080 gives height (int) 662.4 = 662.
        int width = screenWidth;
        double scale = 0.6133333333333333;
        int height = (int) (width * scale);

        posterImage = (ImageView) headerView.findViewById(R.id.act_product_detail_poster);
        LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(width, height);
        posterImage.setLayoutParams(posterParams);

        productImage = (ImageView) headerView.findViewById(R.id.act_product_detail_img);

        genuineBadge = headerView.findViewById(R.id.act_product_detail_yuan_pin);

        movieName = (TextView) headerView.findViewById(R.id.act_product_detail_movie_name);

        actorsName = (TextView) headerView.findViewById(R.id.act_product_detail_actors_name);

        commodityName = (TextView) headerView.findViewById(R.id.act_product_detail_commodity_name);

        commodityDesc = (TextView) headerView.findViewById(R.id.act_product_detail_pingpai_desc);

        brandName = (TextView) headerView.findViewById(R.id.act_product_detail_pingpai_name);

        // The views from here on come from the activity layout, not from the inflated header.
        keyboardLayout = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
        commentLayout = findViewById(R.id.act_product_detail_comment_ll);
        commentButton = findViewById(R.id.act_product_detail_comment_btn);
        buyButton = findViewById(R.id.act_product_detail_buy);
        collectButton = findViewById(R.id.act_product_detail_collect);
        priceText = (TextView) findViewById(R.id.act_product_detail_price);
        replyEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
        replyEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
        replySendButton = findViewById(R.id.list_item_recreation_hui_send_btn);

        recyclerView = (RecyclerView) findViewById(R.id.act_product_detail_recycler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);

    }

    private void initTopBar() {

        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_product_detail);
        // The share icon stays hidden until bindCommodity has a commodity to share.
        topBar.setActionImgVisibility(false);
        topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
        topBar.setOnActionImgListener(this);
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    private void updateObjectLevel(int objectId) {

        // Posts fixed Object, Type and AccountID values with the commodity id; a null callback is
        // passed, so no response is handled here.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("Object", "1");
        param.put("Type", "H");
        param.put("ObjectID", objectId);
        param.put("AccountID", 4513);

        HttpClient.post("http://backend.example/api/UpdateObjectLevel", param, (ApiCallback) null);

    }

    private void showImagePreview(int index, List<ImageUrlsBean> imageUrls) {
        dismissImageDialog();
        // Image URLs are collected in list order, and index chooses which one the gallery opens
        // on.
        List<String> imageList = new ArrayList<String>();

        for (ImageUrlsBean commodityImg : imageUrls) {
            imageList.add(commodityImg.ImgUrl);
        }

        imagePreviewDialog = new ImageGalleryDialog(this, imageList, index);
        imagePreviewDialog.show();
    }

    private void bindCommodity(CommodityInfo commodityInfo) {

        if (commodityInfo != null) {
            // Stored first because reloadComments, called below, leads to requestComments, which
            // reads commodityInfo.CommodityInfoID.
            this.commodityInfo = commodityInfo;

            topBar.setActionImgVisibility(true);
            LikeHelper.refreshCollectState(collectButton, commodityInfo.CommodityInfoID, 1);
            updateObjectLevel(commodityInfo.CommodityInfoID);

            reloadComments();

            ImageLoader.loadImage((View) posterImage, commodityInfo.BigImagePath);

            if (commodityInfo.IsTrue) {
                genuineBadge.setVisibility(View.VISIBLE);
            } else {
                genuineBadge.setVisibility(View.INVISIBLE);
            }

            ImageLoader.loadIcon(productImage, commodityInfo.ImagePath);

            movieName.setText(commodityInfo.ProductionName);
            actorsName.setText(commodityInfo.ActorName);
            commodityName.setText(commodityInfo.CommodityName);
            commodityDesc.setText(commodityInfo.CommodityDesc);
            brandName.setText(commodityInfo.Name);
            priceText.setText(DisplayUtil.formatPrice(commodityInfo.Price, commodityInfo.Currency));

            // Saved for the movie and actor name clicks.
            productionId = commodityInfo.ProductionInfoID;
            actorId = commodityInfo.ActorInfoID;

            Map<String, String> commodityParams = new HashMap<>();
            commodityParams.put("CommodityId", commodityInfo.CommodityInfoID + "");
            commodityParams.put("CommodityName", commodityInfo.CommodityName);
            // Records a browse analytics event with value 1 for this commodity.
            MobclickAgent.onEventValue(this, "BrowseCommodity", commodityParams, 1);
        }
    }

    private void loadSimilarCommodities(String jsonStr) {
        Gson gson = new Gson();
        similarCommodities = (List) gson.fromJson(jsonStr, new SimilarCommodityTypeToken(this).getType());

        // Emptied on every call so repeated loads do not stack duplicate entries.
        approximateLayout.removeAllViews();

        if (this.similarCommodities != null && this.similarCommodities.size() > 0) {
            for (int i = 0; i < similarCommodities.size(); i++) {

                CommodityInfo commodity = this.similarCommodities.get(i);

                View commodityView = View.inflate(this, R.layout.products_list_item, null);

                ImageView img = (ImageView) commodityView.findViewById(R.id.prod_item_img);

                ImageLoader.loadImage((View) img, commodity.ImagePath);

                View genuineBadge = commodityView.findViewById(R.id.prod_item_yuan_ping);

                if (commodity.IsTrue) {
                    genuineBadge.setVisibility(View.VISIBLE);
                } else {
                    genuineBadge.setVisibility(View.INVISIBLE);
                }

                commodityView.setOnClickListener(new CommodityClickListener(this, commodity));

                approximateLayout.addView(commodityView);

                // The entry matching objectId is highlighted and bound. If none matches,
                // bindCommodity is not called, commodityInfo stays unchanged and no comments are
                // requested.
                if (this.objectId == commodity.CommodityInfoID) {
                    commodityView.setSelected(true);
                    bindCommodity(commodity);
                }
            }
        }

    }

    private void loadComments(String jsonStr) {
        Gson gson = new Gson();
        List commentInfos = (List) gson.fromJson(jsonStr, new CommodityCommentTypeToken(this).getType());

        if (commentInfos != null && commentInfos.size() > 0) {

            // A page shorter than 8 is the last one, e.g. 3 items set noMoreData while they are
            // still appended.
            if (commentInfos.size() < 8) {
                noMoreData = true;
            }

            // Always appends, because reloadComments empties the list before page 1 is requested.
            commentAdapter.addData(commentInfos);

            pageIndex++;

        } else {
            noMoreData = true;
        }
    }

    final void reloadComments() {
        // Removal is reported to the adapter before its list is cleared; the guards and page
        // number are then reset so that page 1 can be requested.
        commentAdapter.notifyItemRangeRemoved(1, commentAdapter.getItemCount());
        commentAdapter.getDataList().clear();
        noMoreData = false;
        loadingComments = false;
        pageIndex = 1;
        requestComments();
    }

    final void loadMoreComments() {
        // Fetches the next page using the current paging state; nothing is reset.
        requestComments();
    }

    private void postReply(String content) {

        // No in-flight flag guards this post, and the input is cleared before the request is sent.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("CommentInfoID", commentInfoId);
        param.put("ParentReplyInfoID", parentReplyInfoId);
        param.put("ReplyAccountID", replyAccountId);
        param.put("Content", content);
        param.put("AccountID", user.getAccountID());
        replyEdit.setText("");

        HttpClient.post("http://backend.example/api/ReplyComment", param, new SubmitReplyCallback(this));
    }

    /**
     * 请求相似商品
     */
    private void requestSimilar() {
        // The full-screen loading view covers the page until the similar list arrives.
        loadingWaiter.showLoading();

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("CommodityInfoID", objectId);

        HttpClient.post("http://backend.example/api/SimilarCommoditysByCommodityInfoID3", param, new SimilarCallback(this));
    }

    private void requestComments() {
        // Skipped while a page is in flight or after the last page; reloadComments clears both
        // flags.
        if (!loadingComments && !noMoreData) {
            loadingComments = true;

            Map<String, Object> param = new HashMap<String, Object>();
            // TypeID 1 is the same object type passed to SendTopicAct as "typeId".
            param.put("TypeID", 1);
            param.put("ObjectID", commodityInfo.CommodityInfoID);
            param.put("PageIndex", pageIndex);
            param.put("PageSize", 8);

            HttpClient.post("http://backend.example/api/GetObjectCommentInfoList2", param, new CommodityCommentsCallback(this));
        }
    }

    private void showBuyDialog() {
        // Created lazily and reused; dismissBuyDialog drops it so the next show builds a new one.
        if (buyDialog == null) {
            buyDialog = new VideoPlayDialog(this, new BuyDialogListener(this));
        }

        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }

    }

    private void dismissBuyDialog() {
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so onDestroy leaves no reference behind.
        buyDialog = null;
    }

    final void buyCommodity() {
        // Does nothing without a bound commodity that has a link; otherwise it logs a buy event
        // and then opens the link in a web page.
        if (commodityInfo != null && !TextUtils.isEmpty(commodityInfo.LinkPath)) {
            Map<String, String> buyCommodity = new HashMap<>();
            buyCommodity.put("CommodityName", commodityInfo.CommodityName);
            buyCommodity.put("CommodityId", commodityInfo.CommodityInfoID + "");
            MobclickAgent.onEventValue(CommodityDetailAct.this, "BuyCommodity", buyCommodity, 1);
            LoginHelper.toWebPage(this, commodityInfo.LinkPath, commodityInfo.CommodityName);
        }

    }

    private void openCommentSender() {
        if (commodityInfo != null) {
            // The user is read afresh so that a login made since the last check is picked up.
            user = UserManager.getInstance().getCurrentUser();
            if (user == null) {
                LoginHelper.toLogin(this);
            } else {
                Intent intent = new Intent(this, SendTopicAct.class);
                intent.putExtra("typeId", 1);
                intent.putExtra("objectId", commodityInfo.CommodityInfoID);
                // Request code 102 is what makes onActivityResult reload the comments after the
                // user returns.
                startActivityForResult(intent, 102);
            }

        }
    }

    private void sendReply() {
        if (commodityInfo != null) {
            // The checks run in order: bound commodity, network, login, non-empty text; only then
            // is postReply called.
            if (!NetworkUtil.isConnected()) {
                Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
            } else {
                user = UserManager.getInstance().getCurrentUser();
                if (user == null) {
                    LoginHelper.startLogin(this, (String) null);
                } else {
                    String replyStr = replyEdit.getText().toString();
                    if (TextUtils.isEmpty(replyStr)) {
                        Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        postReply(replyStr);
                    }
                }
            }

        }
    }

    @Override
    public void onKeyboardStateChanged(int keyboardTag, int visibleHeight) {
        // Only tags -2 and -3 are handled. For example, with screenHeight 1920 and visibleHeight
        // 1200, 720 > 640, so the edit box replaces the bottom bar.
        switch (keyboardTag) {
            case -2:
                //键盘隐藏，底部评论栏出现，编辑框和回复按钮消失，清空编辑框文字并重置提示
                commentLayout.setVisibility(View.VISIBLE);
                replyEdit.setText("");
                replyEdit.setHint(R.string.comment_edit_hint);
                replyEditLayout.setVisibility(View.GONE);
                break;
            case -3:

                if ((screenHeight - visibleHeight) > screenHeight / 3) {
                    //如果键盘高度超过屏幕三分之一，底部评论栏消失，编辑框和回复按钮出现并获取焦点
                    commentLayout.setVisibility(View.GONE);
                    replyEditLayout.setVisibility(View.VISIBLE);
                    replyEdit.setFocusable(true);
                    replyEdit.requestFocus();
                }
                break;
        }

    }

}
