// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt): a request to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
