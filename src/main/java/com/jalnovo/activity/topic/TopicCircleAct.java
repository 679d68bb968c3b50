/*
 * Shows one topic circle: a header with the circle's banner, name, description, counts and follow
 * toggle sits above a paged list of topics, and a bottom bar lets the user post a new topic.
 * getPageInfo reads the circle id from the intent and registers the activity on EventBus. Each
 * load of page one also fetches the circle detail, which fills the header and the shared
 * circleDetail field. Share, post and follow actions read circleDetail and need a logged-in user.
 * Follow and unfollow events keep the toggle and participant count in step, while user-follow and
 * like events patch the loaded list items; onDestroy undoes the bus registration.
 */
package com.jalnovo.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.NewSharePageAct;
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.base.BaseListAct;
import com.jalnovo.bus.event.message.TopicCircleAttendEvent;
import com.jalnovo.bus.event.message.TopicCircleCancelEvent;
import com.jalnovo.bus.event.message.UserAttendEvent;
import com.jalnovo.bus.event.message.UserCancelAttendEvent;
import com.jalnovo.bus.event.message.UserZanEvent;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bean.TopicCircleDetailBean;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.core.ActionReporter;
import com.jalnovo.core.HttpClient;
import com.jalnovo.core.ImageLoader;
import com.jalnovo.core.LoginHelper;
import com.jalnovo.core.UserManager;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.view.TopicItemView;
import com.lidroid.xutils.http.callback.RequestCallBack;

