/*
 * Starts the large-image viewer activity the way its callers do and checks what its pages draw:
 * paging, saving through the long-press dialog, and the view chosen for very elongated images. The
 * public static helpers and the static viewer field are shared with the GifView and image-loader
 * tests, so changing them changes those tests too. Pages load asynchronously, so pageView polls
 * the pager until the wanted page draws something before a test inspects it.
 */
package com.zallarix.lib.showlargeimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.a.a.a.c_2;
import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.showlargeimage.adapter.ImageInfo;
import com.zallarix.lib.showlargeimage.adapter.LargeImageActivity;
import com.zallarix.lib.showlargeimage.adapter.LargeImageInfo;
import com.zallarix.lib.showlargeimage.adapter.LargeImageLayout;
import com.zallarix.lib.showlargeimage.demo.BrowserLargeImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LargeImageViewerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    public static Activity viewer;

    /** The viewer lets one screen open at a time: each test closes its own. */
    @After
    public void closeViewer() {
        viewer.finish();
    }

    public static String writePng(File file, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value has no effect and every pixel keeps the given
        // color.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The absolute path serves info() as both the URL and the file path.
        return file.getAbsolutePath();
    }

    /** Opens the viewer on the images the way the web page's "imgview" does. */
    public static ViewPager open(LargeImageInfo... images) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        for (LargeImageInfo info : images) {
            list.add(info);
        }
        LargeImageActivity.start(caller, BrowserLargeImageActivity.class, list, 0);
        // Robolectric records the intent instead of launching it, so the viewer is built from that
        // same intent and sees the same extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        viewer = Robolectric.buildActivity(BrowserLargeImageActivity.class, intent).setup().get();
        // The pager is found inside the LargeImageLayout, the first child of the activity's
        // content view.
        return ((LargeImageLayout) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getViewPagerFixed();
    }

    public static LargeImageInfo info(String path, int width, int height) {
        LargeImageInfo info = new LargeImageInfo();
        // The save test later reads url as the source file, so both fields hold the same path.
        info.url = info.filePath = path;
        info.width = width;
        info.height = height;
        return info;
    }

    /** The display view (child 0) of the page that shows info, once it draws a color other than nothing. */
    public static View pageView(ViewPager pager, ImageInfo info) throws Exception {
        // Up to 200 rounds of 10 ms. A page matches when its tag is the very same info object
        // (compared by identity) and its first child draws a non-zero color.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(c);
                if (page.getTag() == info && centerColor(page.getChildAt(0)) != 0) {
                    return page.getChildAt(0);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("page not shown: " + info.getDisplayUrl());
    }

    public static int centerColor(View view) {
        // A view that has not been laid out has no size; returning 0 keeps pageView waiting.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return 0;
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void showsTheFirstImagePagesToTheSecondAndSavesIt() throws Exception {
        LargeImageInfo red = info(writePng(tmp.newFile("red.png"), Color.RED, 60, 40), 0, 0);
        LargeImageInfo blue = info(writePng(tmp.newFile("blue.png"), Color.BLUE, 40, 60), 0, 0);

        ViewPager pager = open(red, blue);
        assertEquals(Color.RED, centerColor(pageView(pager, red)));

        pager.setCurrentItem(1);
        View second = pageView(pager, blue);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLUE, centerColor(second));

        // Long press on the shown image, then the dialog's first item ("save to the phone").
        second.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, second.getWidth() / 2, second.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds a ListView; clicking item 0 selects the first entry, the save
        // action.
        ListView items = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is a fixed message prefix followed by the saved file's path, which lies under
        // the saved-image folder.
        assertTrue(toast, toast.startsWith("已成功保存到" + CacheDirs.getSavedImageDir()));
        File saved = new File(toast.substring("已成功保存到".length()));
        // Matching bytes prove the file was copied as is and not re-encoded.
        assertArrayEquals(Files.readAllBytes(new File(blue.url).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void showsAnImageWithOneSideOverThreeTimesTheOtherInTheTiledView() throws Exception {
        // 200 is five times 40, so one side is more than three times the other; the real size is
        // also passed to info().
        LargeImageInfo tall = info(writePng(tmp.newFile("tall.png"), Color.GREEN, 40, 200), 40, 200);

        View view = pageView(open(tall), tall);
        // The test expects this image's page to use a c_2 view.
        assertTrue(view instanceof c_2);
        assertEquals(Color.GREEN, centerColor(view));
    }
}
