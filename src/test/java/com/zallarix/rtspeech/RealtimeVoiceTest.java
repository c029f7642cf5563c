/*
 * Drives the realtime voice engine through a Robolectric application that has the game activity
 * started and MyService ready to bind, then checks return codes, speakerphone state and the engine
 * log. Each test marks the end of the engine log, makes its calls, and idles the main looper so
 * posted work and the service connection run. It then reads back only the log written since that
 * mark. The first test runs a whole call, including a phone interruption. The second checks that
 * calls are refused before any start, and that a stop made before the service connects still ends
 * cleanly.
 */
package com.zallarix.rtspeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.mobile.audioclient.MyService;

import java.io.File;

import org.evtevel.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RealtimeVoiceTest {

    private Application app;
    private GameActivity activity;
    /**
     * Made fresh for each test, since its binder is what bindService returns; the second test
     * destroys it to end the service.
     */
    private ServiceController<MyService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the engine's state lives as long as the process: each test starts from none
        ReflectionHelpers.setStaticField(RealtimeSpeechEngineJava.class, "mClientManager", null);
        ReflectionHelpers.setStaticField(RealtimeSpeechEngineJava.class, "speechStarted", false);
        ReflectionHelpers.setStaticField(RealtimeSpeechEngineJava.class, "callPaused", false);
        // Cleared so that the TelephonyManager read back in the phone-call part is the one set up
        // by this test's call.
        PhoneInterruptListener.telephonyManager = null;
        activity = GameLauncher.start().get();
        // bindService hands ClientManager the binder MyService.onBind returns
        service = Robolectric.buildService(MyService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.get().onBind(new Intent(app, MyService.class)));
    }

    /**
     * Runs everything queued on the main looper, because Robolectric holds posted work such as
     * service connection callbacks until then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRealtimeVoiceCall() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Marks the current end of the engine log, so engineLogSince returns only what this test
        // writes.
        long log = GameLauncher.engineLogEnd();
        RealtimeSpeechEngineJava.initEngine(activity);
        RealtimeSpeechEngineJava.setRealtimePath(app.getFilesDir().getPath());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtStartSpeech("1.2.3.4", 1, 2, "ckey", 3, 4, 5, "key", 9));
        // The speakerphone is checked only after the looper runs, so work posted by the start has
        // taken effect.
        idle();
        assertTrue(audio.isSpeakerphoneOn());
        // A second identical start while a call is running returns 1 instead of 0.
        assertEquals(1, RealtimeSpeechEngineJava.static_rtStartSpeech("1.2.3.4", 1, 2, "ckey", 3, 4, 5, "key", 9));
        assertEquals(0, RealtimeSpeechEngineJava.static_rtPauseRecord());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtResumeRecord());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtPausePlay());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtResumePlay());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtPauseCall());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtResumeCall());
        // Argument 0 turns the speaker off, as the next assertion shows.
        assertEquals(0, RealtimeSpeechEngineJava.static_rtSwitchSpeaker(0));
        assertFalse(audio.isSpeakerphoneOn());
        String out = GameLauncher.engineLogSince(log);
        // the log path the call starts with is the engine's resource path
        assertTrue(out, out.contains("engine: setStatPath(" + new File(Cocos2dxHelper.sResourcePath, "audiolib/log") + "/"));
        assertTrue(out, out.contains("engine: onStartForGame(0, 16909060, 1, 2, ckey, 3, 4, 5, key, 40)\n"));
        // The six pause and resume calls appear in the order they were made. Record pause and
        // resume log adjustSelfVol with 0 then 1. Play pause and resume log adjustUidVol with a
        // last argument of 0 then 1. The call's onPause and onResume come last.
        assertTrue(out, out.contains("engine: adjustSelfVol(0)\nengine: adjustSelfVol(1)\nengine: adjustUidVol(true, 0, 0)\n"
                + "engine: adjustUidVol(true, 0, 1)\nengine: onPause(true)\nengine: onResume()\n"));

        // a phone call pauses the voice call, its end resumes it
        log = GameLauncher.engineLogEnd();
        TelephonyManager phone = PhoneInterruptListener.telephonyManager;
        // Ringing and then idle are each followed by a looper run, so the listener reacts to one
        // state before the next is set.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(0, RealtimeSpeechEngineJava.static_rtStopSpeech());
        RealtimeSpeechEngineJava.destroyEngine();
        out = GameLauncher.engineLogSince(log);
        assertTrue(out, out.contains("engine: onPause(true)\n"));
        assertTrue(out, out.contains("engine: onResume()\n"));
        // Checks that the pause came before the resume, which the two contains checks alone cannot
        // show.
        assertTrue(out, out.indexOf("onPause(true)") < out.indexOf("onResume()"));
        assertTrue(out, out.endsWith("engine: onStop()\n"));
        // After destroyEngine, no service connection is left bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void callsBeforeAStartAreRefusedAndAServiceWithoutACallEnds() throws Exception {
        long log = GameLauncher.engineLogEnd();
        // With no start, every control call returns -1 and none of them reaches the engine.
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtPauseRecord());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtResumeRecord());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtPausePlay());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtResumePlay());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtPauseCall());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtResumeCall());
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtSwitchSpeaker(1));
        assertEquals(-1, RealtimeSpeechEngineJava.static_rtAdjustRecordVolume(0.5f));
        // A stop with nothing running returns 1, not -1.
        assertEquals(1, RealtimeSpeechEngineJava.static_rtStopSpeech());
        assertEquals(0, RealtimeSpeechEngineJava.static_rtGetAuthState());
        // With no call, the speakers come back as six zeros and the auth state as 0.
        assertArrayEquals(new int[6], RealtimeSpeechEngineJava.static_rtGetCurrentSpeakers());
        idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // No engine callback line (those beginning "engine: on") was logged.
        assertFalse(GameLauncher.engineLogSince(log).contains("engine: on"));

        RealtimeSpeechEngineJava.initEngine(activity);
        // stopped before the service connects: the service makes a client (log path) but no call,
        // and still ends cleanly
        // an address that is no dotted quad (an empty part) starts with ip 0
        assertEquals(0, RealtimeSpeechEngineJava.static_rtStartSpeech("v.1.2.3", 1, 2, "ckey", 3, 4, 5, "key", 9));
        // A stop right after the start returns 0; the idle that follows lets the connection arrive
        // at an engine already stopped.
        assertEquals(0, RealtimeSpeechEngineJava.static_rtStopSpeech());
        idle();
        RealtimeSpeechEngineJava.destroyEngine();
        // Even with the service destroyed as well, onStop must still be the last engine line.
        service.destroy();
        String out = GameLauncher.engineLogSince(log);
        assertFalse(out, out.contains("onStartForGame"));
        assertTrue(out, out.endsWith("engine: onStop()\n"));
    }
}
