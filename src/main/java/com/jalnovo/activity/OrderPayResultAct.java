/*
 * Shows the result screen after an order payment or a refund request, with the wording chosen from
 * intent extras. initView inflates the layout and wires the top bar and the two text buttons;
 * initData then reads the extras, fills in the texts and reports an action through ActionReporter.
 * Every exit, including the system back key, opens either NewMainAct or the order detail screen
 * and then finishes this activity.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnovo.NewMainAct;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.widget.NewNormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OrderPayResultAct extends BaseActvity {
	
	private NewNormalTopBar topBar;
	private TextView backToHomeText = null;
	private TextView backToOrderDetailText = null;
	private TextView resultText =null;
	private TextView orderNumText = null;
	/**
	 * 是否为退款申请 true为进入退款申请页面
	 */
	boolean changeText = false; 
	/**
	 * Starts empty and is replaced by the intent's list; initData turns a missing extra back into
	 * an empty list so goToOrderDetail can call size() without a null check.
	 */
	private ArrayList<Integer> orderIds = new ArrayList<>();
	private String tradeNo = "";
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Plays no animation; it sends one of two fixed code pairs to ActionReporter, picked by
	 * whether the screen shows a refund request.
	 */
	private void playTransitionAnim(boolean isRefund){
		if(isRefund) ActionReporter.report(81, 76);
		else  ActionReporter.report(80, 75);
	}
	
	/**
	 * @param result 退款申请设置为 true 
	 * 付款成功设置为 false；
	 */
	private void updateResultView(boolean result){
		if (result) {
			topBar.setTitle("退款申请");
			resultText.setText("退款申请已经提交");
			orderNumText.setText("请耐心等待");
			topBar.setTitleVisibility(true);
			topBar.setTitle("申请退款");
		} else {
			topBar.setTitleVisibility(true);
			topBar.setTitle("完成付款");
			// On a payment the result text keeps its layout default, and only a non-empty trade
			// number replaces the order number line.
			if(!TextUtils.isEmpty(tradeNo)) orderNumText.setText(tradeNo);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_pay_result);
		initTopBar();
		findViews();
		setListeners();
	}

	private void findViews(){
		backToHomeText = (TextView) findViewById(R.id.act_order_pay_result_tv_back_to_home);
		backToOrderDetailText = (TextView) findViewById(R.id.act_order_pay_result_tv_back_to_orderDetail);
		resultText = (TextView) findViewById(R.id.act_order_pay_result_tv_result);
		orderNumText = (TextView) findViewById(R.id.act_order_pay_result_tv_orderNum);
	}

	private void setListeners(){
		backToHomeText.setOnClickListener(this);
		backToOrderDetailText.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.act_order_pay_result_top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing CHANGETEXT extra defaults to false, so the screen falls back to the payment
		// wording.
		changeText = intent.getBooleanExtra("CHANGETEXT", false);
		orderIds = (ArrayList<Integer>) intent.getSerializableExtra("ORDERDID_List");
		tradeNo = intent.getStringExtra("TRADENO");
		
		if(orderIds == null) orderIds = new ArrayList<>();
		
		// Must run after initView, because updateResultView writes into the views that findViews
		// looked up.
		updateResultView(changeText);
		playTransitionAnim(changeText);
	}

	@Override
	public void onBackPressed() {
		// Back never returns to the previous screen; it goes home exactly like the home button.
		goToMain();
	}
	
	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.act_order_pay_result_tv_back_to_home://返回首页
			goToMain();
			break;
		case R.id.act_order_pay_result_tv_back_to_orderDetail://返回订单
			goToOrderDetail();
			
			break;
		default:
			break;
		}
		
	}

	private void goToMain() {
		startActivity(new Intent(this, NewMainAct.class));
		finish();
		overridePendingTransition(-1, R.anim.base_slide_right_out);
	}
	
	private void goToOrderDetail(){
		// With no order ids the button does nothing and the screen stays open.
		if( orderIds.size() == 0) return;
		
		
		Intent intent = new Intent(OrderPayResultAct.this,OrderPayDetailByIDAct.class);
		// Passes the same id list on under the key it arrived with, plus a fixed MYFLAG marker.
		intent.putExtra("ORDERDID_List", orderIds);
		intent.putExtra("MYFLAG", "MYFLAG");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.base_slide_right_in, -1);
	}
}
