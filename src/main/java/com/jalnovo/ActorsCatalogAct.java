/*
 * Shows a three-column grid of actors filtered by a category chosen from a row of radio buttons,
 * with pages loaded as the user scrolls. initData first fetches the category list and builds one
 * radio button per category; checking a button resets paging and requests page 1 for that
 * category. Each page response is parsed and appended to a single adapter whose last row is a
 * hidden footer. The page counter, the loading flags and requestSeq are shared by the scroll
 * listener and the network callbacks, and responses from an older category or an older retry are
 * dropped by comparing sequence numbers.
 */
package com.jalnovo;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ChildType;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明星目录模块界面
 */
public class ActorsCatalogAct extends BaseActvity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DataLoadingWaiter.OnReloadingListener {
    //目录模块页面子项的宽高和边距
    private double itemImgW = 1.0, itemImgH = 1.0;
    /**
     * Image sizes start at 1.0 and get their pixel values in initData. The view holders read them,
     * so they must be set before the first holder is created. itemMargin puts 5dp on each side of
     * every image.
     */
    private int itemMargin = MyUtils.dip2px(5);
    private NewNormalTopBar topBar;
    private RadioGroup rg;//上方分类按钮的RadioGroup（非groupView）
    private RecyclerView rv;
    private GridLayoutManager layoutManager;
    /**
     * Created on the first non-empty page. After that it is reused, and it is cleared when the
     * category changes.
     */
    private CollectAdapter adapter;

