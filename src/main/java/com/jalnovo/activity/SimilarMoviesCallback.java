/*
 * Parses the response as a list of LifeTypeProductionInfo and stores it in the activity's
 * sameMovies field. The same list reference is then passed to showSameMovies, so the field and the
 * display hold the same data.
 */
package com.jalnovo.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.manager.HttpManager;

import java.util.List;

/**
 * 同类影视的网络回调
 */
class SimilarMoviesCallback implements HttpManager.JsonResult {
    private NewMovieDetailInfoAct20160118 act;

    SimilarMoviesCallback(NewMovieDetailInfoAct20160118 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        act.sameMovies = new Gson().fromJson(result, new TypeToken<List<LifeTypeProductionInfo>>() {
        }.getType());
        act.showSameMovies(act.sameMovies);
    }
}
