// Stand-in for the WeChat SDK's JumpToBizWebview: opens an official account's web page in WeChat.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizWebview {
    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
    }
}
