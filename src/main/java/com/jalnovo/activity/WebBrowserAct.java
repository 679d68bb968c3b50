/*
 * Shows a web page in a BridgeWebView and adds account parameters to links on the service's own
 * hosts. A positive "typeID" extra switches to detail mode: for types 4 and 7 the URL is built
 * from a string resource plus "detailID", the top bar turns transparent, and a bottom toolbar
 * offers like, comment and share and slides away while scrolling down. BrowserWebViewClient
 * reports each page finish to onPageLoaded. That method hides the loading view or shows retry, and
 * in detail mode it wires the toolbar and fetches share text and counts through
 * DetailLoadCallback. The page reaches the activity through the "jsHandler" handler and is told of
 * each resume through "nativeHandler".
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.OnScrollListener;
import com.jalnovo.AppInfoAct;
import com.jalnovo.R;
import com.jalnovo.bean.ShareInfoBean;
import com.jalnovo.bean.js.JSRequestBean;
import com.jalnovo.bean.js.JSTopBarInfoBean;
import com.jalnovo.db.domain.RequestToken;
import com.jalnovo.db.domain.User;
import com.jalnovo.helper.DataCallback;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.helper.JsBridgeHandler;
import com.jalnovo.engine.LikeHelper;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.DBManager;
import com.jalnovo.helper.WebScrollListener;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebBrowserAct extends SwipeBackActivity implements OnScrollListener, DataCallback, WebScrollListener, DataLoadingWaiter.OnReloadingListener {

    BridgeWebView webView;
    /**
     * The loaded URL with auth parameters added; shareePage only checks that it is non-empty.
     */
    String currentUrl;
    int typeId;
    private int detailId;
    private NewNormalTopBar topBar;
    /**
     * This and the other two share fields are filled by DetailLoadCallback. Sharing does nothing
     * until they arrive.
     */
    String shareImageUrl;
    String shareTitle;
    String shareContent;
    /**
     * Read from "is_push". When set, finishing as the task root opens the main screen first.
     */
    private boolean isPush;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private View bottomToolBar;
    /**
     * Set only in detail mode, from the URL before auth parameters are added, so shared links
     * carry no uid or key.
     */
    private String shareUrl;
    DataLoadingWaiter loadingWaiter;
    /**
     * Looked up in onPageLoaded and null until the first successful detail page load.
     */
    private View likeButton;

    private static boolean isServiceHost(String url) {
        String temp = url.trim();
        if (temp.indexOf('\\') >= 0)
            return false;
        if (!temp.startsWith("http:") && !temp.startsWith("https:"))
            temp = "http://" + temp;
        String host = Uri.parse(temp).getHost();
        if (host == null)
            return false;
        // Lowercased with a fixed locale, so host case doesn't matter and the result doesn't
        // depend on the device language.
        host = host.toLowerCase(Locale.US);
        return host.equals("mobileapp.example") || host.endsWith(".mobileapp.example") || host.equals("192.168.1.138");
    }

    /**
     * Null or empty input comes back unchanged. For a service host with a saved user and token,
     * uid, key and mno are added to the trimmed URL. Any other non-empty URL only gets a scheme if
     * it lacks one.
     */
    private String appendAuthParams(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (isServiceHost(url)) {
                String params = null;
                User user = DBManager.getInstance().getUser();
                RequestToken token = DBManager.getInstance().getRequestToken();
                if (user != null && token != null) {
                    String tempUrl = url.trim();
                    params = "uid=" + user.getAccountID() + "&key=" + HttpManager.getRequestKey(token) + "&mno=" + token.getMachineNo();
                    // Joins with nothing, '&' or '?': ".../p?" gives ".../p?uid=...", ".../p?x=1"
                    // gives ".../p?x=1&uid=...", and ".../p" gives ".../p?uid=...".
                    if (tempUrl.contains("?")) {
                        if (TextUtils.equals(tempUrl.substring(tempUrl.length() - 1), "?")) {
                            url = tempUrl + params;
                        } else {
                            url = tempUrl + "&" + params;
                        }
                    } else {
                        url = tempUrl + "?" + params;
                    }
                }
            }
            if (!url.startsWith("http:") && !url.startsWith("https:"))
                url = "http://" + url;
        }
        return url;
    }

    /**
     * Turns zoom off, uses a wide viewport, and puts a fixed prefix on the default user agent.
     * This activity is set as the JS handler's callback, and the web client is set last.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setUserAgentString("MovieSeek_" + webSettings.getUserAgentString());
        JsBridgeHandler handler = new JsBridgeHandler(WebBrowserAct.this);
        handler.setCallback(this);
        webView.registerHandler("jsHandler", handler);
        setWebClient();
    }

    private void setWebClient() {
        webView.setWebViewClient(new BrowserWebViewClient(WebBrowserAct.this, webView));
    }

    /**
     * Needs the URL, image and description, but the title may be empty. In plain mode
     * shareImageUrl is never set, so this does nothing.
     */
    private void shareePage() {
        if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(shareImageUrl) && !TextUtils.isEmpty(shareContent)) {
            NewSharePageAct.launch(this, 4, shareTitle, shareContent, shareImageUrl, shareUrl, null);
        }
    }

    /**
     * typeId 7 asks for recommendation info and any other type asks for special info. It runs
     * after each successful detail page load and after each like or unlike, so the counts stay
     * current.
     */
    private void loadDetail() {
        String url = typeId == 7
                ? "http://service.mobileapp.example/api/GetObjectRecInfo"
                : "http://service.mobileapp.example/api/GetObjectSpecialInfo";
        Map<String, Object> params = new HashMap<>();
        params.put("id", detailId);
        HttpManager.post(url, params, new DetailLoadCallback(this));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_browser);
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitleVisibility(false);
        topBar.setFirstTextVisibility(true);
        topBar.setIvBackBackgroundResource(R.drawable.home_btn_close_selecter);
        topBar.setOnBackListener(this);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);

        webView = (BridgeWebView) findViewById(R.id.act_product_detail_wv);
        initWebView();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // isPush defaults to false. A typeId of 0 or less means plain mode.
        isPush = intent.getBooleanExtra("is_push", false);
        String url = intent.getStringExtra("url");
        typeId = intent.getIntExtra("typeID", 0);
        if (typeId > 0) {
            topBar.setFirstTextVisibility(false);
            topBar.setBackVisibility(false);
            topBar.setContentBackgroundColor(android.R.color.transparent);
            topBar.setContentBackgroundResource(R.drawable.detail_pic_shadow);
            topBar.setBgAlpha(0);

            // Only in detail mode are the floating back button and bottom toolbar shown and the
            // scroll listener set, so the show and hide methods always have a toolbar.
            View mImageView = findViewById(R.id.act_web_browser_back_btn);
            mImageView.setVisibility(View.VISIBLE);
            bottomToolBar = findViewById(R.id.act_web_browser_bottom_tool_bar);
            bottomToolBar.setVisibility(View.VISIBLE);

            mImageView.setOnClickListener(this);
            webView.setOnScrollListener(this);

            detailId = intent.getIntExtra("detailID", 0);
            // Types 4 and 7 build the URL from a resource plus detailId. Any other positive type
            // keeps the intent's "url".
            if (typeId == 4)
                url = MyUtils.getString(R.string.web_url_special_detail) + detailId;
            else if (typeId == 7)
                url = MyUtils.getString(R.string.web_url_recomment_detail) + detailId;

            // Built before appendAuthParams, so the shared link has isShare=1 but no account
            // parameters.
            shareUrl = url + "&isShare=1";
        } else {
            topBar.setFirstTextVisibility(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // Pushes the page below the top bar: 73dp from API 19 on, 48dp below that.
            int topSpace;
            if (MyUtils.getSdkVersion() >= 19)
                topSpace = MyUtils.dp2px(73);
            else topSpace = MyUtils.dp2px(48);
            params.setMargins(0, topSpace, 0, 0);
            webView.setLayoutParams(params);
            String commonditName = intent.getStringExtra("commondityName");
            if (!TextUtils.isEmpty(commonditName)) {
                topBar.setFirstText(commonditName);
                ActionReporter.report(62, 57);
            }
        }
        // A URL containing "iframe" lets the user rotate; every other page is locked to portrait.
        if (url.contains("iframe"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Auth parameters are added only now, after shareUrl was taken.
        currentUrl = appendAuthParams(url);
        webView.loadUrl(currentUrl);
        webView.requestFocus();
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.detail_bottom_like:
            // Passing this as listener makes onLiked or onLikeCanceled reload the detail counts.
            LikeHelper.toggleLike(this, typeId, detailId, this, likeButton);
            break;
            case R.id.detail_bottom_comment:
                SkipPageManager.toSendTopicActForResult(this, typeId, detailId);
                break;
            case R.id.detail_bottom_share:
                shareePage();
                break;

            case R.id.act_web_browser_back_btn:
            case R.id.top_bar_back:
                finish();
                break;
            // This action exists only after setTopBarInfo gets the title 积分商城 (points mall) and
            // adds a 记录 (records) button.
            case R.id.top_bar_action:
                AppInfoAct.startMessageAct(this);
                break;

        }
    }


    @Override
    public void onScrollUp(BridgeWebView scrollView, int l, int t, int oldL, int oldT) {
        // Scrolling up shows the bottom toolbar, and scrolling down hides it.
        showBottomBar();
    }

    /**
     * Reads top-bar settings from the page's JSON: close button visibility, an optional title, and
     * whether to show the loading view.
     */
    public void setTopBarInfo(String json) {
        JSTopBarInfoBean topBarInfo = new com.google.gson.Gson().fromJson(json, JSTopBarInfoBean.class);
        topBar.setBackVisibility(topBarInfo.isShowCloseBtn);
        if (!TextUtils.isEmpty(topBarInfo.titleName))
            topBar.setFirstText(topBarInfo.titleName);
        if (topBarInfo.isJSControlLoadAnima)
            loadingWaiter.showLoading();
        if ("积分商城".equals(topBarInfo.titleName))
            topBar.setAction("记录", this);

    }

    @Override
    public void onScrollDown(BridgeWebView webView, int l, int t, int oldl, int oldt) {
        hideBottomBar();
    }


    @Override
    public void onPageLoaded(boolean success) {
        if (success) {
            loadingWaiter.hideLoading();
            if (bottomToolBar != null && bottomToolBar.getVisibility() == View.VISIBLE) {
                showBottomBar();
                likeButton = bottomToolBar.findViewById(R.id.detail_bottom_like);
                likeButton.setOnClickListener(this);
                bottomToolBar.findViewById(R.id.detail_bottom_comment).setOnClickListener(this);
                bottomToolBar.findViewById(R.id.detail_bottom_share).setOnClickListener(this);
                loadDetail();
                LikeHelper.loadLikeStatus(likeButton, detailId, typeId);
            }
        } else {
            // On failure the retry view is shown; a reload from it goes to reloadData.
            loadingWaiter.showRetry();
        }
    }

    @Override
    public void finish() {
        // A push-opened page that is the only activity in its task opens the main screen before
        // closing, so leaving it doesn't drop out of the app.
        if (this.isTaskRoot() && isPush)
            SkipPageManager.toMain(this);
        super.finish();
    }

    @Override
    public void onLiked() {
        loadDetail();
    }

    @Override
    public void onLikeCanceled() {
        loadDetail();
    }

    @Override
    public void reloadData() {
        // Reloads the current page; BrowserWebViewClient then calls onPageLoaded again.
        webView.reload();
        webView.requestFocus();
    }

    @Override
    public void onLoadingData() {

    }

    @Override
    public void onLoadindSuccess() {

    }

    @Override
    public void onLoadindFailed() {

    }

    private void showBottomBar() {
        // The animator is built once and reused. It starts only when it isn't already running and
        // the bar isn't already at 0, so repeated scroll callbacks don't restart it.
        if (showAnimator == null)
            showAnimator = ObjectAnimator.ofFloat(bottomToolBar, "translationY", new float[]{0.0F}).setDuration(222L);
        if (!showAnimator.isRunning() && bottomToolBar.getTranslationY() != 0)
            showAnimator.start();
    }

    private void hideBottomBar() {
        // The hidden position is 50dp down, and the same start rule as in showBottomBar applies.
        if (hideAnimator == null)
            hideAnimator = ObjectAnimator.ofFloat(bottomToolBar, "translationY", new float[]{MyUtils.dp2px(50)}).setDuration(222L);
        if (!hideAnimator.isRunning() && bottomToolBar.getTranslationY() != MyUtils.dp2px(50))
            hideAnimator.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The top bar shows in portrait and hides in landscape; other orientation values leave it
        // as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topBar.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy and then set to null.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and only closes the activity when there is no history
        // left.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {//表示按返回键
            // 时的操作
            if (webView.canGoBack()) {
                webView.goBack();   //后退
                return true;    //已处理
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Tells the page about each resume with an onWebViewResume request; the page's answer is
        // only logged.
        webView.callHandler("nativeHandler", new com.google.gson.Gson().toJson(new JSRequestBean("onWebViewResume", null)), new NativeHandlerCallback(this));
        super.onResume();

    }

    /**
     * 页面加载完成或失败时告知界面
     */
    static class BrowserWebViewClient extends BridgeWebViewClient {
        /**
         * The activity that is told the load result.
         */
        private final WebBrowserAct activity;
        /**
         * Cleared when a page starts and set by any error, so onPageFinished reports the result of
         * that page alone.
         */
        private boolean failed;

        BrowserWebViewClient(WebBrowserAct activity, BridgeWebView webView) {
            super(webView);
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            failed = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            failed = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.onPageLoaded(!failed);
        }
    }

    /**
     * 推荐或专题的分享内容, 收藏数和评论数
     */
    static class DetailLoadCallback implements HttpManager.JsonResult {
        private final WebBrowserAct activity;

        DetailLoadCallback(WebBrowserAct activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            // Writes the activity's share fields directly, and shareePage reads them from there.
            ShareInfoBean info = new com.google.gson.Gson().fromJson(result, ShareInfoBean.class);
            activity.shareTitle = info.Title;
            activity.shareContent = info.Description;
            activity.shareImageUrl = info.ImgPath;
            ((TextView) activity.findViewById(R.id.detail_collection_count)).setText(MyUtils.formatCount(info.CollCount));
            ((TextView) activity.findViewById(R.id.detail_reply_count)).setText(MyUtils.formatCount(info.ReplyCount));
        }
    }

    /**
     * 网页对onWebViewResume的回答
     */
    static class NativeHandlerCallback implements CallBackFunction {
        /**
         * The activity is accepted but not kept.
         */
        NativeHandlerCallback(WebBrowserAct activity) {
        }

        @Override
        public void onCallBack(String data) {
            LogUtils.d(data);
        }
    }
}
