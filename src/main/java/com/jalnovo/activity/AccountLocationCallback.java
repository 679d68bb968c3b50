/*
 * Handles the result of the address-list request for AccountLocationAct. On success it hides the
 * loading view and passes the raw response text to loadLocations. On failure it logs the message,
 * stops the pull-to-refresh spinner and shows the retry view.
 */
package com.jalnovo.activity;

import com.jalnovo.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 收货地址列表的请求结果
 */
class AccountLocationCallback extends RequestCallBack<String> {
	private AccountLocationAct act;

	AccountLocationCallback(AccountLocationAct act) {
		this.act = act;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		act.loadingWaiter.hideLoading();
		act.loadLocations(responseInfo.result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		LogUtils.e(msg);
		act.swipeRefresh.setRefreshing(false);
		act.loadingWaiter.showRetry();
	}
}
