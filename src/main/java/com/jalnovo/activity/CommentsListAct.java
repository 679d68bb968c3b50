/*
 * Shows a paged list of comments for one object, identified by the "type_id" and "detail_id"
 * extras, and lets the signed-in user post a top-level comment or a reply from a bottom edit box.
 * requestComments fetches pages of eight, guarded by the loading and noMoreData flags and numbered
 * by pageIndex, and loadComments parses each page into the adapter and advances the page. A reply
 * target comes in through EventBus as a CommentEvent. It is cleared again when the keyboard closes
 * or the list is reset, so submitComment chooses a reply or a comment from whatever target is held
 * at send time. The EventBus subscription lasts from initContentView until onDestroy.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.adapter.CommentAdapter;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.db.domain.User;
import com.jalnovo.engine.ActionReporter;
import com.jalnovo.engine.HttpClient;
import com.jalnovo.engine.ImageLoader;
import com.jalnovo.engine.LoginHelper;
import com.jalnovo.engine.UserManager;
import com.jalnovo.model.event.comment.CommentEvent;
import com.jalnovo.utils.DisplayUtil;
import com.jalnovo.utils.LogUtil;
import com.jalnovo.utils.NetworkUtil;
import com.jalnovo.widget.ActionListener;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh, reload, click and keyboard-state listener; bindListeners wires
 * each of these to it.
 */
public class CommentsListAct extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, ReloadListener, ActionListener {

    SwipeRefreshLayout refreshLayout;

    /**
     * 根据不同加载状态切换显示不同的view
     */
    DataLoadingWaiter loadingWaiter;

    /**
     * 评论列表
     */
    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    CommentAdapter adapter;

    /**
     * 对象类型ID
     */
    private int objectType;

    /**
     * 对象ID
     */
    private int objectId;

    /**
     * 是否正在加载数据
     */
    boolean loading = false;

    /**
     * 显示是否还有更多数据
     */
    boolean noMoreData = false;

    /**
     * 当前的页码
     */
    int pageIndex = 1;

    private KeyboardLayout keyboardLayout;

    private View editContainer;

    EditText commentEdit;

    private View sendButton;

    /**
     * Name of the author being replied to. Together with the three reply ids, a non-empty value
     * makes a send post a reply; null means a new top-level comment.
     */
    private String replyToName = null;

    private ImageView avatarImage = null;

    private NewNormalTopBar topBar;

    private View noDataView = null;

    private View noDataImage = null;

    /**
     * Set before a comment or reply request so that a second tap on send cannot post the same text
     * again.
     */
    boolean submitting = false;

