/*
 * Shows the tracking history of one order by reading the order id from the launching Intent,
 * requesting tracking data over HTTP, parsing the JSON reply with Gson and handing the result to a
 * RecyclerView adapter. The views, list and loading waiter are set up in initView, and initData
 * reads the id and starts the request. loadLogistics relies on loadingWaiter, which
 * initRecyclerView assigns. The static callback holds the activity only weakly, checks that it is
 * still alive and applies results on the UI thread. The waiter's reload hook runs the same request
 * again.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnovo.R;
import com.jalnovo.adapter.LogisticsOfOrderAdapter;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LogisticsOfOrderBean;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The waiter calls reloadData through OnReloadingListener; the three onLoading callbacks further
 * down do nothing.
 */
public class LogisticsOfOrderAct extends BaseActvity implements DataLoadingWaiter.OnReloadingListener{
	
	private NewNormalTopBar topBar = null;
	private RecyclerView recyclerView = null;
	private LogisticsOfOrderAdapter adapter = null;
	private LinearLayoutManager layoutManager = null;
	/**
	 * Shown before each request and hidden both by loadLogistics and by the callback when a
	 * response or failure arrives.
	 */
	DataLoadingWaiter loadingWaiter = null;
	
	/**
	 * Stays null until initData runs, and is -1 when the Intent carries no "ORDERID" extra.
	 */
	private Integer orderId = null;
	private LogisticsOfOrderBean logisticsBean = null;
	
	
		
		/**
		 * A malformed body throws JsonParseException before logisticsBean or the adapter change,
		 * and onSuccess catches it.
		 */
		private void bindLogisticsData(String result){
		logisticsBean = new Gson().fromJson(result,LogisticsOfOrderBean.class);
		if(adapter == null){
			adapter = new LogisticsOfOrderAdapter(LogisticsOfOrderAct.this,logisticsBean);
		}
		adapter.setData(logisticsBean);
	}
		
	private void initListeners(){
		loadingWaiter.setOnReloadingListener(this);
	}


	private void initRecyclerView() {
		recyclerView = (RecyclerView) this.findViewById(R.id.act_logistics_of_order_rv);
		layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
		// logisticsBean is normally still null here, so the adapter starts with no data until the
		// first response is bound.
		adapter = new LogisticsOfOrderAdapter(this,logisticsBean);
		recyclerView.setAdapter(adapter);		
		loadingWaiter = (DataLoadingWaiter) this.findViewById(R.id.act_logistics_of_order_data_loading_wait);
	}
	
	


	/**
	 * @Description: 加载物流信息数据,用以填充
	 */
	private void loadLogistics() {
		// Both the unset and the -1 default skip the request without touching the waiter.
		if(orderId == null || orderId == -1){
			return;
		}
		// When offline, a toast is shown and the waiter is hidden, so the user can retry through
		// the reload hook.
		if(!NetUtil.isNetworkAvailable()){
			Toast.makeText(LogisticsOfOrderAct.this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
			loadingWaiter.hideLoading();
			return;
		}
		loadingWaiter.showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderid", orderId);
		LogUtils.debug("LogisticsOfOrderAct get params ="+new Gson().toJson(params));
		// The result arrives in OrderTrackingCallback, which refers to this activity only through
		// a weak reference.
		HttpManager.get("http://service.example/api/Express/OrderTracking", params, new OrderTrackingCallback(this));
	
	}

	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) this.findViewById(R.id.act_logistics_of_order_top_bar);
		topBar.setTitleVisibility(true);
		topBar.setTitle("订单跟踪");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	@Override
	public void onViewClick(View view, boolean isFastDoubleClick) {
		Intent intent;
		switch(view.getId()){
		case R.id.top_bar_back:
			intent = new Intent();
			// Returns result code 1 with an empty Intent to the caller before closing.
			setResult(1,intent);
			onBackPressed();
			break;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_logistics_of_order);
		initTopBar();
		initRecyclerView();
		initListeners();
	}



	@Override
	protected void initData() {
		orderId = getIntent().getIntExtra("ORDERID",-1);
		loadLogistics();
	}



	@Override
	public void reloadData() {
		loadLogistics();
	}



	/**
	 * @Description: 获取订单物流信息回调
	 */
	public static class OrderTrackingCallback extends RequestCallBack<String>{
		/**
		 * Lets the activity be collected if it closes while the request is pending; each callback
		 * checks for null or isFinishing before touching views.
		 */
		private WeakReference<LogisticsOfOrderAct> ref = null;
		
		public OrderTrackingCallback(LogisticsOfOrderAct act){
			this.ref = new WeakReference<LogisticsOfOrderAct>(act);
		}

		@Override
		public void onFailure(HttpException error,String res) {
			LogisticsOfOrderAct act = this.ref.get();
			if(act == null || act.isFinishing()){
				return;
			}
			// A failure only hides the waiter, with no message shown, and the list keeps its
			// current data.
			act.loadingWaiter.hideLoading();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {			
			final String res = responseInfo.result;
			// A worker thread posts the response back with runOnUiThread, where it is parsed and
			// the waiter and adapter are refreshed.
			new Thread(){
				@Override
				public void run() {
					final LogisticsOfOrderAct act = ref.get();
					if(act == null || act.isFinishing()){
						return;
					}
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(ref == null || ref.get() == null){
								return;
							}
							try {
								act.bindLogisticsData(res);
							} catch (JsonParseException e) {
								LogUtils.debug("LogisticsOfOrderAct parse failed =" + e.getMessage());
							}
							// The waiter is hidden and the list is refreshed even when parsing
							// failed, so the previously bound data stays on screen.
							act.loadingWaiter.hideLoading();
							act.adapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
	}



	@Override
	public void onLoadingData() {}



	@Override
	public void onLoadindFailed() {}



	@Override
	public void onLoadindSuccess() {}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The Umeng onPause and onResume calls are paired so the analytics session for this screen
		// is timed.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Sends a report with fixed arguments every time the screen resumes, not just on first
		// display.
		ActionReporter.report(79, 74);
	}
}
