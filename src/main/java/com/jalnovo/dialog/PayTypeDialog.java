/*
 * Bottom-anchored, full-width dialog that shows the amount due and offers WeChat Pay, Alipay or
 * cancel. Any tap dismisses the dialog first. A payment choice then records the pay type, requests
 * payment info for the order IDs, and passes the response to PayHelper. Cancel has no case in the
 * switch, so it only dismisses.
 */
package com.jalnovo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.PayHelper;
import com.jalnovo.manager.PayMode;
import com.jalnovo.utils.DeviceInfo;
import com.jalnovo.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为已下的订单选择支付方式(微信支付或支付宝)并支付
 */
public class PayTypeDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private List<Integer> orderIds;
	private double price;
	private int layoutId;

	public PayTypeDialog(Activity activity, List<Integer> orderIds, double price, int layoutId) {
		super(activity, R.style.dialog_logout);
		this.activity = activity;
		this.orderIds = orderIds;
		this.price = price;
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		// The width comes from the static BaseActvity field, which holds the size recorded by the
		// most recent BaseActvity onCreate.
		params.width = BaseActvity.windowWidth;
		getWindow().setAttributes(params);
		((TextView) findViewById(R.id.dialog_paytype_list_tv_price)).setText("需支付：" + MyUtils.formatPrice(price, "人民币"));
		findViewById(R.id.dialog_paytype_list_tv_weixin).setOnClickListener(this);
		findViewById(R.id.dialog_paytype_list_tv_alipay).setOnClickListener(this);
		findViewById(R.id.dialog_paytype_list_tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This runs before the switch, so every button, including cancel, closes the dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.dialog_paytype_list_tv_weixin:
			pay(PayMode.PAY_MODE_WEICHAT, "微信");
			break;
		case R.id.dialog_paytype_list_tv_alipay:
			pay(PayMode.PAY_MODE_ALIPAY, "支付宝");
			break;
		}
	}

	/**
	 * 取得订单的支付信息后支付
	 */
	private void pay(final PayMode mode, String payType) {
		// The pay type is recorded before the request is sent, so it is set even if the request
		// fails.
		DeviceInfo.setPayType(payType);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderIDList", orderIds);
		params.put("PayType", payType);
		HttpManager.post("http://service.shop.example/api/GetOrderPayInfo", params, new HttpManager.JsonResult() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only a Flag of "1" continues to payment. Any other Flag does nothing, and a
					// missing key throws JSONException, which is caught below.
					if ("1".equals(json.getString("Flag"))) {
						DeviceInfo.setOrderPath(json.getString("Path"));
						// WeChat Pay receives the entire raw response, while Alipay receives only
						// the Code field. The saved Path is stored before either call.
						new PayHelper(activity).pay(mode, mode == PayMode.PAY_MODE_WEICHAT ? result : json.getString("Code"), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
