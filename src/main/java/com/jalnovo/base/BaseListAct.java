/*
 * Paged list screen. It reads the request settings from the intent, requests pages one at a time,
 * and appends each page that the subclass parses. The next page loads when the user scrolls down
 * to the bottom. Pull-to-refresh and the retry button both restart from page 1. A sequence number
 * makes sure that only the latest reload's responses are applied. When caching is on, the cached
 * first page is parsed before the first request, and every successful page-1 response replaces the
 * cache.
 */
package com.jalnovo.base;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表页面: 标题栏, 下拉刷新, 列表(可加一个头部)和加载等待控件.
 * 按getPageInfo给出的地址分页请求(表单或JSON), 子类用parseList解析每一页, 用bindItem绑定每一项; 滑到底部时加载下一页.
 * 有缓存时先显示缓存的第一页, 第一页请求成功后更新缓存.
 */
public abstract class BaseListAct<T> extends SwipeBackActivity implements DataLoadingWaiter.OnReloadingListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read once in initView. It supplies the title, URL, request params, page size, optional
     * layout manager and cache for the whole screen.
     */
    private PageInfoBean pageInfo;
    /**
     * Holds the items from all pages in order. Before the first response arrives, it may hold the
     * cached first page.
     */
    private final List<T> datas = new ArrayList<T>();
    /**
     * The next page to request. It starts at 1 and only moves forward after a successful response.
     */
    private int pageIndex = 1;
    /**
     * Set when a page comes back short or null. It stops further scroll-triggered loads until
     * reloadData clears it.
     */
    private boolean isNotMoreData = false;
    /**
     * Guards against two pages loading at once, since each scroll-to-bottom event calls loadPage.
     */
    private boolean isLoading = false;
    /**
     * Each reload bumps this value. Callbacks compare it with the value they captured and drop
     * responses from earlier reloads.
     */
    private int requestSeq = 0;
    /**
     * When non-null, this view takes adapter position 0 and every data item shifts down by one.
     */
    private View headerView;
    private ListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView nothingView;
    private DataLoadingWaiter loadingWaiter;

    /**
     * 每一项的布局
     */
    protected abstract int getLayoutId();

    /**
     * 请求地址, 标题等
     */
    protected abstract PageInfoBean getPageInfo(Intent intent);

    /**
     * 解析一页数据
     *
     * @param isCache 是否是缓存中的数据
     */
    protected abstract List<T> parseList(Gson gson, String resp, int page, boolean isCache);

    protected abstract void bindItem(T item, int position, View itemView);

    /**
     * 列表的头部, 默认没有
     */
    protected View createHeaderView(ViewGroup parent) {
        return null;
    }

    /**
     * 每一项创建时调用, 可调整其大小
     */
    protected void adjustItemHeight(View itemView) {
    }

    /**
     * Default top bar: the title comes from pageInfo and the back button finishes the activity.
     * This depends on initView assigning pageInfo first.
     */
    protected void setupTopBar(RelativeLayout parent, NewNormalTopBar topBar) {
        topBar.setTitle(pageInfo.getPageTitleName());
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The default only registers this activity as the refresh listener. An override that skips
     * this loses pull-to-refresh.
     */
    protected void initRefresh(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, TextView nothing,
            DataLoadingWaiter lw) {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onViewClick(View v, boolean isFastDoubleClick) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.act_base_list);
        // This must come before setupTopBar, which reads the title from pageInfo.
        pageInfo = getPageInfo(getIntent());
        setupTopBar((RelativeLayout) findViewById(R.id.act_base_list_rl), (NewNormalTopBar) findViewById(R.id.top_bar));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_base_list_refresh);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_base_list_rv);
        nothingView = (TextView) findViewById(R.id.act_base_list_nothing);
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
        RecyclerView.LayoutManager layoutManager = pageInfo.getLayoutManager();
        if (layoutManager == null) {
            // When pageInfo gives no layout manager, the list falls back to a vertical linear
            // list.
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        headerView = createHeaderView(recyclerView);
        // Only grid layouts with a header need a custom span size. A linear list already gives
        // each row the full width.
        if (headerView != null && layoutManager instanceof GridLayoutManager) {
            // 头部占满一行
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 2 spans, position 0 (the header) gets 2 spans and every other
                    // position gets 1.
                    return position == 0 ? grid.getSpanCount() : 1;
                }
            });
        }
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // 滑到底部时加载下一页
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        initRefresh(refreshLayout, recyclerView, nothingView, loadingWaiter);
    }

    @Override
    protected void initData() {
        // The cached first page is parsed with isCache true and added before the network request.
        // Because datas is then non-empty, loadPage skips the loading screen.
        if (pageInfo.isCache()) {
            String cache = pageInfo.getCacheInfo().getAsString();
            if (!TextUtils.isEmpty(cache)) {
                List<T> list = parseList(new Gson(), cache, 1, true);
                if (list != null) {
                    datas.addAll(list);
                }
            }
        }
        reloadData();
    }

    /**
     * 从第一页重新加载
     */
    @Override
    public void reloadData() {
        pageIndex = 1;
        isNotMoreData = false;
        // Clearing this lets a refresh start a new request even while an older page is still
        // loading. The older page's result is then dropped by the sequence check.
        isLoading = false;
        // A response whose captured seq no longer matches is ignored, so it cannot mix old pages
        // into the new list.
        requestSeq++;
        loadPage();
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    private void loadPage() {
        if (isLoading || isNotMoreData) {
            return;
        }
        isLoading = true;
        // The full-screen loader only appears while there is nothing to show. Later pages load
        // behind the existing items.
        if (datas.isEmpty()) {
            loadingWaiter.showLoading();
        }
        // These values are captured when the request is made, so the callback knows which page and
        // which reload it belongs to.
        final int page = pageIndex;
        final int seq = requestSeq;
        final int pageSize = pageInfo.getDefaultPageSize();
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != requestSeq) {
                    return;
                }
                String result = responseInfo.result;
                LogUtils.d(result);
                isLoading = false;
                refreshLayout.setRefreshing(false);
                List<T> list = parseList(new Gson(), result, page, false);
                // A fresh page 1 replaces everything, including cached items, and the raw response
                // becomes the new cache.
                if (page == 1) {
                    datas.clear();
                    if (pageInfo.isCache()) {
                        pageInfo.getCacheInfo().put(result);
                    }
                }
                if (list != null) {
                    datas.addAll(list);
                }
                // Example: with pageSize 10, a page of 7 items stops further loading, while a page
                // of 10 lets the next scroll request page + 1.
                if (list == null || list.size() < pageSize) {
                    isNotMoreData = true;
                }
                pageIndex = page + 1;
                adapter.notifyDataSetChanged();
                loadingWaiter.hideLoading();
                // The empty-state text is shown only when no items remain after this page.
                nothingView.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                LogUtils.e(msg);
                isLoading = false;
                refreshLayout.setRefreshing(false);
                // pageIndex is not advanced on failure, so a later scroll or retry asks for the
                // same page again. The retry screen appears only when nothing is displayed.
                if (datas.isEmpty()) {
                    loadingWaiter.showRetry();
                }
            }
        };
        // pageInfo chooses a JSON body or a form post. Both use the same params and callback.
        if (pageInfo.isJsonRequest()) {
            HttpManager.postJson(pageInfo.getRequestUrl(), pageInfo.getRequestParams(page, pageSize), callBack);
        } else {
            HttpManager.sendPostRequestByCallBack(pageInfo.getRequestUrl(), pageInfo.getRequestParams(page, pageSize),
                    callBack);
        }
    }

    @Override
    public void onLoadingData() {
        // The list is hidden while the waiter shows its loading state, and shown again when
        // loading succeeds.
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {
    }

    /**
     * Uses view type 0 for the header and 1 for data items. The header always sits at position 0.
     */
    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int headerCount() {
            return headerView == null ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCount() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header holder wraps the single headerView instance. Only data items are
            // inflated, and only they are passed to adjustItemHeight.
            View view = headerView;
            if (viewType == 1) {
                view = LayoutInflater.from(BaseListAct.this).inflate(getLayoutId(), parent, false);
                adjustItemHeight(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position >= headerCount()) {
                // Positions are shifted past the header. Example: with a header, adapter position
                // 3 maps to data index 2, which is also the position passed to bindItem.
                bindItem(datas.get(position - headerCount()), position - headerCount(), holder.itemView);
            }
        }

        @Override
        public int getItemCount() {
            return headerCount() + datas.size();
        }
    }
}
