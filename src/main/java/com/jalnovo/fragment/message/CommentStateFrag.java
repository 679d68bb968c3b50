/*
 * Shows the current user's comments as a paged RecyclerView with pull-to-refresh and loading on
 * scroll to the end. reloadData clears the list, resets the paging flags and bumps requestSeq
 * before getDataForNet sends the first page, and any callback carrying an older sequence number
 * returns early. A successful page goes through processData, which appends it and notifies through
 * fillAdapter; an empty response or a page shorter than defaultPageSize stops further paging. The
 * adapter always adds one trailing footer row whose text follows isNotMoreData. Tapping a comment
 * opens its detail screen, and a result code of 22 reloads the list.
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
import com.jalnovo.bean.MsgComment;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.DynamicStateContentDialog;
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
 * 评论界面fragment
 *
 */
public class CommentStateFrag extends BaseFragment implements
		DataLoadingWaiter.OnReloadingListener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView rv;
	/**
	 * Kept as a field so the scroll listener can ask it for the last visible position.
	 */
	private LinearLayoutManager layoutManager;

	private ArrayList<MsgComment> datas;
	private int page = 1;// 当前页数
	private int defaultPageSize = 6;// 默认数据数量
	private boolean isNotMoreData = false;// 是否没有更多数据
	private boolean isLoadingMore = false; // 是否正在加载更多
	private int requestSeq;// 列表请求序号 重新加载时递增
	private MessageDynamicStateAdapter adapter;
	private User currentUser;
	private DataLoadingWaiter dataLoadingState;
	private DynamicStateContentDialog dialog;
	private SwipeRefreshLayout swipeRefresh;

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_my_message_dynamic_state,
				null);
		dataLoadingState = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
		swipeRefresh.setProgressBackgroundColor(R.color.black_15);  
		swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5, R.color.gray_b3);  
		swipeRefresh.setOnRefreshListener(this);  
		rv = (RecyclerView) view
				.findViewById(R.id.frag_my_message_dynamic_state_recycler);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx,dy);
					
					// The list is at its end when the footer, at index itemCount - 1, is visible.
					// For example, 6 comments plus the footer give 7 rows, so a last visible index
					// of 6 triggers. Requiring dy > 0 means only a downward scroll triggers a
					// load.
					int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					int totalItemCount = layoutManager.getItemCount();
					if (lastVisibleItem >= totalItemCount-1 && dy > 0 ) {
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
		// The user is read before the first request so that its AccountID is sent. datas and
		// adapter must exist before reloadData, because reloadData clears the list and notifies
		// the adapter.
		currentUser = DBManager.newInstance().getCurrentUser();
		datas = new ArrayList<MsgComment>();
		adapter = new MessageDynamicStateAdapter();
		rv.setAdapter(adapter);
		reloadData();
	}

	/**
	 * 从网络获取数据
	 */
	private void getDataForNet() {
		// Once paging has ended, no request is sent at all.
		if (!isNotMoreData) {
			if(page == 1){
				dataLoadingState.showLoadingState();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PageIndex", page);
			map.put("PageSize", defaultPageSize);
			// When there is no current user, the request goes out without an AccountID.
			if (currentUser != null) {
				map.put("AccountID", currentUser.getAccountID());
			}
			
			// Captures the sequence number so a response to a request made before a reload can be
			// dropped.
			final int seq = requestSeq;
			HttpManager.sendPostRequestByCallBack(
					"http://api.shop.example/api/GetUserCommentInfoList",
					map, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (seq != requestSeq)
								return;
							String result = responseInfo.result;
							LogUtils.d(result + "");
							// A body of "[]" counts as empty, just like an empty string.
							if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
								if(page == 1){
									dataLoadingState.showLoadSuccessState();
									if (swipeRefresh.isRefreshing()) {
										swipeRefresh.setRefreshing(false);
									}
								}
								processData(result);
								isLoadingMore = false;
							} else {
								isNotMoreData = true;
								if(adapter!=null){
									// The footer sits at index datas.size(); rebinding it blanks
									// its text now that isNotMoreData is set.
									adapter.notifyItemChanged(datas.size());
								}
								// The "no comments" state appears only while the waiter is still
								// visible. An empty page arriving when the waiter is not visible
								// just ends paging.
								if(dataLoadingState.getVisibility() == View.VISIBLE){
									dataLoadingState.showCustomState("暂无评论");
									if (swipeRefresh.isRefreshing()) {
										swipeRefresh.setRefreshing(false);
									}
								}
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// The failure is logged before the sequence check, so even stale
							// failures are logged.
							LogUtils.e(msg + "");
							if (seq != requestSeq)
								return;
							// page is not advanced, so the next scroll to the end requests the
							// same page again.
							isLoadingMore = false;
							if(page == 1){
								dataLoadingState.showLoadFailedState();
								if (swipeRefresh.isRefreshing()) {
									swipeRefresh.setRefreshing(false);
								}
							}
						}
					});
		}
	}

	private void processData(String jsonStr) {
		Gson g = new Gson();
		List<MsgComment> tempDatas = g.fromJson(jsonStr,
				new TypeToken<List<MsgComment>>() {}.getType());
		if (tempDatas != null && tempDatas.size() > 0) {
			datas.addAll(tempDatas);
			// A short page means it is the last one. For example, 4 items with a page size of 6
			// set isNotMoreData.
			if (tempDatas.size() < defaultPageSize) {
				isNotMoreData = true;
			}
			fillAdapter(tempDatas.size());
				page++;
		}

	}

	/**
	 * Notifies the inserted range at the old end of the list. For example, if datas grows from 6
	 * to 10 items, rows 6 to 9 are inserted. It then rebinds the footer so its text matches
	 * isNotMoreData.
	 */
	private void fillAdapter(int itemCount) {
		adapter.notifyItemRangeInserted(datas.size() - itemCount, itemCount);
		adapter.notifyItemChanged(adapter.getItemCount() - 1);
	}

	private void loadMore() {
		isLoadingMore = true;
		getDataForNet();
	}

	private class MessageDynamicStateAdapter extends
			RecyclerView.Adapter<MessageDynamicHolder> {

		/**
		 * View type of the footer row; it only has to differ from the default type returned by
		 * super.
		 */
		private int loadMore = 520;

		@Override
		public void onBindViewHolder(MessageDynamicHolder holder, int position) {
			// 设置item显示数据
			if (getItemViewType(position) == loadMore) {
				// With no comments the footer is the only row, so it stays blank instead of
				// showing the loading text under an empty list.
				if (getItemCount() > 1) {
					if (isNotMoreData) {
						holder.setTvLoadMoreText("");
					} else {
						holder.setTvLoadMoreText("正在加载更多...");
					}
				} else {
					holder.setTvLoadMoreText("");
				}
			} else {
					holder.fillData(datas.get(position));
			}
		}

		@Override
		public MessageDynamicHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			View view;
			// 根据viewType，加载item的View，新建ViewHolder
			if (type == loadMore) {
				view = View.inflate(activity,
						R.layout.widget_list_bottom_load_more, null);
			}
			else{
				view = View.inflate(activity,
						R.layout.list_item_my_fans_comment, null);
			}
			return new MessageDynamicHolder(view);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == getItemCount() - 1) {
				return loadMore;
			} else {
				return super.getItemViewType(position);
			}
		}
		@Override
		public int getItemCount() {
			// One extra row for the footer, which getItemViewType always places last.
			return datas.size() + 1;
		}

	}

	private class MessageDynamicHolder extends RecyclerView.ViewHolder {
		private TextView tvLoadMore;
		private UserIconInfoView userView;
		private TextView tvDesc;
		private View llComment;
		private TextView tvCommentDesc;
		private ImageView ivCommentIcon;
		
		/**
		 * One holder class serves both layouts; lookups for views absent from a layout return
		 * null. Only fillData is used on item rows and only setTvLoadMoreText on the footer.
		 */
		public MessageDynamicHolder(View view) {
			super(view);
			tvLoadMore = (TextView) view
					.findViewById(R.id.widget_list_bottom_load_more_tv);
			userView = (UserIconInfoView) view
					.findViewById(R.id.list_item_recreation_head);
			tvDesc = (TextView) view
					.findViewById(R.id.list_item_recreation_text_desc);
			llComment = view
					.findViewById(R.id.list_item_recreation_comment_ll);
			tvCommentDesc = (TextView) view
					.findViewById(R.id.list_item_recreation_comment_desc_tv);
			ivCommentIcon = (ImageView) view
					.findViewById(R.id.list_item_recreation_comment_iv);
		}

		private void fillData(MsgComment bean) {
			userView.fillDataInfo(bean.AccountID, bean.IconPath,
					bean.AccountName, bean.ReplyTime);

			tvDesc.setText(bean.ReplyContent);
			tvCommentDesc.setText("");
			// For an ObjectType of 1 or more, a non-empty title is put in front of the content,
			// wrapped in # marks. For example, a title of Cats gives "#Cats#" followed by the
			// content.
			if (bean.ObjectType >= 1) {
				String title = bean.Title;
				if (!TextUtils.isEmpty(title)) {
					title = "#" + title + "#";
					tvCommentDesc.append(title);
				}
			}
			tvCommentDesc.append(bean.Content);
			if (TextUtils.isEmpty(bean.ImagePath)) {
				ivCommentIcon.setVisibility(View.GONE);
			} else {
				ivCommentIcon.setVisibility(View.VISIBLE);
				BitmapManager.display(ivCommentIcon, bean.ImagePath);
			}
			// Both clickable views carry the comment id, which onClick reads back to open the
			// detail screen.
			llComment.setTag(Integer.valueOf(bean.CommentInfoID));
			tvCommentDesc.setTag(Integer.valueOf(bean.CommentInfoID));
			llComment.setOnClickListener(CommentStateFrag.this);
			tvCommentDesc.setOnClickListener(CommentStateFrag.this);
		}

		public void setTvLoadMoreText(String text) {
			tvLoadMore.setText(text);
		}

	}

	private void go2RecreationDetailAct(int commentsId) {
		Intent intent = new Intent(activity, RecreationDetailAct.class);
		intent.putExtra("commentsid", commentsId);
		// Only the result code is checked when the detail screen returns; request code 13 is not
		// inspected.
		startActivityForResult(intent, 13);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the detail page returns 22 when the list has to be reloaded
		if (resultCode == 22) {
			reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// A dialog that is still showing is dismissed before the fragment is destroyed.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void reloadData() {
		// The visible list is emptied first. Bumping requestSeq then drops pending callbacks, and
		// the reset page of 1 brings back the full-screen loading state.
		datas.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		isNotMoreData = false;
		isLoadingMore = false;
		requestSeq++;
		getDataForNet();
	}

	@Override
	public void onLoadingData() {
		// The waiter calls this while loading, which hides the list behind the waiting view.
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.list_item_recreation_comment_desc_tv:
		case R.id.list_item_recreation_comment_ll:
			// The tag set in fillData is unboxed back to the comment id; a value of -1 opens
			// nothing.
			int commentId = (Integer) v.getTag();
			if (commentId != -1) {
				go2RecreationDetailAct(commentId);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the full reload. The first-page callbacks stop the refresh
		// spinner.
		reloadData();
	}

}
