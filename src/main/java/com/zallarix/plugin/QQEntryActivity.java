package com.zallarix.plugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Takes a QQ share request from QQShareTask. QQ's SDK is not part of the game, so the request
 * can't reach QQ: it reports "Not Installed" as WBEntryActivity does for Weibo, and closes.
 */
public class QQEntryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent extras are only logged; nothing else reads them.
		ShareQQ.LogD("QQEntryActivity:onCreate appId:" + getIntent().getStringExtra("appId")
				+ " shareType:" + getIntent().getIntExtra("shareType", 0)
				+ " params:" + getIntent().getBundleExtra("params"));
		// Code 1 is the failure result used by the share plugins.
		ShareQQ.shareResult(1, "Not Installed");
		finish();
	}
}
