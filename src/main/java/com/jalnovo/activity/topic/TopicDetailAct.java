/*
 * Shows one topic post and its paged replies in a RecyclerView whose row 0 is the inflated header
 * view and whose later rows are replies. initView builds the views and registers with EventBus,
 * then initData reads the comment id from the intent and reloadData posts a detail request.
 * DetailCallback hands the JSON to parseDetail, which binds the header, restarts reply paging and
 * reports a level update. Like, follow and their cancels are posted to the server, and their
 * callbacks broadcast EventBus events that this activity's own subscribers apply to the header, so
 * header state changes once the server has answered. The reply target fields are set by a header
 * click or a reply's button and read by sendReply, while pageIndex, loadingReplies,
 * allRepliesLoaded and replyRequestSeq gate paging and drop stale page responses.
 */
package com.jalnovo.activity.topic;

import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.bean.FirstReply;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bus.event.user.UserAttendEvent;
import com.jalnovo.bus.event.user.UserCancelAttendEvent;
import com.jalnovo.bus.event.user.UserZanEvent;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.DeleteCommentChooseDialog;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.widget.view.AttentClickListener;
import com.jalnovo.widget.view.AttentOrCancelAttentView;
import com.jalnovo.widget.UserIconInfoView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情
 *
 */
public class TopicDetailAct extends SwipeBackActivity implements DataLoadingWaiter.OnReloadingListener, AttentClickListener {
    /**
     * Comment id read from the "commentsid" extra; -1 means none was given, and reloadData then
     * sends no request. Detail loading, reply paging and action reports all send this id.
     */
    private int commentId = -1;
    private UserIconInfoView userIconInfo;
    private TextView zanCountText;
    private View replyCountLayout;
    private TextView replyCountText;
    private TextView descText;
    private TextView titleText;
    private LinearLayout imagesLayout;
    private View linkLayout;
    private ImageView linkImage;
    private TextView linkTitleText;
    private View deleteView;
    private View reportView;
    private LinearLayout zanIconsLayout;
    private NewNormalTopBar topBar;
    DataLoadingWaiter loadingWaiter;
    private View contentLayout;
    /**
     * Replaced by windowWidth in initData before any request is sent; each header image is laid
     * out at this width.
     */
    private int imageViewWidth = 1;
    RecyclerView replyRecycler;
    LinearLayoutManager layoutManager;
    ReplyAdapter replyAdapter;
    /**
     * parseDetail assigns the same parsed object to both item and detail.
     */
    private RecreationListItem item;
    View headerView;
    ImageView zanButton;
    View sendButton;
    EditText replyInput;
    /**
     * Header images; list order defines the index stored as each image view's tag and the start
     * position of the preview.
     */
    private List<RecreationListItem.ImageList> imageList;
    private User currentUser;
    private DeleteCommentChooseDialog actionDialog;
    /**
     * 1-based page number of the next reply request; loadReplies advances it only after a nonempty
     * page.
     */
    private int pageIndex;
    /**
     * Set once a page returns fewer than 8 replies or none; loadReplyPage then sends nothing until
     * reloadReplies clears it.
     */
    private boolean allRepliesLoaded;
    /**
     * True while a reply page request is outstanding, so scroll events cannot start a second one.
     */
    boolean loadingReplies;
    /**
     * From the "is_2comments" extra; when true the first reply page scrolls the list past most of
     * the header.
     */
    boolean fromComments;
    /**
     * A view added directly to the WindowManager, not to the layout, so it stays attached until
     * hideToast removes it.
     */
    private View toastView;
    protected NewPhotoViewDialog imageDialog;
    AttentOrCancelAttentView attentView;
    /**
     * Reply target read by sendReply; bindDetail points it at the topic, and a reply row's button
     * retargets parentReplyId and replyAccountId to that reply.
     */
    int commentInfoId;
    int parentReplyId;
    int replyAccountId;
    /**
     * Incremented by reloadReplies; each ReplyListCallback captures it and ignores its response if
     * it has changed since.
     */
    int replyRequestSeq;
    /**
     * 话题详情
     */
    RecreationListItem detail;

