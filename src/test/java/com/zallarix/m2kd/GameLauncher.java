package com.zallarix.m2kd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.PushServiceTest;
import com.zallarix.pushservice.sdk.global.PushSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.evtevel.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start command (README, "Starting the program"), not one of the suite's tests:
 * starts the push server stand-in and its MQTT broker on 127.0.0.1, then GameActivity under
 * Robolectric with the engine stand-in loaded, plays the GL thread's part (Robolectric's GL view
 * draws nothing) and the system's part for started services (startServices), prints the engine
 * log, the push bind and the view tree, and ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    /**
     * Frames drawn by hand after the surface is set up.
     */
    static final int FRAMES = 3;

    /** The push server stand-in (on the broker of PushServiceTest.broker()), started once. */
    public static PushServer pushServer;
    /**
     * Keyed by class name and kept across startServices calls, so a running service gets further
     * onStartCommand calls instead of a new create.
     */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * GameActivity through create, start and resume, then the surface and a few frames. Before
     * that the push settings point at the push server stand-in on 127.0.0.1.
     */
    public static ActivityController<GameActivity> start() {
        return start(null);
    }

    /** The same, with the intent the activity is started by (as another app or a link starts it). */
    public static ActivityController<GameActivity> start(android.content.Intent intent) {
        try {
            // Created once and reused by every later start.
            if (pushServer == null) {
                pushServer = new PushServer(PushServiceTest.broker());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PushSettings.useCustomServerURL(pushServer.getUrl(), pushServer.getUrl() + "/dns");
        // Services from an earlier start are destroyed so this start's services are created fresh.
        stopServices();
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, intent).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View view = Cocos2dxActivity.getGLSurfaceView();
        Cocos2dxRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // In GL-thread order: created, then changed, then frames, all on this thread with null GL
        // objects.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int i = 0; i < FRAMES; i++) {
            renderer.onDrawFrame(null);
        }
        return controller;
    }

    /**
     * The system's part for started services: idles the main looper (broadcasts) and runs each
     * service started since (create once, then onStartCommand; a new one after it stopped itself).
     */
    public static void startServices() throws Exception {
        // Idling first lets posted broadcasts start their services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A service that stopped itself is not restarted. The system would create a new
            // instance, and so does this.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 0);
            // The started command may start more services, so the loop runs until none are left.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Destroys the services startServices runs (the push service closes its connection). */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // Cleared so the next startServices creates each service anew.
        services.clear();
    }

    /**
     * Plays the system's part (startServices) up to ten seconds until the push bind has given the
     * game its token and the device's topic is subscribed; returns the token ("" if not).
     */
    public static String waitForPushBind() throws Exception {
        // Checks every 20 ms for up to 10 s, running any newly started services on each pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            startServices();
            // Must be non-null; empty means no bind yet.
            String token = Cocos2dxHelper.remotePushToken;
            if (token.length() > 0 && PushServiceTest.subscriptions.contains("personal_" + token)) {
                return token;
            }
        }
        return "";
    }

    /** Where the engine log ends now: read from here on with engineLogSince. */
    public static long engineLogEnd() {
        // DYGAME_ENGINE_LOG must be set. An absent file reads as length 0.
        return new File(System.getenv("DYGAME_ENGINE_LOG")).length();
    }

    /**
     * Waits (idling the main looper) up to ten seconds for text to appear in the engine log after
     * offset; returns that part of the log either way.
     */
    public static String waitForEngineLog(long offset, String text) throws Exception {
        String log = engineLogSince(offset);
        for (long end = System.currentTimeMillis() + 10000; !log.contains(text) && System.currentTimeMillis() < end;
                log = engineLogSince(offset)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return log;
    }

    public static String engineLogSince(long offset) throws Exception {
        RandomAccessFile f = new RandomAccessFile(System.getenv("DYGAME_ENGINE_LOG"), "r");
        // Reads from offset to the current end. offset must not exceed the length, or the array
        // size goes negative.
        byte[] b = new byte[(int) (f.length() - offset)];
        f.seek(offset);
        f.readFully(b);
        f.close();
        return new String(b, "UTF-8");
    }

    /**
     * Depth first, two spaces of indent per level.
     */
    static void printTree(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void run() throws Exception {
        long logStart = engineLogEnd();
        ActivityController<GameActivity> controller = start();
        String token = waitForPushBind();
        System.out.println("== engine log");
        System.out.print(engineLogSince(logStart));
        System.out.println("== push");
        System.out.println("server " + pushServer.getUrl() + ", broker " + PushServiceTest.broker());
        System.out.println(token.length() > 0 ? "bind succeeded, device id " + token : "bind failed");
        System.out.println("== view tree");
        printTree(controller.get().getWindow().getDecorView(), "");
        controller.pause().stop().destroy();
        // After the activity is gone, this destroys the services, which closes the push
        // connection.
        stopServices();
        System.out.println("== GameActivity ended");
    }
}
