/*
 * Turns a ShareQQ's string parameters into a Bundle and starts QQEntryActivity with it, along with
 * the app id and the numeric shareType. The numeric shareType picks the layout: 1 takes the
 * QQ-zone path, and any other value takes the plain path, which also sets cflag. Within each path,
 * the "shareType" string (text, image or weblink) picks which parameters are copied. Nothing
 * happens when that string is missing.
 */
package com.zallarix.plugin;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

class QQShareTask implements Runnable{
    final ShareQQ shareQQ;

    QQShareTask(ShareQQ shareQQ){
        this.shareQQ = shareQQ;
    }

    @Override
    public void run(){
        Bundle params = null;
        Intent intent;
        String shareTypeStr = shareQQ.shareParams.get("shareType");
        if (null != shareTypeStr) {
            //调用第三方应用
            params = new Bundle();
            intent = new Intent(ShareQQ.activity, QQEntryActivity.class);
            intent.putExtra("appId", shareQQ.appId);
            intent.putExtra("shareType", shareQQ.shareType);

            String targetUrl;
            // On this path targetUrl always comes from webLink and images go in as a list, while
            // the other path sets a single imageUrl string.
            if(shareQQ.shareType == 1){
                // 调用QQ空间
                params.putInt("req_type", 1);

                String imageUrl = null;
                // Text is copied to both title and summary only when it is non-empty, so an empty
                // string leaves the bundle without a title.
                if(shareTypeStr.equals("text")){
                    String textStr = shareQQ.shareParams.get("shareText");
                    if(null != textStr && textStr.length() > 0){
                        params.putString("title", textStr);
                        params.putString("summary", textStr);
                    }
                }else if(shareTypeStr.equals("image")){
                    imageUrl = shareQQ.shareParams.get("imagePath");
                    params.putString("title", shareQQ.shareParams.get("shareTitle"));
                    if(null != shareQQ.shareParams.get("shareMsg"))
                        params.putString("summary", shareQQ.shareParams.get("shareMsg"));
                }else if(shareTypeStr.equals("weblink")){
                    imageUrl = shareQQ.shareParams.get("thumbPath");
                    params.putString("title", shareQQ.shareParams.get("linkTitle"));
                    if(null != shareQQ.shareParams.get("linkMsg"))
                        params.putString("summary", shareQQ.shareParams.get("linkMsg"));
                }
                targetUrl = shareQQ.shareParams.get("webLink");
                params.putString("targetUrl", targetUrl);

                if(null != imageUrl && imageUrl.length() > 0){
                    // Several images are packed into one string separated by ';'. "a.png;b.png"
                    // gives the list [a.png, b.png], and split drops trailing empty pieces, so
                    // "a.png;" gives [a.png].
                    String[] results = imageUrl.split(";");
                    ArrayList<String> dataList = new ArrayList<String>();
                    for(int i = 0; i < results.length; i++) {
                        dataList.add(results[i]);
                    }
                    params.putStringArrayList("imageUrl", dataList);
                }
            }else{
                // Each type sets its own req_type value (1, 5 or 6). An unrecognised type sets
                // none, and the bundle carries only cflag.
                if(shareTypeStr.equals("text")){
                    params.putInt("req_type", 1);

                    params.putString("title", shareQQ.shareParams.get("shareTitle"));
                    if (null != shareQQ.shareParams.get("shareMsg"))
                        params.putString("summary", shareQQ.shareParams.get("shareMsg"));
                    params.putString("targetUrl", shareQQ.shareParams.get("webLink"));
                    if (shareQQ.shareParams.get("imagePath") != null)
                        params.putString("imageUrl", shareQQ.shareParams.get("imagePath"));
                }else if(shareTypeStr.equals("image")){
                    params.putInt("req_type", 5);

                    // Image shares carry only the local path, with no title or summary.
                    params.putString("imageLocalUrl", shareQQ.shareParams.get("imagePath"));
                }else if(shareTypeStr.equals("weblink")){
                    params.putInt("req_type", 6);

                    params.putString("title", shareQQ.shareParams.get("linkTitle"));
                    if(null != shareQQ.shareParams.get("linkMsg"))
                        params.putString("summary", shareQQ.shareParams.get("linkMsg"));
                    if(shareQQ.shareParams.get("thumbPath") != null)
                        params.putString("imageUrl", shareQQ.shareParams.get("thumbPath"));
                }
                params.putInt("cflag", 2);
            }

            // The activity starts even when the type string matched no branch, carrying whatever
            // the bundle holds.
            intent.putExtra("params", params);
            ShareQQ.activity.startActivity(intent);
        }
    }
}
