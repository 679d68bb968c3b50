/*
 * Sends share messages from one Activity to WeChat (chat or Moments), Weibo and QQ (friends or
 * QZone), showing a loading dialog while a share is under way. The constructor sets up all three
 * SDK clients, so a share method can be called right after it. The Weibo and QQ methods store
 * platform, type and title in fields, then count the share with MobclickAgent and post a score
 * update. The object is itself the Weibo response handler and QQ listener, so successful results
 * count again. The host Activity must pass Weibo Intents to handleWeiboResponse. Only
 * dismissLoadingDialog closes the dialog.
 */
package com.jalnovo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享封装工具类
 *
 */
public class ShareUtils implements IWeiboHandler.Response,IUiListener{

	/**
	 * The Activity that every SDK call, Toast and the loading dialog use; set once in the
	 * constructor.
	 */
	private Activity mAct;
	private IWeiboShareAPI mWeiboShareAPI;
	//微信分享对象
	private IWXAPI wxApi;

	//QQ分享对象
	private Tencent mTencent;
	
	/**
	 * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so a show
	 * after a dismiss builds a new dialog.
	 */
	private LoadingDialog loadingDialog;
	//统计自定义事件(微博/QQ分享)需要的数据
	private String platform;
	/**
	 * Together with platform, these hold the most recent Weibo or QQ share; share2PlatformCount
	 * reads them, and they stay null until one of those shares runs on this instance.
	 */
	private String type;
	private String title;
	
	//当前登录的用户
	private User currentUser;

	
	public ShareUtils(Activity context){
		this.mAct = context;
		// 注册到新浪微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		// registerApp runs once per instance, before any share method can send to Weibo.
		mWeiboShareAPI.registerApp();
		
		// 注册到微信
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		
		// 创建QQ分享对象
		mTencent =  Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}
	
	/**
	 * 返回QQ分享对象
	 * @return mTencent
	 */
	public Tencent getmTencent() {
		return mTencent;
	}

	/**
	 * 分享到朋友圈,和WX会话一样，只是scene参数不一样,参数type用于标识分享的内容是什么,主要是统计和回调时使用
	 * @param type
	 * 			分享的内容是什么
	 * @param txtTitle
	 * 			图文消息标题
	 * @param txtContent
	 * 			图文消息内容
	 * @param bitmap
	 * 			图文消息缩略图
	 * @param actionUrl
	 * 			图文消息点击跳转的链接
	 */
	public void share2WeiChatFriendsCircle(String type, String txtTitle, String txtContent, Bitmap bitmap, String actionUrl) {
		// The method stops here with a Toast when WeChat is not installed, and no request is
		// built.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(mAct, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = txtTitle;
		if (null != bitmap) {
			msg.setThumbImage(bitmap);
		}
		
		// Without a link, the message goes out with only a title and an optional thumbnail, and no
		// web page object.
		if (!TextUtils.isEmpty(actionUrl)) {
			WXWebpageObject webPage = new WXWebpageObject();
			webPage.webpageUrl = actionUrl;
			msg.mediaObject = webPage;
		}
		
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// Joins type and title; for example, type "movie" and title "Hi" give "movie#Hi#share".
		request.transaction = type + "#" + txtTitle + "#" + "share";
		request.message = msg;// 必传参数
		request.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到朋友圈
		boolean result = wxApi.sendReq(request);

		// The dialog is shown only when sendReq reports that the request was handed to WeChat.
		if (result) {
			showLoadingDialog();
		}
	}

