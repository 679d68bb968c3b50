/*
 * Handles the server's reply to a request to follow a topic circle: the JSON is parsed as a
 * ResponseBean and, only when its Code is "1", a TopicCircleAttendEvent carrying the topic id is
 * posted on the default EventBus.
 */
package com.jalnovo.widget.view;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bus.event.attention.TopicCircleAttendEvent;
import com.jalnovo.manager.HttpManager;

import de.greenrobot.event.EventBus;

/**
 * 关注话题圈成功后通知各界面
 */
class TopicAttentCallback implements HttpManager.JsonResult {
    private final int topicID;

    TopicAttentCallback(TopicCircleListItemView itemView, int topicID) {
        this.topicID = topicID;
    }

    @Override
    public void onSuccess(String result) {
        ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
        // Calling equals on the literal keeps a null Code from throwing.
        if ("1".equals(bean.Code)) {
            EventBus.getDefault().post(new TopicCircleAttendEvent(topicID));
        }
    }
}
