/*
 * Lists commodities for one movie inside a scroll-tab container, loaded page by page as the user
 * scrolls. newInstance stores the movie id and tab position as arguments; initView reads them and
 * builds a list with a header placeholder and a loading footer, and initData starts the first
 * request. Scroll events go to mScrollTabHolder with this tab's position and also trigger the next
 * page when the list end is reached. The no-data text doubles as a retry button that resets paging
 * and reloads from page one.
 */
package com.jalnovo.fragment.moviedetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.adapter.MovieDetailCommondityAdapter;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.MovieCommodityItem;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.scrolltab.ScrollTabHolderFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailCommoditysFrag extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, View.OnClickListener{
	private static final String KEY_MOVIE_INFO_ID = "key_movie_info_id";
	private static final String KEY_POSITION = "key_position";
	/**
	 * Page size sent to the server and also the threshold below which a page is treated as the
	 * last.
	 */
	private static final int PageSize = 6;
	private ListView mListView;
	private MovieDetailCommondityAdapter mAdapter;
	private int mPosition;
	private View footerView;
	private TextView tvFooterView;
	private TextView notData;
	private int currentObjectId;
	private int page = 1;
	private boolean isNotMore;
	private boolean isLoadingMore;
	
	public static BaseFragment newInstance(int movieid, int position) {
		BaseFragment frag = new MovieDetailCommoditysFrag();
		Bundle b = new Bundle();
		b.putInt(KEY_POSITION, position);
		b.putInt(KEY_MOVIE_INFO_ID, movieid);
		frag.setArguments(b);
		return frag;
	}

	@Override
	@SuppressLint("InflateParams")
	public View initView(LayoutInflater inflater) {
		Bundle bundle = getArguments();
		mPosition = bundle.getInt(KEY_POSITION);
		currentObjectId = bundle.getInt(KEY_MOVIE_INFO_ID, -1);
		
		// Without a movie id in the arguments no view is built.
		if (currentObjectId == -1) {
			return null;
		}
		
		View view = inflater.inflate(R.layout.fragment_list, null);
		mListView = (ListView) view.findViewById(R.id.listView);
		// 头部占位
		View headerView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(headerView);
		
		notData = (TextView) view.findViewById(R.id.listview_no_data);
		// 加载更多
		footerView = View.inflate(activity, R.layout.widget_subject_bottom_footer, null);
		tvFooterView = (TextView) footerView.findViewById(R.id.subject_footer_tv);
		// The footer only shows loading text and is not clickable as a row.
		footerView.setEnabled(false);
		mListView.addFooterView(footerView);
		return view;
	}

	@Override
	public void initData() {
		mListView.setOnScrollListener(this);
		// 点击加载重新加载
		notData.setOnClickListener(this);
		getListDataForNet();
	}
	
	private void fillAdapter(List<MovieCommodityItem> tempDatas) {
		// The first page creates and sets the adapter; later pages are appended through addDatas.
		if (mAdapter == null) {
			mAdapter = new MovieDetailCommondityAdapter(activity, tempDatas);
			mListView.setAdapter(mAdapter);
		}else {
			mAdapter.addDatas(tempDatas);
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// Position 0 is the header placeholder; once it has scrolled off, a zero height leaves the
		// list where it is instead of snapping back.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		// Puts position 1 scrollHeight pixels from the top, lining up this tab with the shared
		// header offset.
		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		
		// totalItemCount includes the header and footer, so reaching it means the footer is
		// visible; getListDataForNet's guard absorbs repeated calls.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen >= totalItemCount) {
			getListDataForNet();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * 网络加载数据
	 */
	private void getListDataForNet() {
		// Blocks overlapping requests and stops loading once the last page is known.
		if (isLoadingMore || isNotMore) {
			return;	
		}
		isLoadingMore = true;
		tvFooterView.setText("正在加载更多...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Values are sent as strings.
		params.put("PageIndex", ""+page);
		params.put("PageSize", ""+PageSize);
		params.put("id", ""+currentObjectId);
		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetCommodityListNew2", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				LogUtils.d(jsonStr);
				// An empty body leaves page and isNotMore unchanged, so the next scroll to the end
				// asks for the same page again.
				if (!TextUtils.isEmpty(jsonStr)) {
					processListData(jsonStr);
				}
				isLoadingMore = false;
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(msg);
				isLoadingMore = false;
				// Only a first-page failure offers the retry text; later failures just blank the
				// footer.
				if (page == 1) {
					notData.setVisibility(View.VISIBLE);
					notData.setText("点击重新加载");
					notData.setEnabled(true);
				}
				tvFooterView.setText("");
			}
		});
	}
	
	/**
	 * 处理网络返回数据
	 */
	private void processListData(String jsonStr) {
		try {
			Gson g = new Gson();
			// The reply is an object whose list field holds the rows; a missing field throws
			// JSONException, which is logged and changes no paging state.
			String commentsStr = new JSONObject(jsonStr).getString("list");
			List<MovieCommodityItem> beans = g.fromJson(commentsStr, new TypeToken<List<MovieCommodityItem>>(){}.getType());
			if (beans == null || beans.size() == 0) {
				// An empty first page shows the placeholder message; an empty later page only ends
				// the paging.
				if (page == 1) {
					notData.setText("小编正在努力补充中");
					notData.setVisibility(View.VISIBLE);
				}
				tvFooterView.setText("");
				isNotMore = true;
				return;
			}
			// With PageSize 6, a reply of 4 rows marks the end and blanks the footer before the
			// rows are added.
			if (beans.size() < PageSize) {
				isNotMore = true;
				tvFooterView.setText("");
			}
			fillAdapter(beans);
			page++;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.listview_no_data) {
			// Clears both guards and the page so the request below starts again from page one with
			// an emptied list.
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
