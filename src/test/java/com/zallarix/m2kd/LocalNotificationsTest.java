/*
 * Drives GameActivity's local-notification calls into DYNotificationService, then checks what the
 * service stores in the DY_pref_name preferences and what the notification manager shows.
 * Robolectric only records started services, so deliver plays the system's part: it passes each
 * recorded intent to one service controller with a rising start id. The first test walks a full
 * cycle. It adds three notifications, pauses so the service goes to background mode, waits for the
 * timer to post the due ones, clicks one, and removes one and then all. The second test calls
 * showDueNotifications with a late clock and checks that destroying the service cancels its timer.
 */
package com.zallarix.m2kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    /**
     * Built by deliver from the first matching intent and reused afterwards; the second test sets
     * it to null after destroying it.
     */
    ServiceController<DYNotificationService> service;
    /**
     * Incremented before each startCommand, so the service sees ids 1, 2, 3 and so on across one
     * test.
     */
    int startId;

    /** Hands every intent the game started for DYNotificationService to the service, in order. */
    void deliver(GameActivity activity) {
        // getNextStartedService takes each intent off the recorded list, so intents for other
        // services are consumed here and dropped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null;) {
            if (intent.getComponent().getClassName().equals(DYNotificationService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(DYNotificationService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /**
     * Polls every 20 ms for up to ten seconds, because the notification is posted from the
     * service's timer thread; it returns null if the notification never appears, and the caller's
     * assertNotNull then fails.
     */
    static Notification waitForNotification(ShadowNotificationManager manager, int id) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; manager.getNotification(id) == null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        return manager.getNotification(id);
    }

    @Test
    public void localNotificationsJob() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        GameActivity activity = controller.get();
        deliver(activity);
        assertNotNull(service);
        ShadowNotificationManager manager = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        SharedPreferences prefs = activity.getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);

        // Seconds since the epoch, read just before the adds; stored due times are compared
        // against it, e.g. the 3600-second delay must give added + 3600.
        long added = System.currentTimeMillis() / 1000;
        GameActivity.addLocalNotification(0, 0, "Now", "Your troops are ready", false, "", 11);
        GameActivity.addLocalNotification(3600, 0, "Later", "The harvest is in", false, "", 12);
        GameActivity.addLocalNotification(0, 5, "Every minute", "Come back", true, "", 13);
        deliver(activity);
        // Tags are joined with underscores in the order they were added: 11, 12, 13 gives
        // 11_12_13.
        assertEquals("11_12_13", prefs.getString("notify_all_tags", ""));
        assertEquals(String.valueOf(added + 3600), prefs.getString("notify_time_12", ""));

        // Due "now" means before the timer's now: let a second pass. The last check was long ago.
        Thread.sleep(1100);
        service.get().lastSyncTime = 0;
        // Pausing produces an intent for the service, and the deliver right after hands it over;
        // inBackground must then be true before the due notifications are awaited.
        controller.pause();
        deliver(activity);
        assertTrue(service.get().inBackground);
        Notification now = waitForNotification(manager, 11);
        Notification repeating = waitForNotification(manager, 13);
        assertNotNull(now);
        assertNotNull(repeating);
        assertEquals("Now", now.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", now.extras.getString(Notification.EXTRA_TEXT));
        // Notification 11 was added with the flag false and gets vibrate; 13 was added with true
        // and gets sound (checked below).
        assertEquals(Notification.DEFAULT_VIBRATE, now.defaults);
        assertEquals("local", now.getChannelId());
        assertEquals("Come back", repeating.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND, repeating.defaults);
        // Notification 12 is due an hour out, so it is not posted and the manager holds exactly
        // two.
        assertNull(manager.getNotification(12));
        assertEquals(2, manager.size());
        // The shown one-off message leaves the store; the later one stays; the repeating one moves a minute on.
        assertEquals("", prefs.getString("notify_msg_11", ""));
        assertEquals("The harvest is in", prefs.getString("notify_msg_12", ""));
        // The timer thread shows the repeating message before it stores its next time: wait for that.
        long next = Long.parseLong(prefs.getString("notify_time_13", "0"));
        // The loop stops once the stored time is at least 61 seconds past added, meaning it has
        // moved on a minute, or after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; next - added < 61 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            next = Long.parseLong(prefs.getString("notify_time_13", "0"));
        }
        // The 61 to 70 window allows for the second slept and the timer's delay, e.g. added = 1000
        // must give a next time from 1061 to 1070.
        assertTrue(String.valueOf(next - added), next - added >= 61 && next - added <= 70);

        // Sending the content intent must open GameActivity, which the application records as its
        // next started activity.
        now.contentIntent.send();
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), click.getComponent().getClassName());

        // Removal also travels as an intent, so deliver must run before the manager and the store
        // reflect it; 12 must stay untouched.
        GameActivity.removeLocalNotification(13);
        deliver(activity);
        assertNull(manager.getNotification(13));
        assertEquals("", prefs.getString("notify_msg_13", ""));
        assertEquals("The harvest is in", prefs.getString("notify_msg_12", ""));

        GameActivity.removeAllLocalNotifications();
        deliver(activity);
        // With the default "none", this passes only if notify_all_tags is still present and set to
        // an empty string, not removed.
        assertEquals("", prefs.getString("notify_all_tags", "none"));
        assertEquals("", prefs.getString("notify_msg_12", ""));

        // Resuming turns background mode off once the resulting intent is delivered.
        controller.resume();
        deliver(activity);
        assertFalse(service.get().inBackground);
        controller.pause().stop().destroy();
    }

    @Test
    public void repeatingMessagePastItsWindowMovesOnAndAnEndedServiceStopsItsTimer() throws Exception {
        ActivityController<GameActivity> controller = GameLauncher.start();
        GameActivity activity = controller.get();
        deliver(activity);
        SharedPreferences prefs = activity.getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);

        // Due in 60 seconds with repeat argument 4; the assertion below shows that this
        // reschedules one hour after the check.
        GameActivity.addLocalNotification(60, 4, "Hourly", "Your mine is full", false, "", 21);
        deliver(activity);
        // The device slept: the timer's next check comes 400 seconds after the message was due.
        int late = (int) (System.currentTimeMillis() / 1000) + 60 + 400;
        // Calls the check directly with a clock 400 seconds past due; the next time is counted
        // from that clock, so the expected value is now + 60 + 400 + 3600.
        service.get().showDueNotifications(late);
        assertEquals(String.valueOf(late + 3600L), prefs.getString("notify_time_21", ""));

        // The system ends the service: its timer ends with it.
        DYNotificationService old = service.get();
        service.destroy();
        service = null;
        try {
            ((Timer) ReflectionHelpers.getField(old, "timer")).schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the ended service's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        controller.pause().stop().destroy();
    }
}
