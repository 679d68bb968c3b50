/*
 * Shows one user's profile card: the user id comes from the launching intent, the profile is
 * fetched over HTTP and parsed with Gson, and the result fills the header views plus a two-tab
 * pager of per-user fragments. Comparing the profile's AccountID with the locally stored signed-in
 * user decides the layout: another user gets a follow button, while the owner gets the settings
 * action, an editable avatar and the controller row. Follow and unfollow requests disable the
 * button until their callback runs, then update the label and the cached fan count in the parsed
 * profile. Results from the login/edit and settings screens either reload the profile or close the
 * card.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.UserInfoBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.fragment.my.FillInfoFrag;
import com.jalnovo.fragment.userinfo.MyCollectionFrag;
import com.jalnovo.fragment.userinfo.MyTopicFrag;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.fragment.SettingFrag;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and the top bar, and as the pager's page listener
 * for lazy loading.
 */
public class UserInfoCardAct extends BaseActvity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Argument key under which each tab fragment receives the viewed user's id; the intent extra
	 * read on start is KEY_USER_INFO_ID instead.
	 */
	public static final String KEY_USER_ID = "userid";
	/**
	 * Stays null until initData; when it is null or empty, no request is made and no tabs are
	 * built.
	 */
	private String userID = null;
	public static final String KEY_USER_INFO_ID = "id_user";
	private NewNormalTopBar topBar;

	public static final int UPDATE_USER_INFO_RESULT_CODE = 2;
	private CircleImageView ivUserHead;
	private TextView tvFansNum;
	private TextView tvZanNum;
	private TextView btGuanzhu;
	private View llUserController;
	private View btnAbout;
	private View btnJiFen;
	private View btnMsg;

	@Override
	protected void initView() {
		// The layout must be set before the top bar and views are looked up, and setListeners
		// dereferences the fields that findViews fills, so this order must be kept.
		setContentView(R.layout.activity_user_info_card_20151021);
		initTopBar();
		findViews();
		setListeners();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			userID = intent.getStringExtra(KEY_USER_INFO_ID);
		}
		// With no id the card keeps the top bar's app-name title and empty views.
		if (!TextUtils.isEmpty(userID)) {
			// 获取信息
			getUserInfoForNet();
			// The title list fixes both the tab labels and the adapter's page count; index 0 is
			// the topics page and index 1 the likes page.
			List<String> titles = new ArrayList<String>();
			titles.add("话题");
			titles.add("喜欢");

			mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(0)));
			mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(1)));
			mAdapter = new NewMyAdapter(getSupportFragmentManager(), titles);
			mViewPager.setAdapter(mAdapter);
			mTabLayout.setupWithViewPager(mViewPager);
			mTabLayout.setTabsFromPagerAdapter(mAdapter);
		}
	}

	/**
	 * Sends the viewed id and, only when someone is signed in, the viewer's AccountID; failures
	 * are just logged, so the views keep whatever they last showed.
	 */
	private void getUserInfoForNet() {
		// 查询信息
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userID);
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			params.put("AccountID", currentUser.getAccountID());
		}
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetUserInfoNew", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d(jsonStr);
						// An empty body is skipped, which leaves user null.
						if (!TextUtils.isEmpty(jsonStr)) {
							processUserInfoData(jsonStr);
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.d(message);
					}
				});
	}

	/**
	 * Set only by processUserInfoData; the follow and unfollow callbacks read and change its fan
	 * count, so they rely on a profile having loaded first.
	 */
	private UserInfoBean user;

	/**
	 * Parses the whole response into UserInfoBean and pushes its fields into the views; it runs
	 * again after the edit screen returns, so it must be safe to repeat.
	 */
	private void processUserInfoData(String jsonStr) {
		Gson g = new Gson();
		user = g.fromJson(jsonStr, UserInfoBean.class);
		// 解析用户信息
		String iconPath = user.IconPath;
		if (TextUtils.isEmpty(iconPath)) {
			ivUserHead.setImageResource(R.drawable.profile_pic_photo);
		} else {
			// The avatar's tag holds the last URL loaded into it, so a refresh with the same path
			// (tag "a.jpg", IconPath "a.jpg") skips reloading the image.
			String tagUrl = (String) ivUserHead.getTag();
			if (TextUtils.isEmpty(tagUrl) || !tagUrl.equals(iconPath)) {
				BitmapManager.displayImageView(ivUserHead, iconPath, android.R.color.transparent,
						R.drawable.profile_pic_photo, R.drawable.profile_pic_photo);
				ivUserHead.setTag(iconPath);
			}
		}
		tvFansNum.setText("粉丝 " + user.UserAttented);
		tvZanNum.setText("被赞 " + user.FavourableCount);
		topBar.setTitle(user.UserName);
		User currentUser = DBManager.newInstance().getCurrentUser();
		// No signed-in user counts as viewing someone else, so the follow button shows even for an
		// anonymous viewer.
		if (currentUser == null || !user.AccountID.equals(currentUser.getAccountID())) {
			btGuanzhu.setVisibility(View.VISIBLE);
			// 是否有设置按钮
			topBar.setIvActionVisibility(false);
			// The label text carries the follow state that onClick reads later; IsAttent 1 shows
			// the followed label with the button unselected, any other value the follow label with
			// it selected.
			if (user.IsAttent == 1) {
				btGuanzhu.setText("已关注");
				btGuanzhu.setSelected(false);
			} else {
				btGuanzhu.setText("关注");
				btGuanzhu.setSelected(true);
			}
			llUserController.setVisibility(View.GONE);
			// The avatar only opens the edit screen for the owner, so it is disabled here.
			ivUserHead.setEnabled(false);
		} else {
			// 是自己
			btGuanzhu.setVisibility(View.GONE);
			topBar.setIvActionVisibility(true);
			llUserController.setVisibility(View.VISIBLE);
			// The avatar listener is attached only on this branch, unlike the other buttons wired
			// in setListeners.
			ivUserHead.setOnClickListener(this);
			ivUserHead.setEnabled(true);
		}
	}

	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private NewMyAdapter mAdapter;

	@Override
	public void onPageSelected(int position) {
		// Asks the fragment at the selected index to load its data only when its page is shown.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(position);
		if (null != fragment) {
			fragment.loadLazyData();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onClick(View v) {
		// Routes by view id; the back and action ids come from the top bar listeners set in
		// initTopBar.
		switch (v.getId()) {
			case R.id.act_user_info_card_icon:
				// 是自己
				go2FillInfoFrag();
				break;
			case R.id.act_user_info_card_guanzhu_bt:
				// Which request to send depends on the current label, which the request callbacks
				// keep in sync.
				String text = btGuanzhu.getText().toString();
				if ("关注".equals(text)) {
					attentionUser();
				} else {
					cannelAttentionUser();
				}
				break;
			case R.id.act_user_info_card_jifen_btn:
				toMyIntegralAct();
				break;
			case R.id.act_user_info_card_msg_btn:
				toMyMessageAct();
				break;
			case R.id.act_user_info_card_about_btn:
				go2AppInfoActByAboutStarlifeFrag();
				break;
			case R.id.top_bar_back:
				onBackPressed();
				break;
			case R.id.top_bar_action_img:
				go2AppInfoActBySettingFrag();
				break;

			default:
				break;
		}
	}

	/**
	 * Unfollows the viewed user with Type "G" and ObjectID set to the viewed id; the button stays
	 * disabled until either callback runs, which blocks a second tap from sending a duplicate
	 * request.
	 */
	private void cannelAttentionUser() {
		// 取消关注
		btGuanzhu.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			params.put("AccountID", currentUser.getAccountID());
		}
		params.put("Type", "G");
		params.put("ObjectID", userID);

		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/CannelOperate", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Gson g = new Gson();
						ResponseBean responseBean = g.fromJson(jsonStr, ResponseBean.class);
						// Here Code "0" means failure and any other code success, so a fan count
						// of 10 becomes 9 on success.
						if ("0".equals(responseBean.Code)) {
							Toast.makeText(UserInfoCardAct.this, "取消关注失败", Toast.LENGTH_SHORT).show();
						} else {
							btGuanzhu.setText("关注");
							btGuanzhu.setSelected(true);
							user.UserAttented--;
							tvFansNum.setText("粉丝 " + user.UserAttented);
						}
						// Re-enabled on both outcomes so the button never stays locked after a
						// reply.
						btGuanzhu.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(UserInfoCardAct.this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
						btGuanzhu.setEnabled(true);
					}
				});
	}

	/**
	 * Follows the viewed user, sending it as AttentedAccountID; like the unfollow path, the button
	 * is disabled until a callback re-enables it.
	 */
	private void attentionUser() {
		btGuanzhu.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			params.put("AccountID", currentUser.getAccountID());
		}
		params.put("AttentedAccountID", userID);

		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/UserAttention", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Gson g = new Gson();
						ResponseBean responseBean = g.fromJson(jsonStr, ResponseBean.class);
						// Only Code "1" counts as success here, so a fan count of 10 becomes 11;
						// any other code shows the failure toast.
						if ("1".equals(responseBean.Code)) {
							btGuanzhu.setText("已关注");
							btGuanzhu.setSelected(false);
							user.UserAttented++;
							tvFansNum.setText("粉丝 " + user.UserAttented);
						} else {
							Toast.makeText(UserInfoCardAct.this, "关注失败", Toast.LENGTH_SHORT).show();
						}
						btGuanzhu.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(UserInfoCardAct.this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
						btGuanzhu.setEnabled(true);
					}
				});
	}

	private void findViews() {
		ivUserHead = (CircleImageView) findViewById(R.id.act_user_info_card_icon);
		tvFansNum = (TextView) findViewById(R.id.act_user_info_card_fans_num);
		tvZanNum = (TextView) findViewById(R.id.act_user_info_card_zan_num);
		btGuanzhu = (TextView) findViewById(R.id.act_user_info_card_guanzhu_bt);
		llUserController = findViewById(R.id.act_user_info_card_my_controller);
		btnAbout = findViewById(R.id.act_user_info_card_about_btn);
		btnJiFen = findViewById(R.id.act_user_info_card_jifen_btn);
		btnMsg = findViewById(R.id.act_user_info_card_msg_btn);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
	}

	/**
	 * The avatar is left out on purpose; it is wired only when the profile turns out to be the
	 * owner's.
	 */
	private void setListeners() {
		btGuanzhu.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnJiFen.setOnClickListener(this);
		btnMsg.setOnClickListener(this);

		mViewPager.addOnPageChangeListener(this);
	}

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
	}

	/**
	 * Shared by the login/edit launch and the settings launch; onActivityResult tells them apart
	 * by result code, not by this request code.
	 */
	public static final int requestCode = 193; // 登录或者个人信息

	/**
	 * Opens LoginAct with a tag that asks it to show the fill-info page, expecting a result back.
	 */
	private void go2FillInfoFrag() {
		Intent intent = new Intent(this, LoginAct.class);
		intent.putExtra("go2tag", "FillInfoFrag");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Builds a new fragment per page, each given userID under KEY_USER_ID; only positions 0 and 1
	 * produce a fragment, so the title list should hold exactly two entries.
	 */
	private class NewMyAdapter extends FragmentPagerAdapter {

		List<String> titles;

		public NewMyAdapter(FragmentManager fm, List<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment frag = null;
			if (position == 0) {
				frag = new MyTopicFrag();
			} else if (position == 1) {
				frag = new MyCollectionFrag();
			}
			Bundle args = new Bundle();
			args.putString(KEY_USER_ID, userID);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from the fill-info page reloads the profile; an exit-account result from
		// settings closes the card, since it may be showing the signed-out account.
		if (resultCode == FillInfoFrag.resultCode) {
			getUserInfoForNet();
		} else if (SettingFrag.SETTING_EXIT_ACCOUNT_RESULT_CODE == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static final int MY_MESSAGE_REQUESTCODE = 101;

	/**
	 * Without a signed-in user it goes to sign-in for a result; otherwise it opens messages with
	 * MY_MESSAGE_REQUESTCODE.
	 */
	private void toMyMessageAct() {
		if (DBManager.newInstance().getCurrentUser() == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
		} else {
			Intent intent = new Intent(this, MyMessageAct.class);
			startActivityForResult(intent, MY_MESSAGE_REQUESTCODE);
		}
	}

	/**
	 * Same sign-in check as messages, but neither launch waits for a result.
	 */
	private void toMyIntegralAct() {
		if (DBManager.newInstance().getCurrentUser() == null) {
			SkipPageManager.go2LoginActByUserSignInFrg(this);
		} else {
			Intent intent = new Intent(this, MyIntegralAct.class);
			startActivity(intent);
		}
	}

	/** 跳轉到 選中 系統設置界面 */
	private void go2AppInfoActBySettingFrag() {
		Intent intent = new Intent(this, AppInfoAct.class);
		intent.putExtra(AppInfoAct.GO2_KEY, AppInfoAct.GO2_SETTING);
		startActivityForResult(intent, requestCode);
	}

	/** 跳轉到 關於界面 */
	private void go2AppInfoActByAboutStarlifeFrag() {
		Intent intent = new Intent(this, AppInfoAct.class);
		intent.putExtra(AppInfoAct.GO2_KEY, AppInfoAct.GO2_ABOUT_STARTLIFE);
		startActivity(intent);
	}
}
