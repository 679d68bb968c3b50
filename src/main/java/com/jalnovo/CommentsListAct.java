/*
 * Shows a paged list of comments on one object, chosen by the type id and detail id in the
 * launching intent, and lets a logged-in user reply to a comment or to a reply. Pages of eight are
 * fetched by POST, parsed with Gson and appended to a RecyclerView adapter that always ends with
 * one footer row. Scrolling to that footer fetches the next page. Pull-to-refresh, the loading
 * view's reload and a successful reply all go through reloadData, which clears the list and starts
 * again from page one. A shared request sequence number makes callbacks from superseded requests
 * do nothing. Tapping a comment or reply stores its target ids in the pl* fields, which the send
 * request reads.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.UserIconInfoView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the send and back clicks, keyboard show and hide on the root layout, reload requests
 * from the loading-state view, and the swipe refresh gesture.
 */
public class CommentsListAct extends BaseActvity implements View.OnClickListener, KeyboardLayout.onKybdsChangeListener,
        DataLoadingWaiter.OnReloadingListener, SwipeRefreshLayout.OnRefreshListener {

    /** 评论类型 */
    public static final String KEY_TYPE_ID = "type_id";

    /** 评论对象的id */
    public static final String KEY_DETAIL_ID = "detail_id";
    /**
     * Both ids stay -1 when the intent lacks the extra; initData then returns before creating the
     * adapter, so no request is ever sent.
     */
    private int typeId;
    private int detailId;

    // 话题评论接口需要的内容
    private User currentUser;
    // 评论列表的顶部标题
    private NewNormalTopBar topBar;
    // 评论列表 1）加载网络数据的状态 2）空白时的提示语
    private DataLoadingWaiter loadState;
    // 评论列表
    private RecyclerView rv;
    private CommodityDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Page size sent to the server; a page with fewer items than this marks the end of the data.
     */
    private static final int DEFAULT_INDEX = 8;
    // 下拉刷新
    private SwipeRefreshLayout swipeRefresh;
    /** 列表评论相关 */
    // 滑动键盘弹起 下落
    private KeyboardLayout mainView;
    // 评论编辑框相关 赋值 提示字
    private EditText commentEdit;
    // 评论编辑框 发送按钮
    private View btnCommentSend;
    // 评论布局
    private View commentEditLL;
    // 下拉刷新 加载数据 判断变量
    private int page = 1;// 列表页数
    /**
     * True while a page request is in flight, so scroll events cannot start a second one.
     */
    private boolean isLoadingMore;// 是否正在加载数据
    /**
     * Once set, getCommenDataForNet does nothing until reloadData clears it.
     */
    private boolean isNotMore;// 服务器端 数据是否全部加载完
    /**
     * Each callback compares its captured copy against this value; reloadData increments it so
     * older responses are dropped.
     */
    private int requestSeq;// 列表请求序号 重新加载时递增

    @Override
    protected void initView() {
        // The layout must be set before initTopBar and findViews look up views in it.
        setContentView(R.layout.activity_comments_list);
        initTopBar();
        findViews();
        setListeners();
    }

    /* 查找所有的子元素*/
    @SuppressLint("ResourceAsColor")
    private void findViews() {
        loadState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setProgressBackgroundColor(R.color.black_15);
        swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5, R.color.gray_b3);
        rv = (RecyclerView) findViewById(R.id.act_comment_list_rv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        mainView = (KeyboardLayout) findViewById(R.id.act_product_detail_keyboard_layout);
        commentEditLL = findViewById(R.id.list_item_recreation_hui_edit_ll);
        commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
        btnCommentSend = findViewById(R.id.list_item_recreation_hui_send_btn);
    }

    /* 设置子元素监听*/
    private void setListeners() {
        mainView.setOnkbdStateListener(this);
        swipeRefresh.setOnRefreshListener(this);

        btnCommentSend.setOnClickListener(this);
        loadState.setOnReloadingListener(this);

        rv.setOnScrollListener(new RecyclerView.OnScrollListener( ) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Fires only while scrolling down with the last row, the footer, in view. For
                // example, 8 comments make 9 items, so the last visible index must reach 8.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isLoadingMore) {  
                        loadMore();
                    }
                } 

            }

        });
    }

    /**
     * The in-flight and end-of-data checks live in getCommenDataForNet, so calling this repeatedly
     * is harmless.
     */
    private void loadMore( ) {
        getCommenDataForNet();
    }

    /** 初始化顶部条*/
    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);

        topBar.setTitle(R.string.top_title_comment_list);
        topBar.setTitleVisibility(true);// 设置标题是否显示
        topBar.setBackVisibility(true);// 设置返回按钮是否显示
        topBar.setOnBackListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        typeId = intent.getIntExtra(KEY_TYPE_ID, -1);
        detailId = intent.getIntExtra(KEY_DETAIL_ID, -1);

        if (typeId == -1 || detailId == -1)
            return;

        // The adapter exists only when both ids are valid, which is why reloadData checks it for
        // null.
        adapter = new CommodityDetailAdapter();
        rv.setAdapter(adapter);

        reloadData();

    }

    /**
     * Requests the page held in page. On success it appends the items and advances page. An empty
     * answer marks the end, and a failure leaves page as it was, so the next scroll retries that
     * page.
     */
    private void getCommenDataForNet() {
        if (isLoadingMore || isNotMore)
            return;
        // The full loading view appears only for the first page; later pages load behind the
        // footer row.
        if (page == 1) {
        	loadState.showLoadingState();
        }
        isLoadingMore = true;
        // Captures the sequence number at send time so the callbacks can tell whether a reload
        // happened meanwhile.
        final int seq = requestSeq;
        Map<String, Object> param = new HashMap<String, Object>( );
        param.put("TypeID", typeId);
        param.put("ObjectID", detailId);
        param.put("PageIndex", page);// 页索引
        param.put("PageSize", DEFAULT_INDEX);// 页大小
        HttpManager.sendPostRequestByCallBack(
                "http://service.app-host.example/api/GetObjectCommentInfoList2", param, new RequestCallBack<String>( ) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A reload since sending has advanced requestSeq, so this old page is
                        // neither appended nor allowed to touch the new request's flags.
                        if (seq != requestSeq)
                            return;
                        String result = responseInfo.result;
                        LogUtils.d("获取单品评论: " + result);
                        // An empty body or an empty JSON array counts as no more data.
                        if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                            // page is checked before processCommentData increments it, so this
                            // branch runs only for the first page.
                            if (page == 1) {
                                loadState.showLoadSuccessState();
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                            processCommentData(result);
                        } else {
                            isNotMore = true;
                            // Rebinds the footer so it shows the no-data placeholder when the list
                            // is empty.
                            if (adapter != null)
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            if (loadState.getVisibility() == View.VISIBLE) {
                                loadState.showCustomState("暂无话题");
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                        }
                        // Cleared only after the data is appended, so a scroll during parsing
                        // cannot request the same page twice.
                        isLoadingMore = false;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d(msg);
                        // The message is logged even for stale requests; only the state changes
                        // are skipped.
                        if (seq != requestSeq)
                            return;
                        isLoadingMore = false;
                        if (page == 1) {
                            loadState.showLoadFailedState();
                        }
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });

    }

    /**
     * Parses the JSON array into beans. For example, 5 items against a page size of 8 set
     * isNotMore but still append and advance page. An empty parsed list only sets isNotMore.
     */
    private void processCommentData(String result) {
        Gson g = new Gson();
        List<NewCommenMovieBean> commenDatas = g.fromJson(result, new TypeToken<List<NewCommenMovieBean>>( ) {
        }.getType());

        if (commenDatas != null && commenDatas.size() > 0) {

            if (commenDatas.size() < DEFAULT_INDEX) {
                isNotMore = true;
            }

            adapter.addData(commenDatas);

            page++;
        } else {
            isNotMore = true;
        }

    }

    // 点击图片放大浏览
    private NewPhotoViewDialog npd;

    /**
     * Closes any open viewer first so that only one exists. It flattens the beans to plain URLs
     * and opens the viewer at the tapped index.
     */
    private void showPhotoViewDialog(int position, List<ImageUrlsBean> imgUrls) {
        dismissPhotoViewDialog();
        List<String> urls = new ArrayList<String>( );
        for (ImageUrlsBean iu : imgUrls) {
            urls.add(iu.ImgUrl);
        }

        npd = new NewPhotoViewDialog(this, urls, position);
        npd.show();
    }

    private void dismissPhotoViewDialog() {
        if (npd != null && npd.isShowing()) {
            npd.dismiss();
        }
        // Cleared even when the dialog was not showing, so a stale reference is never reused.
        npd = null;
    }

    /**
     * Serves both comment rows and the footer. Each layout holds only some of the looked-up ids,
     * so for example only the footer's notDataView is used.
     */
    class CommodityDetailViewHolder extends RecyclerView.ViewHolder {

        private UserIconInfoView userView;
        private TextView tvContent;
        private View firstComment;
        private LinearLayout imgs;
        private LinearLayout huihuiLL;
        private View notDataView;

        public CommodityDetailViewHolder(View view) {
            super(view);
            notDataView = view.findViewById(R.id.act_movie_actor_comment_ll_no_data);
            userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
            tvContent = (TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui);
            firstComment = view.findViewById(R.id.list_item_recreation_first_comment_hui);
            imgs = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
            huihuiLL = (LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
        }

        /**
         * Rebinds a possibly recycled row, so the image and reply containers are emptied before
         * new views are added.
         */
        public void fillItemData(NewCommenMovieBean bean) {
            userView.fillDataInfo(bean.GetObjectCommentInfoList.AccountID,
                    bean.GetObjectCommentInfoList.IconPath, bean.GetObjectCommentInfoList.AccountName,
                    bean.GetObjectCommentInfoList.UserTime);

            tvContent.setText(bean.GetObjectCommentInfoList.Content);

            final NewCommenMovieBean.GetObjectCommentInfoList detail = bean.GetObjectCommentInfoList;

            // Tapping the comment itself targets a reply to the top-level comment. It stores that
            // comment's ids for sendComment2Server and puts the author in the hint.
            firstComment.setOnClickListener(new View.OnClickListener( ) {

                @Override
                public void onClick(View v) {
                    MyUtils.showOrHiddenKeyboard();
                    commentEdit.setHint("回复 " + detail.AccountName + ":");

                    plParentReplyInfoID = detail.ReplyInfoID;
                    plReplyAccountID = detail.AccountID;
                    plCommentInfoID = detail.CommentInfoID;
                }
            });

            // One 60dp-square params object is shared by every thumbnail in this row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtils.dip2px(60), MyUtils.dip2px(60));
            params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10), MyUtils.dip2px(5));
            // ImageList is read without a null check, so each comment bean must carry a list, even
            // an empty one.
            final List<ImageUrlsBean> imageList = bean.ImageList;
            imgs.removeAllViews();
            for (int i = 0; i < imageList.size(); i++) {

                ImageUrlsBean iml = imageList.get(i);

                ImageView iv = new ImageView(CommentsListAct.this);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setLayoutParams(params);
                imgs.addView(iv);
                BitmapManager.displayImageView(iv, iml.ImgUrl);

                // A final copy of the loop index, so each thumbnail opens the viewer at its own
                // position.
                final int tempI = i;
                iv.setOnClickListener(new View.OnClickListener( ) {

                    @Override
                    public void onClick(View v) {
                        // 放大显示图片
                        showPhotoViewDialog(tempI, imageList);
                    }
                });
            }
            final List<NewCommenMovieBean.GetObjectReplyList> list = bean.GetObjectReplyList;

            huihuiLL.removeAllViews();
            if (list != null && list.size() > 0) {
                huihuiLL.setVisibility(View.VISIBLE);
                for (final NewCommenMovieBean.GetObjectReplyList rif : list) {
                    final TextView tv = (TextView) View
                            .inflate(CommentsListAct.this, R.layout.list_item_huihui_text_view, null)
                            .findViewById(R.id.list_item_huihui_text_view);
                    // 用户输入的文字先转义再拼入 HTML
                    String accountName = TextUtils.htmlEncode(String.valueOf(rif.AccountName));
                    // Both names and the content are escaped before going into the HTML, so markup
                    // typed by users shows as text.
                    String content = TextUtils.htmlEncode(String.valueOf(rif.Content));
                    String str;
                    // When the reply names no target, or targets the comment's author, it reads
                    // "name 回复: text". Otherwise both names are coloured, for example "A 回复 B:
                    // text".
                    if (!TextUtils.isEmpty(rif.ReplyAccountName)) {
                        if (rif.ReplyAccountName.equals(detail.AccountName)) {
                            str = "<font color=\"#ff7550\">"
                                    + accountName
                                    + "</font> 回复: " + content;
                        } else {
                            str = "<font color=\"#ff7550\">"
                                    + accountName
                                    + "</font> 回复 <font color=\"#ff7550\">"
                                    + TextUtils.htmlEncode(rif.ReplyAccountName)
                                    + "</font>: " + content;
                        }
                    } else {
                        str = "<font color=\"#ff7550\">"
                                + accountName
                                + "</font> 回复: " + content;
                    }

                    // Html.fromHtml turns the font tags into coloured spans.
                    tv.setText(Html.fromHtml(str));

                    huihuiLL.addView(tv);
                    tv.setOnClickListener(new View.OnClickListener( ) {

                        @Override
                        public void onClick(View v) {
                            MyUtils.showOrHiddenKeyboard();
                            commentEdit.setHint("回复 " + rif.AccountName + ":");

                            // Tapping a reply makes it the parent and its author the recipient,
                            // while keeping the outer comment's CommentInfoID.
                            plParentReplyInfoID = rif.ReplyInfoID;
                            plReplyAccountID = rif.AccountID;
                            plCommentInfoID = detail.CommentInfoID;
                        }
                    });
                }
            } else {
                huihuiLL.setVisibility(View.GONE);
            }

        }

        public View getNotDataView() {
            return notDataView;
        }
    }

    /**
     * Holds the loaded comments plus one trailing footer row, so the item count is always
     * datas.size() + 1.
     */
    class CommodityDetailAdapter extends RecyclerView.Adapter<CommodityDetailViewHolder> {

        /**
         * Distinct from the default view type 0 returned by super for comment rows.
         */
        private final static int FOOTER_CELL = 11;
        private List<NewCommenMovieBean> datas;

        public CommodityDetailAdapter( ) {
            datas = new ArrayList<NewCommenMovieBean>( );
        }

        public void addData(List<NewCommenMovieBean> tdatas) {
            datas.addAll(tdatas);
            // The new range starts at the old size. For example, 8 existing plus 8 new are
            // inserted at positions 8 to 15, and the footer moves to 16 and is rebound by the next
            // line.
            this.notifyItemRangeInserted(datas.size() - tdatas.size(), tdatas.size());
            this.notifyItemChanged(getItemCount() - 1);
        }

        public List<NewCommenMovieBean> getDatas() {
            return datas;
        }

        @Override
        public void onBindViewHolder(CommodityDetailViewHolder vh, int position) {
            if (getItemViewType(position) == FOOTER_CELL) {
                // The footer shows the no-data placeholder only when no comment has been loaded.
                if (datas.size() <= 0) {
                    // 当前 评论列表无数据 显示无数据时的占位条目
                    vh.getNotDataView().setVisibility(View.VISIBLE);
                } else {
                    vh.getNotDataView().setVisibility(View.GONE);
                }
                return;
            }
            vh.fillItemData(datas.get(position));
        }

        @Override
        public CommodityDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == FOOTER_CELL) {
                view = View.inflate(CommentsListAct.this, R.layout.list_item_commodity_detail_footer, null);
            } else {
                view = View.inflate(CommentsListAct.this, R.layout.list_item_commodity_recreation_detail_hui, null);
            }
            return new CommodityDetailViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一个itme
            if (position == getItemCount() - 1) {
                return FOOTER_CELL;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // 添加的是一个底部itme
            return datas.size() + 1;
        }
    }


    @Override
    public void onClick(View v) {
        // The back button reaches this method because initTopBar registers this activity as the
        // top bar's back listener.
        switch (v.getId()) {
            case R.id.list_item_recreation_hui_send_btn:    // 发送
                sendTopicCommet( );
                break;
            case R.id.top_bar_back:    // 返回
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the network first, then login. A logged-out user is sent to the login screen, and
     * empty text only shows a toast.
     */
    private void sendTopicCommet( ) {
        if (!NetUtil.checkNet()) {
            Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // Re-read on every send because sendComment2Server reads the account id from it.
        currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser == null) {  // 未登录
            SkipPageManager.go2LoginActByUserSignInFrg(this);
        } else {    // 已登录
            String content = commentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            sendComment2Server(content);
        }

    }

    // 评论相关所需字段   回复帖子评论和回复帖子回复的时候使用  其他为0
    // 最外层的一条评论
    protected int plCommentInfoID;
    // 被回复的那条回复的ID
    protected int plParentReplyInfoID;
    // 被回复的人的ID
    protected int plReplyAccountID;

    /**
     * The pl* fields are 0 until a comment or reply is tapped. Nothing here or on keyboard hide
     * resets them, so a later send reuses the last target.
     */
    private void sendComment2Server(String Content) {
        Map<String, Object> params = new HashMap<String, Object>( );
        params.put("CommentInfoID", plCommentInfoID);
        params.put("ParentReplyInfoID", plParentReplyInfoID);
        params.put("ReplyAccountID", plReplyAccountID);
        params.put("Content", Content);
        params.put("AccountID", currentUser.getAccountID());
        // The input is cleared before the request, so the typed text is gone whatever the outcome.
        commentEdit.setText("");
        HttpManager.sendPostRequestByCallBack(
                "http://service.app-host.example/api/ReplyComment", params, new RequestCallBack<String>( ) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responInfo) {
                        String result = responInfo.result;
                        LogUtils.d(result);
                        if (!TextUtils.isEmpty(result)) {
                            Gson g = new Gson();
                            ResponseBean rb = g.fromJson(result, ResponseBean.class);
                            // Flag 1 means the server accepted the reply. The keyboard is closed
                            // and the list reloads from page one so the new reply appears.
                            if (1 == rb.Flag) {
                                MyUtils.showOrHiddenKeyboard();
                                Toast.makeText(CommentsListAct.this, "评论成功", Toast.LENGTH_SHORT).show();
                                reloadData();
                                return;
                            }
                        }
                        // Reached both for an empty body and for any Flag other than 1.
                        Toast.makeText(CommentsListAct.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e(msg);
                        Toast.makeText(CommentsListAct.this, "网络异常,评论失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onKeyBoardStateChange(int state, int bottom) {
        switch (state) {
            case KeyboardLayout.KEYBOARD_STATE_SHOW:    // 键盘弹起
                // Shows the input bar only when the keyboard covers more than a third of the
                // window. For example, a window height of 1800 and bottom of 1000 give 800 > 600.
                if ((windowHeight - bottom) > windowHeight / 3) {
                    commentEditLL.setVisibility(View.VISIBLE);
                    commentEdit.setFocusable(true);
                    commentEdit.requestFocus();
                }
                break;

            case KeyboardLayout.KEYBOARD_STATE_HIDE:    // 键盘收起
                // Hiding the keyboard discards any unsent text and restores the default hint.
                commentEdit.setText("");
                commentEdit.setHint(R.string.comment_edit_hint);
                commentEditLL.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void reloadData() {
        if (adapter == null)
            return;
        adapter.getDatas().clear();
        adapter.notifyDataSetChanged();
        // 重置数据
        requestSeq++;
        isNotMore = false;
        // Cleared here so the new request can start even while an older one is still in flight.
        isLoadingMore = false;
        page = 1;

        getCommenDataForNet();
    }

    @Override
    public void onLoadingData() {
        // The list is hidden while the loading view shows progress and shown again once a load
        // succeeds.
        swipeRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onLoadindSuccess() {
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {

    }

    @Override
    public void onRefresh() {
        reloadData();
    }

}
