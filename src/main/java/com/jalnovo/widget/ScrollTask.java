/*
 * Each run posts one empty message to the handler, so handleMessage does the work on the handler's
 * own thread.
 */
package com.jalnovo.widget;

import android.os.Handler;

import java.util.TimerTask;

/**
 * 松手后每次触发让handler把RefundMessagePickView向中间滚动一步
 */
class ScrollTask extends TimerTask {
    private Handler handler;

    ScrollTask(RefundMessagePickView view, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendMessage(handler.obtainMessage());
    }
}
