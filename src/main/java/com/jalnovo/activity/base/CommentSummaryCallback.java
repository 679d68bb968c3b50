/*
 * Network callback for a detail page's comments: the JSON array is parsed into a list of comment
 * beans and stored on the activity.
 */
package com.jalnovo.activity.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.manager.HttpManager;

import java.util.List;

/**
 * 详情页网友评论的网络回调
 */
class CommentSummaryCallback implements HttpManager.JsonResult {
    private NewDetailInfoBaseActivity20160120 act;

    CommentSummaryCallback(NewDetailInfoBaseActivity20160120 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        // The field is assigned before loadComments is called, so that call can read the newly
        // parsed list.
        act.commentList = new Gson().fromJson(result, new TypeToken<List<NewCommenMovieBean>>() {
        }.getType());
        act.loadComments();
    }
}
