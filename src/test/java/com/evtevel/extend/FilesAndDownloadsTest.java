/*
 * Robolectric tests that drive the engine's Java helpers through a started GameActivity: file and
 * directory calls, zip unpacking, copying assets out of the APK, queued downloads in the
 * foreground and through DYDownloadService, the crash log, and the failure cases of each. Most
 * results are read from the engine log: a test notes GameLauncher.engineLogEnd before an action
 * and then reads or waits for the lines written after that offset. Download tests fetch from a
 * local HttpServer started per test, whose root is served and whose requests are recorded in
 * requests. stopServer runs after every test. The background tests step the main looper by hand so
 * each queued notification can be checked in turn.
 */
package com.evtevel.extend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameAssets;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.m2kd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.evtevel.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Every test except crashLogJob starts GameActivity through GameLauncher and takes it through
 * pause, stop and destroy before returning.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesAndDownloadsTest {

    /**
     * The id that download() reads from the shadow NotificationManager; if the service posts under
     * another id, download returns null.
     */
    static final int NOTIFICATION_ID = 10624;

    /**
     * Stays null in tests that never call startServer, which is why stopServer checks it.
     */
    HttpServer server;
    /**
     * The server's root: each request path is resolved under this directory.
     */
    File served;
    /** Each request the server got: its path and, when sent, its Range header. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        // Stops at once with no grace period, so no request is still being handled when the next
        // test runs.
        if (server != null) {
            server.stop(0);
        }
    }

    /** A file server on 127.0.0.1 (a free port) for the files the test writes into served; honours "Range: bytes=N-". */
    String startServer(File dir) throws Exception {
        served = dir;
        served.mkdirs();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default;
        // the real port is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Records entries such as "/files/one.bin" or, on a resumed fetch, "/big.bin
            // bytes=40000-", which backgroundDownloadJob looks for.
            requests.add(exchange.getRequestURI().getPath() + (range == null ? "" : " " + range));
            File file = new File(served, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                // A length of -1 sends the 404 with no body, which the download code has to treat
                // as a failed file.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                // Strips every non-digit, so "bytes=40000-" becomes 40000; only the open-ended
                // "N-" form reads correctly.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
                // For the 100000-byte big.bin resumed at 40000 this answers 206 with 60000 bytes,
                // starting at byte 40000 of the file.
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                exchange.getResponseBody().write(body, from, body.length - from);
            }
            exchange.close();
        });
        server.start();
        // The trailing slash lets tests append relative paths such as "files/one.bin" straight
        // onto the result.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable per size; the returned array is what
        // the downloaded copy is compared against.
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Reads an asset from the APK fully, 4096 bytes at a time, and gives the bytes that copied
     * files must equal.
     */
    static byte[] asset(String name) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The next intent the program started for this service (others are skipped). */
    static Intent startedService(Activity activity, Class<?> service) {
        // getNextStartedService consumes each intent, so any skipped intent cannot be fetched
        // again later.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null;) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    static Notification download(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification most recently posted under NOTIFICATION_ID, which shows each
        // notice in turn as the main looper runs them.
        return shadowOf(manager).getNotification(NOTIFICATION_ID);
    }

    /** Waits for text in the engine log without running the main looper (the notices queue there). */
    static String waitWithoutIdle(long offset, String text) throws Exception {
        // Polls every 20 ms for up to ten seconds; on a timeout it still returns the log, so the
        // caller's assertion fails with the full text.
        String log = GameLauncher.engineLogSince(offset);
        for (long end = System.currentTimeMillis() + 10000; !log.contains(text) && System.currentTimeMillis() < end;
                log = GameLauncher.engineLogSince(offset)) {
            Thread.sleep(20);
        }
        return log;
    }

    /** Waits for the download thread to end: its last notice is then queued on the main looper. */
    static void waitForDownloadEnd() throws Exception {
        // Polls the service's static running flag every 20 ms, giving up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; DYDownloadService.running && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
    }

    static void makeZip(File zip, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            // Each entry gets the body "contents of <name>", which the unzip tests compare against
            // the unpacked files.
            out.write(("contents of " + name).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void filesJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        long log = GameLauncher.engineLogEnd();

        // Sets the resource path to the writable path plus the given name and a slash, and hands
        // that path to the engine.
        Cocos2dxHelper.retrieveAppWorkPath("m2kd-files");
        String work = Cocos2dxHelper.getCocos2dxWritablePath() + "/m2kd-files/";
        assertEquals(work, Cocos2dxHelper.sResourcePath);
        assertEquals("files", new File(Cocos2dxHelper.getCocos2dxWritablePath()).getName());
        assertTrue(GameLauncher.engineLogSince(log).contains("engine: nativeSetResourcePaths(" + work + ")"));

        assertFalse(Cocos2dxHelper.isDirExist(work + "a/b"));
        assertTrue(Cocos2dxHelper.createDir(work + "a/b"));
        assertTrue(Cocos2dxHelper.isDirExist(work + "a/b"));
        // A second createDir on an existing directory answers false.
        assertFalse(Cocos2dxHelper.createDir(work + "a/b"));

        // Copies an asset out of the APK; the .tc name must be gone once the copy is done.
        Cocos2dxHelper.CopyFile("paklist.ini", work + "a/b/paklist.ini", true);
        assertArrayEquals(asset("paklist.ini"), read(work + "a/b/paklist.ini"));
        assertFalse(new File(work + "a/b/paklist.ini.tc").exists());

        File copied = new File(work + "a/b/paklist.ini");
        // An old time is set first, so the check below proves setFileModTime changed it.
        copied.setLastModified(1000000000000L);
        // The file's time is set to now, and the answer says so.
        assertTrue(Cocos2dxHelper.setFileModTime(work + "a/b", "paklist.ini"));
        assertTrue(Math.abs(copied.lastModified() - System.currentTimeMillis()) < 5000);

        Cocos2dxHelper.deleteRecursive(new File(work + "a"));
        assertFalse(Cocos2dxHelper.isDirExist(work + "a"));
        // deleteRecursive removes only the given directory and leaves the work directory in place.
        assertTrue(Cocos2dxHelper.isDirExist(work));

        // The device's data partition: 1000 blocks, 250 free (4096-byte blocks); the answers are in bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // Worked through: 250 free blocks × 4096 = 1,024,000 and 1000 blocks × 4096 = 4,096,000.
        assertEquals(250L * 4096, Cocos2dxHelper.getFreeSpaceInKB());
        assertEquals(1000L * 4096, Cocos2dxHelper.getTotalSpaceInKB());
        controller.pause().stop().destroy();
    }

    @Test
    public void unzipJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        String work = Cocos2dxHelper.sResourcePath + "unzip/";
        Cocos2dxHelper.createDir(work);
        File zip = new File(work, "pack.zip");
        // Three entries, a directory and two files, which is why the async progress comes in
        // thirds.
        makeZip(zip, "data/", "data/a.txt", "data/b.txt");
        // an update: the files of an older unpack are replaced by both
        for (String dir : new String[] {"sync", "async"}) {
            Cocos2dxHelper.createDir(work + dir + "/data");
            Files.write(new File(work + dir + "/data/a.txt").toPath(), "old a".getBytes("UTF-8"));
        }

        assertTrue(Cocos2dxHelper.upZipFile(zip.getPath(), work + "sync", false));
        assertEquals("contents of data/a.txt", new String(read(work + "sync/data/a.txt"), "UTF-8"));
        assertEquals("contents of data/b.txt", new String(read(work + "sync/data/b.txt"), "UTF-8"));
        assertTrue(zip.exists());

        long log = GameLauncher.engineLogEnd();
        Cocos2dxHelper.upZipFileAsync(zip.getPath(), work + "async", true);
        String engine = GameLauncher.waitForEngineLog(log, "nativeUnzipFinishCallback");
        // Progress is reported after each of the three entries as 1/3, 2/3 and 1, printed to six
        // digits, and the finish call carries true and the target directory.
        assertTrue(engine, engine.contains("engine: nativeUnzipProgressCallback(0.333333)\n"
                + "engine: nativeUnzipProgressCallback(0.666667)\n"
                + "engine: nativeUnzipProgressCallback(1)\n"
                + "engine: nativeUnzipFinishCallback(true, " + work + "async)"));
        assertEquals("contents of data/a.txt", new String(read(work + "async/data/a.txt"), "UTF-8"));
        assertEquals("contents of data/b.txt", new String(read(work + "async/data/b.txt"), "UTF-8"));
        assertFalse(zip.exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void assetsJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        String work = Cocos2dxHelper.sResourcePath;
        // A first start: nothing copied yet, no copy counted in this process.
        Cocos2dxHelper.deleteRecursive(new File(work));
        GameActivity.sNeedCopyAssets = false;
        GameActivity.sNeedCopyList = null;
        Cocos2dxHelper.sAssetsTotalSize = 0;
        // Worked through: 50000 free blocks × 4096 bytes gives about 205 MB, enough room for the
        // copy, unlike the zero free blocks in errorPaths.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        long log = GameLauncher.engineLogEnd();

        // With nothing copied yet, the check answers true and lists every path in
        // GameAssets.assetPaths, in that order.
        assertTrue(GameActivity.checkNeedCopyAssets());
        assertEquals(Arrays.asList(GameAssets.assetPaths), GameActivity.sNeedCopyList);
        // The answer is the total byte count of the copied files, compared with the sum worked out
        // below.
        long total = GameActivity.copyAssetsToDir(work);
        String engine = GameLauncher.waitForEngineLog(log, "nativeCopyAssetsComplete");
        assertTrue(engine, engine.contains("engine: nativeLogToEngine(External miss resources->file:Resources.pak)"));
        assertTrue(engine, engine.endsWith("engine: nativeCopyAssetsComplete()\n"));

        long size = 0;
        for (String path : GameAssets.assetPaths) {
            assertTrue(path, new File(work + path).exists());
            // Only paths with a dot are compared as files and counted in size; paths without one
            // are only required to exist.
            if (path.contains(".")) {
                assertArrayEquals(path, asset(path), read(work + path));
                size += asset(path).length;
            }
        }
        assertEquals(size, total);
        // Once the copy is finished the copied count equals total, so count × 100 / total comes to
        // exactly 100.
        assertEquals(100, Cocos2dxHelper.getCopyPercentage() * 100 / total);

        // The real pack is there, the mini pack is not, and this APK ships no ResMini.pak: not a mini APK.
        assertFalse(GameActivity.checkIsMiniApkCoverOfficalApk());

        // Copies one asset folder again into a new directory, checked through two of its files.
        Cocos2dxHelper.CopyAssets("ini", work + "ini-again");
        assertArrayEquals(asset("ini/update.ini"), read(work + "ini-again/update.ini"));
        assertArrayEquals(asset("ini/tg.id"), read(work + "ini-again/tg.id"));
        controller.pause().stop().destroy();
    }

    @Test
    public void queueDownloadJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        String base = startServer(new File(Cocos2dxHelper.sResourcePath, "server"));
        byte[] one = write(new File(served, "files/one.bin"), 150000);
        byte[] two = write(new File(served, "files/two.txt"), 300);
        String dest = Cocos2dxHelper.sResourcePath + "queue";
        long log = GameLauncher.engineLogEnd();

        Cocos2dxHelper.downLoadByQueue(new String[] { base + "files/one.bin", base + "files/two.txt", base + "missing.bin" },
                dest, new String[] { "", "second.txt", "" });
        String engine = GameLauncher.waitForEngineLog(log, "nativeAllDownloadQueueFinished");

        assertArrayEquals(one, read(dest + "/one.bin"));
        assertArrayEquals(two, read(dest + "/second.txt"));
        // Progress moves by a third per finished item, so it is reported as 1/3 after one.bin and
        // 2/3 after second.txt.
        assertTrue(engine, engine.contains("engine: nativeDownloadOnProgress(0.333333)"));
        assertTrue(engine, engine.contains("engine: nativeDownloadSuccessOne(one.bin)\n"));
        assertTrue(engine, engine.contains("engine: nativeDownloadOnProgress(0.666667)\nengine: nativeDownloadSuccessOne(second.txt)\n"));
        assertTrue(engine, engine.contains("engine: nativeDownloadFailedOne(missing.bin)\nengine: nativeAllDownloadQueueFinished()\n"));
        // The queue's end is reported exactly once, even though the last item failed.
        assertEquals(engine.indexOf("nativeAllDownloadQueueFinished"), engine.lastIndexOf("nativeAllDownloadQueueFinished"));
        controller.pause().stop().destroy();
    }

    @Test
    public void backgroundDownloadJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        GameActivity activity = controller.get();
        String base = startServer(new File(Cocos2dxHelper.sResourcePath, "server"));
        byte[] big = write(new File(served, "big.bin"), 100000);
        byte[] small = write(new File(served, "small.txt"), 500);
        String dest = Cocos2dxHelper.sResourcePath + "bg/";
        // A partial download left by an earlier run: the first 40000 bytes and the record of them.
        new File(dest).mkdirs();
        // The .tf file holds the bytes already fetched and the .td file records their length;
        // together they make the service resume at byte 40000.
        Files.write(new File(dest + "big.bin.tf").toPath(), Arrays.copyOf(big, 40000));
        DYUtility.writeStringToFile(dest + "big.bin.td", "curLen=40000");
        controller.pause();
        // Runs the pause work queued on the main looper, so it is done before the download starts
        // and its lines precede the log offset.
        shadowOf(Looper.getMainLooper()).idle();
        long log = GameLauncher.engineLogEnd();

        // By position: resume flag, progress text, success title and text, failure title and text, file names.
        GameActivity.downloadByQueueBackground(new String[] { base + "big.bin", base + "small.txt" }, dest, true,
                "Downloading resources", "Done", "All files are here", "Failed", "Try again later",
                new String[] { "big.bin", "" });
        Intent intent = startedService(activity, DYDownloadService.class);
        // start_type 200 is the value this start intent carries; errorPaths builds a bare intent
        // with the same value.
        assertEquals(200, intent.getIntExtra("start_type", 0));
        // onStartCommand itself: the controller's startCommand idles the main looper after it and
        // would handle the first notice there if the download thread has sent it by then.
        Robolectric.buildService(DYDownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // The engine lines are awaited without idling the main looper, so the queued notices stay
        // there for the steps below.
        String engine = waitWithoutIdle(log, "nativeAllDownloadQueueFinished");
        // Once the thread is done every notice is queued, so the main looper's contents are
        // complete before it is stepped.
        waitForDownloadEnd();

        // Runs only the first queued task: the progress notice, still at 0%.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Notification progress = download(activity);
        assertEquals("Downloading resources", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("0%", progress.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.icon, progress.getSmallIcon().getResId());
        assertEquals("download", progress.getChannelId());

        // Running the rest leaves the success notice last under the same id, replacing the
        // progress one.
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = download(activity);
        assertEquals("Done", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All files are here", done.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the finished notice opens GameActivity.
        Intent click = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), click.getComponent().getClassName());

        // Proves the resume: big.bin was requested from byte 40000 rather than from the start.
        assertTrue(requests.toString(), requests.contains("/big.bin bytes=40000-"));
        assertArrayEquals(big, read(dest + "big.bin"));
        assertArrayEquals(small, read(dest + "small.txt"));
        // Both resume files are removed once big.bin is complete.
        assertFalse(new File(dest + "big.bin.tf").exists());
        assertFalse(new File(dest + "big.bin.td").exists());
        assertTrue(engine, engine.contains("engine: nativeDownloadSuccessOne(big.bin)\n"
                + "engine: nativeDownloadSuccessOne(small.txt)\nengine: nativeAllDownloadQueueFinished()\n"));
        // The activity was paused earlier, so only stop and destroy remain.
        controller.stop().destroy();
    }

    @Test
    public void crashLogJob() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        CrashHandler handler = CrashHandler.getInstance();
        // The application installed CrashHandler as the process-wide default handler for uncaught
        // exceptions.
        assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
        // The device has its SD card mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Throwable crash = new IllegalStateException("engine bridge failed", new java.io.IOException("disk full"));

        // handleException is not called directly but through reflection, and true here means it
        // handled the throwable.
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(handler, "handleException",
                ClassParameter.from(Throwable.class, crash)));
        File[] logs = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
        assertEquals(1, logs.length);
        // The name holds the package, "v1", then a four-digit field and five two-digit fields,
        // each after a dash.
        assertTrue(logs[0].getName(), logs[0].getName().matches("crash-com\\.zallarix\\.m2kd-v1-\\d{4}(-\\d\\d){5}\\.log"));
        String text = new String(read(logs[0].getPath()), "UTF-8");
        assertTrue(text, text.contains("versionName=1.0\n"));
        assertTrue(text, text.contains("versionCode=1\n"));
        assertTrue(text, text.contains("MODEL=" + Build.MODEL + "\n"));
        // The throwable was created in this method, so its first stack frame names crashLogJob.
        assertTrue(text, text.contains("java.lang.IllegalStateException: engine bridge failed\n\tat "
                + FilesAndDownloadsTest.class.getName() + ".crashLogJob"));
        // The cause is written too, under the usual "Caused by:" heading.
        assertTrue(text, text.contains("Caused by: java.io.IOException: disk full"));
    }

    @Test
    public void errorPaths() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        GameActivity activity = controller.get();
        String work = Cocos2dxHelper.sResourcePath + "errors/";
        String base = startServer(new File(work, "server"));
        byte[] good = write(new File(served, "good.bin"), 2000);

        // Missing URL first: the queue stops there; the good file after it is not fetched.
        long log = GameLauncher.engineLogEnd();
        // The missing file is first in the queue, so a queue that stops on failure never reaches
        // good.bin.
        Cocos2dxHelper.downLoadByQueue(new String[] { base + "missing.bin", base + "good.bin" }, work + "queue",
                new String[] { "", "" });
        String engine = GameLauncher.waitForEngineLog(log, "nativeAllDownloadQueueFinished");
        assertTrue(engine, engine.contains("engine: nativeDownloadFailedOne(missing.bin)\nengine: nativeAllDownloadQueueFinished()\n"));
        assertFalse(engine.contains("nativeDownloadSuccessOne"));
        assertFalse(new File(work + "queue/good.bin").exists());

        // Broken zip: both forms report failure and the zip stays.
        File bad = new File(work, "bad.zip");
        Files.write(bad.toPath(), "not a zip".getBytes("UTF-8"));
        // The synchronous form answers false; deleting is asked for with true, but the zip must
        // stay on failure.
        assertFalse(Cocos2dxHelper.upZipFile(bad.getPath(), work + "out", true));
        log = GameLauncher.engineLogEnd();
        Cocos2dxHelper.upZipFileAsync(bad.getPath(), work + "out", true);
        engine = GameLauncher.waitForEngineLog(log, "nativeUnzipFinishCallback");
        // On failure the finish call carries false and the exception text in place of the
        // directory.
        assertTrue(engine, engine.contains("engine: nativeUnzipFinishCallback(false, java.util.zip.ZipException"));
        assertFalse(engine.contains("nativeUnzipProgressCallback"));
        assertTrue(bad.exists());

        // Missing files: an asset that is not there leaves nothing; a missing file's time is not set.
        Cocos2dxHelper.CopyFile("no-such-asset.ini", work + "no-such-asset.ini", true);
        assertFalse(new File(work + "no-such-asset.ini").exists());
        assertFalse(new File(work + "no-such-asset.ini.tc").exists());
        // Asking to set the time of a missing file answers false and does not create it.
        assertFalse(Cocos2dxHelper.setFileModTime(work, "no-such-file"));
        assertFalse(new File(work, "no-such-file").exists());

        // No room for the assets: the user is told and no copy starts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        GameActivity.sNeedCopyAssets = false;
        Cocos2dxHelper.sAssetsTotalSize = 0;
        log = GameLauncher.engineLogEnd();
        assertEquals(0, GameActivity.copyAssetsToDir(work + "assets/"));
        // The warning dialog is shown through the main looper, so it is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_no_space), shadowOf(dialog).getMessage().toString());
        assertFalse(GameLauncher.engineLogSince(log).contains("nativeCopyAssetsComplete"));

        // In the background: a missing file ends the download with the failure notice.
        log = GameLauncher.engineLogEnd();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for the pause keeps the GL thread's pause line out of the download lines checked
        // below.
        GameLauncher.waitForEngineLog(log, "nativeOnPause"); // the GL thread's pause comes before the download's lines
        log = GameLauncher.engineLogEnd();
        // false: start fresh without resuming; the empty names keep each URL's file name.
        GameActivity.downloadByQueueBackground(new String[] { base + "good.bin", base + "gone.bin" }, work + "bg", false,
                "Downloading", "Done", "All here", "Failed", "Try again later", new String[] { "", "" });
        // startCommand idles the main looper afterwards, which is fine here because the notices
        // are not checked one by one.
        Robolectric.buildService(DYDownloadService.class, startedService(activity, DYDownloadService.class)).create()
                .startCommand(0, 1);
        engine = GameLauncher.waitForEngineLog(log, "nativeAllDownloadQueueFinished");
        // The download thread logs its error at once; the results reach the engine through the GL thread.
        assertTrue(engine, engine.contains("engine: nativeDownloadSuccessOne(good.bin)\n"));
        // The failure of gone.bin is the last line before the end, so nothing follows the second
        // file.
        assertTrue(engine, engine.endsWith("engine: nativeDownloadFailedOne(gone.bin)\nengine: nativeAllDownloadQueueFinished()\n"));
        assertArrayEquals(good, read(work + "bg/good.bin"));
        waitForDownloadEnd();
        // After the thread ends, idling runs every queued notice, leaving the failure notice as
        // the latest.
        shadowOf(Looper.getMainLooper()).idle();
        Notification failed = download(activity);
        assertEquals("Failed", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try again later", failed.extras.getString(Notification.EXTRA_TEXT));

        // A start without the lists: one failure with no name, then the end.
        log = GameLauncher.engineLogEnd();
        // Only start_type is set: neither URL list nor file names are passed.
        Intent empty = new Intent(activity, DYDownloadService.class).putExtra("start_type", 200);
        Robolectric.buildService(DYDownloadService.class, empty).create().startCommand(0, 1);
        engine = GameLauncher.waitForEngineLog(log, "nativeAllDownloadQueueFinished");
        // With no lists the service reports one failure with an empty name and then the end of the
        // queue.
        assertTrue(engine, engine.contains("engine: nativeDownloadFailedOne()\nengine: nativeAllDownloadQueueFinished()\n"));
        controller.stop().destroy();
    }
}
