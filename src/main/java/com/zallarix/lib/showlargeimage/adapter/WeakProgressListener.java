/*
 * Reports download progress for the original image requested from the overlay. It updates a
 * ProgressOverlay when one is given, writes the percent into the overlay's text and bar, and
 * stores the percent on the item.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.lang.ref.WeakReference;

class WeakProgressListener implements ImageLoadingProgressListener {

    private View container;

    private ProgressBar progressBar;

    private TextView percentText;

    private ProgressOverlay progressView;

    private ImageInfo item;

    private WeakReference<ScaleImageAlbumAdapter> adapterRef;

    private StringBuilder textBuilder;

    public WeakProgressListener(ScaleImageAlbumAdapter adapter, View container,
                                ProgressOverlay progress, ImageInfo item) {

        adapterRef = new WeakReference<ScaleImageAlbumAdapter>(adapter);

        this.container = container;
        progressView = progress;
        this.item = item;

        if (container != null) {

            // Relies on the child order from createOriginalImageOverlay: text at 0, bar at 1.
            RelativeLayout contentView = (RelativeLayout) container;
            percentText = (TextView) contentView.getChildAt(0);
            progressBar = (ProgressBar) contentView.getChildAt(1);

        }

    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {

        if (progressView != null) {

            // A total of -1 hides the ProgressOverlay instead of setting its range.
            if (total == -1) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setMax(total);
                progressView.setProgress(current);

                if (total == current) {
                    progressView.hideDelayed(800L);
                }

            }

        }

        if (container != null && adapterRef.get() != null) {

            ScaleImageAlbumAdapter adapter = adapterRef.get();

            // Progress is skipped at zero and while the total is unknown (-1) or zero.
            if (current != 0 && total > 0) {

                // Division truncates: 512 of 2048 gives 0.25, 25 and "25%", while 2047 of 2048
                // gives 99, so only an exact match reaches 100 and hides the overlay.
                float fraction = (1.0f * current) / total;
                int percent = (int) (fraction * 100);

                // One builder is reused across updates and cleared before each write.
                if (textBuilder == null) {

                    textBuilder = new StringBuilder();

                } else {

                    textBuilder.delete(0, textBuilder.length());

                }

                textBuilder.append(percent).append("%");

                String text = textBuilder.toString();

                percentText.setText(text);
                progressBar.setProgress(percent);

                if (percent == 100) {
                    container.setVisibility(View.GONE);
                }

                // The latest text and percent are also kept on the item.
                item.setTag(text);

                item.setDownloadPercent(percent);

            }
        }
    }
}
