/*
 * Shows one topic post in detail: a header with author, like count, reply count, clickable title,
 * text and full-width images, followed by a paged list of replies and a bottom bar for liking and
 * replying. initData reads the post id from the intent, and reloadData fetches the post detail. A
 * valid detail fills the header, restarts reply paging from page 1 and reports a view to the
 * server; a missing detail closes the screen. Replies arrive in pages of eight and are appended
 * when the list is scrolled near its end, with the header view at adapter position 0 so reply i
 * sits at position i+1. The pl* fields hold the target of the next reply, and like, unlike, send,
 * delete and report open the login screen when no user is logged in.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.FirstReply;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.DeleteCommentChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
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
 * Acts as the click listener for the back button, like, delete, report, send and liker icons, and
 * as the reload listener of the loading waiter.
 */
public class RecreationDetailAct extends BaseActvity implements View.OnClickListener, DataLoadingWaiter.OnReloadingListener {
	/**
	 * Intent extra key for the post id as an int; a missing extra leaves -1, and reloadData then
	 * fetches nothing.
	 */
	public static final String			KEY_COMMENTS_ID				= "commentsid";
	public static final int				RESULT_CODE_REFRESH_LIST	= 22;
	/**
	 * Request code used when starting the login screen; onActivityResult looks only at the result
	 * code.
	 */
	private int							requestCode					= 193;
	private NewNormalTopBar				topBar;
	private View						topView;
	private UserIconInfoView			userView;
	private TextView					tvZan;
	private TextView					tvComment;
	private TextView					tvDesc;
	private View						btnDelete;
	private View						btnJubao;
	private TextView					tvTitle;
	private LinearLayout				llImgs;
	private ImageView					btnDianZan;
	private View						btnSendBtn;
	private EditText					edit;
	private DataLoadingWaiter			loadingState;
	private View						llContent;
	/**
	 * -1 means no post id was supplied.
	 */
	private int							currentRecreationInfoID		= -1;
	private RecyclerView				rv;
	private LinearLayoutManager			linearLayoutManager;
	/**
	 * Set while a reply page request is in flight so scroll events do not start another one; both
	 * request callbacks clear it.
	 */
	private boolean						isLoadingMore;
	/**
	 * Next reply page index to request; reloadCommentData sets it to 1 and processCommentData
	 * advances it only after a non-empty page.
	 */
	private int							page;
	/**
	 * Replies per page; a page shorter than this marks the end of the list.
	 */
	private static final int			DEFAULT_PAGE_SIZE			= 8;
	/**
	 * Set once a page comes back short or empty; later loads are skipped until reloadCommentData
	 * resets it.
	 */
	private boolean						isNotMore;
	/**
	 * Pixel width of each post image, set in initData; image heights are scaled from it.
	 */
	private int							bigImageWeight				= 1;
	/**
	 * Post detail from the last detail response; most actions read its ids, so they depend on a
	 * successful load.
	 */
	private RecreationListItem.GetCommentInfoList		currentCommentDetail;
	private User						currentUser;
	private RecreationDetailAdapter		adapter;
	private LinearLayout				llZanManIconLL;
	/**
	 * Created on the first delete or report and reused for both; dropped only when dismissed in
	 * onDestroy while showing.
	 */
	private DeleteCommentChooseDialog	deleteDialog;
	private List<RecreationListItem.ImageList>			imgDatas;
	private RecreationListItem		currentRecreationInfo;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_recreation_detail);
		initTitleBar();
		findViews();
		setListeners();
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		if (i != null) {
			currentRecreationInfoID = i.getIntExtra(KEY_COMMENTS_ID, -1);
			// Images span the window minus 30dp; if dip2px(30) returns 90, a 1080px window gives
			// 990px.
			bigImageWeight = windowWidth - MyUtils.dip2px(30);
			reloadData();
		}
	}

	private void getCommentDetailInfoForNet() {
		// The waiter moves to loading here, then to success or failure in the callbacks below.
		loadingState.showLoadingState();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", currentRecreationInfoID);
		// The account is sent only for a logged-in user; the response's IsAttent and IsOwner
		// fields are later read as this user's like and ownership state.
		if (currentUser != null) {
			params.put("AccountID", currentUser.getAccountID());
		}
		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetCommentInfoDetail3", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				LogUtils.d(jsonStr);
				// An empty body skips parsing but still switches the waiter to its success state,
				// leaving the header unfilled.
				if (!TextUtils.isEmpty(jsonStr)) {
					processCommentDetailInfoData(jsonStr);
				}
				loadingState.showLoadSuccessState();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e(arg1);
				loadingState.showLoadFailedState();
			}
		});
	}

	/**
	 * The body is parsed as a single RecreationListItem holding the post detail, its images and
	 * its liker icons. A missing detail, or one with CommentInfoID 0 or less, is treated as
	 * deleted: a toast is shown and the activity finishes.
	 */
	private void processCommentDetailInfoData(String jsonStr) {
		Gson g = new Gson();
		
		currentRecreationInfo = g.fromJson(jsonStr, RecreationListItem.class);
		currentCommentDetail = currentRecreationInfo.GetCommentInfoList;
		imgDatas =  currentRecreationInfo.ImageList;
		if (currentCommentDetail != null && currentCommentDetail.CommentInfoID > 0) {
			fillDatas();
			// Reply loading and the view report both read currentCommentDetail, which is set just
			// above.
			reloadCommentData();
			sendHotToServer();
		} else {
			Toast.makeText(RecreationDetailAct.this, "该话题已经被删除...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Removal is notified from position 1 because position 0 is the header; with 8 loaded replies,
	 * positions 1 to 8 are removed. isLoadingMore is reset as well, so the page-1 fetch runs even
	 * if an earlier page request is still pending.
	 */
	private void reloadCommentData() {
		int removedCount = adapter.getDatas().size();
		adapter.getDatas().clear();
		adapter.notifyItemRangeRemoved(1, removedCount);
		isNotMore = false;
		isLoadingMore = false;
		page = 1;
		getCommenDataForNet();
	}

	/**
	 * The in-flight and end-of-list guards live in getCommenDataForNet, so this call may do
	 * nothing.
	 */
	private void loadMore() {
		getCommenDataForNet();
	}

	/**
	 * Requests reply page `page` for the post, whose id is sent as a string under IsType.
	 */
	private void getCommenDataForNet() {
		if (!isLoadingMore && !isNotMore) {
			isLoadingMore = true;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("IsType", "" + currentCommentDetail.CommentInfoID);
			params.put("PageIndex", page);
			params.put("PageSize", DEFAULT_PAGE_SIZE);
			if (currentUser != null) {
				params.put("AccountID", currentUser.getAccountID());
			}
			HttpManager.sendPostRequestByCallBack("http://service.example/api/GetCommentReplyInfo2", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					LogUtils.d(result);
					if (!TextUtils.isEmpty(result)) {
						processCommentData(result);
					}
					// Cleared even for an empty body, which leaves page and isNotMore unchanged,
					// so the next scroll requests the same page again.
					isLoadingMore = false;
				}

				@Override
				public void onFailure(HttpException arg0, String msg) {
					LogUtils.e(msg);
					isLoadingMore = false;
				}
			});
		}
	}

	/**
	 * Parses a JSON array of replies. With a page size of 8, a page of 8 is appended and page
	 * advances; a page of 5 is appended and sets isNotMore; a null or empty list only sets
	 * isNotMore.
	 */
	private void processCommentData(String result) {
		Gson g = new Gson();
		List<FirstReply> fReply = g.fromJson(result, new TypeToken<List<FirstReply>>() {
		}.getType());
		if (fReply != null && fReply.size() > 0) {
			if (fReply.size() < DEFAULT_PAGE_SIZE) {
				isNotMore = true;
			}
			adapter.addData(fReply);
			page++;
		} else {
			isNotMore = true;
		}
	}

	/**
	 * onActivityResult refreshes the user after a successful login.
	 */
	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(RecreationDetailAct.this, LoginAct.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login changes the delete/report choice. Delete is shown only when the
		// user's account id string equals the post's AccountID and IsOwner is 1; otherwise report
		// is shown.
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser != null && currentUser.getAccountID().equals("" + currentCommentDetail.AccountID)&&currentCommentDetail.IsOwner==1) {
				btnDelete.setVisibility(View.VISIBLE);
				btnJubao.setVisibility(View.GONE);
			} else {
				btnJubao.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing before the activity is torn down.
		dismissDeleteDialog();
		super.onDestroy();
	}

	private void showDeleteDialog() {
		initDeleteDialog();
		deleteDialog.showDeleDialog();
	}

	private void showReportDialog() {
		initDeleteDialog();
		deleteDialog.showReportDialog();
	}

	/**
	 * The dialog keeps the post id and account id it was created with; later calls reuse it
	 * unchanged.
	 */
	private void initDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new DeleteCommentChooseDialog(this, currentCommentDetail.CommentInfoID, currentUser.getAccountID());
		}
	}

	/**
	 * Only a showing dialog is dismissed and cleared; a hidden one keeps its reference.
	 */
	private void dismissDeleteDialog() {
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}

	/**
	 * Target of the next reply: post id, parent reply id and the account being answered. fillDatas
	 * and a header tap point them at the post, a reply row's button points them at that reply, and
	 * sendComment2Server reads them.
	 */
	private int				plCommentInfoID;
	private int				plParentReplyInfoID;
	private int				plReplyAccountID;

	private void fillDatas() {
		if (currentCommentDetail != null) {
			plParentReplyInfoID = currentCommentDetail.ReplyInfoID;
			plReplyAccountID = currentCommentDetail.AccountID;
			plCommentInfoID = currentCommentDetail.CommentInfoID;
			userView.fillDataInfo(currentCommentDetail.AccountID, currentCommentDetail.IconPath, currentCommentDetail.AccountName, currentCommentDetail.UserTime);
			// The post's int AccountID is turned into a string to compare with getAccountID; both
			// this match and IsOwner 1 are needed to offer delete.
			if (currentUser != null && currentUser.getAccountID().equals("" + currentCommentDetail.AccountID)&&currentCommentDetail.IsOwner==1) {
				btnDelete.setVisibility(View.VISIBLE);
				btnJubao.setVisibility(View.GONE);
			} else {
				btnJubao.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
			}

			tvZan.setText(MyUtils.int2W(currentCommentDetail.FavourableCount));
			tvComment.setText(MyUtils.int2W(currentCommentDetail.ReplyCount) + "条回复");
			// The selected state set here decides in onClick whether a tap likes or unlikes.
			if (currentCommentDetail.IsAttent == 1) {// 已点赞
				btnDianZan.setSelected(true);
			} else {
				btnDianZan.setSelected(false);
			}

			// When the post belongs to a named circle, its object fields are rewritten in place.
			// For example, ComCirID 12 with ComCirName "Foo" yields the title "# Foo", linking to
			// type 6 with id 12.
			if (currentCommentDetail.ComCirID > 0 && !TextUtils.isEmpty(currentCommentDetail.ComCirName)) {
				currentCommentDetail.ObjectType = 6;
				currentCommentDetail.ObjectID = currentCommentDetail.ComCirID;
				currentCommentDetail.Title = currentCommentDetail.ComCirName;
			}
			// Cleared first because the title is built with append.
			tvTitle.setText("");
			// A title appears only for ObjectType 1 or more with a non-empty Title; otherwise the
			// text stays empty.
			if (currentCommentDetail.ObjectType >= 1) {
				String title = currentCommentDetail.Title;
				if (!TextUtils.isEmpty(title)) {
					tvTitle.setVisibility(View.VISIBLE);
					title = "# " + title;
					SpannableString span = new SpannableString(title);
					// The whole "# title" text is one clickable span; LinkMovementMethod is what
					// lets a ClickableSpan receive taps.
					span.setSpan(new ShuoMClickableSpan(currentCommentDetail.ObjectType, currentCommentDetail.ObjectID,currentCommentDetail.CommodityVersion, this), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tvTitle.append(span);
					tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			// Empty content leaves tvDesc as laid out.
			if (!TextUtils.isEmpty(currentCommentDetail.Content)) {
				tvDesc.setText(currentCommentDetail.Content);
			}
			// Tapping the header points the reply target back at the post, after a reply row may
			// have pointed it elsewhere.
			topView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyUtils.showOrHiddenKeyboard();
					if (currentCommentDetail != null && edit != null) {
						edit.setHint("回复");
						edit.setFocusable(true);
						edit.setFocusableInTouchMode(true);
						edit.requestFocus();
						plParentReplyInfoID = currentCommentDetail.ReplyInfoID;
						plReplyAccountID = currentCommentDetail.AccountID;
						plCommentInfoID = currentCommentDetail.CommentInfoID;
					}
				}
			});
		}
		// Liker icons come from the response root, not from the detail object.
		List<RecreationListItem.incoList> icons = currentRecreationInfo.incoList;
		addIconList(icons);
		// Each image view is sized before its bitmap loads: width bigImageWeight and height scaled
		// by Height/Width. For example, a 600x400 image at width 990 gets a height of 990*400/600
		// = 660px, with 10dp margins above and below, and FIT_XY stretches the bitmap into that
		// box.
		if (imgDatas != null && imgDatas.size() != 0) {
			llImgs.setVisibility(View.VISIBLE);
			for (final RecreationListItem.ImageList iu : imgDatas) {
				final ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bigImageWeight, (int) ((double) iu.Height / iu.Width * bigImageWeight));
				params.setMargins(0, MyUtils.dip2px(10), 0, MyUtils.dip2px(10));
				iv.setLayoutParams(params);
				llImgs.addView(iv);
				BitmapManager.loadImage(iu.ImgUrl, iu.Width, iu.Height, new BitmapManager.BitmapLoadCall() {

					@Override
					public void onLoadCompleted(String uri, Bitmap bitmap) {
						iv.setImageBitmap(bitmap);
					}
				});
			}
		} else {
			llImgs.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the liker icon row from scratch and hides it for a null or empty list. Each icon's
	 * tag is the liker's account id, and its click opens that user's card through onClick.
	 */
	private void addIconList(List<RecreationListItem.incoList> icons) {
		llZanManIconLL.removeAllViews();
		if (icons != null && icons.size() != 0) {
			llZanManIconLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < icons.size(); i++) {
				RecreationListItem.incoList icon = icons.get(i);
				ImageView iv = (ImageView) LayoutInflater.from(this).inflate(R.layout.list_item_user_icon_zan, llZanManIconLL, false);
				iv.setTag(Integer.valueOf(icon.AccountID));
				BitmapManager.displayImageView(iv, icon.IconPath);
				iv.setOnClickListener(this);
				llZanManIconLL.addView(iv);
			}
		} else {
			llZanManIconLL.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("话题");
		topBar.setBackVisibility(true);
		// The back button's clicks reach onClick, which matches the top_bar_back id.
		topBar.setOnBackListener(this);
	}

	/**
	 * Dispatches by view id. Like and send re-read the current user from the database before
	 * checking it, while delete and report use the stored currentUser.
	 */
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.top_bar_back) {
			onBackPressed();
		} else if (clickId == R.id.list_item_recreation_hui_dian_zan) {
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {
				// A selected button means the post is already liked, so the tap unlikes it.
				if (v.isSelected()) {
					cannelDianZanUser();
				} else {
					sendDianZanToServer();
				}
			}
		} else if (clickId == R.id.list_item_recreation_delete) {
			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {
				showDeleteDialog();
			}
		} else if (clickId == R.id.list_item_recreation_jubao) {
			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {
				showReportDialog();
			}
		} else if (clickId == R.id.list_item_recreation_hui_send_btn) {
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {
				String content = edit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					sendComment2Server(content);
				}
			}
		} else if (clickId == R.id.list_item_user_icon_zan_user_icon) {
			// The tag was stored as an Integer in addIconList.
			int userId = (Integer) v.getTag();
			SkipPageManager.toUserInfoCard(this, userId);
		}
	}

	/**
	 * Posts a reply to the target held in the pl* fields, and the input is cleared as soon as the
	 * request is made. Only Flag 1 counts as success; it reloads the replies from page 1 and bumps
	 * the reply count. Any other body, including an empty one, shows the failure toast.
	 */
	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());
		edit.setText("");
		HttpManager.sendPostRequestByCallBack("http://service.example/api/ReplyComment", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responInfo) {
				String result = responInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result)) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(result, ResponseBean.class);
					if (1 == bean.Flag) {
						MyUtils.showOrHiddenKeyboard();
						Toast.makeText(RecreationDetailAct.this, "评论成功", Toast.LENGTH_SHORT).show();
						reloadCommentData();
						sendReCommentCountToServer();
						return;
					}
				}
				Toast.makeText(RecreationDetailAct.this, "评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				LogUtils.e(msg);
				Toast.makeText(RecreationDetailAct.this, "网络异常,评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The like button is disabled while the request runs and re-enabled in both callbacks, so
	 * double taps cannot send twice. Code "1" selects the button and increments the count locally,
	 * and unknown codes show a toast. An empty body only re-enables the button.
	 */
	private void sendDianZanToServer() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", currentCommentDetail.CommentInfoID);
		params.put("OperateAccountID", currentCommentDetail.AccountID);
		params.put("AccountID", currentUser.getAccountID());
		btnDianZan.setEnabled(false);
		HttpManager.sendPostRequestByCallBack("http://service.example/api/FavourableComment", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson g = new Gson();
					ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
					if ("1".equals(bean.Code)) {
						btnDianZan.setSelected(true);
						currentCommentDetail.FavourableCount++;
						tvZan.setText(MyUtils.int2W(currentCommentDetail.FavourableCount));
					} else if ("-1".equals(bean.Code)) {// 说明已经点赞过
						Toast.makeText(RecreationDetailAct.this, "已赞过了", Toast.LENGTH_SHORT).show();
						btnDianZan.setSelected(true);
					} else {
						Toast.makeText(RecreationDetailAct.this, "网络异常,点赞失败", Toast.LENGTH_SHORT).show();
					}
				}
				btnDianZan.setEnabled(true);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RecreationDetailAct.this, "网络异常,点赞失败", Toast.LENGTH_SHORT).show();
				btnDianZan.setEnabled(true);
			}
		});
	}

	/**
	 * Code "0" is treated as failure; any other code counts as success, which deselects the button
	 * and decrements the count locally.
	 */
	private void cannelDianZanUser() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Type", "Z");
		params.put("ObjectID", "" + currentCommentDetail.CommentInfoID);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.example/api/CannelOperate", params, new HttpManager.JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				if ("0".equals(bean.Code)) {
					Toast.makeText(RecreationDetailAct.this, "网络异常,取消点赞失败", Toast.LENGTH_SHORT).show();
				} else {
					btnDianZan.setSelected(false);
					currentCommentDetail.FavourableCount--;
					tvZan.setText(MyUtils.int2W(currentCommentDetail.FavourableCount));
				}
			}
		});
	}

	/**
	 * Reports the post with Type "C" and no result handling; called once per successful detail
	 * load.
	 */
	private void sendHotToServer() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Type", "C");
		params.put("ObjectID", currentCommentDetail.CommentInfoID);
		HttpManager.sendPostRequest("http://service.example/api/UpdateCommentLevel", params, null);
	}

	/**
	 * Same endpoint with Type "R" after a successful reply; the local count is bumped without
	 * waiting for the server.
	 */
	private void sendReCommentCountToServer() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Type", "R");
		params.put("ObjectID", currentCommentDetail.CommentInfoID);
		HttpManager.sendPostRequest("http://service.example/api/UpdateCommentLevel", params, null);
		currentCommentDetail.ReplyCount++;
		tvComment.setText(MyUtils.int2W(currentCommentDetail.ReplyCount) + "条回复");
	}

	/**
	 * Delete link on a reply the user owns, holding the reply id and the adapter position at bind
	 * time.
	 */
	class ItemShuoMClickableSpan extends ClickableSpan {
		private int	objectId;
		private int	position;

		public ItemShuoMClickableSpan(int objectId, int position) {
			this.objectId = objectId;
			this.position = position;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(MyUtils.getColor(R.color.blue_6d));
			ds.setTextSize(30);
		}

		// 点击文字触发事件
		@Override
		public void onClick(View widget) {
			// The row is removed right away without waiting for the server. position - 1 turns the
			// adapter position into a data index, since the header sits at 0, and
			// notifyDataSetChanged rebinds every row so the remaining spans get fresh positions.
			deleteCommentReplyForNet(objectId);
			adapter.getDatas().remove(position - 1);
			adapter.notifyDataSetChanged();
		}

	}

	private void findViews() {
		// The header is inflated once here and given to the adapter as the view at position 0;
		// every header field is looked up from it.
		topView = View.inflate(this, R.layout.item_act_recreation_detail_header, null);
		userView = (UserIconInfoView) topView.findViewById(R.id.list_item_recreation_head);
		tvZan = (TextView) topView.findViewById(R.id.list_item_recreation_zan);
		tvComment = (TextView) topView.findViewById(R.id.list_item_recreation_comments);
		tvDesc = (TextView) topView.findViewById(R.id.list_item_recreation_text_desc);
		tvTitle = (TextView) topView.findViewById(R.id.list_item_recreation_text_title);
		llImgs = (LinearLayout) topView.findViewById(R.id.list_item_recreation_imgs);
		btnDelete = topView.findViewById(R.id.list_item_recreation_delete);
		btnJubao = topView.findViewById(R.id.list_item_recreation_jubao);
		llZanManIconLL = (LinearLayout) topView.findViewById(R.id.list_item_recreation_center_zan_man_icon_ll);
		llContent = findViewById(R.id.act_recreation_detail_content_ll);
		rv = (RecyclerView) findViewById(R.id.act_recreation_detail_recycler);
		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(linearLayoutManager);
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The next page loads when the last visible position reaches the second-to-last
				// item while scrolling down. For example, a header plus 8 replies makes 9 items,
				// so position 7 or more with dy > 0 loads page 2.
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();  
                int totalItemCount = linearLayoutManager.getItemCount(); 
                //加1代表有个头部view
                if (lastVisibleItem >= totalItemCount - 1-1 && dy > 0) {  
                    if (!isLoadingMore) {  
                    	loadMore();
                    }  
                } 
			}
		});
		adapter = new RecreationDetailAdapter();
		rv.setAdapter(adapter);
		btnDianZan = (ImageView) findViewById(R.id.list_item_recreation_hui_dian_zan);
		btnSendBtn = findViewById(R.id.list_item_recreation_hui_send_btn);
		edit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		loadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		loadingState.setOnReloadingListener(this);
	}

	/**
	 * The row is already gone from the list when this runs; the callbacks only show a toast on
	 * failure.
	 */
	private void deleteCommentReplyForNet(int currentId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", currentId);
		HttpManager.sendPostRequestByCallBack("http://service.example/api/DeleteCommentReply", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				LogUtils.d(jsonStr);
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				// Any code other than "1" is treated as failure.
				if (!"1".equals(bean.Code)) {
					Toast.makeText(RecreationDetailAct.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(RecreationDetailAct.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Back is wired in initTitleBar and liker icons in addIconList; these four are the bottom-bar
	 * and header buttons.
	 */
	private void setListeners() {
		btnDelete.setOnClickListener(this);
		btnJubao.setOnClickListener(this);
		btnDianZan.setOnClickListener(this);
		btnSendBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_topic_detail)); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_topic_detail)); // 统计页面
	}

	@Override
	public void reloadData() {
		if (currentRecreationInfoID != -1) {
			currentUser = DBManager.newInstance().getCurrentUser();
			getCommentDetailInfoForNet();
		}
	}

	@Override
	public void onLoadingData() {
		// Content is hidden while loading and shown on success; failure leaves it as it is.
		llContent.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		llContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}
	/**
	 * One holder type serves both the header and reply rows; onBindViewHolder never fills the
	 * header holder.
	 */
	class RecreationDetailViewHolder extends RecyclerView.ViewHolder {
		private UserIconInfoView	userView;
		private TextView			tvItemContent;
		private View				btnItemFirstComment;

		public RecreationDetailViewHolder(View view) {
			super(view);
			userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
			tvItemContent = (TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui);
			btnItemFirstComment = view.findViewById(R.id.list_item_recreation_first_comment_hui);
		}

		/**
		 * The "reply to" prefix is added only when the reply answers someone other than the post
		 * author. For example, with post author "A", ReplyUserName "B" gets the prefix, while "A"
		 * or an empty name shows the content alone.
		 */
		public void fillItemData(final FirstReply r, final int position) {
			userView.fillDataInfo(r.AccountID, r.IconPath, r.UserName, r.UserTime);
			String content = "";
			if (TextUtils.isEmpty(r.ReplyUserName) || r.ReplyUserName.equals(currentCommentDetail.AccountName)) {
				content = r.Content;
			} else {
				content = "回复" + r.ReplyUserName + ":" + r.Content;
			}
			tvItemContent.setText(content);
			if(r.IsOwner==1){
				SpannableString span=new SpannableString("  删除");
				// Indices 2 to 4 cover the two characters after the leading spaces, so only the
				// label is clickable.
				span.setSpan(new ItemShuoMClickableSpan(r.ReplyInfoID,position), 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tvItemContent.append(span);
				tvItemContent.setMovementMethod(LinkMovementMethod.getInstance());
				
			}

			// Points the reply target at this reply: its id becomes the parent, and its author
			// becomes the account being answered.
			btnItemFirstComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyUtils.showOrHiddenKeyboard();
					edit.setHint("回复 " + r.UserName + ":");
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
					plParentReplyInfoID = r.ReplyInfoID;
					plReplyAccountID = r.AccountID;
					plCommentInfoID = r.CommentInfoID;

				}
			});
		}
	}

	/**
	 * Position 0 is the header; data index = position - 1, and the item count is datas.size() + 1.
	 */
	class RecreationDetailAdapter extends RecyclerView.Adapter<RecreationDetailViewHolder> {
		private List<FirstReply>	datas	= new ArrayList<FirstReply>();
		private static final int	HEADER_CELL	= 12;


		public void addData(List<FirstReply> tdatas) {
			// The old count already includes the header, so it is exactly where new rows land;
			// with 8 replies the count is 9, and the next page inserts from 9.
			int insertStart = getItemCount();
			datas.addAll(tdatas);
			notifyItemRangeInserted(insertStart, tdatas.size());
		}

		public List<FirstReply> getDatas() {
			return datas;
		}

		@Override
		public void onBindViewHolder(RecreationDetailViewHolder vh, int position) {
			if (getItemViewType(position) != HEADER_CELL) {
					vh.fillItemData(datas.get(position - 1), position);
			}
		}

		@Override
		public RecreationDetailViewHolder onCreateViewHolder(ViewGroup vh, int type) {
			View view;
			if (type == HEADER_CELL) {
				view = topView;
			} else {
				view = View.inflate(RecreationDetailAct.this, R.layout.list_item_recreation_detail_hui, null);
			}
			return new RecreationDetailViewHolder(view);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return HEADER_CELL;
			} else {
				// Non-header positions get the default view type, which differs from HEADER_CELL.
				return super.getItemViewType(position);
			}
		}

		@Override
		public int getItemCount() {
			return datas.size() + 1 + 0;
		}
	}
}
