// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt): Weibo's answer.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
