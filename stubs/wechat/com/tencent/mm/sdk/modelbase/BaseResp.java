// Stand-in for the WeChat SDK (sign-in, share and pay through the WeChat app, not rebuilt): WeChat's
// answer, as IWXAPI.handleIntent reads it from the intent; its type is 1 (sign-in), 2 (share) or
// 5 (pay).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
    private final int type;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "type=" + type + " errCode=" + errCode + " errStr=" + errStr + " transaction=" + transaction;
    }
}
