/*
 * Maps the failure toast and the failure dialog buttons to TopicSendService actions; any other ids
 * are ignored.
 */
package com.jalnovo.service;

import android.view.View;

import com.jalnovo.R;
import com.jalnovo.listener.ClickListener;

/**
 * 发送失败提示与失败对话框按钮的点击处理
 */
class TopicClickListener extends ClickListener {
    private TopicSendService service;

    TopicClickListener(TopicSendService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toast_show_topic_send_tv_failed:
            service.showFailedDialog();
            break;
        // Cancel skips the failed topic and moves on to the next one.
        case R.id.toast_show_topic_failed_btn_cancel:
            service.hideFailedDialog();
            service.sendNext();
            break;
        // Confirm retries by posting the same topic again.
        case R.id.toast_show_topic_failed_btn_enter:
            service.hideFailedDialog();
            service.postTopic();
            break;
        }
    }
}
