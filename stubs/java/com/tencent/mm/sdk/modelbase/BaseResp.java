// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * In the real WeChat SDK, ERR_USER_CANCEL is -2 and ERR_AUTH_DENIED is -4, not -1 and -2.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -1;
        int ERR_AUTH_DENIED = -2;
    }

    public int errCode;
    public String errStr;

    /** 1: log-in (SendAuth), 2: share (SendMessageToWX). */
    public abstract int getType();
}
