/*
 * Shows a topic detail page in a WebView, loaded from a URL built from the id in the launching
 * Intent, with a native comment list, reply editor, collect toggle and share dialog around it.
 * initView wires the views and WebView client, and initData then reads the extras, starts the page
 * load and fires the collect-status and heat requests, plus a share-info request when no image
 * extra was passed. Every page start refetches comments, which processCommentData rebuilds into
 * commenLL. Tapping a comment or reply stores the reply target in the pl fields that
 * sendComment2Server later posts. The image path, name, description and bitmap come from the
 * extras or the share-info response and feed the share buttons.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.NewCommenMovieBean.GetObjectCommentInfoList;
import com.jalnovo.bean.NewCommenMovieBean.GetObjectReplyList;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.SpecialShareBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.BitmapManager.BitmapLoadCall;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.KeyboardLayout.onKybdsChangeListener;
import com.jalnovo.widget.NormalTopBar;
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
import java.util.Set;

/**
 * Description: 专题详情页 by webview
 */

public class SpecialDetailByWebViewAct extends BaseActvity implements
		OnClickListener, onKybdsChangeListener,
		DataLoadingWaiter.OnReloadingListener {

	/**
	 * Query parameter names read from movieseek links in SpecialWebViewClient; Ver becomes the
	 * page style passed to the commodity detail page.
	 */
	public static final String ARGS_NAME_TYPE = "type";
	public static final String ARGS_NAME_VER = "Ver";
	public static final String ARGS_NAME_ID = "id";
	private WebView wv;
	/**
	 * Intent extra keys read in initData; the id extra is required, and the other three are
	 * optional and can be filled later by getSharedDataForNet.
	 */
	public static final String KEY_SPECIAL_WEBVIEW_STYLE_ID = "special_wv_id";
	public static final String KEY_SPECIAL_WEBVIEW_STYLE_IMG = "special_detail_img";
	public static final String KEY_SPECIAL_WEBVIEW_STYLE_NAME = "SpecialName";
	public static final String KEY_SPECIAL_WEBVIEW_STYLE_DESC = "Description";
	/**
	 * String form of the topic id. It is used as-is in request params, and onClick converts it
	 * with Integer.valueOf before opening the send-topic page.
	 */
	private String currentSpecialDetailId;
	private String currentUrl;
	/**
	 * Read from the is_push extra; onBackPressed uses it together with isTaskRoot to decide
	 * whether to open the welcome page first.
	 */
	private boolean isPush = false;

	private View srcollView;
	/**
	 * Reply target posted by sendComment2Server. The three fields are 0 until a comment or reply
	 * row is tapped, and then they keep the last tapped values.
	 */
	private int plCommentInfoID;
	private int plParentReplyInfoID;
	private int plReplyAccountID;
	private View btnCommen; // 发表评论按钮
	private LinearLayout commenLL;
	private User currentUser;
	private View commentEditLL;
	private EditText commentEdit;
	private View btnCommentSend;
	private NormalTopBar topBar;
	private KeyboardLayout mainView;
	/** 分享 */
	private ShareUtils shareUtils;
	/** 分享选择dialog */
	private ShareChooseDialog shareDialog;
	/** 当前专题题图 */
	private String currentImagePath;
	private String currentSpecialName;
	private String currentSpecialDesc;
	/** 标题栏收藏按钮 */
	private ImageView btnCollect;
	private View tvCommenNotData;
	private DataLoadingWaiter dataLoadingState;
	private NewPhotoViewDialog npd;
	/**
	 * Thumbnail handed to the Weibo and WeChat share calls; it stays null until one of the two
	 * image loads in initData or getSharedDataForNet succeeds.
	 */
	private Bitmap currentBitmap;

	/**
	 * findViews must run before setListeners and before wv is touched, because those fields are
	 * null until then. Image loading is switched off here and switched back on in onPageFinished,
	 * so the page text renders before its images are fetched.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_special_detail_by_webview);
		initTitleBar();
		findViews();
		setListeners();
		WebSettings webSettings = wv.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(false);
		wv.setWebViewClient(new SpecialWebViewClient());
	}

	/**
	 * A missing Intent or an empty id returns before anything loads, leaving the page blank with
	 * no URL, no requests and the share icon hidden.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			currentSpecialDetailId = intent
					.getStringExtra(KEY_SPECIAL_WEBVIEW_STYLE_ID);
			if (TextUtils.isEmpty(currentSpecialDetailId)) {
				return;
			}
		} else {
			return;
		}
		isPush = intent.getBooleanExtra("is_push", false);
		currentUrl = "http://service.app.example/share/SpecialWebDetail?SpecialInfoID="
				+ currentSpecialDetailId;

		currentImagePath = intent.getStringExtra(KEY_SPECIAL_WEBVIEW_STYLE_IMG);
		currentSpecialName = intent
				.getStringExtra(KEY_SPECIAL_WEBVIEW_STYLE_NAME);
		currentSpecialDesc = intent
				.getStringExtra(KEY_SPECIAL_WEBVIEW_STYLE_DESC);

		// Each side is scaled to 120 on its own, so the aspect ratio is not kept: for example, a
		// 240x180 bitmap gets factors 0.5 and about 0.667 and becomes 120x120.
		BitmapManager.loadImage(currentImagePath, 200, 200,
				new BitmapLoadCall() {

					@Override
					public void onLoadCompleted(String uri, Bitmap bitmap) {
						if(bitmap!=null){
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							int newWidth = 120;
							int newHeight = 120;
							// 计算缩放比例
							float scaleWidth = ((float) newWidth) / width;
							float scaleHeight = ((float) newHeight) / height;
							// 取得想要缩放的matrix参数
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 得到新的图片
							currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
									matrix, true);
							// The share icon was hidden in initTitleBar and appears only once a
							// bitmap exists, so the share dialog cannot be opened before
							// currentBitmap is set.
							topBar.setActionImgVisibility(true);
						}
					}
				});

		wv.loadUrl(currentUrl);
		wv.requestFocus();
		getUserIsCollectedForNet(currentSpecialDetailId);
		// 请专题热度加一
		sendSpecialHeat2Server(currentSpecialDetailId);
		// 为了分享.. 需要先获取一些数据..
		if (TextUtils.isEmpty(currentImagePath)) {
			getSharedDataForNet();
		}
	}

	/**
	 * Posts the topic id and takes the image path, title and description from the response. The
	 * loaded bitmap is stored as-is here, without the 120x120 rescale done in initData.
	 */
	private void getSharedDataForNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", currentSpecialDetailId);
		HttpManager.sendPostRequest("http://service.app.example/api/GetObjectSpecialInfo",
				params, new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						SpecialShareBean bean = g.fromJson(jsonStr,
								SpecialShareBean.class);
						currentImagePath = bean.ImgPath;
						currentSpecialName = bean.Title;
						currentSpecialDesc = bean.Description;

						BitmapManager.loadImage(currentImagePath, 200, 200,
								new BitmapLoadCall() {

									@Override
									public void onLoadCompleted(String uri,
											Bitmap bitmap) {
										if (bitmap != null) {
											currentBitmap = bitmap;
											topBar.setActionImgVisibility(true);
										}
									}
								});
					}
				});
	}

	/**
	 * Any open photo dialog is dismissed before the WebView is destroyed and its field cleared,
	 * and only then does the base class run its own teardown.
	 */
	@Override
	protected void onDestroy() {
		dismissPhotoViewDialog();
		wv.destroy();
		wv = null;
		super.onDestroy();
	}

	/**
	 * 初始化头部
	 */
	private void initTitleBar() {
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_special_detail);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		topBar.setActionImgVisibility(false);
		topBar.getIvAction().setImageResource(
				R.drawable.btn_theme_btn_share_seleter);
		btnCollect = topBar.getIvAction2();
		btnCollect.setVisibility(View.VISIBLE);
		btnCollect
				.setImageResource(R.drawable.btn_title_bar_collection_selector);
		btnCollect.setOnClickListener(this);
		topBar.setOnActionImgListener(this);
	}

	/**
	 * When the page was opened from a push and no other activity lies beneath it, the welcome page
	 * is launched before this activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (isTaskRoot() && isPush) {
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();
	}

	/**
	 * Every share target gets the page URL with &isShare=1 appended. QQ and QZone receive the
	 * image path, WeChat and WeChat moments the bitmap, and Weibo the bitmap with the URL folded
	 * into the description text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_hui_send_btn: // 评论发送
			if (!NetUtil.checkNet()) {
				Toast.makeText(this, R.string.setting_check_net,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The current user is re-read on each send, so a login that finished after the page
			// opened is picked up here.
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser != null) {
				String content = commentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				sendComment2Server(content);
			} else {
				SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
			}
			break;
		case R.id.act_actors_movie_commen_btn: // 发表评论
			// Opens the send-topic page with type 4 and the numeric topic id; the guard skips this
			// when the id is empty.
			if (!TextUtils.isEmpty(currentSpecialDetailId))
				SkipPageManager.toSendTopicActForResult(this, 4,
						(int) Integer.valueOf(currentSpecialDetailId));
			break;
		case R.id.dialog_bottom_btn_1:// qq
			shareUtils.share2QQFriends("专题", currentSpecialName,
					currentSpecialDesc, currentImagePath, currentUrl
							+ "&isShare=1");
			break;
		case R.id.dialog_bottom_btn_2:// weibo
			shareUtils
					.share2Weibo("专题", currentSpecialName, currentSpecialDesc
							+ " ( " + currentUrl + "&isShare=1 )", currentBitmap);
			break;
		case R.id.dialog_bottom_btn_3:// wechat
			shareUtils.share2WeiChat("专题", currentSpecialName,
					currentSpecialDesc, currentBitmap, currentUrl
							+ "&isShare=1");
			break;
		case R.id.dialog_bottom_btn_4:// qzone
			shareUtils.share2QZone("专题", currentSpecialName, currentSpecialDesc,
					currentImagePath, currentUrl + "&isShare=1");
			break;
		case R.id.dialog_bottom_btn_5:// wechat circle
		    System.out.println("ByteCount="+currentBitmap.getRowBytes()*currentBitmap.getHeight());
			shareUtils.share2WeiChatFriendsCircle("专题", currentSpecialName,
					currentSpecialDesc, currentBitmap, currentUrl
							+ "&isShare=1");
			break;
		case R.id.top_bar_back: // 头部返回按钮
			onBackPressed();
			break;
		case R.id.top_bar_action_img:
			openShareChooseDialog();
			break;
		case R.id.top_bar_action_img_2:
			collectPager();
			break;
		default:
			break;
		}
	}

	/**
	 * A login result only refreshes currentUser and skips the Tencent forwarding and the base
	 * call. Any other result is passed to the Tencent instance so QQ share callbacks arrive, and
	 * request code 102 reloads the comments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 用户登录 */
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			if (null != shareUtils.getmTencent()) {
				shareUtils.getmTencent().onActivityResult(requestCode,
						resultCode, data);
			}
			if (requestCode == 102) {
				getCommenDataForNet();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 发送评论到服务器 */
	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());
		commentEdit.setText("");
		HttpManager.sendPostRequestByCallBack("http://service.app.example/api/ReplyComment",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d(result);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(result,
									ResponseBean.class);
							// Only Flag 1 counts as success, which hides the keyboard and reloads
							// comments. An empty body or any other flag falls through to the
							// failure toast.
							if (1 == bean.Flag) {
								MyUtils.showOrHiddenKeyboard();
								Toast.makeText(SpecialDetailByWebViewAct.this,
										"评论成功", Toast.LENGTH_SHORT).show();
								getCommenDataForNet();
								return;
							}
						}
						Toast.makeText(SpecialDetailByWebViewAct.this, "评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.e(msg);
						Toast.makeText(SpecialDetailByWebViewAct.this,
								"网络异常,评论失败", Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * 获取网络评论数据
	 */
	private void getCommenDataForNet() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("TypeID", 4);
		param.put("ObjectID", currentSpecialDetailId);
		param.put("PageIndex", "1");
		param.put("PageSize", "30");
		HttpManager.sendPostRequestByCallBack(
				"http://service.app.example/api/GetObjectCommentInfoList2", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("获取演员评论: " + result);
						if (!TextUtils.isEmpty(result)) {
							processCommentData(result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.d(msg);
					}
				});
	}

	/**
	 * 处理评论数据,
	 */
	private void processCommentData(String result) {
		Gson g = new Gson();
		List<NewCommenMovieBean> commenDatas = g.fromJson(result,
				new TypeToken<List<NewCommenMovieBean>>() {
				}.getType());
		if (null != commenDatas && commenDatas.size() > 0) {
			commenLL.removeAllViews();
			tvCommenNotData.setVisibility(View.GONE);
			for (NewCommenMovieBean r : commenDatas) {
				View view = View.inflate(this,
						R.layout.list_item_commodity_recreation_detail_hui,
						null);
				// 头部个人信息
				UserIconInfoView userView = (UserIconInfoView) view
						.findViewById(R.id.list_item_recreation_head);
				// Each bean is expected to carry a non-null GetObjectCommentInfoList, because its
				// fields are read directly for the header and content.
				userView.fillDataInfo(r.GetObjectCommentInfoList.AccountID,
						r.GetObjectCommentInfoList.IconPath,
						r.GetObjectCommentInfoList.AccountName,
						r.GetObjectCommentInfoList.UserTime);
				// 内容描述
				((TextView) view
						.findViewById(R.id.list_item_recreation_text_desc_hui))
						.setText(r.GetObjectCommentInfoList.Content);

				// 点击第一条回复,会弹出软键盘..根据回复layout来回复...
				final GetObjectCommentInfoList detail = r.GetObjectCommentInfoList;
				View firstComment = view
						.findViewById(R.id.list_item_recreation_first_comment_hui);
				// Tapping the top comment targets it directly: its own ReplyInfoID, AccountID and
				// CommentInfoID become the reply target, and the hint names its author.
				firstComment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.showOrHiddenKeyboard();
						commentEdit.setHint("回复 " + detail.AccountName + ":");
						plParentReplyInfoID = detail.ReplyInfoID;
						plReplyAccountID = detail.AccountID;
						plCommentInfoID = detail.CommentInfoID;
					}
				});
				// 图片部分
				LinearLayout imgs = (LinearLayout) view
						.findViewById(R.id.list_item_recreation_imgs);
				// One LayoutParams is shared by every thumbnail in this comment: 60dp square with
				// 5dp above and below and 10dp on the right.
				LayoutParams params = new LayoutParams(MyUtils.dip2px(60),
						MyUtils.dip2px(60));
				params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10),
						MyUtils.dip2px(5));
				final List<ImageUrlsBean> imageList = r.ImageList;
				imgs.removeAllViews();
				for (int i = 0; i < imageList.size(); i++) {
					final ImageUrlsBean iml = imageList.get(i);
					ImageView iv = new ImageView(this);
					iv.setScaleType(ScaleType.CENTER);
					iv.setLayoutParams(params);
					imgs.addView(iv);
					BitmapManager.displayImageView(iv, iml.ImgUrl);
					// A final copy of the loop index, so each thumbnail opens the photo viewer at
					// its own position in imageList.
					final int tempI = i;
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showPhotoViewDialog(tempI, imageList);

						}
					});
				}
				// 处理楼层
				final List<GetObjectReplyList> list = r.GetObjectReplyList;
				LinearLayout huihuiLL = (LinearLayout) view
						.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				if (null != list && list.size() != 0) {
					huihuiLL.setVisibility(View.VISIBLE);
					for (final GetObjectReplyList rif : list) {
						View tempView = View
								.inflate(this,
										R.layout.list_item_huihui_text_view,
										null);
						TextView tv = (TextView) tempView
								.findViewById(R.id.list_item_huihui_text_view);
						String str;
						// The two-name form is used when the reply names someone other than the
						// top commenter. For example, on A's comment, B replying to C shows B 回复
						// C, while B replying to A or to no name shows B 回复.
						if (!TextUtils.isEmpty(rif.ReplyAccountName)
								&& !rif.ReplyAccountName
										.equals(detail.AccountName)) { // 二级回复,回复的评论的人,也不是自己
							str = "<font color=\"#ff7550\">"
									+ rif.AccountName
									+ "</font> 回复 <font color=\"#ff7550\">"
									+ rif.ReplyAccountName
									+ "</font>: " + rif.Content;
						} else {
							str = "<font color=\"#ff7550\">" + rif.AccountName
									+ "</font> 回复: " + rif.Content;
						}
						tv.setText(Html.fromHtml(str));
						huihuiLL.addView(tv);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								MyUtils.showOrHiddenKeyboard();
								commentEdit.setHint("回复 " + rif.AccountName
										+ ":");
								plParentReplyInfoID = rif.ReplyInfoID;
								plReplyAccountID = rif.AccountID;
								// For a floor reply, the parent reply and the account come from
								// that reply, but the comment id stays the top comment's, so the
								// new reply lands in the same thread.
								plCommentInfoID = detail.CommentInfoID;
							}
						});
					}

				} else {
					huihuiLL.setVisibility(View.GONE);
				}
				// 添加到LinearLayout
				commenLL.addView(view);

			}
		} else {
			// 在无评论的时候 显示占位图
			tvCommenNotData.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示评论部分的图片
	 * 
	 * @param position
	 * @param imgUrls
	 */
	private void showPhotoViewDialog(int position, List<ImageUrlsBean> imgUrls) {
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<String>();
		for (ImageUrlsBean iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		npd = new NewPhotoViewDialog(this, urls, position);
		npd.show();
	}

	/**
	 * npd is cleared even when the dialog was not showing, so onDestroy and repeated calls are
	 * harmless.
	 */
	private void dismissPhotoViewDialog() {
		if (npd != null && npd.isShowing()) {
			npd.dismiss();
		}
		npd = null;
	}

	/**
	 * 打开分享对话框
	 */
	private void openShareChooseDialog() {
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
			return;
		} else if (!NetUtil.checkNet()) {
			Toast.makeText(this,
					MyUtils.getString(R.string.setting_check_net),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (null == shareDialog) {
			shareDialog = new ShareChooseDialog(this,
					R.layout.dialog_choose_bottom_share);
		}
		if (shareDialog.isShowing()) {
			return;
		}
		shareDialog.show();
		shareDialog.setButton1ClickListener(this);
		shareDialog.setButton2ClickListener(this);
		shareDialog.setButton3ClickListener(this);
		shareDialog.setButton4ClickListener(this);
		shareDialog.setButton5ClickListener(this);
	}

	/**
	 * The button is reset to unselected before checking, so a logged-out user or a failed request
	 * leaves it unselected. Its selected state is the only record of collect status and is read by
	 * collectPager.
	 */
	private void getUserIsCollectedForNet(String objid) {
		btnCollect.setSelected(false);
		currentUser = DBManager.newInstance().getCurrentUser();
		if (null == currentUser) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("collectType", "4");
		params.put("ObjectID", objid);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest(
				"http://service.app.example/api/GetUserCollectionInfoIsExist", params,
				new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if (null == bean || bean.Flag != 1) {
							btnCollect.setSelected(false);
						} else {
							btnCollect.setSelected(true);
						}

					}
				});
	}

	/**
	 * 请求专题热度加一
	 * 
	 * @param id
	 */
	private void sendSpecialHeat2Server(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Object", "4");
		map.put("Type", "H");
		map.put("ObjectID", id);
		map.put("AccountID", 4513);
		HttpManager.sendPostRequest("http://service.app.example/api/UpdateObjectLevel", map, null);
	}

	/**
	 * 收藏专题
	 * 
	 * @param id
	 */
	private void sendSpecialCollect2Server(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Object", "4");
		map.put("Type", "C");
		map.put("ObjectID", id);
		map.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/UpdateObjectLevel", map,
				new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if (null == bean || bean.Flag != 1) {
							btnCollect.setSelected(false);
						} else {
							btnCollect.setSelected(true);
						}
					}

				});
	}

	/**
	 * 取消专题收藏
	 * 
	 * @param objid
	 */
	private void removeCollectin2Server(String objid) {
		if (null == currentUser) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "4");
		params.put("Type", "C");
		params.put("ObjectID", objid);
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/RemoveObjectCollection",
				params, new JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						ResponseBean bean = g.fromJson(jsonStr,
								ResponseBean.class);
						if (null == bean || bean.Flag != 1) {
							return;
						} else {
							btnCollect.setSelected(false);
						}

					}
				});
	}

	/**
	 * 处理收藏专题
	 */
	private void collectPager() {
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult(this);
			return;
		} else if (!NetUtil.checkNet()) {
			Toast.makeText(this,
					MyUtils.getString(R.string.setting_check_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (btnCollect.isSelected()) {
			removeCollectin2Server(currentSpecialDetailId);
		} else {
			sendSpecialCollect2Server(currentSpecialDetailId);
		}
	}

	class SpecialWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 例如 movieseek://openobject?type=2&id=123 表示打开id为123的电影
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("movieseek")
					&& uri.getHost().equals("openobject")) {
				Set<String> names = uri.getQueryParameterNames();
				// Missing parameters stay -1, so a link without a type matches no case and does
				// nothing.
				int type = -1, id = -1, pageStyle = -1;
				if (null != names && names.size() > 0) {
					if (names.contains(ARGS_NAME_TYPE)) {
						type = Integer.valueOf(uri
								.getQueryParameter(ARGS_NAME_TYPE));
					}
					if (names.contains(ARGS_NAME_VER)) {
						pageStyle = Integer.valueOf(uri
								.getQueryParameter(ARGS_NAME_VER));
					}
					if (names.contains(ARGS_NAME_ID)) {
						id = Integer.valueOf(uri
								.getQueryParameter(ARGS_NAME_ID));
					}
				}
				switch (type) {
				case 1:
					SkipPageManager.toCommodityDetailAct(
							SpecialDetailByWebViewAct.this, pageStyle, id);
					break;
				case 2:
					SkipPageManager.toMovieAct(
							SpecialDetailByWebViewAct.this, id);
					break;
				case 3:
					SkipPageManager.toActorsAct(
							SpecialDetailByWebViewAct.this, id);
					break;
				case 5:
					SkipPageManager.toMapDetailAct(
							SpecialDetailByWebViewAct.this, id+"");
					break;

				default:
					break;
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Images were blocked in initView. They are enabled once the first page finishes and
			// stay enabled for later pages, so the check only matters the first time.
			if (!wv.getSettings().getLoadsImagesAutomatically()) {
				wv.getSettings().setLoadsImagesAutomatically(true);
			}
			dataLoadingState.showLoadSuccessState();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Comments are refetched on every page start, including link navigations inside the
			// WebView and reloads from reloadData.
			getCommenDataForNet();
			dataLoadingState.showLoadingState();
			super.onPageStarted(view, url, favicon);

		}

	}

	/**
	 * Show swaps the comment button for the editor and focuses it. Hide restores the button,
	 * clears the text and resets the hint, but the pl reply-target fields keep their last values.
	 */
	@Override
	public void onKeyBoardStateChange(int state, int bottom) {
		switch (state) {
		case KeyboardLayout.KEYBOARD_STATE_SHOW: {
			// Shows the editor only when the reported bottom is less than two thirds of the
			// window: with a 1800 window, 1100 leaves 700, which exceeds 600.
			if (windowHeight - bottom > windowHeight / 3) {
				btnCommen.setVisibility(View.GONE);
				commentEditLL.setVisibility(View.VISIBLE);
				commentEdit.setFocusable(true);
				commentEdit.requestFocus();

			}
		}

			break;

		case KeyboardLayout.KEYBOARD_STATE_HIDE: {
			btnCommen.setVisibility(View.VISIBLE);
			commentEdit.setText("");
			commentEdit.setHint(R.string.comment_edit_hint);
			commentEditLL.setVisibility(View.GONE);
		}
			break;

		default:
			break;
		}
	}

	private void setListeners() {
		mainView.setOnkbdStateListener(this);
		btnCommen.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		dataLoadingState.setOnReloadingListener(this);
	}

	private void findViews() {
		mainView = (KeyboardLayout) findViewById(R.id.act_movie_actors_detail_keyborad);
		srcollView = findViewById(R.id.act_special_detail_by_wv_scoll);
		btnCommen = findViewById(R.id.act_actors_movie_commen_btn);
		commenLL = (LinearLayout) findViewById(R.id.act_movie_actor_comment_ll);
		tvCommenNotData = findViewById(R.id.act_movie_actor_comment_ll_no_data);
		commentEditLL = findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		btnCommentSend = findViewById(R.id.list_item_recreation_hui_send_btn);
		wv = (WebView) findViewById(R.id.act_special_detail_by_webview);
		dataLoadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		// ShareUtils is created once per activity instance; onResume and onActivityResult both use
		// it, so it must exist before either runs.
		if (null == shareUtils) {
			shareUtils = new ShareUtils(this);
		}
	}

	/**
	 * Any share loading dialog is dismissed when returning from a share app. The analytics page
	 * start here pairs with the page end in onPause under the same page name.
	 */
	@Override
	protected void onResume() {
		shareUtils.dismissLoadingDialog();
		super.onResume();
		MobclickAgent
				.onPageStart(MyUtils
						.getString(R.string.mobclick_act_theme_web_detai));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd(MyUtils
						.getString(R.string.mobclick_act_theme_web_detai));
	}

	/**
	 * Called by DataLoadingWaiter on reload. It goes through the same load path as initData, so
	 * onPageStarted also refetches comments.
	 */
	@Override
	public void reloadData() {
		wv.loadUrl(currentUrl);
		wv.requestFocus();
	}

	/**
	 * The scroll view is hidden while loading and shown again on success; onLoadindFailed leaves
	 * it invisible.
	 */
	@Override
	public void onLoadingData() {
		srcollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		srcollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}
}
