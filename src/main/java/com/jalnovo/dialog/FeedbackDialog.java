/*
 * A bottom-anchored dialog that lists the current user's feedback in pages of 10 and lets the user
 * post new feedback. Each attach to a window resets the paging state, builds a fresh list and
 * adapter and requests page 1. Scrolling down to the last row requests the next page,
 * isLoadingMore blocks overlapping requests, and a page shorter than 10 sets isNotMoreData to stop
 * further requests. The adapter always shows one footer row after the data. Rows loaded from the
 * server fetch their replies one by one, and a posted item is prepended locally without reloading
 * the list.
 */
package com.jalnovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.UserSuggestInfoBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NormalTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈Dialog
 *
 */

public class FeedbackDialog extends Dialog implements OnClickListener {
	private NormalTopBar topbar;
	private Context context;
	private EditText editFeedback;
	/**提交按钮**/
	private View btnSendFeedback;
	/**当前用户信息**/
	private User currentUser;
	private LinearLayoutManager layoutManager;
	/**反馈条目列表**/
	private List<UserSuggestInfoBean> datas;
	/**适配器**/
	private DuihuanAdapter adapter;
	private RecyclerView rv;
	/**
	 * Next page to request, starting at 1; it advances only after a non-empty page arrives.
	 */
	private int page = 1;
	private int defaultPageSize = 10;
	private boolean isNotMoreData = false;//是否无更多数据
	/**
	 * Set by loadMore and cleared when the list reply arrives; the scroll listener checks it so
	 * repeated scroll events fire only one request.
	 */
	private boolean isLoadingMore = false;
	
	public FeedbackDialog(Context context) {
		super(context, R.style.dialog_logout);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
		setContentView(R.layout.dialog_haf_feedback);
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(
				BaseActvity.windowWidth, BaseActvity.windowHeight
						- MyUtils.dip2px(25));
		LinearLayout ll = (LinearLayout) findViewById(R.id.diglog_choose_edit_ll);
		ll.setLayoutParams(mparams);
		initTopTitleBar();
		initContentView();
	}

	@Override
	public void onClick(View v) {
		if (v == topbar.getBackImageView()) {
			dismiss();
		} else if(v == btnSendFeedback){
			submitUserSuggestinfo();
		}
	}
	
