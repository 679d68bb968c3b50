/*
 * Timer task that takes 60,000 ms off the activity's remainingMillis on each run, cancels itself
 * once the value is zero or less, and messages the activity's handler on every run, including the
 * last.
 */
package com.jalnovo.activity;

import java.util.TimerTask;

/**
 * 每分钟减少剩余时间并通知页面, 到时后停止
 */
class CountdownTask extends TimerTask {
    private OrderPayDetailByIDAct act;

    CountdownTask(OrderPayDetailByIDAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.remainingMillis -= 60 * 1000;
        if (act.remainingMillis <= 0) {
            cancel();
        }
        // Sent even after cancel, so the handler sees the non-positive value and reloads the
        // order.
        act.handler.sendEmptyMessage(0);
    }
}
