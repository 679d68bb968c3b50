/*
 * Shows the signed-in user's system notifications as a paged list with pull-to-refresh and
 * scroll-to-bottom loading. reloadData resets paging state and requests page one; getDataForNet
 * posts page index, size and account id, and its callback parses the reply through processData,
 * which appends rows and advances page. The adapter always adds one footer row after the data, and
 * its text reflects isNotMoreData. Tapping a row opens one shared detail dialog and, for unread
 * items, reports the read to the server, which then clears the row's unread marker.
 * initDataForLazy must run before reloadData because reloadData clears datas and notifies adapter.
 */
package com.jalnovo.fragment.message;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.MessageNotificationBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NotificationContentDialog;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知
 */
public class SystemNotificationFrag extends BaseFragment implements DataLoadingWaiter.OnReloadingListener, SwipeRefreshLayout.OnRefreshListener{
    private DataLoadingWaiter dataLoadingState;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView rv;
	private ArrayList<MessageNotificationBean> datas;
	private MessageSystemNotificationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private User currentUser;
    private int page = 1;
	private int defaultPageSize = 6;
    private boolean isNotMoreData = false;
    private boolean isLoadingMore = false;
    /**
     * Bumped on every reload; each request captures the value so callbacks from before a refresh
     * are ignored rather than mixed into the new list.
     */
    private int requestGeneration = 0;
    private NotificationContentDialog dialog;
    
