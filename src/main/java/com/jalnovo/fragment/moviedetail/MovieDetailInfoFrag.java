/*
 * Shows a production's detail tab: a list whose adapter gets screenshots, similar productions and
 * a page of comments from the server, plus an input bar for replying to a comment. newInstance
 * stores the production and tab position as arguments, and initView reads them back; it must
 * succeed before initData wires the adapter. initDataForLazy then sends three separate POST
 * requests, and each one hands its parsed list to the adapter. notifyReplyCommentInfoChange,
 * called through the adapter, saves the reply target, and sendComment2Server reads it when send is
 * tapped. Keyboard show and hide events switch between the topic button and the input bar.
 */
package com.jalnovo.fragment.moviedetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.NewMovieDetailAct;
import com.jalnovo.R;
import com.jalnovo.adapter.MovieDetailInfoAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.listener.ReplyCommentInfoDelegate;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.scrolltab.ScrollTabHolderFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*** 作品详情(详情) */
public class MovieDetailInfoFrag extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, View.OnClickListener, KeyboardLayout.onKybdsChangeListener,
		ReplyCommentInfoDelegate {

	private MovieDetailInfoAdapter adapter;
	private ListView mListView;
	private KeyboardLayout keyView;
	private View btnTopic;
	private View btnCommentSend;
	/**
	 * 评论输入框布局
	 */
	private View commentEditLL;
	private EditText commentEdit;
	/**
	 * These reply-target ids are set by notifyReplyCommentInfoChange and sent unchanged by
	 * sendComment2Server. They start at 0 and are never cleared, so a later send reuses the last
	 * target.
	 */
	private int plCommentInfoID;
	private int plParentReplyInfoID;
	private int plReplyAccountID;

	private static final String KEY_POSITION = "key_position";
	private static final String KEY_MOVIE_INFO = "key_movie_info";

	/**
	 * Copied from movieInfo.Detail.ProductionInfoID in initView, and used as the id or ObjectID
	 * for all three fetches.
	 */
	private int currentObjectId;

	/**
	 * The tab index, passed on to mScrollTabHolder.onScroll so the holder can tell which tab
	 * scrolled.
	 */
	private int mPosition;
	private User currentUser;

	private ProductionInfo movieInfo;

	/**
	 * Puts the production (as a Serializable) and the tab position into the arguments bundle that
	 * initView reads back.
	 */
	public static ScrollTabHolderFragment newInstance(ProductionInfo movieInfo, int position) {
		MovieDetailInfoFrag f = new MovieDetailInfoFrag();
		Bundle b = new Bundle();
		b.putSerializable(KEY_MOVIE_INFO, movieInfo);
		b.putInt(KEY_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		Bundle args = getArguments();
		movieInfo = (ProductionInfo) args.getSerializable(KEY_MOVIE_INFO);
		mPosition = args.getInt(KEY_POSITION);

		// With no production it returns null before findViews and setListener run, so every view
		// field stays null.
		if (movieInfo == null) {
			return null;
		} else {
			currentObjectId = movieInfo.Detail.ProductionInfoID;
		}
		View v = findViews(inflater);
		setListener();
		return v;
	}

	@SuppressLint("InflateParams")
	private View findViews(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.frag_actor_movie_detail_info, null);
		keyView = (KeyboardLayout) v.findViewById(R.id.act_movie_actors_detail_keyborad);
		mListView = ((ListView) v.findViewById(R.id.act_actors_movie_list_view));

        // The placeholder header takes list position 0, which is why adjustScroll aims at position
        // 1 for the first real row.
        View placeholderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        mListView.addHeaderView(placeholderView);

        btnTopic = v.findViewById(R.id.act_actors_movie_commen_btn);
		commentEditLL = v.findViewById(R.id.list_item_recreation_hui_edit_ll);

		commentEdit = ((EditText) v.findViewById(R.id.list_item_recreation_hui_edit));
		btnCommentSend = v.findViewById(R.id.list_item_recreation_hui_send_btn);
		return v;
	}

	private void setListener() {
		btnTopic.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		keyView.setOnkbdStateListener(this);
	}

	@Override
	public void initData() {
		mListView.setOnScrollListener(this);
		adapter = new MovieDetailInfoAdapter(activity);
		adapter.setOnReplyCommentInfoListener(this);
		// This cast needs the host activity to be a NewMovieDetailAct; any other host throws
		// ClassCastException here.
		adapter.setOnShowPhotoDelegate((NewMovieDetailAct) activity);
		adapter.setMovieInfo(movieInfo);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initDataForLazy() {
		// 网络请求数据
		getMovieScreenShotDataForNet();
		getLifeTypeDataForNet();
		getCommenDataForNet();
	}

	/** 获取电影剧照 */
	private void getMovieScreenShotDataForNet() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", currentObjectId + "");

		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetProductionImageListByID/", paramsMap, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result);
				// An empty body or a literal "[]" skips the adapter update, so any screenshots
				// already set stay in place.
				if (TextUtils.isEmpty(result) || "[]".equals(result)) {
					return;
				}
				Gson gson = new Gson();
				List<String> screenshot = gson.fromJson(result, new TypeToken<List<String>>() {

				}.getType());
				adapter.setScreenshot(screenshot);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

    /**
	 * 获取同类影片(生活类型)
	 */
	private void getLifeTypeDataForNet() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", currentObjectId + "");

		// Only a success callback is given, so a failed request leaves the similar-productions
		// list as it was.
		HttpManager.sendPostRequest("http://service.example/api/GetSimilarProductionInfoList", paramsMap, new HttpManager.JsonResult() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
                List<LifeTypeProductionInfo> lifeTypeProductions = gson.fromJson(result, new TypeToken<List<LifeTypeProductionInfo>>() {

				}.getType());
				adapter.setSimilarMovies(lifeTypeProductions);
			}
		});
	}

    /**
	 * 获取评论数据
	 */
	private void getCommenDataForNet() {
		Map<String, Object> param = new HashMap<String, Object>();
		// TypeID 2 is the same type value passed when opening the topic page. Only page 1 with a
		// size of 3 is requested, so at most three comments are fetched here.
		param.put("TypeID", 2);
		param.put("ObjectID", currentObjectId);
		param.put("PageIndex", "1");
		param.put("PageSize", "3");

		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetObjectCommentInfoList2", param, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d("获取作品评论: " + result);
				// An empty body keeps whatever comments the adapter already holds; otherwise the
				// parsed list goes to setCommenDatas.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					List<NewCommenMovieBean> commenDatas = gson.fromJson(result, new TypeToken<List<NewCommenMovieBean>>() {

					}.getType());
						adapter.setCommenDatas(commenDatas);
					}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d(msg);
			}
		});
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// It repositions only when scrollHeight is non-zero or the placeholder row is still
		// visible. For example, scrollHeight 0 with first visible position 4 does nothing, so a
		// tab scrolled past the header keeps its place. Otherwise row 1 is put scrollHeight pixels
		// from the top.
		if (scrollHeight != 0 || mListView.getFirstVisiblePosition() < 1) {
			mListView.setSelectionFromTop(1, scrollHeight);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null) {
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_hui_send_btn:
			// Checks run in order (network, production, logged-in user, non-empty text), and the
			// first failure stops the send.
			if (!NetUtil.checkNet()) {
				Toast.makeText(activity, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
				return;
			}

			if (movieInfo == null) {
				return;
			}
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser == null) {
				// Login opens for a result. onActivityResult refreshes currentUser, and the user
				// must tap send again.
				SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
				return;
			}
			String Content = commentEdit.getText().toString();
			if (TextUtils.isEmpty(Content)) {
				Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// 上传数据到服务器
			sendComment2Server(Content);
			break;
		case R.id.act_actors_movie_commen_btn:
			if (movieInfo == null) {
				return;
			}
			SkipPageManager.toSendTopicActForResult(this, 2, movieInfo.Detail.ProductionInfoID);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传评论内容到服务器
	 */
	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());

		// The input is cleared before the request goes out, so the typed text is lost even if the
		// send fails.
		commentEdit.setText("");

		// 开始评论传递到服务器
		HttpManager.sendPostRequestByCallBack("http://service.example/api/ReplyComment", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responInfo) {
				String result = responInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					ResponseBean bean = gson.fromJson(result, ResponseBean.class);
					// A Flag of 1 means success. Any other flag, or an empty body, falls through
					// to the failure toast.
					if (bean.Flag == 1) {
						MyUtils.showOrHiddenKeyboard();
						Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
						// Reloads the comment page so the new reply can appear in the list.
						getCommenDataForNet(); // 重新获取评论数据
						return;
					}
				}
				Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				Toast.makeText(activity, "网络异常,评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result is recognised by its result code alone and returns without calling super.
		// Any other result goes through the topic request-code check and then to super.
		if (SkipPageManager.isLoginActByUserSignInFrgForResultByResultCode(resultCode)) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			if (SkipPageManager.isSendTopicActForResultByRequestCode(requestCode)) { //发帖返回
				// Coming back from the topic page refetches comments, so a newly posted topic can
				// show up.
				getCommenDataForNet(); // 重新获取评论数据
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onKeyBoardStateChange(int state, int bottom) {
		switch (state) {
		case KeyboardLayout.KEYBOARD_STATE_SHOW: // 键盘弹出
			// Only counts as the keyboard when the window shrinks by more than a third. For
			// example, with windowHeight 1800 and bottom 1100, 700 > 600 shows the input box, while bottom
			// 1300 gives 500 and changes nothing.
			if (BaseActvity.windowHeight - bottom > BaseActvity.windowHeight / 3) {
				btnTopic.setVisibility(View.GONE);
				commentEditLL.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
			}
			break;
		case KeyboardLayout.KEYBOARD_STATE_HIDE: // 键盘收起
			// Hiding the keyboard drops any unsent text and resets the hint from "回复 name:" back
			// to the default. The saved reply ids are left unchanged.
			btnTopic.setVisibility(View.VISIBLE);
			commentEdit.setText("");
			commentEdit.setHint(R.string.comment_edit_hint);
			commentEditLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 通知评论信息改变
	 */
	@Override
	public void notifyReplyCommentInfoChange(int plCommentInfoID, int plParentReplyInfoID, int plReplyAccountID, String accountName) {
		// Once the keyboard shrinks the window past the threshold, onKeyBoardStateChange shows the
		// input bar. The hint set below names the account being answered, and the three ids are
		// kept for the next send.
		MyUtils.showOrHiddenKeyboard();
		commentEdit.setHint("回复 " + accountName + ":");
		// 保存别人id,用户回复
		this.plCommentInfoID = plCommentInfoID;
		this.plParentReplyInfoID = plParentReplyInfoID;
		this.plReplyAccountID = plReplyAccountID;
	}

}