	/**提交当前输入的意见到服务器*/
	private void submitUserSuggestinfo() {
		if (!NetUtil.checkNet()) {
			Toast.makeText(context,
					MyUtils.getString(R.string.setting_check_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final String content = editFeedback.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(context, "请输入内容...", Toast.LENGTH_SHORT).show();
			return;
		}
		// The box is cleared as soon as the request is sent, before the reply is known.
		editFeedback.setText("");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", currentUser.getAccountID());
		params.put("Content", content);
		HttpManager.sendPostRequest("http://service.example/api/SubmitUserSuggestInfo",
				params, new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
						// This endpoint reports success with Flag 1; the new item goes in at index
						// 0 with isSelfCreate set, so fillData shows the fixed CreateTime text
						// instead of parsing a server timestamp, and it skips the reply lookup.
						if(bean.Flag == 1){
							Toast.makeText(context, "提交成功...", Toast.LENGTH_SHORT).show();
							UserSuggestInfoBean b = new UserSuggestInfoBean();
							b.isSelfCreate = true;
							b.CreateTime = "刚刚";
							b.Content = content;
							datas.add(0,b);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "提交失败...", Toast.LENGTH_SHORT).show();
						}
					}
		});
	}

	@Override
	public void onAttachedToWindow() {
		// currentUser is read here and used by both the list and submit requests, so it must be
		// set before getUserSuggestInfoList runs; rv already exists from onCreate.
		currentUser = DBManager.newInstance().getCurrentUser();
		page = 1;
		isNotMoreData = false;
		isLoadingMore = false;
		// A fresh list and adapter on each attach means reopening the dialog starts from page 1
		// with no old rows.
		datas = new ArrayList<UserSuggestInfoBean>();
		adapter = new DuihuanAdapter();
		rv.setAdapter(adapter);
		getUserSuggestInfoList();
		super.onAttachedToWindow();
	}
	
	/**加载更多数据**/
	private void loadMore() {
		isLoadingMore = true;
		getUserSuggestInfoList();
	}
	
	/**
	 * Fetches the admin reply for one item into leftTv; the view's tag holds the id it was bound
	 * to, and if the holder has since been rebound to another item the reply is dropped instead of
	 * landing on the wrong row.
	 */
	private void getUserSuggestInfoDetail(final String id,final TextView leftTv) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserSuggestInfoID", id);
		HttpManager.sendPostRequest("http://service.example/api/GetUserSuggestInfoDetail",
				params, new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						UserSuggestInfoBean bean = g.fromJson(jsonStr, UserSuggestInfoBean.class);
						if (!TextUtils.equals(id, (String) leftTv.getTag())) {
							return;//该视图已绑定到其他条目
						}
						if(bean != null && !TextUtils.isEmpty(bean.ReplyContent)){//有回复
							leftTv.setVisibility(View.VISIBLE);
							leftTv.setText(bean.ReplyContent);
						} else {//无回复
							leftTv.setVisibility(View.GONE);
						}
						
					}
		});
	}
	
	/**获取用户反馈列表**/
	private void getUserSuggestInfoList() {
		// After a short page this returns at once, and isLoadingMore stays as loadMore set it, so
		// the scroll listener stops calling in.
		if(isNotMoreData){
			return;//没有更多数据直接返回
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ID", currentUser.getAccountID());
		params.put("pageIndex", ""+page);
		params.put("pageSize", ""+defaultPageSize);
		HttpManager.sendPostRequest("http://service.example/api/GetUserSuggestInfoList",
				params, new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						processUserSuggestInfoListData(jsonStr);
						// Cleared only after the page is processed, so the next scroll trigger can
						// come only once this page has been added.
						isLoadingMore = false;
					}
		});
	}
	/**处理下载的用户反馈数据**/
	private void processUserSuggestInfoListData(String result) {
		Gson g = new Gson();
		List<UserSuggestInfoBean> tempDatas = g.fromJson(result, new TypeToken<List<UserSuggestInfoBean>>() {
		}.getType());
		// A null or empty page changes nothing: page and isNotMoreData keep their values, so the
		// next scroll asks for the same page again. With pageSize 10, a 7-item page appends 7,
		// marks the end and advances page.
		if (tempDatas != null && tempDatas.size() > 0) {
			datas.addAll(tempDatas);
			if(tempDatas.size() < defaultPageSize){
				isNotMoreData = true;
			}
			// datas already holds the new items, so the footer sits at getItemCount() - 1 and the
			// insert starts itemCount rows before it: with 10 old and 10 new items the count is 21
			// and the range starts at 21 - 1 - 10 = 10.
			fillAdapter(null, tempDatas.size() );
			page++;
		}
	}
	/**填充视图*/
	private void fillAdapter(String key, int itemCount) {
		// 新数据插入在底部"加载更多"条目之前
		adapter.notifyItemRangeInserted(adapter.getItemCount() - 1 - itemCount, itemCount);
	}
	
	/**
	 * 初始化内容视图
	 */
	private void initContentView() {
		editFeedback = (EditText) findViewById(R.id.dialog_input_feedback_edit);
		btnSendFeedback = findViewById(R.id.dialog_send_feedback_btn);
		btnSendFeedback.setOnClickListener(this);
		rv = (RecyclerView) findViewById(R.id.dialog_haf_feedback_recycler);
		layoutManager = new LinearLayoutManager(context,	LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		// Loads more when the last visible position reaches the footer row while scrolling down;
		// the dy > 0 check stops an upward scroll from triggering it.
		rv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// 判断是否滚动到底部，并且是向下滚动
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					if (!isLoadingMore) {
						loadMore();
					}
				}
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTopTitleBar() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("宝贵意见");
		topbar.setBackVisibility(true);
		//返回键监听
		topbar.setOnBackListener(this);
	}

	/**反馈列表适配器**/
	private class DuihuanAdapter extends Adapter<DuiHuanViewHolder> {
		/**
		 * View type for the footer row; every other position uses the default type from super.
		 */
		private int loadMore = 520;
		@Override
		public void onBindViewHolder(DuiHuanViewHolder holder, int position) {
			if (getItemViewType(position)== loadMore) {
				if(getItemCount()>1){
					if(isNotMoreData){//服务器无更多数据
						holder.setTvLoadMoreText("");
					} else {//更多数据加载
						holder.setTvLoadMoreText("");
					}
					
				}else{//根本无数据
					holder.setTvLoadMoreText("");
				}
			} else {
				holder.fillData(position);
			}
		}
		@Override
		public DuiHuanViewHolder onCreateViewHolder(ViewGroup recycler,int type) {
			View view;
			if (type == loadMore) {// 加载更多布局
				view = View.inflate(context,R.layout.widget_list_bottom_load_more, null);
			} else {
				view = View.inflate(context, R.layout.list_item_feedback, null);
			}
			return new DuiHuanViewHolder(view);
		}

		@Override
		public int getItemCount() {
			// One footer row is always counted after the data, so the count is never below 1 and
			// data position p maps directly to datas index p.
			return datas.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == getItemCount() - 1 ? loadMore : super.getItemViewType(position);
		}
	}

	private class DuiHuanViewHolder extends ViewHolder {
		/** 加载更多 **/
		private TextView tvLoadMore;
		/**显示用户的反馈信息**/
		private TextView rightTv;
		private TextView dateTv;
		/**显示管理员的回复信息**/
		private TextView leftTv;

		/**
		 * One holder class serves both layouts, so the fields for the layout that was not inflated
		 * stay null: tvLoadMore exists only in footers, and the other three only in item rows.
		 */
		public DuiHuanViewHolder(View view) {
			super(view);
			tvLoadMore = (TextView) view.findViewById(R.id.widget_list_bottom_load_more_tv);
			rightTv = (TextView) view.findViewById(R.id.profile_fb_pic_dialog_right);
			dateTv = (TextView) view.findViewById(R.id.list_item_feedback_date);
			leftTv = (TextView) view.findViewById(R.id.profile_fb_pic_dialog_left);
		}

		/** 填数据 */
		private void fillData(int position) {
			UserSuggestInfoBean bean = datas.get(position);
			rightTv.setText(bean.Content);
			// The reply is hidden and the row re-tagged on every bind, so a recycled view never
			// shows the previous item's reply while the new lookup is pending.
			leftTv.setVisibility(View.GONE);//默认隐藏回复
			leftTv.setTag(bean.UserSuggestInfoID);
			if(bean.isSelfCreate){//当前用户添加反馈
				dateTv.setText(bean.CreateTime);
			} else {
				// Server times are split at T: the part before it is shown as is, followed by two
				// spaces and the hour and minute from the part after it, which drops the seconds.
				String[] strs = bean.CreateTime.split("T");
				String[] strss = strs[1].split(":");
				dateTv.setText(strs[0]+"  "+strss[0]+":"+strss[1]);
				getUserSuggestInfoDetail(bean.UserSuggestInfoID, leftTv);
			}
		}
		
		public void setTvLoadMoreText(String text) {
			tvLoadMore.setText(text);
		}
	}
}
