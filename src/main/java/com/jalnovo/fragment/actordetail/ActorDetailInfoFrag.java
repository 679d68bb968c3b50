/*
 * Shows an actor's detail tab: one adapter is filled by three independent requests, started lazily
 * in initDataForLazy, each setting its own section when its reply arrives. initView reads the
 * actor from the arguments and wires the views and listeners, and initData creates the adapter,
 * which the lazy requests need. The fragment also lets the user reply to a comment. The adapter
 * reports the reply target through notifyReplyCommentInfoChange, which stores the ids and toggles
 * the keyboard. The keyboard listener then shows the reply box, and the send button posts the
 * reply with the stored ids and reloads the comments on success. onActivityResult refreshes the
 * logged-in user after login and reloads the comments after a new post.
 */
package com.jalnovo.fragment.actordetail;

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
import com.jalnovo.NewActorDetailAct;
import com.jalnovo.R;
import com.jalnovo.adapter.ActorDetailInfoAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.LifeTypeActorsInfo;
import com.jalnovo.bean.NewCommenMovieBean;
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

public class ActorDetailInfoFrag extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, View.OnClickListener, KeyboardLayout.onKybdsChangeListener,ReplyCommentInfoDelegate {

	private static final String KEY_POSITION = "key_position";
	private static final String KEY_ACTOR_INFO = "key_movie_info";
	private ListView mListView;
	private KeyboardLayout keyView;
	private View commentEditLL;
	private View btnCommentSend;// 发送hui评论的按钮
	private EditText commentEdit;// hui评论的输入框
	private ActorDetailInfoAdapter adapter;
	/**
	 * These three reply-target ids stay 0 until the adapter reports a target; sendComment2Server
	 * sends whatever is stored at that moment.
	 */
	private int plCommentInfoID;// ##作品热评id ## 动态热评id
	private int plParentReplyInfoID;// ##父评论信息id
	private int plReplyAccountID;// ##回复者Id ## 回复者Id
	private ActorsInfo actorInfo;
	private View btnTopic;
	private User currentUser;
	/**
	 * The actor's ActorInfoID, used as the id in every request this fragment makes.
	 */
	private int currentObjectId;
	

	private int mPosition;

	public static ScrollTabHolderFragment newInstance(ActorsInfo actorInfo,
			int position) {
		ActorDetailInfoFrag f = new ActorDetailInfoFrag();
		Bundle b = new Bundle();
		b.putSerializable(KEY_ACTOR_INFO, actorInfo);
		b.putInt(KEY_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		Bundle arguments = getArguments();
		actorInfo = (ActorsInfo) arguments
				.getSerializable(KEY_ACTOR_INFO);
			
		mPosition = arguments.getInt(KEY_POSITION);
		View view;
		// Without an actor in the arguments no view is built, and the listeners are not set.
		if(actorInfo == null){
			return null;
		}	
		currentObjectId = actorInfo.Detail.ActorInfoID;
		view = findViews(inflater);
		
		setListener();
		
		return view;
	}

	@SuppressLint("InflateParams")
	private View findViews(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_actor_movie_detail_info,null);
		keyView = (KeyboardLayout) view.findViewById(R.id.act_movie_actors_detail_keyborad);
		mListView = (ListView) view.findViewById(R.id.act_actors_movie_list_view);
		
		// The placeholder header takes list position 0, so adjustScroll aligns position 1 with the
		// shared header.
		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView,false);
		mListView.addHeaderView(placeHolderView);
		
		btnTopic = view.findViewById(R.id.act_actors_movie_commen_btn);//发表影评按钮
		
