/*
 * Drives the settings screen: password recovery, push toggle, update check, cache size and
 * clearing, feedback, app sharing and sign-out, all dispatched from one ripple listener by view
 * id. onResume refreshes state that can change while the screen is away: sign-out visibility from
 * the current user, version text, disk-cache size and the push switch. Sharing needs a signed-in
 * user and opens a bottom ShareChooseDialog whose five buttons route back to onClick, which sends
 * a fixed title and text through a different ShareUtils method per button. The launcher icon
 * loaded in initData is the bitmap passed to the share calls that take one.
 */
package com.jalnovo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalnovo.LoginAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.dialog.FeedbackDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.ShareUtils;
import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * 设置界面
 */
public class SettingFrag extends BaseFragment implements RippleView.OnRippleCompleteListener, View.OnClickListener {

	/**
	 * Result code the host activity returns to its caller after sign-out in exitAccount.
	 */
	public static final int SETTING_EXIT_ACCOUNT_RESULT_CODE = 9345;

	// 密码找回
	private RippleView btnFindPassword;
	// 推送设置
	private RippleView btnPushSetting;
	// 版本更新
	private RippleView btnVersionUpdate;
	// 清除缓存
	private RippleView btnClearCache;
	// 退出登陆
	private RippleView btnExitAccount;
	// 用户反馈
	private RippleView btnUserFangKui;
	// 分享应用
	private RippleView btnShareApp;

	// 版本信息
	private TextView tvVersionCount;
	// 缓存占用内存
	private TextView tvCacheSize;

	// 用户问题反馈Dialog
	private FeedbackDialog feedbackDialog;

	private DBManager dbManager;

