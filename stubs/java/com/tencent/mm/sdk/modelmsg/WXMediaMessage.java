// Stand-in for the WeChat SDK's WXMediaMessage: the message of a WeChat share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The content of a share: text, image or web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
