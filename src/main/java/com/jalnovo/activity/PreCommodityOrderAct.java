/*
 * Confirms an order split by seller and starts its payment. initData takes the per-seller
 * CommodityOrderBean list from the intent, restores the saved delivery address for the current
 * account and hands both to PreCommodityOrderAdapter, which receives this activity and can call
 * setRemark, updateTotals and setPayMode. The submit button turns the list, address, remarks and
 * pay type into one UserOrderBean, posts it to the order service and, when the service accepts it,
 * passes the reply to PayHelper for Alipay or WeChat. A WeChat payment is finished in onResume
 * through payPending, while an address chosen on another screen returns through onActivityResult
 * and is saved per account in SharedPreferences.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.R;
import com.jalnovo.adapter.PreCommodityOrderAdapter;
import com.jalnovo.bean.AccountLocationBean;
import com.jalnovo.bean.CommodityOrderBean;
import com.jalnovo.bean.UserOrderBean;
import com.jalnovo.bean.UserOrderBean.OrderInfo;
import com.jalnovo.bean.UserOrderBean.OrderInfo.OrderDetailInfo;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.OrderPayingDialog;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.PayHelper;
import com.jalnovo.manager.PayMode;
import com.jalnovo.manager.PayResultListener;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.pay.PayResultSubmitter;
import com.jalnovo.utils.DeviceInfo;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.util.SpaceItemDecoration;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成订单页面
 */
public class PreCommodityOrderAct extends SwipeBackActivity {

	private DataLoadingWaiter loadingWaiter = null;
	private SwipeRefreshLayout refreshLayout = null;
	private RecyclerView recyclerView = null;
	private PreCommodityOrderAdapter adapter = null;
	private LinearLayoutManager layoutManager = null;
	private TextView submitButton = null;
	private TextView priceSumText = null;
	private TextView postCostText = null;
	private NewNormalTopBar topBar;
	private List<CommodityOrderBean> orderList = new ArrayList<>();
	AccountLocationBean address = null;
	private UserOrderBean orderBean = null;
	/**
	 * Read once when the activity object is created; the account id parsed from it keys the
	 * address store and every OrderInfo, so a logged-in user with a numeric account id is needed.
	 */
	User user = DBManager.getInstance().getCurrentUser();
	OrderPayingDialog progressDialog = null;
	/**
	 * Blocks a second submit while one is running; it is cleared only on a rejected or unreadable
	 * reply, so after an accepted order further presses do nothing.
	 */
	boolean submitting = false;
	/**
	 * Set once the WeChat payment has been handed off, so the next onResume knows it is returning
	 * from the WeChat app.
	 */
	private boolean payPending = false;
	
	/**
	 * 支付方式
	 */
	private PayMode payMode;
	/**
	 * 参考userorder bean
	 */
	private String payTypeName = null;
	private IWXAPI wxApi;
	/**
	 * 每个单个订单备注信息
	 */
	private Map<Integer, String> remarks = new HashMap<>();
	/**
	 * 每个公司小计
	 */
	private Map<Integer, Double> subtotals = new HashMap<>();
	/**
	 * 每个公司的运费
	 */
	private Map<Integer, Double> postCosts = new HashMap<>();

