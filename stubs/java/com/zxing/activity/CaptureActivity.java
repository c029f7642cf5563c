// Stand-in for the QR scanner screen (com.zxing.activity.CaptureActivity). There is no camera
// here: the screen finishes at once, cancelled.
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
