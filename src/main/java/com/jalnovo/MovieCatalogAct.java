/*
 * Shows productions in a three-column paged grid, filtered either by a row of top category tabs or
 * by four choice groups in a drop-down popup. getTypekeyForNet loads the category lists and builds
 * the tabs and the popup; checking the first tab starts the first page load through
 * onCheckedChanged and reloadCatalogData. getDataForNet posts the current page with either the tab
 * ID or the four filter IDs, processData parses the reply, fillAdapter appends it, and scrolling
 * onto the footer row asks for the next page. page, isLoadingMore and loadGeneration are shared by
 * these steps so paging stays in order and stale replies are dropped.
 */
package com.jalnovo;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CatalogueMovieType;
import com.jalnovo.bean.ChildType;
import com.jalnovo.bean.ProductionInfo;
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

// 作品目录
public class MovieCatalogAct extends BaseActvity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PopupWindow.OnDismissListener, DataLoadingWaiter.OnReloadingListener {

    private NewNormalTopBar topBar;
    /**
     * Pixel size of one grid image; the placeholder 1 values are replaced in initData, before the
     * first data reply can create any cell.
     */
    private double itemImgW = 1;
    private double itemImgH = 1;
    private int itemMargin = MyUtils.dip2px(5);
    private RecyclerView rv;
    private DataLoadingWaiter loadingState;
    private RadioGroup rg;
    private int padding;
    private RadioGroup filmRg;
    private RadioGroup areaRg;
    private RadioGroup typeRg;
    private RadioGroup yearRg;
    private CatalogueMovieType types;
    private List<ChildType> topDatas;
    private List<ChildType> IsFilm;
    private List<ChildType> Area;
    private List<ChildType> ProductionType;
    private List<ChildType> ProduceYear;
    private PopupWindow catalogueScrrenOutPop;
    /**
     * Chooses the request parameters: true sends the four popup filter IDs, false sends the top
     * tab's type ID.
     */
    private boolean isScreenData = false;
    private String currentTypeID;

    private String currentFilmTypeId;
    private String currentAreaTypeId;
    private String currentProdClassTypeId;
    private String currentProdYearTypeId;

    private GridLayoutManager layoutManager;

    /**
     * Next page index to request, starting at 1; it advances only after a non-empty page has been
     * added.
     */
    private int page;
    /**
     * Set while a page request is in flight so repeated scroll events do not send another one.
     */
    private boolean isLoadingMore;
    /**
     * Bumped on every reload; each request captures the value at send time, and its callbacks
     * ignore the reply once the value has moved on.
     */
    private int loadGeneration;
    private CollectAdapter adapter;
    private View popStatus;
    private RelativeLayout btnMoreCatalogue;
    /**
     * Number of items asked for per page; a reply shorter than this sets isNotMoreData.
     */
    private static final int PAGE_SIZE = 15;
    private boolean isNotMoreData;

