/*
 * Hosts either the settings screen or the about screen in one fragment container, chosen by an int
 * extra read in initData. An extra that is missing or unknown leaves the container empty. A static
 * helper opens the message screen, or the login screen when no user is stored. Back finishes the
 * activity instead of popping the fragment back stack.
 */
package com.jalnovo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalnovo.activity.message.MessageSimpleAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.fragment.AboutStarLifeFrag;
import com.jalnovo.fragment.SettingFrag;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.widget.NormalTopBar;

/**
 * 应用信息页面,显示设置,关于明星人生
 */
public class AppInfoAct extends BaseActvity implements View.OnClickListener{
    /**
     * Intent extra key that callers fill with GO2_SETTING or GO2_ABOUT_STARTLIFE.
     */
    public static final String GO2_KEY = "go_app_info_token";
    public static final int GO2_SETTING = 2;
    public static final int GO2_ABOUT_STARTLIFE = 3;

    /**
     * 积分记录, 未登录时先登录
     */
    public static void startMessageAct(BaseActvity activity) {
        // A null stored user means no one is signed in, so login is shown instead.
        if (DBManager.getInstance().getUser() == null) {
            SkipPageManager.go2LoginActByUserSignInFrg(activity);
        } else {
            Intent intent = new Intent(activity, MessageSimpleAct.class);
            intent.putExtra("go_message_type_key", 64);
            activity.startActivity(intent);
        }
    }

    private FragmentManager fragManager;
    private NormalTopBar topBar;
    private String tagSetting = "setting";
    /**
     * The tags identify each fragment for both findFragmentByTag and the back-stack entry, so an
     * existing instance is reused.
     */
    private String tagAboutStarlife = "aboutstarlife";
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_info);
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setOnBackListener(this);
        topBar.setBackVisibility(true);

        fragManager = getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null){
            // -1 is the default when the extra is absent, and in that case no fragment is shown.
            int go2Value = intent.getIntExtra(GO2_KEY, -1);
            if (go2Value != -1){
                switch (go2Value){
                    case GO2_SETTING:
                        go2SettingFrag();
                        break;
                    case GO2_ABOUT_STARTLIFE:
                        go2AboutStarlifeFrag();
                        break;
                }
            }
        }
    }

    private void go2SettingFrag() {
        // The fragment is reused if the manager already holds one under this tag. Otherwise a new
        // one is created.
        Fragment fragment = fragManager.findFragmentByTag(tagSetting);
        if (fragment == null){
            fragment = new SettingFrag();
        }
        topBar.setTitle(R.string.top_title_setting);
        FragmentTransaction ft = fragManager.beginTransaction();
        // replace removes whatever fragment is in the container. The back-stack entry is never
        // popped, because onBackPressed finishes the activity.
        ft.replace(R.id.act_app_info_frag,fragment,tagSetting);
        ft.addToBackStack(tagSetting);
        ft.commit();
    }

    private void go2AboutStarlifeFrag(){
        Fragment fragment = fragManager.findFragmentByTag(tagAboutStarlife);
        if (fragment == null){
            fragment = new AboutStarLifeFrag();
        }
        topBar.setTitle(R.string.top_title_about_star_life);
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.act_app_info_frag, fragment, tagAboutStarlife);
        ft.addToBackStack(tagAboutStarlife);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        if(R.id.top_bar_back == v.getId()){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
        // Closes the activity directly, skipping the fragment back stack built by the go2 methods.
        finish();
    }

}
