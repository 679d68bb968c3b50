/*
 * Keeps link navigation inside the after-sale WebView and mirrors page loading in the activity's
 * loadingWaiter. A page start shows the loading view, a finish hides it, and a load error switches
 * to the retry view.
 */
package com.jalnovo.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 售后帮助页面的加载: 链接在本页面打开, 加载中显示等待, 出错可重试
 */
class AfterSaleWebViewClient extends WebViewClient {
	private AfterSaleDirectionAct act;

	AfterSaleWebViewClient(AfterSaleDirectionAct act) {
		this.act = act;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps the link in this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		act.loadingWaiter.showLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		act.loadingWaiter.hideLoading();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		act.loadingWaiter.showRetry();
	}
}
