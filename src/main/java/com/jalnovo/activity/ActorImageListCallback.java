/*
 * Parses a successful response as a JSON array of image URL strings, appends them to the
 * activity's imageUrls and has it rebuild the image display. A null parse result, as Gson gives
 * for an empty response, leaves the list and display untouched.
 */
package com.jalnovo.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.manager.HttpManager;

import java.util.List;

/**
 * 明星图片列表的网络回调
 */
class ActorImageListCallback implements HttpManager.JsonResult {
    private NewActorDetailInfo20160113 act;

    ActorImageListCallback(NewActorDetailInfo20160113 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        List<String> urls = new Gson().fromJson(result, new TypeToken<List<String>>() {
        }.getType());
        if (urls != null) {
            act.imageUrls.addAll(urls);
            act.initActorImages();
        }
    }
}