    /**
     * Fills the header from detail. The delete view is shown only when the logged-in account id
     * string equals the author id and IsOwner is 1; any other case, including no user, shows
     * report instead.
     */
    private void bindDetail() {
        if (detail != null) {
            // Resets the reply target to the topic itself on every bind.
            parentReplyId = detail.ReplyInfoID;
            replyAccountId = detail.AccountID;
            commentInfoId = detail.CommentInfoID;

            userIconInfo.bindUser(detail.AccountID, detail.IconPath, detail.AccountName, detail.CreateTime, detail.IsVerify);
            // 是不是自己
            if (this.currentUser != null && this.currentUser.getAccountID().equals(detail.AccountID + "") && detail.IsOwner == 1) {
                deleteView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            }

            // Count text via MyUtils.formatCount; the reply row below is hidden when the count is
            // zero.
            zanCountText.setText(MyUtils.formatCount(detail.FavourableCount));
            if (detail.ReplyCount > 0) {
                replyCountLayout.setVisibility(View.VISIBLE);
                replyCountText.setText(MyUtils.formatCount(detail.ReplyCount) + " 条回复");
            } else {
                replyCountLayout.setVisibility(View.GONE);
            }

            // The selected state of the like button later decides in onViewClick whether a tap
            // cancels or sends a like.
            if (detail.IsAttent == 1) {
                zanButton.setSelected(true);
            } else {
                zanButton.setSelected(false);
            }
            // The circle title needs both a positive id and a nonempty name; its tag holds the
            // circle id that onViewClick passes on. INVISIBLE keeps the header layout space.
            if (detail.ComCirID > 0 && !TextUtils.isEmpty(detail.ComCirName)) {
                titleText.setVisibility(View.VISIBLE);
                String title = "# " + detail.ComCirName;
                titleText.setText(title);
                titleText.setTag(detail.ComCirID);
                titleText.setOnClickListener(this);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }

            // The follow control is hidden on one's own post by comparing the stored account id
            // with the author id as numbers.
            if (DBManager.getInstance().getAccountId() == detail.AccountID) {
                attentView.setVisibility(View.GONE);
            } else {
                attentView.setVisibility(View.VISIBLE);
                if (detail.IsAttentUser == 1) {
                    attentView.setAttented();
                } else {
                    attentView.setUnattented();
                }
            }

            // Empty content leaves the text view's existing text untouched.
            if (!TextUtils.isEmpty(detail.Content)) {
                descText.setText(detail.Content);
            }

            // Tapping the header sends further replies to the topic again, undoing a reply-row
            // selection.
            headerView.setOnClickListener(new HeaderClickListener(this));
        }

        // Rebuilds the row of liker icons from the parsed item.
        bindIconList(item.IconList);

        // Each image gets a fresh ImageView appended to imagesLayout.
        if (imageList != null && imageList.size() != 0) {
            imagesLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < imageList.size(); i++) {
                RecreationListItem.ImageList image = imageList.get(i);
                ImageView imageView = new ImageView(this);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Height keeps the image's aspect ratio with integer math, multiplying before
                // dividing: width 1080 and a 600x400 image give 400*1080/600 = 720. A width of 0
                // is treated as 1 so the division cannot throw.
                int w = imageViewWidth;
                int h = image.Height * w / (image.Width == 0 ? 1 : image.Width);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                lp.setMargins(0, MyUtils.dp2px(5), 0, MyUtils.dp2px(5));
                imageView.setLayoutParams(lp);

                imagesLayout.addView(imageView);
                // The image URL is requested with a fixed suffix appended.
                BitmapManager.display(imageView, image.ImageUrl + "@500w");

                // The tag is the image's index, which onViewClick's image branch passes to
                // showImagePreview as the start position.
                imageView.setTag(i);
                imageView.setOnClickListener(this);
            }
        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        // Any positive LinkType shows the link card, but onViewClick acts on types 1 and 2 alone.
        if (detail.LinkType > 0) {
            linkLayout.setVisibility(View.VISIBLE);
            BitmapManager.display(linkImage, detail.LinkImagePath + "@200w_200h_1e_1c_1l");
            linkTitleText.setText(TextUtils.isEmpty(detail.LinkTitle) ? "" : detail.LinkTitle);
            linkLayout.setOnClickListener(this);
        } else {
            linkLayout.setVisibility(View.GONE);
        }
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle("话题");
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    /**
     * Shows the send-failure banner as its own window 48dp from the top with the resend button
     * visible; that button routes into the same onViewClick branch as the send button. hideToast
     * runs first so at most one banner is attached.
     */
    final void showToast() {
        hideToast();
        toastView = View.inflate(MyUtils.getContext(), R.layout.toast_show_topic_commen, null);
        // 显示发送失败的键
        View reSend = toastView.findViewById(R.id.toast_show_topic_send_tv_failed);
        reSend.setVisibility(View.VISIBLE);
        reSend.setOnClickListener(this);
        // 隐藏显示字
        View showTV = toastView.findViewById(R.id.toast_show_topic_send_tv);
        showTV.setVisibility(View.GONE);

        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        // 宽度
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // Y
        params.y = MyUtils.dp2px(48);
        // 对齐方式 顶部
        params.gravity = Gravity.TOP;
        // 不获取焦点 页面其余地方仍可操作
        params.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 半透明格式
        params.format = android.graphics.PixelFormat.TRANSLUCENT;
        // Toast 类型的窗口
        params.type = android.view.WindowManager.LayoutParams.TYPE_TOAST;
        // The window is added through the system WindowManager, so it is not part of the content
        // view hierarchy.
        WindowManager mWM = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        mWM.addView(toastView, params);
    }

    /**
     * Removes the banner window and clears the field; with no banner shown it does nothing.
     */
    private void hideToast() {
        if (toastView != null) {
            WindowManager mWM = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            mWM.removeView(toastView);
            toastView = null;
        }
    }

    /**
     * Sends a like for the topic with the author as OperateAccountID. The like button stays
     * disabled until FavourCallback re-enables it, which blocks repeat requests while one is
     * pending. currentUser must be non-null; onViewClick checks it first.
     */
    private void sendFavour() {

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("CommentInfoID", detail.CommentInfoID);
        paras.put("OperateAccountID", detail.AccountID);
        paras.put("AccountID", currentUser.getAccountID());
        zanButton.setEnabled(false);
        HttpManager.post("http://service.topic.example/api/FavourableComment", paras, new FavourCallback(this));
    }

    /**
     * Cancels the like; unlike sendFavour it leaves the button enabled while the request is
     * pending.
     */
    private void cancelFavour() {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("Type", "Z");
        paras.put("ObjectID", detail.CommentInfoID + "");
        paras.put("AccountID", currentUser.getAccountID());

        HttpManager.post("http://service.topic.example/api/CannelOperate", paras, new CancelFavourCallback(this));
    }

    /**
     * Reports a level update with type "C" and no callback; parseDetail calls it once per
     * successful detail load.
     */
    private void updateCommentLevel() {
        // 更新这个评论的热度
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("Type", "C");
        paras.put("ObjectID", detail.CommentInfoID);

        HttpManager.post("http://service.topic.example/api/UpdateCommentLevel", paras, (HttpManager.JsonResult) null);
    }

    /**
     * Reports a level update with type "R" and bumps the local reply count so the header changes
     * without reloading the detail.
     */
    final void addReplyCount() {
        // 更新这个评论的热度
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("Type", "R");
        paras.put("ObjectID", detail.CommentInfoID);

        HttpManager.post("http://service.topic.example/api/UpdateCommentLevel", paras, (HttpManager.JsonResult) null);

        detail.ReplyCount += 1;

        if (detail.ReplyCount > 0) {
            replyCountLayout.setVisibility(View.VISIBLE);
            replyCountText.setText(MyUtils.formatCount(detail.ReplyCount) + "条回复");
        } else {
            replyCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Header widgets are looked up on headerView, which is inflated without a parent; the
     * recycler, input bar and loading view come from the activity layout. headerView must exist
     * before the adapter is used, since onCreateViewHolder returns it for row 0.
     */
    private void initViews() {
        headerView = View.inflate(this, R.layout.item_act_recreation_detail_header, null);

        userIconInfo = (UserIconInfoView) headerView.findViewById(R.id.list_item_recreation_head);
        zanCountText = (TextView) headerView.findViewById(R.id.list_item_recreation_zan);
        replyCountLayout = headerView.findViewById(R.id.list_item_recreation_comments_ll);
        replyCountText = (TextView) headerView.findViewById(R.id.list_item_recreation_comments);
        descText = (TextView) headerView.findViewById(R.id.list_item_recreation_text_desc);
        titleText = (TextView) headerView.findViewById(R.id.list_item_recreation_text_title);
        imagesLayout = (LinearLayout) headerView.findViewById(R.id.list_item_recreation_imgs);

        linkLayout = headerView.findViewById(R.id.list_item_recreation_text_recomment_rl);
        linkImage = (ImageView) headerView.findViewById(R.id.list_item_recreation_text_recomment_rl_img);
        linkTitleText = (TextView) headerView.findViewById(R.id.list_item_recreation_text_recomment_rl_title);

        deleteView = headerView.findViewById(R.id.list_item_recreation_delete);
        reportView = headerView.findViewById(R.id.list_item_recreation_jubao);
        attentView = (AttentOrCancelAttentView) headerView.findViewById(R.id.list_item_recreation_is_attent);

        zanIconsLayout = (LinearLayout) headerView.findViewById(R.id.list_item_recreation_center_zan_man_icon_ll);

        contentLayout = findViewById(R.id.act_recreation_detail_content_ll);
        replyRecycler = (RecyclerView) findViewById(R.id.act_recreation_detail_recycler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        replyRecycler.setLayoutManager(layoutManager);
        // The scroll listener triggers next-page loads when the list reaches its last row.
        replyRecycler.addOnScrollListener(new ReplyScrollListener(this));
        replyAdapter = new ReplyAdapter(this);
        replyRecycler.setAdapter(replyAdapter);

        zanButton = (ImageView) findViewById(R.id.list_item_recreation_hui_dian_zan);
        sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);
        replyInput = (EditText) findViewById(R.id.list_item_recreation_hui_edit);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
    }

    /**
     * Must run after initViews, because it sets listeners on the fields that method assigns; most
     * route taps to onViewClick.
     */
    private void bindListeners() {
        deleteView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        attentView.setOnAttentClickListener(this);
        zanButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Deletes one reply by id; DeleteReplyCallback updates the count and reloads the list on
     * success.
     */
    private void deleteReply(int relpyId) {
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("id", relpyId);
        HttpManager.post("http://service.topic.example/api/DeleteCommentReply", paras, new DeleteReplyCallback(this));
    }

    /**
     * Reports an action with the given object type, a fixed code, and one parameter of paraType
     * carrying commentId as a string.
     */
    private void postPara(int objectType, int paraType) {
        List<ParaBean> paras = new ArrayList<ParaBean>();
        paras.add(new ParaBean(paraType, commentId + ""));

        ActionReporter.report(objectType, 34, paras);
    }

    /**
     * 解析详情数据
     */
    private void parseDetail(final String json) {
        // A null parse result (Gson returns null for empty input) or a nonpositive CommentInfoID
        // is treated as a deleted topic: a toast is shown and the activity finishes.
        item = new com.google.gson.Gson().fromJson(json, RecreationListItem.class);
        detail = item;
        if (detail == null || detail.CommentInfoID <= 0) {
            Toast.makeText(TopicDetailAct.this, "该话题已经被删除...", Toast.LENGTH_SHORT).show();
            TopicDetailAct.this.finish();
        } else {
            // Images are taken before bindDetail, which reads imageList to build the header.
            this.imageList = detail.ImageList;
            bindDetail();

            reloadReplies();

            updateCommentLevel();
        }
    }

    /**
     * Clears previous icons first so a rebind does not duplicate them. Each icon's tag is the user
     * ID, which onViewClick reads to open that user's card.
     */
    private void bindIconList(List<RecreationListItem.IconList> iconLists) {
        zanIconsLayout.removeAllViews();

        if (iconLists == null || iconLists.size() == 0) {
            zanIconsLayout.setVisibility(View.GONE);
        } else {
            zanIconsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < iconLists.size(); i++) {
                RecreationListItem.IconList icon = iconLists.get(i);
                ImageView iconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.list_item_user_icon_zan, zanIconsLayout,
                        false);
                iconView.setTag(icon.ID);
                BitmapManager.display(iconView, icon.Path);
                iconView.setOnClickListener(this);
                zanIconsLayout.addView(iconView);
            }
        }
    }

    /**
     * Parses the page as List<FirstReply> through ReplyIconTypeToken. A page shorter than the
     * PageCount of 8 ends paging: 8 replies advance pageIndex and allow another request, 5 replies
     * append and set allRepliesLoaded.
     */
    private void loadReplies(String content) {
        List list = new com.google.gson.Gson().fromJson(content, new ReplyIconTypeToken(this).getType());
        if (list != null && list.size() > 0) {
            if (list.size() < 8) {
                allRepliesLoaded = true;
            }

            replyAdapter.appendItems(list);

            // The pageIndex check comes before the increment, so this scroll happens on the first
            // page of a load and not on later pages.
            if (pageIndex == 1 && fromComments) {
                replyRecycler.scrollBy(0, headerView.getHeight() - MyUtils.dp2px(35));
            }

            pageIndex++;
        } else {
            allRepliesLoaded = true;
        }
    }

    /**
     * Makes the send button unclickable until ReplyCallback restores it, then posts the reply to
     * the current target fields.
     */
    private void sendReply(String content) {
        sendButton.setClickable(false);

        // 发送追问
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("CommentInfoID", commentInfoId);
        paras.put("ParentReplyInfoID", parentReplyId);
        paras.put("ReplyAccountID", replyAccountId);
        paras.put("Content", content);
        paras.put("AccountID", currentUser.getAccountID());
        HttpManager.post("http://service.topic.example/api/ReplyComment", paras, new ReplyCallback(this));

    }

    /**
     * 评论详情
     */

    private void loadDetail() {
        // Shows the loading state, which calls onLoadingData to hide the content; AccountID is
        // added only when a user is logged in.
        loadingWaiter.showLoading();

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("CommentInfoID", commentId);
        if (currentUser != null) {
            paras.put("AccountID", currentUser.getAccountID());
        }
        HttpManager.post("http://service.topic.example/api/GetCommentInfoDetail4", paras, new DetailCallback(this));
    }

    /**
     * Drops all reply rows while keeping the header at position 0, then restarts from page 1.
     * Bumping replyRequestSeq makes any pending page response ignored, and clearing loadingReplies
     * lets the new request go out even while a stale one is pending.
     */
    final void reloadReplies() {
        replyAdapter.notifyItemRangeRemoved(1, replyAdapter.getItemCount() - 1);
        replyAdapter.getItems().clear();
        replyRequestSeq++;

        allRepliesLoaded = false;
        loadingReplies = false;
        pageIndex = 1;

        loadReplyPage();
    }

    /**
     * Asks for the next page; loadReplyPage's guards absorb repeated calls.
     */
    final void refreshReplies() {
        loadReplyPage();
    }

    private void loadReplyPage() {
        // Returns while a request is pending or after the last page.
        if (loadingReplies || allRepliesLoaded) {
            return;
        }

        loadingReplies = true;

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("CommentInfoID", commentId);
        paras.put("PageIndex", pageIndex);
        // The page size of 8 matches the short-page test in loadReplies.
        paras.put("PageCount", 8);
        if (currentUser != null) {
            paras.put("AccountID", currentUser.getAccountID());
        }
        HttpManager.post("http://service.topic.example/api/GetCommentReplyInfo3", paras, new ReplyListCallback(this));

    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.list_item_recreation_hui_dian_zan) {
            currentUser = DBManager.getInstance().getUser();
            if (currentUser == null) {
                SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
                return;
            }

            // A selected button means the user has already liked the topic.
            if (v.isSelected()) {
                cancelFavour();
            } else {
                sendFavour();
            }

        } else if (id == R.id.list_item_recreation_delete) {
            if (currentUser == null) {
                SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
                return;
            }

            onDeleteClick();

        } else if (id == R.id.list_item_recreation_jubao) {
            if (currentUser == null) {
                SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
                return;
            }

            onReportClick();

        } else if (id == R.id.list_item_recreation_text_recomment_rl) // 推荐
        {
            // Type 1 opens an in-app object by type and id, type 2 opens a web page; other types
            // do nothing here.
            if (detail.LinkType == 1) {
                SkipPageManager.openLinkObject(this, detail.LinkObjectType, detail.LinkObjectID);
            } else if (detail.LinkType == 2) {
                SkipPageManager.openWebPage(this, detail.LinkPath, detail.LinkTitle);
            }
        } else if (id == R.id.toast_show_topic_send_tv_failed || id == R.id.list_item_recreation_hui_send_btn) {
            // 发送追问
            hideToast();

            // The user is re-read here because login may have happened since the page loaded.
            currentUser = DBManager.getInstance().getUser();
            if (currentUser == null) {
                SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
            } else {
                String content = replyInput.getText().toString();
                // Empty input gets a toast and no request.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendReply(content);
                }
            }
        } else if (id == R.id.list_item_user_icon_zan_user_icon) {
            // The icon's tag holds the user id set in bindIconList.
            SkipPageManager.toUserInfoCard(this, (Integer) v.getTag());
        } else if (id == R.id.list_item_recreation_text_title) // 标题
        {
            SkipPageManager.toTopicCircleAct(this, (Integer) v.getTag());
        } else if (v instanceof ImageView && imageList != null && imageList.size() > 0) {
            // 预览
            List<String> urls = new ArrayList<String>();
            for (RecreationListItem.ImageList imageInfo : imageList) {
                urls.add(imageInfo.ImageUrl);
            }
            // The tag is the image index set in bindDetail, and the preview receives the URLs
            // without the display suffix.
            showImagePreview((Integer) v.getTag(), urls);
        }
    }