	@Override
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_my_message_system_notification, null);
		dataLoadingState = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
	    swipeRefresh.setProgressBackgroundColor(R.color.black_15);
	    swipeRefresh.setColorSchemeResources(R.color.white_f5,R.color.red_f5,R.color.gray_b3);
	    swipeRefresh.setOnRefreshListener(this);
		rv = (RecyclerView) view.findViewById(R.id.frag_my_message_system_notification_recycler);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false); 
		rv.setLayoutManager(layoutManager);
		//上拉加载更多
        rv.setOnScrollListener(new RecyclerView.OnScrollListener(){
	        @Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	            super.onScrolled(recyclerView, dx, dy);

	            // The footer counts as an item, so lastVisibleItem >= totalItemCount - 1 means the
	            // footer is on screen; dy > 0 limits this to downward scrolls.
	            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
	            int totalItemCount = layoutManager.getItemCount();

	            if (lastVisibleItem >= totalItemCount-1 && dy > 0 ) {
	            	// isLoadingMore is reset in both callbacks, which stops repeated scroll events
	            	// from firing duplicate requests while one is pending.
	            	if (!isLoadingMore) {
	            		loadMore();
	            	}
		         }
	        }
	    });
		return view;
	}
	@Override
	public void initData() {
		
	}
	
	@Override
	protected void initDataForLazy() {
		datas = new ArrayList<MessageNotificationBean>();
		adapter = new MessageSystemNotificationAdapter();
		rv.setAdapter(adapter);
		reloadData();
	}

	/**
	 * 网络获取数据
	 */
	private void getDataForNet() {
		// Once a short or empty page has arrived, further loads stop until reloadData clears the
		// flag.
		if (isNotMoreData) {
			return;
		}
		// Only the first page covers the list with the loading state; later pages rely on the
		// footer text instead.
		if (page == 1) {
			dataLoadingState.showLoadingState();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", page);
		map.put("PageSize", defaultPageSize);
		map.put("id", currentUser.getAccountID());
		final int generation = requestGeneration;
		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetUserReadSystemNoticeList", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A response for an older generation arrived after a refresh; dropping it keeps
				// the stale page out of the cleared list.
				if (generation != requestGeneration) {
					return;
				}
				String result = responseInfo.result;
				LogUtils.d("" +result);
				// An empty body or empty JSON array means no more rows for this page.
				if (TextUtils.isEmpty(result) || "[]".equals(result)) {
					isNotMoreData = true;
					if (adapter != null) {
						// Position datas.size() is the footer, so rebinding it blanks the loading
						// text now that isNotMoreData is set.
						adapter.notifyItemChanged(datas.size());
					}
					// The waiter is still visible only when nothing has loaded yet, so this shows
					// the empty-list message for a first page with no rows.
					if (dataLoadingState.getVisibility() == View.VISIBLE) {
						dataLoadingState.showCustomState("暂无消息");
						if (swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}
					return;
				}
				if (page == 1) {
					dataLoadingState.showLoadSuccessState();
					if (swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
				}
				processData(result);
				isLoadingMore = false;
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("" +msg);
				if (generation != requestGeneration) {
					return;
				}
				isLoadingMore = false;
				if (page == 1) {
					dataLoadingState.showLoadFailedState();
					if (swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
				}
			}
		});
	}
	
	/**
	 * 处理网络发回的数据
	 */
	private void processData(String jsonStr) {
		Gson g = new Gson();
		// The reply is a bare JSON array of notification objects.
		List<MessageNotificationBean> tempDatas = g.fromJson(jsonStr, new TypeToken<List<MessageNotificationBean>>(){}.getType());
		if (tempDatas != null && tempDatas.size() > 0) {
			datas.addAll(tempDatas);
			// A short page marks the end: with a page size of 6, a reply of 4 rows sets
			// isNotMoreData so no further page is requested.
			if (tempDatas.size() < defaultPageSize) {
				isNotMoreData = true;
			}
			fillAdapter(tempDatas.size());
			// page advances only after rows arrive, so a failed or empty request retries the same
			// page index.
			page++;
		} 
	}
	
	private void fillAdapter(int itemCount) {
		// The new rows occupy the last itemCount data slots: with 6 rows already shown and 4
		// added, datas.size() is 10, so positions 6 to 9 are inserted.
		adapter.notifyItemRangeInserted(datas.size() - itemCount, itemCount);
		// getItemCount() - 1 is the footer, rebound so its text follows isNotMoreData.
		adapter.notifyItemChanged(adapter.getItemCount() - 1);
	}

	/**
	 * 列表底部加载更多
	 */
	private void loadMore() {
		isLoadingMore = true;
		getDataForNet();
	}
	
	
	@Override
	public void onDestroy() {
		// The dialog holds the activity, so it is dismissed and dropped before the fragment goes
		// away.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		super.onDestroy();
	}
	
	private class MessageSystemNotificationAdapter extends RecyclerView.Adapter<MessageSystemNotificationHolder>{
		/**
		 * View-type tag for the footer row, distinct from the default type 0 that
		 * super.getItemViewType returns for data rows.
		 */
		private int loadMore = 0x208;//加载更多
        @Override
        public void onBindViewHolder(MessageSystemNotificationHolder holder, int position) {
        	int type = getItemViewType(position);
            if (type == loadMore) {
            	// A count of 1 means the list holds only the footer, so no loading text is shown
            	// on an empty list.
            	if (getItemCount() > 1) {
            		if (isNotMoreData) {
                		//不显示
                		holder.setTvLoadMoreText("");
    				}else {
    					//正在加载...
                		holder.setTvLoadMoreText("正在加载更多...");
    				}
				}else {
	           		//不显示
	            	holder.setTvLoadMoreText("");
           		}
            }else {
            	holder.fillData(position);
            }
        }

        @Override
        public MessageSystemNotificationHolder onCreateViewHolder(ViewGroup recycler, int type) {
        	View view = null;
            if (type == loadMore) {
            	//正在加载更多的View
                view = View.inflate(activity, R.layout.widget_list_bottom_load_more, null);
            } else {
            	//条目的View
            	view = View.inflate(activity, R.layout.my_message_notification_list_item, null);
            }
            return new MessageSystemNotificationHolder(view);
        }

        @Override
        public int getItemCount() {
        	// One extra slot for the footer row, so the count is never less than 1.
        	return datas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
        	return position == getItemCount() - 1 ? loadMore : super.getItemViewType(position);
        }
    }
	
	/**
	 * 自定义的ViewHolder
	 */
	private class MessageSystemNotificationHolder extends RecyclerView.ViewHolder {
		private TextView tvLoadMore;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvDate;
		private View ivImg;
		private View view;

		public MessageSystemNotificationHolder(View view) {
			super(view);
			tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);
			tvTitle = (TextView) view.findViewById(R.id.my_message_notification_item_title);
			tvContent = (TextView) view.findViewById(R.id.my_message_notification_item_content);
			tvDate = (TextView) view.findViewById(R.id.my_message_notification_item_date);
			ivImg = view.findViewById(R.id.my_message_notification_item_img);
			this.view = view;
		}

		private void fillData(int position) {
			final MessageNotificationBean bean = datas.get(position);
			tvTitle.setText(bean.Title);
			tvContent.setText(bean.Content);
			// CreateTime is expected as a date and a time joined by T; a value shaped like DATE T
			// HH:MM:SS is shown as HH:MM, two spaces, then DATE.
			String[] strs1 = bean.CreateTime.split("T");
			String[] strs2 = strs1[1].split(":");
			tvDate.setText(strs2[0] + ":" + strs2[1] + "  " +strs1[0]);
			// An IsReaded of 0 activates the indicator view, so its activated state marks unread
			// items.
			if (bean.IsReaded == 0) {
				ivImg.setActivated(true);
			} else {
				ivImg.setActivated(false);
			}
			
			// 点击查看详细的通知内容
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One dialog is created lazily and reused for every row; it is refilled with
					// the tapped bean each time.
					if (dialog == null) {
						dialog = new NotificationContentDialog(activity);
					}
					dialog.setMessageNotificationBean(bean);
					// If the dialog is already open, nothing is shown again and no read report is
					// sent.
					if (!dialog.isShowing()) {
						dialog.show();
						if (bean.IsReaded == 0) {
							sendUserReaded2Server(bean);
						}
					}
				}
			});
		}

		public void setTvLoadMoreText(String text) {
			tvLoadMore.setText(text);
		}
	}
	
	/**
	 * 进入详情后，将未读的通知标记为已读
	 */
	private void sendUserReaded2Server(final MessageNotificationBean bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SystemNoticeInfoID", bean.SystemNoticeInfoID);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.example/api/SystemNoticeUserReaded", params, new HttpManager.JsonResult() {
			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean response =g.fromJson(jsonStr, ResponseBean.class);
				// Only a Flag of 1 updates the bean locally; the full rebind then clears the row's
				// unread marker.
				if (response != null && response.Flag == 1) {
					bean.IsReaded = 1;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void reloadData() {
		currentUser = DBManager.newInstance().getCurrentUser();
		// Without a signed-in user nothing is cleared or requested.
		if (currentUser != null) {
			datas.clear();
			adapter.notifyDataSetChanged();
	        page = 1;
	        // Must change before getDataForNet captures the generation, so any request still in
	        // flight from before is discarded.
	        requestGeneration++;
	        isNotMoreData = false;
	        isLoadingMore = false;
			getDataForNet();
		}
	}
	@Override
	public void onLoadingData() {
		// INVISIBLE keeps the list's layout space while the loading state covers it.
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
		reloadData();
	}
}
