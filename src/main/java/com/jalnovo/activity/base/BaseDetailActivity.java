/*
 * Base for vertically paged detail screens: initView sets the shared layout and calls the
 * subclass's findViews, which must assign verticalPager and loadingWaiter before calling
 * initListeners, since initListeners registers this activity on both. initListeners also looks up
 * the title bar, background and bottom-bar views and routes their clicks to this activity. Paging
 * drives loading: selecting the last loaded page calls the subclass's getDataForNet, and the
 * loading callbacks hide the pager while data loads and show it on success. Like and unlike adjust
 * the displayed collection count in place.
 */
package com.jalnovo.activity.base;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.helper.DataCallback;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 竖向翻页的详情页(明星, 影视): 背景图, 标题栏(返回, 名称, 资料入口), 底部的喜欢/评论/分享, 以及相关商品的分页.
 * 子类在findViews中找到翻页控件和加载控件后调用initListeners, 在getDataForNet中加载下一页商品;
 * 翻到已加载的最后一项时加载下一页
 */
public abstract class BaseDetailActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener,
        DataLoadingWaiter.OnReloadingListener, DataCallback {
    protected VerticalViewPager verticalPager;
    protected DataLoadingWaiter loadingWaiter;
    protected TextView titleView;
    protected TextView subTitleView;
    protected TextView collectionCountView;
    protected TextView replyCountView;
    protected ImageView backgroundView;
    protected View likeView;
    /**
     * 明星或影视的id
     */
    protected int itemId = -1;
    /**
     * 下一次要加载的页
     */
    protected int pageIndex = 1;
    /**
     * 打开时要显示的商品位置
     */
    protected int position = -1;
    protected boolean isPush = false;
    /**
     * Number of pages the subclass has loaded; onPageSelected compares against it to decide when
     * to fetch more.
     */
    protected int loadedCount = 0;
    /**
     * Read once when the activity object is created.
     */
    protected int sdkVersion = MyUtils.getSdkVersion();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_detail_vertical_pager);
        findViews();
    }

    protected abstract void findViews();

    protected abstract void getDataForNet();

    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.detail_title);
        subTitleView = (TextView) findViewById(R.id.top_bar_next);
        collectionCountView = (TextView) findViewById(R.id.detail_collection_count);
        replyCountView = (TextView) findViewById(R.id.detail_reply_count);
        backgroundView = (ImageView) findViewById(R.id.detail_bg);
        likeView = findViewById(R.id.detail_bottom_like);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        subTitleView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        findViewById(R.id.detail_bottom_comment).setOnClickListener(this);
        findViewById(R.id.detail_bottom_share).setOnClickListener(this);
        loadingWaiter.setOnReloadingListener(this);
        verticalPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Loads more when the selected page is at or past the last loaded one: with loadedCount
        // 10, selecting page 9 triggers getDataForNet; with loadedCount 0 every selection does.
        if (position >= loadedCount - 1) {
            getDataForNet();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onLoadingData() {
        // INVISIBLE keeps the pager's layout space while the waiter shows loading.
        verticalPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        verticalPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {
    }

    /**
     * 喜欢(收藏)后收藏数加1, 取消后减1
     */
    @Override
    public void onLiked() {
        // Parses the displayed count and adds one, so "12" becomes "13"; the text must be a plain
        // integer for parseInt.
        collectionCountView.setText(Integer.parseInt(collectionCountView.getText().toString()) + 1 + "");
    }

    @Override
    public void onLikeCanceled() {
        collectionCountView.setText(Integer.parseInt(collectionCountView.getText().toString()) - 1 + "");
    }
}