	/**
	 * 订单总价(所有公司的运费都得加)
	 */
	private Double totalPrice = 0.0;
	private Double postCostTotal = 0.0;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Returning from the WeChat app lands here: the dialog is closed and the order path stored
		// in submitOrder goes to PayResultSubmitter. The dialog must still be non-null, which is
		// why onStop closes it but keeps the reference.
		if(progressDialog != null&&payMode==PayMode.PAY_MODE_WEICHAT  && payPending){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
			new PayResultSubmitter(this).submit(DeviceInfo.getOrderPath());
		}
		super.onResume();
		MobclickAgent.onResume(this);
		ActionReporter.report(65, 60);
	}

	@Override
	protected void onStop() {
		// Closes the dialog while the WeChat app is in front without clearing the field, so
		// onResume can still detect the pending payment.
		if(progressDialog != null&&payMode==PayMode.PAY_MODE_WEICHAT) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		super.onStop();
	}
	
	@Override
	protected void initView() {
		// Created before the views because initViews hands it to the adapter.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		setContentView(R.layout.activity_commodity_order_pre);
		initTopBar();
		initViews();
		setListeners();
	}

	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		orderList.clear();
		// The adapter must already exist, which initViews creates.
		adapter.clear();
		orderList = (List<CommodityOrderBean>) intent.getSerializableExtra("ORDER");
		// A missing or empty ORDER extra leaves only a "no data" message; no address is loaded and
		// submitting builds nothing.
		if(orderList==null||orderList.size()==0){
			loadingWaiter.showMessage("无数据");
			return;
		}
		loadingWaiter.hideLoading();
		loadCurrentAddress();
		adapter.setOrders(orderList);
	}
	
	private void loadAddress(Integer accountId){
		// The preferences file name is the account id followed by "account_location", e.g.
		// 1024account_location, so each account keeps its own address.
		SharedPreferences sp = getSharedPreferences(accountId+"account_location", 0);
		if(address == null) address = new AccountLocationBean();
		address.PostAddrID = sp.getInt("PostAddrID", -1);
		address.Addressee = sp.getString("Addressee", "");
		address.Area = sp.getString("Area", "");
		address.AddressDetail = sp.getString("AddressDetail", "");
		address.Mobil = sp.getString("Mobil", "");
		address.IsDefault = sp.getBoolean("IsDefault", false);
		address.Tel = sp.getString("Tel", "");
		address.AccountID = accountId;
		
		// A stored address counts only with an id, a name, a mobile number and some text in area
		// or detail; area "" with detail "Room 3" is kept because the joined string is not empty.
		// Otherwise address becomes null and buildOrder refuses to submit.
		if(address.PostAddrID == -1 || TextUtils.isEmpty(address.Addressee) || TextUtils.isEmpty(address.Mobil) || TextUtils.isEmpty(address.Area + address.AddressDetail)) address=null;
		
		// Totals are reset before the adapter gets the address; the sums shown on screen are
		// written only by updateTotals.
		totalPrice = 0.0;
		postCostTotal = 0.0;
		adapter.setAddress(address);
	}
	
	/**
	 * Expects a non-null address; it writes the same keys that loadAddress reads and always marks
	 * the entry as default, so the chosen address is restored on the next visit.
	 */
	private void saveAddress(Integer accountId) {
		SharedPreferences.Editor editor = getSharedPreferences(accountId+"account_location", 0).edit();
		editor.putInt("PostAddrID", address.PostAddrID);
		editor.putString("Addressee", address.Addressee);
		editor.putString("Area", address.Area);
		editor.putString("AddressDetail", address.AddressDetail);
		editor.putString("Mobil", address.Mobil);
		editor.putBoolean("IsDefault", true);
		editor.putString("Tel", address.Tel);
		editor.commit();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.act_commodity_order_pre_ll_commodity_list);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		int padding10 = MyUtils.dp2px(10);
		recyclerView.addItemDecoration(new SpaceItemDecoration(padding10));
		adapter = new PreCommodityOrderAdapter(this,wxApi);
		recyclerView.setAdapter(adapter);
		
		submitButton = (TextView) findViewById(R.id.act_commodity_order_pre_price_sum_makesure);
		priceSumText = (TextView) findViewById(R.id.act_commodity_order_pre_price_sum);
		postCostText= (TextView) findViewById(R.id.act_commodity_order_pre_postcost);
		
		loadingWaiter = (DataLoadingWaiter)findViewById(R.id.act_commodity_order_pre_data_loading_wait);
	}
	
	private void setListeners(){
		submitButton.setOnClickListener(this);
	}
	
	@SuppressLint("ResourceAsColor")
	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.act_commodity_order_pre_top_bar);
		topBar.setTitleVisibility(true);
		topBar.setTitle("订单确认");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}
	
	private void loadCurrentAddress(){
		// Integer.valueOf throws NumberFormatException if the account id is not a number.
		loadAddress(Integer.valueOf(user.getAccountID()));
	}
	
	private void buildOrder(){
		if(!(orderList==null||orderList.size()==0)){
			// With no address, orderBean keeps its previous value, which on a first attempt is
			// null, so submitOrder stops there.
			if(address == null){
				Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			orderBean = new UserOrderBean();
			Map<String, String> addressMap = new HashMap<>();
			addressMap.put("name", address.Addressee);
			addressMap.put("tel", address.Tel);
			// The address JSON has the keys name, tel and ad, where ad joins area and detail with
			// a space; the same string goes into the order and into every OrderInfo.
			addressMap.put("ad", address.Area+" "+address.AddressDetail);
			String addressJson = new com.google.gson.Gson().toJson(addressMap);
			orderBean.Address = addressJson;
			orderBean.PayType = payTypeName;
			List<OrderInfo> orderInfoBeanList = new ArrayList<>();
			Double totalSum = 0.0;
			Double postCostSum = 0.0;
			for(int i= 0;i<orderList.size();i++){
				CommodityOrderBean commodityByCompanyBean = orderList.get(i);
				OrderInfo orderInfoBean = new OrderInfo();
				orderInfoBean.AccountID = Integer.valueOf(user.getAccountID());
				orderInfoBean.SaleAccountID = commodityByCompanyBean.SaleAccountID;
				orderInfoBean.PostType = "快递";
				orderInfoBean.PostAddrInfo = addressJson;
				orderInfoBean.OrderRemark = remarks.get(i);
				List<OrderDetailInfo> orderDetailInfoBeanList = new ArrayList<>();
				for(int j = 0;j<commodityByCompanyBean.buycommodityListList.size();j++){
					OrderDetailInfo orderDetailInfoBean = new OrderDetailInfo();
					CommodityOrderBean.BuyCommodity buyCommodityBean =commodityByCompanyBean.buycommodityListList.get(j);
					orderDetailInfoBean.CommodityInfoID = buyCommodityBean.commodityInfoId;
					orderDetailInfoBean.UnitPrice = buyCommodityBean.UnitPrice;
					orderDetailInfoBean.Quantity = buyCommodityBean.Quantity;
					orderDetailInfoBean.Model = buyCommodityBean.Model;
					// Line subtotal is unit price times quantity, e.g. 25.5 × 2 = 51.0.
					orderDetailInfoBean.ProducSubTotal = buyCommodityBean.UnitPrice * buyCommodityBean.Quantity;
					orderDetailInfoBean.CartID = buyCommodityBean.CartID;
					orderDetailInfoBean.AttrCombVal = buyCommodityBean.AttrCombVal;
					orderDetailInfoBeanList.add(orderDetailInfoBean);
				}
				orderInfoBean.ProductSumPrice = commodityByCompanyBean.ProductSumPrice;
				// A missing seller postage counts as 0.0; e.g. ProductSumPrice 99.0 plus Postcost
				// 12 gives a SumPrice of 111.0.
				orderInfoBean.PostCost = commodityByCompanyBean.Postcost==null?0.0:commodityByCompanyBean.Postcost.doubleValue();
				orderInfoBean.SumPrice =orderInfoBean.ProductSumPrice+orderInfoBean.PostCost;
				totalSum += orderInfoBean.SumPrice;
				postCostSum += orderInfoBean.PostCost;
				
				orderInfoBean.OrderDetailInfoList = orderDetailInfoBeanList;
				orderInfoBeanList.add(orderInfoBean);
			}
			// Total is the sum of every seller's SumPrice, postage included: sellers at 111.0 and
			// 40.0 give 151.0.
			orderBean.Total = totalSum;
			orderBean.OrderInfoList = orderInfoBeanList;
			LogUtils.log("PreCommodityOrderAct  go to sure params = "+new com.google.gson.Gson().toJson(orderBean));
		}
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		// The flag is set before building, so a double tap cannot post the order twice.
		if(submitting) return; else submitting = true;
		
		buildOrder();
		
		// Clearing the flag again lets the user pick an address and retry.
		if(orderBean == null){ submitting = false; return; }
		
		// One dialog instance is reused across attempts and shown only if not already visible.
		if(progressDialog == null)progressDialog = new OrderPayingDialog(this,R.layout.dialog_order_paying_progress);
		if(!progressDialog.isShowing())progressDialog.show();
		HttpManager.postJson("https://service.example/api/AddUserOrders", orderBean,new HttpManager.JsonResult() {
			
			@Override
			public void onSuccess(String response) {
				payPending = false;
				try {
					JSONObject jObj = new JSONObject(response);
					String flag = jObj.getString("Flag");
					if("1".equals(flag)){
						MobclickAgent.onEvent(PreCommodityOrderAct.this, "pre order generate success");
						String code = jObj.getString("Code");
						String path = jObj.getString("Path");
						// Path and pay type are kept in DeviceInfo so onResume can submit the
						// result once WeChat returns.
						DeviceInfo.setOrderPath(path);
						DeviceInfo.setPayType(payTypeName);
						// WeChat gets the whole service reply and the dialog stays open until
						// onResume; any other mode, including an unset one, takes the Alipay path
						// with only the Code value.
						if(payMode==PayMode.PAY_MODE_WEICHAT){
							new PayHelper(PreCommodityOrderAct.this).pay(PayMode.PAY_MODE_WEICHAT, response,null);
							payPending = true;
							return;
						}
						payPending = false;
						new PayHelper(PreCommodityOrderAct.this).pay(PayMode.PAY_MODE_ALIPAY, code, new PayResultListener() {
							
							@Override
							public void onPayResult(int statusCode, Intent data) {
								// The Alipay result closes the dialog whatever its status code.
								if(progressDialog!=null){
									progressDialog.cancel();
								}
							}
						});
					}else if("0".equals(flag)){
						// A rejected order re-enables submission and removes the dialog so the
						// user can try again.
						submitting = false;
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						Toast.makeText(PreCommodityOrderAct.this, "订单确认失败，请稍后再试", Toast.LENGTH_SHORT).show();
						MobclickAgent.onEvent(PreCommodityOrderAct.this, "pre order generate fail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON or lacks Flag, Code or Path is handled like a
					// rejection.
					submitting = false;
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					Toast.makeText(PreCommodityOrderAct.this, "订单确认失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	}
	
	public void setRemark(int position,String remark){
		// A later call for the same list position replaces the earlier remark.
		remarks.put(position, remark);
	}
	
	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			// Drops the list and the adapter before leaving the screen.
			orderList.clear();
			adapter.clear();
			adapter = null;
			onBackPressed();
			break;
		case R.id.act_commodity_order_pre_price_sum_makesure:
			submitOrder();
			break;
		}
	}
	
	/**
	 * Stores one seller's subtotal and postage, then re-adds all sellers so the footer always
	 * shows grand totals; e.g. sellers 1 and 2 with subtotals 100.0 and 50.0 and postage 10.0 and
	 * 0.0 show 160.0 total and 10.0 postage.
	 */
	public void updateTotals(Integer companyId,Double subtotal,Double postcost){
		subtotals.put(companyId, subtotal);
		postCosts.put(companyId, postcost);
		Set<Integer> keySet = subtotals.keySet();
		Double subTotalSum = 0.0;
		Double postCostTotalCal = 0.0;
		for(Integer integer:keySet){
			subTotalSum += subtotals.get(integer);
		}
		// postCosts is read with the keys of subtotals, which matches because both maps are
		// written together.
		keySet = subtotals.keySet();
		for(Integer integer:keySet){
			postCostTotalCal += postCosts.get(integer);
		}
		
		totalPrice = subTotalSum+postCostTotalCal;
		postCostTotal = postCostTotalCal;
		
		String priceNormal = MyUtils.formatPrice(totalPrice.doubleValue(), "人民币");
		String postcostNormal = MyUtils.formatPrice(postCostTotal.doubleValue(), "人民币");
		priceSumText.setText("总计："+priceNormal);
		postCostText.setText("运费："+postcostNormal);
	}
	
	public void setPayMode(boolean alipay){
		// false selects WeChat; the Chinese name is what buildOrder sends as PayType and what
		// submitOrder stores in DeviceInfo.
		payMode = alipay?PayMode.PAY_MODE_ALIPAY: PayMode.PAY_MODE_WEICHAT;
		payTypeName = alipay?"支付宝":"微信";
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with a SELECTEDLOCATION extra replaces the address, resets the totals and
		// saves it under the address's own AccountID; other results go to the base class.
		if(requestCode == 1 && data !=null){
			address = (AccountLocationBean) data.getSerializableExtra("SELECTEDLOCATION");
			if(address != null){
				totalPrice = 0.0;
				postCostTotal = 0.0;
				adapter.setAddress(address);
				
				saveAddress(address.AccountID);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}
}