    /**
     * Last keyboard tag received; -1 until the first callback, then -2 or -3 for the states
     * handled in onKeyboardStateChanged.
     */
    private int keyboardState = -1;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_comments_list);
        initTopBar();
        initViews();
        bindListeners();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initData() {
        // Both extras must be present; if either is missing (-1), no adapter is created and
        // nothing is requested.
        Intent intent = getIntent();
        objectType = intent.getIntExtra("type_id", -1);
        objectId = intent.getIntExtra("detail_id", -1);

        if (objectType != -1 && objectId != -1) {
            adapter = new CommentAdapter(this);
            recyclerView.setAdapter(adapter);
            resetAndReload();
        }

    }

    @Override
    public void resetAndReload() {
        parentReplyInfoId = -1;
        replyAccountId = -1;
        commentInfoId = -1;
        replyToName = null;

        // -3 means the keyboard is up, so it is closed before the list is rebuilt.
        if (keyboardState == -3) {
            DisplayUtil.hideSoftInput(this);
        }

        adapter.getDataList().clear();
        adapter.notifyDataSetChanged();
        noMoreData = false;
        // Clearing loading here lets the new page-1 request go out even if an earlier request had
        // set the flag.
        loading = false;
        pageIndex = 1;

        requestComments();
    }

    @Override
    public void hideList() {
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login, the list and reply target start fresh for the new user; super
        // still runs for every result.
        if (LoginHelper.isLoginSuccess(resultCode)) {
            resetAndReload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reply target ids. A value of -1 means no target; they are filled by onEventMainThread and
     * reset by resetAndReload and by the keyboard closing.
     */
    protected int parentReplyInfoId;

    protected int replyAccountId;

    protected int commentInfoId;

    @Subscribe
    public void onEventMainThread(CommentEvent event) {
        replyToName = event.replyToName;
        parentReplyInfoId = event.parentReplyInfoId;
        replyAccountId = event.replyAccountId;
        commentInfoId = event.commentInfoId;

    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setProgressBackgroundColor(R.color.black_15);
        refreshLayout.setColorSchemeResources(R.color.white_f5, R.color.sc_main, R.color.gray_b3);

        recyclerView = (RecyclerView) findViewById(R.id.act_comment_list_rv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        keyboardLayout = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
        editContainer = findViewById(R.id.list_item_recreation_hui_edit_ll);
        commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
        sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);

        avatarImage = (ImageView) findViewById(R.id.list_item_recreation_hui_img_head);

        loadUserAvatar();
    }

    /**
     * Uses the current user's icon path when there is a user with a non-empty path; otherwise it
     * shows the default comment avatar.
     */
    private void loadUserAvatar() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getIconPath())) {
            String iconPath = user.getIconPath();
            LogUtil.debug("iconpath =" + user.getIconPath());
            ImageLoader.loadIcon(avatarImage, iconPath);
        } else {
            avatarImage.setImageResource(R.drawable.comment_user_default);
        }
    }

    private void bindListeners() {
        keyboardLayout.setOnkbdStateListener(this);
        refreshLayout.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);
        loadingWaiter.setOnReloadingListener(this);
        recyclerView.setOnScrollListener(new CommentScrollListener(this));

    }

    /**
     * 请求评论列表的当前页
     */
    final void reloadComments() {

        // Requests page pageIndex, the next page not yet loaded, under the same guards as
        // requestComments; unlike resetAndReload it keeps the existing list and paging state.
        requestComments();
    }

    @Override
    public void onRefresh() {
        resetAndReload();
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_comment_list);
        topBar.setTitleVisibility(true);
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
        topBar.setBackgroundColor(DisplayUtil.getColor(R.color.sc_assist));
    }

    private void requestComments() {

        // Offline: show a toast, stop any refresh spinner and switch the waiter to its failure
        // view. The paging flags are left as they were, so a later attempt asks for the same page.
        if (!NetworkUtil.isConnected()) {
            Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            loadingWaiter.showFailed(true);
        } else if (!loading && !noMoreData) {

            // The full-screen loading view is shown only for the first page; later pages load
            // below the list without covering it.
            if (pageIndex == 1) {
                loadingWaiter.showLoading();
            }

            // Set before posting so that repeated triggers cannot request the same page twice;
            // resetAndReload clears it.
            loading = true;

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("TypeID", objectType);
            param.put("ObjectID", objectId);
            param.put("PageIndex", pageIndex);
            // The page size of 8 is the same number loadComments compares against to detect the
            // last page.
            param.put("PageSize", 8);

            HttpClient.post("http://backend.example/api/GetObjectCommentInfoList2", param, new CommentListCallback(this));

        }
    }

    /**
     * 显示刷新空数据
     */
    final void showNoDataView() {

        // The empty-state view is inflated once and reused on later calls.
        if (noDataView == null) {
            noDataView = View.inflate(this, R.layout.view_of_comments_list_none_data, null);
            noDataImage = noDataView.findViewById(R.id.no_data_img);
            // The image is a square two fifths of the screen width, e.g. 1080 px wide gives 432 x
            // 432.
            double width = BaseActivity.screenWidth * 1.0 * 2 / 5;
            LinearLayout.LayoutParams noDataParams = new LinearLayout.LayoutParams((int) width, (int) width);
            noDataImage.setLayoutParams(noDataParams);
        }

        loadingWaiter.showCustomView(noDataView);
    }

    private void loadComments(String jsonStr) {
        Gson gson = new Gson();
        List commentInfos = (List) gson.fromJson(jsonStr, new CommentListTypeToken(this).getType());

        // A null or empty result means the server has no more comments.
        if (commentInfos != null && commentInfos.size() > 0) {

            // A short page is the last one. For example, 5 items on page 2 are appended,
            // noMoreData becomes true and pageIndex becomes 3.
            if (commentInfos.size() < 8) {
                noMoreData = true;
            }

            // Page 1 replaces the adapter contents; every later page is appended.
            if (pageIndex == 1) {
                adapter.setData(commentInfos);
            } else {
                adapter.addData(commentInfos);
            }

            // Advanced only after a non-empty page, so the next request asks for the following
            // page.
            pageIndex++;

        } else {
            // The end is marked without touching the adapter or pageIndex.
            noMoreData = true;
        }
    }

    private void submitComment(String content) {

        // A reply needs all three ids set (not -1) and a non-empty name; if any is missing, the
        // text is posted as a new comment.
        if (parentReplyInfoId != -1 && replyAccountId != -1 && commentInfoId != -1 && !TextUtils.isEmpty(replyToName)) {
            postReply(content);
        } else {
            postComment(content);
        }

    }

    private void postComment(String content) {
        if (!submitting) {
            submitting = true;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("Content", content);
            // getCurrentUser is not null here, because sendInput checks for a user before it gets
            // this far.
            param.put("AccountID", UserManager.getInstance().getCurrentUser().getAccountID());
            param.put("ObjectType", objectType);
            param.put("ObjectID", objectId);
            LogUtil.debug("commentlIST PARAMS=" + new Gson().toJson(param));
            HttpClient.post("http://backend.example/api/NewComment1", param, new SubmitCommentCallback(this));
        }
    }

    private void postReply(String content) {
        if (!submitting) {
            submitting = true;

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("CommentInfoID", commentInfoId);
            param.put("ParentReplyInfoID", parentReplyInfoId);
            param.put("ReplyAccountID", replyAccountId);
            param.put("Content", content);
            param.put("AccountID", UserManager.getInstance().getCurrentUser().getAccountID());
            // The input is cleared before the request is sent, whatever its outcome; postComment
            // leaves the text in place.
            commentEdit.setText("");

            HttpClient.post("http://backend.example/api/ReplyComment", param, new ReplyCallback(this));
        }
    }

    /**
     * -2 键盘收起，-3 键盘弹出
     */
    @Override
    public void onKeyboardStateChanged(int keyboardTag, int visibleHeight) {
        // Stored so that resetAndReload can tell whether the keyboard is open.
        keyboardState = keyboardTag;
        switch (keyboardTag) {
            // Keyboard closed: drop the text and the reply target and restore the default hint, so
            // an abandoned reply does not carry over to the next send.
            case -2:
                commentEdit.setText("");
                parentReplyInfoId = -1;
                replyAccountId = -1;
                commentInfoId = -1;
                replyToName = null;
                commentEdit.setHint(R.string.comment_edit_hint);
                break;
            case -3:

                // With a reply target set, the hint names the author, e.g. "回复Ann:".
                if (!TextUtils.isEmpty(replyToName)) {
                    commentEdit.setHint("回复" + replyToName + ":");
                }

                // Focus is taken only when the hidden part exceeds a third of the screen, e.g.
                // 1920 - 1000 = 920 > 640.
                if ((BaseActivity.screenHeight - visibleHeight) > BaseActivity.screenHeight / 3) {
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                }
                break;
        }

    }

    private void sendInput() {
        // The checks run in order: network, then login, then non-empty text; only when all three
        // pass is anything sent.
        if (!NetworkUtil.isConnected()) {
            Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
        } else if (UserManager.getInstance().getCurrentUser() == null) {
            LoginHelper.toLogin(this);
        } else {
            String content = commentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                submitComment(content);
            }
        }
    }

    @Override
    public void onClick(View view, boolean doubleClick) {
        // The doubleClick flag is ignored; back and send behave the same for single and double
        // taps.
        switch (view.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;

            case R.id.list_item_recreation_hui_send_btn:
                sendInput();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only object types 3 and 2 report an action pair; any other type reports nothing.
        if (objectType == 3) {
            ActionReporter.report(100, 114);
        } else if (objectType == 2) {
            ActionReporter.report(101, 115);
        }
    }
}
