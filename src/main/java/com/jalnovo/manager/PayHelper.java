/*
 * Starts a payment through either the WeChat SDK or the Alipay SDK. For WeChat, the prepay JSON
 * becomes a request handed to the WeChat app, the method returns at once, and the listener is not
 * called. For Alipay, the blocking SDK call runs on the shared thread pool and the status is
 * parsed from its result string. Then, on the UI thread, a success submits the saved order path
 * before the listener gets the status.
 */
package com.jalnovo.manager;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalnovo.bean.WXPayBean;
import com.jalnovo.manager.pay.PayResultSubmitter;
import com.jalnovo.utils.DeviceInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付: 微信支付的结果由wxapi.WXPayEntryActivity接收; 支付宝支付成功后提交支付结果, 再通知listener
 */
public class PayHelper {

    private Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param payload 微信: 下单返回的整个JSON(WXPayBean); 支付宝: 订单信息
     */
    public void pay(PayMode mode, final String payload, final PayResultListener listener) {
        if (mode == PayMode.PAY_MODE_WEICHAT) {
            WXPayBean bean = new Gson().fromJson(payload, WXPayBean.class);
            PayReq req = new PayReq();
            req.appId = bean.appid;
            req.partnerId = bean.partnerid;
            req.prepayId = bean.prepayid;
            req.packageValue = bean.Package;
            req.nonceStr = bean.noncestr;
            req.timeStamp = bean.timestamp;
            req.sign = bean.sign;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, bean.appid);
            api.registerApp(bean.appid);
            api.sendReq(req);
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payload, true);
                // Takes the text between "resultStatus={" and the first '}'. The 14 is the length
                // of that marker, so "resultStatus={9000};memo={}" yields 9000.
                final int status = Integer.parseInt(result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("}")));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 9000 is the success status; only then is the payment result sent to the
                        // server.
                        if (status == 9000) {
                            new PayResultSubmitter(activity).submit(DeviceInfo.getOrderPath());
                        }
                        if (listener != null) {
                            listener.onPayResult(status, null);
                        }
                    }
                });
            }
        });
    }
}