    /**
     * Both delete and report use one lazily built dialog.
     */
    private void onDeleteClick() {
        ensureReportDialog();
        actionDialog.showDeleDialog();
    }

    private void onReportClick() {
        ensureReportDialog();
        actionDialog.showReportDialog();
    }

    /**
     * Built once with the topic id and the current account; later calls reuse it even if the user
     * changes.
     */
    private void ensureReportDialog() {
        if (actionDialog == null) {
            actionDialog = new DeleteCommentChooseDialog(this, detail.CommentInfoID, currentUser.getAccountID());
        }
    }

    /**
     * Dismisses and drops the dialog when it is showing; a hidden dialog is kept.
     */
    private void dismissReportDialog() {
        if (actionDialog != null && actionDialog.isShowing()) {
            this.actionDialog.dismiss();
            this.actionDialog = null;
        }
    }

    /**
     * Any open preview is closed first so only one preview dialog exists.
     */
    public void showImagePreview(int index, List<String> urls) {
        dismissImageDialog();
        this.imageDialog = new NewPhotoViewDialog(this, urls, index);
        this.imageDialog.show();
    }

    @Override
    public void onAttentClick(AttentOrCancelAttentView v) {
        User currentUser = DBManager.getInstance().getUser();
        if (currentUser == null) {
            SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
            return;
        }

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("AccountID", currentUser.getAccountID());
        paras.put("AttentedAccountID", detail.AccountID);

        HttpManager.post("http://service.topic.example/api/UserAttention", paras, new AttentCallback(this));
    }