	private TextView tvExitAccount;
	private View ivPushSetting;
	private ShareUtils shareUtils;
	/**
	 * Stays null until the launcher icon load started in initData reports back, so a share tapped
	 * before then passes null.
	 */
	private Bitmap currentBitamp;
	private ShareChooseDialog shareDialog;

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_setting, null);
		findView(view);
		setListener();
		// Created once per fragment instance. onResume uses it, so initView must run first.
		if (shareUtils == null) {
			shareUtils = new ShareUtils(activity);
		}
		return view;
	}

	@Override
	public void initData() {
		// Loads the launcher drawable through BitmapManager and keeps the result for the
		// bitmap-taking share calls.
		BitmapManager.loadImage("drawable://" + R.drawable.ic_launcher, new BitmapManager.BitmapLoadCall() {

			@Override
			public void onLoadCompleted(String uri, Bitmap bitmap) {
				currentBitamp = bitmap;
			}
		}, true, false);
	}
	
	@Override
	public void onResume() {
		// Clears any loading dialog ShareUtils may still be showing when the screen returns.
		shareUtils.dismissLoadingDialog();
		// Refreshed on every resume. exitAccount reads this field later, so sign-out uses the
		// instance from the latest resume.
		dbManager = DBManager.newInstance();
		// Without a current user the sign-out row is disabled and hidden; with one it is enabled
		// and shown.
		if (dbManager.getCurrentUser() == null) {
			tvExitAccount.setEnabled(false);
			btnExitAccount.setEnabled(false);
			btnExitAccount.setVisibility(View.GONE);
		} else {
			tvExitAccount.setEnabled(true);
			btnExitAccount.setEnabled(true);
			btnExitAccount.setVisibility(View.VISIBLE);
		}
		fillCurrentVersionName();
		fillCurrentCacheMemorySize();
		// The switch shows selected while push is running, matching what pushSetting sets on each
		// toggle.
		ivPushSetting.setSelected(JPushInterface.isPushStopped(activity) ? false : true);
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	private void fillCurrentVersionName() {
		// When an update is flagged, the label is enabled and reads "有新版本". Otherwise it is
		// disabled and shows "版本" plus the version name, or nothing if the name is null.
		if (GlobalParams.HAS_UPDATE) {
			tvVersionCount.setEnabled(true);
			tvVersionCount.setText("有新版本");
		} else {
			tvVersionCount.setEnabled(false);
			String versionName = MyUtils.getAppVersionName();
			tvVersionCount.setText(versionName == null ? "" : "版本" + versionName);
		}
	}

	private void fillCurrentCacheMemorySize() {
		File diskCache = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Starts at -1 so that a missing cache directory yields 0 below and an empty label.
		long length = -1;
		if (diskCache.exists() && diskCache.isDirectory()) {
			// Adds the directory's own length to the sizes of its direct children; subdirectories
			// are not walked.
			length = diskCache.length();
			File[] listFiles = diskCache.listFiles();
			for (File f : listFiles) {
				length += f.length();
			}
		}
		// The long divisions run before the widening to double, which keeps one truncated tenth of
		// a MB. For 5,500,000 bytes: 55,000,000/1024 = 53710, then /1024 = 52, shown as "5.2 M".
		// For -1: -10/1024 = 0, so the label is cleared.
		double size = length * 10 / 1024 / 1024;
		if (size > 0) {
			tvCacheSize.setText(((float) size / 10.0) + " M");
		} else {
			tvCacheSize.setText("");
		}
	}

	private void showFeedBackDialog() {
		if (feedbackDialog == null) {
			feedbackDialog = new FeedbackDialog(activity);
		}
		feedbackDialog.show();
	}

	private void dismissFeedBackDialog() {
		if (feedbackDialog != null) {
			if (feedbackDialog.isShowing()) {
				feedbackDialog.dismiss();
			}
			feedbackDialog = null;
		}
	}

	private void versionUpdate() {
		if (GlobalParams.HAS_UPDATE) {
			UmengUpdateAgent.forceUpdate(activity);
		} else {
			Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	private void pushSetting() {
		// Running push is stopped after its posted notifications are cleared, and stopped push is
		// resumed. The switch flips to match either way.
		if (!JPushInterface.isPushStopped(activity)) {
			ivPushSetting.setSelected(false);
			JPushInterface.clearAllNotifications(activity);
			JPushInterface.stopPush(activity);
		} else {
			ivPushSetting.setSelected(true);
			JPushInterface.resumePush(activity);
		}
	}

	private void clearCache() {
		ImageLoader.getInstance().clearDiskCache();
		Toast.makeText(activity, "清除缓存成功!", Toast.LENGTH_SHORT).show();
		// Recomputes the label right after clearing, so the shown size updates without waiting for
		// onResume.
		fillCurrentCacheMemorySize();
	}

	private void exitAccount() {
		// Signs out, reports SETTING_EXIT_ACCOUNT_RESULT_CODE to the activity's caller, then
		// closes the host activity.
		dbManager.userSignOut();
		activity.setResult(SETTING_EXIT_ACCOUNT_RESULT_CODE);
		activity.finish();
	}

	@Override
	public void onDestroy() {
		dismissFeedBackDialog();
		dismissShareChooseDialog();
		super.onDestroy();
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.frag_setting_set_password:// 密码找回
			go2findPasswordFrag();
			break;
		case R.id.frag_setting_push_setting:// 推送设置
			pushSetting();
			break;
		case R.id.frag_setting_user_fang_kui:// 用户反馈
			showFeedBackDialog();
			break;
		case R.id.frag_setting_version_update:// 版本更新
			versionUpdate();
			break;
		case R.id.frag_setting_clear_cache:// 清除缓存
			clearCache();
			break;
		case R.id.frag_setting_share_app:// 分享应用
			openShareChooseDialog();
			break;
		case R.id.frag_setting_exit_account:// 退出登录
			exitAccount();
			break;

		default:
			break;
		}
	}

	private void go2findPasswordFrag() {
		Intent intent = new Intent(activity, LoginAct.class);
		// Passes "FindPasswordFrag" to LoginAct under the "go2tag" extra.
		intent.putExtra("go2tag", "FindPasswordFrag");
		startActivity(intent);
	}

	private void setListener() {
		btnVersionUpdate.setOnRippleCompleteListener(this);
		btnPushSetting.setOnRippleCompleteListener(this);
		btnClearCache.setOnRippleCompleteListener(this);
		btnExitAccount.setOnRippleCompleteListener(this);
		btnFindPassword.setOnRippleCompleteListener(this);
		btnShareApp.setOnRippleCompleteListener(this);
		btnUserFangKui.setOnRippleCompleteListener(this);
	}

	private void openShareChooseDialog() {
		// Without a signed-in user, the tap goes to the sign-in page instead of sharing.
		if (DBManager.newInstance().getCurrentUser() == null) {
			SkipPageManager.go2LoginActByUserSignInFrg(this);
		} else {
			if (shareDialog == null) {
				shareDialog = new ShareChooseDialog(activity, R.layout.dialog_choose_bottom_share);
			}
			// A second tap while the dialog is open does nothing, so the listeners are not
			// attached again.
			if (shareDialog.isShowing()) {
				return;
			}
			// Listeners are set after show() because the dialog's buttons exist only once its
			// onCreate, run on the first show, has set the content view.
			shareDialog.show();
			shareDialog.setButton1ClickListener(this);
			shareDialog.setButton2ClickListener(this);
			shareDialog.setButton3ClickListener(this);
			shareDialog.setButton4ClickListener(this);
			shareDialog.setButton5ClickListener(this);
		}
	}

	private void dismissShareChooseDialog() {
		if (shareDialog != null) {
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			shareDialog = null;
		}
	}

	/**
	 * The share dialog is also closed and dropped when the options menu is torn down, so the next
	 * share tap creates a new one.
	 */
	@Override
	public void onDestroyOptionsMenu() {
		dismissShareChooseDialog();
		super.onDestroyOptionsMenu();
	}

	private void findView(View view) {
		btnVersionUpdate = (RippleView) view.findViewById(R.id.frag_setting_version_update);
		btnPushSetting = (RippleView) view.findViewById(R.id.frag_setting_push_setting);
		btnClearCache = (RippleView) view.findViewById(R.id.frag_setting_clear_cache);
		btnExitAccount = (RippleView) view.findViewById(R.id.frag_setting_exit_account);
		tvExitAccount = (TextView) view.findViewById(R.id.frag_setting_exit_account_tv);
		btnFindPassword = (RippleView) view.findViewById(R.id.frag_setting_set_password);
		btnShareApp = (RippleView) view.findViewById(R.id.frag_setting_share_app);
		btnUserFangKui = (RippleView) view.findViewById(R.id.frag_setting_user_fang_kui);
		tvCacheSize = (TextView) view.findViewById(R.id.frag_setting_clear_cache_size);
		tvVersionCount = (TextView) view.findViewById(R.id.frag_setting_version_update_count);
		ivPushSetting = view.findViewById(R.id.frag_setting_push_setting_btn);
	}

	@Override
	public void onClick(View v) {
		// Buttons 1 and 4 pass an image address, while buttons 2, 3 and 5 pass currentBitamp.
		// share2Weibo carries the download address inside its text rather than as a separate
		// argument.
		switch (v.getId()) {
		case R.id.dialog_bottom_btn_1:
			shareUtils.share2QQFriends("app", "影觅-发现影视明星同款", "你关心的才是热门,适合你的才是时尚,发现最新最热影视单品", "http://img.shareapp.example/images/logo.png", "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653");
			break;
		case R.id.dialog_bottom_btn_2:
			shareUtils.share2Weibo("app", "影觅-发现影视明星同款", "你关心的才是热门,适合你的才是时尚,发现最新最热影视单品 ( http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653 )", currentBitamp);
			break;
		case R.id.dialog_bottom_btn_3:
			shareUtils.share2WeiChat("app", "影觅-发现影视明星同款", "你关心的才是热门,适合你的才是时尚,发现最新最热影视单品", currentBitamp, "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653");
			break;
		case R.id.dialog_bottom_btn_4:
			shareUtils.share2QZone("app", "影觅-发现影视明星同款", "你关心的才是热门,适合你的才是时尚,发现最新最热影视单品", "http://img.shareapp.example/images/logo.png", "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653");
			break;
		case R.id.dialog_bottom_btn_5:
			shareUtils.share2WeiChatFriendsCircle("app", "影觅-发现影视明星同款", "你关心的才是热门,适合你的才是时尚,发现最新最热影视单品", currentBitamp, "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalnovo&g_f=991653");
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page-analytics timing that onResume started under the class's simple name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
