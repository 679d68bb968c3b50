/*
 * Shows a feed of recreation posts in a vertical RecyclerView, with a horizontal strip of topic
 * circles as its first row and a load-more footer as its last, and runs the like and unlike
 * actions on those posts. Mode is set by currentRecreationType: all posts or the user's followed
 * circles. reloadData resets paging and fires two POST requests; getDataForNet's results go
 * through processData into fillAdapter, and getTopDataForNet fills topRv. Scrolling to the footer
 * calls loadMore for the next page. requestSeq lets list callbacks from an older reload drop their
 * results.
 */
package com.jalnovo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.LoginAct;
import com.jalnovo.R;
import com.jalnovo.RecreationDetailAct;
import com.jalnovo.adapter.RecreationTopAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.TopicCircleBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.ShuoMClickableSpan;
import com.jalnovo.widget.UserIconInfoView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RecreationFrag extends BaseFragment implements
		DataLoadingWaiter.OnReloadingListener, View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private DataLoadingWaiter loadState;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView rv;

	/**
	 * Computed once when the class loads, so BaseActvity.windowWidth must already hold the screen
	 * width by then. For three thumbnails across, it is the screen width minus 24dp of padding and
	 * gaps, split three ways; if windowWidth is 1080 and dip2px(24) gives 72, each side is (1080 -
	 * 72) / 3 = 336px.
	 */
	private static int threeSmallImgWeight = (BaseActvity.windowWidth - MyUtils
			.dip2px(24)) / 3;
	private static int twoSmallImgWeight = (BaseActvity.windowWidth - MyUtils
			.dip2px(18)) / 2;
	/**
	 * These two values are what setCurrentRecreationType expects; any value other than
	 * RECREATION_MY_ATTENTION takes the all-posts URLs.
	 */
	public static final int RECREATION_ALL = 0x00;
	public static final int RECREATION_MY_ATTENTION = 0x02;
	/**
	 * Must be set before initData runs, since initData and both request methods pick their page
	 * size and URLs from it.
	 */
	private int currentRecreationType;
	private RecyclerView topRv;
	private View topView;

	public void setCurrentRecreationType(int currentRecreationType) {
		this.currentRecreationType = currentRecreationType;
	}

	private LinearLayoutManager layoutManager;
	/**
	 * True from loadMore until a list callback ends; the scroll listener checks it so only one
	 * page request is in flight.
	 */
	private boolean isLoadingMore;
	private int requestSeq;// 列表请求序号 重新加载时递增
	/**
	 * Page size sent to the server and also the end-of-list test in processData; initData raises
	 * it to 20 in attention mode.
	 */
	private int DEFAULTPAGESIZE = 7;
	/**
	 * getDataForNet sends nothing while this is false; processData or an empty response clears it,
	 * and only reloadData sets it again.
	 */
	private boolean hasMore;
	/**
	 * 1-based page index sent as PageIndex; page 1 also means the loading waiter and swipe spinner
	 * are handled.
	 */
	private int page = 1;
	private NewPhotoViewDialog npd;
	private User currentUser;

	@Override
	public View initView(LayoutInflater inflater) {
		View inflate = findViews();
		setListeners();
		return inflate;
	}

	/**
	 * The page size must change before reloadData, or the first attention-mode request would ask
	 * for 7 rows.
	 */
	@Override
	public void initData() {
		if (currentRecreationType == RECREATION_MY_ATTENTION) {
			DEFAULTPAGESIZE = 20;
		}
		reloadData();
	}

	/**
	 * 获取top
	 */
	private void getTopDataForNet() {
		// Both URLs are read back by processTopData under the key GetTopComCirInfoList.
		String url = null;
		if (currentRecreationType == RECREATION_MY_ATTENTION) {
			url = "http://backend.example/api/GetUserAtteComCirList";
		} else {
			url = "http://backend.example/api/GetTopComCirInfoList";
		}
		Map<String, Object> params = new HashMap<>();
		if (currentUser != null) {// 如果登录，把accountID上传
			params.put("AccountID", currentUser.getAccountID());
		}// 未登录，不填AccountID
		// This callback is not checked against requestSeq, so a late reply from an earlier reload
		// can still replace the strip's adapter.
		HttpManager.sendPostRequestByCallBack(url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d(jsonStr);
						if (!TextUtils.isEmpty(jsonStr)) {
							processTopData(jsonStr);
						} else {
							topRv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.e(s);
						topRv.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Expects a JSON object whose GetTopComCirInfoList field is a JSON array string; Gson turns it
	 * into beans for a new RecreationTopAdapter each time.
	 */
	private void processTopData(String jsonStr) {
		try {
			String string = new JSONObject(jsonStr)
					.getString("GetTopComCirInfoList");
			Gson g = new Gson();
			List<TopicCircleBean> topDatas = g.fromJson(string,
					new TypeToken<List<TopicCircleBean>>() {
					}.getType());
			// A null or empty list hides the strip, so the header row collapses instead of showing
			// a blank strip.
			if (topDatas == null || topDatas.size() == 0) {
				topRv.setVisibility(View.GONE);
				return;
			}
			topRv.setVisibility(View.VISIBLE);
			RecreationTopAdapter adapter = new RecreationTopAdapter(activity,
					topDatas);
			topRv.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If hasMore is already false, getDataForNet returns at once and isLoadingMore stays true, so
	 * no further scroll triggers run until reloadData clears it.
	 */
	private void loadMore() {
		isLoadingMore = true;
		getDataForNet();
	}

	private void getDataForNet() {
		if (hasMore) {
			if (page == 1) {
				// Only the first page uses the full-screen loading waiter; later pages rely on the
				// footer text.
				loadState.showLoadingState();
			}
			String url = null;
			if (currentRecreationType == RECREATION_MY_ATTENTION) {
				url = "http://backend.example/api/GetUserAtteCommentInfoList";
			} else {
				url = "http://backend.example/api/GetCommentInfoList_4";
			}
			Map<String, Object> params = new HashMap<>();
			params.put("PageIndex", page);// 当前页 1
			params.put("PageSize", DEFAULTPAGESIZE);// 页大小
			if (currentUser != null) {// 如果登录，把accountID上传
				params.put("AccountID", currentUser.getAccountID());
			}// 未登录，不填AccountID
			// Captures the sequence number of this request; reloadData increments requestSeq, so
			// replies to requests sent before a reload fail the check below and are ignored.
			final int seq = requestSeq;
			HttpManager.sendPostRequestByCallBack(url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (seq != requestSeq)
								return;
							String jsonStr = responseInfo.result;

							LogUtils.d(jsonStr);
							// An empty body or the literal "[]" both mean there are no more rows.
							if (!TextUtils.isEmpty(jsonStr)
									&& !"[]".equals(jsonStr)) {
								if (page == 1) {
									loadState.showLoadSuccessState();
									if (swipeRefresh.isRefreshing()) {
										swipeRefresh.setRefreshing(false);
									}
								}
								processData(jsonStr);
							} else {
								hasMore = false;
								// Rebinds the footer row, the adapter's last position, so its text
								// switches from the loading message to empty now that hasMore is
								// false.
								if (mAdapter != null) {
									mAdapter.notifyItemChanged(mAdapter
											.getItemCount() - 1);
								}
								// The waiter is still visible only when nothing has loaded yet, so
								// the empty message appears just for an empty first page.
								if (loadState.getVisibility() == View.VISIBLE) {
									loadState.showCustomState("暂无话题");
									if (swipeRefresh.isRefreshing()) {
										swipeRefresh.setRefreshing(false);
									}
								}
							}
							isLoadingMore = false;
						}

						@Override
						public void onFailure(HttpException arg0, String msg) {
							LogUtils.d(msg);
							// Stale failures return before touching isLoadingMore, so a failed old
							// request cannot clear the flag owned by a newer one.
							if (seq != requestSeq)
								return;
							isLoadingMore = false;
							// Failures on later pages show nothing; isLoadingMore is cleared, so
							// scrolling to the bottom again retries the same page.
							if (page == 1) {
								loadState.showLoadFailedState();
								if (swipeRefresh.isRefreshing()) {
									swipeRefresh.setRefreshing(false);
								}
							}
						}
					});
		}
	}

	private RecreationAdapter mAdapter;

	/**
	 * 解析数据
	 * 
	 * @param jsonStr
	 */
	private void processData(String jsonStr) {
		// Parses a JSON array of RecreationListItem.
		Gson g = new Gson();
		List<RecreationListItem> tempDatas = g.fromJson(jsonStr,
				new TypeToken<List<RecreationListItem>>() {
				}.getType());
		if (tempDatas != null && tempDatas.size() > 0) {
			// A short page ends paging; with a page size of 7, a reply of 5 rows sets hasMore
			// false and a reply of exactly 7 leaves it true. In that case the next request returns
			// "[]" and the empty branch ends paging.
			if (tempDatas.size() < DEFAULTPAGESIZE) {
				hasMore = false;
			}
			fillAdapter(tempDatas);
			// Advanced only after a non-empty page, so an empty or failed reply does not skip a
			// page.
			page++;
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param data
	 */
	private void fillAdapter(List<RecreationListItem> data) {
		// Attention mode drops duplicates within the incoming page before it reaches the adapter.
		if (currentRecreationType == RECREATION_MY_ATTENTION) {
			data = removeDuplicateWithOrder(data);
		}
		// The first page creates the adapter and attaches it to rv; reloadData only clears the
		// adapter's list, so later reloads land in addData.
		if (mAdapter == null) {// 第一次填充adapter
			mAdapter = new RecreationAdapter(data);
			rv.setAdapter(mAdapter);
		} else {// 加载更多adapter
			mAdapter.addData(data);
		}
	}

	/**
	 * 去重
	 */
	public static List removeDuplicateWithOrder(List list) {
		// Keeps the first occurrence of each element and preserves order, using the elements'
		// equals and hashCode; for example [a, b, a, c] becomes [a, b, c]. The result is a new
		// ArrayList.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	private void go2LoginActByUserSignInFrg() {
		// login frg
		Intent intent = new Intent(activity, LoginAct.class);
		// Request code 193 is not examined by onActivityResult, which reacts only to result code
		// 22.
		startActivityForResult(intent, 193);
	}

	/**
	 * Rows are laid out as header, posts, footer. Adapter position 0 is the topic strip, positions
	 * 1 to data.size() are posts, and the last position is the footer. For example, 3 posts give 5
	 * rows: positions 1 to 3 bind data 0 to 2 and position 4 is the footer.
	 */
	class RecreationAdapter extends RecyclerView.Adapter<RecreationViewHolder> {
		private List<RecreationListItem> data;
		/**
		 * View type ids for the footer and header; they only need to differ from each other and
		 * from the 0 that super.getItemViewType returns for post rows.
		 */
		private int loadMore = 8;
		private int topViewItemType = 4;

		public RecreationAdapter(List<RecreationListItem> data) {
			this.data = data;
		}

		/**
		 * 追加新数据
		 * 
		 * @param newdata
		 */
		public void addData(List<RecreationListItem> newdata) {
			// Appends in place and then replaces data with a deduplicated copy, so getData()
			// returns the new list afterwards. The inserted range is counted from the size after
			// deduplication.
			int oldSize = this.data.size();
			this.data.addAll(newdata);
			this.data = removeDuplicateWithOrder(data);
			notifyItemRangeInserted(oldSize + 1, this.data.size() - oldSize);
			// Rebinds the footer so its text follows the current hasMore value.
			notifyItemChanged(getItemCount() - 1);
		}

		public List<RecreationListItem> getData() {
			return data;
		}

		@Override
		public void onBindViewHolder(RecreationViewHolder holder, int position) {
			// getItemCount is always at least 2, so in the footer branch the text depends on
			// hasMore alone.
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
			} else if (getItemViewType(position) == topViewItemType) {

			} else {
				// Subtracts one to skip the header row when indexing into the data list.
				holder.fillData(position - 1);
			}
		}

		@Override
		public RecreationViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			View view = null;
			if (type == loadMore) {
				view = View.inflate(activity,
						R.layout.widget_list_bottom_load_more, null);
			} else if (type == topViewItemType) {
				// Every header holder wraps the single topView inflated in findViews, so the strip
				// keeps its adapter across rebinds and needs no binding.
				view = topView;
			} else {// 普通类型
				view = LayoutInflater.from(activity).inflate(
						R.layout.list_item_recreation, recycler, false);
			}
			RecreationViewHolder vh = new RecreationViewHolder(view);
			return vh;
		}

		@Override
		public int getItemViewType(int position) {
			// The footer test comes first, so with an empty list position 0 is still the header
			// and position 1 the footer.
			return position == (getItemCount() - 1) ? loadMore
					: (position == 0 ? topViewItemType : super
							.getItemViewType(position));
		}

		@Override
		public int getItemCount() {
			return this.data.size() + 2;
		}

	}

	class RecreationViewHolder extends RecyclerView.ViewHolder {
		private TextView tvLoadMore;
		private TextView tvZan;
		private TextView tvComment;
		private TextView tvClickCount;
		private TextView tvDesc;
		private UserIconInfoView userView;
		private View rlView;
		private LinearLayout imgsLL;
		private View btZan;
		private View ivTop;
		private TextView tvTitle;

		public RecreationViewHolder(View view) {
			super(view);
			this.rlView = view;
			tvLoadMore = (TextView) view
					.findViewById(R.id.widget_list_bottom_load_more_tv);
			userView = (UserIconInfoView) view
					.findViewById(R.id.list_item_recreation_head);
			tvZan = (TextView) view.findViewById(R.id.list_item_recreation_zan);
			btZan = view.findViewById(R.id.list_item_recreation_zan_btn);
			tvComment = (TextView) view.findViewById(R.id.list_item_recreation_comments);
			tvClickCount = (TextView) view.findViewById(R.id.list_item_recreation_click_count);
			tvDesc = (TextView) view.findViewById(R.id.list_item_recreation_text_desc);
			tvTitle = (TextView) view.findViewById(R.id.list_item_recreation_text_title);
			imgsLL = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
			ivTop = view.findViewById(R.id.list_item_recreation_text_desc_top_icon);
		}

		@SuppressLint("ResourceAsColor")
		public void fillData(int position) {
			final List<RecreationListItem> data = mAdapter.getData();
			final RecreationListItem bean = data.get(position);
			final RecreationListItem.GetCommentInfoList commentDetail = bean.GetCommentInfoList;
			final List<RecreationListItem.ImageList> imgUrls = bean.ImageList;

			userView.fillDataInfo(commentDetail.AccountID,
					commentDetail.IconPath, commentDetail.AccountName,
					commentDetail.UserTime);

			// A post tied to a topic circle is rewritten in place as object type 6, with the
			// circle's id and name as the linked object and title, so the title branch below
			// renders it as a topic link.
			if (bean.GetCommentInfoList.ComCirID > 0
					&& !TextUtils.isEmpty(bean.GetCommentInfoList.ComCirName)) {
				bean.GetCommentInfoList.ObjectType = 6;
				bean.GetCommentInfoList.ObjectID = bean.GetCommentInfoList.ComCirID;
				bean.GetCommentInfoList.Title = bean.GetCommentInfoList.ComCirName;
			}
			// Cleared first because the title is built with append.
			tvTitle.setText("");
			if (commentDetail.ObjectType >= 1) {// 有关联对象时显示标题
				String title = commentDetail.Title;
				if (!TextUtils.isEmpty(title)) {
					tvTitle.setVisibility(View.VISIBLE);
					String type = "";
					switch (commentDetail.ObjectType) {
					case 1:// 商品
						type = "#商品: ";
						break;
					case 2:// 电影
						type = "#电影: ";
						break;
					case 3:// 演员
						type = "#演员: ";
						break;
					case 4:// 专题
						type = "#专题: ";
						break;
					case 5:// 景点
						type = "#景点: ";
						break;
					case 6:// 话题
						type = "# ";
						break;
					}
					title = type + title;
					// The clickable span covers the whole prefixed title. LinkMovementMethod is
					// what routes taps on the TextView to the span.
					SpannableString span = new SpannableString(title);
					span.setSpan(new ShuoMClickableSpan(commentDetail.ObjectType,
							commentDetail.ObjectID, commentDetail.CommodityVersion,
							activity), 0, title.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					tvTitle.append(span);
					tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			String strContent = commentDetail.Content;
			if (!TextUtils.isEmpty(strContent)) {
				// A pinned post (IsTop "1") gets leading spaces on its text while the pin icon
				// ivTop is shown.
				if ("1".equals(commentDetail.IsTop)) {
					strContent = "         " + strContent;
					ivTop.setVisibility(View.VISIBLE);
				} else {
					ivTop.setVisibility(View.GONE);
				}
				tvDesc.setText(strContent);
			} else {
				ivTop.setVisibility(View.GONE);
				tvDesc.setText("");
			}
			// The tag holds the data index, not the adapter position; onClick uses it to find the
			// bean behind the tapped like button.
			btZan.setOnClickListener(RecreationFrag.this);
			btZan.setTag(position);
			// The selected state mirrors IsAtten, which the like and unlike callbacks update so
			// rebinding keeps the state.
			if (bean.GetCommentInfoList.IsAtten == 1) {
				btZan.setSelected(true);
			} else {
				btZan.setSelected(false);
			}

			tvClickCount.setText(MyUtils.int2W(commentDetail.ClickCount));
			tvZan.setText(MyUtils.int2W(commentDetail.FavourableCount));
			tvComment.setText(MyUtils.int2W(commentDetail.ReplyCount));
			// Both the row and its text carry the CommentInfoID in their tag; onClick reads it
			// after the press animation to open the detail screen.
			rlView.setTag(commentDetail.CommentInfoID);
			rlView.setOnClickListener(RecreationFrag.this);
			tvDesc.setTag(commentDetail.CommentInfoID);
			tvDesc.setOnClickListener(RecreationFrag.this);
			// Old image views are removed because recycled holders would otherwise keep the
			// previous post's pictures.
			imgsLL.removeAllViews();
			if (imgUrls == null || imgUrls.size() == 0) {
				imgsLL.setVisibility(View.GONE);
			} else {
				imgsLL.setVisibility(View.VISIBLE);
				if (imgUrls.size() == 1) {
					RecreationListItem.ImageList imgurl = imgUrls.get(0);
					// A single image fills the row width minus 12dp and keeps its aspect ratio,
					// with a zero width treated as 1. For example, with imgW 1044 and a 200x100
					// image, imgH = 1044 * 100 / 200 = 522.
					int imgW = BaseActvity.windowWidth - MyUtils.dip2px(12);
					int imgH = imgW
							* imgurl.Height
							/ (imgurl.Width != 0 ? imgurl.Width : 1);
					// When both source sides exceed 320, the box becomes square instead of keeping
					// the ratio.
					if (imgurl.Width > 320 && imgurl.Height > 320) {
						imgH = imgW;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imgW, imgH);
					ImageView img = new ImageView(activity);
					imgsLL.addView(img, params);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapManager.displayImageView(img, imgurl.ImgUrl
							+ "@320w_320h_1e_1c_1l");
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPhotoViewDialog(0, imgUrls);
						}
					});
				} else {
					// Two images become two equal squares with a 6dp gap before the second. Three
					// or more use the smaller three-across size, with 6dp on both sides of the
					// second image only.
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
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						// Thumbnails load from _ImgUrl, while the single-image case and the photo
						// dialog use ImgUrl.
						BitmapManager.displayImageView(img, imgurl._ImgUrl);
						// Copies the loop index into a final local so each click listener opens
						// the dialog at its own image.
						final int tempI = i;
						img.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * 显示图片详情界面
	 * 
	 * @param imgUrls
	 */
	private void showPhotoViewDialog(int position,
			List<RecreationListItem.ImageList> imgUrls) {
		// Closes any open viewer first, so npd only ever refers to the latest dialog.
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<>();
		for (RecreationListItem.ImageList iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		// position chooses which of the post's images the viewer opens on, matching the index of
		// the tapped thumbnail.
		npd = new NewPhotoViewDialog(activity, urls, position);
		npd.show();
	}

	/**
	 * 关闭图片浏览
	 */
	private void dismissPhotoViewDialog() {
		if (npd != null) {
			if (npd.isShowing()) {
				npd.dismiss();
			}
		}
		// Cleared even if the dialog was already hidden, so the fragment holds no reference to it
		// afterwards.
		npd = null;
	}

	@Override
	public void onDestroy() {
		// Dismissed before the fragment is destroyed so no dialog stays open over a gone screen.
		dismissPhotoViewDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_text_desc:
			// A tap on the post text climbs two parents to the row view and, with no break, falls
			// through to the row case so both share one path.
			v = (View) v.getParent().getParent();
		case R.id.list_item_recreation_view:
			final View av = v;
			// The row and its text stay unclickable during the press animation, so repeat taps
			// cannot open the detail screen twice; both are re-enabled when it ends.
			av.setClickable(false);
			av.findViewById(R.id.list_item_recreation_text_desc).setClickable(
					false);
			ObjectAnimator animator = ObjectAnimator.ofFloat(v,
					"translationZ", 20, 0);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The tag read here is the CommentInfoID set in fillData, which becomes the
					// detail screen's commentsid extra.
					go2RecreationDetailAct((Integer) av.getTag());
					av.setClickable(true);
					av.findViewById(R.id.list_item_recreation_text_desc)
							.setClickable(true);
				}
			});
			animator.start();
			break;
		case R.id.list_item_recreation_zan_btn:
			// Liking needs a signed-in user; otherwise the login screen opens and nothing is sent.
			if (DBManager.newInstance().getCurrentUser() == null) {
				go2LoginActByUserSignInFrg();
				return;
			}
			int position = (int) v.getTag();
			RecreationListItem bean = mAdapter.getData().get(position);
			// The button's selected state decides the action: selected means already liked, so the
			// tap unlikes.
			if (v.isSelected()) {
				cannelDianZanUser(v, bean);
			} else {
				sendDianZanToServer(v, bean);
			}
			break;
		}
	}

	/**
	 * Sends the post id, the post author's id as OperateAccountID, and the current user's id.
	 * onClick has already checked that a user is signed in.
	 */
	private void sendDianZanToServer(View view, final RecreationListItem rbean) {
		String url = "http://backend.example/api/FavourableComment";
		Map<String, Object> params = new HashMap<>();
		params.put("CommentInfoID", rbean.GetCommentInfoList.CommentInfoID);
		params.put("OperateAccountID", rbean.GetCommentInfoList.AccountID);
		// 当前账号id
		params.put("AccountID",
				DBManager.newInstance().getCurrentUser().getAccountID());
		final View tview = view;
		// Disabled for the length of the request so a second tap cannot send a duplicate like;
		// every callback path below re-enables it.
		tview.setEnabled(false);
		HttpManager.sendPostRequestByCallBack(url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						if (!TextUtils.isEmpty(jsonStr)) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
							// Code "1" is a new like: the count and IsAtten are updated on the
							// bean too, so a later rebind shows the same values. The count text is
							// looked up inside the button's own view tree.
							if ("1".equals(bean.Code)) {
								tview.setSelected(true);
								rbean.GetCommentInfoList.FavourableCount += 1;
								rbean.GetCommentInfoList.IsAtten = 1;
								((TextView) tview.findViewById(R.id.list_item_recreation_zan))
										.setText(MyUtils
												.int2W(rbean.GetCommentInfoList.FavourableCount));
							} else if ("-1".equals(bean.Code)) {
								// Code "-1" only marks the button selected, without changing the
								// count.
								Toast.makeText(activity, "已赞过了", Toast.LENGTH_SHORT).show();
								tview.setSelected(true);
							}else{
								Toast.makeText(activity, "网络异常,点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
						tview.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "网络异常,点赞失败", Toast.LENGTH_SHORT).show();
						tview.setEnabled(true);
					}
				});
	}

	/**
	 * Sends an unlike with Type "Z" and the post id as a string. Only code "0" counts as failure;
	 * any other code flips the button, decrements the count and clears IsAtten.
	 */
	private void cannelDianZanUser(final View view, final RecreationListItem rbean) {
		Map<String, Object> params = new HashMap<>();
		params.put("Type", "Z");
		params.put("ObjectID", rbean.GetCommentInfoList.CommentInfoID + "");
		params.put("AccountID",
				DBManager.newInstance().getCurrentUser().getAccountID());
		final View tview = view;
		HttpManager.sendPostRequest("http://backend.example/api/CannelOperate",
				params, new HttpManager.JsonResult() {

					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
						if ("0".equals(bean.Code)) {
							Toast.makeText(activity, "网络异常,取消点赞失败", Toast.LENGTH_SHORT).show();
						} else {
							tview.setSelected(false);
							rbean.GetCommentInfoList.FavourableCount -= 1;
							rbean.GetCommentInfoList.IsAtten = 0;
							((TextView) tview.findViewById(R.id.list_item_recreation_zan))
									.setText(MyUtils
											.int2W(rbean.GetCommentInfoList.FavourableCount));
						}
					}

				});
	}

	private final int GO_RECREATION_DETAIL_ACT_REQUEST = 13;

	private void go2RecreationDetailAct(int id) {
		Intent intent = new Intent(activity, RecreationDetailAct.class);
		intent.putExtra("commentsid", id);
		startActivityForResult(intent, GO_RECREATION_DETAIL_ACT_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen that finishes with result code 22 reloads the whole feed, whatever the
		// request code.
		if (resultCode == 22) {
			reloadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void reloadData() {
		// The user is re-read first so both requests below carry the current AccountID, or none
		// after a sign-out.
		this.currentUser = DBManager.newInstance().getCurrentUser();
		page = 1;
		// Resetting hasMore is required, since getDataForNet sends nothing while it is false.
		hasMore = true;
		isLoadingMore = false;
		// Invalidates list requests still in flight from before this reload.
		requestSeq++;
		if (mAdapter != null) {
			// Clears the adapter's own list in place, so the next page goes through addData onto
			// an empty list.
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
		}
		getTopDataForNet();
		getDataForNet();
	}

	@Override
	public void onLoadingData() {
		// These three callbacks keep the list hidden while the waiter shows loading or failure,
		// and show it once loading succeeds.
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
		rv = (RecyclerView) inflate.findViewById(R.id.frag_recreation_recycler);
		layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		// The header view and its horizontal strip are inflated once here and reused as the
		// adapter's position-0 row.
		topView = View.inflate(activity, R.layout.list_item_recreation_top_item,
				null);
		topRv = (RecyclerView) topView
				.findViewById(R.id.list_item_recreation_top_rv);
		topRv.setHasFixedSize(true);
		topRv.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false));
		return inflate;
	}

	private void setListeners() {
		loadState.setOnReloadingListener(this);
		swipeRefresh.setOnRefreshListener(this);
		// Triggers the next page when the last visible position reaches the footer during a
		// downward scroll, unless a page request is already in flight.
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				// 滚到底部则加载更多内容
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					if (!isLoadingMore) {// 正在加载更多时不再请求更多
						loadMore();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh does a full reload; the spinner is stopped by the first-page callbacks
		// in getDataForNet.
		reloadData();
	}
}
