// Stand-in for the WeChat SDK's WXWebpageObject: the link of a WeChat share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
