/*
 * Launches the QR capture activity from the helper's activity; request code 103 marks its result
 * in onActivityResult.
 */
package org.evtevel.lib;

import android.content.Intent;

import com.zxing.activity.CaptureActivity;

final class QrCodeScanStarter implements Runnable{
	
	@Override
	public void run() {
		Intent intent = new Intent(Cocos2dxHelper.activity, CaptureActivity.class);
		Cocos2dxHelper.activity.startActivityForResult(intent,103);
	}
}
