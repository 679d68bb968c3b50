/*
 * Shows a movie's detail screen: a header filled from one detail request, and a vertical pager of
 * commodity pages loaded six items at a time. initData reads the id, the start position and the
 * push flag from the ARGUMENTS bundle, then calls refreshData to load the like status, the detail
 * and the first page. The paging state (pageIndex, rowCount, isLoadingMore, isNoMore) passes from
 * getDataForNet to loadCommodityPage, which fills the adapter and advances pageIndex. itemId,
 * position, isPush, pageIndex, loadedCount and the header views come from BaseDetailActivity.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.activity.base.BaseDetailActivity;
import com.jalnovo.bean.MovieItemBean20160118;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.engine.LikeHelper;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;

public class NewMovieDetailAct20160118 extends BaseDetailActivity {

    MovieCommodityPagerAdapter movieAdapter = null;

    /**
     * True while a page request is in flight; it blocks further requests until the response or the
     * failure callback clears it.
     */
    boolean isLoadingMore = false;

    /**
     * Set once a page returns fewer than six items or none; after that, getDataForNet sends no
     * more requests.
     */
    boolean isNoMore = false;

    /**
     * The RowCount from the last page reply, sent back with the next page request.
     */
    private int rowCount = 0;

    /**
     * Null until the detail reply parses; the click handlers check it before use.
     */
    private ProductionInfo movieInfo;

    @Override
    protected void findViews() {
        verticalPager = (VerticalViewPager) findViewById(R.id.pager);
        movieAdapter = new MovieCommodityPagerAdapter(this, getSupportFragmentManager());
        verticalPager.setAdapter(movieAdapter);
        verticalPager.setOffscreenPageLimit(1);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        initListeners();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // bundle is read without a null check, so the intent has to carry an ARGUMENTS bundle;
        // itemId defaults to -1 and isPush defaults to false.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("ARGUMENTS");
            itemId = bundle.getInt("id", -1);
            position = bundle.getInt("position");
            isPush = bundle.getBoolean("is_push", false);
            LogUtils.debug("NewMovieDetailAct20160118 position =" + position);
        }
        refreshData();
    }

    @Override
    public void reloadData() {
        refreshData();
    }

    private void refreshData() {
        LogUtils.debug("影视=" + itemId);
        LikeHelper.loadLikeStatus(likeView, itemId, 2);
        requestMovieDetail();
        getDataForNet();
    }

    private void requestMovieDetail() {
        Map<String, Object> param = new HashMap<>();
        param.put("id", "" + itemId);
        HttpManager.post("http://backend.example/api/GetProductionInfoDetail2",
                param, new HttpManager.JsonResult() {
                    @Override
                    public void onSuccess(String result) {
                        loadDetail(result);
                    }
                });
    }

    private void loadDetail(String json) {
        movieInfo = new Gson().fromJson(json, ProductionInfo.class);
        if (movieInfo != null && movieInfo.Detail != null && movieInfo.Detail.FilmName != null) {
            titleView.setText(movieInfo.Detail.FilmName);
            collectionCountView.setText(movieInfo.Detail.CollectionCount + "");
            replyCountView.setText(movieInfo.Detail.ReplyCount + "");
            subTitleView.setText("影视资料");
            if (sdkVersion > 17) {
                BitmapManager.displayImage(backgroundView, movieInfo.Detail.FilmImagePath + "@50p_1l");
            } else {
                backgroundView.setImageResource(R.drawable.pic_bg);
            }
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * During a load for a later page, it first passes (pageIndex − 1) × 6 to setLoadingPosition,
     * which gives 12 at pageIndex 3. It returns while a load is running or once nothing is left.
     * Otherwise it marks loading, shows the full-screen spinner for the first page, and requests
     * six items with the last rowCount.
     */
    @Override
    protected void getDataForNet() {
        LogUtils.debug("new actor act getDataForNet isLoadingMore=" + isLoadingMore + "; isNotMore=" + isNoMore);
        if (isLoadingMore && pageIndex > 1 && movieAdapter != null) {
            movieAdapter.setLoadingPosition((pageIndex - 1) * 6);
        }
        if (isLoadingMore || isNoMore) {
            return;
        }
        isLoadingMore = true;

        if (pageIndex == 1) {
            loadingWaiter.showLoading();
        }
        HashMap<String, Object> p = new HashMap<>();
        p.put("PageIndex", pageIndex);
        p.put("PageSize", 6);
        p.put("id", itemId);
        p.put("RowCount", rowCount);
        LogUtils.debug("get actor commoditys params =" + new Gson().toJson(p));
        HttpManager.post("http://backend.example/api/GetCommodityListNew5", p,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadCommodityPage(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Clearing the flag lets a later call retry the same pageIndex, which was
                        // not advanced; only a failed first page shows the retry view.
                        isLoadingMore = false;
                        if (pageIndex == 1) {
                            loadingWaiter.showRetry();
                        }
                    }
                });
    }

    /**
     * An empty or unparseable reply ends paging, and on the first page a message replaces the
     * content. A reply of fewer than six items also ends paging. The first page replaces the
     * adapter data and jumps to the start position when it lies in 0 to 5, while later pages are
     * appended. pageIndex advances only after a successful page.
     */
    private void loadCommodityPage(String json) {
        isLoadingMore = false;
        MovieItemBean20160118 list = new Gson().fromJson(json, MovieItemBean20160118.class);
        if (list == null || list.list.size() == 0) {
            if (pageIndex == 1) {
                loadingWaiter.showMessage("小编正在努力补充中");
            }
            isNoMore = true;
        } else {
            if (pageIndex == 1) {
                loadingWaiter.hideLoading();
            }
            if (list.list.size() < 6) {
                isNoMore = true;
            }
            loadedCount += list.list.size();
            // The adapter is normally built in findViews; this only rebuilds it when it is null.
            if (movieAdapter == null) {
                movieAdapter = new MovieCommodityPagerAdapter(this, getSupportFragmentManager());
                verticalPager.setAdapter(movieAdapter);
                verticalPager.setOffscreenPageLimit(1);
            }

            if (pageIndex == 1) {
                movieAdapter.setData(list);
                if (position != -1 && position < 6) {
                    verticalPager.setCurrentItem(position);
                }
            } else {
                movieAdapter.addData(list);
            }
            rowCount = list.RowCount;
            pageIndex++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is fetched again on every resume, so the header counts are refreshed each
        // time the screen returns to the foreground.
        requestMovieDetail();
        ActionReporter.report(83, 112);
    }

    /**
     * Like, comment, share and next act only after the detail has loaded. Comment and share use
     * the detail's ProductionInfoID, and next passes the whole ProductionInfo as a Serializable
     * under key_movie_info.
     */
    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {

        switch (v.getId()) {
            case R.id.detail_bottom_like:
                if (movieInfo != null)
                    LikeHelper.toggleLike(NewMovieDetailAct20160118.this, 2, itemId, this, likeView);
                break;
            case R.id.detail_bottom_comment:
                if (movieInfo != null && movieInfo.Detail != null) {
                    SkipPageManager.toSendTopicActForResult(NewMovieDetailAct20160118.this, 2, movieInfo.Detail.ProductionInfoID);
                }
                break;
            case R.id.detail_bottom_share:
                if (movieInfo != null && movieInfo.Detail != null) {
                    NewSharePageAct.launch(this, 4, movieInfo.Detail.FilmName, movieInfo.Detail.ProductionDesc, movieInfo.Detail.FilmImagePath,
                            "http://backend.example/Share/ProductDetail?ProductionInfoID=" + movieInfo.Detail.ProductionInfoID, "作品");
                }
                break;
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_next:
                if (movieInfo != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("key_movie_info", movieInfo);
                    SkipPageManager.startMovieInfo(NewMovieDetailAct20160118.this, b);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // When the screen was opened from a push and is the root of its task, the main screen is
        // started before finishing, so back returns to it instead of leaving the app.
        if (isTaskRoot() && isPush) {
            SkipPageManager.toMain(NewMovieDetailAct20160118.this);
        }
        super.onBackPressed();
    }

}
