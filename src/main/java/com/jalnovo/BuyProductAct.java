/*
 * Shows a product page from a URL passed in the intent, inside a WebView with JavaScript and zoom
 * enabled. The top bar shows the product name, or a default title when none is given, and a
 * progress bar tracks page loading. The back key first steps back through the WebView history
 * before leaving the activity.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.widget.NormalTopBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 商品购买界面 - 网络加载Webview实现
 */
public class BuyProductAct extends BaseActvity implements View.OnClickListener {
    /**
     * Intent extra keys. The URL extra is loaded as it is in initData.
     */
    public static final String KEY_BUY_URL = "url";
    public static final String KEY_COMMONDITY_NAME = "commondityName";//商品名称
    private NormalTopBar topBar;
    private WebView wv;
    private ProgressBar pb;

    private String productInfoUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_buy);
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitleVisibility(false);
        topBar.setFirstTextVisibility(true);
        topBar.setBackVisibility(true);

        wv = (WebView) findViewById(R.id.act_product_detail_wv);
        pb = (ProgressBar) findViewById(R.id.act_product_detail_pb);
        // Starts hidden, and onProgressChanged shows it only while a page is loading.
        pb.setVisibility(View.GONE);
        //为topbar的返回按钮添加监听器
        topBar.setOnBackListener(this);

        //为Webview配置
        WebSettings settings = wv.getSettings();
        settings.setSupportZoom(true);//设置支持缩放 属性
        settings.setBuiltInZoomControls(true);//设置 内置缩放控件
        // JavaScript is enabled because the product pages are loaded from the network, which is
        // why the lint warning is suppressed.
        settings.setJavaScriptEnabled(true);//支持Js接口

        setWebClient();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The URL and name come from the launching intent. A missing name falls back to the
        // default title.
        productInfoUrl = intent.getStringExtra(KEY_BUY_URL);
        String commondityName = intent.getStringExtra(KEY_COMMONDITY_NAME);
        if (TextUtils.isEmpty(commondityName)) {
            topBar.setFirstText("单品购买");
        } else {
            topBar.setFirstText(commondityName);
        }

        //从网络加载html
        wv.loadUrl(productInfoUrl);
        // Focus moves to the WebView so keyboard and key events reach the page.
        wv.requestFocus();
    }

    /**
     * 处理监听Webview的事件
     */
    private void setWebClient() {
        // A plain WebViewClient makes links open inside this WebView instead of handing them to
        // another app.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            //监听整个网页加载的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // At 100 the page is fully loaded and the bar is hidden. Any lower value shows it
                // again, for example on a new page load.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in web history while the WebView has one. Otherwise the default
        // handling closes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and the reference is cleared so the
        // destroyed view is not used again.
        wv.destroy();
        wv = null;
        super.onDestroy();
    }
}
