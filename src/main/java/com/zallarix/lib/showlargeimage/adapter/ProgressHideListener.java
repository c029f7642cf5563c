package com.zallarix.lib.showlargeimage.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.c.a.b.a.b_2;

/**
 * Image-load callback that hides one progress bar when the load completes, fails or is cancelled.
 */
class ProgressHideListener implements com.c.a.b.f.a_2 {

    private final ProgressBar progressBar;

    final ScaleImageAlbumAdapter adapter;

    ProgressHideListener(ScaleImageAlbumAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 reason) {

        ((Activity) adapter.context).runOnUiThread(new ProgressHideTask(this, progressBar));

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {

        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void b(String imageUri, View view) {

        progressBar.setVisibility(View.GONE);

    }
}
