/*
 * Reports paid orders to the shop server. When the server accepts them, it opens the pay result
 * screen with the order ids and the trade number, then closes the calling activity. If the
 * response Flag is not 1, nothing happens.
 */
package com.jalnovo.manager.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnovo.activity.OrderPayResultAct;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付成功后把订单的支付结果提交给服务器, 再打开支付结果页
 */
public class PayResultSubmitter {

    private Activity activity;

    public PayResultSubmitter(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param orders 逗号分隔的订单id
     */
    public void submit(final String orders) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OrderIDs", orders);
        HttpManager.post("http://service.shop.example/api/UpdateOrderPayState", params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                if (bean.Flag != 1) {
                    return;
                }
                ArrayList<Integer> orderIds = new ArrayList<Integer>();
                // Splits the comma list into integers and skips empty pieces, so "12,34," gives
                // [12, 34].
                for (String id : orders.split(",")) {
                    if (!TextUtils.isEmpty(id)) {
                        orderIds.add(Integer.valueOf(id));
                    }
                }
                Intent intent = new Intent(activity, OrderPayResultAct.class);
                // The ArrayList<Integer> is put in as a Serializable extra.
                intent.putExtra("ORDERDID_List", orderIds);
                intent.putExtra("TRADENO", bean.Code);
                intent.putExtra("CHANGETEXT", false);
                activity.startActivity(intent);
                // Finishing after the result screen starts takes the payment screen off the back
                // stack.
                activity.finish();
            }
        });
    }
}
