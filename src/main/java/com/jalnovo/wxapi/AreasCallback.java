/*
 * Receives the area-list response for NewLocationAct. An empty body or "[]" stops the loading
 * animation and shows a load-failure message. Otherwise the JSON array is parsed into
 * act.locations, the loading views are hidden, and a new AreaListener is attached to the
 * RecyclerView. Network failures are logged and shown the same way as an empty reply.
 */
package com.jalnovo.wxapi;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.LocationBean;
import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 地区列表的请求结果
 */
class AreasCallback extends RequestCallBack<String> {
    private NewLocationAct act;

    AreasCallback(NewLocationAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        if (TextUtils.isEmpty(result) || "[]".equals(result)) {
            act.loadingImage.clearAnimation();
            act.loadingState.setText("加载失败...");
            return;
        }
        act.recyclerView.setVisibility(View.VISIBLE);
        act.loadingImage.clearAnimation();
        act.loadingLayout.setVisibility(View.GONE);
        // The adapter reads act.locations and act.level on each count and bind, so the list must
        // be assigned before the adapter is attached.
        act.locations = new Gson().fromJson(result, new TypeToken<List<LocationBean>>() {
        }.getType());
        act.al = new AreaListener(act);
        act.recyclerView.setAdapter(act.al);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        act.loadingImage.clearAnimation();
        act.loadingState.setText("加载失败...");
    }
}
