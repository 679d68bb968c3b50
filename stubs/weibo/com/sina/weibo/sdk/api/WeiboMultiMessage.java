// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt): a shared message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
