/*
 * Parses a successful response as a JSON array of image URL strings, appends them to the movie
 * activity's imageUrls and has it rebuild the images. A null parse result, as for an empty
 * response, changes nothing.
 */
package com.jalnovo.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.manager.HttpManager;

import java.util.List;

/**
 * 影视图片列表的网络回调
 */
class ImageListCallback implements HttpManager.JsonResult {
    private NewMovieDetailInfoAct20160118 act;

    ImageListCallback(NewMovieDetailInfoAct20160118 act) {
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