    private int padding;//分类按钮的左右内边距
    private List<ChildType> typeDatas;
    /**
     * TypeID of the checked category, sent as the Area parameter on every page request.
     */
    private String currentTypeID;
    /**
     * isLoadingMore blocks further scroll-triggered requests until the current one returns.
     * isNotMoreData is set when a page comes back with fewer than PAGE_SIZE items.
     */
    private boolean isLoadingMore, isNotMoreData;
    private int page;//当前加载的页码(index)
    private int requestSeq;//当前请求序列,切换分类或重试时递增
    private static final int PAGE_SIZE = 15;//单页数据的条目数(size)
    /**
     * Switches between loading, failed, empty and success states, and calls back into
     * onLoadingData, onLoadindSuccess and reloadData.
     */
    private DataLoadingWaiter loadingState;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_actors_catalogue);
        initTopbar();

        rg = (RadioGroup) findViewById(R.id.act_actors_catalogue_top_sliding_rg);
        rg.setOnCheckedChangeListener(this);

        rv = (RecyclerView) findViewById(R.id.act_actors_catalogue_rv);
        // Uses three vertical columns, which matches the width divisor of 3 in initData.
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        //为recyclerview设置滚动监听器,向下滑动到最后一个条目时加载更多数据
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Fires only on a downward scroll (dy > 0) once the last row is visible. The
                // footer counts as a row, so with 15 actors the item count is 16 and the check
                // passes when position 15 shows.
                if (lastVisibleItem >= (totalItemCount - 1) && dy > 0) {
                    if (!isLoadingMore) {//防止重复请求数据
                        loadMore();
                    }
                }
            }
        });

        loadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingState.setOnReloadingListener(this);
    }

    @Override
    protected void initData() {
        // Subtracts 40dp of horizontal spacing and splits the rest into three columns, with a 3:4
        // image. For example, a width of 1080px with 40dp equal to 120px gives 320px wide and
        // about 426.67px tall, which becomes 426 when cast in the holder.
        itemImgW = (windowWidth - MyUtils.dip2px(40.0)) / 3.0;
        itemImgH = 4.0 / 3.0 * itemImgW;
        padding = MyUtils.dip2px(10);
        isLoadingMore = false;
        isNotMoreData = false;
        page = 1;
        // Page data is not requested here. It starts when the first category button gets checked.
        getTypekeyForNet();
    }

    private void getTypekeyForNet() {
        HttpManager.sendPostRequest("http://service.jalnovo.com/api/GetActorTypeKeyList", new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String jsonStr) {
                Gson g = new Gson();
                typeDatas = g.fromJson(jsonStr, new TypeToken<List<ChildType>>() {
                }.getType());

                // Each category becomes a button whose id is its list index. Checking the first
                // button afterwards fires onCheckedChanged, which loads page 1.
                for (int i = 0; i < typeDatas.size(); i++) {
                    ChildType t = typeDatas.get(i);
                    RadioButton radioButton = (RadioButton) View.inflate(ActorsCatalogAct.this, R.layout.temp_rb_child, null);
                    radioButton.setText(t.TypeName);
                    // onCheckedChanged uses this id directly as an index into typeDatas, so ids
                    // and list positions must stay aligned.
                    radioButton.setId(i);
                    radioButton.setPadding(padding, 0, padding, 0);
                    rg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                //默认选中第一个分类
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            }
        });
    }

    /**
     * Sets the flag before the request so that further scroll events are ignored until a callback
     * clears it.
     */
    private void loadMore() {
        isLoadingMore = true;
        getDataForNet();
    }

    /**
     * 从服务器加载数据(分页)
     */
    private void getDataForNet() {
        // Only the first page uses the full-screen loading state. Later pages load while the grid
        // stays visible.
        if (page == 1) {
            loadingState.showLoadingState();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", page);
        params.put("PageSize", PAGE_SIZE);
        params.put("Area", currentTypeID);
        // Captures the sequence number at send time. reloadCatalogData increments requestSeq, so a
        // response that arrives after a category switch or a retry no longer matches.
        final int seq = requestSeq;
        HttpManager.sendPostRequestByCallBack("http://service.jalnovo.com/api/GetActorListByArea", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responInfo) {
                        // A stale response is ignored entirely, including the isLoadingMore reset,
                        // because the newer request owns that flag.
                        if (seq != requestSeq) return;
                        String jsonStr = responInfo.result;
                        LogUtils.d(jsonStr);
                        // An empty body on a later page changes nothing visible. Only page 1 shows
                        // the "no data" message.
                        if (!TextUtils.isEmpty(jsonStr)) {
                            processData(jsonStr);
                        } else if (page == 1) {
                            loadingState.showCustomState("暂无数据");
                        }
                        isLoadingMore = false;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (seq != requestSeq) return;
                        LogUtils.d(s);
                        // Clears the flag so the next scroll can retry the same page. page was not
                        // advanced.
                        isLoadingMore = false;
                        if (page == 1) {
                            loadingState.showLoadFailedState();
                        }
                    }
                });
    }

    /**
     * 处理从网络加载的数据
     *
     * @param jsonStr
     */
    private void processData(String jsonStr) {
        Gson g = new Gson();
        List<ActorsInfo.Detail> actorsLists = g.fromJson(jsonStr, new TypeToken<List<ActorsInfo.Detail>>() {
        }.getType());
        // A null or empty list leaves page unchanged, so nothing is appended and the same page is
        // requested on the next scroll.
        if (actorsLists != null && actorsLists.size() > 0) {
            if (page == 1) {
                loadingState.showLoadSuccessState();
            }
            //一页数据不满PAGE_SIZE项时标记没有更多数据
            if (actorsLists.size() < PAGE_SIZE) {
                // With PAGE_SIZE 15, a reply of 9 items marks the end of the data.
                isNotMoreData = true;
            }
            fillAdapter(actorsLists);
            // Advances only after a non-empty page has been appended, so the next request asks for
            // the following PageIndex.
            page++;
        } else if (page == 1) {
            loadingState.showCustomState("暂无数据");
        }
    }

    /**
     * 填充数据源到适配器中
     *
     * @param temdatas
     */
    private void fillAdapter(List<ActorsInfo.Detail> temdatas) {
        if (adapter == null) {
            // The adapter keeps the parsed list itself, and later pages are added to that same
            // list.
            adapter = new CollectAdapter(temdatas);
            rv.setAdapter(adapter);
        } else {
            // After appending, the item count is the data size plus the footer. With 15 old and 15
            // new items the count is 31, so the insert starts at 31-1-15=15 and covers positions
            // 15 to 29, and the footer stays at 30.
            adapter.getDatas().addAll(temdatas);
            //新数据插入在底部加载条目之前
            adapter.notifyItemRangeInserted(adapter.getItemCount() - 1 - temdatas.size(), temdatas.size());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the index set in getTypekeyForNet.
        ChildType childType = typeDatas.get(checkedId);
        currentTypeID = childType.TypeID;

        // The old category's rows are removed at once so they don't show while the new page 1
        // loads.
        if (adapter != null) {
            adapter.getDatas().clear();
            adapter.notifyDataSetChanged();
        }
        reloadCatalogData();
    }

    /**
     * 重新加载目录数据
     */
    private void reloadCatalogData() {
        // Resets paging and increments the sequence number before sending, so callbacks from any
        // earlier request are dropped.
        page = 1;
        isLoadingMore = false;
        isNotMoreData = false;
        requestSeq++;
        getDataForNet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 初始化顶部的TopBar
     */
    private void initTopbar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(MyUtils.getString(R.string.top_title_catalogue_actors));
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    @Override
    public void reloadData() {
        // Retry from the loading widget restarts the current category at page 1.
        reloadCatalogData();
    }

    @Override
    public void onLoadingData() {
        // Hidden with INVISIBLE rather than GONE, so the grid keeps its layout space while the
        // loading state shows.
        rv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {

    }

    /**
     * 自定义的RecyclerView 适配器
     */
    private class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {
        /**
         * Shared with processData and the view holders, which read rows through getDatas().
         */
        private List<ActorsInfo.Detail> datas;

        /**
         * View type of the footer row. Data rows use the default type from super, which keeps the
         * two apart.
         */
        private int loadMore = 520;

        public CollectAdapter(List<ActorsInfo.Detail> datas) {
            this.datas = datas;
        }

        public List<ActorsInfo.Detail> getDatas() {
            return datas;
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {
            // The footer has no actor data, so it is never bound.
            if (getItemViewType(position) != loadMore) {
                holder.fillData(position);
            }
        }

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == loadMore) {
                view = View.inflate(ActorsCatalogAct.this, R.layout.widget_list_bottom_load_more, null);
                // The footer is inflated hidden and is never made visible by this adapter.
                view.setVisibility(View.GONE);
            } else {
                view = View.inflate(ActorsCatalogAct.this, R.layout.list_item_catalogue_actor_movie, null);
            }
            return new CollectViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer, so data rows occupy positions 0 to size-1.
            if (position == getItemCount() - 1) return loadMore;
            else return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer, so an empty list still reports 1.
            return datas.size() + 1;
        }
    }

    /**
     * RecyclerView 页面资源视图
     */
    private class CollectViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLoadMore;
        private TextView title;
        private ImageView img;

        public CollectViewHolder(View view) {
            super(view);
            tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);

            img = (ImageView) view.findViewById(R.id.list_item_catalogue_actor_movie_img);
            // The footer layout has no image, so only actor rows get the computed size and
            // margins.
            if (img != null) {
                // The cast requires the image's parent in the item layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
                params.height = (int) itemImgH;
                params.width = (int) itemImgW;
                params.setMargins(itemMargin, 0, itemMargin, 0);
                img.setLayoutParams(params);
            }
            title = (TextView) view.findViewById(R.id.list_item_catalogue_actor_movie_tv);
        }

        private void fillData(int i) {
            // Reads through the outer adapter field. The position matches the list index because
            // the footer comes last.
            ActorsInfo.Detail detail = adapter.getDatas().get(i);
            BitmapManager.displayImageView(img, detail.ActorImagePath);
            title.setText(detail.ActorName);

            // The id is captured per bind, so a recycled holder opens the actor it currently
            // shows.
            final int id = detail.ActorInfoID;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkipPageManager.toActorsAct(ActorsCatalogAct.this, id);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is started and ended in matching lifecycle callbacks under the same string
        // resource.
        MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_actor_catalog));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_actor_catalog));
    }
}
