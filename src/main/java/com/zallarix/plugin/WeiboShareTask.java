/*
 * Starts WBEntryActivity with the app key and the share content taken from ShareWeibo's string
 * parameters. The share type is encoded as an int extra: text 0, image 1, weblink 2. Copied values
 * may be null and are passed as they are.
 */
package com.zallarix.plugin;

import android.content.Intent;

class WeiboShareTask implements Runnable{
    final ShareWeibo shareWeibo;

    WeiboShareTask(ShareWeibo shareWeibo){
        this.shareWeibo = shareWeibo;
    }

    @Override
    public void run(){
        String shareTypeStr = shareWeibo.shareParams.get("shareType");
        WBEntryActivity.autoFinish = false;
        Intent intent = new Intent(ShareWeibo.activity, WBEntryActivity.class);
        intent.putExtra("appKey", ShareWeibo.instance.appKey);

        // The type string must be present. An unrecognised type still starts the activity,
        // carrying only the app key.
        if(shareTypeStr.equals("text")){
            String textStr = shareWeibo.shareParams.get("shareText");
            intent.putExtra("shareType", 0);
            intent.putExtra("shareText", textStr);
        }else if(shareTypeStr.equals("image")){
            String textStr = shareWeibo.shareParams.get("shareText");
            String img = shareWeibo.shareParams.get("imagePath");

            intent.putExtra("shareType", 1);
            intent.putExtra("shareText", textStr);
            intent.putExtra("imagePath", img);
        }else if(shareTypeStr.equals("weblink")){
            String webLink = shareWeibo.shareParams.get("webLink");
            String titleStr = shareWeibo.shareParams.get("linkTitle");
            String msgStr = shareWeibo.shareParams.get("linkMsg");
            // The thumbnail path is passed on as given, with no file or asset check made here.
            String thumb = shareWeibo.shareParams.get("thumbPath");

            intent.putExtra("shareType", 2);
            intent.putExtra("webLink", webLink);
            intent.putExtra("linkTitle", titleStr);
            intent.putExtra("linkMsg", msgStr);
            intent.putExtra("thumbPath", thumb);
        }

        ShareWeibo.activity.startActivity(intent);
    }
}
