// Stand-in for the Weibo SDK's media objects' common type (text, image, web page).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
