package com.jalnovo.activity.brand;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.jalnovo.R;
import com.jalnovo.bean.brand.BrandMoreListitemBean;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.List;

public class BrandMoreListAct extends SwipeBackActivity implements DataLoadingWaiter.OnReloadingListener {
    DataLoadingWaiter loadingWaiter = null;
    private BrandListAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private NewNormalTopBar topBar = null;
    /**
     * Once set, this is never cleared here. After the first request is sent, later loadBrands
     * calls with network return without sending another.
     */
    boolean requested = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_brand_more_list);
        initViews();
    }

    @Override
    protected void initData() {
        loadBrands();
    }

    @Override
    public void onReload() {
        loadBrands();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionReporter.report(95, 104);
    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * A null or empty list shows the failure state, which offers reload.
     */
    private void parseBrands(String data) {
        Gson gson = new Gson();
        List<BrandMoreListitemBean> data1 = gson.fromJson(data, new BrandListTypeToken(this).getType());
        if (data1 == null || data1.size() == 0)
            loadingWaiter.showRetry();
        else {
            loadingWaiter.hideLoading();
            showBrands(data1);
            adapter.setData(data1);
        }
    }

    private void showBrands(List<BrandMoreListitemBean> brands) {
    }

    private void initViews() {
        initTopBar();
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new BrandListAdapter(this, this);
        // Vertical list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter)); // 添加分段效果
        // A separate instance wrapping the same adapter goes to the scroll listener and to
        // ListLoadListener. It is not the one added to the RecyclerView.
        StickyRecyclerHeadersDecoration headerAdapter = new StickyRecyclerHeadersDecoration(adapter);

        StickyRecyclerHeadersTouchListener loadMoreScrollListener = new StickyRecyclerHeadersTouchListener(recyclerView, headerAdapter);
        loadMoreScrollListener.setOnHeaderClickListener(new LoadMoreCallback(this));
        recyclerView.addOnItemTouchListener(loadMoreScrollListener);
        adapter.registerAdapterDataObserver(new ListLoadListener(this, headerAdapter));
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setBackVisibility(true);
        topBar.setTitleVisibility(true);
        topBar.setTitle("品牌列表");
        topBar.setOnBackListener(this);
    }

    @Override
    public void onViewClick(View v, boolean isClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    private void loadBrands() {
        // Network is checked before the requested flag, so offline calls always show the toast and
        // the failure state.
        if (!NetUtil.isNetworkAvailable()) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, R.string.setting_check_net, 0).show();
            loadingWaiter.showRetry();
        } else {
            if (requested)
                return;
            requested = true;
            loadingWaiter.showLoading();
            HttpManager.post("http://service.mall.example/api//AppShopping/GetBrandConfigInfoList", null,
                    new BrandListCallback(this));
        }
    }

}
