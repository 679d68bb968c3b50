/*
 * Parses the response as a list of LifeTypeActorsInfo and stores it in the activity's
 * similarActors field. The same list reference is then passed to showSameActors, so the field and
 * the display hold the same data.
 */
package com.jalnovo.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.LifeTypeActorsInfo;
import com.jalnovo.manager.HttpManager;

import java.util.List;

/**
 * 相关演员的网络回调
 */
class SimilarActorsCallback implements HttpManager.JsonResult {
    private NewActorDetailInfo20160113 act;

    SimilarActorsCallback(NewActorDetailInfo20160113 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        act.similarActors = new Gson().fromJson(result, new TypeToken<List<LifeTypeActorsInfo>>() {
        }.getType());
        act.showSameActors(act.similarActors);
    }
}
