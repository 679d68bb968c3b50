/*
 * Shows one user's topics as a paged list with pull-to-refresh and load-more on scroll. Pages of
 * seven items are posted for with PageIndex, PageSize and AccountID, parsed by Gson into
 * RecreationListItem and appended to RecreationAdapter, which always adds one footer row after the
 * items. The fields page, hasMore, isLoadingMore and requestSeq are shared by the network
 * callbacks, the scroll listener and reloadData. reloadData resets them and bumps requestSeq, so
 * replies to earlier requests are dropped. initData needs a "userid" argument and must run after
 * initView, because it uses the views found there.
 */
package com.jalnovo.fragment.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.RecreationDetailAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.GlobalParams;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.DataLoadingWaiter.OnReloadingListener;
import com.jalnovo.widget.ShuoMClickableSpan;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTopicFrag extends BaseFragment implements OnReloadingListener,
		OnClickListener, OnRefreshListener {

	/**
	 * Page size sent to the server; a reply shorter than this ends paging in processData.
	 */
	private static final int DEFAULTPAGESIZE = 7;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView rv;

	private RecreationAdapter mAdapter;
	private LinearLayoutManager layoutManager;
	private DataLoadingWaiter loadState;
	/**
	 * Set by loadMore and cleared by the callback of the current request; the scroll listener
	 * checks it so one bottom reach sends one request.
	 */
	private boolean isLoadingMore;
	/**
	 * Callbacks capture this value and return early if it changed while the request was in flight.
	 */
	private int requestSeq;// 列表请求序号 重新加载时递增
	/**
	 * Turned false by an empty reply or a short page; while false, getDataForNet sends nothing and
	 * the footer shows no text.
	 */
	private boolean hasMore;
	/**
	 * One-based index of the next page to request; page 1 alone drives the loading, success and
	 * failure states of loadState.
	 */
	private int page = 1;
	private String userId;
	@Override
	public View initView(LayoutInflater inflater) {
		View inflate = findViews();
		setListeners();
		return inflate;
	}

	@Override
	public void initData() {
		// getArguments() must be non-null; a missing "userid" sends a null AccountID.
		userId = getArguments().getString("userid",null);
		reloadData();
	}

	private void loadMore() {
		isLoadingMore = true;
		getDataForNet();
	}

	/**
	 * Does nothing once hasMore is false, so loadMore past the last page leaves isLoadingMore true
	 * until reloadData clears it.
	 */
	private void getDataForNet() {
		if (hasMore) {
			if (page == 1) {
				loadState.showLoadingState();
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("PageIndex", page);
			params.put("PageSize", DEFAULTPAGESIZE);
			params.put("AccountID", userId);
			// Snapshot of requestSeq that the callbacks compare against.
			final int seq = requestSeq;
			HttpManager.sendPostRequestByCallBack("http://api.service.example/api/GetUserCommentInfoListNew1", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (seq != requestSeq)
						return;
					String jsonStr = responseInfo.result;
					LogUtils.d(jsonStr);
					// An empty body or "[]" means no more pages; the footer row is rebound so its
					// loading text is cleared.
					if (TextUtils.isEmpty(jsonStr)
							|| "[]".equals(jsonStr)) {
						hasMore = false;
						if (mAdapter != null) {
							mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
						}
						// The waiter is only visible before a first page succeeds, so this shows
						// the no-topics message only when the list is empty.
						if (loadState.getVisibility() == View.VISIBLE) {
							loadState.showCustomState("暂无话题");
							if (swipeRefresh.isRefreshing()) {
								swipeRefresh.setRefreshing(false);
							}
						}
					} else {
						if (page == 1) {
							loadState.showLoadSuccessState();
							if (swipeRefresh.isRefreshing()) {
								swipeRefresh.setRefreshing(false);
							}
						}
						processData(jsonStr);
					}
					isLoadingMore = false;
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					LogUtils.d(msg);
					if (seq != requestSeq)
						return;
					// Failures on later pages show nothing; clearing isLoadingMore lets the next
					// scroll retry the same page.
					if (page == 1) {
						loadState.showLoadFailedState();
						if (swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}
					isLoadingMore = false;
				}
			});
		}
	}

	/**
	 * A null or empty parse leaves page unchanged. With 7 items page goes from 1 to 2 and hasMore
	 * stays true; with 5 items hasMore becomes false.
	 */
	private void processData(String jsonStr) {
		Gson g = new Gson();
		List<RecreationListItem> tempDatas = g.fromJson(jsonStr,
				new TypeToken<List<RecreationListItem>>() {
				}.getType());
		if (tempDatas != null && tempDatas.size() > 0) {
			if (tempDatas.size() < DEFAULTPAGESIZE) {
				hasMore = false;
			}
			fillAdapter(tempDatas);
			page++;
		}
	}

	/**
	 * The first non-empty page becomes the adapter's backing list itself; later pages are appended
	 * to that same list.
	 */
	private void fillAdapter(List<RecreationListItem> data) {
		if (mAdapter == null) {
			mAdapter = new RecreationAdapter(data);
			rv.setAdapter(mAdapter);
		} else {
			mAdapter.addData(data);
		}
	}

	private static int smallImgWeight = (BaseActvity.windowWidth - MyUtils
			.dip2px(42)) / 3;
	/**
	 * Computed once at class load from BaseActvity.windowWidth. If windowWidth is 1080 and
	 * dip2px(24) returns 72, each of three images is (1080 - 72) / 3 = 336 px wide.
	 */
	private static int threeSmallImgWeight = (BaseActvity.windowWidth - MyUtils
			.dip2px(24)) / 3;
	private static int twoSmallImgWeight = (BaseActvity.windowWidth - MyUtils
			.dip2px(18)) / 2;

	/**
	 * Used for both row types; for the footer layout the item fields are null and only
	 * setTvLoadMoreText is called, and for item rows only fillData.
	 */
	class RecreationViewHolder extends ViewHolder {
		private View rlView;
		private TextView tvLoadMore;
		private ImageView imgHead;
		private TextView tvName;
		private TextView tvTime;
		private TextView tvZan;
		private TextView tvComment;
		private TextView tvClickCount;
		private TextView tvDesc;
		private LinearLayout imgsLL;

		public RecreationViewHolder(View view) {
			super(view);
			rlView = view.findViewById(R.id.list_item_recreation_view);
			tvLoadMore = (TextView) view
					.findViewById(R.id.widget_list_bottom_load_more_tv);
			imgHead = (ImageView) view
					.findViewById(R.id.list_item_recreation_img_head);
			tvName = (TextView) view
					.findViewById(R.id.list_item_recreation_name);
			tvTime = (TextView) view
					.findViewById(R.id.list_item_recreation_time);
			tvZan = (TextView) view
					.findViewById(R.id.list_item_recreation_zan);
			tvComment = (TextView) view
					.findViewById(R.id.list_item_recreation_comments);
			tvClickCount = (TextView) view
					.findViewById(R.id.list_item_recreation_click_count);
			tvDesc = (TextView) view
					.findViewById(R.id.list_item_recreation_text_desc);
			imgsLL = (LinearLayout) view
					.findViewById(R.id.list_item_recreation_imgs);
		}

		@SuppressLint("ResourceAsColor")
		public void fillData(int position) {
			List<RecreationListItem> data = mAdapter.getData();
			RecreationListItem bean = data.get(position);
			final RecreationListItem.GetCommentInfoList commentDetail = bean.GetCommentInfoList;
			final List<RecreationListItem.ImageList> imgUrls = bean.ImageList;

			// 用户图像
			if (TextUtils.isEmpty(commentDetail.IconPath)) {
				imgHead.setImageResource(R.drawable.comment_user_default);
			} else {
				BitmapManager.displayImageView(imgHead, commentDetail.IconPath);
			}
			tvName.setText(commentDetail.AccountName);
			// The "T" separator becomes a space, and the current year followed by "-" is replaced
			// with a space, so this year's items show only month, day and time.
			tvTime.setText(commentDetail.UserTime.replace("T", " ").replace(
					GlobalParams.getCurrentYear() + "-", " "));
			// Cleared first because recycled holders keep earlier text and the code below only
			// appends.
			tvDesc.setText("");
			// When a title exists it is prepended as a clickable "#title#" span;
			// LinkMovementMethod is what makes the span receive taps.
			if (commentDetail.ObjectType >= 1) {// 帖子
				String title = commentDetail.Title;
				if (!TextUtils.isEmpty(title)) {
					title = "#" + title + "#";
					SpannableString span = new SpannableString(title);
					span.setSpan(new ShuoMClickableSpan(
							commentDetail.ObjectType, commentDetail.ObjectID,
							commentDetail.CommodityVersion, activity), 0,
							title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tvDesc.append(span);
					tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			tvDesc.append(commentDetail.Content);
			tvClickCount.setText(MyUtils.int2W(commentDetail.ClickCount));
			tvZan.setText(MyUtils.int2W(commentDetail.FavourableCount));
			tvComment.setText(MyUtils.int2W(commentDetail.ReplyCount));
			// CommentInfoID is stored as the tag that onClick casts to Integer to open the detail
			// screen.
			rlView.setTag(commentDetail.CommentInfoID);
			rlView.setOnClickListener(MyTopicFrag.this);
			tvDesc.setTag(commentDetail.CommentInfoID);
			tvDesc.setOnClickListener(MyTopicFrag.this);
			// 内容图像
			imgsLL.removeAllViews();
			if (imgUrls == null || imgUrls.size() == 0) {
				imgsLL.setVisibility(View.GONE);
			} else {
				imgsLL.setVisibility(View.VISIBLE);
				if (imgUrls.size() == 1) {
					// 大图
					RecreationListItem.ImageList imgurl = imgUrls.get(0);
					// Width is the screen minus 12dp and height keeps the aspect ratio, a zero
					// width dividing by 1. With imgW 1000, a 300x150 image gets height 500; an
					// image over 320 on both sides is shown square at 1000x1000.
					int imgW = BaseActvity.windowWidth - MyUtils.dip2px(12);
					int imgH = imgW * imgurl.Height
							/ (imgurl.Width != 0 ? imgurl.Width : 1);
					if (imgurl.Width > 320 && imgurl.Height > 320) {
						imgH = imgW;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imgW, imgH);
					ImageView img = new ImageView(activity);
					imgsLL.addView(img, params);
					img.setScaleType(ScaleType.FIT_XY);
					BitmapManager.displayImageView(img, imgurl.ImgUrl
							+ "@320w_320h_1e_1c_1l");
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPhotoViewDialog(0, imgUrls);
						}
					});
				} else {
					// Two images get equal squares with a 6dp gap left of the second; three or
					// more all use the three-across size, with 6dp on both sides of the second.
					for (int i = 0; i < imgUrls.size(); i++) {
						LinearLayout.LayoutParams params;
						if (imgUrls.size() == 2) {
							params = new LinearLayout.LayoutParams(
									twoSmallImgWeight, twoSmallImgWeight);
							if (i == 1) {
								params.setMargins(MyUtils.dip2px(6), 0, 0, 0);
							}
						} else {
							params = new LinearLayout.LayoutParams(
									threeSmallImgWeight, threeSmallImgWeight);
							if (i == 1) {
								params.setMargins(MyUtils.dip2px(6), 0,
										MyUtils.dip2px(6), 0);
							}
						}
						RecreationListItem.ImageList imgurl = imgUrls.get(i);
						ImageView img = new ImageView(activity);
						imgsLL.addView(img, params);
						img.setScaleType(ScaleType.FIT_XY);
						// Thumbnails load _ImgUrl while the photo dialog is given ImgUrl for each
						// image.
						BitmapManager.displayImageView(img, imgurl._ImgUrl);// 小图地址
						// Final copy of the loop index so each listener opens the dialog at its
						// own image.
						final int tempI = i;
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showPhotoViewDialog(tempI, imgUrls);
							}
						});
					}
				}
			}

		}

		public void setTvLoadMoreText(String text) {
			tvLoadMore.setText(text);
		}
	}

	class RecreationAdapter extends Adapter<RecreationViewHolder> {

		private List<RecreationListItem> data;
		/**
		 * View type of the footer row; it differs from the 0 that the base class returns for item
		 * rows.
		 */
		private int loadMore = 520;

		public RecreationAdapter(List<RecreationListItem> data) {
			this.data = data;
		}

		/**
		 * Appends to the shared list, then notifies the inserted range and rebinds the footer.
		 * Adding 7 to 7 items inserts at positions 7 to 13 and rebinds the footer at 14.
		 */
		public void addData(List<RecreationListItem> newdata) {
			data.addAll(newdata);
			notifyItemRangeInserted(data.size() - newdata.size(), newdata.size());
			notifyItemChanged(getItemCount() - 1);
		}

		public List<RecreationListItem> getData() {
			return data;
		}

		@Override
		public void onBindViewHolder(RecreationViewHolder holder, int position) {
			// The footer reads "loading more" only when there is at least one item and hasMore is
			// true.
			if (getItemViewType(position) == loadMore) {
				if (getItemCount() > 1) {
					if (hasMore) {
						holder.setTvLoadMoreText("正在加载更多...");
					} else {
						holder.setTvLoadMoreText("");
					}
				} else {
					holder.setTvLoadMoreText("");
				}
			} else {
				holder.fillData(position);
			}
		}

		@Override
		public RecreationViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			View view;
			if (type == loadMore) {
				view = View.inflate(activity,
						R.layout.widget_list_bottom_load_more, null);
			} else {
				view = LayoutInflater.from(activity).inflate(
						R.layout.list_item_recreation, recycler, false);
			}

			return new RecreationViewHolder(view);
		}

		@Override
		public int getItemViewType(int position) {
			// The last position is always the footer, which is why getItemCount adds one to the
			// data size.
			return position == getItemCount() - 1 ? loadMore : super
					.getItemViewType(position);
		}

		@Override
		public int getItemCount() {
			return data.size() + 1;
		}
	}

	private NewPhotoViewDialog npd;

	/**
	 * Any open dialog is closed first, then a new one gets the full-size URLs of all images and
	 * opens at the tapped index.
	 */
	private void showPhotoViewDialog(int position,
			List<RecreationListItem.ImageList> imgUrls) {
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<String>();
		for (RecreationListItem.ImageList iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		npd = new NewPhotoViewDialog(activity, urls, position);
		npd.show();
	}

	private void dismissPhotoViewDialog() {
		if (npd != null && npd.isShowing()) {
			npd.dismiss();
		}
		// Cleared in every case so no reference to a closed dialog remains.
		npd = null;
	}

	@Override
	public void onDestroy() {
		dismissPhotoViewDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only views tagged in fillData are registered here; their tag is the Integer comment id.
		go2RecreationDetailAct((Integer) v.getTag());
	}

	private void go2RecreationDetailAct(int id) {
		Intent intent = new Intent(activity,
				RecreationDetailAct.class);
		intent.putExtra("commentsid", id);
		// onActivityResult does not check this request code; only result code 22 leads to a
		// reload.
		startActivityForResult(intent, 13);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 22) {
			reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void reloadData() {
		page = 1;
		hasMore = true;
		isLoadingMore = false;
		requestSeq++;
		if (mAdapter != null) {
			// The list is cleared in place so the adapter keeps the same reference that later
			// pages are added to.
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
		}
		getDataForNet();
	}

	/**
	 * The list stays hidden while loadState shows its loading or failed view and reappears on
	 * success.
	 */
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

	@SuppressLint("ResourceAsColor")
	private View findViews() {
		View inflate = View.inflate(activity, R.layout.frag_recreation, null);
		loadState = (DataLoadingWaiter) inflate
				.findViewById(R.id.data_loading_wait);
		swipeRefresh = (SwipeRefreshLayout) inflate
				.findViewById(R.id.swipe_refresh_widget);
		swipeRefresh.setProgressBackgroundColor(R.color.black_15);
		swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5,
				R.color.gray_b3);
		rv = (RecyclerView) inflate
				.findViewById(R.id.frag_recreation_recycler);
		layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		return inflate;
	}

	private void setListeners() {
		loadState.setOnReloadingListener(this);
		swipeRefresh.setOnRefreshListener(this);
		rv.addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A load is started when the last visible position reaches the last index, which
				// is the footer, and the user is scrolling down.
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// 判断是否滚动到底部，并且是向下滚动
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					if (!isLoadingMore) {// 保证只执行一次请求
						loadMore();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		reloadData();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same string, so each visible
		// period is counted once.
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_user_info_topic)); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_user_info_topic)); 
	}
}
