// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt): shared text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