		commentEditLL = view.findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) view.findViewById(R.id.list_item_recreation_hui_edit);
		btnCommentSend = view.findViewById(R.id.list_item_recreation_hui_send_btn);// 发送按钮，触动要评论状态
		return view;
	}
	
	private void setListener(){
		btnTopic.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		keyView.setOnkbdStateListener(this);
	}
	
	@Override
	public void initData() {
		mListView.setOnScrollListener(this);
		adapter = new ActorDetailInfoAdapter(activity);
		adapter.setOnReplyCommentInfoListener(this);
		// The cast requires the hosting activity to be NewActorDetailAct; any other host throws
		// ClassCastException here.
		adapter.setOnShowPhotoDelegate((NewActorDetailAct)activity);
		adapter.setActorInfo(actorInfo);
		mListView.setAdapter(adapter);
		
	}

	/**
	 * The three requests run independently and may finish in any order; each one fills only its
	 * own section of the adapter.
	 */
	@Override
	protected void initDataForLazy() {
		// 获取电影截图数据
		getMovieScreenShotDataForNet();
		
		//获取同类人生数据
		getLifeTypeDataForNet();

		// 获取评论数据
		getCommenDataForNet();
		
	}
	
	//获取电影截图数据
	private void getMovieScreenShotDataForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", currentObjectId + "");
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetActorImageListByID",
				map, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d(result);// 测试
						// An empty body or an empty JSON array leaves the adapter's existing list
						// untouched.
						if (!TextUtils.isEmpty(result)
								&& !"[]".equals(result)) {
							Gson g = new Gson();
							List<String> imgList = g.fromJson(result,
									new TypeToken<List<String>>() {
									}.getType());
							adapter.setScreenshot(imgList);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {

					}
				});
	}
	
	//获取同类人生影评
	private void getLifeTypeDataForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", currentObjectId + "");
		// Only a success handler is supplied here, and the parsed list is handed straight to the
		// adapter.
		HttpManager.sendPostRequest("http://service.app.example/api/GetSimilarActorInfo",
				map, new HttpManager.JsonResult() {

					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						List<LifeTypeActorsInfo>similarMovies = g.fromJson(jsonStr,
								new TypeToken<List<LifeTypeActorsInfo>>() {
								}.getType());
						
						adapter.setSimilarMovies(similarMovies);
					}

					
				
		});
		
		
	}
	
	//获取作品评论
	private void getCommenDataForNet() {
		Map<String, Object> param = new HashMap<String, Object>();
		// TypeID and ObjectID are sent as ints while the paging values are strings; only the first
		// 3 comments are fetched.
		param.put("TypeID", 3);// 作品的typeID为3
		param.put("ObjectID", currentObjectId);
		param.put("PageIndex", "1");
		param.put("PageSize", "3");
		HttpManager.sendPostRequestByCallBack(
				"http://service.app.example/api/GetObjectCommentInfoList2", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d("获取作品评论: " + result);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							List<NewCommenMovieBean> commenDatas = g.fromJson(result,
									new TypeToken<List<NewCommenMovieBean>>() {
									}.getType());
							adapter.setCommenDatas(commenDatas);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.d( msg);
					}
				});
	}

	@Override
	public void adjustScroll(int scrollHeight) {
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
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 评论的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_hui_send_btn:
			// Checks run in order: network, actor, logged-in user, then non-empty text. A missing
			// user opens login for a result, so the user must press send again after returning.
			if (!NetUtil.checkNet()) {
				Toast.makeText(activity, R.string.setting_check_net,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (actorInfo == null) {
				return;
			}

			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser == null) {
				SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
				return;
			}

			String content = commentEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}

			// 向服务器发送评论数据
			sendComment2Server(content);

			break;
		case R.id.act_actors_movie_commen_btn:// 发表影评
			if (actorInfo == null) {
				return;
			}
			// Opens the post screen with the same type id 3 used for the comment query;
			// onActivityResult reloads comments when it returns.
			SkipPageManager.toSendTopicActForResult(this,
					3, actorInfo.Detail.ActorInfoID);
			break;

		default:
			break;
		}
	}

	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		// currentUser is non-null here because onClick returns earlier when no user is stored.
		params.put("AccountID", currentUser.getAccountID());
		// The input is cleared before the request is sent, so the typed text is gone even if the
		// post fails.
		commentEdit.setText("");
		HttpManager.sendPostRequestByCallBack(
				"http://service.app.example/api/ReplyComment", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d( result);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							ResponseBean responseBean = g.fromJson(result,
									ResponseBean.class);
							// Flag 1 means accepted: the keyboard is toggled, a toast is shown and
							// the comments are reloaded. Any other flag, or an empty body, falls
							// through to the failure toast.
							if (1 == responseBean.Flag) {
								MyUtils.showOrHiddenKeyboard();
								Toast.makeText(activity, "评论成功",Toast.LENGTH_SHORT).show();
								getCommenDataForNet();
								return;
							}
						}
						Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e(msg);
						Toast.makeText(activity, "网络异常,评论失败", Toast.LENGTH_SHORT)
						.show();
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result is recognised by resultCode and only refreshes currentUser, without
		// calling super; other results check requestCode for a finished post before delegating to
		// super.
		if (SkipPageManager.isLoginActByUserSignInFrgForResultByResultCode(resultCode)) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			if (SkipPageManager.isSendTopicActForResultByRequestCode(requestCode)) {
				getCommenDataForNet();//获取最新的影评数据
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 根据键盘的弹出和隐藏做自身的改变，如：你输入文章回复评论的时候，
	// 键盘弹出且 BaseActvity.windowHeight - curBottom > BaseActvity.windowHeight / 3
	// 时把我们的回复评论编辑框显示到键盘的上面
	@Override
	public void onKeyBoardStateChange(int state, int curBottom) {
		switch (state) {
		case KeyboardLayout.KEYBOARD_STATE_SHOW:// 键盘弹出
			// The reply box is shown only when the keyboard covers more than a third of the
			// window, e.g. window 1800 and curBottom 1000 gives 800 > 600.
			if (BaseActvity.windowHeight - curBottom > BaseActvity.windowHeight / 3) {
				btnTopic.setVisibility(View.GONE);
				commentEditLL.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();
			}
			break;
		case KeyboardLayout.KEYBOARD_STATE_HIDE:// 键盘隐藏
			btnTopic.setVisibility(View.VISIBLE);
			// Hiding the keyboard resets the text and hint, removing a reply hint set by
			// notifyReplyCommentInfoChange; the stored reply ids are kept.
			commentEdit.setText("");
			commentEdit.setHint(R.string.comment_edit_hint);
			commentEditLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	/**
	 * 接收adapter中点击回复时传来的参数
	 */
	@Override
	public void notifyReplyCommentInfoChange(int plCommentInfoID,
			int plParentReplyInfoID, int plReplyAccountID, String accountName) {
		// Toggling the keyboard open fires onKeyBoardStateChange, which reveals the reply box that
		// now shows this hint; the ids are stored for the next send.
		MyUtils.showOrHiddenKeyboard();// 切换键盘显示状态
		commentEdit.setHint("回复 " + accountName + ":");
		this.plCommentInfoID = plCommentInfoID;
		this.plParentReplyInfoID = plParentReplyInfoID;
		this.plReplyAccountID = plReplyAccountID;
		
	}
	
}
