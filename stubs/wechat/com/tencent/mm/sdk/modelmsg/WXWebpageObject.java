// Stand-in for the WeChat SDK (share through the WeChat app, not rebuilt): a shared link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
