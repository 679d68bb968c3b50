/*
 * Builds the about screen: a version label plus four ripple buttons that open the help, privacy,
 * user-protocol and contact dialogs. Each tap reaches onComplete, which maps the view id to a show
 * method. Each dialog is created on first use and reused after that. onDestroy dismisses whatever
 * is still showing and drops all four references, so a later tap would build new dialogs.
 */
package com.jalnovo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.dialog.HelpContentDialog;
import com.jalnovo.dialog.LinkStarlifeDialog;
import com.jalnovo.dialog.PrivacyDescDialog;
import com.jalnovo.dialog.UserProtocolDialog;
import com.jalnovo.utils.MyUtils;
import com.andexert.library.RippleView;

/**
 * 关于界面
 */
public class AboutStarLifeFrag extends BaseFragment implements RippleView.OnRippleCompleteListener {

	// 用户协议
	private UserProtocolDialog userProtocolDialog;
	// 联系方式
	private LinkStarlifeDialog linkStarlifeDialog;
	// 帮助中心
	private HelpContentDialog helpContentDialog;
	// 隐私声明
	private PrivacyDescDialog privateDescDialog;

	private TextView appVersionName;

	private RippleView btnHelpCenter;
	private RippleView btnYinShiShengming;
	private RippleView btnUserXieYi;
	private RippleView btnLianxiStarLife;

	/**
	 * Views are looked up before listeners are attached, since setListeners dereferences the
	 * button fields that findViews fills.
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		View view = View.inflate(activity, R.layout.frag_about_starlife, null);
		findViews(view);
		setListeners();
		return view;
	}

	private void findViews(View view) {
		appVersionName = (TextView) view.findViewById(R.id.act_about_starlife_top_app_version);
		btnHelpCenter = (RippleView) view.findViewById(R.id.act_about_starlife_help_center);
		btnYinShiShengming = (RippleView) view.findViewById(R.id.act_about_starlife_yinshi_shengming);
		btnUserXieYi = (RippleView) view.findViewById(R.id.act_about_starlife_user_xieyi);
		btnLianxiStarLife = (RippleView) view.findViewById(R.id.act_about_starlife_lianxi_shengming);
	}

	private void setListeners() {
		btnHelpCenter.setOnRippleCompleteListener(this);
		btnYinShiShengming.setOnRippleCompleteListener(this);
		btnUserXieYi.setOnRippleCompleteListener(this);
		btnLianxiStarLife.setOnRippleCompleteListener(this);
	}

	@Override
	public void initData() {
		String version = MyUtils.getAppVersionName();
		// Prefixes the version name with "v", so "1.2" becomes "v1.2".
		appVersionName.setText("v" + version);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.act_about_starlife_help_center:
			showHelpContentDialog();
			break;
		case R.id.act_about_starlife_yinshi_shengming:
			showPrivateDescDialog();
			break;
		case R.id.act_about_starlife_user_xieyi:
			showUserProtocolDialog();
			break;
		case R.id.act_about_starlife_lianxi_shengming:
			showLinkStarlifeDialog();
			break;

		default:
			break;
		}
	}

	private void showUserProtocolDialog() {
		// Lazily creates the dialog from the host activity and keeps it for later taps.
		if (userProtocolDialog == null) {
			userProtocolDialog = new UserProtocolDialog(activity);
		}
		userProtocolDialog.show();
	}

	/**
	 * Dismisses only if the dialog is showing, then clears the field in every case so the next
	 * show builds a new dialog. The other three dismiss helpers follow the same pattern.
	 */
	private void dismissUserProtocolDialog() {
		if (userProtocolDialog != null) {
			if (userProtocolDialog.isShowing()) {
				userProtocolDialog.dismiss();
			}
			userProtocolDialog = null;
		}
	}

	private void showLinkStarlifeDialog() {
		if (linkStarlifeDialog == null) {
			linkStarlifeDialog = new LinkStarlifeDialog(activity);
		}
		linkStarlifeDialog.show();
	}

	private void dismissLinkStarlifeDialog() {
		if (linkStarlifeDialog != null) {
			if (linkStarlifeDialog.isShowing()) {
				linkStarlifeDialog.dismiss();
			}
			linkStarlifeDialog = null;
		}
	}

	private void showHelpContentDialog() {
		if (helpContentDialog == null) {
			helpContentDialog = new HelpContentDialog(activity);
		}
		helpContentDialog.show();
	}

	private void dismissHelpContentDialog() {
		if (helpContentDialog != null) {
			if (helpContentDialog.isShowing()) {
				helpContentDialog.dismiss();
			}
			helpContentDialog = null;
		}
	}

	private void showPrivateDescDialog() {
		if (privateDescDialog == null) {
			privateDescDialog = new PrivacyDescDialog(activity);
		}
		privateDescDialog.show();
	}

	private void dismissPrivateDescDialog() {
		if (privateDescDialog != null) {
			if (privateDescDialog.isShowing()) {
				privateDescDialog.dismiss();
			}
			privateDescDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Each dismissal touches only its own field, so their order among themselves does not
		// matter. All four run before super.onDestroy.
		dismissHelpContentDialog();
		dismissLinkStarlifeDialog();
		dismissPrivateDescDialog();
		dismissUserProtocolDialog();
		super.onDestroy();
	}

}
