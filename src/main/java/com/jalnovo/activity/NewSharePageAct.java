/*
 * Hosts a transparent share screen and sends shares to WeChat, Weibo, QQ and Qzone. launch checks
 * login and the network, then starts the activity with the share text, image and target in extras.
 * initData uses the share type to place one of three fragments in the root container. The public
 * shareTo methods build one platform's message each. Results come back through the QQ listener
 * methods, which onActivityResult feeds, and through the Weibo onResponse, which onNewIntent
 * feeds. shareType is set once in initData and then drives the fragment choice, what each result
 * does to the page, back handling and the exit animation.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bus.event.share.ShareEvent;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.fragment.share.BottomDialogFragment;
import com.jalnovo.fragment.share.FirstShareFragment;
import com.jalnovo.fragment.share.IntegralShopShareFragment;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewSharePageAct extends BaseActvity implements IWeiboHandler.Response,IUiListener{
	
	/**
	 * Returns early and opens login when no user is stored, or shows a network toast when offline.
	 * Otherwise it starts the page; types 2 and 8 slide in from the top and all others fade in.
	 */
	public static void launch(BaseActvity activity,int shareType, String infoTitle, String content,
			String headImgPath, String actionUrl, String actionType){
		if(DBManager.getInstance().getUser() == null){//未登录则登录
			SkipPageManager.go2LoginActByUserSignInFrgForResult(activity);
			return;
		}
		boolean networkEnabled = NetUtil.isConnected();
		if(!networkEnabled){
			Toast.makeText(activity, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity,NewSharePageAct.class);
		intent.putExtra("k_share_page_type", shareType);
		// The title always gets the "【悦看】" prefix before it is passed on.
		intent.putExtra("k_share_title","【悦看】"+infoTitle);
		intent.putExtra("k_share_desc", content);
		intent.putExtra("k_share_img_path", headImgPath);
		intent.putExtra("k_share_action_url", actionUrl);
		intent.putExtra("k_share_action_type", actionType);
		activity.startActivity(intent);
		switch(shareType){
		case 2:
		case 8:
			activity.overridePendingTransition(R.anim.base_slide_top_in, -1);
			break;
		default:
			activity.overridePendingTransition(android.R.anim.fade_in, -1);
			break;
		}
	}
	
	private void showFirstShareFragment(){
		// Reusing a fragment found by its tag avoids a second instance. replace keeps a single
		// fragment in the container.
		Fragment fragment =getSupportFragmentManager().findFragmentByTag("go2FirstShareAppFrag");
		if(fragment == null) {
			fragment = new FirstShareFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.act_sharepage_page_root_view_fl, fragment,"go2FirstShareAppFrag");
	    ft.commit();
	}
	
	private void showBottomDialogFragment(){
		Fragment fragment =getSupportFragmentManager().findFragmentByTag("go2ShareBottomDialogFrag");
		if(fragment == null) {
			fragment = new BottomDialogFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	    ft.replace(R.id.act_sharepage_page_root_view_fl, fragment,"go2ShareBottomDialogFrag");
	    ft.commit();
	}
	
	private void showIntegralShopFragment(){
		Fragment fragment =getSupportFragmentManager().findFragmentByTag("go2IntegralShopSharFrag");
		if(fragment == null) {
			fragment = new IntegralShopShareFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.act_sharepage_page_root_view_fl, fragment,"go2IntegralShopSharFrag");
	    ft.commit();
	}
	
	@Override
	public void onError(UiError uiError) {//分享qq失败
		// Only type 8 closes the page on error; other types stay open after the toast.
		Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
		if(shareType == 8){
			finish();
		}
	}
	
	@Override
	public void onComplete(Object response) {//分享qq成功
		Toast.makeText(NewSharePageAct.this, R.string.share_success,Toast.LENGTH_SHORT).show();
		AppInitializer.refreshState();
		// Type 8 finishes the page. Type 4 goes through onBackPressed, which closes the bottom
		// dialog fragment. Any other type stays open.
		if(this.shareType == 8){
			finish();
		}else if(this.shareType == 4){
			onBackPressed();
		}
	}
	
	@Override
	public void onCancel() {//分享qq被取消
		Toast.makeText(NewSharePageAct.this
				, R.string.share_cancal_QQ
				, Toast.LENGTH_SHORT).show();
		if(shareType == 8){
			finish();
		}else if(shareType == 4){
			onBackPressed();
		}
	}

	/**
	 * 分享到微博后的回调
	 * @param baseResp
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// The event starts as failed and only ERR_OK sets it to true. Any other error code leaves
		// it false and shows no toast.
		ShareEvent addHaoGanDuEvent = new ShareEvent();
		addHaoGanDuEvent.success = false;
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(NewSharePageAct.this
            		, R.string.share_success
            		, Toast.LENGTH_SHORT).show();
            AppInitializer.refreshState();
            addHaoGanDuEvent.success = true;
			break;
        case WBConstants.ErrorCode.ERR_CANCEL:
        	 Toast.makeText(NewSharePageAct.this
              		, R.string.share_cancal_sina_wb
              		, Toast.LENGTH_SHORT).show();
        	 addHaoGanDuEvent.success = false;
			break;
        case WBConstants.ErrorCode.ERR_FAIL:
        	Toast.makeText(this
              		, R.string.setting_check_net
              		, Toast.LENGTH_SHORT).show();
        	 addHaoGanDuEvent.success = false;
			break;
        default:
			break;
		}
		// Unlike the QQ callbacks, type 8 does not finish here; it only posts the result event.
		if(shareType == 8){
			EventBus.getDefault().post(addHaoGanDuEvent);
		}else if(shareType == 4){
			onBackPressed();
		}
	}

	@Override
	protected void initView(){
		// The window and the decor view are both made transparent so that the fragment appears
		// over the previous screen.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		setContentView(R.layout.activity_share_page_20151230);
		// weiboApi stays null until this runs, and onCreate and onNewIntent call it, so it has to
		// be created before any Weibo response arrives.
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(null != intent){
			// When the extra is missing the type defaults to 4; a type other than 4, 8 or 16 shows
			// no fragment.
			shareType = intent.getIntExtra("k_share_page_type", 4);
			switch(shareType){
			case 4:
				showBottomDialogFragment();
				break;
			case 8:
				showIntegralShopFragment();
				break;
			case 16:
				showFirstShareFragment();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		if(savedInstanceState != null){
			weiboApi.handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns its result as a new intent, and handleWeiboResponse passes it
		// on to onResponse.
		weiboApi.handleWeiboResponse(intent, this);
	}
	
	public void shareToWechatFriend(String flag, String title, 
			String tags, String content, Bitmap headImg) {
		// When WeChat is not installed, only a toast appears and nothing is sent.
		if(wxApi.isWXAppInstalled()){
			WXMediaMessage mediaMessage = new WXMediaMessage();
	        mediaMessage.title = title;
	        mediaMessage.description = tags;
	        if(headImg != null){
	        	mediaMessage.setThumbImage(headImg);
	        }
	        // content is used as the web page URL; when it is empty the message carries no media
	        // object.
	        if(!TextUtils.isEmpty(content)){
	        	WXWebpageObject webpageObject = new WXWebpageObject();
	        	webpageObject.webpageUrl = content;
	        	mediaMessage.mediaObject = webpageObject;
	        }
	        SendMessageToWX.Req request = new SendMessageToWX.Req();
	        // For example, flag "a" and title "T" give "a#T#share", while the timeline variant
	        // gives "#a#share".
	        request.transaction = flag+"#"+title+"#"+"share";
	        request.message = mediaMessage;
	        // Sends to a chat session; shareToWechatTimeline uses WXSceneTimeline instead.
	        request.scene = SendMessageToWX.Req.WXSceneSession;
	        if(wxApi.sendReq(request)){
	        }
		}else{
			Toast.makeText(this, R.string.share_uninstalled_weixin, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void shareToWechatTimeline(String flag, String title,
			String content, Bitmap headImg) {
		if(wxApi.isWXAppInstalled()){
			WXMediaMessage msg = new WXMediaMessage();
	        msg.title = title;
	        if(headImg != null){
	        	msg.setThumbImage(headImg);
	        }
	        if(!TextUtils.isEmpty(content)){
	        	WXWebpageObject webpage = new WXWebpageObject();
	        	webpage.webpageUrl = content;
	            msg.mediaObject = webpage;
	        }
	        SendMessageToWX.Req request = new SendMessageToWX.Req();
	        request.transaction = "#"+flag+"#"+"share";
	        request.message = msg;
	        request.scene = SendMessageToWX.Req.WXSceneTimeline;
	        if(wxApi.sendReq(request)){
	        }
		}else{
			Toast.makeText(this, R.string.share_uninstalled_weixin, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void shareToWeibo(String title,String tags,String content,Bitmap headImg){
		if(weiboApi.isWeiboAppInstalled()){
			WeiboMultiMessage msg = new WeiboMultiMessage();
	        TextObject textObj = new TextObject();
	        // The parts are joined with no separators in the order title, content, tags; for
	        // example "A", "B" and "C" give "ABC".
	        textObj.text = title + content + tags;
	        msg.textObject = textObj;
	        if(headImg != null){
	        	ImageObject imgObj = new ImageObject();
		        imgObj.setImageObject(headImg);
		        msg.imageObject = imgObj;
	        }
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	        request.transaction = String.valueOf(System.currentTimeMillis());
	        request.multiMessage = msg;
	        weiboApi.sendRequest(this, request);
		}else{
			Toast.makeText(this, R.string.share_uninstalled_weibo, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void shareToQQ(String title,String tags,String content,String headImgUrl){
		// A new Tencent instance replaces qqApi on every call; the same holds for shareToQZone.
		qqApi  = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", title);
		params.putString("summary", tags);
		// For QQ a single image URL is added only when one is given, whereas Qzone always gets a
		// list, which may be empty.
		if(!TextUtils.isEmpty(headImgUrl)){
	    	params.putString("imageUrl", headImgUrl);
	    }
	    params.putString("targetUrl",  content);
	    params.putString("appName", "悦看");
		// Passing this as the listener routes the result to onComplete, onError or onCancel.
		qqApi.shareToQQ(this, params, this);
	}
	
	
	public void shareToQZone(String title,String tags,String content,String headImgUrl){
		qqApi  = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", title);
		params.putString("summary", tags);
	    params.putString("targetUrl",  content);
	    ArrayList<String> imgUrls = new ArrayList<String>();
	    if(!TextUtils.isEmpty(headImgUrl)){
	    	imgUrls.add(headImgUrl);
	    }
	    params.putStringArrayList("imageUrl", imgUrls);
		qqApi.shareToQzone(this, params, this);
	}
	
	@Override
	public void finish(){
		super.finish();
		// Exit animations mirror launch: types 2 and 8 slide out to the bottom, and all others
		// fade.
		switch(shareType){
		case 2:
		case 8:
			overridePendingTransition(-1,R.anim.base_slide_bottom_out);
			break;
		default:
			overridePendingTransition(-1,android.R.anim.fade_out);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ和QQ空间分享的请求码
		if(requestCode == 10103 
		|| requestCode == 10104) {
	        // The QQ SDK turns the activity result into a call on this listener; super still runs
	        // for every request code.
	        Tencent.onActivityResultData(requestCode, resultCode, data,this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// On type 16, back is ignored entirely.
		if(shareType != 16){
			if(shareType == 4){
				// Only the first fragment in the manager is checked; if it is the bottom dialog,
				// its close runs instead of the default back action.
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
				if(fragment instanceof BottomDialogFragment){
					((BottomDialogFragment) fragment).close();
					return;
				}
			}
			super.onBackPressed();
		}
	}
	
	public IWXAPI wxApi;
	public IWeiboShareAPI  weiboApi;
	private Tencent qqApi;
	private int shareType;
}
