/*
 * Sets up process-wide state when the application starts. Static fields keep the application
 * context, a Handler made on the thread that runs onCreate, and that thread's id; their static
 * getters return null or zero until onCreate has run. It initializes the image loader with default
 * settings and starts the statistics service. A lifecycle callback counts started activities and
 * posts an AppBackEvent on the default EventBus when the count leaves zero (foreground) or falls
 * back to zero (background).
 */
package com.jalnovo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.jalnovo.event.app.state.AppBackEvent;
import com.jalnovo.service.StatisticsService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

/**
 * 保存全局的上下文、主线程Handler和主线程id, 初始化图片加载, 启动统计服务, 应用切到后台或回到前台时发出AppBackEvent
 */
public class MyApplication extends Application {
    private static Context context;
    private static Handler handler;
    private static int mainThreadId;
    /**
     * Counts activities between onStart and onStop; only the lifecycle callbacks change it, and
     * they run on the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Created inside onCreate, so the no-argument Handler is bound to the main looper.
        handler = new Handler();
        // Process.myTid gives the thread id, so other code can compare it with its own tid to tell
        // whether it runs on the main thread.
        mainThreadId = Process.myTid();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        StatisticsService.start(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the step from 0 to 1 reports
                // foreground; switching from one activity to another goes 1, 2, 1 and posts
                // nothing.
                if (startedActivities++ == 0) {
                    postAppBackEvent(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new value, so the event fires exactly when the last
                // started activity stops.
                if (--startedActivities == 0) {
                    postAppBackEvent(true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Builds a new event for each transition; isBackground is true when no activity remains
     * started.
     */
    private static void postAppBackEvent(boolean isBackground) {
        AppBackEvent event = new AppBackEvent();
        event.isBackground = isBackground;
        EventBus.getDefault().post(event);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }
}
