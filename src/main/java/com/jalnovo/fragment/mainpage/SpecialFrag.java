/*
 * Shows featured topics as a paged list of image cards and loads more when the user scrolls to the
 * end. reloadData resets the page counter and flags and fetches page 1. getSpecialDataForNet posts
 * PageIndex and PageSize, and processSpecialData appends the results and advances the page.
 * isLoadingMore blocks overlapping scroll-triggered requests, and isNotMoreData stops requests
 * after an empty or short page. Only page 1 drives the DataLoadingWaiter states, whose listener
 * callbacks hide or show the list.
 */
package com.jalnovo.fragment.mainpage;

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
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.SpecialListItemBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题页面fragment
 */
public class SpecialFrag extends BaseFragment implements DataLoadingWaiter.OnReloadingListener, View.OnClickListener {
	private DataLoadingWaiter dataLoadingState;
	private RecyclerView rv;
	private LinearLayoutManager layoutManager;
	private List<SpecialListItemBean> datas = new ArrayList<SpecialListItemBean>();
	private SpecialAdapter adapter;
	/**
	 * Next page to request, starting at 1; it moves forward only after a page that returned items.
	 */
	private int page = 1;
	private int defaultPageSize = 10;
	private boolean isNotMoreData = false;
	private boolean isLoadingMore = false;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = View.inflate(activity, R.layout.frag_special, null);
		NewNormalTopBar topBar = (NewNormalTopBar) view.findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_special);
		topBar.setBackVisibility(false);
		dataLoadingState = (DataLoadingWaiter) view.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
		rv = (RecyclerView) view.findViewById(R.id.frag_special_rv);
		layoutManager = new LinearLayoutManager(activity);
		rv.setLayoutManager(layoutManager);
		adapter = new SpecialAdapter();
		rv.setAdapter(adapter);
		// 上拉加载更多
		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Fires on a downward scroll once the last item is visible; setting isLoadingMore
				// first keeps further scroll events from sending another request while one is
				// pending.
				if (dy > 0 && !isLoadingMore && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
					isLoadingMore = true;
					getSpecialDataForNet();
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
		// Loading starts on BaseFragment's lazy path rather than in initData, which is left empty.
		reloadData();
	}

	/**
	 * 分页获取专题数据
	 */
	private void getSpecialDataForNet() {
		if (isNotMoreData) {
			return;
		}
		// Only the first page uses the full-screen loading state; later pages load behind the
		// visible list.
		if (page == 1) {
			dataLoadingState.showLoadingState();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", page);
		map.put("PageSize", defaultPageSize);
		HttpManager.sendPostRequestByCallBack("http://service.shop.example/api/GetSpecialInfoList2", map, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result);
				// Cleared on every outcome, failure included, so the next scroll to the end can
				// ask again.
				isLoadingMore = false;
				// An empty body or "[]" ends paging; on page 1 it also shows the no-topics message
				// in place of the list.
				if (TextUtils.isEmpty(result) || "[]".equals(result)) {
					isNotMoreData = true;
					if (page == 1) {
						dataLoadingState.showCustomState("暂无专题");
					}
					return;
				}
				if (page == 1) {
					dataLoadingState.showLoadSuccessState();
				}
				processSpecialData(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				isLoadingMore = false;
				if (page == 1) {
					dataLoadingState.showLoadFailedState();
				}
			}
		});
	}

	private void processSpecialData(String result) {
		Gson g = new Gson();
		List<SpecialListItemBean> tempDatas = g.fromJson(result, new TypeToken<List<SpecialListItemBean>>() {
		}.getType());
		if (tempDatas != null && tempDatas.size() > 0) {
			datas.addAll(tempDatas);
			// A short page marks the end: with PageSize 10, a reply of 7 items sets isNotMoreData,
			// while exactly 10 allows one more request.
			if (tempDatas.size() < defaultPageSize) {
				isNotMoreData = true;
			}
			adapter.notifyDataSetChanged();
			// Moved forward only when items arrived, so after a failure the same page index is
			// requested again.
			page++;
		}
	}

	@Override
	public void onClick(View v) {
		SpecialListItemBean bean = (SpecialListItemBean) v.getTag();
		String id = bean.SpecialInfoID; // 专题id
		if (!TextUtils.isEmpty(id)) {
			// Style 4 opens the web-view detail, which also takes the name and description; any
			// other style opens the regular detail screen.
			if (bean.SpecialStyleInfoID == 4) {
				SkipPageManager.toSpecialDetailWebViewActByInfo(this, id, bean.SpecialImagePath, bean.SpecialName,
						bean.Description);
			} else {
				SkipPageManager.toSpecialDetailAct(this, id, bean.SpecialImagePath);
			}
		}
	}

	private class SpecialAdapter extends RecyclerView.Adapter<SpecialViewHolder> {

		@Override
		public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The height is the window width times 460/750; for example, a width of 1080 gives
			// 662.4, truncated to 662.
			View view = View.inflate(activity, R.layout.list_item_special, null);
			// 高度根据图片比例定的
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (BaseActvity.windowWidth * (460.0 / 750.0))));
			return new SpecialViewHolder(view);
		}

		@Override
		public void onBindViewHolder(SpecialViewHolder holder, int position) {
			SpecialListItemBean bean = datas.get(position);
			BitmapManager.displayImageView(holder.bgImg, bean.SpecialImagePath);
			holder.tvEye.setText(bean.ClickCount);
			holder.tvCollect.setText(bean.CollectionCount);
			holder.itemView.setTag(bean);
			holder.itemView.setOnClickListener(SpecialFrag.this);
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}
	}

	private class SpecialViewHolder extends RecyclerView.ViewHolder {
		private ImageView bgImg;
		private TextView tvEye;
		private TextView tvCollect;

		public SpecialViewHolder(View view) {
			super(view);
			bgImg = (ImageView) view.findViewById(R.id.list_item_special_bg_img);
			tvEye = (TextView) view.findViewById(R.id.list_item_special_eye);
			tvCollect = (TextView) view.findViewById(R.id.list_item_special_collect);
		}
	}

	@Override
	public void reloadData() {
		// The list is emptied and the adapter notified before page resets, so page 1 starts from
		// an empty list.
		datas.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		isNotMoreData = false;
		isLoadingMore = false;
		getSpecialDataForNet();
	}

	@Override
	public void onLoadingData() {
		// Hides the list while the first page loads; onLoadindSuccess shows it again.
		rv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		rv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}
}
