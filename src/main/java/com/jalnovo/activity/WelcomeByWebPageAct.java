/*
 * Entry screen for links opened from a web page: it shows the welcome layout and always requests a
 * user key, without checking for a stored one. WebUserKeyCallback and WebHomeDataCallback are
 * built with this activity and can reach the package-private onUserKeyReady and handleLink.
 * onUserKeyReady initializes the app and queues the home-data task on ThreadManager, and
 * handleLink turns the intent's URI into a push route or the main screen.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.jalnovo.NewMainAct;
import com.jalnovo.R;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.engine.PushRouter;
import com.jalnovo.manager.ThreadManager;
import com.jalnovo.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WelcomeByWebPageAct extends android.support.v4.app.FragmentActivity {
    /**
     * Uptime in milliseconds, recorded just before the key request.
     */
    long startTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_welcome);
        
        initStart();
    }
    
    private void initStart() {
        startTime = SystemClock.uptimeMillis();
        
        requestUserKey();
    }
    
    private void requestUserKey() {
        final String UserKey_Url = "http://service.example/api/GetUserKey";
        String machineNo = DeviceInfo.getMachineNo();
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("MachineNo", machineNo);
        
        // The response goes to a WebUserKeyCallback that holds this activity.
        HttpManager.post(UserKey_Url, params, new WebUserKeyCallback(this));
    }

    final void onUserKeyReady() {
        // Initialization runs before the home-data task is queued.
        AppInitializer.initialize();
        
        ThreadManager.getInstance().execute(new WebHomeDataCallback(this));
    }
	
    final void handleLink() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // An intent without data does nothing, and this activity stays on screen.
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                if (scheme.equals("movieseek") && host.equals("action.openApp")) {
                    int type = -1, id = -1;
                    Set<String> params = data.getQueryParameterNames();
                    if (params != null && params.size() > 0) {
                        if (params.contains("type")) {
                            type = Integer.valueOf(data.getQueryParameter("type"));
                        }
                        if (params.contains("id")) {
                            id = Integer.valueOf(data.getQueryParameter("id"));
                        }
                    }
                    // When PushRouter.route reports the pair as not handled, the main screen opens
                    // instead.
                    if (!PushRouter.route(this, type, id)) {
                        gotoMain();
                    }
                } else {
                    Toast.makeText(this, "链接异常，无法跳转", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    private void gotoMain() {
        Intent intent = new Intent();
        intent.setClass(this, NewMainAct.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
