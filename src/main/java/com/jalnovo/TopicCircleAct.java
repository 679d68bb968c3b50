/*
 * Shows one topic circle: a header with the circle's image, name, description, follower count and
 * follow button, above a paged list of posts that ends in a load-more footer. reloadData resets
 * paging, increments requestSeq and fires both the detail request and the first page request.
 * Scrolling onto the footer asks for the next page; hasMore and isLoadingMore let only one page be
 * in flight, and list responses tagged with an older requestSeq are dropped. A single onClick
 * serves the top bar, the follow button, the share dialog buttons and the list rows. Post detail,
 * login and post composition open for a result, and returning from composition reloads everything.
 */
package com.jalnovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.TopicCircleDetailBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ShuoMClickableSpan;
import com.jalnovo.widget.UserIconInfoView;
import com.jalnovo.common.constants.RequestResultCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click, reload and pull-to-refresh listener, so every view and dialog
 * button it wires up is routed back into onClick, reloadData or onRefresh.
 */
public class TopicCircleAct extends BaseActvity implements View.OnClickListener,
		DataLoadingWaiter.OnReloadingListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Page size sent to the server and also the end-of-list test: a page with fewer items, e.g. 5,
	 * sets hasMore to false, so no further pages are requested.
	 */
	private static final int DEFAULTPAGESIZE = 7;
	/**
	 * Intent extra holding the circle id; when it is absent initData reads -1 and loads nothing.
	 */
	public static final String KEY_DETAIL_ID = "detail_id";
	private NewNormalTopBar topBar;
	private RecyclerView rv;
	private LinearLayoutManager layoutManager;
	private RecreationAdapter mAdapter;
	private DataLoadingWaiter loadState;
	private int currentDetailID;
	private TopicCircleDetailBean detailBean;
	private boolean isLoadingMore;
	/**
	 * Each list request copies this value, and its callbacks compare the copy with the field to
	 * detect that a reload happened while the request was in flight.
	 */
	private int requestSeq;// 列表请求序号 重新加载时递增
	/**
	 * Starts false, so getTopicListDataForNet does nothing until reloadData has set it.
	 */
	private boolean hasMore;
	/**
	 * One-based page to request next; page 1 is the only one that drives the full-screen loading
	 * state and the refresh spinner.
	 */
	private int page = 1;
	private ShareChooseDialog shareDialog;
	/**
	 * Side of each square thumbnail when a post has three or more images: screen width minus 28dp,
	 * split three ways. At 1080px wide with 1dp = 3px this gives (1080 - 84) / 3 = 332. It is
	 * static, so it is computed once, from windowWidth as it stands when the class is initialised.
	 */
	private static int threeSmallImgWeight = (windowWidth - MyUtils
			.dip2px(28)) / 3;
	/**
	 * Side of each square thumbnail for exactly two images; at 1080px and 1dp = 3px, (1080 - 66) /
	 * 2 = 507.
	 */
	private static int twoSmallImgWeight = (windowWidth - MyUtils.dip2px(22)) / 2;
	private ShareUtils shareUtils;
	/**
	 * Read from the "is_push" extra; onBackPressed uses it together with isTaskRoot.
	 */
	private boolean isPush;
	private NewPhotoViewDialog pd;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Header view inflated once in findViews and handed to the RecyclerView by the adapter as
	 * position 0.
	 */
	private View topView;
	private ImageView topDetailIv;
	private TextView topDetailTvTitle;
	private TextView topDetailTvContext;
	private TextView topDetailBtnGuangzhu;
	private TextView topDetailBtnParticipantCount;

	/**
	 * Order matters: the layout must be set before the lookups, and the views must exist before
	 * setListeners attaches to them. shareUtils is created only once.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_topic_circle);
		initTopbar();
		findViews();
		setListeners();

		if (shareUtils == null) {
			shareUtils = new ShareUtils(this);
		}
	}

	/**
	 * Both action images and back send clicks to this activity; onClick tells them apart by view
	 * id, action one opening post composition and action two the share dialog.
	 */
	private void initTopbar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_topic_circle);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setIvActionVisibility(true);
		topBar.setOnIvActionListener(this);
		topBar.setIvActionImageResource(R.drawable.btn_title_bar_newtips_selector);
		topBar.setIvAction2Visibility(true);
		topBar.setOnIvAction2Listener(this);
		topBar.setIvActionImageResource2(R.drawable.btn_theme_btn_share_seleter);
	}

	/**
	 * The header is inflated with no parent and is not attached here; it enters the hierarchy only
	 * when the adapter returns it for position 0.
	 */
	@SuppressLint("ResourceAsColor")
	private void findViews() {
		loadState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipeRefresh.setProgressBackgroundColor(R.color.black_15);
		swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5,
				R.color.gray_b3);

		rv = (RecyclerView) findViewById(R.id.act_topic_circle_rv);
		layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);

		topView = View.inflate(this, R.layout.list_item_topic_circle_top_item,
				null);
		topDetailIv = (ImageView) topView
				.findViewById(R.id.list_item_topic_circle_top_bg_iv);
		topDetailTvTitle = (TextView) topView
				.findViewById(R.id.list_item_topic_circle_top_tv_title);
		topDetailTvContext = (TextView) topView
				.findViewById(R.id.list_item_topic_circle_top_tv_content);
		topDetailBtnGuangzhu = (TextView) topView
				.findViewById(R.id.list_item_topic_circle_top_btn_guangzhu);
		topDetailBtnParticipantCount = (TextView) topView
				.findViewById(R.id.list_item_topic_circle_top_tv_participant_count);
	}

	private void setListeners() {
		topDetailBtnGuangzhu.setOnClickListener(this);
		loadState.setOnReloadingListener(this);
		swipeRefresh.setOnRefreshListener(this);

		// Fires a page request whenever the last visible position is the last adapter position
		// (the footer) while scrolling down. With 7 posts the count is 9, so a last visible index
		// of 8 triggers it; the request's own guards absorb repeated calls.
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					loadMore();
				}
			}
		});
	}

	private void loadMore() {
		getTopicListDataForNet();
	}

	/**
	 * Does nothing once the end is reached or while a page is pending. It sends ComCirID,
	 * PageIndex and PageSize, adds AccountID only when a user is logged in, and hands the body to
	 * processData.
	 */
	private void getTopicListDataForNet() {
		if (!hasMore) {
			return;
		}
		if (!isLoadingMore) {
			// Only the first page replaces the screen with the loading state; later pages load
			// behind the footer.
			if (page == 1) {
				loadState.showLoadingState();
			}
			isLoadingMore = true;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ComCirID", currentDetailID);
			params.put("PageIndex", page);
			params.put("PageSize", DEFAULTPAGESIZE);
			if (DBManager.newInstance().getCurrentUser() != null)
				params.put("AccountID", DBManager.newInstance().getCurrentUser()
						.getAccountID());
			// Snapshot of requestSeq; if reloadData runs before the reply, the reply is ignored
			// and leaves page and hasMore alone.
			final int seq = requestSeq;
			HttpManager
					.sendPostRequestByCallBack(
							"http://service.example/api/GetCommentInfoListByComCirID", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// A stale reply also skips resetting isLoadingMore, which
									// reloadData has already cleared.
									if (seq != requestSeq)
										return;
									String jsonStr = responseInfo.result;
									LogUtils.d("获取话题列表数据=" + jsonStr);
									// An empty body leaves page and hasMore unchanged but still
									// clears isLoadingMore, so the next scroll retries the same
									// page.
									if (!TextUtils.isEmpty(jsonStr)) {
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
								public void onFailure(HttpException e, String s) {
									LogUtils.e(s);
									// Stale failures are ignored for the same reason as stale
									// successes.
									if (seq != requestSeq)
										return;
									isLoadingMore = false;
									// A failed later page only clears the flag, so scrolling again
									// retries it; a failed first page shows the failed state,
									// whose reload calls reloadData.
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

	/**
	 * Parses the body as a JSON array of posts. A null parse result changes nothing; otherwise a
	 * short page ends paging and page advances after the items are added. Example: page 2 returns
	 * 3 items, so hasMore becomes false and page becomes 3.
	 */
	private void processData(String jsonStr) {
		Gson g = new Gson();
		List<RecreationListItem> tempDatas = g.fromJson(jsonStr,
				new TypeToken<List<RecreationListItem>>() {
				}.getType());

		if (tempDatas != null) {
			if (tempDatas.size() < DEFAULTPAGESIZE) {
				hasMore = false;
			}
			fillAdapter(tempDatas);
			page++;
		}
	}

	/**
	 * The first call makes the parsed list itself the adapter's backing list; later calls append.
	 * reloadData clears that list in place instead of dropping the adapter, so after a reload this
	 * still appends.
	 */
	private void fillAdapter(List<RecreationListItem> data) {
		if (mAdapter == null) {
			mAdapter = new RecreationAdapter(data);
			rv.setAdapter(mAdapter);
		} else {
			mAdapter.addData(data);
		}
	}

	/**
	 * Fetches the header data for currentDetailID. Unlike the list request it carries no sequence
	 * check, and a failure is only logged.
	 */
	private void getTopicCircleDettailForNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ComCirID", currentDetailID);
		if (DBManager.newInstance().getCurrentUser() != null)
			params.put("AccountID", DBManager.newInstance().getCurrentUser()
					.getAccountID());
		HttpManager.sendPostRequestByCallBack(
				"http://service.example/api/GetComCirInfoTetail", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d("获取话题圈信息详情=" + jsonStr);
						if (!TextUtils.isEmpty(jsonStr)) {
							processTopicCircleDetailData(jsonStr);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.e(s);
					}
				});
	}

	/**
	 * Fills the header from the parsed detail. The image height keeps the source aspect ratio at
	 * full screen width, with a zero width treated as 1: a 750x500 image on a 1080px screen gives
	 * 1080 * 500 / 750 = 720.
	 */
	private void processTopicCircleDetailData(String jsonStr) {
		Gson g = new Gson();
		detailBean = g.fromJson(jsonStr, TopicCircleDetailBean.class);
		if (detailBean != null) {
			if (detailBean.ImageUrl != null) {
				ViewGroup.LayoutParams params = topDetailIv.getLayoutParams();
				params.height = windowWidth * detailBean.ImageUrl.Height
				/ (detailBean.ImageUrl.Width == 0 ? 1
						: detailBean.ImageUrl.Width);
				topDetailIv.setLayoutParams(params);
				BitmapManager.displayImageView(topDetailIv,
						detailBean.ImageUrl.ImgUrl, new BitmapManager.BitmapCall() {

							// When the bitmap arrives, an 88x88 scaled copy becomes
							// currentShareBitmap for the share buttons that send a bitmap.
							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap) {
								if (bitmap != null) {
									topBar.setActionImgVisibility(true);
									currentShareBitmap = MyUtils
											.scaleCenterBitmap(bitmap, 88, 88);
									topDetailIv.setImageBitmap(bitmap);
								}
							}
						});
			}
			if (!TextUtils.isEmpty(detailBean.GetComCirInfoTetail.ComCirName))
				topDetailTvTitle
						.setText(detailBean.GetComCirInfoTetail.ComCirName);
			if (!TextUtils.isEmpty(detailBean.GetComCirInfoTetail.ComCirDesc))
				topDetailTvContext
						.setText(detailBean.GetComCirInfoTetail.ComCirDesc);
			topDetailBtnParticipantCount
					.setText(detailBean.GetComCirInfoTetail.AttentionCount
							+ " 人关注");
			// IsAtten 1 means already followed. The label text set here is what onClick later
			// compares with "关注" to choose between following and unfollowing, and the selected
			// state is true only for the unfollowed label.
			if (detailBean.GetComCirInfoTetail.IsAtten == 1) {
				topDetailBtnGuangzhu.setText("已关注");
				topDetailBtnGuangzhu.setSelected(false);
			} else {
				topDetailBtnGuangzhu.setText("关注");
				topDetailBtnGuangzhu.setSelected(true);
			}
		}
	}

	/**
	 * Loads only when the intent carries a circle id; otherwise the screen stays empty.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentDetailID = intent.getIntExtra(KEY_DETAIL_ID, -1);
			if (currentDetailID != -1) {
				isPush = intent.getBooleanExtra("is_push", false);
				reloadData();
			}
		}
	}

	/**
	 * When opened from a push as the only activity in its task, the welcome screen is started
	 * first so that going back does not simply leave the app.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot() && isPush) {
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();
	}

	/**
	 * Closes any open viewer first, then opens a new one over the image URLs, starting at the
	 * tapped index.
	 */
	private void showPhotoViewDialog(int position, List<RecreationListItem.ImageList> imgUrls) {
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<String>();
		for (RecreationListItem.ImageList iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		pd = new NewPhotoViewDialog(this, urls, position);
		pd.show();
	}

	/**
	 * pd is set to null whether or not it was showing, so the next show always builds a new
	 * dialog.
	 */
	private void dismissPhotoViewDialog() {
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
		}
		pd = null;
	}

	/**
	 * The viewer is dismissed before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		dismissPhotoViewDialog();
		super.onDestroy();
	}

	/**
	 * Dispatches by view id: top bar actions and back, the follow button, the five share dialog
	 * buttons, and row, description and zan clicks from the list.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_action_img) {
			go2SendTopicAct();
		} else if (v.getId() == R.id.top_bar_action_img_2) {
			openShareChooseDialog();
		} else if (v.getId() == R.id.top_bar_back) {
			onBackPressed();
		} else if (v.getId() == R.id.list_item_topic_circle_top_btn_guangzhu) {
			// Chooses follow or unfollow from the button's current label, so the label strings
			// must stay in step with those set by the detail and follow callbacks.
			String text = topDetailBtnGuangzhu.getText().toString();
			if ("关注".equals(text)) {
				attentionUser();
			} else {
				cannelAttentionUser();
			}
		} else {
			// Each share button needs the loaded detail; the invite text joins the current user's
			// nickname and the circle name, and the share URL carries ComCirID and AccountID. The
			// dialog opens only for a logged-in user, which the nickname and account lookups here
			// rely on.
			switch (v.getId()) {
			case R.id.dialog_bottom_btn_1:
				if (detailBean != null && detailBean
						.GetComCirInfoTetail != null)
					shareUtils
							.share2QQFriends(
									"话题圈",
									"影觅-发现影视明星同款",
									DBManager
											.newInstance()
											.getCurrentUser()
											.getNickname()
											+ "邀请你参与[影觅]的话题圈[" + detailBean.GetComCirInfoTetail.ComCirName + "]",
									detailBean.ImageUrl != null ? detailBean.ImageUrl.ImgUrl : null,
									"http://service.example/Share/ComCirDetail?ComCirID="
											+ detailBean
													.GetComCirInfoTetail.ComCirID
											+ "&AccountID="
											+ DBManager
													.newInstance()
													.getCurrentUser()
													.getAccountID());
				break;
			case R.id.dialog_bottom_btn_2:
				if (detailBean != null && detailBean
						.GetComCirInfoTetail != null)
					shareUtils
							.share2Weibo(
									"话题圈",
									DBManager
											.newInstance()
											.getCurrentUser()
											.getNickname()
											+ "邀请你参与[影觅]的话题圈[" + detailBean.GetComCirInfoTetail.ComCirName + "]",
									detailBean.GetComCirInfoTetail.ComCirDesc
											+ " ( http://service.example/Share/ComCirDetail?ComCirID="
											+ detailBean
													.GetComCirInfoTetail.ComCirID
											+ "&AccountID="
											+ DBManager
													.newInstance()
													.getCurrentUser()
													.getAccountID() + " )",
									currentShareBitmap);
				break;
			case R.id.dialog_bottom_btn_3:
				if (detailBean != null && detailBean
						.GetComCirInfoTetail != null)
					shareUtils
							.share2WeiChat(
									"话题圈",
									"影觅-发现影视明星同款",
									DBManager
											.newInstance()
											.getCurrentUser()
											.getNickname()
											+ "邀请你参与[影觅]的话题圈[" + detailBean.GetComCirInfoTetail.ComCirName + "]",
									currentShareBitmap,
									"http://service.example/Share/ComCirDetail?ComCirID="
											+ detailBean
													.GetComCirInfoTetail.ComCirID
											+ "&AccountID="
											+ DBManager
													.newInstance()
													.getCurrentUser()
													.getAccountID());
				break;
			case R.id.dialog_bottom_btn_4:
				if (detailBean != null && detailBean
						.GetComCirInfoTetail != null)
					shareUtils
							.share2QZone(
									"话题圈",
									"影觅-发现影视明星同款",
									DBManager
											.newInstance()
											.getCurrentUser()
											.getNickname()
											+ "邀请你参与[影觅]的话题圈[" + detailBean.GetComCirInfoTetail.ComCirName + "]",
									detailBean.ImageUrl != null ? detailBean.ImageUrl.ImgUrl : null,
									"http://service.example/Share/ComCirDetail?ComCirID="
											+ detailBean
													.GetComCirInfoTetail.ComCirID
											+ "&AccountID="
											+ DBManager
													.newInstance()
													.getCurrentUser()
													.getAccountID());
				break;
			case R.id.dialog_bottom_btn_5:
				if (detailBean != null && detailBean
						.GetComCirInfoTetail != null)
					shareUtils
							.share2WeiChatFriendsCircle(
									"话题圈",
									DBManager
											.newInstance()
											.getCurrentUser()
											.getNickname()
											+ "邀请你参与[影觅]的话题圈[" + detailBean.GetComCirInfoTetail.ComCirName + "]",
									"影觅-发现影视明星同款",
									currentShareBitmap,
									"http://service.example/Share/ComCirDetail?ComCirID="
											+ detailBean
													.GetComCirInfoTetail.ComCirID
											+ "&AccountID="
											+ DBManager
													.newInstance()
													.getCurrentUser()
													.getAccountID());
				break;
			// A tap on the description walks up two parents to the row root and then falls
			// through, so both cases run with v as the row.
			case R.id.list_item_recreation_text_desc:
				v = (View) v.getParent().getParent();
			case R.id.list_item_recreation_view:
				final View clickedView = v;
				// The row and its description stay unclickable until the elevation animation ends,
				// so one tap opens the detail screen only once; the row's tag is the CommentInfoID
				// set in fillData.
				v.setClickable(false);
				v.findViewById(R.id.list_item_recreation_text_desc)
						.setClickable(false);
				// Animates translationZ from 20 to 0, and the detail screen opens when the
				// animation ends.
				ObjectAnimator animator = ObjectAnimator.ofFloat(v,
						"translationZ", new float[] { 20f, 0 });
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						go2RecreationDetailAct((Integer) clickedView.getTag());
						clickedView.setClickable(true);
						clickedView
								.findViewById(R.id.list_item_recreation_text_desc)
								.setClickable(true);
					}
				});
				animator.start();
				break;
			// Without a login this opens the login screen. Otherwise the button's tag is a data
			// index (fillData receives position minus 1), and its selected state decides between
			// undoing and sending the zan.
			case R.id.list_item_recreation_zan_btn:
				if (DBManager.newInstance().getCurrentUser() == null) {
					go2LoginActByUserSignInFrg();
				} else {
					int position = (Integer) v.getTag();
					RecreationListItem bean = mAdapter.getData().get(position);
					if (v.isSelected()) {
						cannelDianZanUser(v, bean);
					} else {
						sendDianZanToServer(v, bean);
					}
				}
				break;
			}
		}
	}

	/**
	 * Disables the button for the whole request. Code "1" marks it selected and increments the
	 * stored count; "-1" only marks it selected; any other code shows a toast. The button is
	 * re-enabled on every path, including an empty body.
	 */
	private void sendDianZanToServer(final View tview,
			final RecreationListItem rbean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", rbean.GetCommentInfoList.CommentInfoID);
		params.put("OperateAccountID", rbean.GetCommentInfoList.AccountID);
		params.put("AccountID", DBManager.newInstance().getCurrentUser()
				.getAccountID());

		tview.setEnabled(false);

		HttpManager
				.sendPostRequestByCallBack(
						"http://service.example/api/FavourableComment", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String jsonStr = responseInfo.result;
								if (!TextUtils.isEmpty(jsonStr)) {
									Gson g = new Gson();
									ResponseBean bean = g.fromJson(jsonStr,
											ResponseBean.class);
									if ("1".equals(bean.Code)) {
										tview.setSelected(true);
										// The bean is updated along with the view, so a rebind of
										// this row shows the new count and state.
										rbean.GetCommentInfoList.FavourableCount++;
										rbean.GetCommentInfoList.IsAtten = 1;
										((TextView) tview
												.findViewById(R.id.list_item_recreation_zan))
												.setText(MyUtils
														.int2W(rbean.GetCommentInfoList.FavourableCount));
									} else if ("-1".equals(bean.Code)) {
										Toast.makeText(TopicCircleAct.this,
												"已赞过了", Toast.LENGTH_SHORT)
												.show();
										tview.setSelected(true);
									} else {
										Toast.makeText(TopicCircleAct.this,
												"网络异常,点赞失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
								tview.setEnabled(true);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(TopicCircleAct.this,
										"网络异常,点赞失败", Toast.LENGTH_SHORT).show();
								tview.setEnabled(true);
							}
						});
	}

	/**
	 * 取消点赞
	 * 
	 * @param rbean
	 */
	private void cannelDianZanUser(final View tview,
			final RecreationListItem rbean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Type", "Z");
		params.put("ObjectID", "" + rbean.GetCommentInfoList.CommentInfoID);
		params.put("AccountID", DBManager.newInstance().getCurrentUser()
				.getAccountID());
		HttpManager.sendPostRequest("http://service.example/api/CannelOperate", params,
				new HttpManager.JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if ("0".equals(bean.Code)) {
							Toast.makeText(TopicCircleAct.this, "网络异常,取消点赞失败",
									Toast.LENGTH_SHORT).show();
						} else {
							tview.setSelected(false);
							rbean.GetCommentInfoList.FavourableCount--;
							rbean.GetCommentInfoList.IsAtten = 0;
							((TextView) tview
									.findViewById(R.id.list_item_recreation_zan))
									.setText(MyUtils
											.int2W(rbean.GetCommentInfoList.FavourableCount));
						}
					}
				});
	}

	/**
	 * Needs a logged-in user and a network connection. The dialog is built once and reused, and
	 * its five buttons are re-pointed at this activity each time it is shown.
	 */
	private void openShareChooseDialog() {
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if (!NetUtil.checkNet()) {
				Toast.makeText(this,
						MyUtils.getString(R.string.setting_check_net),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (shareDialog == null) {
				shareDialog = new ShareChooseDialog(this,
						R.layout.dialog_choose_bottom_share);
			}
			if (!shareDialog.isShowing()) {
				shareDialog.show();
				shareDialog.setButton1ClickListener(this);
				shareDialog.setButton2ClickListener(this);
				shareDialog.setButton3ClickListener(this);
				shareDialog.setButton4ClickListener(this);
				shareDialog.setButton5ClickListener(this);
			}
		}
	}

	/**
	 * Stays null until the header image has loaded; the share buttons that take a bitmap pass
	 * whatever it holds.
	 */
	private Bitmap currentShareBitmap;

	/**
	 * Disables the follow button until the reply arrives. Any code except "0" is success: the
	 * label goes back to "关注" and the count is decremented before it is shown, e.g. 12 becomes 11.
	 */
	private void cannelAttentionUser() {
		topDetailBtnGuangzhu.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null)
			params.put("AccountID", currentUser.getAccountID());
		params.put("ComCirID", currentDetailID);
		HttpManager.sendPostRequestByCallBack(
				"http://service.example/api/CannelAtteCir", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if ("0".equals(bean.Code)) {
							Toast.makeText(TopicCircleAct.this, "取消关注失败",
									Toast.LENGTH_SHORT).show();
						} else {
							topDetailBtnGuangzhu.setText("关注");
							topDetailBtnGuangzhu.setSelected(true);
							topDetailBtnParticipantCount
									.setText(--detailBean
											.GetComCirInfoTetail.AttentionCount
											+ " 人关注");
						}
						topDetailBtnGuangzhu.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(TopicCircleAct.this,
								R.string.setting_check_net, Toast.LENGTH_SHORT)
								.show();
						topDetailBtnGuangzhu.setEnabled(true);
					}
				});
	}

	/**
	 * Only code "1" counts as success; the count is incremented before display, e.g. 11 becomes
	 * 12. The button is re-enabled on success, on failure and on network error.
	 */
	private void attentionUser() {
		topDetailBtnGuangzhu.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		User currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null)
			params.put("AccountID", currentUser.getAccountID());
		params.put("AttentedAccountID", currentDetailID);
		HttpManager.sendPostRequestByCallBack(
				"http://service.example/api/UserAttentionCir", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if ("1".equals(bean.Code)) {
							topDetailBtnGuangzhu.setText("已关注");
							topDetailBtnGuangzhu.setSelected(false);
							topDetailBtnParticipantCount
									.setText(++detailBean
											.GetComCirInfoTetail.AttentionCount
											+ " 人关注");
						} else {
							Toast.makeText(TopicCircleAct.this, "关注失败",
									Toast.LENGTH_SHORT).show();
						}
						topDetailBtnGuangzhu.setEnabled(true);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(TopicCircleAct.this,
								R.string.setting_check_net, Toast.LENGTH_SHORT)
								.show();
						topDetailBtnGuangzhu.setEnabled(true);
					}
				});
	}

	/**
	 * Opens the post detail with request code 13, which onActivityResult does not act on.
	 */
	private void go2RecreationDetailAct(int id) {
		Intent intent = new Intent(this, RecreationDetailAct.class);
		intent.putExtra("commentsid", id);
		startActivityForResult(intent, 13);
	}

	/**
	 * Needs a login and a loaded detail; request code 102 makes onActivityResult reload when
	 * composition returns.
	 */
	private void go2SendTopicAct() {
		if (DBManager.newInstance().getCurrentUser() == null) {
			go2LoginActByUserSignInFrg();
		} else if (detailBean != null
				&& detailBean.GetComCirInfoTetail != null) {
			Intent intent = new Intent(this, SendTopicAct.class);
			intent.putExtra("add2TopicCircle", true);
			intent.putExtra("topicCircleId", currentDetailID);
			intent.putExtra("topicCircleName",
					detailBean.GetComCirInfoTetail.ComCirName);
			startActivityForResult(intent, 102);
		}
	}

	/**
	 * Request code 193 is not handled in onActivityResult.
	 */
	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(this, LoginAct.class);
		startActivityForResult(intent, 193);
	}

	/**
	 * Results equal to LOGIN_SUCCESS are skipped entirely; any other result with request code 102
	 * reloads the list and header.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RequestResultCode.LOGIN_SUCCESS) {

			if (requestCode == 102) {// 提交了话题
				reloadData();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Left empty: loading states are switched directly inside the request callbacks.
	 */
	@Override
	public void onLoadingData() {

	}

	@Override
	public void onLoadindSuccess() {

	}

	@Override
	public void onLoadindFailed() {

	}

	/**
	 * Resets paging and bumps requestSeq before requesting, so in-flight list replies are ignored
	 * and isLoadingMore cannot block the new first page. The backing list is cleared in place so
	 * that fillAdapter keeps appending to it.
	 */
	@Override
	public void reloadData() {
		page = 1;
		hasMore = true;
		isLoadingMore = false;
		requestSeq++;
		if (mAdapter != null) {
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
		}

		getTopicCircleDettailForNet();
		getTopicListDataForNet();
	}

	/**
	 * Pull-to-refresh runs the same reset; the spinner stops when the first page succeeds or
	 * fails.
	 */
	@Override
	public void onRefresh() {
		reloadData();
	}

	/**
	 * Closes any loading dialog left by a share, then starts MobclickAgent page tracking, which
	 * onPause ends.
	 */
	@Override
	protected void onResume() {
		shareUtils.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(MyUtils
				.getString(R.string.mobclick_act_topic_circle));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils
				.getString(R.string.mobclick_act_topic_circle));
	}

	/**
	 * Position 0 is the header, the last position is the footer, and posts sit between them at
	 * data index position - 1. With 3 posts the count is 5: header at 0, posts at 1 to 3, footer
	 * at 4.
	 */
	class RecreationAdapter extends RecyclerView.Adapter<RecreationViewHolder> {
		private List<RecreationListItem> data;
		/**
		 * View type ids for the footer and header; post rows keep the default type from super.
		 */
		private int loadMore = 8;
		private int topViewItemType = 4;

		public RecreationAdapter(List<RecreationListItem> data) {
			this.data = data;
		}

		/**
		 * start is taken before addAll, so it is the old footer position, where the first new item
		 * now lands. With 7 posts the count is 9 and start is 8; adding 7 fills 8 to 14 and the
		 * footer moves to 15.
		 */
		public void addData(List<RecreationListItem> newdata) {
			int start = getItemCount() - 1;
			data.addAll(newdata);
			notifyItemRangeInserted(start, newdata.size());
		}

		public List<RecreationListItem> getData() {
			return data;
		}

		/**
		 * The footer gets an empty text in every branch, and the header needs no binding because
		 * processTopicCircleDetailData fills its views directly.
		 */
		@Override
		public void onBindViewHolder(RecreationViewHolder holder, int position) {
			if (getItemViewType(position) == loadMore) {
				if (getItemCount() > 1) {
					if (hasMore) {
						holder.setTvLoadMoreText("");
					} else {
						holder.setTvLoadMoreText("");
					}
				} else {
					holder.setTvLoadMoreText("");
				}
			} else if (getItemViewType(position) == topViewItemType) {
			} else {
				// Shifts past the header so fillData receives a data index.
				holder.fillData(position - 1);
			}
		}

		/**
		 * The header position always gets the same topView instance; only one header position
		 * exists.
		 */
		@Override
		public RecreationViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			View view = null;
			if (type == loadMore) {
				view = View.inflate(TopicCircleAct.this,
						R.layout.widget_list_bottom_load_more, null);
			} else if (type == topViewItemType) {
				view = topView;
			} else {
				view = LayoutInflater.from(TopicCircleAct.this).inflate(
						R.layout.list_item_recreation, recycler, false);
			}
			return new RecreationViewHolder(view);
		}

		/**
		 * The footer test comes first; with no posts the count is 2, giving the header at 0 and
		 * the footer at 1.
		 */
		@Override
		public int getItemViewType(int position) {
			return position == getItemCount() - 1 ? loadMore : position == 0 ? topViewItemType
					: super.getItemViewType(position);
		}

		/**
		 * Always two more than the posts, for the header and the footer.
		 */
		@Override
		public int getItemCount() {
			return data.size() + 2;
		}

	}

	/**
	 * One holder class serves all three layouts, so lookups for views absent from a given layout
	 * return null; only fillData and setTvLoadMoreText use them, and each is called only for its
	 * own row type.
	 */
	class RecreationViewHolder extends RecyclerView.ViewHolder {
		private View rlView;
		private TextView tvLoadMore;
		private UserIconInfoView userView;
		private TextView tvZan;
		private View btZan;
		private TextView tvComment;
		private TextView tvClickCount;
		private TextView tvDesc;
		private TextView tvTitle;
		private LinearLayout imgsLL;
		private View ivTop;

		public RecreationViewHolder(View view) {
			super(view);
			rlView = view;

			tvLoadMore = (TextView) view
					.findViewById(R.id.widget_list_bottom_load_more_tv);

			userView = (UserIconInfoView) view
					.findViewById(R.id.list_item_recreation_head);
			tvZan = (TextView) view.findViewById(R.id.list_item_recreation_zan);
			btZan = view
					.findViewById(R.id.list_item_recreation_zan_btn);
			tvComment = (TextView) view
					.findViewById(R.id.list_item_recreation_comments);
			tvClickCount = (TextView) view
					.findViewById(R.id.list_item_recreation_click_count);
			tvDesc = (TextView) view
					.findViewById(R.id.list_item_recreation_text_desc);
			tvTitle = (TextView) view
					.findViewById(R.id.list_item_recreation_text_title);
			imgsLL = (LinearLayout) view
					.findViewById(R.id.list_item_recreation_imgs);
			ivTop = view
					.findViewById(R.id.list_item_recreation_text_desc_top_icon);
		}

		/**
		 * Binds one post by data index. The title is cleared first because rows are recycled; it
		 * is shown only when ObjectType is 1 or more and Title is not empty, prefixed with "# "
		 * and made fully clickable through ShuoMClickableSpan.
		 */
		@SuppressLint("ResourceAsColor")
		public void fillData(int position) {
			List<RecreationListItem> data = mAdapter.getData();
			RecreationListItem bean = data.get(position);
			final RecreationListItem.GetCommentInfoList commentDetail = bean.GetCommentInfoList;
			final List<RecreationListItem.ImageList> imgUrls = bean.ImageList;

			userView.fillDataInfo(commentDetail.AccountID,
					commentDetail.IconPath, commentDetail.AccountName,
					commentDetail.CreateTime);
			tvTitle.setText("");
			if (commentDetail.ObjectType >= 1) {
				String title = commentDetail.Title;
				if (!TextUtils.isEmpty(title)) {
					tvTitle.setVisibility(View.VISIBLE);
					title = "# " + title;
					SpannableString span = new SpannableString(title);
					span.setSpan(
							new ShuoMClickableSpan(commentDetail.ObjectType,
									commentDetail.ObjectID,
									commentDetail.CommodityVersion,
									TopicCircleAct.this), 0, title.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tvTitle.append(span);
					tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

			String strContent = commentDetail.Content;
			if (!TextUtils.isEmpty(strContent)) {
				// A post with IsTop "1" gets leading spaces so the text starts clear of the top
				// icon shown over the start of the description.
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

			btZan.setOnClickListener(TopicCircleAct.this);
			// The tag is the data index, which onClick uses to find this post's bean.
			btZan.setTag(position);
			if (bean.GetCommentInfoList.IsAtten == 1) {
				btZan.setSelected(true);
			} else {
				btZan.setSelected(false);
			}

			tvClickCount.setText(MyUtils.int2W(commentDetail.ClickCount));
			tvZan.setText(MyUtils.int2W(commentDetail.FavourableCount));
			tvComment.setText(MyUtils.int2W(commentDetail.ReplyCount));
			// Row and description both carry CommentInfoID, which the row click animation passes
			// to the detail screen.
			rlView.setTag(commentDetail.CommentInfoID);
			rlView.setOnClickListener(TopicCircleAct.this);

			tvDesc.setTag(commentDetail.CommentInfoID);
			tvDesc.setOnClickListener(TopicCircleAct.this);

			// 填充图片区域
			imgsLL.removeAllViews();
			// Images are rebuilt on every bind; with none, the container is hidden and binding
			// stops here.
			if (imgUrls == null || imgUrls.size() == 0) {
				imgsLL.setVisibility(View.GONE);
				return;
			} else {
				imgsLL.setVisibility(View.VISIBLE);

				// One image spans the screen minus 12dp, with height from the aspect ratio, unless
				// both sides exceed 320 and it becomes square. At 1080px and 1dp = 3px, a 640x480
				// image gives 1044 * 480 / 640 = 783, replaced by 1044 as both sides exceed 320; a
				// 300x600 image keeps 2088.
				if (imgUrls.size() == 1) {
					RecreationListItem.ImageList imgurl = imgUrls.get(0);
					int imgW = windowWidth - MyUtils.dip2px(12);
					int imgH = imgW * imgurl.Height
					/ (imgurl.Width != 0 ? imgurl.Width : 1);
					// large images are shown as a square
					if (imgurl.Width > 320
							&& imgurl.Height > 320) {
						imgH = imgW;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imgW, imgH);
					ImageView img = new ImageView(TopicCircleAct.this);
					imgsLL.addView(img, params);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					// The single image loads ImgUrl with a suffix appended; thumbnails in the
					// multi-image branch load _ImgUrl instead.
					BitmapManager.displayImageView(img, imgurl.ImgUrl
							+ "@320w_320h_1e_1c_1l");
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPhotoViewDialog(0, imgUrls);
						}
					});
				} else {
					// Two images use the larger squares with a 6dp left gap on the second; three
					// or more use the smaller squares with 6dp gaps either side of the second, and
					// further images get no margins.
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

						ImageView img = new ImageView(TopicCircleAct.this);
						imgsLL.addView(img, params);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						BitmapManager.displayImageView(img, imgurl._ImgUrl);
						// A final copy of the index, so each thumbnail opens the viewer at its own
						// image.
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

		/**
		 * Only meaningful on the footer holder, the only layout with this text view.
		 */
		public void setTvLoadMoreText(String text) {
			tvLoadMore.setText(text);
		}
	}

}
