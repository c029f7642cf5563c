// Stand-in for the Weibo SDK's WeiboParameters: the parameters of a Weibo open API request.
package com.sina.weibo.sdk.net;

public class WeiboParameters {
    private final String appKey;

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }
}
