/*
 * Runs the push SDK through binding, personal and group messages, group joins and quits, resync
 * after an unreachable server, notification clicks and bad messages. It uses a local HTTP push
 * server and a Moquette MQTT broker on 127.0.0.1. The broker is started once per JVM and records
 * client connects and topic subscriptions in static collections, which tests poll to know the
 * SDK's MQTT state. Handler collects every SDK event in a static list cleared in setUp. pump()
 * stands in for Android by draining the main looper and running each service the SDK started.
 * await() repeats pump plus a condition until it holds, and bind() must run first in most tests,
 * so event 0 is always the bind info.
 */
package com.zallarix.pushservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushserver.PushServer;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The push jobs through the SDK as an application joins it: a stand-in push server
 * (stubs: PushServer) and a real MQTT broker (Moquette) on 127.0.0.1; the test plays the system
 * by starting the services the code asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Registered with the SDK through bindPushService; events keep arrival order, so index 0 is
     * the bind info and later indexes are messages.
     */
    public static class Handler extends PushEventHandler {
        static final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onBindSuccessEvent(BoundApplicationInfo applicationInfo, Context context) {
            events.add(applicationInfo);
        }

        @Override
        public NotificationSettings onReceiveCommonMessageEvent(PushMessage message, Context context) {
            events.add(message);
            // Returns whatever the base class returns, so the SDK's own notification handling
            // still runs for common messages.
            return super.onReceiveCommonMessageEvent(message, context);
        }

        @Override
        public void onReceiveCustomMessageEvent(PushMessage message, Context context) {
            events.add(message);
        }
    }

    /**
     * Empty activity named as the click target of common messages.
     */
    public static class ClickTarget extends Activity {
    }

    /** Topics subscribed at the broker now. */
    public static final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    /** Client ids of the connections the broker has taken, one per connect. */
    static final List<String> connects = new CopyOnWriteArrayList<>();
    /**
     * Null until broker() first starts the broker.
     */
    static String brokerUri;

    Application app;
    PushServer server;
    ServiceController<ZallarixPushService> pushService;

    /** Starts the MQTT broker on 127.0.0.1 (a free port) once; its URI (also for GameLauncher). */
    public static synchronized String broker() throws Exception {
        if (brokerUri == null) {
            int port;
            // Binding port 0 picks a free port, and the socket is closed again so the broker can
            // bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            // Anonymous access lets the SDK's MQTT client connect without credentials.
            config.setProperty("allow_anonymous", "true");
            config.setProperty("telemetry_enabled", "false");
            new Server().startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
                @Override public String getID() { return "test"; }
                // Session errors are swallowed, so a client dropping its connection does not
                // disturb the broker.
                @Override public void onSessionLoopError(Throwable error) { }
                @Override public void onConnect(InterceptConnectMessage msg) { connects.add(msg.getClientID()); }
                @Override public void onSubscribe(InterceptSubscribeMessage msg) { subscriptions.add(msg.getTopicFilter()); }
                @Override public void onUnsubscribe(InterceptUnsubscribeMessage msg) { subscriptions.remove(msg.getTopicFilter()); }
            }));
            brokerUri = "tcp://127.0.0.1:" + port;
        }
        return brokerUri;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer(broker());
        // Points the SDK at this test's server, with "/dns" appended for the second URL.
        PushSettings.useCustomServerURL(server.getUrl(), server.getUrl() + "/dns");
        // The list is static and would otherwise still hold events from earlier tests.
        Handler.events.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Stays null in tests where the SDK never started its service.
        if (pushService != null) {
            pushService.destroy();
        }
        server.close();
    }

    /** Plays the system: delivers broadcasts and runs the services the code started. */
    void pump() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Loops until no more services are queued, because running one service can start others.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(ZallarixPushService.class.getName())) {
                // The push service is created once and then reused for every start command, so its
                // connection and state survive between commands.
                if (pushService == null) {
                    pushService = Robolectric.buildService(ZallarixPushService.class, intent).create();
                }
                pushService.withIntent(intent).startCommand(0, 0);
            } else {
                try {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 0);
                } catch (ClassNotFoundException e) {
                    // A started service whose class cannot be found fails the test.
                    throw new AssertionError(e);
                }
            }
            // Drains broadcasts and tasks that the service just posted so the next loop sees
            // anything they started.
            ShadowLooper.idleMainLooper();
        }
    }

    <T> T await(Callable<T> condition) throws Exception {
        // At most 500 rounds with 20 ms sleeps, so about 10 seconds plus pump time before failing.
        for (int i = 0; i < 500; i++) {
            pump();
            T result = condition.call();
            // Both null and Boolean.FALSE mean not yet; any other value, e.g. a PushMessage or
            // TRUE, is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        // Unreachable because fail throws; it is there only for the compiler.
        return null;
    }

    <T> T awaitEvent(Class<T> type, int index) throws Exception {
        // Waits until the list is long enough, then casts; an event of another type at that index
        // throws ClassCastException.
        return await(() -> Handler.events.size() > index ? type.cast(Handler.events.get(index)) : null);
    }

    /** bind → register → MQTT connect: the device id the bind event carries is the one subscribed. */
    String bind() throws Exception {
        ZallarixPushProxy.bindPushService(Handler.class, app);
        String deviceId = awaitEvent(BoundApplicationInfo.class, 0).deviceId;
        // Subscription to "personal_" plus the device id proves MQTT is connected for the device
        // the bind event named.
        await(() -> subscriptions.contains("personal_" + deviceId));
        return deviceId;
    }

    @Test
    public void bindRegistersAndConnects() throws Exception {
        bind();
    }

    @Test
    public void personalMessagesReachTheHandler() throws Exception {
        String deviceId = bind();
        // The false flag targets a device rather than a group. Type 1 carries common notification
        // content, read back through commonContentMessage, and type 2 a raw payload.
        server.push(deviceId, false, app.getPackageName(), 1,
                PushServer.commonContent("Title", "Text", ClickTarget.class.getName(), "{}"));
        // Index 1 because index 0 is the bind event.
        CommonContentMessage common = awaitEvent(PushMessage.class, 1).commonContentMessage;
        assertEquals("Title", common.notificationTitle);
        assertEquals("Text", common.notificationText);
        // the handler left it undigested: the SDK shows it, on a channel (API 26+)
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("push", shown.getChannelId());

        server.push(deviceId, false, app.getPackageName(), 2, "{\"loc-key\":\"k\"}".getBytes(StandardCharsets.UTF_8));
        PushMessage custom = awaitEvent(PushMessage.class, 2);
        assertEquals("{\"loc-key\":\"k\"}", new String(custom.payload, StandardCharsets.UTF_8));
    }

    @Test
    public void joinAndQuitGroup() throws Exception {
        String deviceId = bind();
        ZallarixPushProxy.joinGroups(new String[] {"guild"}, app);
        // Joining must end in the broker seeing the "group_" topic and the server listing the
        // device as a member.
        await(() -> subscriptions.contains("group_guild"));
        assertTrue(server.isMember(deviceId, "guild"));
        // The true flag addresses the group "guild" instead of a device.
        server.push("guild", true, app.getPackageName(), 2, "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello", new String(awaitEvent(PushMessage.class, 1).payload, StandardCharsets.UTF_8));

        ZallarixPushProxy.quitGroups(new String[] {"guild"}, app);
        // Quitting must remove both the subscription and the server-side membership.
        await(() -> !subscriptions.contains("group_guild"));
        assertFalse(server.isMember(deviceId, "guild"));
    }

    /** The server's sync request (type 2, action 3): register again and reconnect. */
    static byte[] syncRequest() throws Exception {
        BufferPacker packer = new MessagePack().createBufferPacker();
        // A two-entry msgpack map, type 2 and action 3.
        packer.writeMapBegin(2).write("type").write(2).write("action").write(3).writeMapEnd();
        return packer.toByteArray();
    }

    /**
     * A sync request, a join and a quit while the push server can't be reached: once it answers,
     * the device registers again with the group it is in, keeps both requests and reconnects.
     */
    @Test
    public void syncJoinAndQuitWhileTheServerIsUnreachable() throws Exception {
        String deviceId = bind();
        ZallarixPushProxy.joinGroups(new String[] {"guild"}, app);
        await(() -> subscriptions.contains("group_guild"));
        // The socket is closed as soon as the port is read, so the URL points at a port that
        // refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            PushSettings.useCustomServerURL("http://127.0.0.1:" + closed.getLocalPort(), server.getUrl() + "/dns");
        }
        SharedPreferences storage = app.getSharedPreferences("ZALLARIX_PUSH_STORAGE", 0);
        server.publish("personal_" + deviceId, syncRequest());
        // force_sync being set in storage shows the sync request reached the service and its
        // register attempt could not be completed.
        await(() -> storage.getBoolean("force_sync", false));
        ZallarixPushProxy.joinGroups(new String[] {"arena"}, app);
        ZallarixPushProxy.quitGroups(new String[] {"guild"}, app);
        await(() -> {
            // Both requests are stored while offline, "arena" as an entry and "guild" marked
            // STATUS_TO_QUIT.
            Map<String, GroupInfo> stored = GroupInfo.parse(storage.getString("key_groups", null));
            return stored.containsKey("arena") && stored.get("guild").status == GroupInfo.STATUS_TO_QUIT;
        });

        PushSettings.useCustomServerURL(server.getUrl(), server.getUrl() + "/dns");
        Intent retry = new Intent("com.zallarix.pushservice.sdk.action.RETRY_NETWORK").setPackage(app.getPackageName());
        await(() -> {
            // Resent on each poll until the condition holds, so a broadcast that lands too early
            // does not stall the test.
            app.sendBroadcast(retry); // the retry alarm
            return subscriptions.contains("group_arena") && !subscriptions.contains("group_guild");
        });
        // Server membership must match the subscriptions after the sync.
        assertTrue(server.isMember(deviceId, "arena"));
        assertFalse(server.isMember(deviceId, "guild"));
        server.push("arena", true, app.getPackageName(), 2, "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello", new String(awaitEvent(PushMessage.class, 1).payload, StandardCharsets.UTF_8));
    }

    /** A quit the server refuses (restarted, it no longer knows the device) ends the sync: the service reconnects. */
    @Test
    public void refusedQuitEndsTheSync() throws Exception {
        String deviceId = bind();
        ZallarixPushProxy.joinGroups(new String[] {"guild"}, app);
        await(() -> subscriptions.contains("group_guild"));
        // A new server does not know the device, so the quit that follows is refused.
        server.close();
        server = new PushServer(broker());
        PushSettings.useCustomServerURL(server.getUrl(), server.getUrl() + "/dns");
        // Count taken before the quit so the await below only passes on a new connect.
        int connected = Collections.frequency(connects, deviceId);
        ZallarixPushProxy.quitGroups(new String[] {"guild"}, app);
        await(() -> Collections.frequency(connects, deviceId) > connected);
    }

    @Test
    public void notificationClickStartsTheNamedActivity() {
        PushMessage message = new PushMessage();
        message.commonContentMessage = new CommonContentMessage();
        message.commonContentMessage.intent = ClickTarget.class.getName();
        // what the notification's PendingIntent sends: the message and its intent extras
        Intent click = new Intent("com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
        click.setPackage(app.getPackageName());
        click.putExtra("APP_PUSH_MESSAGE", message);
        click.putExtra("room", "7");
        // The click broadcast arrives without a bind, so the handler class name the click path
        // uses is written to storage directly.
        app.getSharedPreferences(ZallarixPushProxy.PREFERENCE_STORAGE_NAME, 0).edit()
                .putString(ZallarixPushProxy.KEY_EVENT_HANDLER_CLASS_NAME, Handler.class.getName()).commit();
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClickTarget.class.getName(), started.getComponent().getClassName());
        // The extra put on the click intent must carry through to the started activity.
        assertEquals("7", started.getStringExtra("room"));
    }

    /**
     * Messages the service can't use are dropped and the connection goes on: one the msgpack
     * mapper can't read, and a group message whose key the device doesn't have (group not joined).
     */
    @Test
    public void unusableMessagesAreDroppedAndTheNextArrives() throws Exception {
        String deviceId = bind();
        server.publish("personal_" + deviceId, new byte[] {(byte) 0x83});
        // Group message for "other", which this device never joined, published straight onto its
        // personal topic.
        server.publish("personal_" + deviceId, server.message("other", true, app.getPackageName(), 2, new byte[] {1}));
        server.push(deviceId, false, app.getPackageName(), 2, "next".getBytes(StandardCharsets.UTF_8));
        assertEquals("next", new String(awaitEvent(PushMessage.class, 1).payload, StandardCharsets.UTF_8));
        // Extra time and a pump let any late event arrive before the count is checked.
        Thread.sleep(100);
        pump();
        // Only the bind event and "next" reached the handler; both bad messages produced no event.
        assertEquals(2, Handler.events.size());
    }
}
