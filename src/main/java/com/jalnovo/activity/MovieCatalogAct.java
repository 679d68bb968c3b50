/*
 * Shows a paged, three-column grid of films that the user narrows either with a row of top
 * category tabs or with a drop-down popup of four filter groups (film, area, production type,
 * year). buildTopTypeTabs and buildScreenPopup turn the key lists held in catalogue into radio
 * buttons whose ids are list indexes, and onCheckedChanged maps a checked id back to a TypeID. A
 * selection that onCheckedChanged accepts clears the grid and calls refreshFilms, which resets
 * paging and posts a request. parseFilms then appends each page and advances pageIndex, while
 * filterMode decides which parameter set requestFilms sends.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jalnovo.R;
import com.jalnovo.bean.CatalogueMovieType;
import com.jalnovo.bean.ChildType;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.e.ActionReporter;
import com.jalnovo.e.HttpClient;
import com.jalnovo.f.DisplayUtil;
import com.jalnovo.f.LogUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieCatalogAct extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener, PopupWindow.OnDismissListener, ReloadListener {
    private NewNormalTopBar topBar;

    private RelativeLayout moreButton;
    private RadioGroup topTypeGroup, filmGroup, areaGroup, productionTypeGroup, produceYearGroup;
    private RecyclerView filmRecyclerView;

    GridLayoutManager layoutManager;

    // view outside popupwindow
    private View popupStatusView;

    // layout params
    double itemWidth = 1, itemHeight = 1;
    int spacing = DisplayUtil.dp(5);
    private int padding;

    // screen popuwindow for selecting key
    private PopupWindow screenPopup;
    /**
     * Selected TypeIDs for the popup groups; each stays null until the user checks a button in
     * that group, because the popup listeners are attached only after the first buttons are
     * pre-checked.
     */
    private String filmId, areaId, productionTypeId, produceYearId;
    private List<ChildType> filmTypes, areaTypes, productionTypes, produceYearTypes;

    // top type(rg) for adding key rg as its child
    private String typeId;
    /**
     * Top tab list; each tab button's id is its index into this list.
     */
    private List<ChildType> topTypes;

    // data
    CatalogueMovieAdapter adapter;
    CatalogueMovieType catalogue;
    /**
     * 从最新通告进入
     */
    private boolean fromLastNew;

    /**
     * Set once a page comes back with fewer than 15 items; initData and refreshFilms reset it to
     * false.
     */
    private boolean lastPage;
    /**
     * 1-based index of the next page to request; parseFilms advances it only after a non-empty
     * page, so an empty page leaves the index unchanged.
     */
    int pageIndex;

    /**
     * True when the pending request is a follow-on page from loadNextPage, false for a fresh first
     * page from refreshFilms.
     */
    boolean loadMore;

    /**
     * 当前使用的搜索方式，true=用筛选方式搜索，按IsFilm,Area,ProductionTypeInfoID,ProduceYear执行搜索；
     * false=用topRg的id 选择搜索。
     */
    private boolean filterMode = false;

    DataLoadingWaiter loadingWaiter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_movie_catalogue);
        initTopBar();

        topTypeGroup = (RadioGroup) findViewById(R.id.act_movie_catalogue_top_sliding_rg);
        topTypeGroup.setOnCheckedChangeListener(MovieCatalogAct.this);

        moreButton = (RelativeLayout) findViewById(R.id.act_movie_more_catalogue_btn);
        moreButton.setOnClickListener(this);

        popupStatusView = findViewById(R.id.act_moive_catalogue_popwin_status);

        filmRecyclerView = (RecyclerView) findViewById(R.id.act_movie_catalogue_rv);
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        filmRecyclerView.setLayoutManager(layoutManager);
        filmRecyclerView.a(new CatalogueScrollListener(this));

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            fromLastNew = intent.getBooleanExtra("lastnew", false);
        }

        // Three items share the width left after 40dp of margins and gaps, and the height is 4/3
        // of the width; if the screen is 1080 px and dp(40.0) is 120 px, that gives (1080-120)/3 =
        // 320 px wide and about 426.67 px tall.
        itemWidth = (screenWidth - DisplayUtil.dp(40.0)) / 3.0;
        itemHeight = (4 / 3.0 * itemWidth);

        padding = DisplayUtil.dp(10);

        loadMore = false;
        lastPage = false;
        pageIndex = 1;
        // No film request is made here; refreshFilms runs once a tab or filter is checked or on
        // reload.
        loadFilterKeys();
    }

    @Override
    public void onReload() {
        // An empty tab row means the key list never arrived, so it is requested again before the
        // film list is reloaded from page 1.
        if (topTypeGroup.getChildCount() < 1) {
            loadFilterKeys();
        }
        refreshFilms();
    }

    private void loadFilterKeys() {
        HttpClient.get("http://service.movies.example/api/GetProductionTypeKeyList", new TypeListCallback(this));
    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * Page size is 15, so a full page of 15 leaves more to fetch while a page of 7 sets lastPage;
     * a null or empty result on page 1 replaces the waiter with a no-data message and on later
     * pages changes nothing.
     */
    private void parseFilms(String json) {
        com.c.a.j gson = new com.c.a.j();
        List<ProductionInfo.Detail> tempList = (List<ProductionInfo.Detail>) gson.a(json, new MovieListTypeToken(this).b());
        if (tempList != null && tempList.size() > 0) {
            // 第一页隐藏加载等待
            if (pageIndex == 1) {
                loadingWaiter.hide();
            }
            // 设置最后一页标记
            if (tempList.size() < 15) {
                lastPage = true;
            }
            appendFilms(tempList);
            pageIndex++;
        } else {
            if (pageIndex == 1) {
                loadingWaiter.showMessage("暂无数据");
            }
        }
    }

    private void appendFilms(List<ProductionInfo.Detail> movies) {
        // The first batch becomes the adapter's data list; later batches are appended, and the
        // start offset and count of the new rows are passed on, e.g. 15 rows shown plus 15 new
        // gives 30 rows, start 15, count 15.
        if (adapter == null) {
            adapter = new CatalogueMovieAdapter(this, movies);
            filmRecyclerView.setAdapter(adapter);
        } else {
            adapter.getData().addAll(movies);
            adapter.b(adapter.getData().size() - movies.size(), movies.size());
        }
    }


    /**
     * 初始化不变的弹出窗口UI
     */
    final void buildScreenPopup() {
        // Needs catalogue to be set first; each group's buttons take their list index as id, so
        // ids repeat across groups and onCheckedChanged tells them apart by the group it receives.
        View root = View.inflate(this, R.layout.widget_catalogue_screen_out, null);

        filmGroup = (RadioGroup) root.findViewById(R.id.widget_catalogue_screen_out_rg_film);
        areaGroup = (RadioGroup) root.findViewById(R.id.widget_catalogue_screen_out_rg_area);
        productionTypeGroup = (RadioGroup) root.findViewById(R.id.widget_catalogue_screen_out_rg_production_type);
        produceYearGroup = (RadioGroup) root.findViewById(R.id.widget_catalogue_screen_out_rg_produce_year);

        filmTypes = catalogue.IsFilm;
        for (int i = 0; i < filmTypes.size(); i++) {
            ChildType child = filmTypes.get(i);
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            rb.setText(child.TypeName);
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            filmGroup.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            // Pre-checking index 0 happens before the group's listener is attached, so it neither
            // sets filmId nor triggers a reload.
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        filmGroup.setOnCheckedChangeListener(this);

        areaTypes = catalogue.Area;
        for (int i = 0; i < areaTypes.size(); i++) {
            ChildType child = areaTypes.get(i);
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            rb.setText(child.TypeName);
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            areaGroup.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        areaGroup.setOnCheckedChangeListener(this);

        productionTypes = catalogue.ProductionType;
        for (int i = 0; i < productionTypes.size(); i++) {
            ChildType child = productionTypes.get(i);
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            rb.setText(child.TypeName);
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            productionTypeGroup.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                rb.setChecked(true);
            }
        }
        productionTypeGroup.setOnCheckedChangeListener(this);

        produceYearTypes = catalogue.ProduceYear;
        for (int i = 0; i < produceYearTypes.size(); i++) {
            ChildType child = produceYearTypes.get(i);
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            rb.setText(child.TypeName);
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            produceYearGroup.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        produceYearGroup.setOnCheckedChangeListener(this);

        // The last argument makes the popup non-focusable; whenever it closes, onDismiss resets
        // the overlay and the more button.
        screenPopup = new PopupWindow(root, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, false);
        screenPopup.setOnDismissListener(this);

    }

    private void showScreenPopup() {
        // Does nothing before buildScreenPopup has run or while the popup is already open;
        // popupStatusView is shown with it and hidden again in onDismiss.
        if (screenPopup != null && !screenPopup.isShowing()) {
            screenPopup.showAsDropDown(topTypeGroup);
            popupStatusView.setVisibility(View.VISIBLE);
        }
    }

    private void hideScreenPopup() {
        if (screenPopup != null && screenPopup.isShowing()) {
            screenPopup.dismiss();
        }

    }

    /**
     * 初始化顶部大分类标签
     */
    final void buildTopTypeTabs() {
        // Old tabs are removed so a rebuilt list doesn't duplicate buttons; checking tab 0 at the
        // end goes through onCheckedChanged, because initView attached the listener, which sets
        // typeId and loads page 1.
        topTypes = catalogue.TopType;
        // remove after refresh
        topTypeGroup.removeAllViews();
        for (int i = 0; i < topTypes.size(); i++) {
            ChildType topType = topTypes.get(i);
            RadioButton rb = (RadioButton) View.inflate(this, R.layout.temp_rb_child, null);
            rb.setText(topType.TypeName);
            rb.setId(i);
            rb.setPadding(padding, 0, padding, 0);
            topTypeGroup.addView(rb, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        }
        ((RadioButton) topTypeGroup.getChildAt(0)).setChecked(true);
    }

    final void loadNextPage() {
        // pageIndex already points at the next page because parseFilms advanced it after the
        // previous one.
        loadMore = true;
        requestFilms();
    }

    private void requestFilms() {
        // The waiter is shown only for the first page, so fetching further pages doesn't cover the
        // grid.
        if (pageIndex == 1) {
            loadingWaiter.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 15);
        if (filterMode) {
            // Groups the user hasn't checked still send null here.
            params.put("IsFilm", filmId);
            params.put("Area", areaId);
            params.put("ProductionTypeInfoID", productionTypeId);
            params.put("ProduceYear", produceYearId);
        } else {
            params.put("Type", typeId);
        }

        HttpClient.post("http://service.movies.example/api/GetFilmListByType", params, new FilmListCallback(this));
    }

    private void refreshFilms() {
        // Resets paging so the next parseFilms call treats the reply as page 1.
        pageIndex = 1;
        loadMore = false;
        lastPage = false;
        requestFilms();
    }

    private void initTopBar() {
        // top bar.
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(DisplayUtil.string(R.string.top_title_catalogue_movie));
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    @Override
    public void showList() {
        filmRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideList() {
        filmRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so it sets the closing transition, and only when the
        // screen was opened with the "lastnew" extra.
        if (fromLastNew) {
            overridePendingTransition(R.anim.left_in_slide, R.anim.right_out_slide);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == topTypeGroup) {
            hideScreenPopup();
            // checkedId is the list index given to the button through setId.
            typeId = topTypes.get(checkedId).TypeID;
            filterMode = false;
        } else {
            if (group == filmGroup) {
                filmId = filmTypes.get(checkedId).TypeID;
            } else if (group == areaGroup) {
                areaId = areaTypes.get(checkedId).TypeID;
            } else if (group == productionTypeGroup) {
                productionTypeId = productionTypes.get(checkedId).TypeID;
            } else if (group == produceYearGroup) {
                produceYearId = produceYearTypes.get(checkedId).TypeID;
            }
            // A popup selection starts a search only when all four groups hold buttons; otherwise
            // the id is stored and nothing reloads.
            if (filmGroup.getChildCount() == 0 || areaGroup.getChildCount() == 0
                    || productionTypeGroup.getChildCount() == 0 || produceYearGroup.getChildCount() == 0) {
                return;
            }
            LogUtil.debug("f=" + filmId + " a=" + areaId + " c=" + productionTypeId + " y=" + produceYearId);
            filterMode = true;
        }
        // Clears the current rows so page 1 of the new search isn't appended to the old results.
        if (adapter != null) {
            adapter.getData().clear();
            adapter.c();
        }
        refreshFilms();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_movie_more_catalogue_btn:
                // The button's selected state tracks whether the popup is open; taking it from
                // isShowing keeps it unselected when the popup hasn't been built yet.
                if (!moreButton.isSelected()) {
                    showScreenPopup();
                    moreButton.setSelected(screenPopup != null && screenPopup.isShowing());
                } else {
                    hideScreenPopup();
                }
                break;
            case R.id.top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is destroyed so its window isn't left
        // attached to a finished activity.
        hideScreenPopup();
        screenPopup = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Any dismissal, whether from the button, a tab change or onDestroy, clears the overlay
        // and the button's selected state.
        popupStatusView.setVisibility(View.GONE);
        moreButton.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionReporter.report(16, 17);
    }

}
