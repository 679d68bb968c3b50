/*
 * Handles one order-detail request. On success it shows the content and parses the order. If fewer
 * beans than ids have been loaded, it requests the next id, so the orders of a group are fetched
 * one after another. Failure logs and shows the retry view.
 */
package com.jalnovo.activity;

import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 一个订单详情的请求结果; 订单组的订单依次请求
 */
class OrderDetailCallback extends RequestCallBack<String> {
    private OrderPayDetailByIDAct act;

    OrderDetailCallback(OrderPayDetailByIDAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        act.loading = false;
        act.loadingWaiter.hideLoading();
        act.showContent();
        act.parseOrderDetail(responseInfo.result);
        if (act.orderBeans.size() < act.orderIds.size()) {
            // The count of parsed beans is the index of the next id: with ids [7, 9, 12] and one
            // bean, it requests 9.
            act.requestOrderDetail(act.orderIds.get(act.orderBeans.size()) + "");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogUtils.e(msg);
        act.loading = false;
        act.loadingWaiter.showRetry();
    }
}
