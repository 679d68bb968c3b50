/*
 * Shows a fixed after-sales help web page in a WebView under a titled top bar. initView sets the
 * layout, then runs initTopBar and initWebView. The page is loaded with JavaScript and file access
 * enabled, and an AfterSaleWebViewClient is attached to the WebView. reloadData, called from the
 * loading waiter's retry, asks the stored client to load the same help address again.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalnovo.R;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

public class AfterSaleDirectionAct extends SwipeBackActivity implements DataLoadingWaiter.OnReloadingListener {

	 DataLoadingWaiter loadingWaiter = null;
	 private NewNormalTopBar topBar;
	 private WebView webView = null;
	 private AfterSaleWebViewClient webViewClient = null;
	 private void prepareData() {

		
		
	}
	
	/**
	 * webViewClient holds one client that reloadData uses, while the WebView itself is given a
	 * separately created instance.
	 */
	private void initWebView() {
		loadingWaiter = (DataLoadingWaiter)findViewById(R.id.data_loading_wait);
		loadingWaiter.setOnReloadingListener(this);
		
		webView = (WebView)findViewById(R.id.act_after_sale_direction_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);   
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true) ;
		webView.loadUrl("http://api.example/Share/ShopHelp");

		if (webViewClient == null) {
			webViewClient = new AfterSaleWebViewClient(this);
		}
		webView.setWebViewClient(new AfterSaleWebViewClient(this));
	}
	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar)findViewById(R.id.act_after_sale_direction_top_bar);
		
		topBar.setTitleVisibility(true);
		topBar.setTitle("售后帮助");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}
	
	@Override
	public void onViewClick(View view, boolean isFastDoubleClick) {
		switch (view.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onLoadindFailed() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_after_sale_direction);
		initTopBar();
		initWebView();
		prepareData();
	}

	@Override
	protected void initData() {

	}

	/**
	 * Does nothing while webViewClient is null, which is only the case before initWebView has run.
	 */
	@Override
	public void reloadData() {
		if (webViewClient != null) {
			webViewClient.shouldOverrideUrlLoading(webView, "http://api.example/Share/ShopHelp");
		}
	}

	@Override
	public void onLoadingData() {
	}

	@Override
	public void onLoadindSuccess() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActionReporter.report(73, 68);
	}
}