import com.c.a.j;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCircleAct extends BaseListAct<RecreationListItem> {

    private TextView titleText;

    private TextView contentText;

    /**
     * Selected means the user does not follow the circle yet, so a click requests a follow;
     * unselected means a click requests an unfollow.
     */
    View attendButton;

    private TextView topicCountText;

    private View headerView;

    private ImageView headerBgImage;

    /**
     * True only when the intent carried both a detail_id and an is_push flag; finish() reads it.
     */
    private boolean isPush;

    /**
     * Null until the first detail response is parsed; share and post actions do nothing until it
     * and its GetComCirInfoTetail are present.
     */
    private TopicCircleDetailBean circleDetail;

    @Override
    protected int getItemLayoutId() {
        return R.layout.list_item_recreation;
    }

    /**
     * -1 when the intent carries no detail_id; it is sent as the circle id in every circle request
     * and matched against incoming events.
     */
    int circleId;

    @Override
    protected View createHeaderView(ViewGroup parent) {//作为Header添加进去
        headerView = View.inflate(this, R.layout.list_item_topic_circle_top_item, null);
        headerBgImage = (ImageView) headerView.findViewById(R.id.list_item_topic_circle_top_bg_iv);
        titleText = (TextView) headerView.findViewById(R.id.list_item_topic_circle_top_tv_title);
        contentText = (TextView) headerView.findViewById(R.id.list_item_topic_circle_top_tv_content);
        attendButton = headerView.findViewById(R.id.list_item_topic_circle_top_btn_guangzhu);
        topicCountText = (TextView) headerView.findViewById(R.id.list_item_topic_circle_top_tv_topic_count);
        View imgLayout = headerView.findViewById(R.id.list_item_topic_circle_top_bg_iv_rl);
        ViewGroup.LayoutParams lp = imgLayout.getLayoutParams();
        lp.width = BaseActivity.screenWidth;
        // The banner spans the full screen width in a 64:27 shape, e.g. 1080 px wide gives
        // 1080*27/64 = 455 px high after integer division.
        lp.height = BaseActivity.screenWidth * 27 / 64;
        imgLayout.setLayoutParams(lp);
        // The activity is the listener, and onViewClick tells this button apart by its id.
        attendButton.setOnClickListener(this);
        return headerView;
    }

    @Override
    protected PageInfoBean getPageInfo(Intent intent) {
        // Guarded so the activity is registered only once even if page info is built again; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (intent != null) {
            circleId = intent.getIntExtra("detail_id", -1);
            // is_push is read only when a valid circle id came along; otherwise it stays false.
            if (circleId != -1) {
                isPush = intent.getBooleanExtra("is_push", false);
            }
        }
        PageInfoBean pageInfo = new TopicCirclePageInfo(this, "http://service.example/api/GetCommentInfoListByComCirID2", DisplayUtil.getResString(R.string.top_title_topic_circle));
        return pageInfo;
    }

    /**
     * 解析并显示圈子详情
     *
     * @param resultDesc
     */
    private void bindCircleDetail(String resultDesc) {
        // If parsing yields null, the header keeps whatever it showed before.
        circleDetail = new j().a(resultDesc, TopicCircleDetailBean.class);
        if (circleDetail != null) {
            if (circleDetail.ImageUrl != null) {
                ImageLoader.displayImage(headerBgImage, circleDetail.ImageUrl.ImgUrl + "@640w");
            }
            if (circleDetail.GetComCirInfoTetail != null) {

                if (!TextUtils.isEmpty(circleDetail.GetComCirInfoTetail.ComCirName)) {
                    titleText.setText(circleDetail.GetComCirInfoTetail.ComCirName);
                }
                if (!TextUtils.isEmpty(circleDetail.GetComCirInfoTetail.ComCirDesc)) {
                    contentText.setText(circleDetail.GetComCirInfoTetail.ComCirDesc);
                } else {
                    // An empty description clears the old text, whereas an empty name leaves the
                    // previous title in place.
                    contentText.setText("");
                }

                // With TopicCircleCount 12 this reads "12话题 · ", then the formatted participant
                // count, then "人参与"; both follow-event handlers rebuild the same string.
                topicCountText.setText(circleDetail.GetComCirInfoTetail.TopicCircleCount + "话题 · " + DisplayUtil.formatCount(circleDetail.GetComCirInfoTetail.ParticipantCount) + "人参与");
                // IsAtten 1 means already followed, so the button is unselected; any other value
                // selects it.
                if (circleDetail.GetComCirInfoTetail.IsAtten == 1) {
                    attendButton.setSelected(false);//已关注
                } else {
                    attendButton.setSelected(true);//未关注
                }

            }
        }
    }

    @Override
    protected List<RecreationListItem> parseList(j gson, String resultDesc, int pageIndex, boolean refresh) {
        // Refreshing back to page one also reloads the header, keeping its counts and follow state
        // current.
        if (1 == pageIndex) {//请求第一页时同时请求圈子详情
            requestCircleDetail();
        }
        List<RecreationListItem> result = gson.a(resultDesc, new ListTypeToken(this).b());
        return result;
    }

    @Override
    protected void onViewClick(View v, boolean isFastDoubleClick) {
        if (v.getId() == R.id.act_topic_circle_send_topic_btn) {
            openSendTopic();
        } else if (v.getId() == R.id.top_bar_action_img) {
            //分享
            if (circleDetail != null && circleDetail.GetComCirInfoTetail != null) {
                // Sharing needs the detail loaded and a logged-in user, because the share link
                // embeds the circle id and the sharer's account id.
                if (UserManager.getInstance().getUser() == null) {
                    LoginHelper.showLogin(this);
                } else {
                    String path = "http://service.example/Share/ComCirDetail?ComCirID=" + circleDetail.GetComCirInfoTetail.ComCirID + "&AccountID=" + UserManager.getInstance().getUser().getAccountID();
                    NewSharePageAct.launch(this, 4, DisplayUtil.getResString(R.string.share_app_title_by_commont), UserManager.getInstance().getUser().getNickname() + "邀请你参与[影觅]的话题圈[" + circleDetail.GetComCirInfoTetail.ComCirName + "]", circleDetail.ImageUrl != null ? circleDetail.ImageUrl.ImgUrl : null, path, "话题圈");
                    // Counted as soon as the share page is launched, not when the share completes.
                    updateShareCount(circleDetail.GetComCirInfoTetail.ComCirID);
                }
            }
        } else if (v.getId() == R.id.list_item_topic_circle_top_btn_guangzhu) {
            if (attendButton.isSelected()) {
                //请求关注
                attendCircle();
            } else {
                //请求取消关注
                cancelAttendCircle();
            }

        }
    }

    /**
     * 分享计数
     */
    private void updateShareCount(int ComCirID) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ComCirID", ComCirID);
        // No callback is passed, so the result is ignored and the UI does not change from this
        // call.
        HttpClient.request("http://service.example/api/UpdateComCirShareCount", params, (RequestCallBack) null);
    }

    @Override
    protected void initLayout(RelativeLayout container, NewNormalTopBar mTopbar) {
        super.initLayout(container, mTopbar);
        mTopbar.setIvActionVisibility(true);
        mTopbar.setOnIvActionListener(this);
        mTopbar.setIvActionImageResource(R.drawable.btn_theme_btn_share_seleter);


        // This local view is the bottom send-topic bar, not the header field; it is added after
        // super.initLayout, so it is drawn above the list in the container.
        View headerView = LayoutInflater.from(this).inflate(R.layout.topic_circle_detail_send_topic_bottom, container, false);
        headerView.findViewById(R.id.act_topic_circle_send_topic_btn).setOnClickListener(this);
        container.addView(headerView);
    }

    /**
     * 打开发表话题页面
     */
    private void openSendTopic() {
        if (UserManager.getInstance().getUser() == null) {
            // Without a user the login screen opens. With a user but no circle detail yet nothing
            // happens, since the circle name sent to the post screen comes from that detail.
            LoginHelper.startLogin((Activity) this, (String) null);
        } else {
            if (circleDetail != null && circleDetail.GetComCirInfoTetail != null) {
                Intent topicSendIntent = new Intent(this, SendTopicAct.class);
                topicSendIntent.putExtra("topicCircleId", circleId);
                topicSendIntent.putExtra("topicCircleName", circleDetail.GetComCirInfoTetail.ComCirName);
                startActivityForResult(topicSendIntent, 102);
            }

        }
    }

    /**
     * 请求关注这个圈子
     */
    private void attendCircle() {
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            //请求登录
            LoginHelper.showLogin(this);
        } else {
            // Disabled while the request is in flight, so repeated taps cannot send duplicate
            // follow requests.
            attendButton.setEnabled(false);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("AccountID", user.getAccountID());
            params.put("AttentedAccountID", circleId);
            HttpClient.request("http://service.example/api/UserAttentionCir", params, new AttendCallback(this));
        }
    }

    @Subscribe
    public void onEventTopicCirAttened(TopicCircleAttendEvent event) {
        // Events carry a circle id, so a follow made on another screen for this circle also
        // updates this header. Each event moves the participant count by one without refetching
        // the detail.
        if (event.getCircleId() == circleId) {
            attendButton.setSelected(false);
            if (circleDetail != null && circleDetail.GetComCirInfoTetail != null) {
                circleDetail.GetComCirInfoTetail.ParticipantCount++;
                topicCountText.setText(circleDetail.GetComCirInfoTetail.TopicCircleCount + "话题 · " + DisplayUtil.formatCount(circleDetail.GetComCirInfoTetail.ParticipantCount) + "人参与");
            }
        }
    }

    @Subscribe
    public void onEventTopicCirCancelAttened(TopicCircleCancelEvent event) {
        if (event.getCircleId() == circleId) {
            attendButton.setSelected(true);
            if (circleDetail != null && circleDetail.GetComCirInfoTetail != null) {
                circleDetail.GetComCirInfoTetail.ParticipantCount--;
                topicCountText.setText(circleDetail.GetComCirInfoTetail.TopicCircleCount + "话题 · " + DisplayUtil.formatCount(circleDetail.GetComCirInfoTetail.ParticipantCount) + "人参与");
            }
        }
    }

    /**
     * 取消关注
     */
    private void cancelAttendCircle() {
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            //请求登录
            LoginHelper.showLogin(this);
        } else {
            // Disabled for the same reason as in attendCircle, so an unfollow is not sent twice.
            attendButton.setEnabled(false);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("AccountID", user.getAccountID());
            params.put("ComCirID", circleId);
            HttpClient.request("http://service.example/api/CannelAtteCir", params, new CancelAttendCallback(this));
        }
    }

    @Override
    protected void bindItem(RecreationListItem topic, int position, View container) {
        TopicItemView topicItemViewLayout = (TopicItemView) container.findViewById(R.id.list_item_recreation_topic_item);
        topicItemViewLayout.bindData(topic, topic.ImageList, position, false, true, true);
    }

    /**
     * 上报页面访问
     *
     * @param actionType
     * @param objectType
     */
    private void reportAction(int actionType, int objectType) {
        List<ParaBean> mPars = new ArrayList<ParaBean>();
        // The circle id is sent as a string, tagged with the given objectType.
        ParaBean ob1 = new ParaBean(objectType, "" + circleId);
        mPars.add(ob1);
        ActionReporter.report(actionType, 33, mPars);
    }

    @Override
    public void finish() {
        // 从推送打开且处于任务栈根部时另行跳转
        if (this.isTaskRoot() && isPush) {
            // isTaskRoot means no activity sits below this one, so LoginHelper.backToMain runs
            // before the screen closes.
            LoginHelper.backToMain(this);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 请求圈子详情
     */
    private void requestCircleDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ComCirID", circleId);
        // AccountID is added only when logged in, so guests still receive the circle detail.
        if (UserManager.getInstance().getUser() != null) {
            params.put("AccountID", UserManager.getInstance().getUser().getAccountID());
        }
        HttpClient.request("http://service.example/api/GetComCirInfoTetail", params, new CircleDetailCallback(this));
    }

    @Subscribe
    public void onEventUserAttened(UserAttendEvent event) {
        if (getAdapter() != null) {
            List<RecreationListItem> topicList = getAdapter().getData();
            int userId = event.getUserId();
            if (topicList != null && topicList.size() > 0) {
                for (RecreationListItem item : topicList) {
                    // Marks every loaded topic whose author matches; only the list data changes
                    // here, and items read the new flag when bindItem next binds them.
                    if (item.AccountID == userId) {
                        item.IsAttentUser = 1;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventUserCancelAttened(UserCancelAttendEvent event) {
        if (getAdapter() != null) {
            List<RecreationListItem> topicList = getAdapter().getData();
            int userId = event.getUserId();
            if (topicList != null && topicList.size() > 0) {
                for (RecreationListItem item : topicList) {
                    if (item.AccountID == userId) {
                        item.IsAttentUser = 0;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventUserZan(UserZanEvent event) {
        if (getAdapter() != null) {
            List<RecreationListItem> topicList = getAdapter().getData();
            int commentInfoId = event.getCommentId();
            // The like state is stored in IsAttent as 1 or 0 on each topic whose CommentInfoID
            // matches.
            int zanNum = event.isZan() ? 1 : 0;
            if (topicList != null && topicList.size() > 0) {
                for (RecreationListItem item : topicList) {
                    if (item.CommentInfoID == commentInfoId) {
                        item.IsAttent = zanNum;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only on first open, with the circle id as its parameter.
        reportAction(41, 11);
    }

}
