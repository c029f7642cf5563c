/*
 * Robolectric tests that run the engine's device jobs through the static methods of Cocos2dxHelper
 * and GameActivity: location, QR scanning and QR images, image picking and cropping, video
 * thumbnails, screen recording, shortcuts, the login-expiry dialogs, activity results, and launch
 * by URL. Each test first calls start(), which launches GameActivity the way GameLauncher does;
 * end() destroys whichever activity is current. Results are read back from intents the activity
 * started, dialogs, files and preferences, or from the engine log. log() moves the byte offset
 * mark past each line it finds, so a later call only looks at newer output.
 */
package org.evtevel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebView;

import com.evtevel.extend.ActivityResultHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.m2kd.R;
import com.zallarix.plugin.IAPGooglePlay;
import com.zallarix.plugin.IAPUnionPay;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device jobs the engine runs through Cocos2dxHelper's and GameActivity's
 * statics, with GameActivity started as GameLauncher starts it; results read back from the
 * screen, the engine log, files and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeDeviceJobsTest {
    /**
     * Controller of the GameActivity that is current. start() replaces it, so end() always tears
     * down the most recent activity.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Byte offset into the engine log where the next log() search begins. start() sets it and
     * log() moves it forward.
     */
    private long mark;

    /**
     * The mark is taken before the launch so that lines the launch itself writes can be found.
     * openUrlAndMemoryWarningReachTheEngine depends on this for the open-URL callback fired during
     * start().
     */
    private void start(Intent intent) {
        // statics the previous test's activity left behind
        Cocos2dxHelper.locationListener = null;
        mark = GameLauncher.engineLogEnd();
        controller = GameLauncher.start(intent);
        activity = controller.get();
    }

    @After
    public void end() {
        // In screenRecordingStartsAfterConsentAndStops the first activity is destroyed mid-test
        // and a second is started, so this call acts on the second controller.
        controller.pause().stop().destroy();
    }

    /** The engine log since the last look, once line has come (or ten seconds passed). */
    private String log(String line) throws Exception {
        // Returns the engine log after mark. If the wait ends without the line, the assertion
        // fails with the whole log as its message.
        String log = GameLauncher.waitForEngineLog(mark, line);
        assertTrue(log, log.contains(line));
        // mark moves only to the end of the matched line, so a later identical line is still there
        // to be found. For example, imageJobsReportMissingOrCancelledInput looks for
        // "nativeGetImageCallback()" four times, and each call consumes one occurrence. The byte
        // length of the text, not its char count, is added because mark is a byte offset: with a
        // log of "a\nX" and line "X", mark advances by 3.
        mark += log.substring(0, log.indexOf(line) + line.length()).getBytes("UTF-8").length;
        return log;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work that a bridge call posted to the UI
        // thread has happened before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a start posted to the main looper has run. Returns null if no activity was
     * started for a result.
     */
    private IntentForResult started() {
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Writes a solid red bitmap of the given size in the given format. The quality value of 90
     * only matters for JPEG.
     */
    private static File image(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 90, out);
        out.close();
        return file;
    }

    /**
     * Decodes only the bounds and returns {width, height}. BitmapFactory sets both to -1 when the
     * file cannot be decoded.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    // location

    @Test
    public void locationUpdatesReachTheEngine() throws Exception {
        start(null);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // On the default host the location providers are on, so the permission request answers
        // with code 3. In the test below, with both providers off, it answers with 1.
        assertTrue(Cocos2dxHelper.isGPSEnabled());
        Cocos2dxHelper.requestGPSPermission();
        log("engine: nativeGPSAuthCallback(3)");

        Cocos2dxHelper.startUpdateLocations(0, 0, 0f, 0f);
        // Lets the listener registration run before the fix is simulated. A fix sent earlier would
        // reach no listener.
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The expected text stops after the coordinates, so the remaining arguments of the
        // callback are not checked.
        log("engine: nativeUpdateLocationCallback(true, 31.25, 121.5, ");

        // After the stop, a fix with a new latitude must not reach the engine. Because mark is
        // already past the first callback, engineLogSince only covers output written after it.
        Cocos2dxHelper.stopUpdateLocations();
        fix.setLatitude(40.0);
        shadowOf(locations).simulateLocation(fix);
        idle();
        assertFalse(GameLauncher.engineLogSince(mark).contains("nativeUpdateLocationCallback"));
    }

    @Test
    public void locationTurnedOffIsReportedAndOpensTheSettings() throws Exception {
        start(null);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers turned off after the start, the engine is told no fix is available:
        // false, zero coordinates and code 3.
        Cocos2dxHelper.startUpdateLocations(1, 0, 0f, 0f);
        idle();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        log("engine: nativeUpdateLocationCallback(false, 0, 0, 0, 3)");

        assertFalse(Cocos2dxHelper.isGPSEnabled());
        Cocos2dxHelper.requestGPSPermission();
        log("engine: nativeGPSAuthCallback(1)");
        // Answering 1 also opens the system's location settings screen for the user.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().intent.getAction());
        // Stops updates so this activity's listener is not left registered.
        Cocos2dxHelper.stopUpdateLocations();
    }

    // QR

    @Test
    public void qrScanAnswerAndQrImage() throws Exception {
        start(null);
        Cocos2dxHelper.openQRScanView();
        IntentForResult scan = started();
        // The scan is started for a result, aimed at CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // On the host the scanner finishes as soon as it is created. Its result is passed back to
        // GameActivity, and the engine hears the cancel answer.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        log("engine: nativeOpenQRScanViewCallback(false, cancel!)");
        // a scanner that read a code
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "room:42").putExtra("type", 1));
        // A result with the "result" extra reaches the engine as a successful scan carrying that
        // text.
        log("engine: nativeOpenQRScanViewCallback(true, room:42)");

        File logo = image(new File(activity.getFilesDir(), "logo.png"), 40, 40, Bitmap.CompressFormat.PNG);
        String text = "https://example.org/invite?id=7&name=m2kd";
        // The 40×40 logo path is passed along with the text and the size. decodeQr confirms the
        // code can still be read with the logo in it.
        byte[] rgba = Cocos2dxHelper.generateQRImage(text, 240, 240, logo.getPath());
        assertEquals(text, decodeQr(rgba));
    }

    /** ZXing reads back the square RGBA image generateQRImage hands the engine. */
    private static String decodeQr(byte[] rgba) throws Exception {
        // Works out the side length from the buffer size: 240×240 pixels × 4 bytes = 230400, /4 =
        // 57600, √ = 240. The next assertion fails if the buffer is not a full square of 4-byte
        // pixels.
        int side = (int) Math.sqrt(rgba.length / 4);
        assertEquals(side * side * 4, rgba.length);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            int v = rgba[4 * i + 1] & 0xff; // a colour byte in any of RGBA, ARGB, BGRA
            // Builds an opaque grey ARGB pixel from that one byte. QR modules are black or white,
            // so a single colour channel is enough for HybridBinarizer to threshold. decode()
            // throws if no code is found.
            pixels[i] = 0xff000000 | v << 16 | v << 8 | v;
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(side, side, pixels)))).getText();
    }

    // images

    @Test
    public void imagePickedCroppedAndVideoThumbnail() throws Exception {
        start(null);
        // A 400×300 source, so its scaled size shows whether the aspect ratio was kept.
        File picked = image(new File(activity.getCacheDir(), "picked.png"), 400, 300, Bitmap.CompressFormat.PNG);
        String save = new File(activity.getFilesDir(), "avatar.png").getPath();

        // gallery, not editable: scaled to fit 100x100 keeping the ratio
        Cocos2dxHelper.getImageFromPhotoLibrary(100, 100, true, false, save, 0);
        IntentForResult pick = started();
        // The chooser wraps the gallery intent in EXTRA_INTENT, and its result comes back under
        // REQUEST_CODE_IMAGECHOOSER.
        assertEquals(Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER, pick.requestCode);
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        log("engine: nativeGetImageCallback(" + save + ")");
        // 400×300 fitted into 100×100 is scaled by 100/400 = 0.25, which gives 100×75.
        assertEquals(100, size(save)[0]);
        assertEquals(75, size(save)[1]);

        // camera: the photo is written where the intent asked
        String shot = new File(activity.getFilesDir(), "shot.jpg").getPath();
        // The last argument 1 selects the camera, as the asserted ACTION_IMAGE_CAPTURE shows.
        Cocos2dxHelper.getImageFromPhotoLibrary(64, 48, false, false, shot, 1);
        pick = started();
        Intent camera = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera's part by writing a 640×480 JPEG at the EXTRA_OUTPUT location.
        // The result then carries no data intent.
        image(new File(output.getPath()), 640, 480, Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        log("engine: nativeGetImageCallback(" + shot + ")");
        // 640×480 fitted into 64×48 is scaled by 0.1, giving 64 wide.
        assertEquals(64, size(shot)[0]);

        // editable: the picked image goes to the crop screen, its bitmap is saved
        String clip = new File(activity.getFilesDir(), "clip.jpg").getPath();
        Cocos2dxHelper.getImageFromPhotoLibrary(80, 80, true, true, clip, 0);
        pick = started();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With the editable flag set, the picked image is not saved directly. It is sent to the
        // crop screen under REQUEST_CODE_IMAGECHOOSER_CLIP, with the picked URI and the asked size
        // as outputX.
        IntentForResult crop = started();
        assertEquals(Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER_CLIP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals(80, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        // The crop screen answers with the bitmap in the "data" extra, and that bitmap is what
        // gets saved to clip.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        log("engine: nativeGetImageCallback(" + clip + ")");
        assertEquals(80, size(clip)[0]);

        File video = new File(activity.getFilesDir(), "clip.mp4");
        // An empty file is enough for the existence check in createVideoThumbnail, since the
        // decoder below is a shadow that answers from the registered metadata.
        new FileOutputStream(video).close();
        // the host plays the decoder's part: the video's size, length and middle frame
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 µs, which is 1 s, the middle of the 2000 ms
        // duration.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Bitmap thumbnail = Cocos2dxHelper.createVideoThumbnail(video.getPath(), 1);
        assertEquals(64, thumbnail.getWidth());
    }

    @Test
    public void imageJobsReportMissingOrCancelledInput() throws Exception {
        start(null);
        // A cancelled pick still answers the engine, with an empty path.
        Cocos2dxHelper.getImageFromPhotoLibrary(100, 100, true, true, activity.getFilesDir() + "/x.png", 0);
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        log("engine: nativeGetImageCallback()");
        // a chooser answering again, with no pick pending, gets the same empty answer
        shadowOf(activity).callOnActivityResult(Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER, Activity.RESULT_OK, null);
        log("engine: nativeGetImageCallback()");
        // A null bitmap also gets the empty answer, and nothing is written.
        Cocos2dxHelper.saveClippedImage(null);
        log("engine: nativeGetImageCallback()");
        // a crop screen that answers with its output file instead of the bitmap: nothing saved
        String clip = activity.getFilesDir() + "/clip.png";
        Cocos2dxHelper.getImageFromPhotoLibrary(100, 100, true, true, clip, 0);
        // No pick was started here. The CLIP result arrives directly and has no "data" bitmap, so
        // the engine gets the empty answer and no file is written.
        shadowOf(activity).callOnActivityResult(Cocos2dxActivity.REQUEST_CODE_IMAGECHOOSER_CLIP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(clip))));
        log("engine: nativeGetImageCallback()");
        assertFalse(new File(clip).exists());

        // a relative path is under the resource path. (A file that is there can't be saved on this
        // host: Robolectric's legacy graphics has no ImageDecoder for a file on API 35.)
        Cocos2dxHelper.saveImageToGallery("no-such-shot.png");
        // The expected message shows the relative name joined onto sResourcePath and a
        // FileNotFoundException, reported to the engine as a failure.
        log("engine: nativeSaveImageCallback(false, java.io.FileNotFoundException: "
                + Cocos2dxHelper.sResourcePath + "no-such-shot.png");

        assertNull(Cocos2dxHelper.createVideoThumbnail("/no/such/clip.mp4", 0));
        // This line is a plain log line rather than an "engine:" callback. log() searches the same
        // stream for both.
        log("createVideoThumbnail:file not exist!path:/no/such/clip.mp4");

        // a logo that is not there is left out; the code still reads
        byte[] rgba = Cocos2dxHelper.generateQRImage("no logo", 120, 120, "");
        // An empty logo path produces no logo bitmap, and the QR image is made without it.
        log("generateQRImage->logoBmp is null!");
        assertEquals("no logo", decodeQr(rgba));
    }

    // screen recording

    @Test
    public void screenRecordingStartsAfterConsentAndStops() throws Exception {
        start(null);
        String path = new File(activity.getFilesDir(), "record.mp4").getPath();
        // Returns true as soon as consent is requested; the recording only starts after the
        // consent result. The third and fifth arguments, 320 and 240, are the width and height
        // checked on the virtual display below.
        assertTrue(Cocos2dxHelper.startRecordVideo(path, 30, 320, false, 240, 25));
        IntentForResult consent = started();
        assertEquals(Cocos2dxActivity.REQUEST_CODE_SCREENRECORDING, consent.requestCode);
        // The grant stands in for the system's consent answer, and the engine then hears that
        // recording started at the path.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, projectionGrant());
        log("engine: nativeStartRecordCallback(true, " + path + ")");
        // the screen is mirrored to a display of the asked size
        DisplayMetrics recorded = null;
        // Looks for the virtual display named "ScreenRecorder". If none exists, recorded stays
        // null and the next line fails.
        for (Display display : ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if ("ScreenRecorder".equals(display.getName())) {
                recorded = new DisplayMetrics();
                display.getRealMetrics(recorded);
            }
        }
        assertEquals(320, recorded.widthPixels);
        assertEquals(240, recorded.heightPixels);

        Cocos2dxHelper.stopRecordVideo();
        // The stop callback has an empty third argument on success. On failure, the refused test
        // shows an error text there.
        log("engine: nativeStopRecordCallback(true, " + path + ", )");

        // the game reopened in the same process: the new activity asks for the consent
        controller.pause().stop().destroy();
        start(null);
        assertTrue(Cocos2dxHelper.startRecordVideo(path, 30, 320, false, 240, 25));
        consent = started();
        // the system answers the activity that asked, and only a live one
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "mStartedActivity"));
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, projectionGrant());
        log("engine: nativeStartRecordCallback(true, " + path + ")");
        Cocos2dxHelper.stopRecordVideo();
    }

    @Test
    public void screenRecordingRefusedOrNotRunningFails() throws Exception {
        start(null);
        Cocos2dxHelper.startRecordVideo(new File(activity.getFilesDir(), "r.mp4").getPath(), 0, 320, true, 240, 25);
        // Refusing consent fails the start with an error text. Stopping when nothing is running
        // fails as well, with an empty path.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        log("engine: nativeStartRecordCallback(false, Error:screen capture was not allowed!)");
        Cocos2dxHelper.stopRecordVideo();
        log("engine: nativeStopRecordCallback(false, , Error:no recording is running!)");
    }

    /**
     * The system's part: the consent screen answers with a media projection token
     * (MediaProjectionManager.EXTRA_MEDIA_PROJECTION) whose projection allows capture.
     */
    private static Intent projectionGrant() throws Exception {
        // The Binder that carries the projection in the result extras.
        final Binder token = new Binder();
        // IMediaProjection is not in the public SDK, so it is loaded by name and implemented with
        // a dynamic proxy.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // asBinder returns the token, and applyVirtualDisplayFlags returns the
                        // flags it was given unchanged. Any other boolean method answers true and
                        // any int method answers 0; everything else returns null.
                        Class<?> result = method.getReturnType();
                        if (method.getName().equals("asBinder")) {
                            return token;
                        } else if (method.getName().equals("applyVirtualDisplayFlags")) {
                            return args[0];
                        } else if (result == boolean.class) {
                            return true;
                        } else if (result == int.class) {
                            return 0;
                        }
                        return null;
                    }
                });
        // attachInterface makes the token's queryLocalInterface return the proxy, so code in the
        // same process that turns the Binder back into an IMediaProjection gets this proxy.
        token.attachInterface((IInterface) projection, type.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    // shortcut

    @Test
    public void shortcutYesSendsTheInstallBroadcast() throws Exception {
        start(null);
        GameActivity.createShortCut();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog shows the msg_add_shortcut string.
        assertEquals(activity.getString(R.string.msg_add_shortcut), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes sends the launcher's install-shortcut broadcast. It is named after app_name and
        // launches GameActivity.
        Intent shortcut = installShortcutBroadcast();
        assertEquals(activity.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void shortcutNoSendsNothingAndIsNotAskedAgain() throws Exception {
        start(null);
        GameActivity.createShortCut();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(installShortcutBroadcast());
        // No is stored under "short_cut_m2kd" in the engine's key-value store. That is why the
        // second createShortCut shows no dialog.
        assertEquals("true", Cocos2dxHelper.getStringForKey("short_cut_m2kd", ""));
        // Clears the record of shown dialogs, so the null check below only sees a dialog the
        // second call would have opened.
        ShadowAlertDialog.reset();
        GameActivity.createShortCut();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent installShortcutBroadcast() {
        // Scans every broadcast the application sent and returns the first install-shortcut one,
        // or null if there is none.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    // login-expiry check

    @Test
    public void loginCheckShowsNotInstalledThenExpired() throws Exception {
        start(null);
        Hashtable<String, String> texts = new Hashtable<String, String>();
        for (String key : new String[] {"not_install_title", "not_install_message", "not_install_positive",
                "not_install_negative", "expired_title", "expired_message", "expired_positive", "expired_negative"}) {
            // Each of the eight dialog text keys maps to "<key> text", so every title, message and
            // button can be traced to its key.
            texts.put(key, key + " text");
        }
        // The companion package is not installed yet, so this shows the not-installed dialog,
        // which cannot be cancelled.
        Cocos2dxHelper.checkIMLogin(7f, texts);
        idle();
        AlertDialog notInstalled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("not_install_message text", shadowOf(notInstalled).getMessage());
        assertEquals("not_install_positive text", notInstalled.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertFalse(shadowOf(notInstalled).isCancelable());

        // Installs the companion package with a launcher activity, so it can be found and its main
        // activity resolved.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.zallarixCC2";
        shadowOf(activity.getPackageManager()).installPackage(companion);
        ComponentName main = new ComponentName("com.zallarixCC2", "com.zallarixCC2.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The same call with the companion present shows the expired dialog instead.
        Cocos2dxHelper.checkIMLogin(7f, texts);
        idle();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("expired_message text", shadowOf(expired).getMessage());
        assertEquals("expired_negative text", expired.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(expired).isCancelable());
        // every button of both dialogs ends the process (System.exit), so none is clicked here;
        // the expired dialog's jump button first makes this jump to the companion app
        Cocos2dxHelper.jumpToApp("com.zallarixCC2", "");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, jump.getComponent());
        // The jump passes this app's package name as "sourceApp".
        assertEquals(activity.getPackageName(), jump.getStringExtra("sourceApp"));
    }

    // activity results

    @Test
    public void activityResultsReachTheirOwners() throws Exception {
        start(null);
        // Google Play: the purchase screen, cancelled, answers the pay request
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        String key = android.util.Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(),
                android.util.Base64.NO_WRAP);
        com.android.vending.billing.InAppBillingStore store =
                new com.android.vending.billing.InAppBillingStore(RuntimeEnvironment.getApplication());
        // The store stands in for the billing service. The service component plus its BIND intent
        // filter let a bind to that action resolve, and setComponentNameAndServiceForBindService
        // hands this store to the binder.
        store.setBillingSupported(true);
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(billing,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(billing, store);
        IAPGooglePlay googlePlay = new IAPGooglePlay(activity);
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("encodeKey", key);
        googlePlay.configDeveloperInfo(info);
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("productId", "gem");
        product.put("order", "ORDER-9");
        googlePlay.payForProduct(product);
        log("GP:googleplay start buy!");
        // A cancelled purchase result under REQUEST_CODE_GOOGLEPLAY reaches the engine as pay
        // result code 2 with a "Cancel:" message.
        shadowOf(activity).callOnActivityResult(Cocos2dxActivity.REQUEST_CODE_GOOGLEPLAY, Activity.RESULT_CANCELED, null);
        log("engine: nativeOnPayResult(com/zallarix/plugin/IAPGooglePlay, 2, Cancel:");

        // UnionPay's result extra
        new IAPUnionPay(activity);
        shadowOf(activity).callOnActivityResult(Cocos2dxActivity.REQUEST_CODE_UNIONPAY, Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success"));
        // A "success" pay_result is logged and then reported as pay result code 0.
        log("engine: nativeLogToEngine(DY_IAP:UnionPay result : 0 msg : pay success!)");
        log("engine: nativeOnPayResult(com/zallarix/plugin/IAPUnionPay, 0, pay success!)");
        // another owner's result with no extras (Facebook's log-in screen, cancelled) reaches the listeners
        final int[] heard = {0};
        Cocos2dxHelper.addOnActivityResultListener(new android.preference.PreferenceManager.OnActivityResultListener() {
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                heard[0] = requestCode;
                return true;
            }
        });
        // 64206 is neither of the request codes used above. Its result still reaches the
        // registered listener.
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_CANCELED, new Intent());
        assertEquals(64206, heard[0]);

        // the web page's file chooser, cancelled: the page hears an empty answer
        WebView page = new WebView(activity);
        activity.fileChooser = new ActivityResultHandler(activity, page);
        // Starts the page's file chooser for a result. The URL is only passed through.
        activity.fileChooser.chooseFile("http://127.0.0.1:9/upload");
        IntentForResult choose = started();
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled chooser makes the page run UPfinish with an empty string.
        assertEquals("javascript:UPfinish('')", shadowOf(page).getLastLoadedUrl());
    }

    // opened by a URL, memory warning

    @Test
    public void openUrlAndMemoryWarningReachTheEngine() throws Exception {
        // The launch intent carries sourceApp and appData. The engine receives them in the order
        // (appData, sourceApp).
        start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("sourceApp", "com.other.app").putExtra("appData", "room=42"));
        log("engine: nativeAppOpenUrlBySourceApp(room=42, com.other.app)");
        // A new intent to the running activity is passed to the engine the same way as the launch
        // intent.
        controller.newIntent(new Intent().putExtra("sourceApp", "com.other.app").putExtra("appData", "room=43"));
        log("engine: nativeAppOpenUrlBySourceApp(room=43, com.other.app)");
        activity.onLowMemory();
        log("engine: nativeAppMemoryWarning()");
    }
}
