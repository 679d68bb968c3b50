// Stand-in for the Sina Weibo SDK (share through the Weibo app, not rebuilt).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
