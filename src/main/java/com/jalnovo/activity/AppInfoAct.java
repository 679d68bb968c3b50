/*
 * Hosts either the settings screen or the about screen as a fragment under one top bar, chosen by
 * the go_app_info_token extra. It also provides two static helpers that other activities call.
 * Both helpers send the user to login when nobody is logged in. Otherwise startMessageAct opens
 * MessageSimpleAct with message type 64, and openShop opens the shop web page. initData needs
 * topBar and fragmentManager, which initView sets.
 */
package com.jalnovo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnovo.R;
import com.jalnovo.activity.message.MessageSimpleAct;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.db.domain.User;
import com.jalnovo.engine.LoginHelper;
import com.jalnovo.engine.UserManager;
import com.jalnovo.fragment.AboutFragment;
import com.jalnovo.fragment.SettingFragment;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

public class AppInfoAct extends SwipeBackActivity {

    private NewNormalTopBar topBar;
    private android.support.v4.b.ak fragmentManager;

    private String settingTag = "setting";
    private String aboutTag = "aboutstarlife";


    public static void startMessageAct(BaseActivity activity) {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            LoginHelper.goLogin((Activity) activity, (String) null);
        } else {
            Intent intent = new Intent(activity, MessageSimpleAct.class);
            intent.putExtra("go_message_type_key",64);
            activity.startActivity(intent);
        }
    }

    public static void openShop(BaseActivity activity) {
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            LoginHelper.goLogin((Activity) activity, (String) null);
        } else {
            String url = "http://portal.example/AppWeb/JFShop";
            LoginHelper.openWebPage((Context) activity, url);
        }
    }

    /**
     * When the lookup by settingTag gives null, a new SettingFragment is created, and the title is
     * set either way. showAboutFragment follows the same steps with aboutTag and AboutFragment.
     */
    private void showSettingFragment() {
        android.support.v4.b.y fragment = fragmentManager.a(settingTag);
        if (fragment == null) {
            fragment = new SettingFragment();
        }
        topBar.setTitle(R.string.top_title_setting);
        android.support.v4.b.ba transaction = fragmentManager.a();
        transaction.b(R.id.frag_base_list_frag_layout, fragment, settingTag);
        transaction.a(settingTag);
        transaction.a();
    }



    private void showAboutFragment() {
        android.support.v4.b.y fragment = fragmentManager.a(aboutTag);
        if (fragment == null) {
            fragment = new AboutFragment();
        }
        topBar.setTitle(R.string.top_title_about_star_life);
        android.support.v4.b.ba transaction = fragmentManager.a();
        transaction.b(R.id.frag_base_list_frag_layout, fragment, aboutTag);
        transaction.a(aboutTag);
        transaction.a();
    }



    @Override
    public void onTopBarClick(View view, boolean longClick) {
        if (R.id.top_bar_back == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.frag_base_list_view);
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setOnBackListener(this);
        topBar.setBackVisibility(true);
        fragmentManager = f();
    }


    @Override
    protected void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            // Token 4 shows the about screen and 2 shows settings. A missing extra (-1) or any
            // other value leaves only the empty top bar.
            int token = intent.getIntExtra("go_app_info_token", -1);
            if (token != -1) {
                switch (token) {
                    case 4:
                        showAboutFragment();
                        break;
                    case 2:
                        showSettingFragment();
                        break;
                }
            }
        }
    }

    /**
     * Finishes the whole activity in a single press instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

}