	 /**
     * 分享到微信好友(聊天界面)
     * @type   分享的内容是什么(统计和回调时使用)
     * @title  图文消息标题
     * @content  图文消息内容
     * @bitmap  图文消息缩略图
     * @actionUrl  图文消息点击链接
     */
    public void share2WeiChat(String type, String title, String content, Bitmap bitmap, String actionUrl) {
    	if (!wxApi.isWXAppInstalled()) {
    		Toast.makeText(mAct, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
    	WXMediaMessage msg = new WXMediaMessage();
	    msg.title = title;
        if (null != bitmap) {
        	msg.setThumbImage(bitmap);
        }
	 
	     // Here the web page object is attached whatever actionUrl holds, unlike the Moments
	     // variant.
	     WXWebpageObject webPage = new WXWebpageObject();
	     webPage.webpageUrl = actionUrl;
	     msg.mediaObject = webPage;
	     
	 
	     SendMessageToWX.Req request = new SendMessageToWX.Req();
	     request.transaction = type + "#" + title + "#" + "share";
	     request.message = msg;//必传参数
	     // 发送到微信会话
	     request.scene = SendMessageToWX.Req.WXSceneSession;
	     boolean result = wxApi.sendReq(request);
	     if (result) {
			showLoadingDialog();
		}
	}

    
    /**
	 * 分享到新浪微博
	 * 
	 * @param type
	 * 			分享的内容是什么
	 * @param txtTitle
	 * 			图文消息标题(用于统计)
	 * @param txtContent
	 * 			分享的文字(描述和链接)
	 * @param bitmap
	 * 			图文消息缩略图
	 */
	public void share2Weibo(String type, String txtTitle,
			String txtContent, Bitmap bitmap) {
		// The dialog is shown first, before the message is built or sent.
		showLoadingDialog();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// 分享文字
		TextObject textObject = new TextObject();
		textObject.text = txtContent;
		weiboMessage.textObject = textObject;

		if (null != bitmap) {
			// 分享图片
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;
		}

		// These fields must be set before share2PlatformCount below, which reads them.
		platform = "微博";
		this.type = type;
		this.title = txtTitle;
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The Weibo transaction is the current time in milliseconds, not the type#title form used
		// for WeChat.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(mAct, request);
		
		//友盟统计自定义事件(微博分享)
		share2PlatformCount();
		//后台给用户加积分
		updateUserIntegralForNet();

	}

	
	
	/**
	 * 分享到QQ空间
	 * 
	 * @param type
	 *            分享的内容是什么
	 * @param txtTitle
	 *            图文消息标题
	 * @param txtContent
	 *            图文消息内容
	 * @param imageUrl 分享图片URL
	 * @param actionUrl
	 *            图文消息点击链接
	 */
	public void share2QZone(String type, String txtTitle,
			String txtContent, String imageUrl, String actionUrl) {
		showLoadingDialog();
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", txtTitle);
		params.putString("summary", txtContent);
		params.putString("targetUrl", actionUrl);

		ArrayList<String> imgs = new ArrayList<String>();
		// With no image URL, an empty list is still put under "imageUrl"; share2QQFriends leaves
		// that key out instead.
		if (!TextUtils.isEmpty(imageUrl)) {
			imgs.add(imageUrl);
		}
		params.putStringArrayList("imageUrl", imgs);

		platform = "QQ空间";
		this.type = type;
		this.title = txtTitle;
		
		// This object is passed as the listener, so onComplete, onCancel or onError below receive
		// the QZone result.
		mTencent.shareToQzone(mAct, params, this);
		
		//友盟统计自定义事件(QZone分享)
		share2PlatformCount();
		//后台给用户加积分
		updateUserIntegralForNet();
	}

	

	
	/**
	 * 分享到QQ朋友
	 * 
	 * @param type
	 *            分享的内容是什么
	 * @param txtTitle
	 *            图文消息标题
	 * @param txtContent
	 *            图文消息内容
	 * @param imageUrl 分享图片URL
	 * @param actionUrl
	 *            图文消息点击链接
	 */
	public void share2QQFriends(String type, String txtTitle,
			String txtContent, String imageUrl, String actionUrl) {
		showLoadingDialog();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", txtTitle);
		params.putString("summary", txtContent);
		if (!TextUtils.isEmpty(imageUrl)) {//没有图片时，不设置图片参数
			params.putString("imageUrl", imageUrl);
		}
		params.putString("targetUrl", actionUrl);
		params.putString("appName", "影觅");
		platform = "QQ朋友";
		this.type = type;
		this.title = txtTitle;
		
		// Same listener as QZone, so both QQ paths report through the three IUiListener methods.
		mTencent.shareToQQ(mAct, params, this);
		
		//友盟统计自定义事件(QQ朋友分享)
		share2PlatformCount();
		//后台给用户加积分
		updateUserIntegralForNet();
	}
    
	/**
	 * 显示加载框加载数据
	 */
	private void showLoadingDialog() {
		
		// Reuses the existing dialog, and the isShowing check keeps a second share from calling
		// show twice.
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(mAct);
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * 隐藏加载框
	 */
	public void dismissLoadingDialog() {
		
		if (null != loadingDialog) {
			
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// Dropping the reference means the next showLoadingDialog creates a fresh dialog.
			loadingDialog = null;
		}
	}
	//向后台发起请求，给当前登录的用户更新积分(Type:2)
    private void updateUserIntegralForNet() {
		// The user is read again on each share; with nobody logged in, no request is sent.
		currentUser = DBManager.newInstance().getCurrentUser();
		if (null != currentUser) {
			final String UPDATEUSERSCORE = "http://service.app.example/api/UpdateUserSorce";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AccountID", currentUser.getAccountID());
			params.put("Type", "2");
			// The third argument is null, so nothing here handles the server's reply.
			HttpManager.sendPostRequest(UPDATEUSERSCORE, params, null);
		}
	}

    /**
     * 微博分享需要：在onNewIntent中触发
     * @param intent
     */
	public void handleWeiboResponse(Intent intent) {
		// Parses the Weibo result from the Intent and calls onResponse on this object.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	/**
	 * 微博分享结果
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		LogUtils.d("微博分享: errCode=" + baseResp.errCode + " errMsg=" + baseResp.errMsg 
				+ " transaction=" + baseResp.transaction);
		// Only errCode 0 is counted; every other code is just logged.
		if (baseResp.errCode == 0) {
			//统计：分享成功
			share2PlatformCount();
		}
	}

	/**
	 * QQ分享成功回调
	 */
	@Override
	public void onComplete(Object response) {
		 LogUtils.d("QQ分享成功onComplete: " + response.toString());
		 //统计：分享成功
		 share2PlatformCount();
	}

	@Override
	public void onCancel() {
		 LogUtils.d("QQ分享onCancel");
	}

	@Override
	public void onError(UiError uiError) {
		// Any QQ error shows the same network message; uiError itself is not read.
		Toast.makeText(mAct, "网络状态异常!请稍后重试", Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * （分享渠道）统计自动更新到Mobclick上，看分析/自定义事件
	 */
	private void share2PlatformCount() {
		Map<String, String> map = new HashMap<String, String>();
		// A new formatter is made on each call and gives minute precision; for example, 2:05 pm
		// ends in "14:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = dateFormat.format(curDate);
		map.put("shareTime", str); // 分享时间
		map.put("platformName", platform); // 平台名称(微博、QQ朋友、QQ空间)
		map.put("type", type); // 分享的内容是什么(统计和回调时使用)
		map.put("title", title); // 分享内容标题
		// Sends the "Share2Platform" event with value 1, so each call adds one share to the count.
		MobclickAgent.onEventValue(mAct, "Share2Platform", map, 1) ;
	}

}
