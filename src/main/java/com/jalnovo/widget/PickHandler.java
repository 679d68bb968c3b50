/*
 * Steps a RefundMessagePickView's scrollOffset toward zero on each message, reading and writing
 * the view's scrollOffset and scrollTask fields directly.
 */
package com.jalnovo.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 把RefundMessagePickView的偏移每次减少一步, 回到中间后停止滚动并通知选中项
 */
class PickHandler extends Handler {
    private static final float SPEED = 2;
    private RefundMessagePickView view;

    PickHandler(RefundMessagePickView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Within SPEED of zero the offset snaps to 0. Clearing scrollTask makes the cancel and
        // notifySelected happen only once.
        if (Math.abs(view.scrollOffset) < SPEED) {
            view.scrollOffset = 0;
            if (view.scrollTask != null) {
                view.scrollTask.cancel();
                view.scrollTask = null;
                view.notifySelected();
            }
        } else {
            // offset / |offset| is the sign, so 10 becomes 8 and -10 becomes -8.
            view.scrollOffset = view.scrollOffset - view.scrollOffset / Math.abs(view.scrollOffset) * SPEED;
        }
        view.invalidate();
    }
}
