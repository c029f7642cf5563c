/*
 * Exercises DefaultImageLoader.display on a real ImageView and DiskCache's size-bounded eviction.
 * Loads finish off the main thread and post their result, so shownColor polls until a drawable
 * appears and then reads one pixel. The display tests rely on the disk cache keeping an image even
 * after its source file changes, and on cache keys including the file's folder.
 */
package com.zallarix.lib.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.showlargeimage.LargeImageViewerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultImageLoaderTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty view.
     */
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    private int shownColor() throws Exception {
        // Up to 300 rounds of 10 ms (about 3 s), draining the main looper each round because the
        // finished image is posted there. If nothing arrives, the cast below fails the test.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pixel (4,4) lies inside the 8x8 image.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void showsALocalImageAndServesItAgainFromItsDiskCache() throws Exception {
        CacheDirs.getLocalPicCacheDir(); // the cache folder of an earlier test's storage may be gone
        File file = tmp.newFile("disk_cached.png");
        String path = LargeImageViewerTest.writePng(file, Color.RED, 8, 8);
        DefaultImageLoader loader = DefaultImageLoader.getInstance(view.getContext());

        // Cache mode 1 keeps the bitmap out of the memory cache; the fixed timestamp keeps the key.
        loader.display(view, path, 0, ImageView.ScaleType.FIT_CENTER, 8, 8, 123, null, 1);
        // A threshold rather than an exact value lets the red check allow small color shifts.
        assertTrue(Color.red(shownColor()) > 200);

        // Same path and same timestamp 123, but the file is now blue; still seeing red proves this
        // display came from the disk cache.
        LargeImageViewerTest.writePng(file, Color.BLUE, 8, 8);
        view.setImageDrawable(null);
        loader.display(view, path, 0, ImageView.ScaleType.FIT_CENTER, 8, 8, 123, null, 1);
        assertTrue(Color.red(shownColor()) > 200);
    }

    @Test
    public void filesOfOneNameInTwoFoldersEachShowTheirOwnImage() throws Exception {
        CacheDirs.getLocalPicCacheDir();
        String red = LargeImageViewerTest.writePng(new File(tmp.newFolder("a"), "same.png"), Color.RED, 8, 8);
        String blue = LargeImageViewerTest.writePng(new File(tmp.newFolder("b"), "same.png"), Color.BLUE, 8, 8);
        DefaultImageLoader loader = DefaultImageLoader.getInstance(view.getContext());

        // Same file name and same timestamp 456 in two folders. If the key ignored the folder, the
        // second display would show red.
        loader.display(view, red, 0, ImageView.ScaleType.FIT_CENTER, 8, 8, 456, null, 1);
        assertTrue(Color.red(shownColor()) > 200);
        view.setImageDrawable(null);
        loader.display(view, blue, 0, ImageView.ScaleType.FIT_CENTER, 8, 8, 456, null, 1);
        assertTrue(Color.blue(shownColor()) > 200);
    }

    @Test
    public void aMissingFileShowsThePlaceholderAndReportsAnIoError() {
        final FailReason[] failure = new FailReason[1];
        // Cache mode 0 and a path that doesn't exist; ic_delete is the placeholder to show.
        DefaultImageLoader.getInstance(view.getContext()).display(view, tmp.getRoot() + "/missing.png",
                android.R.drawable.ic_delete, ImageView.ScaleType.FIT_CENTER, 8, 8, 0,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                        failure[0] = reason;
                    }
                }, 0);

        // No looper idling was needed, so the failure is reported before display returns.
        assertEquals(FailReason.FailType.IO_ERROR, failure[0].getType());
        assertNotNull(view.getDrawable());
        assertNull(view.getTag()); // no load was started
    }

    @Test
    public void theDiskCacheDropsTheLeastRecentlyUsedFileOnceOverItsSize() throws Exception {
        File dir = tmp.newFolder("cache");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);
        // The limit is 2.5 times the size of one JPEG of this bitmap, so two entries fit and a
        // third forces an eviction.
        DiskCache cache = DiskCache.create(view.getContext(), dir, 2 * jpeg.size() + jpeg.size() / 2);

        cache.put("/x/a", bitmap);
        cache.put("/x/b", bitmap);
        // Reading "/x/a" marks it recently used, which leaves "/x/b" as the least recently used
        // entry.
        assertNotNull(cache.get("/x/a"));
        cache.put("/x/c", bitmap);

        assertFalse(cache.contains("/x/b"));
        // The evicted entry is gone from disk too, not just from the cache index.
        assertFalse(new File(DiskCache.buildPath(dir, "/x/b")).exists());
        assertTrue(cache.contains("/x/c"));
        // A key of another folder names another file.
        assertFalse(cache.contains("/elsewhere/a"));
    }
}
