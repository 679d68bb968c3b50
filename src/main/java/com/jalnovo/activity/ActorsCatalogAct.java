/*
 * Shows a paged three-column grid of actors, filtered by a type chosen from a row of radio tabs.
 * initData works out the cell size, resets paging and asks for the type keys. Choosing a tab
 * clears the grid and restarts at page 1 through resetPaging, and loadMore fetches later pages of
 * 15 through requestActors. handleActorsResponse appends each non-empty reply and advances
 * pageIndex. pageIndex, loading and noMoreData form the shared paging state, which initData and
 * resetPaging reset together.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.c.a.j;
import com.jalnovo.R;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ChildType;
import com.jalnovo.engine.ActionReporter;
import com.jalnovo.engine.HttpClient;
import com.jalnovo.util.DisplayUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActorsCatalogAct extends SwipeBackActivity
        implements android.widget.RadioGroup.OnCheckedChangeListener, ReloadListener {

    private NewNormalTopBar topBar;
    List<ChildType> types;
    private RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    RadioGroup tabGroup;
    DataLoadingWaiter loadingWaiter;
    ActorsAdapter adapter;

    /**
     * Cell width and height in pixels, set in initData from the screen width.
     */
    double itemWidth = 1, itemHeight = 1;
    int itemSpacing, edgePadding = DisplayUtil.dpToPx(5);
    /**
     * Paging state. loading is set by loadMore and cleared only by resetPaging. pageIndex is the
     * next page to ask for. noMoreData turns true after a short page.
     */
    boolean loading;
    int pageIndex;
    /**
     * Taken from the lastnew extra; when it is true, leaving plays the slide-out animation.
     */
    private boolean lastNew;
    private boolean noMoreData;

    private String typeId;

    /**
     * Fewer than 15 items (the page size) sets noMoreData. For example, 9 items on page 3 are
     * appended, pageIndex moves to 4, and no further page is expected. A null or empty result
     * advances nothing; on page 1 it shows the no-data message instead of hiding the waiter.
     */
    private void handleActorsResponse(String str) {
        j gson = new j();
        List<ActorsInfo.Detail> actors = gson.a(str, new ActorsListType(this).b());
        if (actors != null && actors.size() > 0) {
            if (pageIndex == 1) {
                loadingWaiter.hideLoading();
            }
            // A short page means the server has nothing more to send
            if (actors.size() < 15) {
                noMoreData = true;
            }
            appendActors(actors);
            ++pageIndex;
        } else {
            if (pageIndex == 1) {
                loadingWaiter.showMessage("暂无数据");
            }
        }
    }

    /**
     * The first non-empty page creates the adapter with that list; later pages are added to the
     * list the adapter already holds.
     */
    private void appendActors(List<ActorsInfo.Detail> actors) {
        List<ActorsInfo.Detail> theActors;
        if (adapter == null) {
            adapter = new ActorsAdapter(this, actors);
            recyclerView.setAdapter(adapter);
        } else {
            theActors = adapter.getData();
            theActors.addAll(actors);
            adapter.b(adapter.a() - 1, actors.size());
        }
    }

    private void requestTypeKeys() {
        String url = "http://api.example/api/GetActorTypeKeyList";

        HttpClient.request(url, new ActorTypeKeysCallback(this));
    }

    final void loadMore() {
        loading = true;
        requestActors();
    }

    /**
     * Only page 1 shows the full-screen waiter. Each request sends pageIndex, page size 15 and the
     * selected typeId.
     */
    private void requestActors() {
        if (pageIndex == 1) {
            loadingWaiter.showLoading();
        }
        String url = "http://api.example/api/GetActorListByArea";
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 15);
        params.put("Area", typeId);

        HttpClient.requestWithParams(url, params, new ActorsListCallback(this));
    }

    private void resetPaging() {
        pageIndex = 1;
        loading = false;
        noMoreData = false;
        requestActors();
    }

    private void initTopBar() {
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(DisplayUtil.getResString(R.string.top_title_catalogue_actors));
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_actors_catalogue);
        initTopBar();
        tabGroup = (RadioGroup) findViewById(R.id.act_actors_catalogue_top_sliding_rg);
        tabGroup.setOnCheckedChangeListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.act_actors_catalogue_rv);

        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(new ActorsListScrollListener(this));
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        loadingWaiter.setOnReloadingListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            lastNew = intent.getBooleanExtra("lastnew", false);
        }

        // Three columns share the screen width minus the margins; items are 3:4
        itemWidth = (screenWidth - DisplayUtil.dpToPxPrecise(40.0)) / 3.0;
        // Example: a 1080 px screen where 40 dp is 120 px gives (1080 - 120) / 3 = 320 px wide
        // cells that are about 426.67 px tall.
        itemHeight = 1.3333333333333333 * itemWidth;
        itemSpacing = DisplayUtil.dpToPx(10);

        loading = false;
        noMoreData = false;
        pageIndex = 1;
        requestTypeKeys();
    }

    /**
     * Asks for the type keys again only while no tabs exist, then restarts paging at page 1.
     */
    @Override
    public void onReload() {
        if (tabGroup.getChildCount() < 1) {
            requestTypeKeys();
        }
        resetPaging();
    }

    @Override
    public void hideList() {
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingIdle() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (lastNew) {
            overridePendingTransition(R.anim.left_in_slide, R.anim.right_out_slide);
        }
    }

    /**
     * checkedId is used as an index into types, so tab IDs must match list positions. The current
     * items are cleared first so the new type's pages are not appended after the old ones.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        typeId = types.get(checkedId).TypeID;
        if (adapter != null) {
            List<ActorsInfo.Detail> actors = adapter.getData();
            actors.clear();
            adapter.c();
        }
        resetPaging();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionReporter.report(17, 18);
    }

}
