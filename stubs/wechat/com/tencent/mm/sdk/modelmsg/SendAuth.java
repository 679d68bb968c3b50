// Stand-in for the WeChat SDK (sign-in through the WeChat app, not rebuilt).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String country;
        public String lang;
        public String url;

        public Resp() {
            super(1);
        }
    }
}
