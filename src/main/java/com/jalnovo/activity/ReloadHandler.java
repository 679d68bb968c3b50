/*
 * Handles CountdownTask's messages, ignoring their content. While time remains, it recomputes
 * hours and minutes and shows them in leavingHours; once remainingMillis is zero or less, it
 * reloads the order.
 */
package com.jalnovo.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 自动关闭倒计时: 每分钟更新剩余时间, 到时后重新加载订单
 */
class ReloadHandler extends Handler {
    private OrderPayDetailByIDAct act;

    ReloadHandler(OrderPayDetailByIDAct act) {
        this.act = act;
    }

    @Override
    public void handleMessage(Message msg) {
        if (act.remainingMillis > 0) {
            act.computeCountdown(act.remainingMillis);
            act.leavingHours.setText("剩余" + act.hours + "时" + act.minutes + "分自动关闭");
        } else {
            act.refresh();
        }
    }
}
