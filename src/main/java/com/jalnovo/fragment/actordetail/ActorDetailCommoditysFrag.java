/*
 * Loads an actor's related commodities page by page from the server into a list that sits under a
 * placeholder header shared with the other scroll tabs. initView builds the list, header and
 * footer, and must run before initData, which hooks the scroll and click listeners and requests
 * the first page. Each time the list is scrolled to its bottom, getListDataForNet posts the next
 * page index; processListData parses the reply, appends it through fillAdapter and advances the
 * page. The isLoadingMore and isNotMore flags gate every request. A failed or empty first page
 * shows the notData view, and clicking it resets paging and reloads.
 */
package com.jalnovo.fragment.actordetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.adapter.ActorDetailCommondityAdapter;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ActorCommodityItem;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.scrolltab.ScrollTabHolderFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;

public class ActorDetailCommoditysFrag extends ScrollTabHolderFragment
		implements AbsListView.OnScrollListener, View.OnClickListener {

	private ListView mListView;
	private ActorDetailCommondityAdapter mAdapter;

	/**
	 * Set while a request is in flight so repeated onScroll calls at the bottom do not start
	 * overlapping requests; both callbacks clear it.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set once a page comes back empty or with fewer than 6 items; from then on no request is made
	 * until onClick resets it.
	 */
	private boolean isNotMore = false;
	private int currentObjectId;
	private View footerView;
	private TextView tvFooterView, notData;

	private static final String KEY_POSITION = "key_position";
	private static final String KEY_MOVIE_INFO_ID = "key_movie_info_id";
	private static final int PageSize = 6;
	/**
	 * 1-based page index, advanced only after a non-empty page has been appended.
	 */
	private int page = 1;// 代表要拿第1页的数据

	private int mPosition;

	public static BaseFragment newInstance(int movieid, int position) {
		ActorDetailCommoditysFrag f = new ActorDetailCommoditysFrag();
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		b.putInt(KEY_MOVIE_INFO_ID, movieid);
		f.setArguments(b);

		return f;
	}

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		Bundle arguments = getArguments();
		mPosition = arguments.getInt(KEY_POSITION);
		// A missing id reads as -1, and then no view is built.
		currentObjectId = arguments.getInt(KEY_MOVIE_INFO_ID, -1);
		if (currentObjectId == -1) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_list, null);
		mListView = (ListView) view.findViewById(R.id.listView);

		// The placeholder header takes list position 0, so real rows start at position 1, which is
		// the row adjustScroll positions.
		View placeHolderView = inflater.inflate(
				R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);
		notData = (TextView) view.findViewById(R.id.listview_no_data);

		// 脚布局
		footerView = View.inflate(activity,
				R.layout.widget_subject_bottom_footer, null);
		tvFooterView = (TextView) footerView.findViewById(R.id.subject_footer_tv);
		footerView.setEnabled(false);
		mListView.addFooterView(footerView);
		return view;
	}

	@Override
	public void initData() {
		mListView.setOnScrollListener(this);
		notData.setOnClickListener(this);

		// 获取商品列表信息
		getListDataForNet();
	}

	/**
	 * The first batch creates the adapter and attaches it; later batches are appended to the same
	 * adapter.
	 */
	private void fillAdapter(List<ActorCommodityItem> tempDatas) {
		if (mAdapter == null) {
			mAdapter = new ActorDetailCommondityAdapter(activity, tempDatas);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.addDatas(tempDatas);
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// When the shared header is collapsed (0) and the list is already past the placeholder,
		// the current position is kept; otherwise row 1 is placed scrollHeight pixels from the
		// top, e.g. 120 puts the first content row 120 px down.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, mPosition);
		// Example: first 3, visible 5, total 8 gives 8 >= 8, so the next page is requested; a list
		// shorter than the screen also triggers this on layout.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen >= totalItemCount) {
			// 滚动到底部
			getListDataForNet();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void getListDataForNet() {
		if (isLoadingMore || isNotMore) {
			return;
		}
		isLoadingMore = true;
		tvFooterView.setText("正在加载更多...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 当前要拿的页码
		params.put("PageIndex", page + "");
		// 每页拿多少条数据
		params.put("PageSize", PageSize + "");
		params.put("ActorInfoID", currentObjectId + "");

		HttpManager.sendPostRequestByCallBack(
				"http://service.app.example/api/GetActorRelCommodityList",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d(jsonStr);
						if (!TextUtils.isEmpty(jsonStr)) {
							processListData(jsonStr);
						}
						// Cleared after processing, so a reply that fails to parse leaves page
						// unchanged and the same page is asked for again on the next scroll.
						isLoadingMore = false;
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e(msg);
						isLoadingMore = false;
						// Only a failed first page offers the clickable reload view; later
						// failures just clear the footer text.
						if (page == 1) {
							notData.setVisibility(View.VISIBLE);
							notData.setText("点击重新加载");
							notData.setEnabled(true);
						}
						tvFooterView.setText("");
					}
				});

	}

	private void processListData(String jsonStr) {
		Gson g = new Gson();
		List<ActorCommodityItem> beans;
		try {
			beans = g.fromJson(jsonStr,
					new TypeToken<List<ActorCommodityItem>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			LogUtils.e(e.getMessage());
			return;
		}

		// Nothing parsed: on the first page the empty message is shown, and paging stops.
		if (beans == null || beans.size() == 0) {
			if (page == 1) {
				notData.setText("小编正在努力补充中");
				notData.setVisibility(View.VISIBLE);
			}
			tvFooterView.setText("");
			isNotMore = true;
			return;
		}
		// Example: 4 items are appended and page advances, but no further request is made.
		if (beans.size() < 6) {
			isNotMore = true;
			tvFooterView.setText("");
		}
		fillAdapter(beans);
		page++;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.listview_no_data) {
			// Resets both flags and the page, empties the existing adapter list, and requests page
			// 1 again before hiding the reload view.
			isLoadingMore = false;
			isNotMore = false;
			page = 1;
			if (mAdapter != null) {
				mAdapter.getDatas().clear();
				mAdapter.notifyDataSetChanged();
			}
			getListDataForNet();
			notData.setVisibility(View.GONE);
			notData.setEnabled(false);
		}
	}
}
