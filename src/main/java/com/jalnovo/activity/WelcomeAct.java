/*
 * Splash screen that finishes at once when the launcher starts it into a task that already exists;
 * otherwise it shows the welcome layout, prepares a cached advertisement image and starts loading.
 * Loading either requests a user key over HTTP or, when UserManager already holds a key,
 * initializes the app and routes any push payload in the launching intent, falling back to a
 * home-data task. Helper objects built with this activity (UserKeyCallback, HomeDataCallback,
 * CountdownTask, WelcomeHandler and the click listeners) can use its package-level fields and the
 * final methods enterAfterKey, startCountdown, gotoMain and gotoGuide. A pause followed by a
 * resume starts the home-data task again with a 300 ms pendingDelay.
 */
package com.jalnovo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.jalnovo.R;
import com.jalnovo.bean.AdvertiseBean;
import com.jalnovo.bean.PushBean;
import com.jalnovo.engine.ActionReporter;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.engine.HttpClient;
import com.jalnovo.engine.PushRouter;
import com.jalnovo.engine.TaskExecutor;
import com.jalnovo.engine.UserManager;
import com.jalnovo.util.DeviceInfo;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.util.LogUtil;
import com.jalnovo.service.StatisticsService;
import com.jalnovo.widget.progressbar.TasksCompletedView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * 欢迎页面
 */
public class WelcomeAct extends android.support.v4.b.ad {
	/**
	 * initViews makes welcomeLayout visible and advertiseLayout GONE, and loading the advertise
	 * image does not change that visibility.
	 */
	RelativeLayout welcomeLayout = null;
	RelativeLayout advertiseLayout = null;
    private RelativeLayout leavingTimeLayout = null;
    TasksCompletedView leavingTimeView = null;
    private ImageView advertiseImage = null;
    
    /**
     * True only after the cached advertise image has been decoded and set on advertiseImage; it is
     * reset to false at the start of loadAdvertiseData and when the image file is missing.
     */
    boolean advertiseShown = false;
    AdvertiseBean advertiseBean = null;
    
    Handler handler = new WelcomeHandler(this);
    /**
     * pendingDelay starts at 0 and becomes resumeDelay (300) only after a pause/resume cycle;
     * these fields are package-level, so helper classes holding this activity can reach them.
     */
    int pendingDelay = 0, resumeDelay = 300;
    /**
     * Created lazily by startCountdown and then reused by later calls.
     */
    Timer timer = null;
    /**
     * Set by onPause and cleared in onCreate, so onResume can tell a real resume from the first
     * start.
     */
    private boolean paused = false;
    
    /**
     * Uptime in milliseconds, taken when startLoading begins.
     */
    long startTime;
    boolean pageLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    paused = false;
	    
