/*
 * Shows the signed-in user's prize list as a paged RecyclerView with a footer row that reports
 * paging state. initData resets paging and requests page 1. The scroll listener calls loadMore
 * when the footer comes into view on a downward scroll. Each non-empty response is parsed,
 * appended to datas and announced to the adapter as an inserted range. page, isNotMoreData and
 * isLoadingMore carry the paging state between these steps, and the full-screen loading layout
 * covers only the first request.
 */
package com.jalnovo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.JiangPingBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJiangPinAct extends BaseActvity implements View.OnClickListener {
    private NormalTopBar topBar;

    private RecyclerView rv;
    private RelativeLayout loadRl;
    private ImageView loadImg;
    private TextView loadingState;
    private LinearLayoutManager layoutManager;

    /**
     * One-based index sent as pageIndex; it advances only after a non-empty page has been
     * appended.
     */
    private int page = 1;
    private int defaultPageSize = 10;
    /**
     * Set once the server returns an empty or "[]" body or a page shorter than defaultPageSize; it
     * stops further requests and switches the footer to its end text.
     */
    private boolean isNotMoreData = false;
    /**
     * Keeps the scroll listener from starting a second request while one is in flight.
     */
    private boolean isLoadingMore = false;

    private List<JiangPingBean> datas;
    private DuihuanAdapter adapter;
    private User currentUser;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_jiang_pin);
        findView();
        setListener();
    }

    @Override
    protected void initData() {
        page = 1;
        isNotMoreData = false;
        isLoadingMore = false;

        datas = new ArrayList<>();
        adapter = new DuihuanAdapter();
        rv.setAdapter(adapter);

        // currentUser supplies the AccountID for every request, so it must be set before the first
        // fetch below.
        currentUser = DBManager.newInstance().getCurrentUser();

        getJiangPingDataForNet();
    }

    private void loadMore(){
        isLoadingMore = true;
        getJiangPingDataForNet();
    }

    /**
     * 联网获取奖品信息
     */
    private void getJiangPingDataForNet(){
        // Once the end is reached no request is sent, so later loadMore calls only set
        // isLoadingMore.
        if (!isNotMoreData){
            if(page == 1){
                loadRl.setVisibility(View.VISIBLE);
                loadingState.setText("正在加载中...");
                ScaleAnimation s = MyAnimationUtils.createScaleAnimation();
                loadImg.startAnimation(s);
            }
            // All values are sent as strings; page 2 with the default size sends pageIndex "2" and
            // pageSize "10".
            Map<String,Object> map = new HashMap<>();
            map.put("AccountID",currentUser.getAccountID());
            map.put("pageIndex",page+"");
            map.put("pageSize", defaultPageSize + "");
            HttpManager.sendPostRequestByCallBack("http://api-host.example/api/GetUserPrizeInfoListByAccountID", map, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    LogUtils.d(result + "");
                    // An empty body or a literal "[]" is treated as the end of the list rather
                    // than as an error.
                    if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                        if (page == 1) {
                            rv.setVisibility(View.VISIBLE);
                            loadImg.clearAnimation();
                            loadRl.setVisibility(View.GONE);
                        }
                        processJiangPingData(result);
                        isLoadingMore = false;
                    } else {
                        // Position datas.size() is the footer, so this rebinds it with the end
                        // text; on the first page the loading layout stays and reports no records
                        // instead.
                        isNotMoreData = true;
                        if (adapter != null) {
                            adapter.notifyItemChanged(datas.size());
                        }
                        if (loadRl.getVisibility() == View.VISIBLE) {
                            loadImg.clearAnimation();
                            loadingState.setText("暂无奖品记录");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    LogUtils.e(msg);
                    isLoadingMore = false;
                    // On later pages a failure only clears the flag, so the next downward scroll
                    // onto the footer retries the same page.
                    if (page == 1) {
                        loadImg.clearAnimation();
                        loadingState.setText("加载失败...");
                    }
                }
            });
        }

    }

    private void processJiangPingData(String result){
        Gson g = new Gson();
        List<JiangPingBean> tempDatas = g.fromJson(result, new TypeToken<List<JiangPingBean>>(){}.getType());
        if(tempDatas != null && tempDatas.size() > 0){
            datas.addAll(tempDatas);
            // A short page means nothing follows it, which saves one empty request.
            if(tempDatas.size() < defaultPageSize){
                isNotMoreData = true;
            }
            // The inserted range ends just before the footer. After a first page of 10 the count
            // is 11 and the range is 0..9. A second page of 3 gives a count of 14, the range
            // 10..12 and the footer at 13.
            fillAdapter(null, tempDatas.size());
            // The footer was bound earlier with the loading text, so it must be rebound to show
            // the end text.
            if (isNotMoreData) {
                adapter.notifyItemChanged(datas.size());
            }
            page++;
        }
    }

    /**
     * 填充Adapter
     */
    private void fillAdapter(String msg, int size){
        // new items sit just before the footer
        adapter.notifyItemRangeInserted(adapter.getItemCount()-1-size, size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the back button is handled; the action image that setListener also registers
            // falls through with no effect.
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    private void findView() {
        topBar = (NormalTopBar) findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_my_jiang_pin);
        topBar.setTitleVisibility(true);
        topBar.setActionImgVisibility(false);
        topBar.setBackVisibility(true);

        loadRl = (RelativeLayout) findViewById(R.id.subject_grid_load);
        loadImg = (ImageView) findViewById(R.id.subject_grid_loading_img);
        loadingState = (TextView) findViewById(R.id.subject_grid_loading_state);

        rv = (RecyclerView) findViewById(R.id.act_integral_my_jiang_pin_recycler);
        /** LayoutManager */
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // dy > 0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    // The last visible position reaches totalItemCount - 1 only when the footer is
                    // on screen, so with dy > 0 this fires on a downward scroll onto the footer
                    // while no request is pending.
                    if (!isLoadingMore) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void setListener() {
        topBar.setOnBackListener(this);
        topBar.setOnActionImgListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking uses the class's simple name, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private class DuihuanAdapter extends RecyclerView.Adapter<DuiHuanViewHolder>{

        /**
         * View type code for the footer; every other row uses the default type from super.
         */
        private int loadMore = 520;

        @Override
        public void onBindViewHolder(DuiHuanViewHolder holder, int position) {
            if(getItemViewType(position) == loadMore){
                // With only the footer present the footer shows no text, leaving any message to
                // the loading layout.
                if(getItemCount() > 1){
                    if (isNotMoreData) {
                        holder.setTvLoadMoreText("没有更多数据...");        //没有更多数据
                    } else {
                        holder.setTvLoadMoreText("正在加载更多...");        //初始状态，还有更多数据
                    }
                }else{
                    holder.setTvLoadMoreText("");
                }
            }else{
                holder.fillData(position);
            }
        }

        @Override
        public DuiHuanViewHolder onCreateViewHolder(ViewGroup recycler, int type) {
            View view;
            if(type == loadMore){
                view = View.inflate(MyJiangPinAct.this, R.layout.widget_list_bottom_load_more, null);
            }else{
                view = View.inflate(MyJiangPinAct.this, R.layout.list_item_jiang_pin, null);
            }
            return new DuiHuanViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Even with an empty list the count is 1, so the footer always sits at index
            // datas.size().
            return datas.size() + 1;      //最后一个为状态栏
        }

        @Override
        public int getItemViewType(int position) {
            return position == getItemCount()-1 ? loadMore : super.getItemViewType(position);
        }
    }

    /**
     * One holder type serves both layouts. It looks up all three views whatever was inflated, and
     * onBindViewHolder calls fillData or setTvLoadMoreText only for the matching view type.
     */
    private class DuiHuanViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLoadMore;
        private ImageView img;
        private TextView name;

        public DuiHuanViewHolder(View view) {
            super(view);

            tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);

            img = (ImageView) view.findViewById(R.id.list_item_jiang_pin_img);
            name = (TextView) view.findViewById(R.id.list_item_jiang_pin_name);
        }

        private void fillData(int position){
            // position indexes datas directly, since data rows occupy positions 0..datas.size()-1
            // ahead of the footer.
            JiangPingBean bean = datas.get(position);

            BitmapManager.display(img, bean.PrizeImagePath);
            name.setText(bean.PrizeName);
        }

        public void setTvLoadMoreText(String text){
            tvLoadMore.setText(text);
        }
    }


}
