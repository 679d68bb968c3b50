/*
 * Shows the signed-in user's like notifications as a paged list, with a single header row
 * summarizing the latest followers and a footer row that reports load-more status. reloadData
 * resets the paging state, then starts two requests: one for the follower header and one for the
 * first page of notifications. Scrolling to the footer asks for the next page, and each non-empty
 * page is appended to datas and inserted just above the footer. A request sequence number lets
 * list responses that belong to an earlier reload be ignored.
 */
package com.jalnovo.fragment.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.RecreationDetailAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.CommentZanBean;
import com.jalnovo.bean.GuanZhuBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NotificationContentDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.UserIconInfoView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息通知
 */
public class MyNotificationFrag extends BaseFragment implements DataLoadingWaiter.OnReloadingListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private MessageNotificationAdapter adapter;
    private ArrayList<CommentZanBean> datas;
	private DataLoadingWaiter dataLoadingState;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView rv;
	private TextView tvtopFans;// 粉丝

	private int page = 1;
	private int defaultPageSize = 6;
	/**
	 * Set once a page comes back empty or shorter than defaultPageSize; after that getDataForNet
	 * sends no more requests until reloadData clears it.
	 */
	private boolean isNotMoreData = false;
	private boolean isLoadingMore = false;
	/**
	 * Each list callback captures this value when it is sent and drops its result if a reload has
	 * since changed it.
	 */
	private int requestSeq;// 列表请求序号 重新加载时递增
	
	private User currentUser;
	/**
	 * Header data from the follower request; it decides whether topView is shown or collapsed to
	 * zero height.
	 */
	private GuanZhuBean guanZhuBaen;//关注
	
	private UserIconInfoView topUserView;
	/**
	 * A single inflated row that the adapter hands out as the view for position 0, so the follower
	 * request can update it directly.
	 */
	private View topView;// 置顶
	
	private LinearLayoutManager layoutManager;
	private NotificationContentDialog dialog;
	
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_my_message_notification, null);
		this.dataLoadingState = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
		this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		this.swipeRefresh.setProgressBackgroundColor(R.color.black_15);
		this.swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5, R.color.gray_b3);
		this.swipeRefresh.setOnRefreshListener(this);
		
		this.rv = (RecyclerView) view.findViewById(R.id.frag_my_message_notification_recycler);
		
		this.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		this.rv.setLayoutManager(layoutManager);
		this.rv.setOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// Fires only on downward scrolls that reach the footer (the last adapter
				// position); isLoadingMore keeps repeated scroll events from starting duplicate
				// requests.
				if (lastVisibleItem >= totalItemCount-1 && dy > 0) {
					// 加载更多
					if (!isLoadingMore) {
						loadMore();
					}
				}
			}
		});
		
		this.topView = inflater.inflate(R.layout.list_item_my_fans_guanzhu, null);
		this.topUserView = (UserIconInfoView) topView.findViewById(R.id.list_item_recreation_head);
		this.topUserView.setTvNameColorWithBlack();
		this.tvtopFans = (TextView) topView.findViewById(R.id.list_item_recreation_my_fans_zan_tv);
		
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initDataForLazy() {
		// The list and adapter must exist before reloadData runs, because it clears datas and
		// notifies the adapter.
		this.datas = new ArrayList<CommentZanBean>();
		this.adapter = new MessageNotificationAdapter();
		this.rv.setAdapter(adapter);
		
		reloadData();
	}
	
	private void getDataForNet(){
		if (isNotMoreData) {
			return;
		}else{
			// Only the first page switches the whole screen to the loading state; later pages rely
			// on the footer text instead.
			if (page == 1) {
				dataLoadingState.showLoadingState();
			}
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", page);
		map.put("PageSize", defaultPageSize);
		map.put("AccountID", currentUser.getAccountID());
		
		// Snapshot of the reload generation, compared against requestSeq in both callbacks.
		final int seq = requestSeq;
		HttpManager.sendPostRequestByCallBack("http://service.app-backend.example/api/GetUserFavourableNoticeList", map, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (seq != requestSeq)
					return;
				String result = responseInfo.result;
				LogUtils.d(""+result);
				// An empty body or an empty JSON array means there is nothing more to load; the
				// footer is redrawn at datas.size()+1 (header + items) so its text becomes blank.
				if (TextUtils.isEmpty(result) || "[]".equals(result)) {
					isNotMoreData = true;
					
					if (adapter!=null) {
						// 刷新底部的加载更多项
						adapter.notifyItemChanged(datas.size() + 1);
					}
					// The placeholder is only visible while page 1 is loading, so the empty
					// message appears only when there are no notifications at all.
					if (dataLoadingState.getVisibility()==View.VISIBLE) {
						dataLoadingState.showCustomState("暂无通知");
						if (swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}
					
				}else{
					// 获取数据成功
					if (page==1) {
						dataLoadingState.showLoadSuccessState();
						if (swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}
					processData(result);
					// Cleared only after the page has been appended, so the scroll listener cannot
					// request the same page again in the meantime.
					isLoadingMore = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(""+msg);
				if (seq != requestSeq)
					return;
				// On failure page is not advanced, so the next scroll to the footer retries the
				// same page.
				isLoadingMore = false;
				if (page==1) {
					dataLoadingState.showLoadFailedState();
					if (swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
				}
			}
		});
	}
	
	private void processData(String jsonStr){
		Gson g = new Gson();
        // page only advances when at least one item arrives; a short page ends paging. For
        // example, with a page size of 6, a response of 4 items appends them and sets
        // isNotMoreData.
        List<CommentZanBean> tempDatas = g.fromJson(jsonStr, new TypeToken<List<CommentZanBean>>() {}.getType());
        if (tempDatas != null && tempDatas.size() > 0) {
            datas.addAll(tempDatas);
            if (tempDatas.size() < defaultPageSize) {
				isNotMoreData = true;
			}
            fillAdapter(tempDatas.size());
            page++;
        }
	}
    
    /** 获取粉丝关注 */
	private void getGuanzhuData() {
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequestByCallBack("http://service.app-backend.example/api/GetUserTop1AttentionNotice",params , new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responceInfo) {
				String jsonStr=responceInfo.result;
				LogUtils.d(jsonStr);
				Gson g = new Gson();
				guanZhuBaen = g.fromJson(jsonStr, GuanZhuBean.class);
				// A count of zero, or a body that parses to null, collapses the header to zero
				// height instead of removing it, so adapter positions stay the same.
				if (guanZhuBaen != null && guanZhuBaen.UserCount>0) {
					topUserView.fillDataInfo( guanZhuBaen.AccountID,guanZhuBaen.IconPath,guanZhuBaen.UserName,guanZhuBaen.CreateTime);
					ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
					// The height is restored only if an earlier response collapsed it; a row that
					// has not been laid out has no params yet and is left alone.
					if (layoutParams != null && layoutParams.height == 0) {
						layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						topView.setLayoutParams(layoutParams);
					}
					// Up to 3 followers shows only the name list; more adds the total, e.g. a
					// count of 5 reads "…等5人关注了你".
					if (guanZhuBaen.UserCount <= 3) {
						tvtopFans.setText(guanZhuBaen.Userlist + "关注了你");
					} else {
						tvtopFans.setText(guanZhuBaen.Userlist + "等" + guanZhuBaen.UserCount + "人关注了你");
					}
				} else {
					ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
					layoutParams.height = 0;
					topView.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
				layoutParams.height = 0;
				topView.setLayoutParams(layoutParams);
				LogUtils.d(msg);
			}
		});
	}
	
    /**
     * Call this after datas has grown. The start is count − 1 − new, which equals the old size + 1
     * (skipping the header): with 6 old items and 4 new, count is 12 and the insert starts at 12 −
     * 1 − 4 = 7.
     */
    private void fillAdapter(int itemCount){
    	// 新数据插在底部加载更多项之前
    	adapter.notifyItemRangeInserted(adapter.getItemCount()-1-itemCount, itemCount);
    }
	
	// 加载更多数据
	private void loadMore(){
		isLoadingMore = true;
		getDataForNet();
	}
	
	private class MessageNotificationAdapter extends RecyclerView.Adapter<MessageNotificationHolder>{
		/**
		 * View-type codes: 0 is the header, the last position is the footer, and every other
		 * position uses the default type from super, which is 0.
		 */
		private int loadMore = 520;
		private int guanZhu = 2;
		@Override
		public void onBindViewHolder(MessageNotificationHolder holder, int position) {
			if (getItemViewType(position) == loadMore) {
				if (getItemCount() > 1) {
					if (isNotMoreData) {
						holder.setTvLoadMoreText("");
					}else{
						holder.setTvLoadMoreText("正在加载更多...");
					}
				}else{
					holder.setTvLoadMoreText("");
				}
			}else if(getItemViewType(position)!=guanZhu){
				// Item positions are shifted by one because position 0 is the header row.
				holder.fillZanData(position-1);
			}
		}

		@Override
		public MessageNotificationHolder onCreateViewHolder(ViewGroup recycler, int type) {
			View view = null;
			if (type == loadMore) {
				view = View.inflate(activity, R.layout.widget_list_bottom_load_more, null);
			}else if (type==guanZhu) {
				// The header always reuses the one topView instance instead of inflating a new
				// row.
				view =topView;
			}else{
				view = View.inflate(activity, R.layout.list_item_my_fans_dian_zan, null);
			}
			return new MessageNotificationHolder(view);
		}
		
		@Override
		public int getItemViewType(int position) {
			return position==0? guanZhu: (position == getItemCount()-1)?loadMore:super.getItemViewType(position);
		}
		
		@Override
		public int getItemCount() {
			// The header and footer are counted even when datas is empty, so the count is never
			// below 2.
			return datas.size()+2;
		}
	}

	private class MessageNotificationHolder extends RecyclerView.ViewHolder{
		private TextView tvLoadMore;
		private TextView tvFans;// 赞
		private UserIconInfoView userView;
		
		private View llComment;
		private TextView tvComment;
        private ImageView ivComment;
		
		public MessageNotificationHolder(View view) {
			super(view);
			this.tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);
			this.userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
			this.llComment = view.findViewById(R.id.list_item_recreation_my_comment_ll);
			this.tvComment = (TextView) view.findViewById(R.id.list_item_recreation_my_comment_tv);
	        this.ivComment = (ImageView) view.findViewById(R.id.list_item_recreation_my_comment_iv);
	        this.tvFans= (TextView) view.findViewById(R.id.list_item_recreation_my_fans_zan_tv);
		}
		
		/**
		 * Receives an index into datas, not an adapter position. Every field is reset on each bind
		 * because holders are recycled.
		 */
		private void fillZanData(int position){
			CommentZanBean bean = datas.get(position);
			userView.fillDataInfo(bean.topUser.AccountID,bean.topUser.IconPath,bean.topUser.AccountName,bean.topUser.CreateTime);
			userView.setTvNameColorWithBlack();
			
			// Up to 3 likes lists the names only; more also shows FavourableCount, e.g. 8 reads
			// "…等8人也赞了你".
			if (bean.UserFavourableNoticeList.FavourableCount<=3) {
				tvFans.setText(bean.UserFavourableNoticeList.UserList+"赞了你");
			}else{
				tvFans.setText(bean.UserFavourableNoticeList.UserList+"等"+bean.UserFavourableNoticeList.FavourableCount+"人也赞了你");
			}
			// Cleared before the append calls below, so text left from a recycled row does not
			// build up.
			tvComment.setText("");
			// The title is shown, wrapped in #…#, only when ObjectType is 1 or higher and the
			// title is non-empty.
			if (bean.UserFavourableNoticeList.ObjectType>=1) {
				 String title = bean.UserFavourableNoticeList.Title;
			        if (!TextUtils.isEmpty(title)) {
			        	// 设置标题
			            title= "#" + title + "#";
			            tvComment.append(title);
					}
			}
			tvComment.append(bean.UserFavourableNoticeList.Content);
			if (TextUtils.isEmpty(bean.UserFavourableNoticeList.CommentImagePath)) {
				ivComment.setVisibility(View.GONE);
				
			}else{
	            ivComment.setVisibility(View.VISIBLE);
	            BitmapManager.display(ivComment, bean.UserFavourableNoticeList.CommentImagePath);
	            
	        }
			// The comment id is stored as the tag on both clickable views; onClick reads it back
			// to open the details page.
			llComment.setTag(bean.UserFavourableNoticeList.CommentInfoID);
			tvComment.setTag(bean.UserFavourableNoticeList.CommentInfoID);
			llComment.setOnClickListener(MyNotificationFrag.this);
			tvComment.setOnClickListener(MyNotificationFrag.this);
			
		}
		public void setTvLoadMoreText(String text){
			this.tvLoadMore.setText(text);
		}
	}
	
	/**
	 * 跳转到评论详情页面
	 * @param id 评论的id
	 */
	private void go2RecreationDetailAct(int id){
		Intent intent = new Intent(activity, RecreationDetailAct.class);
		intent.putExtra("commentsid", id);
		// Opens the comment details screen, passing the id in the "commentsid" extra with request
		// code 13.
		startActivityForResult(intent,13);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deliberately falls through so that both the row container and its text open the same
		// details page.
		case R.id.list_item_recreation_my_comment_ll:
			
		case R.id.list_item_recreation_my_comment_tv:
			// The tag is always an int comment id set in fillZanData; a value of −1 means there is
			// no details page to open.
			int tag =(Integer) v.getTag();
			
			//跳转到评论详情
			if (tag!=-1) {
				go2RecreationDetailAct(tag);
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		// Dismisses the dialog only if one was created, then drops the reference.
		if (dialog!=null) {
        	if (dialog.isShowing()) {
        		dialog.dismiss();
			}
        	dialog = null;
        }
		super.onDestroy();
	}
	
	@Override
	public void reloadData() {
		// Nothing is reset or requested while there is no signed-in user, because both requests
		// need the account id.
		currentUser = DBManager.newInstance().getCurrentUser();
        if (currentUser != null) {
        	datas.clear();
			adapter.notifyDataSetChanged();
        	page = 1;
        	isNotMoreData = false;
        	isLoadingMore = false;
        	// Bumping the sequence makes any list response still in flight from before this reload
        	// be ignored.
        	requestSeq++;
        	getGuanzhuData();
        	getDataForNet();
        }
	}

	@Override
	public void onLoadingData() {
		// Keeps the list hidden while the loading placeholder is shown; onLoadindSuccess below
		// makes it visible again.
		rv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		rv.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onLoadindFailed() {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh does a full reload from page 1; the spinner is stopped in the page-1
		// branches of the list callbacks.
		reloadData();
	}
}
