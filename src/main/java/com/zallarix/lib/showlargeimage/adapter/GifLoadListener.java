/*
 * Finishes a GIF page once GifLoader delivers its Movie, by scanning the pager's current pages and
 * updating each one whose item display URL equals the loaded URL.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.graphics.Movie;
import android.view.View;
import android.widget.FrameLayout;

import com.zallarix.lib.gif.GifView;
import com.zallarix.lib.gif.LoadListener;

class GifLoadListener implements LoadListener {

    final ScaleImageAlbumAdapter adapter;

    GifLoadListener(ScaleImageAlbumAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadComplete(String imageKey, String imageUrl, Movie movie) {

        int count = adapter.viewPager.getChildCount();

        // Every attached page is checked, so several pages showing the same URL all receive the
        // movie.
        for (int i = 0; i < count; i++) {

            FrameLayout layout = (FrameLayout) adapter.viewPager.getChildAt(i);
            View v = layout.getChildAt(0);
            // instantiateItem tags the layout with its item.
            LargeImageInfo info = (LargeImageInfo) layout.getTag();
            String url = info.getDisplayUrl();
            if (imageUrl.equals(url)) {

                if (v instanceof GifView) {

                    ((GifView) v).setMovie(movie);
                    // Child 1 is the progress bar that instantiateItem adds right after the
                    // display view.
                    layout.getChildAt(1).setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onLoadFailed(String imageKey, String imageUrl) {

    }
}
