/*
 * Routes the xUtils reply for a topic post back into TopicSendService: the response body goes to
 * handleResponse, and any HTTP failure goes to showNetworkError.
 */
package com.jalnovo.service;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 发表话题的网络回调
 */
class PostTopicCallback extends RequestCallBack<String> {
    private TopicSendService service;

    PostTopicCallback(TopicSendService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        service.handleResponse(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        service.showNetworkError();
    }
}
