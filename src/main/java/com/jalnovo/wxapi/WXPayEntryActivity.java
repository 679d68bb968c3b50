/*
 * Receives WeChat SDK callbacks for payments. onCreate and onNewIntent pass the launching intent
 * to the IWXAPI, which calls onResp with the result. For a pay response, success submits the order
 * ids stored in DeviceInfo through PayResultSubmitter. A user cancel or any other error code
 * instead opens the order payment detail screen for those same ids.
 */
package com.jalnovo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnovo.R;
import com.jalnovo.activity.OrderPayDetailByIDAct;
import com.jalnovo.manager.pay.PayResultSubmitter;
import com.jalnovo.utils.DeviceInfo;
import com.jalnovo.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * 打开订单支付详情页
     */
    private void openOrderDetail() {
        // Ids are stored as comma-separated text, so "12,,34" splits into "12", "" and "34"; the
        // empty piece is skipped, giving [12, 34], and a non-numeric piece makes Integer.valueOf
        // throw NumberFormatException.
        String ids = DeviceInfo.getOrderIds();
        ArrayList<Integer> orderList = new ArrayList<Integer>();
        // With null or empty ids no screen is opened and this activity stays open.
        if(null != ids && !TextUtils.isEmpty(ids)){
            String orders[] = ids.split(",");
            for(int i=0; i<orders.length; ++i){
                if(! TextUtils.isEmpty(orders[i])){
                    orderList.add(Integer.valueOf(orders[i]));
                }
            }

            Intent intent = new Intent(WXPayEntryActivity.this, OrderPayDetailByIDAct.class);
            intent.putExtra("ORDERDID_List", orderList);
            intent.putExtra("MYFLAG", "MYFLAG");
            startActivity(intent);
            // Finishes this activity so going back from the detail screen does not return to the
            // pay result layout.
            finish();
            overridePendingTransition(R.anim.base_slide_right_in, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest launch rather than
        // the first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.log("onPayFinish, errCode = " + resp.toString());

        // 5: WeChat pay response
        if (resp.getType() == 5) {

            switch (resp.errCode){
                case 0:// 支付成功
                    LogUtils.log("------\u05a7支付成功-------");
                    String ids = DeviceInfo.getOrderIds();
                    // On success this activity is not finished here; it is handed to the submitter
                    // together with the raw id text.
                    new PayResultSubmitter(WXPayEntryActivity.this).submit(ids);

                    break;
                case -2:// 支付用户取消
                    LogUtils.log("------支付用户取消------");
                    openOrderDetail();
                    break;
                default:// 支付异常
                    LogUtils.log("======支付异常======");
                    openOrderDetail();
                    break;
            }
        }
    }

}
