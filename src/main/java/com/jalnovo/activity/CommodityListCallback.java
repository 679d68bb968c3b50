/*
 * Handles one page of an actor's related-goods request for NewActorDetailAct20160113. Both
 * outcomes clear loadingMore, so another page may be requested. A non-empty response goes to
 * loadCommodities, and a failure shows the retry view only when the first page failed.
 */
package com.jalnovo.activity;

import android.text.TextUtils;

import com.jalnovo.R;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 明星相关商品一页的网络回调: 请求结束后才能请求下一页
 */
class CommodityListCallback extends RequestCallBack<String> {
    private NewActorDetailAct20160113 act;

    CommodityListCallback(NewActorDetailAct20160113 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        act.loadingMore = false;
        // Empty text is dropped; nothing on screen changes.
        if (!TextUtils.isEmpty(responseInfo.result)) {
            act.loadCommodities(responseInfo.result);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        act.loadingMore = false;
        // Failures on later pages are only logged, and the pages already shown stay.
        if (act.getCurrentPage() == 1) {
            ((DataLoadingWaiter) act.findViewById(R.id.data_loading_wait)).showRetry();
        }
    }
}
