/*
 * Tests ClientManager and the binder of the audio client service. MyService is created and the
 * binder from its onBind is registered, so ClientManager's bindService connects to it. Calls are
 * checked through the engine log file named by DYGAME_ENGINE_LOG, reading only the bytes appended
 * since setUp.
 */
package com.zallarix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.zallarix.mobile.audioclient.MyService;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ClientManagerTest {

    private Application app;
    private MyService service;
    private IBinder binder;
    private long logStart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyService.class).create().get();
        binder = service.onBind(new Intent(app, MyService.class));
        // The log's length is taken as the start offset, so engineLog returns only this test's
        // lines.
        logStart = new File(System.getenv("DYGAME_ENGINE_LOG")).length();
    }

    private String engineLog() throws Exception {
        RandomAccessFile f = new RandomAccessFile(System.getenv("DYGAME_ENGINE_LOG"), "r");
        // Only the growth since logStart is read, cast to int.
        byte[] b = new byte[(int) (f.length() - logStart)];
        f.seek(logStart);
        f.readFully(b);
        f.close();
        return new String(b, "UTF-8");
    }

    @Test
    public void aVoiceSessionReachesAudioClientThroughTheBinder() throws Exception {
        // bindService hands the binder MyService.onBind returned to ClientManager's connection
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), binder);
        ClientManager manager = new ClientManager();
        manager.setContext(app);
        manager.setRealtimePath(app.getFilesDir().getPath());
        manager.startSpeech(16909060L, 1, 2, "ckey", 3, 4, 5, "key");
        manager.setSpeaker(true); // before the service connects: sent after the start
        // Idling delivers the service connection and, through it, the queued start and speaker
        // calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Once connected, the speaker list is an empty array; before binding it is null, as the
        // next test shows.
        assertArrayEquals(new int[0], manager.getCurrentSpeakers());
        // the SDK answers the authorization through this callback
        ReflectionHelpers.callInstanceMethod(service.audioClient, "fromJniOnAuthRes", ClassParameter.from(int.class, 2));
        assertEquals(2, manager.getAuthState());
        manager.setCallState(false);
        manager.resume();
        manager.setRecordVolume(0.5f);
        manager.setPlayVolume(true, 0, 0.25f);
        manager.stopSpeech();

        String log = engineLog();
        assertTrue(log, log.contains("engine: onStartForGame(0, 16909060, 1, 2, ckey, 3, 4, 5, key, 40)"));
        assertTrue(log, log.contains("engine: queryWhoIsSaying()"));
        // These lines must appear contiguously and in the order the calls were made.
        assertTrue(log, log.contains("engine: onPause(true)\nengine: onResume()\nengine: adjustSelfVol(0.5)\n"
                + "engine: adjustUidVol(true, 0, 0.25)\nengine: onStop()"));
        // stopSpeech leaves the service with no audio client.
        assertNull(service.audioClient);
    }

    @Test
    public void callsBeforeBindingAreDroppedExceptTheSessionItself() throws Exception {
        ClientManager manager = new ClientManager();
        manager.setContext(app);
        manager.setRecordVolume(0.5f);
        // Without a bound service, queries answer null and 0, and the volume call leaves no trace
        // in the log.
        assertNull(manager.getCurrentSpeakers());
        assertEquals(0, manager.getAuthState());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(engineLog().contains("adjustSelfVol"));
    }

    @Test
    public void transactionsAnswerWithoutAClientAndRejectUnknownCodes() throws Exception {
        ServiceManagerProxy proxy = new ServiceManagerProxy(binder);
        // With no client created yet, each query has a fixed answer: null, -1 or 0.
        assertNull(proxy.getAllFriendSpeakLevel());
        assertNull(proxy.querySayingList());
        assertEquals(-1f, proxy.getMyVolume(), 0f);
        assertEquals(-1, proxy.getTxLevelOfMy());
        assertEquals(0, proxy.getAuthStatus());

        proxy.setLogPath(app.getFilesDir().getPath());
        // After setLogPath, the friend speak levels come back as a non-null empty map.
        assertTrue(proxy.getAllFriendSpeakLevel().map.isEmpty());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token is written as for a valid call, so only the transaction code
        // differs.
        data.writeInterfaceToken(IServiceManager.DESCRIPTOR);
        // Code 16 is not handled, and transact returns false.
        assertFalse(binder.transact(16, data, reply, 0));
        data.recycle();
        reply.recycle();
    }
}
