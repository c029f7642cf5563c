/*
 * Starts GameActivity through GameLauncher.start and checks it end to end. The engine log written
 * since the start must show the init call with the view size and a render call. The content view
 * must hold a KeyAwareEditText ahead of the GL surface view. The first service the activity
 * started must be DYNotificationService, started with the from-init type.
 */
package com.zallarix.m2kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.KeyAwareEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void gameActivityStartsAsTheLauncherStartsIt() throws Exception {
        // The offset is taken before the start, so engineLogSince reads only the lines this launch
        // writes and not those of earlier tests.
        long logStart = GameLauncher.engineLogEnd();
        ActivityController<GameActivity> controller = GameLauncher.start();
        GameActivity activity = controller.get();

        String log = GameLauncher.engineLogSince(logStart);
        assertTrue(log, log.contains("engine: nativeInit(320, 470)"));
        assertTrue(log, log.contains("engine: nativeRender()"));

        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content.getChildAt(0) instanceof KeyAwareEditText);
        assertEquals(Cocos2dxActivity.getGLSurfaceView(), content.getChildAt(1));

        Intent first = shadowOf(activity).getNextStartedService();
        assertEquals(DYNotificationService.class.getName(), first.getComponent().getClassName());
        // -1 is the fallback when the extra is absent, so an intent without the start type fails
        // this assertion.
        assertEquals(GameActivity.SERVICE_START_FROM_INIT, first.getIntExtra(GameActivity.SERVICE_START_TYPE, -1));
        controller.pause().stop().destroy();
    }
}
