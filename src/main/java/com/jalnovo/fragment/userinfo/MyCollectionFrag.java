/*
 * Shows a paged list of one user's collected entries in a RecyclerView, with pull-to-refresh and
 * loading of the next page when the list is scrolled to its end. reloadData resets the paging
 * state, bumps requestSeq and calls getDataForNet, which posts the page index, page size and
 * account id. A response tagged with an older sequence number is dropped, so a refresh discards
 * pages still in flight. Non-empty pages are parsed with Gson in processData and appended through
 * fillAdapter. The adapter adds one footer row after the data, and row clicks reach onClick
 * through the bean stored as the clicked view's tag.
 */
package com.jalnovo.fragment.userinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.MyCollectionBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *     我喜欢的Fragment，分页展示用户收藏的条目
 */
public class MyCollectionFrag extends BaseFragment implements DataLoadingWaiter.OnReloadingListener,SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Its loading, success and failure callbacks (onLoadingData, onLoadindSuccess,
     * onLoadindFailed) hide or show rv, and its reload request calls reloadData.
     */
    private DataLoadingWaiter loadState;
    private RecyclerView rv;
    private LinearLayoutManager layoutManager;

    /**
     * Created lazily from the first non-empty page, so it stays null until then and callers check
     * for null before touching it.
     */
    private MyCollectionAdapter mAdapter;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Sent as PageSize and also used to spot the last page: a page with fewer than 7 items clears
     * hasMore.
     */
    private static final int DEFAULTPAGESIZE = 7;

    // 单元高度
    private double itemHeight = BaseActvity.windowWidth * 0.6133333333333333;
    // 当前页面
    private int page = 1;
    // 是否有更多内容
    private boolean hasMore;
    // 是否正在加载更多
    private boolean isLoadingMore;
    // 当前请求序号
    private int requestSeq;
    // 用户id
    private String userId;

    /**
     * findViews must run before setListeners, because setListeners dereferences loadState,
     * swipeRefresh and rv.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        View view = findViews();
        setListeners();
        return view;
    }

    @Override
    public void initData() {
        Bundle args=getArguments();
        // Defaults to null when the argument is missing, and that value is then sent as AccountID.
        userId = args.getString("userid",null);
    }

    @Override
    protected void initDataForLazy() {
        // The first fetch goes through reloadData so that page, hasMore and requestSeq start from
        // a known state.
        reloadData();
    }

    private void loadMore(){
        // Set before the request so that repeated onScrolled calls don't start a second one; when
        // hasMore is false no request is made and the flag stays set until reloadData clears it.
        isLoadingMore = true;
        getDataForNet();
    }

    /**
     * 分页获取用户收藏列表
     */
    private void getDataForNet(){
        // Once hasMore is false, no request is sent until reloadData sets it to true again.
        if (hasMore) {
            // Only the first page uses the full-screen waiter; later pages rely on the footer text
            // instead.
            if (page == 1) {
                loadState.showLoadingState();
            }
            // Example: while page 3 is in flight a refresh moves requestSeq from 1 to 2, so that
            // callback compares 1 with 2 and returns without touching the list.
            final int currentSeq = requestSeq;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PageIndex", page);
            params.put("PageSize", DEFAULTPAGESIZE);
            params.put("AccountID", userId);
            HttpManager.sendPostRequestByCallBack("http://service.example/api/GetUserCollectListNew",params,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (currentSeq != requestSeq) {
                        return;
                    }
                    String jsonStr = responseInfo.result;
                    LogUtils.d(jsonStr);
                    // An empty body or the literal "[]" is treated as the end of the data.
                    if (!TextUtils.isEmpty(jsonStr) && !"[]".equals(jsonStr)) {
                        // A first page that arrives hides the waiter and stops the pull-to-refresh
                        // spinner.
                        if (page == 1) {
                            loadState.showLoadSuccessState();
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                        // processData appends the items and advances page.
                        processData(jsonStr);
                    } else {
                        hasMore = false;
                        // Rebinding the last position redraws the footer, which now shows empty
                        // text because hasMore is false.
                        if(mAdapter!=null){
                            mAdapter.notifyItemChanged(mAdapter.getItemCount()-1);
                        }
                        // Shows the "no liked entries" message only while the waiter view is still
                        // visible.
                        if (loadState.getVisibility() == View.VISIBLE) {
                            loadState.showCustomState("暂无喜欢的条目");
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }
                    // The flag is cleared once a response was handled, so a further load-more can
                    // start.
                    isLoadingMore = false;
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.d(s);
                    if (currentSeq != requestSeq) {
                        return;
                    }
                    // page and hasMore are left unchanged on failure, so the next scroll to the
                    // end asks for the same page again.
                    isLoadingMore = false;
                    // Failures after the first page leave the list and footer as they are.
                    if (page == 1) {
                        loadState.showLoadFailedState();
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            });
        }
    }

    private void processData(String jsonStr) {
        Gson gson = new Gson();
        List<MyCollectionBean> tempDatas = gson.fromJson(jsonStr, new TypeToken<List<MyCollectionBean>>(){}.getType());
        // Example: 7 items keep hasMore true; 3 items set it to false. page advances only when at
        // least one item arrives.
        if (tempDatas != null && tempDatas.size() > 0) {
            // 判断是否有更多数据
            if(tempDatas.size()<DEFAULTPAGESIZE){
                hasMore = false;
            }
            fillAdapter(tempDatas);
            if (!hasMore) {
                // After the last page is appended, the footer is rebound so that its "loading
                // more" text is cleared.
                mAdapter.notifyItemChanged(mAdapter.getItemCount()-1);
            }
            page++;
        }
    }

    private void fillAdapter(List<MyCollectionBean> data){
        if (mAdapter == null) {
            // The adapter keeps the parsed list itself as its backing list; reloadData later
            // clears that same list in place.
            mAdapter = new MyCollectionAdapter(data);
            rv.setAdapter(mAdapter);
        } else {
            mAdapter.addData(data);
        }
    }

    @Override
    public void reloadData() {
        // Order matters: the counters are reset and requestSeq is raised before the fetch, so any
        // callback from an older request is ignored.
        page = 1;
        hasMore = true;
        isLoadingMore = false;
        requestSeq++;
        if (mAdapter != null) {
            // The list is cleared in place and the adapter stays non-null, so after a refresh the
            // next page is added with addData.
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
        }
        getDataForNet();
    }

    @Override
    public void onLoadingData() {
        rv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadindSuccess() {
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadindFailed() {
        rv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both row layouts carry the bean as their tag, set in their fillData methods.
            case R.id.list_item_my_like:
            case R.id.special_list_item_rl:
                MyCollectionBean bean = (MyCollectionBean) v.getTag();
                // Navigation depends on the collect type together with the object id, the style
                // info id and the big image path of the tapped bean.
                SkipPageManager.skipByFragment(this, bean.CollectType, bean.ObjectID, bean.SpecialStyleInfoID, bean.BigImagePath);
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    private View findViews(){
        View rootView = View.inflate(activity, R.layout.frag_recreation, null);
        loadState = (DataLoadingWaiter) rootView.findViewById(R.id.data_loading_wait);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setProgressBackgroundColor(R.color.black_15);
        swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5, R.color.gray_b3);

        rv = (RecyclerView) rootView.findViewById(R.id.frag_recreation_recycler);
        // Kept in a field because the scroll listener reads its positions.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        return rootView;
    }

    private void setListeners(){
        loadState.setOnReloadingListener(this);
        swipeRefresh.setOnRefreshListener(this);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 7 items plus the footer the count is 8, so once position 7 is
                // visible while scrolling down (dy > 0), loadMore runs unless a load is already in
                // progress.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isLoadingMore) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Holds the data rows plus one trailing footer row, which is why the item count is the data
     * size plus one.
     */
    class MyCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MyCollectionBean> data;
        private static final int LOAD_MORE = 50;
        /**
         * Ordinary rows keep the default view type from super, so they are told apart from these
         * two constants.
         */
        private static final int SPECIAL_ITEM = 2;
        public MyCollectionAdapter(List<MyCollectionBean> data) {
            this.data = data;
        }

        public void addData(List<MyCollectionBean> newdata){
            data.addAll(newdata);
            // Example: 7 old and 7 new items give a count of 15, so the insert starts at 15 - 1 -
            // 7 = 7 and covers positions 7 to 13, just before the footer.
            notifyItemRangeInserted(getItemCount()-1-newdata.size(),newdata.size());
        }

        public List<MyCollectionBean> getData(){
            return data;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == LOAD_MORE) {
                // The footer shows "loading more" only when there are data rows and hasMore is
                // true; with an empty list (count 1) it stays blank.
                if(getItemCount()>1) {
                    if (hasMore) {
                        ((CommontItemViewHolder) holder).setTvLoadMoreText("正在加载更多...");
                    } else {
                        ((CommontItemViewHolder) holder).setTvLoadMoreText("");
                    }
                } else{
                    ((CommontItemViewHolder) holder).setTvLoadMoreText("");
                }
            } else if (getItemViewType(position) == SPECIAL_ITEM) {
                ((SpecialListViewHolder)holder).fillData(data.get(position),position);
            } else {
                ((CommontItemViewHolder) holder).fillData(data.get(position),position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recycler, int type  ) {
            RecyclerView.ViewHolder holder;
            View view;
            // The footer reuses CommontItemViewHolder; in that layout the row-view lookups return
            // null and only tvLoadMore is used.
            if (type == LOAD_MORE) {
                view = View.inflate(activity, R.layout.widget_list_bottom_load_more, null);
                holder = new CommontItemViewHolder(view);
            } else if (type == SPECIAL_ITEM) {
                view = View.inflate(activity, R.layout.list_item_my_like_special, null);
                holder = new SpecialListViewHolder(view);
            } else {
                view = View.inflate(activity, R.layout.list_item_my_like, null);
                holder = new CommontItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer position is checked first, so data.get is never called past the end of
            // the list.
            if (position == getItemCount()-1) {
                return LOAD_MORE;
            } else {
                // Type 4 rows use the special layout; every other type falls through to the
                // default row.
                if (data.get(position).CollectType == 4) {
                    return SPECIAL_ITEM;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return data.size()+1;
        }
    }

    /**
     * 展示专题样式
     */
    class SpecialListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its height is set from itemHeight, for example a window width of 750 gives 460, with a
         * 10dp top margin; the cast requires the parent to use LinearLayout params.
         */
        private View itemBgRl;
        private ImageView bgImg;

        public SpecialListViewHolder(View itemView) {
            super(itemView);
            itemBgRl = itemView.findViewById(R.id.special_list_item_rl);
            if (itemBgRl!=null){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemBgRl.getLayoutParams();
                lp.height = (int) itemHeight;
                lp.topMargin = MyUtils.dip2px(10);
                itemBgRl.setLayoutParams(lp);
            }
            bgImg = (ImageView) itemView.findViewById(R.id.special_list_item_bg_img);
        }

        private void fillData(MyCollectionBean bean,int position){
            BitmapManager.displayImageView(bgImg, bean.BigImagePath);
            // The tag and the click listener together let onClick find the bean for this row.
            itemBgRl.setTag(bean);
            itemBgRl.setOnClickListener(MyCollectionFrag.this);
        }
    }

    /**
     * 普通的样式：展示底部更多条目 &最常用的样式
     */
    class CommontItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Serves both the footer layout and the ordinary row layout, so any field whose view is
         * absent from the inflated layout is null.
         */
        private TextView tvLoadMore;

        private View rootView;
        private ImageView ivBg;
        private TextView tvTag;
        private ImageView imgMovieActor;
        private ImageView imgCommondityMap;
        private TextView tvDesc;

        public CommontItemViewHolder(View itemView) {
            super(itemView);
            tvLoadMore = (TextView) itemView.findViewById(R.id.widget_list_bottom_load_more_tv);

            rootView = itemView.findViewById(R.id.list_item_my_like);

            ivBg = (ImageView) itemView.findViewById(R.id.list_item_my_like_bg_img);
            // Checked for null because the footer layout has no background image.
            if(ivBg!=null){
                ViewGroup.LayoutParams lp = ivBg.getLayoutParams();
                lp.height = (int) itemHeight;
                ivBg.setLayoutParams(lp);
            }

            tvTag = (TextView) itemView.findViewById(R.id.list_item_my_like_tag);
            imgMovieActor = (ImageView) itemView.findViewById(R.id.list_item_my_like_movie_actor_img);
            imgCommondityMap = (ImageView) itemView.findViewById(R.id.list_item_my_like_map_commontity_img);
            tvDesc = (TextView) itemView.findViewById(R.id.list_item_my_like_tv);
        }

        public void fillData(MyCollectionBean bean, int position) {
            BitmapManager.displayImageView(ivBg,bean.BigImagePath);
            tvDesc.setText(bean.ObjectName);
            // Types 1 and 5 show the small image in the commodity slot, and types 2 and 3 show it
            // in the actor slot; any other type leaves the tag and the visibility as the recycled
            // view last had them.
            switch (bean.CollectType){
                case 1:// 单品
                    imgCommondityMap.setVisibility(View.VISIBLE);
                    imgMovieActor.setVisibility(View.GONE);
                    BitmapManager.displayImageView(imgCommondityMap, bean.SmallImagePath);
                    tvTag.setText("\u00b7 单品");
                    tvTag.setBackgroundColor(MyUtils.getColor(R.color.red_f5));
                    break;
                case 2:// 电影
                    imgMovieActor.setVisibility(View.VISIBLE);
                    imgCommondityMap.setVisibility(View.GONE);
                    BitmapManager.displayImageView(imgMovieActor, bean.SmallImagePath);
                    tvTag.setText("\u00b7 电影");
                    tvTag.setBackgroundColor(MyUtils.getColor(R.color.black_15));
                    break;
                case 3:// 演员
                    imgMovieActor.setVisibility(View.VISIBLE);
                    imgCommondityMap.setVisibility(View.GONE);
                    BitmapManager.displayImageView(imgMovieActor, bean.SmallImagePath);
                    tvTag.setText("\u00b7 演员");
                    tvTag.setBackgroundColor(MyUtils.getColor(R.color.yellow_f9));
                    break;
                case 5:// 景点
                    imgCommondityMap.setVisibility(View.VISIBLE);
                    imgMovieActor.setVisibility(View.GONE);
                    BitmapManager.displayImageView(imgCommondityMap, bean.SmallImagePath);
                    tvTag.setText("\u00b7 景点");
                    tvTag.setBackgroundColor(MyUtils.getColor(R.color.green_00));
                    break;
            }
            // The same tag-and-listener pair as in the special row, read by onClick.
            rootView.setTag(bean);
            rootView.setOnClickListener(MyCollectionFrag.this);
        }

        public void setTvLoadMoreText(String text){
            tvLoadMore.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics events use the same string key, so they are paired
        // across onResume and onPause.
        MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_user_info_likes));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_user_info_likes));
    }
}
