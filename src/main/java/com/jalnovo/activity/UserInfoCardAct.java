/*
 * Shows one user's profile card, chosen by the "id_user" int extra, with avatar, fan and like
 * counts and two tabs in a pager. initView must run before initData, because it registers for
 * EventBus events and finds the views that initData and the follow logic use. Once the profile is
 * bound, userInfo and the follow button's label carry the follow state. Clicks read that label to
 * choose follow or unfollow, and the attend and cancel-attend events change the label and fan
 * count in place. On one's own card the follow button is hidden and the settings action and a
 * private controls panel are shown.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.dm;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.message.MessageCenterAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.UserInfoBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.event.user.attention.UserAttendEvent;
import com.jalnovo.event.user.attention.UserCancelAttendEvent;
import com.jalnovo.fragment.login.FillInfoFrag;
import com.jalnovo.helper.ActionReporter;
import com.jalnovo.helper.AppInitializer;
import com.jalnovo.helper.HttpClient;
import com.jalnovo.helper.ImageLoader;
import com.jalnovo.helper.LoginHelper;
import com.jalnovo.helper.UserManager;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.widget.CircleImageView;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoCardAct extends SwipeBackActivity implements dm {

    private CircleImageView avatarView;
    private TextView fansNumView;
    private TextView zanNumView;
    /**
     * Its text is the follow state: "关注" (follow) means not yet followed and "已关注" (followed)
     * means followed. onClick compares against the former.
     */
    TextView attentionButton;
    private View msgButton;
    private View myController;
    private View aboutButton;
    private View jifenButton;
    private NewNormalTopBar topBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private UserInfoPagerAdapter pagerAdapter;

    /**
     * Id of the shown user. It stays 0 when there is no intent and is -1 when the extra is
     * missing. Only values above 0 lead to a request.
     */
    int userId;
    /**
     * Set by bindUserInfo. The event handlers change UserAttented on it directly instead of
     * refetching.
     */
    private UserInfoBean userInfo;

    /**
     * Replaces userInfo from the JSON text and redraws the card. Which branch runs depends on
     * whether the profile's AccountID matches the logged-in user's.
     */
    private void bindUserInfo(String json) {
        userInfo = new com.c.a.j().a(json, UserInfoBean.class);
        String iconPath = userInfo.IconPath;
        if (TextUtils.isEmpty(iconPath))
            avatarView.setImageResource(R.drawable.profile_pic_photo);
        else {
            // The view tag holds the last icon path loaded, so rebinding with the same path skips
            // a new image load. For example, on the first bind the tag is null, so the image loads
            // and the tag becomes the path; a second bind with that path does nothing.
            String tag = (String) avatarView.getTag();
            if (TextUtils.isEmpty(tag) || !tag.equals(iconPath)) {
                ImageLoader.display(avatarView, iconPath, android.R.color.transparent, R.drawable.profile_pic_photo, R.drawable.profile_pic_photo);
                avatarView.setTag(iconPath);
            }
        }
        fansNumView.setText("粉丝 " + userInfo.UserAttented);
        zanNumView.setText("被赞 " + userInfo.FavourableCount);
        topBar.setTitle(userInfo.UserName);
        User user = UserManager.getInstance().getUser();
        // On the own card there is no follow button, the settings action is shown, and the avatar
        // is clickable and opens login with the fill-info page. With nobody logged in, the other
        // branch always runs.
        if (user != null && userInfo.AccountID.equals(user.getAccountID())) {
            attentionButton.setVisibility(View.GONE);
            topBar.setIvActionVisibility(true);
            myController.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(this);
            avatarView.setEnabled(true);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
            topBar.setIvActionVisibility(false);
            // IsAttent of 1 means already followed; any other value shows "关注". selected is true
            // only in the not-followed state.
            if (userInfo.IsAttent == 1) {
                attentionButton.setText("已关注");
                attentionButton.setSelected(false);
            } else {
                attentionButton.setText("关注");
                attentionButton.setSelected(true);
            }
            myController.setVisibility(View.GONE);
            avatarView.setEnabled(false);
        }
    }

    /**
     * Sends UserID always and AccountID only when someone is logged in. The reply goes to
     * UserInfoCallback.
     */
    private void requestUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("UserID", userId);
        User u = UserManager.getInstance().getUser();
        if (u != null) map.put("AccountID", u.getAccountID());
        HttpClient.post("http://service.mobileapp.example/api/GetUserInfoNew", map, new UserInfoCallback(this));
    }

    private void cancelAttention() {
        // Disables the button so a second tap can't send another request while this one is out.
        attentionButton.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        User u = UserManager.getInstance().getUser();
        if (u != null) map.put("AccountID", u.getAccountID());
        map.put("Type", "G");
        // The user id goes under ObjectID here, not under AttentedAccountID as in attentUser.
        map.put("ObjectID", userId);
        HttpClient.post("http://service.mobileapp.example/api/CannelOperate", map, new CancelAttentionCallback(this));
    }

    private void attentUser() {
        attentionButton.setEnabled(false);
        Map<String, Object> map = new HashMap<>();
        User u = UserManager.getInstance().getUser();
        if (u != null) map.put("AccountID", u.getAccountID());
        map.put("AttentedAccountID", userId);
        HttpClient.post("http://service.mobileapp.example/api/UserAttention", map, new AttentionCallback(this));
    }

    private void bindViews() {
        avatarView = (CircleImageView) findViewById(R.id.act_user_info_card_icon);
        fansNumView = (TextView) findViewById(R.id.act_user_info_card_fans_num);
        zanNumView = (TextView) findViewById(R.id.act_user_info_card_zan_num);
        attentionButton = (TextView) findViewById(R.id.act_user_info_card_guanzhu_bt);
        myController = findViewById(R.id.act_user_info_card_my_controller);
        aboutButton = findViewById(R.id.act_user_info_card_about_btn);
        jifenButton = findViewById(R.id.act_user_info_card_jifen_btn);
        msgButton = findViewById(R.id.act_user_info_card_msg_btn);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    /**
     * Every click is routed to onClick. This needs the views found by bindViews, so it must run
     * after it.
     */
    private void bindListeners() {
        attentionButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        jifenButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        viewPager.a(this);
    }

    /**
     * Starts the bar fully transparent, with the app name as title and the settings action hidden.
     * bindUserInfo later sets the user's name and shows the action on the own card.
     */
    @SuppressLint("ResourceAsColor")
    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setContentBackgroundColor(android.R.color.transparent);
        topBar.setTitle(R.string.app_name);
        topBar.setBackVisibility(true);
        topBar.setIvBackBackgroundResource(R.drawable.home_btn_close_selecter);
        topBar.setOnBackListener(this);
        topBar.setIvActionVisibility(false);
        topBar.setIvActionImageResource(R.drawable.profile_btn_settings_selecter);
        topBar.setOnIvActionListener(this);
        topBar.getStateView().setVisibility(View.GONE);
        topBar.setBgAlpha(0);
    }

    /**
     * Uses request code 193. A RESULT_FILL_INFO result makes onActivityResult reload the profile.
     */
    private void openLogin() {
        Intent intent = new Intent(this, LoginAct.class);
        intent.putExtra("go2tag", "FillInfoFrag");
        startActivityForResult(intent, 193);
    }

    /**
     * Logged-out users are sent to login instead of the message center.
     */
    private void openMessageCenter() {
        User u = UserManager.getInstance().getUser();
        if (u == null)
            LoginHelper.startLogin(this, null);
        else
            startActivityForResult(new Intent(this, MessageCenterAct.class), 101);
    }

    private void openAppInfo() {
        Intent intent = new Intent(this, AppInfoAct.class);
        intent.putExtra("go_app_info_token", 2);
        startActivityForResult(intent, 193);
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so the attend events reach only a live
        // card.
        EventBus.getDefault().register(this);
        setContentView(R.layout.frag_my_info);
        initTopBar();
        bindViews();
        bindListeners();
        // The status-bar spacer is shown from API 19 on and hidden below it.
        if (DisplayUtil.getSdkVersion() >= 19)
            findViewById(R.id.frag_my_info_state_bar).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.frag_my_info_state_bar).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        if (intent != null) {
            userId = intent.getIntExtra("id_user", -1);
        }
        // With userId 0 or -1, no request is sent, no tabs are added and the pager gets no
        // adapter.
        if (userId > 0) {
            requestUserInfo();
            // The tab titles are 话题 (topics) and 喜欢 (likes). The same list is handed to the
            // adapter.
            List<String> tabs = new ArrayList<>();
            tabs.add("话题");
            tabs.add("喜欢");
            tabLayout.a(tabLayout.a().a(tabs.get(0)));
            tabLayout.a(tabLayout.a().a(tabs.get(1)));
            pagerAdapter = new UserInfoPagerAdapter(this, f(), tabs);
            viewPager.setAdapter(pagerAdapter);
            // Links the tabs to the pager; setTabsFromPagerAdapter then takes the tab titles from
            // the adapter.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        }
    }


    @Override
    public void onClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.act_user_info_card_icon:
                openLogin();
                break;
            case R.id.act_user_info_card_guanzhu_bt:
                // The label picks the action: "关注" follows, and anything else, such as "已关注",
                // unfollows.
                if ("关注".equals(attentionButton.getText().toString()))
                    attentUser();
                else
                    cancelAttention();
                break;
            case R.id.act_user_info_card_about_btn:
                // Opens PayOrderListAct only when logged in; otherwise the tap does nothing.
                User u = UserManager.getInstance().getUser();
                if (u != null)
                    startActivity(new Intent(this, PayOrderListAct.class));
                break;
            case R.id.act_user_info_card_jifen_btn:
                AppInfoAct.startPointsAct(this);
                break;
            case R.id.act_user_info_card_msg_btn:
                openMessageCenter();
                break;
            case R.id.top_bar_action_img:
                openAppInfo();

            default:
                break;
        }
    }

    @Override
    public void a(int position) {

    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // Takes the entry at position from the list f().f() returns and, if it is not null, tells
        // that BaseFragment it was selected.
        BaseFragment baseFragment = (BaseFragment) f().f().get(position);
        if (baseFragment != null) {
            baseFragment.onSelected();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_FILL_INFO result reloads the profile, and result code 9345 closes the card. The
        // superclass still receives every result.
        if (resultCode == FillInfoFrag.RESULT_FILL_INFO)
            requestUserInfo();
        else if (9345 == resultCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventUserAttened(UserAttendEvent event) {
        // Only events for the shown user count. The fan count is changed locally, so 12 becomes 13
        // here and 11 on cancel, without refetching.
        if (event.getUserId() == userId) {
            attentionButton.setText("已关注");
            attentionButton.setSelected(false);
            userInfo.UserAttented++;
            fansNumView.setText("粉丝 " + userInfo.UserAttented);
            // AppInitializer.refreshData runs on follow only, not on unfollow.
            AppInitializer.refreshData();
        }
    }

    @Subscribe
    public void onEventUserCancelAttened(UserCancelAttendEvent event) {
        if (event.getUserId() == userId) {
            attentionButton.setText("关注");
            attentionButton.setSelected(true);
            userInfo.UserAttented--;
            fansNumView.setText("粉丝 " + userInfo.UserAttented);
        }
    }

    @Override
    protected void onResume() {
        // Reports on each resume, before the superclass handles it.
        ActionReporter.report(44, 39);
        super.onResume();
    }
}
