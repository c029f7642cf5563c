/*
 * Hides the spinner of a local PhotoView page when its DefaultImageLoader request ends, whether it
 * completes, is cancelled or fails.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ProgressHideListener implements ImageLoadingListener {

    private final ProgressBar progressBar;

    final ScaleImageAlbumAdapter adapter;

    ProgressHideListener(ScaleImageAlbumAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * The failure path posts to the UI thread through a ProgressHideTask, which requires
     * adapter.context to be an Activity; the other paths change the view directly.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {

        ((Activity) adapter.context).runOnUiThread(new ProgressHideTask(this, progressBar));

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        progressBar.setVisibility(View.GONE);

    }
}
