/*
 * Handles the cart-list request: both outcomes clear the activity's requesting flag, so another
 * load may start. Success hides the loading view and passes the raw text to parseShoppingCart;
 * failure logs, stops the refresh spinner and shows the retry view.
 */
package com.jalnovo.activity;

import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 购物车列表的请求结果
 */
class LoadCartCallback extends RequestCallBack<String> {
    private CommodityShoppingCarAct act;

    LoadCartCallback(CommodityShoppingCarAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        act.requesting = false;
        act.loadingWaiter.hideLoading();
        act.parseShoppingCart(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        act.requesting = false;
        act.swipeRefresh.setRefreshing(false);
        act.loadingWaiter.showRetry();
    }
}
