/*
 * Handles the refund request's response. It parses a ResponseBean and shows a failure toast unless
 * Flag is 1. Otherwise it opens OrderPayResultAct with CHANGETEXT set to true and a copy of the
 * activity's order ids.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;

import java.util.ArrayList;

/**
 * 退款申请的结果: 成功后打开退款申请的结果页
 */
class ApplyRefundCallback implements HttpManager.JsonResult {
    private OrderPayDetailByIDAct act;

    ApplyRefundCallback(OrderPayDetailByIDAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
        // Any Flag other than 1 counts as failure.
        if (bean.Flag != 1) {
            Toast.makeText(act, "退款申请失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(act, OrderPayResultAct.class);
        intent.putExtra("CHANGETEXT", true);
        // Copied into an ArrayList so it can go into the Intent as a Serializable; later changes
        // to act.orderIds do not reach the result screen.
        intent.putExtra("ORDERDID_List", new ArrayList<Integer>(act.orderIds));
        act.startActivity(intent);
    }
}
