// Stand-in for the WeChat SDK (sign-in, share and pay through the WeChat app, which is not here).
// WeChat counts as installed. sendReq keeps every request in IWXAPI.sentRequests (tests read and clear
// it) and answers true. A PayReq is answered at once as WeChat would, by starting the app's
// <package>.wxapi.WXPayEntryActivity: cancelled (-2) unless a test called setNextPayResult(0) (paid)
// or another errCode before; each pay uses it up. The prepay ids paid are kept in paidPrepayIds, where
// the backend stand-in asks, as a merchant's server asks WeChat Pay, whether an order was paid.
// handleIntent reads WeChat's answer from the intent extras wx_type (int: 1 sign-in, 2 share, 5 pay;
// without it the intent is not WeChat's: false), wx_errCode (int), wx_errStr, wx_transaction,
// wx_openId and, for sign-in, wx_code, wx_state, wx_country, wx_lang, wx_url.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IWXAPI {
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    public static final Set<String> paidPrepayIds = new HashSet<String>();
    private static int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public static void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        sentRequests.add(req);
        if (req instanceof PayReq) {
            Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra("wx_type", 5);
            intent.putExtra("wx_errCode", nextPayResult);
            intent.putExtra("wx_transaction", req.transaction);
            if (nextPayResult == BaseResp.ErrCode.ERR_OK) {
                paidPrepayIds.add(((PayReq) req).prepayId);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
            context.startActivity(intent);
        }
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("wx_type")) {
            return false;
        }
        int type = intent.getIntExtra("wx_type", 0);
        BaseResp resp;
        if (type == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra("wx_code");
            auth.state = intent.getStringExtra("wx_state");
            auth.country = intent.getStringExtra("wx_country");
            auth.lang = intent.getStringExtra("wx_lang");
            auth.url = intent.getStringExtra("wx_url");
            resp = auth;
        } else {
            resp = new BaseResp(type);
        }
        resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
        resp.errStr = intent.getStringExtra("wx_errStr");
        resp.transaction = intent.getStringExtra("wx_transaction");
        resp.openId = intent.getStringExtra("wx_openId");
        handler.onResp(resp);
        return true;
    }
}
