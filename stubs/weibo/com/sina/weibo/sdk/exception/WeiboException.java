// Stand-in for the Sina Weibo SDK (sign-in through the Weibo app, not rebuilt).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