	    // Not being the task root while started by the launcher's MAIN intent means the app's task
	    // already exists, so finishing returns the user to it instead of a second splash; the
	    // early return also skips setContentView and all loading.
	    if (!isTaskRoot()) {
	        final Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
	                intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	            return;
	        }
	    }
	    
	    setContentView(R.layout.activity_welcome);
	    
	    StatisticsService.start(this);
	    
	    initViews();
	    
	    // startLoading runs after initViews, so the advertise state is settled before the key
	    // request or home data starts.
	    startLoading();
	}
	
	private void initViews() {
		welcomeLayout = (RelativeLayout) findViewById(R.id.act_welcome);
		welcomeLayout.setVisibility(View.VISIBLE);
		advertiseLayout = (RelativeLayout) findViewById(R.id.act_welcome_advertise);
		advertiseLayout.setVisibility(View.GONE);
		
		initViewsAndAdvertise();
	}
	
	private void initViewsAndAdvertise(){
	    initAdvertiseViews();
        loadAdvertiseData(); 
	}
	
	private void initAdvertiseViews() {
        leavingTimeLayout = (RelativeLayout) findViewById(R.id.act_welcome_advertise_leaving_time_rl);
        leavingTimeView = (TasksCompletedView) findViewById(R.id.act_welcome_advertise_leaving_time);
        
        advertiseImage = (ImageView)findViewById(R.id.act_welcome_advertise_image);
        // The advertise image gets its own listener, while the countdown layout and countdown view
        // share one LeavingClickListener so both react the same way.
        advertiseImage.setOnClickListener(new AdClickListener(this));
        LeavingClickListener clickListener = new LeavingClickListener(this);
        leavingTimeLayout.setOnClickListener(clickListener);
        leavingTimeView.setOnClickListener(clickListener);
	}
	
	private void startLoading() {
	    startTime = SystemClock.uptimeMillis();
	    
	    ActionReporter.report(5, 1);
	    
	    // A null key means none is stored yet, so requestUserKey posts the machine number and
	    // leaves the next step to UserKeyCallback; with a key, initialization and push routing run
	    // immediately.
	    if (UserManager.getInstance().getUserKey() == null) {
	        requestUserKey();
	    } else {
            enterAfterKey();
	    }
	    
	    // Push tags are set on every launch, whichever branch above ran.
	    setJPushTags();
	    setMiPushTags();
	}
	
	private void loadAdvertiseData(){
	    advertiseShown = false;
	    
	    SharedPreferences sharePreferences = this.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // The empty default stands for nothing cached, and only a non-empty string is parsed into
        // an AdvertiseBean.
        String jsonString = sharePreferences.getString("advertise_bean", "");
        if(!TextUtils.isEmpty(jsonString)){
            com.c.a.j gs = new com.c.a.j();
            advertiseBean = gs.a(jsonString, AdvertiseBean.class);
            if(advertiseBean != null && advertiseBean.Infoes != null && advertiseBean.Infoes.size() > 0){
                int length = advertiseBean.Infoes.size();
                // Only the last entry of Infoes is checked, and only when it has a PageID and both
                // time bounds.
                if(advertiseBean.Infoes.get(length - 1).PageID != null){
                    if(!TextUtils.isEmpty( advertiseBean.Infoes.get(length - 1).BeginTime)
                            && !TextUtils.isEmpty( advertiseBean.Infoes.get(length - 1).EndTime)){
                        // Replacing T with a space lets timestamps of the form yyyy-MM-ddTHH:mm:ss
                        // match the pattern below; a value that still fails to parse ends in the
                        // catch, and no image is loaded.
                        String start = advertiseBean.Infoes.get(length - 1).BeginTime.replace("T", " ");
                        String end = advertiseBean.Infoes.get(length - 1).EndTime.replace("T", " ");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = simpleDateFormat.parse(start);
                            Date date2 = simpleDateFormat.parse(end);
                            Long startTime = date.getTime();
                            Long endTime = date2.getTime();
                            Long currentTime = System.currentTimeMillis();
                            LogUtil.i(startTime +" ; " + endTime + " ; " + currentTime + "---initAdvertiseData ="+ (currentTime >= startTime && currentTime <= endTime ));
                            // Both bounds are inclusive, so the image loads when currentTime
                            // equals startTime or endTime; outside the window nothing happens.
                            if(currentTime < startTime || currentTime > endTime){
                            }else{
                                loadAdvertiseImage();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
	}
	
	
	private void loadAdvertiseImage(){
	    // The advertise image is read from image.png in the app's private files directory.
	    final File imageFile = new File(getFilesDir(),"/" + "image.png");
        if(imageFile.exists()){
            FileInputStream fis = null;
            try {
                
                fis = new FileInputStream(imageFile.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                // The bitmap is fitted to the full display size from the window's default display,
                // and the CENTER scale type then shows it without further scaling.
                Bitmap result = DisplayUtil.fitBitmap(bitmap, point.x, point.y);
                
                advertiseImage.setScaleType(ImageView.ScaleType.CENTER);
                advertiseImage.setImageBitmap(result);
                advertiseShown = true; 
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // With no image file, advertise_page_id is reset to 0 in the same setting preferences
            // that hold advertise_bean; commit writes synchronously before the flag is cleared.
            SharedPreferences sharePreferences = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePreferences.edit();
            editor.putInt("advertise_page_id", 0);
            editor.commit();
            advertiseShown = false;
        }
	}

	private void requestUserKey() {
        final String UserKey_Url = "http://service.example/api/GetUserKey";
        String machineNo = DeviceInfo.getMachineNo();
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("MachineNo", machineNo);
        
        // The response goes to a UserKeyCallback that holds this activity.
        HttpClient.post(UserKey_Url, params, new UserKeyCallback(this));
    }
	
	/**
	 * Package-private so classes in this package that hold the activity can call it;
	 * AppInitializer runs before handlePush, so routing happens on an initialized app.
	 */
	final void enterAfterKey() {
	    AppInitializer.initialize();
	    
	    handlePush();
	}
	
	private void handlePush() {
	    Intent intent = getIntent();
	    if (intent != null) {
	        // The launching intent may carry a PushBean under keypushtype; when PushRouter.route
	        // returns true, the push was handled and home data is not loaded, while a missing
	        // extra or a false result falls through to loadHomeData.
	        PushBean push = (PushBean) intent.getSerializableExtra("keypushtype");
	        if (push != null) {
	            if (PushRouter.route(this, push.type, push.id)) {
	                return;
	            }
	        }
	    }
	    
	    loadHomeData();
	}

	/**
     * 设置极光推送的tag
     */
    private void setJPushTags() {
        Set<String> tagSet = new HashSet<String>();
        tagSet.add("ZT_web_1");
        tagSet.add("SP_1");
        tagSet.add("DY_1");
        tagSet.add("YY_1");
        tagSet.add("DT_1");
        tagSet.add("HTQ_1");
        tagSet.add("XBTJ_1");
        tagSet.add("XZLX");
        
        // The same eight tags are registered in setMiPushTags; JPushTagCallback, given this
        // activity, receives the result.
        JPushInterface.setTags(this, tagSet, new JPushTagCallback(this));
    }
    
    private void setMiPushTags() {
        // Each of the eight tags from setJPushTags is passed separately to c.d with this context
        // and a null third argument.
        com.xiaomi.mipush.sdk.c.d(this, "ZT_web_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "SP_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "DY_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "YY_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "DT_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "HTQ_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "XBTJ_1", null);
        com.xiaomi.mipush.sdk.c.d(this, "XZLX", null);
    }
    
	private void loadHomeData() {
	    // Started from handlePush and again from onResume after a pause, each time as a new
	    // HomeDataCallback on TaskExecutor.
	    TaskExecutor.getInstance().execute(new HomeDataCallback(this));
    }
	
	/**
	 * 每10毫秒执行一次倒计时任务
	 */
	final void startCountdown() {
	    // The Timer is non-daemon and created once; every call schedules another CountdownTask on
	    // it with no initial delay and a 10 ms period.
	    if (timer == null) {
	        timer = new Timer(false);
	    }
	    
        timer.schedule(new CountdownTask(this), 0, 10);
    }
	
	final void gotoMain() {
	    Intent intent = new Intent();
        intent.setClass(WelcomeAct.this, NewMainAct.class);
        startActivity(intent);
        finish();
        
        // overridePendingTransition comes right after startActivity and finish, so the fade
        // animations apply to this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	final void gotoGuide() {
	    Intent intent = new Intent();
        intent.setClass(WelcomeAct.this, GuideAct.class);
        startActivity(intent);
        finish();
	}

    @Override
    protected void onPause() {
        paused = true;
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Only a resume that follows a pause takes this branch, because onCreate clears paused;
        // the delay then becomes 300 ms and the home-data task starts again.
        if (paused) {
            pendingDelay = resumeDelay;
            
            loadHomeData();
        }
    }
	
}
