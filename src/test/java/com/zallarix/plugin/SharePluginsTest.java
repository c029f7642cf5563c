/*
 * Drives the game's share plugins (Facebook, WeChat, Weibo, QQ) and two analytics plugins the way
 * the engine does, inside a Robolectric GameActivity. It then checks the text lines each plugin
 * sends back to the engine. Each test creates plugins reflectively through plugin(), configures
 * them with Hashtables built by info(), calls a job and waits in engineGets for the matching
 * "engine: ..." line. logStart marks where in the engine log each wait begins reading, so a test
 * only sees lines written after that mark. Activities the plugins start are read from the shadow
 * activity and built by hand, which plays the role of the other app answering.
 */
package com.zallarix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.m2kd.wxapi.WXEntryActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The share and analytics plugins as the engine drives them, against the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SharePluginsTest {
    /**
     * Launched fresh for each test by setUp and torn down by tearDown, so no activity state
     * carries over between tests.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Log position handed to waitForEngineLog and engineLogSince; it is moved forward whenever an
     * expected line could repeat one already written.
     */
    private long logStart;

    @Before
    public void setUp() {
        // The current Facebook token is static state, so it is cleared before every test; without
        // this, the token set in facebookGraphCallsWithATokenEndInTheServiceError could leak into
        // the cancel paths.
        AccessToken.setCurrentAccessToken(null);
        controller = GameLauncher.start();
        activity = controller.get();
        // Taken after launch so lines logged while the game starts up are never matched.
        logStart = GameLauncher.engineLogEnd();
    }

    @After
    public void tearDown() {
        // Runs the activity down through pause, stop and destroy so the next test's launch starts
        // from nothing.
        controller.pause().stop().destroy();
    }

    /** Creates the plugin as the engine does: by class name, with the activity as its Context. */
    @SuppressWarnings("unchecked")
    private <T> T plugin(String name) throws Exception {
        // Needs a public constructor taking a Context; the unchecked cast means a wrong target
        // type only fails where the result is assigned.
        return (T) Class.forName("com.zallarix.plugin." + name).getConstructor(Context.class).newInstance(activity);
    }

    /**
     * Takes alternating keys and values, e.g. info("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException at keysAndValues[i + 1], a later duplicate key
     * overwrites the earlier one, and Hashtable rejects null keys and values.
     */
    private static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** Waits for the engine to be told line (a whole "engine: ..." line) and asserts it was. */
    private String engineGets(String line) throws Exception {
        // The trailing newline makes the match cover a whole line, so a longer line that only
        // starts with the expected text does not count.
        String log = GameLauncher.waitForEngineLog(logStart, "engine: " + line + "\n");
        // The log itself is the failure message, so a failing test shows what the engine did
        // receive.
        assertTrue(log, log.contains("engine: " + line + "\n"));
        return log;
    }

    /**
     * Slash-separated class name that every Facebook callback carries as its first argument.
     */
    private static final String FB = "com/zallarix/plugin/ShareFacebook, ";

    @Test
    public void facebookJobsEndAsTheUserCancels() throws Exception {
        InterfaceShare facebook = plugin("ShareFacebook");
        // An empty table is enough here, because each job below is only expected to end in a
        // cancel.
        facebook.configDeveloperInfo(info());

        facebook.login(info());
        // The expected text embeds a Hashtable's toString, built with info() so its form matches
        // what the plugin reports.
        engineGets("nativeOnLoginResult(" + FB + "2, " + info("userId", "", "errorMsg", "Cancel") + ")");
        facebook.share(info("webLink", "https://m2kd.example/p", "linkTitle", "M2KD", "linkMsg", "Come",
                "thumbPath", "https://m2kd.example/t.png"));
        engineGets("nativeOnShareResult(" + FB + "2, Cancel)");
        // The next share expects the same line as the previous one, so the mark is moved past it;
        // otherwise engineGets would find the earlier line and pass without the second share doing
        // anything.
        logStart = GameLauncher.engineLogEnd();
        facebook.share(info("webLink", "https://m2kd.example/p", "linkTitle", "M2KD", "linkMsg", "Come"));
        engineGets("nativeOnShareResult(" + FB + "2, Cancel)");

        // These static entry points each answer through their own callback, with different cancel
        // wording checked line by line below.
        ShareFacebook.inviteFriends("M2KD", "Come and play");
        engineGets("nativeInviteFriendsCallback(false, {}, Cancel!)");
        ShareFacebook.sendGifts("life", "A gift", "For you", "gift:1");
        engineGets("nativeSendGiftsCallback(false, {}, Cancel!)");
        ShareFacebook.requestFriends(10, 1, 50, 50);
        engineGets("nativeRequestFriendsCallback(1, [], login Error-->cancel)");
        ShareFacebook.getUniqueUserToken(50, 50);
        engineGets("nativeGetUserUniqueTokenCallback(false, , , , , login Cancel!)");
    }

    @Test
    public void facebookGraphCallsWithATokenEndInTheServiceError() throws Exception {
        plugin("ShareFacebook");
        // The token expires one hour ahead (3600000 ms), so it counts as current while the Graph
        // calls run.
        AccessToken token = new AccessToken("9", new Date(System.currentTimeMillis() + 3600000));
        AccessToken.setCurrentAccessToken(token);

        ShareFacebook.requestFriends(10, 1, 50, 50);
        // With a token the jobs no longer cancel; they get as far as the Graph request, and its
        // failure text is passed on to the engine.
        engineGets("nativeRequestFriendsCallback(1, [], Error-->errorCode:-1;errorMsg:Graph API not reachable: GET /me/friends)");
        ShareFacebook.getUniqueUserTokenWithoutLogin(token, 50, 50);
        engineGets("nativeGetUserUniqueTokenCallback(false, , , , , Error:code:-1;msg:Graph API not reachable: GET /me)");
        // The request_ids value "12,34" holds two ids, so two delete requests are expected, each
        // ending in "_9", which matches the "9" given to the token above.
        ShareFacebook.acceptFacebookRequest(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.facebook.com/appcenter/m2kd?request_ids=12,34")));
        engineGets("nativeLogToEngine(ShareFacebook->deleteRequest:Error:code:-1;msg:Graph API not reachable: DELETE /12_9)");
        engineGets("nativeLogToEngine(ShareFacebook->deleteRequest:Error:code:-1;msg:Graph API not reachable: DELETE /34_9)");
    }

    /**
     * Class-name prefix of every WeChat callback line.
     */
    private static final String WX = "com/zallarix/plugin/ShareWechat, ";

    @Test
    public void wechatJobsFindWechatNotInstalled() throws Exception {
        InterfaceShare wechat = plugin("ShareWechat");
        // Configured with an appId so the jobs get past initialisation; compare shareErrors, where
        // an unconfigured plugin reports "Initialize failed".
        wechat.configDeveloperInfo(info("appId", "wx0001"));

        wechat.share(info("shareType", "weblink", "scene", "1", "webLink", "https://m2kd.example/p"));
        engineGets("nativeOnShareResult(" + WX + "1, Not installed)");
        wechat.login(info("scope", "snsapi_userinfo", "state", "m2kd"));
        engineGets("nativeOnLoginResult(" + WX + "1, {errorMsg=Not installed})");
        // Moves the mark so the misc result is looked for only after this point.
        logStart = GameLauncher.engineLogEnd();
        wechat.doMiscFunc(info("type", "jumpToProfile", "username", "gh_m2kd"));
        engineGets("nativeOnMiscResult(" + WX + "1, {errorMsg=Not installed})");
    }

    /** WeChat calling the game back: its answer in the intent that starts WXEntryActivity. */
    private void wechatAnswers(int type, int errCode, String expected) throws Exception {
        // Builds the answer intent with fixed code, state, lang and country values. errStr
        // "denied" only shows up in the failure texts, e.g. errCode -2 on a login gives "login
        // failed:denied".
        Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_ERR_STR, "denied")
                .putExtra(WXAPIFactory.EXTRA_CODE, "c0de").putExtra(WXAPIFactory.EXTRA_STATE, "m2kd")
                .putExtra(WXAPIFactory.EXTRA_LANG, "zh_CN").putExtra(WXAPIFactory.EXTRA_COUNTRY, "CN");
        // Creating the entry activity is what hands the answer to the plugin; it must finish
        // itself at once, which the next line asserts.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        engineGets(expected);
    }

    @Test
    public void wechatAnswersReachTheEngine() throws Exception {
        InterfaceShare wechat = plugin("ShareWechat");
        wechat.configDeveloperInfo(info("appId", "wx0001"));
        // Expected success table for a login, with the fields taken from the answer intent plus
        // errorMsg=Success.
        Hashtable<String, String> ok = info("code", "c0de", "state", "m2kd", "lang", "zh_CN", "country", "CN",
                "errorMsg", "Success");
        // Type 1 answers go to the login callback and type 2 to the share callback. errCode 0 maps
        // to result 0, -1 to 2 with Cancel, and -2 to 1 with the error text.
        wechatAnswers(1, 0, "nativeOnLoginResult(" + WX + "0, " + ok + ")");
        wechatAnswers(1, -1, "nativeOnLoginResult(" + WX + "2, {errorMsg=Cancel})");
        wechatAnswers(1, -2, "nativeOnLoginResult(" + WX + "1, {errorMsg=login failed:denied})");
        wechatAnswers(2, 0, "nativeOnShareResult(" + WX + "0, share success)");
        wechatAnswers(2, -1, "nativeOnShareResult(" + WX + "2, Cancel)");
        wechatAnswers(2, -2, "nativeOnShareResult(" + WX + "1, share failed:denied)");
    }

    private static final String WB = "com/zallarix/plugin/ShareWeibo, ";

    @Test
    public void weiboSharesLogsInAndReposts() throws Exception {
        InterfaceShare weibo = plugin("ShareWeibo");
        // appKey and redirectUrl are set so share and repost get past initialisation.
        weibo.configDeveloperInfo(info("appKey", "2045", "redirectUrl", "https://api.weibo.com/oauth2/default.html"));

        weibo.share(info("shareType", "weblink", "webLink", "https://m2kd.example/p", "linkTitle", "M2KD",
                "linkMsg", "Come", "thumbPath", "/sdcard/t.png"));
        // The share starts its activity from a posted task, so the main looper is drained before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WBEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2045", started.getStringExtra("appKey"));
        // The "weblink" shareType string arrives in the intent as the int 2.
        assertEquals(2, started.getIntExtra("shareType", -1));
        assertEquals("https://m2kd.example/p", started.getStringExtra("webLink"));
        // Built from the same intent, the entry activity finishes itself and the share ends with
        // Not Installed.
        assertTrue(Robolectric.buildActivity(WBEntryActivity.class, started).create().get().isFinishing());
        engineGets("nativeOnShareResult(" + WB + "1, Not Installed)");

        weibo.login(info());
        engineGets("nativeOnLoginResult(" + WB + "2, {errorMsg=Cancel})");
        // Logout is only called; no engine line is expected from it.
        weibo.logout();

        // A repost with every field present reaches the Weibo open API call, whose failure is
        // reported as the misc result.
        weibo.doMiscFunc(info("type", "repost", "weiboId", "4242", "token", "2.00abc", "text", "Look"));
        engineGets("nativeOnMiscResult(" + WB + "1, {errorMsg=Weibo open API not reachable: statuses/repost 4242})");
        // The argument order here is weiboId, text, token, appKey, as the values shared with the
        // repost above show.
        Cocos2dxHelper.repostSinaWeibo("4242", "Look", "2.00abc", "2045");
        engineGets("nativeWeiboRepostCallback(false, Error:msg:Weibo open API not reachable: statuses/repost 4242)");
    }

    @Test
    public void shareErrors() throws Exception {
        InterfaceShare weibo = plugin("ShareWeibo");
        // Share on an unconfigured Weibo plugin fails first with "Initialize failed".
        weibo.share(info("shareType", "text", "shareText", "hi"));
        engineGets("nativeOnShareResult(" + WB + "1, Initialize failed)");
        // A repost without token and text is rejected before any API call.
        weibo.doMiscFunc(info("type", "repost", "weiboId", "4242"));
        engineGets("nativeOnMiscResult(" + WB + "1, {errorMsg=Not have valid param!})");
        // An empty token is rejected with its own message before any call.
        Cocos2dxHelper.repostSinaWeibo("4242", "Look", "", "2045");
        engineGets("nativeWeiboRepostCallback(false, Error:msg:accessToken is invalid!)");

        InterfaceShare wechat = plugin("ShareWechat");
        wechat.login(info());
        engineGets("nativeOnLoginResult(" + WX + "1, {errorMsg=Initialize failed})");

        InterfaceShare qq = plugin("ShareQQ");
        qq.login(info());
        // QQ login without configuration reports Not installed rather than an initialise failure.
        engineGets("nativeOnLoginResult(com/zallarix/plugin/ShareQQ, 1, {errorMsg=Not installed})");
    }

    /** Shares through ShareQQ and returns the params bundle of the QQEntryActivity intent it starts. */
    private Bundle qqShare(InterfaceShare qq, String... keysAndValues) {
        qq.share(info(keysAndValues));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQEntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1105", started.getStringExtra("appId"));
        // Kept so the test can later drive QQEntryActivity with the last share's intent.
        lastQQIntent = started;
        return started.getBundleExtra("params");
    }

    private Intent lastQQIntent;

    @Test
    public void qqSharesOnBothShareTypesEndNotInstalled() throws Exception {
        InterfaceShare qq = plugin("ShareQQ");
        qq.configDeveloperInfo(info("appId", "1105"));

        // scene 0 covers the first three shares and scene 1 the last three; req_type values and
        // field names differ between the two, as asserted.
        Bundle text = qqShare(qq, "shareType", "text", "scene", "0", "shareTitle", "M2KD", "shareMsg", "Come",
                "webLink", "https://m2kd.example/p");
        assertEquals(1, text.getInt("req_type"));
        assertEquals("M2KD", text.getString("title"));
        assertEquals("https://m2kd.example/p", text.getString("targetUrl"));
        assertEquals(2, text.getInt("cflag"));
        Bundle image = qqShare(qq, "shareType", "image", "scene", "0", "imagePath", "/sdcard/a.png");
        assertEquals(5, image.getInt("req_type"));
        assertEquals("/sdcard/a.png", image.getString("imageLocalUrl"));
        Bundle link = qqShare(qq, "shareType", "weblink", "scene", "0", "linkTitle", "M2KD", "thumbPath", "/sdcard/t.png");
        assertEquals(6, link.getInt("req_type"));
        assertEquals("/sdcard/t.png", link.getString("imageUrl"));

        Bundle zoneText = qqShare(qq, "shareType", "text", "scene", "1", "shareText", "Come", "webLink", "https://m2kd.example/p");
        assertEquals(1, zoneText.getInt("req_type"));
        assertEquals("Come", zoneText.getString("summary"));
        assertEquals("https://m2kd.example/p", zoneText.getString("targetUrl"));
        // In scene 1 a ';'-separated imagePath is split into a list: "/sdcard/a.png;/sdcard/b.png"
        // becomes two entries.
        Bundle zoneImage = qqShare(qq, "shareType", "image", "scene", "1", "imagePath", "/sdcard/a.png;/sdcard/b.png");
        assertEquals(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"), zoneImage.getStringArrayList("imageUrl"));
        Bundle zoneLink = qqShare(qq, "shareType", "weblink", "scene", "1", "linkTitle", "M2KD", "thumbPath", "/sdcard/t.png");
        assertEquals("M2KD", zoneLink.getString("title"));
        // A scene-1 weblink puts its single thumbnail in a one-element list rather than a plain
        // string.
        assertEquals(Arrays.asList("/sdcard/t.png"), zoneLink.getStringArrayList("imageUrl"));

        // Only the last intent is fed to the entry activity; the Not Installed share result comes
        // from that.
        assertTrue(Robolectric.buildActivity(QQEntryActivity.class, lastQQIntent).create().get().isFinishing());
        engineGets("nativeOnShareResult(com/zallarix/plugin/ShareQQ, 1, Not Installed)");
    }

    /** Calls job and checks it hands a task to the main thread that runs there without error. */
    private static void runsOnMainThread(Runnable job) {
        // The job must post to the main looper rather than run its work inline; isIdle being false
        // proves something was queued.
        job.run();
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // Running the queued task here means any exception it throws fails the test at this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void analyticsSessionsAndEventsReachTheirTasks() throws Exception {
        // Both analytics plugins go through the same session and event steps with the same
        // developer info.
        for (String name : new String[] {"AnalyticsAdwords", "InMobiAnalytics"}) {
            final InterfaceAnalytics analytics = plugin(name);
            analytics.configDeveloperInfo(info("appId", "AW-1001"));
            runsOnMainThread(() -> analytics.startSession());
            runsOnMainThread(() -> analytics.logEvent("purchase", info("label", "buy", "value", "6", "isRepeatable", "0")));
            runsOnMainThread(() -> analytics.stopSession());
        }
        String log = GameLauncher.engineLogSince(logStart);
        // No line mentioning Analytics means neither plugin logged an error for any of the steps.
        assertFalse(log, log.contains("Analytics"));
    }

    @Test
    public void analyticsReportWrongDeveloperInfo() throws Exception {
        // Raw Hashtable so an Integer appId can be put in; reading it as a String is what produces
        // the ClassCastException checked below.
        Hashtable wrong = new Hashtable();
        wrong.put("appId", 1001);
        ((InterfaceAnalytics) plugin("AnalyticsAdwords")).configDeveloperInfo(wrong);
        ((InterfaceAnalytics) plugin("InMobiAnalytics")).configDeveloperInfo(wrong);
        String log = GameLauncher.engineLogSince(logStart);
        assertTrue(log, log.contains("engine: nativeLogToEngine(DY_AnalyticsAdwords:Developer info is wrong:java.lang.ClassCastException"));
        assertTrue(log, log.contains("engine: nativeLogToEngine(InMobiAnalytics:Developer info is wrong:java.lang.ClassCastException"));

        // A fresh, unconfigured instance; only the event's parameters are under test.
        InterfaceAnalytics adwords = plugin("AnalyticsAdwords");
        adwords.logEvent("purchase", info("label", "buy", "isRepeatable", "yes"));
        // The main looper is drained so any task posted by logEvent has run before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        log = GameLauncher.engineLogSince(logStart);
        assertTrue(log, log.contains("engine: nativeLogToEngine(AnalyticsAdwords-->logEvent:paramMap info is wrong:"
                + "java.lang.NumberFormatException: For input string: \"yes\")"));
    }
}
