/*
 * One-shot layout callback that defers loadScaleImage for a remote, non-GIF c_2 page until the
 * view has been laid out, then unregisters itself.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.a.a.a.c_2;
import com.zallarix.lib.log.Logger;

class LoadScaleImageListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    private final View progressBar;

    private final ImageInfo item;

    final ScaleImageAlbumAdapter adapter;

    LoadScaleImageListener(ScaleImageAlbumAdapter adapter,
                           View view, View progressBar, ImageInfo item) {
        this.adapter = adapter;
        this.view = view;
        this.progressBar = progressBar;
        this.item = item;
    }

    @Override
    public void onGlobalLayout() {

        if (Logger.isEnabled()) {
            Logger.log("SubsamplingScaleImageView",
                    "imageview size is " + view.getWidth() + " " + view.getHeight());
        }

        // No overlay is passed, so the resulting WeakImageLoadListener has none to hide.
        adapter.loadScaleImage((c_2) view, (ProgressBar) progressBar, null, item);

        // Removal after the load keeps this listener from firing again on later layout passes.
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }
}
