/*
 * Hosts the main screen: a four-page ViewPager driven by a RadioGroup of tabs, where each page
 * index matches the order in which initData adds the fragments. initView registers with EventBus
 * and runs the login check and the version check. initData builds the pages, which needs the
 * contentPager found in initView. It then fetches the start-page advertisement, and either queues
 * a welcome dialog for a new user or asks the server for unread messages. EventBus events come
 * back in to toggle the unread dot and to switch tabs, and pressing back twice stamps the sleep
 * date that checkLogin later compares against a 30-day limit.
 */
package com.jalnovo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.adapter.BrandPagerAdapter;
import com.jalnovo.base.BaseActivity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.AdvertiseBean;
import com.jalnovo.bean.AppMsgNotReadMessage;
import com.jalnovo.bean.CheckVersionBean;
import com.jalnovo.bean.PBannerBean;
import com.jalnovo.bus.event.model.BackMainPageEvent;
import com.jalnovo.bus.event.model.TabSwitchEvent;
import com.jalnovo.bus.event.model.UserMsgEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.BannerDialog;
import com.jalnovo.dialog.DialogUtil;
import com.jalnovo.engine.AjaxCallBackHandler;
import com.jalnovo.engine.HttpHelper;
import com.jalnovo.engine.LoginHelper;
import com.jalnovo.engine.UserManager;
import com.jalnovo.fragment.main.CatalogueFragment;
import com.jalnovo.fragment.main.EntertainmentFragment;
import com.jalnovo.fragment.main.HomeFragment;
import com.jalnovo.fragment.main.MyFragment;
import com.jalnovo.utils.DisplayUtil;
import com.jalnovo.utils.LogUtil;
import com.jalnovo.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMainAct extends BaseActivity implements View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

	private RadioButton homeRadio;
	private RadioButton myRadio;
	private RadioButton catalogueRadio;
	private RadioButton entertainmentRadio;
	private ViewPager contentPager;
	private RadioGroup tabGroup;

	private BrandPagerAdapter pagerAdapter;
	private List<BaseFragment> fragments;

	private UserManager userManager = null;

	private FileOutputStream outputStream = null;

	private View msgDot;

	private BannerDialog bannerDialog;

	/**
	 * Separate two-slot time buffers handed to DisplayUtil.isDoubleClick, one per tab, so taps on
	 * one tab are kept apart from taps on another.
	 */
	private long[] catalogueClickTimes = new long[2];

	private long[] entertainmentClickTimes = new long[2];

	private long[] homeClickTimes = new long[2];

	// Intentionally does not save any state.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Index 3 is the MyFragment added in initData; checking the my tab afterwards moves the
		// pager to page 3 through onCheckedChanged.
		if (LoginHelper.isLoginResult(resultCode)) {
			((MyFragment) fragments.get(3)).onLoginSuccess();
			setMyChecked(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {
		// The guard keeps a repeated initView from registering twice; onDestroy unregisters behind
		// the same guard.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		setContentView(R.layout.activity_new_main);
		// checkLogin may start the login screen before the views are found; setup below still runs
		// either way.
		checkLogin();
		contentPager = (ViewPager) findViewById(R.id.act_new_main_content_vp);
		tabGroup = (RadioGroup) findViewById(R.id.main_rg);
		homeRadio = (RadioButton) findViewById(R.id.main_rb_home_page);
		myRadio = (RadioButton) findViewById(R.id.main_rb_my);
		catalogueRadio = (RadioButton) findViewById(R.id.main_rb_catalogue);
		entertainmentRadio = (RadioButton) findViewById(R.id.main_rb_entertainment);
		msgDot = findViewById(R.id.act_new_main_has_msg);
		// With four pages, a limit of 3 keeps every other page within range of the current one, so
		// switching tabs does not rebuild fragments.
		contentPager.setOffscreenPageLimit(3);
		tabGroup.setOnCheckedChangeListener(this);

		// The touch listener gates the my tab behind login and turns a double tap on an
		// already-checked tab into a TabSwitchEvent.
		homeRadio.setOnTouchListener(this);
		myRadio.setOnTouchListener(this);
		catalogueRadio.setOnTouchListener(this);
		entertainmentRadio.setOnTouchListener(this);
		
		checkVersion();
	}

	private void superCheckVersion(int isIgnore)
	{
		// Only an UpdateStatus.Yes result shows the update dialog; any other status returns
		// without doing anything.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		    
			int isIgnore = 0 ;
		    
		    public UmengUpdateListener setParam(int isIgnore)
		    {
		    	this.isIgnore = isIgnore ;
		    	return this ;
		    }
		    
		    @Override
		    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo)
		    {
		    	if (updateStatus!= UpdateStatus.Yes) {
		    	    return;
		    	}
		    	
		    	UmengUpdateAgent.showUpdateDialog(NewMainAct.this, updateInfo);
		    }
		}.setParam(isIgnore)) ;
		// The listener is set before the check starts, so the result reaches it.
		UmengUpdateAgent.update(this);
	}
	
	/**
	 * Writes the bitmap as a full-quality PNG to image.png in the app's private files directory,
	 * overwriting any earlier image; I/O errors are only printed.
	 */
	private void saveBitmap(Bitmap bm){
		
		File f = new File(getFilesDir(), "image.png");
		try {
			outputStream = new FileOutputStream(f.getAbsolutePath());
			bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException ie){
			ie.printStackTrace() ;
		} finally {
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Keeps a single dialog: the first call creates it, and later calls swap in the new banner;
	 * show is skipped while the dialog is already visible.
	 */
	private void showBanner(PBannerBean pbanner){
		if(bannerDialog == null){
			bannerDialog = new BannerDialog(NewMainAct.this, pbanner);
		}else {
			bannerDialog.setBanner(pbanner);
		}
		if(!bannerDialog.isShowing()){
			bannerDialog.show();
		}
	}
	
	private void dismissBanner(){
		if(bannerDialog != null){
			if(bannerDialog.isShowing()){
				bannerDialog.dismiss();
			}
			// Dropping the reference makes the next showBanner build a fresh dialog.
			bannerDialog = null;
		}
	}
	
	/**
	 * Parses the start-page reply and acts only when IsNewLoad is non-zero and Infoes is
	 * non-empty. The last entry's PageID and the whole bean are stored under the setting
	 * preferences, then that entry's image is downloaded and saved with saveBitmap. With three
	 * entries, index 2 supplies both the PageID and the image URL, and loadAdvertise sends that
	 * PageID back on the next request.
	 */
	private void handleAdvertise(String result){
		
		AdvertiseBean mAdvertiseBean = new Gson().fromJson(result, AdvertiseBean.class);
		if(mAdvertiseBean != null){
			if(mAdvertiseBean.IsNewLoad != 0){
				if (mAdvertiseBean.Infoes != null && mAdvertiseBean.Infoes.size() > 0) {
					int size = mAdvertiseBean.Infoes.size();
					SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("advertise_page_id", mAdvertiseBean.Infoes.get(size-1).PageID);
					String adBeanJson = new Gson().toJson(mAdvertiseBean);
					edit.putString("advertise_bean", adBeanJson);
					// commit writes synchronously, so the preferences are stored before the image
					// download begins.
					edit.commit();
					ImageLoader.getInstance().loadImage(mAdvertiseBean.Infoes.get(size-1).ImagePath, new SimpleImageLoadingListener(){
	
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							saveBitmap(bitmap);
						}
						
					});
					
				}
			}
		}
	}
	
	/**
	 * Starts login when no user is stored. A stored user with an empty sleep date, or one whose
	 * sleep date is more than 2592000000 ms (30 × 24 × 3600 × 1000) in the past, is logged out
	 * first. The sleep date is the epoch-millisecond string that onBackPressed writes, and a
	 * non-numeric value makes Long.parseLong throw NumberFormatException.
	 */
	private void checkLogin(){
		if(userManager == null)
		{
			userManager = UserManager.getInstance() ;
		}
		
		User user = userManager.getCurrentUser() ;
		if(user==null)
		{
			LoginHelper.startLogin(NewMainAct.this, "FIRST");
		}
		else
		{
			String str = user.getSleepdate() ;
			if(TextUtils.isEmpty(str))
			{
				userManager.logout();
				LoginHelper.startLogin(NewMainAct.this, "FIRST");
			}
			else
			{
				long sleep = Long.parseLong(str) ;
				long now   = System.currentTimeMillis() ;
				LogUtil.debug("NewMain checkLogin "+sleep+"  ; " + now+" ; " + (now-sleep)+" ; "+((now-sleep)>2592000000L)) ;
				// Log in again after 30 days of absence
				if((now-sleep)> 2592000000L)
				{
					Toast.makeText(this, "您已经很久没访问过云图了， 请重新登录", Toast.LENGTH_SHORT).show() ;
					userManager.logout();
					LoginHelper.startLogin(NewMainAct.this, "FIRST");
				}
			}
		}
	}
	
	@Subscribe
	public void onEventHasUserMsg(UserMsgEvent event){
		
		// Visibility is set only when it would change; INVISIBLE hides the dot but keeps its
		// layout space.
		if(event.hasMsg() && (msgDot.getVisibility() != View.VISIBLE)){
			msgDot.setVisibility(View.VISIBLE);
		}else if(!event.hasMsg() && (msgDot.getVisibility() != View.INVISIBLE)){
			msgDot.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Sends the PageID stored by handleAdvertise, or 0 when none is stored yet; IsNewLoad in the
	 * reply then decides in handleAdvertise whether anything is saved.
	 */
	private void loadAdvertise(){
		
		Integer pageId = 0;
		SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		pageId = sp.getInt("advertise_page_id", 0);
		Map<String, Object> param = new HashMap<>();
		param.put("ID", pageId);
		LogUtil.debug("NewMainAct get ad data param="+pageId);
		HttpHelper.request("http://backend.example/api/GetStartPage", param, new AjaxCallBackHandler() {
			@Override
			public void onSuccess(String result)
			{
				handleAdvertise(result);
			}
		});
	}

	/**
	 * The exit case calls MobclickAgent.onKillProcess before killProcess, since nothing runs after
	 * the process is killed; the update case starts a forced update instead.
	 */
	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch(v.getId()){
		case R.id.dialog_current_version_invalid_exit:
			MobclickAgent.onKillProcess(this);
			finish();
			Process.killProcess(Process.myPid());
			break;
		case R.id.dialog_current_version_invalid_update:
			UmengUpdateAgent.forceUpdate(this);
			break;
		}
	}
	
	public void setHomeChecked(boolean checked) {
		homeRadio.setChecked(checked);
	}
	
	public void setMyChecked(boolean checked) {
		myRadio.setChecked(checked);
	}
	
	/**
	 * The order of the pages fixes the indexes used by onCheckedChanged and onActivityResult: 0
	 * home, 1 catalogue, 2 entertainment, 3 my. A new user is marked as not new and saved straight
	 * away, and the welcome dialog is posted 2000 ms later; other logged-in users get
	 * loadUnreadMessages instead.
	 */
	@Override
	protected void initData() {

		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HomeFragment());
		fragments.add(new CatalogueFragment());
		fragments.add(new EntertainmentFragment());
		fragments.add(new MyFragment());

		pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(), fragments);
		contentPager.setAdapter(pagerAdapter);

		loadAdvertise();
		final User user = UserManager.getInstance().getCurrentUser();
		if(user != null){
			if(user.isNew()){
				user.setIsNew(false);
				UserManager.getInstance().saveUser(user);
				DisplayUtil.getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						DialogUtil.createWelcomeDialog(NewMainAct.this, user.getRealName()).show(getSupportFragmentManager(), "welcom");
					}
				}, 2000);
			}else {
				loadUnreadMessages();
			}
		}
	}

	/**
	 * An IsEnable of 2 in the reply shows the update-or-exit dialog. Any other reply, including
	 * one that parses to null, falls through to the regular update check.
	 */
	public void checkVersion()
	{
		Map<String, Object> param = new HashMap<>();
		param.put("VersionNo", DisplayUtil.getVersionName());
		param.put("PlatformName", "android");
		param.put("IsEnable", 3);
		HttpHelper.request("http://backend.example/api/VeriVerson", param, new AjaxCallBackHandler() {
			@Override
			public void onSuccess(String result)
			{
				CheckVersionBean cvb = new Gson().fromJson(result, CheckVersionBean.class);
				if(cvb != null && cvb.IsEnable == 2){//是否强制更新
					showDialog(DialogUtil.createAlertDialog(NewMainAct.this, "提示", "当前版本不可用，需要强制更新!", "更新", "退出").build(), null, false);
				}else {
					superCheckVersion(0);
				}
			}
		});
	}
	
	/**
	 * Posts UserMsgEvent(true) only when unread messages exist, and onEventHasUserMsg then shows
	 * the dot; nothing is posted otherwise, so this call never hides the dot.
	 */
	public void loadUnreadMessages(){
		Map<String, Object> param = new HashMap<>();
		param.put("AccountID", UserManager.getInstance().getCurrentUser().getAccountID()) ;
		HttpHelper.request("http://backend.example/api/AppMessage/GetUserNotReadImpMessage", param, new AjaxCallBackHandler() {
			
			@Override
			public void onSuccess(String result) {
				if(AppMsgNotReadMessage.hasUnreadMsg(result)){
					EventBus.getDefault().post(new UserMsgEvent(true));
				}
			}
		});
	}

	/**
	 * Each press shifts the newer time into slot 0 and records the current uptime, so slot 0 holds
	 * the previous press. Presses at 10000 and 11500 give 10000 ≥ 11500 − 1888 = 9612, so the app
	 * exits after stamping the wall-clock sleep date that checkLogin reads. Uptime measures the
	 * gap because it does not jump when the wall clock is changed.
	 */
	@Override
	public void onBackPressed() {
		
		System.arraycopy(backPressTimes, 1, backPressTimes, 0, backPressTimes.length - 1);
		backPressTimes[backPressTimes.length - 1] = SystemClock.uptimeMillis();
		if(backPressTimes[0] >= SystemClock.uptimeMillis() - 1888){
			User user = UserManager.getInstance().getCurrentUser();
			if(user != null){
				user.setSleepdate("" + System.currentTimeMillis()) ;
				UserManager.getInstance().saveUser(user);
			}
			MobclickAgent.onKillProcess(this);
			LoginHelper.exitApp(this);
			finish();
		}else {
			ToastUtils.show(this, "再按一次退出程序");
		}
	}

	/**
	 * Starts at zero, so a first press can never pass the 1888 ms test.
	 */
	long[] backPressTimes = new long[2];

	/**
	 * Pages 1 to 3 get onTabSelected before the switch, but the home page does not; passing false
	 * to setCurrentItem switches without the slide animation.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int position = -1;
		switch (checkedId) {
		case R.id.main_rb_home_page:
			position = 0;
			break;
		case R.id.main_rb_catalogue:
			fragments.get(1).onTabSelected();
			position = 1;
			break;
		case R.id.main_rb_entertainment:
			fragments.get(2).onTabSelected();
			position = 2;
			break;
		case R.id.main_rb_my:
			fragments.get(3).onTabSelected();
			position = 3;
			break;
		default:
			break;
		}
		contentPager.setCurrentItem(position, false);
	}
	
	@Subscribe
	public void onEventBackMainPage(BackMainPageEvent event){
		
		// Only type 4 is handled; checking the entertainment tab moves the pager through
		// onCheckedChanged.
		if(event.type == 4){
			entertainmentRadio.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		
		// Dismissing the banner first keeps a showing dialog from outliving the window it belongs
		// to.
		dismissBanner();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Acts only on ACTION_DOWN. Without a logged-in user, a touch on the my tab starts login and
	 * returns true, which consumes the touch so the tab does not become checked. Two touches
	 * within 500 ms on the catalogue, entertainment or home tab while it is already checked post a
	 * TabSwitchEvent naming that fragment's class. Returning false lets the RadioButton handle the
	 * touch as usual.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if (view == myRadio) {
				if (UserManager.getInstance().getCurrentUser() == null) {
					LoginHelper.startLogin(NewMainAct.this, null);
					return true;
				}
			}else if(view == catalogueRadio && catalogueRadio.isChecked() && DisplayUtil.isDoubleClick(catalogueClickTimes, 500)){
				EventBus.getDefault().post(new TabSwitchEvent(CatalogueFragment.class));
			}else if(view == entertainmentRadio && entertainmentRadio.isChecked() && DisplayUtil.isDoubleClick(entertainmentClickTimes, 500)){
				EventBus.getDefault().post(new TabSwitchEvent(EntertainmentFragment.class));
			}else if(view == homeRadio && homeRadio.isChecked() && DisplayUtil.isDoubleClick(homeClickTimes, 500)){
				EventBus.getDefault().post(new TabSwitchEvent(HomeFragment.class));
			}
		}
		return false;
	}
}
