package com.zallarix.m2kd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.RandomAccessFile;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start command (README, "Starting the program"), not one of the suite's tests:
 * starts GameActivity under Robolectric with the engine stand-in loaded, plays the GL thread's
 * part (Robolectric's GL view draws nothing), prints the engine log and the view tree, and ends
 * the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    static final int FRAMES = 3;

    /** GameActivity through create, start and resume, then the surface and a few frames. */
    public static ActivityController<GameActivity> start() {
        return start(null);
    }

    /** The same, with the intent the activity is started by (as another app or a link starts it). */
    public static ActivityController<GameActivity> start(android.content.Intent intent) {
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, intent).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View view = Cocos2dxActivity.getGLSurfaceView();
        Cocos2dxRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int i = 0; i < FRAMES; i++) {
            renderer.onDrawFrame(null);
        }
        return controller;
    }

    /** Where the engine log ends now: read from here on with engineLogSince. */
    public static long engineLogEnd() {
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
        byte[] b = new byte[(int) (f.length() - offset)];
        f.seek(offset);
        f.readFully(b);
        f.close();
        return new String(b, "UTF-8");
    }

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
        System.out.println("== engine log");
        System.out.print(engineLogSince(logStart));
        System.out.println("== view tree");
        printTree(controller.get().getWindow().getDecorView(), "");
        controller.pause().stop().destroy();
        System.out.println("== GameActivity ended");
    }
}