    @Override
    public void onCancelAttentClick(AttentOrCancelAttentView v) {
        User currentUser = DBManager.getInstance().getUser();
        if (currentUser == null) {
            SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
            return;
        }

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("AccountID", currentUser.getAccountID());
        paras.put("Type", "G");
        paras.put("ObjectID", detail.AccountID);

        HttpManager.post("http://service.topic.example/api/CannelOperate", paras, new CancelAttentCallback(this));
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_topic_detail);
        initTopBar();
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            commentId = intent.getIntExtra("commentsid", -1);
            fromComments = intent.getBooleanExtra("is_2comments", false);
            imageViewWidth = windowWidth;
            reloadData();
        }
    }

    @Override
    public void onLoadindFailed() {
    }

    @Override
    public void reloadData() {
        if (commentId != -1) {
            currentUser = DBManager.getInstance().getUser();
            loadDetail();
        }
    }

    @Override
    public void onLoadingData() {
        contentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SkipPageManager.isLoginActByUserSignInFrgForResultByResultCode(resultCode)) {
            currentUser = DBManager.getInstance().getUser();

            if (currentUser != null && this.currentUser.getAccountID().equals(detail.AccountID + "") && detail.IsOwner == 1) {
                deleteView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        hideToast();
        dismissReportDialog();
        dismissImageDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventUserAttened(UserAttendEvent e) {
        if (detail != null && e.getAccountId() == detail.AccountID) {
            attentView.setAttented();
            AppInitializer.syncAttentions();
        }
    }

    @Subscribe
    public void onEventUserCancelAttened(UserCancelAttendEvent e) {
        if (detail != null && e.getAccountId() == detail.AccountID) {
            attentView.setUnattented();
        }
    }

    @Subscribe
    public void onEventUserZan(UserZanEvent e) {
        if (e.getCommentId() == detail.CommentInfoID) {
            if (e.isZan()) {
                zanButton.setSelected(true);
                detail.FavourableCount += 1;
                zanCountText.setText(MyUtils.formatCount(detail.FavourableCount >= 0 ? detail.FavourableCount : 0));
            } else {
                zanButton.setSelected(false);
                detail.FavourableCount -= 1;
                zanCountText.setText(MyUtils.formatCount(detail.FavourableCount));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        postPara(42, 12);
    }

    /**
     * Clears the field even when the dialog was not showing.
     */
    protected void dismissImageDialog() {
        if (this.imageDialog != null && this.imageDialog.isShowing()) {
            this.imageDialog.dismiss();
        }
        this.imageDialog = null;
    }

    /**
     * 点击话题本身: 回复的对象回到话题
     */
    static class HeaderClickListener implements View.OnClickListener {
        private final TopicDetailAct activity;

        HeaderClickListener(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.parentReplyId = activity.detail.ReplyInfoID;
            activity.replyAccountId = activity.detail.AccountID;
            activity.replyInput.setHint(R.string.comment_edit_hint);
        }
    }

    /**
     * Hides the loading state before parsing, so it is cleared even when parseDetail finishes the
     * activity.
     */
    static class DetailCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        DetailCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            activity.loadingWaiter.hideLoading();
            activity.parseDetail(result);
        }
    }

    /**
     * Subclassing TypeToken keeps the List<FirstReply> element type available to Gson at runtime;
     * the constructor argument is not stored.
     */
    static class ReplyIconTypeToken extends TypeToken<List<FirstReply>> {
        ReplyIconTypeToken(TopicDetailAct activity) {
        }
    }

    /**
     * Captures replyRequestSeq when the request is made. A stale response returns without touching
     * loadingReplies, which reloadReplies has already reset.
     */
    static class ReplyListCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;
        private final int seq;

        ReplyListCallback(TopicDetailAct activity) {
            this.activity = activity;
            this.seq = activity.replyRequestSeq;
        }

        @Override
        public void onSuccess(String result) {
            if (seq != activity.replyRequestSeq) {
                return;
            }
            activity.loadingReplies = false;
            activity.loadReplies(result);
        }
    }

    /**
     * 滑到最后一条回复时加载下一页
     */
    static class ReplyScrollListener extends RecyclerView.OnScrollListener {
        private final TopicDetailAct activity;

        ReplyScrollListener(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && activity.layoutManager.findLastVisibleItemPosition() >= activity.replyAdapter.getItemCount() - 1) {
                activity.refreshReplies();
            }
        }
    }

    /**
     * Restores the send button whatever the result. Success is judged by Flag == 1, not Code: the
     * input is cleared, the count bumped and the list reloaded from page 1 so the new reply
     * appears. Any other Flag shows the resend banner.
     */
    static class ReplyCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        ReplyCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            activity.sendButton.setClickable(true);
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if (bean.Flag == 1) {
                activity.replyInput.setText("");
                activity.addReplyCount();
                activity.reloadReplies();
            } else {
                activity.showToast();
            }
        }
    }

    /**
     * On Code "1", lowers the local reply count and reloads the list from page 1.
     */
    static class DeleteReplyCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        DeleteReplyCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if ("1".equals(bean.Code)) {
                activity.detail.ReplyCount -= 1;
                activity.replyCountText.setText(MyUtils.formatCount(activity.detail.ReplyCount) + " 条回复");
                activity.reloadReplies();
            }
        }
    }

    /**
     * Re-enables the like button whatever the result; on Code "1" the UserZanEvent updates both
     * button and count through onEventUserZan.
     */
    static class FavourCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        FavourCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            activity.zanButton.setEnabled(true);
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if ("1".equals(bean.Code)) {
                EventBus.getDefault().post(new UserZanEvent(activity.detail.CommentInfoID, true));
            }
        }
    }

    /**
     * Any Code other than "0", including a missing one, broadcasts the cancellation.
     */
    static class CancelFavourCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        CancelFavourCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if (!"0".equals(bean.Code)) {
                EventBus.getDefault().post(new UserZanEvent(activity.detail.CommentInfoID, false));
            }
        }
    }

    /**
     * On Code "1", broadcasts the follow so onEventUserAttened updates the control.
     */
    static class AttentCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        AttentCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if ("1".equals(bean.Code)) {
                EventBus.getDefault().post(new UserAttendEvent(activity.detail.AccountID));
            }
        }
    }

    /**
     * Any Code other than "0" broadcasts the unfollow.
     */
    static class CancelAttentCallback implements HttpManager.JsonResult {
        private final TopicDetailAct activity;

        CancelAttentCallback(TopicDetailAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if (!"0".equals(bean.Code)) {
                EventBus.getDefault().post(new UserCancelAttendEvent(activity.detail.AccountID));
            }
        }
    }

    /**
     * 第一项为话题本身, 其后为回复; 点"回复"回复这一条, 长按自己的回复删除它
     */
    static class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final TopicDetailAct activity;
        private final List<FirstReply> items = new ArrayList<FirstReply>();

        ReplyAdapter(TopicDetailAct activity) {
            this.activity = activity;
        }

        List<FirstReply> getItems() {
            return items;
        }

        void appendItems(List<FirstReply> list) {
            // The start position is computed before adding: with 8 replies, appending 8 more
            // inserts at positions 9 to 16.
            int start = items.size() + 1;
            items.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header row, type 1 a reply row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header row returns the single existing headerView instead of inflating a new
            // one.
            View view = viewType == 0 ? activity.headerView
                    : LayoutInflater.from(activity).inflate(R.layout.list_item_recreation_detail_hui, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                return;
            }
            final FirstReply reply = items.get(position - 1);
            View view = holder.itemView;
            ((UserIconInfoView) view.findViewById(R.id.list_item_recreation_head)).fillDataInfo(reply.AccountID, reply.IconPath,
                    reply.UserName, reply.ReplyTime);
            ((TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui)).setText(reply.Content);
            // The reply button retargets the next sent reply to this reply and its author.
            view.findViewById(R.id.list_item_recreation_first_comment_hui).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.parentReplyId = reply.ReplyInfoID;
                    activity.replyAccountId = reply.AccountID;
                    activity.replyInput.setHint("回复 " + reply.UserName);
                }
            });
            // Views are recycled, so the listener is set to null for other users' replies,
            // clearing any listener a recycled row still had; long press on one's own reply
            // deletes it.
            view.setOnLongClickListener(reply.IsOwner != 1 ? null : new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.deleteReply(reply.ReplyInfoID);
                    return true;
                }
            });
        }
    }
}
