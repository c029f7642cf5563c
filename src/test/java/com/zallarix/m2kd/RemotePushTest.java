/*
 * Checks push handling in two ways. End to end, GameLauncher starts the game and plays the
 * system's part until the bind yields a token; the push server then sends messages that must
 * appear as notifications once the game is paused. Directly, RemotePushHandler is called with
 * built PushMessage objects to check foreground suppression, the five-slot rotation and the text
 * of custom payloads. setUp resets statics that the suite's classes share, and tearDown ends the
 * activity, the services and the registered event handler, so each test starts from a process's
 * initial state.
 */
package com.zallarix.m2kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.nio.charset.StandardCharsets;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Push messages in the running game: GameActivity's bind through RemotePushHandler and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    Application app;
    ShadowNotificationManager notifications;
    /**
     * Set only by the tests that launch the game; tearDown ends it only when it is non-null.
     */
    ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // statics a process starts with; the suite's other classes may have set them
        Cocos2dxHelper.remotePushToken = "";
        // The slot counter is static, so without this reset the notification ids asserted below
        // would depend on earlier tests.
        RemotePushHandler.notificationSlot = 0;
        // Clears the push event handler that an activity from an earlier test may have registered.
        ReflectionHelpers.setStaticField(ZallarixPushProxy.class, "sPushEventHandler", null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        GameLauncher.stopServices();
        ReflectionHelpers.setStaticField(ZallarixPushProxy.class, "sPushEventHandler", null);
    }

    /**
     * Builds a style-1 message with title, text and silent flag for the common-message path;
     * custom below builds style 2 with a raw UTF-8 payload instead.
     */
    static PushMessage common(String title, String text, boolean silent) {
        PushMessage message = new PushMessage();
        message.style = 1;
        message.commonContentMessage = new CommonContentMessage();
        message.commonContentMessage.notificationTitle = title;
        message.commonContentMessage.notificationText = text;
        message.commonContentMessage.silent = silent;
        return message;
    }

    static PushMessage custom(String payload) {
        PushMessage message = new PushMessage();
        message.style = 2;
        message.payload = payload.getBytes(StandardCharsets.UTF_8);
        return message;
    }

    /**
     * Notification ids are the handler's slot numbers, so text(0) reads whatever occupies the
     * first slot.
     */
    String text(int id) {
        return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startedGameBindsReportsTokenAndShowsPushedMessages() throws Exception {
        controller = GameLauncher.start();
        String token = GameLauncher.waitForPushBind();
        assertNotEquals("", token);

        long offset = GameLauncher.engineLogEnd();
        // The engine is answered within the call: the log read right after must carry success and
        // the same token the bind produced.
        Cocos2dxHelper.registerPushNotification();
        String log = GameLauncher.engineLogSince(offset);
        assertTrue(log, log.contains("engine: nativeRemoteNotifCallback(true, " + token + ")"));

        controller.pause(); // the game in the background: messages become notifications
        PushServer server = GameLauncher.pushServer;
        server.push(token, false, app.getPackageName(), 1, PushServer.commonContent("Guild", "War at nine", "", "{}"));
        // This message has an empty title; its notification must fall back to the app name, as
        // checked below.
        server.push(token, false, app.getPackageName(), 1, PushServer.commonContent("", "Energy full", "", "{}"));
        // Each pass runs the services started since the last pass, which lets the push service
        // deliver the messages; the loop gives up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000;
                notifications.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            GameLauncher.startServices();
        }
        assertEquals(2, notifications.size());
        // The two pushed messages land in slots 0 and 1 in the order they were sent.
        Notification first = notifications.getNotification(0);
        assertEquals("Guild", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("War at nine", text(0));
        // shown on API 26+ only through a channel
        assertEquals("push", first.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push"));
        assertEquals(app.getString(R.string.app_name),
                notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy full", text(1));

        first.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), click.getComponent().getClassName());
    }

    @Test
    public void registerPushNotificationBeforeBindReportsFailure() throws Exception {
        controller = GameLauncher.start(); // nothing has run the push service: not bound yet
        long offset = GameLauncher.engineLogEnd();
        Cocos2dxHelper.registerPushNotification();
        String log = GameLauncher.engineLogSince(offset);
        assertTrue(log, log.contains("engine: nativeRemoteNotifCallback(false, error:remote pushservice not connected!)"));
    }

    /**
     * Common messages: nothing shown in the foreground; in the background five slots, the sixth
     * replaces the first; silent ones vibrate instead of sounding.
     */
    @Test
    public void commonMessagesRotateFiveSlots() {
        RemotePushHandler handler = new RemotePushHandler();
        // The handler reads the static sIsForeground flag, so the test sets it directly instead of
        // pausing an activity.
        Cocos2dxActivity.sIsForeground = true;
        // In the foreground the message is reported as digested, yet no notification is posted.
        assertTrue(handler.onReceiveCommonMessageEvent(common("t", "shown in game", false), app).digested);
        assertEquals(0, notifications.size());

        Cocos2dxActivity.sIsForeground = false;
        // Six background messages, with only m2 silent: the slots go 0 to 4 and then wrap to 0, so
        // m6 replaces m1 and m2 to m5 stay in slots 1 to 4.
        for (int i = 1; i <= 6; i++) {
            handler.onReceiveCommonMessageEvent(common("t", "m" + i, i == 2), app);
        }
        assertEquals(5, notifications.size());
        assertEquals("m6", text(0));
        assertEquals("m2", text(1));
        assertEquals("m5", text(4));
        // Slot 1 holds the silent m2 and so vibrates; slot 2 holds m3 and so sounds.
        assertEquals(Notification.DEFAULT_VIBRATE, notifications.getNotification(1).defaults);
        assertEquals(Notification.DEFAULT_SOUND, notifications.getNotification(2).defaults);
    }

    /**
     * Custom messages: "loc-key" names a string resource formatted with "loc-args"; an unknown key
     * or a payload that isn't JSON shows the payload as it came. They share the slots.
     */
    @Test
    public void customMessagesShowTheLocalizedText() {
        RemotePushHandler handler = new RemotePushHandler();
        Cocos2dxActivity.sIsForeground = false;
        // The assertion expects app_name with args [1] to format to exactly the app_name text; the
        // unknown key and the non-JSON payload come back unchanged.
        handler.onReceiveCustomMessageEvent(custom("{\"loc-key\":\"app_name\",\"loc-args\":[1]}"), app);
        handler.onReceiveCustomMessageEvent(custom("{\"loc-key\":\"no_such_key\",\"loc-args\":[]}"), app);
        handler.onReceiveCustomMessageEvent(custom("plain text"), app);
        assertEquals(app.getString(R.string.app_name), text(0));
        assertEquals("{\"loc-key\":\"no_such_key\",\"loc-args\":[]}", text(1));
        assertEquals("plain text", text(2));
        // Three custom messages moved the counter from 0 to 3, so they advance the same counter
        // that common messages use.
        assertEquals(3, RemotePushHandler.notificationSlot);
    }
}