    public static final String KEY_IS_LAST_NEW_GO_IN = "lastnew";
    /**
     * 是否从最新界面跳转过来
     */
    private boolean isFromLastNewFragGoIn;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_movie_catalogue);
        initTopbar();

        rg = (RadioGroup) findViewById(R.id.act_movie_catalogue_top_sliding_rg);
        rg.setOnCheckedChangeListener(this);

        btnMoreCatalogue = (RelativeLayout) findViewById(R.id.act_movie_more_catalogue_btn);
        btnMoreCatalogue.setOnClickListener(this);
        popStatus = findViewById(R.id.act_moive_catalogue_popwin_status);

        rv = (RecyclerView) findViewById(R.id.act_movie_catalogue_rv);

        // Three columns to match itemImgW, which divides the usable width by three.
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // getItemCount includes the trailing footer row, so this fires when the footer
                // comes into view while scrolling down; with 15 items the count is 16 and position
                // 15 is the footer.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isLoadingMore) {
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
        Intent intent = getIntent();

        if (intent != null) {
            // The flag is read only in onBackPressed, to choose the exit animation.
            isFromLastNewFragGoIn = intent.getBooleanExtra(KEY_IS_LAST_NEW_GO_IN, false);
        }

        // Splits the width left after 40dp of spacing into three cells at a 3:4 width-to-height
        // ratio; for example, a windowWidth of 1080 px with 40dp at 120 px gives 320 px wide and
        // about 426.7 px high, truncated to 426 when applied.
        itemImgW = (windowWidth - MyUtils.dip2px(40.0)) / 3.0;
        itemImgH = 4.0 / 3 * itemImgW;

        padding = MyUtils.dip2px(10);
        isLoadingMore = false;
        isNotMoreData = false;
        // Paging starts clean here; the first real load runs through reloadCatalogData once a tab
        // is checked.
        page = 1;
        //获取电影分类类型
        getTypekeyForNet();
    }

    /**
     * 获取电影typeKey<br>
     * 作品目录
     */
    private void getTypekeyForNet() {
        // Both builders read types, so they run only after it is parsed. The tabs are built first,
        // and checking the first tab runs onCheckedChanged, whose tab path reaches the popup only
        // through null-checked helpers and so does not need it to exist yet.
        HttpManager.sendPostRequest("http://service.example/api/GetProductionTypeKeyList", new HttpManager.JsonResult() {

            @Override
            public void onSuccess(String jsonStr) {
                Gson g = new Gson();
                types = g.fromJson(jsonStr, CatalogueMovieType.class);
                //处理上方导航类型菜单
                processTopHotCatalogue();
                //初始化自定义分类popwindow
                initCataloguePopwin();
            }
        });


        HttpManager.sendPostRequest("http://service.example/api/GetProductionTypeKeyList", new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responInfo) {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }


        });

    }

    /**
     * 初始化筛选菜单<br>
     * 作品目录
     */
    private void initCataloguePopwin() {
        // Every RadioButton in each group gets its list index as its ID, so onCheckedChanged can
        // map checkedId straight back to the matching ChildType.
        View catalogueScrrenOut = View.inflate(this, R.layout.widget_catalogue_screen_out, null);
        //影视
        filmRg = (RadioGroup) catalogueScrrenOut.findViewById(R.id.widget_catalogue_screen_out_rg_film);
        //地区
        areaRg = (RadioGroup) catalogueScrrenOut.findViewById(R.id.widget_catalogue_screen_out_rg_area);
        //类型
        typeRg = (RadioGroup) catalogueScrrenOut.findViewById(R.id.widget_catalogue_screen_out_rg_production_type);
        //年份
        yearRg = (RadioGroup) catalogueScrrenOut.findViewById(R.id.widget_catalogue_screen_out_rg_produce_year);

        //影视
        IsFilm = types.IsFilm;
        for (int i = 0; i < IsFilm.size(); i++) {
            ChildType t = IsFilm.get(i);
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            //设置文本
            radioButton.setText(t.TypeName);
            //设置Id
            radioButton.setId(i);
            radioButton.setPadding(padding, 0, padding, 0);
            //添加到RadioGroup中
            filmRg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        // Attached after the loop, so checking the first button above does not fire
        // onCheckedChanged and starts no load.
        filmRg.setOnCheckedChangeListener(this);

        //地区
        Area = types.Area;
        for (int i = 0; i < Area.size(); i++) {
            ChildType t = Area.get(i);
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            //设置文本
            radioButton.setText(t.TypeName);
            //设置Id
            radioButton.setId(i);
            radioButton.setPadding(padding, 0, padding, 0);
            //添加到RadioGroup中
            areaRg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        areaRg.setOnCheckedChangeListener(this);

        //类型
        ProductionType = types.ProductionType;
        for (int i = 0; i < ProductionType.size(); i++) {
            ChildType t = ProductionType.get(i);
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            //设置文本
            radioButton.setText(t.TypeName);
            //设置Id
            radioButton.setId(i);
            radioButton.setPadding(padding, 0, padding, 0);
            //添加到RadioGroup中
            typeRg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        typeRg.setOnCheckedChangeListener(this);

        //年份
        ProduceYear = types.ProduceYear;
        for (int i = 0; i < ProduceYear.size(); i++) {
            ChildType t = ProduceYear.get(i);
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            //设置文本
            radioButton.setText(t.TypeName);
            //设置Id
            radioButton.setId(i);
            radioButton.setPadding(padding, 0, padding, 0);
            //添加到RadioGroup中
            yearRg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        yearRg.setOnCheckedChangeListener(this);
        // Non-focusable, full width and as tall as its content; onDismiss resets the button and
        // popStatus whenever it closes.
        catalogueScrrenOutPop = new PopupWindow(catalogueScrrenOut, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        catalogueScrrenOutPop.setOnDismissListener(this);
    }

    /**
     * 显示自定义分类筛选菜单<br>
     * 作品目录
     */
    private void showCatalogueScrrenOutPop() {
        if (catalogueScrrenOutPop != null && !catalogueScrrenOutPop.isShowing()) {
            // Drops down just below the top tab row; popStatus is shown with it and hidden again
            // in onDismiss.
            catalogueScrrenOutPop.showAsDropDown(rg);
            popStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 影藏popwin<br>
     * 作品目录
     */
    private void dismissCatalogueScrrenOutPop() {
        if (catalogueScrrenOutPop != null && catalogueScrrenOutPop.isShowing()) {
            catalogueScrrenOutPop.dismiss();
        }
    }

    /**
     * 获取完数据后，处理热门相关类型<br>
     * 作品目录
     */
    private void processTopHotCatalogue() {
        topDatas = types.TopType;
        // Uses the same index-as-ID scheme as the popup groups, so topDatas.get(checkedId) finds
        // the tab's ChildType.
        for (int i = 0; i < topDatas.size(); i++) {
            ChildType t = topDatas.get(i);
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            //设置文本
            radioButton.setText(t.TypeName);
            //设置Id
            radioButton.setId(i);
            radioButton.setPadding(padding, 0, padding, 0);
            //添加到RadioGroup中
            rg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Checking the first tab fires onCheckedChanged, which sets currentTypeID and triggers the
        // first page load.
        RadioButton childAt = (RadioButton) rg.getChildAt(0);
        childAt.setChecked(true);
    }

    /**
     * 滑动到底部加载数据
     */
    private void loadMore() {

        // Cleared when the request succeeds or fails, so a later scroll can request again.
        isLoadingMore = true;

        getDataForNet();
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied only when KEY_IS_LAST_NEW_GO_IN was true in the
        // opening intent.
        super.onBackPressed();
        if (isFromLastNewFragGoIn) {
            overridePendingTransition(R.anim.left_in_slide, R.anim.right_out_slide);
        }
    }

    private void getDataForNet() {

        // Only the first page switches the whole screen to the loading, failed or empty state;
        // later pages load behind the existing list.
        if (page == 1) {
            loadingState.showLoadingState();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", page);
        params.put("PageSize", PAGE_SIZE);
        // The two parameter sets exclude each other: filter mode sends the four popup IDs and no
        // Type, while tab mode sends only Type.
        if (isScreenData) {
            params.put("IsFilm", currentFilmTypeId);
            params.put("Area", currentAreaTypeId);
            params.put("ProductionTypeInfoID", currentProdClassTypeId);
            params.put("ProduceYear", currentProdYearTypeId);
        } else {
            params.put("Type", currentTypeID);
        }
        // Captured so a reply sent before the latest reload can tell it is stale. For example,
        // page 2 of tab A goes out with generation 3; the user picks tab B, loadGeneration becomes
        // 4, and the late page 2 reply returns without touching the new list.
        final int generation = loadGeneration;
        HttpManager.sendPostRequestByCallBack("http://service.example/api/GetFilmListByType", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.d(msg);
                // A stale failure returns without clearing isLoadingMore, which reloadCatalogData
                // has already reset for the new load.
                if (generation != loadGeneration) {
                    return;
                }
                isLoadingMore = false;
                if (page == 1) {
                    loadingState.showLoadFailedState();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responInfo) {
                String jsonStr = responInfo.result;
                LogUtils.d(jsonStr);
                if (generation != loadGeneration) {
                    return;
                }
                // An empty body on the first page shows the empty state; on later pages it only
                // clears the loading flag, and page stays unchanged so the next scroll asks for
                // the same page again.
                if (!TextUtils.isEmpty(jsonStr)) {
                    processData(jsonStr);
                } else if (page == 1) {
                    loadingState.showCustomState("暂无数据");
                }
                isLoadingMore = false;
            }
        });
    }

    /**
     * 网络返回数据处理<br>
     * 作品目录
     *
     * @param jsonStr
     */
    private void processData(String jsonStr) {
        Gson g = new Gson();
        // The reply is parsed as a bare JSON array of items.
        List<ProductionInfo.Detail> movieLists = g.fromJson(jsonStr, new TypeToken<List<ProductionInfo.Detail>>() {
        }.getType());

        // A null or empty list adds nothing: only the first page shows the empty message, and page
        // is not advanced.
        if (movieLists != null && movieLists.size() > 0) {

            if (page == 1) {
                loadingState.showLoadSuccessState();
            }

            // A short page, such as 9 items against PAGE_SIZE 15, marks that no further page is
            // expected.
            if (movieLists.size() < PAGE_SIZE) {
                isNotMoreData = true;
            }
            
            fillAdapter(movieLists);
            // Advanced only after the items are appended, so the next request asks for the
            // following page.
            page++;
        } else {
            if (page == 1) {
                loadingState.showCustomState("暂无数据");
            }
        }
    }

    /**
     * 填充adpter
     */
    private void fillAdapter(List<ProductionInfo.Detail> temdatas) {
        // The first batch becomes the adapter's own list. Later batches, including refills of the
        // list cleared on a reload, are appended and only the new range is announced; for example,
        // 15 existing plus 15 new inserts 15 items at position 15.
        if (adapter == null) {
            adapter = new CollectAdapter(temdatas);
            rv.setAdapter(adapter);
        } else {
            adapter.getDatas().addAll(temdatas);
            adapter.notifyItemRangeInserted(adapter.getDatas().size() - temdatas.size(), temdatas.size());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


        // A top tab switches back to tab mode and closes the popup; checkedId is the list index
        // assigned in processTopHotCatalogue.
        if (group == rg) {
            dismissCatalogueScrrenOutPop();
            ChildType childType = topDatas.get(checkedId);
            currentTypeID = childType.TypeID;

            isScreenData = false;
        }
        //筛选
        else {
            // Only the group that changed updates its ID; the others keep their last choice, so
            // all four are sent together.
            if (group == filmRg) {
                ChildType childType = IsFilm.get(checkedId);
                currentFilmTypeId = childType.TypeID;
            } else if (group == areaRg) {
                ChildType childType = Area.get(checkedId);
                currentAreaTypeId = childType.TypeID;
            } else if (group == typeRg) {
                ChildType childType = ProductionType.get(checkedId);
                currentProdClassTypeId = childType.TypeID;
            } else if (group == yearRg) {
                ChildType childType = ProduceYear.get(checkedId);
                currentProdYearTypeId = childType.TypeID;
            }

            // 筛选菜单尚未初始化完成时不加载
            if (filmRg.getChildCount() == 0 || areaRg.getChildCount() == 0 || typeRg.getChildCount() == 0 || yearRg.getChildCount() == 0) {
                return;
            } else {
                LogUtils.d("f=" + currentFilmTypeId + " a=" + currentAreaTypeId + " c=" + currentProdClassTypeId + " y=" + currentProdYearTypeId);

                isScreenData = true;
            }
        }

        // Old items are removed at once, so the grid does not keep showing the previous selection
        // while the new first page loads.
        if (adapter != null) {
            adapter.getDatas().clear();
            adapter.notifyDataSetChanged();
        }

        reloadCatalogData();
    }

    private void reloadCatalogData() {
        // Invalidates replies to earlier requests, then restarts from page 1 with both flags
        // cleared; tab changes, filter changes and the retry from the loading widget all come
        // through here.
        loadGeneration++;
        page = 1;
        isLoadingMore = false;
        isNotMoreData = false;
        getDataForNet();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 点击更多目录
            case R.id.act_movie_more_catalogue_btn: {
                // The button's selected state tracks whether the popup is open; it is set only
                // when the popup exists and is cleared again by onDismiss.
                if (!btnMoreCatalogue.isSelected()) {
                    showCatalogueScrrenOutPop();
                    btnMoreCatalogue.setSelected(catalogueScrrenOutPop != null);
                } else {
                    dismissCatalogueScrrenOutPop();
                }
            }
            break;
            case R.id.top_bar_back: {
                this.onBackPressed();
            }
            break;
        }
    }

    /**
     * One holder class serves both item cells and the footer row; the footer layout has no image,
     * so img stays null, the sizing is skipped, and fillData is never called for it.
     */
    private class CollectViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLoadMore;
        private ImageView img;
        private TextView title;

        public CollectViewHolder(View view) {
            super(view);
            // 加载
            tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);
            // 电影
            img = (ImageView) view.findViewById(R.id.list_item_catalogue_actor_movie_img);
            if (img != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
                layoutParams.height = (int) itemImgH;
                layoutParams.width = (int) itemImgW;
                layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
                img.setLayoutParams(layoutParams);
            }
            title = (TextView) view.findViewById(R.id.list_item_catalogue_actor_movie_tv);
        }

        /**
         * 数据填充
         *
         * @param position
         */
        private void fillData(int position) {

            // Reads the adapter's list, which holds only data items; onBindViewHolder keeps the
            // footer position from reaching here.
            ProductionInfo.Detail detail = adapter.getDatas().get(position);
            BitmapManager.displayImageView(img, detail.FilmImagePath);
            title.setText(detail.ProductionName);
            // Captured at bind time; each rebind replaces the click listener with one for the
            // newly bound item.
            final int id = detail.ProductionInfoID;
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SkipPageManager.toMovieAct(MovieCatalogAct.this, id);
                }
            });
        }

    }

    private class CollectAdapter extends RecyclerView.Adapter<CollectViewHolder> {

        private List<ProductionInfo.Detail> datas;
        /**
         * View type of the footer row, distinct from the default type 0 that data rows get.
         */
        private int loadMore = 520;

        public CollectAdapter(List<ProductionInfo.Detail> datas) {
            this.datas = datas;
        }

        public List<ProductionInfo.Detail> getDatas() {
            return datas;
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {

            if (getItemViewType(position) != loadMore) {
                // 数据填充
                holder.fillData(position);
            }
        }

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup recycler, int type) {

            View view;
            if (type == loadMore) {
                view = View.inflate(MovieCatalogAct.this, R.layout.widget_list_bottom_load_more, null);
                // The footer is inflated hidden; its position still counts as the last row that
                // the scroll listener watches.
                view.setVisibility(View.GONE);
            } else {
                view = View.inflate(MovieCatalogAct.this, R.layout.list_item_catalogue_actor_movie, null);
            }

            return new CollectViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer, since getItemCount adds one to the data size.
            return position == getItemCount() - 1 ? loadMore : super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer; with an empty list the footer is the only row.
            return datas.size() + 1;
        }
    }

    private void initTopbar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(MyUtils.getString(R.string.top_title_catalogue_movie));
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    @Override
    public void onDismiss() {
        // Runs however the popup is closed, returning popStatus and the more button to their
        // closed state.
        popStatus.setVisibility(View.GONE);
        btnMoreCatalogue.setSelected(false);
    }

    @Override
    protected void onDestroy() {

        // The popup is dismissed before the activity is destroyed and then dropped, so the
        // null-checked show and dismiss helpers do nothing afterwards.
        dismissCatalogueScrrenOutPop();
        catalogueScrrenOutPop = null;


        super.onDestroy();
    }

    @Override
    public void reloadData() {
        // The retry from DataLoadingWaiter reloads the current tab or filter selection from page
        // 1.
        reloadCatalogData();
    }

    @Override
    public void onLoadingData() {
        // The grid is hidden while the widget shows its loading state and shown again on success;
        // on failure it stays hidden.
        rv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {
        // 不做处理
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause under the same page name
        // string.
        MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_movie_catalog));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_movie_catalog));
    }
}
