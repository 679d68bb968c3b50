/*
 * Shows the logged-in account's shipping addresses and lets the user send one back to the calling
 * screen. initView builds the top bar, list and refresh widgets. initData then reads the earlier
 * chosen address from the launch intent and calls requestLocations, which posts the account ID
 * with an AccountLocationCallback. loadLocations takes a JSON reply, replaces locations, stops any
 * refresh spinner and runs markDefault, which flags the entry matching the earlier address.
 * Leaving through the back arrow runs finishWithSelection, which returns the flagged entry.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.adapter.AccountLocationAdapter;
import com.jalnovo.bean.AccountLocationBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountLocationAct extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, DataLoadingWaiter.OnReloadingListener{

	 AccountLocationAdapter adapter = null;
	 DataLoadingWaiter loadingWaiter;
	 private LinearLayoutManager layoutManager = null;
	 private RecyclerView recyclerView = null;
	 private NewNormalTopBar topBar;
	 SwipeRefreshLayout swipeRefresh;
	 Integer selectedIndex = null;
	 /**
	  * Address passed in under the POSTADDRID extra; markDefault compares every list entry against
	  * it, and it stays null when the caller sends none.
	  */
	 AccountLocationBean selectedLocation = null;
	 
	 List<AccountLocationBean> locations = new ArrayList<AccountLocationBean>();
	
	 /**
	  * Position of the flagged entry that is handed to the adapter; -1 means no entry matched.
	  */
	 private int defaultIndex = -1;
	
	/**
	 * A reply that parses to null, such as an empty string, becomes an empty list, so the size
	 * checks in markDefault and finishWithSelection never see null.
	 */
	void loadLocations(String jsonStr) {
		Gson gson = new Gson();
		locations.clear();
		
		Type type = new AccountLocationListType(this).getType();
		locations = gson.fromJson(jsonStr, type);
		if (locations == null) {
			locations = new ArrayList<AccountLocationBean>();
		}
		
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
		
		// markDefault must run before setData so that defaultIndex and the IsDefault flags
		// describe the new list.
		markDefault();
		
		adapter.setData(locations, defaultIndex);
	}
	
	/**
	 * Must run after initRecyclerViewViews, since swipeRefresh and loadingWaiter are null until
	 * that method finds them.
	 */
	private void initRecyclerView() {	
		swipeRefresh.setOnRefreshListener(this);
		loadingWaiter.setOnReloadingListener(this);
	}
	
	private void initRecyclerViewViews() {
		recyclerView = (RecyclerView) findViewById(R.id.act_account_location_list_locaiton); 
		
		loadingWaiter = (DataLoadingWaiter)findViewById(R.id.act_account_location_data_loading_wait);
		
		recyclerView = (RecyclerView)findViewById(R.id.act_account_location_list_locaiton); 
		
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new AccountLocationAdapter(this, locations);
		recyclerView.setAdapter(adapter);
		
		swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.act_account_location_swipe_refresh_widget);
		
		swipeRefresh.setProgressBackgroundColor(R.color.black_15);
		swipeRefresh.setColorSchemeResources(R.color.white_f5, R.color.red_f5, R.color.gray_b3);
	}
	
	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar)findViewById(R.id.act_account_location_top_bar);
		topBar.setTitleVisibility(true);
		topBar.setTitle("收货地址");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	/**
	 * With no network it shows a toast, puts the waiter in its retry state and stops any spinner;
	 * otherwise it posts the logged-in account's ID.
	 */
	private void requestLocations() {
		if (!NetUtil.isConnected()) {
            Toast.makeText(this, MyUtils.getResString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
            loadingWaiter.showRetry();
            if (swipeRefresh.isRefreshing()) {
     			swipeRefresh.setRefreshing(false);
     		}
        } else {
        	// The pull-to-refresh spinner already shows progress, so the waiter is only used otherwise
        	if (!swipeRefresh.isRefreshing()) {
        		loadingWaiter.showLoading();
        	}

        	// Requires a logged-in user, as user is dereferenced directly.
        	User user = DBManager.getInstance().getLoginUser();
        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("AccountID", user.getAccountID());
        	
        	String url = "http://api.example/api/GetPostAddrInfoList";
        	HttpManager.post(url, params, new AccountLocationCallback(this));
        }
	}
	
	/**
	 * An entry matches when Addressee, Tel, Area and AddressDetail all equal the selected address
	 * (TextUtils.equals counts two nulls as equal). Every other entry is set to not default, which
	 * clears flags that came from the server. If several entries match, defaultIndex ends on the
	 * last one. On an empty list it returns early and leaves defaultIndex unchanged.
	 */
	private void markDefault() {
		if (locations.size() == 0) {
			return;
		}
		AccountLocationBean bean;
		defaultIndex = -1;
		for (int i = 0; i < locations.size(); i++) {
			bean = locations.get(i);
			
			if (selectedLocation != null) {
				if (TextUtils.equals(bean.Addressee, selectedLocation.Addressee) && TextUtils.equals(bean.Tel, selectedLocation.Tel) 
						&& TextUtils.equals(bean.Area, selectedLocation.Area) && TextUtils.equals(bean.AddressDetail, selectedLocation.AddressDetail)) {
					defaultIndex = i;
					adapter.setDefaultPosition(defaultIndex);
					bean.IsDefault = true;
				} else {
					bean.IsDefault = false;
				}
			} else {
				bean.IsDefault = false;
			}
		}
	}
	
	// Pull-to-refresh callback
	@Override
	public void onRefresh() {
		requestLocations();		
	}
	
	/**
	 * The back arrow goes through finishWithSelection so that the result is set before the screen
	 * closes.
	 */
	@Override
	public void onViewClick(View view, boolean isFastDoubleClick) {
		switch (view.getId()) {
		case R.id.top_bar_back:
			finishWithSelection();
			break;
		}
	}

	@Override
	public void onLoadindFailed() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_account_location);
		initTopBar();
		initRecyclerViewViews();
		initRecyclerView();
	}

	/**
	 * The earlier selection is read before the request so that markDefault can match it when the
	 * list arrives.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();

		selectedLocation = (AccountLocationBean)intent.getSerializableExtra("POSTADDRID");
		
		LogUtils.print("AccountlocationAct get bean ="+selectedLocation);

		requestLocations();
	}

	@Override
	public void reloadData() {
		requestLocations();
	}

	/**
	 * Hides the list while the waiter shows; onLoadindSuccess makes it visible again.
	 */
	@Override
	public void onLoadingData() {
		swipeRefresh.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A location picked on a follow-up screen is handed straight back to the caller
		if (requestCode == 2 && data!=null) {
			setResult(2, data);
			this.finish();
		}else {
		// Any other request code, or a missing data intent, gets the default handling.
		super.onActivityResult(requestCode, resultCode, data);}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActionReporter.report(66, 61); 
	}
	@Override
	public void onLoadindSuccess() {
		swipeRefresh.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When entries exist, the first one flagged IsDefault is returned under SELECTEDLOCATION with
	 * result code 1. If none is flagged, or the list is empty, no result is set before
	 * onBackPressed.
	 */
	public void finishWithSelection() {
		if (locations.size() == 0) {
			onBackPressed();
			return;
		}
		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).IsDefault) {
				Intent intent = new Intent();
				intent.putExtra("SELECTEDLOCATION", locations.get(i));
				setResult(1, intent); 
				break;
			}
		}
		onBackPressed();
	}
}
