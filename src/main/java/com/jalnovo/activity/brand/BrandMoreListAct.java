package com.jalnovo.activity.brand;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.brand.BrandMoreListitemBean;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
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
    public void reloadData() {
        loadBrands();
    }

    @Override
    public void onLoadingData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionReporter.report(95, 104);
    }

    @Override
    public void onLoadindSuccess() {

    }

    @Override
    public void onLoadindFailed() {

    }

    /**
     * A null or empty list shows the failure state, which offers reload.
     */
    private void parseBrands(String data) {
        Gson gson = new Gson();
        List<BrandMoreListitemBean> brands = gson.fromJson(data, new BrandListTypeToken(this).getType());
        if (brands == null || brands.size() == 0)
            loadingWaiter.showRetry();
        else {
            loadingWaiter.hideLoading();
            showBrands(brands);
            adapter.setData(brands);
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
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration); // 添加分段效果
        // The same instance goes to the touch listener and to ListLoadListener. It is the one
        // added to the RecyclerView.

        StickyRecyclerHeadersTouchListener headersTouchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headersDecoration);
        headersTouchListener.setOnHeaderClickListener(new LoadMoreCallback(this));
        recyclerView.addOnItemTouchListener(headersTouchListener);
        adapter.registerAdapterDataObserver(new ListLoadListener(this, headersDecoration));
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setBackVisibility(true);
        topBar.setTitleVisibility(true);
        topBar.setTitle("品牌列表");
        topBar.setOnBackListener(this);
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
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
            Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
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

    /**
     * 品牌列表的请求回调, 请求结束后可以再次请求
     */
    class BrandListCallback extends RequestCallBack<String> {
        BrandListCallback(BrandMoreListAct act) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            requested = false;
            parseBrands(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            requested = false;
            loadingWaiter.showRetry();
        }
    }

    class BrandListTypeToken extends TypeToken<List<BrandMoreListitemBean>> {
        BrandListTypeToken(BrandMoreListAct act) {
        }
    }

    /**
     * 分组标题只是名称的首字母, 点击不做处理
     */
    class LoadMoreCallback implements StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
        LoadMoreCallback(BrandMoreListAct act) {
        }

        @Override
        public void onHeaderClick(View header, int position, long headerId) {
        }
    }

    /**
     * 列表数据变化后重新计算分组标题
     */
    class ListLoadListener extends RecyclerView.AdapterDataObserver {
        private StickyRecyclerHeadersDecoration headers;

        ListLoadListener(BrandMoreListAct act, StickyRecyclerHeadersDecoration headers) {
            this.headers = headers;
        }

        @Override
        public void onChanged() {
            headers.invalidateHeaders();
        }
    }

    /**
     * 按名称首字母分组的品牌列表: 图标, 名称, 商品数量, 点击进入品牌详情
     */
    static class BrandListAdapter extends RecyclerView.Adapter<BrandListAdapter.BrandHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private Context context;
        private BaseActvity act;
        private List<BrandMoreListitemBean> brands = new ArrayList<BrandMoreListitemBean>();

        BrandListAdapter(Context context, BaseActvity act) {
            this.context = context;
            this.act = act;
        }

        void setData(List<BrandMoreListitemBean> brands) {
            this.brands = brands;
            notifyDataSetChanged();
        }

        @Override
        public BrandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrandHolder(LayoutInflater.from(context).inflate(R.layout.list_item_brand_more, parent, false));
        }

        @Override
        public void onBindViewHolder(BrandHolder holder, int position) {
            BrandMoreListitemBean brand = brands.get(position);
            BitmapManager.loadIcon(holder.logo, brand.SmallImagePath);
            holder.name.setText(brand.Name);
            holder.count.setText(brand.Counts + "件商品");
            holder.itemView.setTag(brand.BrandConfigInfoID);
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public long getHeaderId(int position) {
            return Character.toUpperCase(brands.get(position).Name.charAt(0));
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_brand_more_header,
                    parent, false)) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf((char) getHeaderId(position)));
        }

        class BrandHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView logo;
            TextView name;
            TextView count;

            BrandHolder(View itemView) {
                super(itemView);
                logo = (ImageView) itemView.findViewById(R.id.list_item_brand_more_logo);
                name = (TextView) itemView.findViewById(R.id.list_item_brand_more_name);
                count = (TextView) itemView.findViewById(R.id.list_item_brand_more_count);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                SkipPageManager.toBrandStory(act, (Integer) v.getTag());
            }
        }
    }

}
