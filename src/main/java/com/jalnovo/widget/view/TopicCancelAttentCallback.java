/*
 * Handles the server's reply to unfollowing a topic circle, parsing it as a ResponseBean and
 * posting a TopicCircleCancelEvent with the topic id on the default EventBus.
 */
package com.jalnovo.widget.view;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bus.event.attention.TopicCircleCancelEvent;
import com.jalnovo.manager.HttpManager;

import de.greenrobot.event.EventBus;

/**
 * 取消关注话题圈成功后通知各界面
 */
class TopicCancelAttentCallback implements HttpManager.JsonResult {
    private final int topicID;

    TopicCancelAttentCallback(TopicCircleListItemView itemView, int topicID) {
        this.topicID = topicID;
    }

    @Override
    public void onSuccess(String result) {
        ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
        // Unlike the follow reply, which needs "1", any Code other than "0", null included, counts
        // as success here.
        if (!"0".equals(bean.Code)) {
            EventBus.getDefault().post(new TopicCircleCancelEvent(topicID));
        }
    }
}
