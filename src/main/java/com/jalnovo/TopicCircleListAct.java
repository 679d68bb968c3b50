/*
 * Shows topic circles in a two-column grid, loaded 16 at a time. initData calls reloadData, which
 * resets paging and requests page 1, and scrolling down to the last cell calls loadMore for the
 * next page. Each non-empty page is appended to one adapter, which is created when the first page
 * arrives. Tapping a cell plays a short lift animation and then opens that circle's page.
 */
package com.jalnovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.TopicCircleListBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题圈列表界面
 * 
 */
public class TopicCircleListAct extends BaseActvity implements View.OnClickListener,
		DataLoadingWaiter.OnReloadingListener {

	private NewNormalTopBar topBar;
	private RecyclerView rv;
	private RecreationTopAdapter mAdapter;
	private GridLayoutManager layoutManager;
	private boolean isLoadingMore;
	/**
	 * A page shorter than this ends paging: 16 items keep loading, 9 set isNotMoreData.
	 */
	private static final int PAGE_SIZE = 16;
	/**
	 * Next page index to request, starting at 1 and advanced only after a non-empty page.
	 */
	private int page;
	private DataLoadingWaiter loadingState;
	private boolean isNotMoreData;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_topic_circle_list);
		initTopbar();
		rv = (RecyclerView) findViewById(R.id.act_actors_catalogue_rv);

		layoutManager = new GridLayoutManager(TopicCircleListAct.this, 2,
				GridLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// Fires only on downward scrolls with the last cell visible; with 32 cells loaded,
				// a last visible position of 31 triggers it.
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					if (!isLoadingMore) {
						loadMore();
					}
				}
			}
		});
		loadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		loadingState.setOnReloadingListener(this);
	}

	private void loadMore() {
		// Set before the request goes out so scroll events during it do not send duplicates.
		isLoadingMore = true;
		getDataForNet();
	}

	private void getDataForNet() {
		if (!isNotMoreData) {

			// Only the first page switches the waiter to its full loading state.
			if (page == 1) {
				loadingState.showLoadingState();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			// Paging values are sent as numbers, together with the fixed page size.
			params.put("PageIndex", page);
			params.put("PageSize", PAGE_SIZE);
			HttpManager.sendPostRequestByCallBack(
					"http://service.shop.example/api/Page_GetComCirInfoList", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.d(msg);
							// The failed state with retry is shown only for page 1; a failed later
							// page only clears the flag, so the next scroll retries.
							if (page == 1) {
								loadingState.showLoadFailedState();
							}
							isLoadingMore = false;
						}

						@Override
						public void onSuccess(ResponseInfo<String> responInfo) {
							String jsonStr = responInfo.result;
							LogUtils.d(jsonStr);
							if (!TextUtils.isEmpty(jsonStr)) {
								// Success is shown before parsing, so a page-1 body that parses to
								// an empty list still shows the success state.
								if (page == 1) {
									loadingState.showLoadSuccessState();
								}
								processData(jsonStr);
							}
							// Cleared on any success, even an empty body. It is also cleared on
							// failure, so the next scroll sends the request again.
							isLoadingMore = false;
						}
					});
		}
	}

	/**
	 * Parses the JSON array; a null or empty result leaves page and isNotMoreData unchanged, so
	 * the next scroll asks for the same page again.
	 */
	private void processData(String jsonStr) {
		Gson g = new Gson();
		List<TopicCircleListBean> tempDatas = g.fromJson(jsonStr,
				new TypeToken<List<TopicCircleListBean>>() {
				}.getType());

		if (tempDatas != null && tempDatas.size() > 0) {
			if (tempDatas.size() < PAGE_SIZE) {
				isNotMoreData = true;
			}
			fillAdapter(tempDatas);
			page++;
		}
	}

	private void fillAdapter(List<TopicCircleListBean> data) {
		// The first page's parsed list becomes the adapter's storage; later pages are appended to
		// it.
		if (mAdapter == null) {
			mAdapter = new RecreationTopAdapter(data);
			rv.setAdapter(mAdapter);
		} else {
			mAdapter.addData(data);
		}
	}

	class RecreationTopAdapter extends
			RecyclerView.Adapter<RecreationViewHolder> {

		private List<TopicCircleListBean> datas;

		public RecreationTopAdapter(List<TopicCircleListBean> datas) {
			this.datas = datas;
		}

		public void addData(List<TopicCircleListBean> themeDatas) {
			// The old size is where the insert starts: with 16 held and 16 added, positions 16 to
			// 31 are announced.
			int start = datas.size();
			datas.addAll(themeDatas);
			notifyItemRangeInserted(start, themeDatas.size());
		}

		@Override
		public void onBindViewHolder(RecreationViewHolder holder, int position) {
			holder.setData(datas.get(position));
		}

		@Override
		public RecreationViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_top_recreation_item_list, parent, false);
			return new RecreationViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}

	}

	class RecreationViewHolder extends RecyclerView.ViewHolder {
		private ImageView img;
		private TextView tvContext;
		private TextView tvPersonActionCount;
		private View view;

		public RecreationViewHolder(View view) {
			super(view);
			this.view = view;
			img = (ImageView) view
					.findViewById(R.id.list_item_top_recreation_item_bg_img);
			tvContext = (TextView) view
					.findViewById(R.id.list_item_top_recreation_item_bg_text);
			tvPersonActionCount = (TextView) view
					.findViewById(R.id.list_item_top_recreation_item_persion_count);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void setData(TopicCircleListBean bean) {
			BitmapManager.displayImageView(img, bean.CircleImagePath);
			tvContext.setText(TextUtils.isEmpty(bean.ComCirName) ? ""
					: bean.ComCirName);
			tvPersonActionCount.setText(bean.ParticipantCount + " 人参与");
			// Copied into a final local so the click listener can use it.
			final int detailID = bean.ComCirID;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// 点击时先播放浮起动画，结束后再跳转
					ObjectAnimator animator = ObjectAnimator.ofFloat(view,
							"translationZ", new float[] { 10, 0 });
					// The cell cannot be clicked until the animation ends, so repeated taps cannot
					// open the circle twice.
					v.setClickable(false);
					animator.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							SkipPageManager.toTopicCircleAct(
									TopicCircleListAct.this, detailID);
							v.setClickable(true);
						}
					});
					animator.start();
				}
			});
		}

	}

	/**
	 * 
	 * 初始化topbar
	 */
	private void initTopbar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(MyUtils
				.getString(R.string.top_title_topic_circle_list));
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void initData() {
		// The first load takes the same path as the waiter's retry.
		reloadData();
	}

	@Override
	public void reloadData() {
		// Resets paging so the next request is for page 1, with scrolling allowed to load more.
		page = 1;
		isLoadingMore = false;
		isNotMoreData = false;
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

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page analytics under this screen's name; onPause ends it with the same name.
		MobclickAgent.onPageStart(MyUtils
				.getString(R.string.mobclick_act_topic_circle_list));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils
				.getString(R.string.mobclick_act_topic_circle_list));
	}

}
