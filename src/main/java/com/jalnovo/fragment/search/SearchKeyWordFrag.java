/*
 * Shows keyword search results in a two-column staggered grid and loads further pages as the user
 * reaches the bottom. initData resets the paging state and binds the adapter. onScroll, or a tap
 * on the footer row, calls getSearchForNetByKeyword, which posts the keyword and paging values. On
 * success the JSON goes to processSearchDataByKeyword, which either marks the end of results or
 * passes the parsed items to fillAdapter to append them. The isLoadingMore and isNotMoreData flags
 * are shared across these methods and keep requests from overlapping or repeating.
 */
package com.jalnovo.fragment.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.CommodityDetailAct;
import com.jalnovo.R;
import com.jalnovo.SearchAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.SearchKey;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索内容的fragment
 *
 */
public class SearchKeyWordFrag extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private StaggeredGridView sgv;
    private RelativeLayout loadRl;
    private ImageView loadImg;
    private TextView loadingState;
    private View searchResult;
    private TextView tvSearchResult;
    private View footerView;
    private TextView tvFooterView;
    private SearchAct searchAct;
    private BaseAdapter adapter;
    private List<SearchKey> searchDatas;
    /**
     * One-based page index; while it is 1, the next request is treated as a fresh search and shows
     * the full-screen loading overlay.
     */
    private int keyWordPage;// 页数
    /**
     * Total match count from the previous response, sent back with the next request; it is 0
     * before the first response.
     */
    private int rowCount;// 行数，因为不知道有几页，同于计算最大能加载的个数
    /**
     * Set before a request is sent and cleared by the callbacks, so onScroll does not start a
     * second request while one is in flight.
     */
    private boolean isLoadingMore = false;
    /**
     * Once true, getSearchForNetByKeyword returns at once until initData resets it.
     */
    private boolean isNotMoreData = false;
    private int defaultSearchCount = 10;// 默认10条
    private int columnWidth;
    private String currentKeyword;

    @Override
    @SuppressLint("InflateParams")
    public View initView(LayoutInflater inflater) {
        searchAct = (SearchAct) activity;
        View inflate = inflater.inflate(R.layout.frag_search_keyword, null);
        findView(inflate);
        return inflate;
    }

    @Override
    public void initData() {
        // Pixel width of each of the two columns, for example (1080 - 72) / 2 = 504 if the screen
        // is 1080 px wide and dip2px(24) returns 72.
        columnWidth = (BaseActvity.windowWidth - MyUtils.dip2px(24)) / 2;// 列的宽度
        currentKeyword = searchAct.getCurrentSearchKeyWord();// 要搜索的关键字
        isLoadingMore = false;// 重置状态
        isNotMoreData = false;// 重置状态
        keyWordPage = 1;
        rowCount = 0;

        // The list is reused and the existing adapter is notified, so results from an earlier
        // keyword disappear from the grid before the new search starts.
        if (searchDatas == null) {
            searchDatas = new ArrayList<SearchKey>();
        } else {
            searchDatas.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // The adapter is created only once; later searches only change the contents of
        // searchDatas.
        if (adapter == null) {
            adapter = new KeywordSearchAdapter();
            sgv.setAdapter(adapter);
        }
        // No request is made here; loading starts from onScroll or from a tap on the footer.
        sgv.setOnScrollListener(this);
    }

    /**
     * 通过关键字搜索内容
     */
    private void getSearchForNetByKeyword() {
        // 没有下一页了
        if (isNotMoreData) {
            return;
        }

        // Only the first page covers the grid with the loading overlay and animation; later pages
        // show progress only in the footer text.
        if (keyWordPage == 1) {// 重新刷新
            searchResult.setVisibility(View.INVISIBLE);
            loadRl.setVisibility(View.VISIBLE);
            loadingState.setText("正在加载中...");
            ScaleAnimation loadAnima = MyAnimationUtils.createScaleAnimation();
            loadImg.startAnimation(loadAnima);
        }

        tvFooterView.setText("正在加载更多...");

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("Key", currentKeyword);
        param.put("PageIndex", "" + keyWordPage);// 加载第几页
        param.put("PageSize", "" + defaultSearchCount);// 每页大小
        // All values are sent as strings; RowCount echoes the total from the previous response.
        param.put("RowCount", "" + rowCount);

        final String url = "http://api.search.example/api/GetInfoByKeyword2";
        HttpManager.sendPostRequestByCallBack(url, param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr1 = responseInfo.result;
                LogUtils.d(jsonStr1);
                // Cleared before the body is checked, so an empty body still lets the next scroll
                // to the bottom send another request.
                isLoadingMore = false;// 重置状态
                if (!TextUtils.isEmpty(jsonStr1)) {// 有值
                    if (keyWordPage == 1) {// 重新刷新
                        searchResult.setVisibility(View.VISIBLE);
                        loadImg.clearAnimation();
                        loadRl.setVisibility(View.GONE);
                    }
                    processSearchDataByKeyword(jsonStr1);// 处理搜索结果的json数据
                }
            }

            @Override
            public void onFailure(HttpException error, String jsonStr) {
                LogUtils.e(jsonStr);
                // On page 1 the overlay stays in place and its text changes to a failure message;
                // on every page the footer becomes tappable so the user can retry.
                if (keyWordPage == 1) {
                    loadImg.clearAnimation();
                    loadingState.setText("加载失败...");
                }
                isLoadingMore = false;// 重置状态
                tvFooterView.setText("点击重新加载...");// 失败
                footerView.setEnabled(true);
            }
        });

    }

    /**
     * 处理搜索结果后的json数据
     */
    private void processSearchDataByKeyword(String jsonStr) {
        // Runs for every response body that is not empty, so the keyword is saved again on later
        // pages and on zero-result responses.
        searchAct.saveRecentlySearch2Local(currentKeyword);// 将查询过的保存到本地
        try {
            JSONObject jsonobj = new JSONObject(jsonStr);
            // getInt and getString throw JSONException if the key is missing, which sends control
            // to the catch block.
            rowCount = jsonobj.getInt("RowCount");
            jsonStr = jsonobj.getString("ResultList");

            // With no matches the result list is not parsed: the zero count is shown and paging stops.
            if (rowCount <= 0) {
                tvSearchResult.setText("搜索\"" + currentKeyword + "\"结果如下(0)");
                isNotMoreData = true;
                tvFooterView.setText("没有更多数据...");
            } else {
                Gson gson = new Gson();
                List<SearchKey> tempSearchDatas = gson.fromJson(jsonStr, new TypeToken<List<SearchKey>>() {
                }.getType());
                fillAdapter(tempSearchDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Left true so that scrolling does not retry automatically; only a tap on the
            // now-enabled footer calls getSearchForNetByKeyword again.
            isLoadingMore = true;// 等待点击重新加载
            tvFooterView.setText("点击重新加载...");// 失败
            footerView.setEnabled(true);
        }
    }

    /**
     * 填充适配器的数据
     */
    private void fillAdapter(List<SearchKey> tempDatas) {
        // 有数据的时候重置数据
        if (tempDatas != null && tempDatas.size() > 0) {
            // For example, after page 1 returns 10 items the index becomes 2, so the next request
            // asks for PageIndex 2.
            keyWordPage++;
            isLoadingMore = false;// 重置状态
            searchDatas.addAll(tempDatas);
            adapter.notifyDataSetChanged();
            tvSearchResult.setText("搜索\"" + currentKeyword + "\"结果如下(" + rowCount + ")");
        } else {
            // A null or empty page marks the end of results; isNotMoreData then blocks all further
            // requests for this keyword.
            keyWordPage--;
            isNotMoreData = true;
            tvFooterView.setText("没有更多数据...");
        }
    }

    private void findView(View inflate) {
        loadRl = (RelativeLayout) inflate.findViewById(R.id.subject_grid_load);
        loadImg = (ImageView) inflate.findViewById(R.id.subject_grid_loading_img);
        loadingState = (TextView) inflate.findViewById(R.id.subject_grid_loading_state);
        searchResult = inflate.findViewById(R.id.act_search_result);
        tvSearchResult = (TextView) inflate.findViewById(R.id.act_search_result_tv);

        // The footer is inflated on its own and added to the grid, so it sits at position
        // searchDatas.size(), which onItemClick checks to detect a tap on it. It starts disabled
        // and is enabled only after a failure.
        footerView = View.inflate(activity, R.layout.widget_subject_bottom_footer, null);
        tvFooterView = (TextView) footerView.findViewById(R.id.subject_footer_tv);
        footerView.setEnabled(false);

        sgv = (StaggeredGridView) inflate.findViewById(R.id.act_search_grid_view);
        sgv.addFooterView(footerView);
        sgv.setOnItemClickListener(this);
    }

    static class KeywordSearchViewHolder {
        View view;
        ImageView img;
        TextView tvMovieTitle;
        TextView tvMoviewDesc;
        TextView tvShouchang;
        TextView tvLiuLang;
    }

    /**
     * 通过关键字搜索内容的适配器
     *
     */
    class KeywordSearchAdapter extends BaseAdapter {
        private SearchKey searchKey;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeywordSearchViewHolder vh;
            // A recycled view is reused only if it is a RelativeLayout, the kind this branch
            // expects to carry a holder tag; any other view is replaced by a newly inflated item.
            if (convertView != null && convertView instanceof RelativeLayout) {
                vh = (KeywordSearchViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(activity, R.layout.subject_pubu_item, null);
                vh = new KeywordSearchViewHolder();
                vh.img = (ImageView) convertView.findViewById(R.id.subject_pubu_img);
                vh.tvMovieTitle = (TextView) convertView.findViewById(R.id.subject_pubu_movie_title);
                vh.tvMoviewDesc = (TextView) convertView.findViewById(R.id.subject_pubu_movie_desc);
                vh.tvShouchang = (TextView) convertView.findViewById(R.id.subject_pubu_shouchang);
                vh.tvLiuLang = (TextView) convertView.findViewById(R.id.subject_pubu_liulang);
                convertView.setTag(vh);
            }

            searchKey = searchDatas.get(position);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.img.getLayoutParams();
            // Keeps the image's aspect ratio at column width: a 400x600 image in a 504 px column
            // gets 600 * 504 / 400 = 756 px. Because this is integer division, a Width of 0 throws
            // ArithmeticException.
            params.height = (searchKey.Height * columnWidth) / searchKey.Width;
            params.width = columnWidth;
            vh.img.setLayoutParams(params);

            /** 地址变化时才加载图片 */
            String oldImgUrl = (String) vh.img.getTag();
            String newImgUrl = searchKey.OBJ_ImagePath;
            if (oldImgUrl == null || !oldImgUrl.equals(newImgUrl)) {
                BitmapManager.displayImageView(vh.img, newImgUrl);
            }
            vh.img.setTag(newImgUrl);
            vh.tvMovieTitle.setText(searchKey.OBJ_NAME + "");

            if (TextUtils.isEmpty(searchKey.OBJ_DESC)) {
                vh.tvMoviewDesc.setVisibility(View.GONE);
            } else {
                vh.tvMoviewDesc.setVisibility(View.VISIBLE);
                vh.tvMoviewDesc.setText(searchKey.OBJ_DESC + "");
            }

            vh.tvLiuLang.setText(searchKey.OBJ_CLICKCOUNT + "");
            vh.tvShouchang.setText(searchKey.OBJ_COLLECTIONCOUNT + "");
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the SearchKey; the click handler indexes
            // searchDatas directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return searchDatas.size();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below searchDatas.size() are result items and open that item's page through
        // SkipPageManager; the position equal to size is the footer, which retries loading.
        if (searchDatas != null && position != searchDatas.size()) {
            SearchKey searchKey = searchDatas.get(position);
            SkipPageManager.skipByFragment(this, searchKey.OBJ_TYPE, searchKey.OBJ_ID, searchKey.OBJ_VERSION, null);
        } else if (position == searchDatas.size()) {
            if (NetUtil.checkNet()) {
                getSearchForNetByKeyword();
                tvFooterView.setText("正在加载更多...");
                // The footer is disabled again while the retry runs, so a second tap does nothing
                // until a failure enables it.
                footerView.setEnabled(false);
            } else {
                Toast.makeText(activity, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isLoadingMore) {
            // The footer is counted in totalItemCount, so this fires when the footer comes into
            // view; for example, with 10 items plus the footer, firstVisibleItem 8 and
            // visibleItemCount 3 give last = 11 >= 11.
            int last = firstVisibleItem + visibleItemCount;
            if (last >= totalItemCount) {
                isLoadingMore = true;
                getSearchForNetByKeyword();// 访问网络搜索，并返回
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void toProductsDetailAct(int objectID) {
        // The object id is passed under the "objectid" extra for the detail screen to read.
        Intent intent = new Intent(activity, CommodityDetailAct.class);
        intent.putExtra("objectid", objectID);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported with the same string resource, so the analytics tool can
        // pair them for this screen.
        MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_search_keyword));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_search_keyword));
    }
}
