/*
 * Runnable that holds back the welcome page until 1888 ms after the activity's startTime, sleeping
 * on whichever thread runs it, then posts the link handling to the main thread.
 */
package com.jalnovo.activity;

import android.os.SystemClock;

import com.jalnovo.utils.MyUtils;

/**
 * 启动页至少显示1888毫秒(从startTime算起), 然后在主线程处理打开应用的链接
 */
class WebHomeDataCallback implements Runnable {
    private WelcomeByWebPageAct act;

    WebHomeDataCallback(WelcomeByWebPageAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        // Remaining time on the uptime clock: with startTime 1000 and now 1500, wait is 1388 ms;
        // once 1888 ms or more have passed, wait is zero or negative and no sleep happens.
        long wait = 1888 - (SystemClock.uptimeMillis() - act.startTime);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // handleLink is posted to the main thread rather than called on the thread that slept.
        MyUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                act.handleLink();
            }
        });
    }
}
