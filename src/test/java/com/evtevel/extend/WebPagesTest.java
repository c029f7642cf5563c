/*
 * Tests the engine's in-app web features: a full-screen browser activity, a windowed browser
 * dialog, a WebView embedded over the game, the JavaScript bridge, and the page's file upload.
 * Each test starts the game with GameLauncher and marks the end of the engine log. It then calls a
 * static Cocos2dxHelper entry point and idles the main looper. Finally it checks Robolectric
 * shadows and the engine log lines written after the mark. pageSends and pageReceives play the
 * bridge's queue protocol from the page's side. startServer runs a local HTTP server that records
 * each upload in uploads, and the @After method stops it.
 */
package com.evtevel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.lib.showlargeimage.adapter.LargeImageActivity;
import com.zallarix.lib.showlargeimage.adapter.LargeImageInfo;
import com.zallarix.lib.showlargeimage.demo.BrowserLargeImageActivity;
import com.zallarix.m2kd.GameActivity;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.m2kd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Web pages: Robolectric's WebView loads nothing and runs no JavaScript, so each test plays the
 * page's part: it calls the WebViewClient/WebChromeClient callbacks as the WebView would and reads
 * what the code loads or evaluates in the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Used both as the loaded URL and as the origin of the page's alerts, so alert dialogs are
     * expected to carry its scheme and host as their title.
     */
    static final String PAGE = "http://127.0.0.1/event/page.html";

    /**
     * Stays null in tests that never call startServer, which is why stopServer checks it.
     */
    HttpServer server;
    /**
     * Synchronized because the HTTP server's handler thread appends to it while the test thread
     * reads it after joining the upload thread.
     */
    final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void fullScreenBrowserShowsThePageWithItsButtonsAnswersAlertAndConfirmAndClosesToTheEngine() throws Exception {
        GameActivity game = GameLauncher.start().get();
        // engineLogSince(log) later returns only the lines written after this mark, so lines left
        // by earlier tests cannot satisfy the checks.
        long log = GameLauncher.engineLogEnd();
        // No nav bar, a tool bar (back/forward), frame rate 30 to restore, full screen, close button shown.
        Cocos2dxHelper.openUrlInApp(PAGE, 0, 0, false, true, 30, true, false, false);
        // The helper's work is posted to the main looper, so no activity is started until the
        // looper runs.
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DYWebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The browser is built from the very intent the game started, so the URL and options
        // travel in its extras.
        DYWebBrowserActivity browser = Robolectric.buildActivity(DYWebBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.webshow);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The fourth argument (false) hides the top navigation bar, and the fifth (true) shows the
        // bottom tool bar.
        assertEquals(View.GONE, browser.findViewById(R.id.MyLayout_top).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.MyLayout_bottom).getVisibility());
        // A link on the page stays in the browser; then back and forward.
        String next = "http://127.0.0.1/event/rules.html";
        // The WebView's own callback is called here; a link is expected to load into the same
        // WebView rather than leave the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // Two history entries are pushed so that back and forward each have somewhere to go; the
        // checks below count the calls.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(next);
        browser.findViewById(R.id.BackBtn).performClick();
        browser.findViewById(R.id.ForwardBtn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // The page's alert and confirm.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> answers = new ArrayList<Boolean>();
        // true means the client handled the alert itself. The answer only reaches answers once the
        // dialog's button is clicked.
        assertTrue(chrome.onJsAlert(web, PAGE, "Saved", jsResult(answers)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("http://127.0.0.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The reference is kept so that the cancel can be checked on this exact result.
        JsResult leave = jsResult(answers);
        assertTrue(chrome.onJsConfirm(web, PAGE, "Leave the event?", leave));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The cancelled result adds nothing to answers here. The two trues checked below therefore
        // come from the alert and the second confirm.
        assertTrue(shadowOf(leave).wasCancelled());
        assertTrue(chrome.onJsConfirm(web, PAGE, "Leave the event?", jsResult(answers)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[true, true]", answers.toString());

        // The close button is the last view added to the page's background layout.
        ViewGroup bg = browser.findViewById(R.id.RelativeLayout_bg);
        // The close button is expected to be the last child of the background layout.
        bg.getChildAt(bg.getChildCount() - 1).performClick();
        assertTrue(browser.isFinishing());
        // The engine hears the frame rate given to openUrlInApp, 30, so that it can restore it.
        assertTrue(GameLauncher.engineLogSince(log).contains("engine: nativeWebBrowserCloseClick(30)\n"));
    }

    @Test
    public void windowedBrowserShowsOverTheGameHandsDownloadsOutAndClosesToTheEngine() throws Exception {
        GameActivity game = GameLauncher.start().get();
        long log = GameLauncher.engineLogEnd();
        int screenHeight = game.getWindowManager().getDefaultDisplay().getHeight();
        // 200 wide, taller than the screen, nav bar only, default frame rate (-1), not full screen.
        Cocos2dxHelper.openUrlInApp(PAGE, 200, screenHeight + 500, true, false, -1, false, false, false);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebBrowserDialog);
        assertTrue(dialog.isShowing());
        assertEquals(200, dialog.getWindow().getAttributes().width);
        // The requested height is clamped to the screen: screenHeight + 500 becomes screenHeight.
        // The width of 200 fits and is kept.
        assertEquals(screenHeight, dialog.getWindow().getAttributes().height);
        WebView web = dialog.findViewById(R.id.webshow);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.MyLayout_top).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.MyLayout_bottom).getVisibility());

        String link = "http://127.0.0.1/event/reward.zip";
        // A download is not handled in the WebView; its link is expected to go out as an
        // ACTION_VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart(link, "WebView", "attachment", "application/zip", 1024);
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(link, outside.getDataString());

        ViewGroup bg = dialog.findViewById(R.id.RelativeLayout_bg);
        bg.getChildAt(bg.getChildCount() - 1).performClick();
        assertFalse(dialog.isShowing());
        // The frame rate passed was -1, so on close the engine is told 60 instead.
        assertTrue(GameLauncher.engineLogSince(log).contains("engine: nativeWebBrowserCloseClick(60)\n"));
    }

    @Test
    public void embeddedWebViewOpensAtTheRectangleMovesReportsThePageAndCloses() throws Exception {
        GameActivity game = GameLauncher.start().get();
        long log = GameLauncher.engineLogEnd();
        int screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = game.getWindowManager().getDefaultDisplay().getHeight();
        WebView web = openWebView(game, 10, 20, 200, 100);
        // y counts up from the bottom of the screen, so top = screenHeight - h - y. For example, a
        // screen 800 high gives 800 - 100 - 20 = 680.
        assertFrame(web, 10, screenHeight - 100 - 20, 200, 100);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The colour arguments 255, 0, 0, 255 in openWebView come out as opaque red.
        assertEquals(Color.argb(255, 255, 0, 0), shadowOf(web).getBackgroundColor());

        // Wider than the screen: clipped to what is left right of x.
        Cocos2dxHelper.changeWebViewRect(30, 0, screenWidth, 50);
        idle();
        assertFrame(web, 30, screenHeight - 50, screenWidth - 30, 50);

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        client.onPageFinished(web, PAGE);
        // A page that loads without error reports true, code 0 and the text Success.
        assertTrue(GameLauncher.engineLogSince(log).contains("engine: nativeOnPageFinishedCallback(true, 0, Success)\n"));

        Cocos2dxHelper.closeWebView();
        idle();
        // -1 means the WebView has been removed from the game's layout.
        assertEquals(-1, game.getRelativeLayout().indexOfChild(web));
    }

    @Test
    public void jsBridgeCarriesPageMessagesToTheEngineAndBackAndOpensTheImageViewer() throws Exception {
        GameActivity game = GameLauncher.start().get();
        WebView web = openWebView(game, 0, 0, 300, 300);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, PAGE);

        // Page -> engine, with the callback id the engine answers on.
        long log = GameLauncher.engineLogEnd();
        // callbackId is read just before the page sends, because the engine is told this id and
        // must answer on it.
        int id = BridgeWebViewClient.callbackId;
        pageSends(web, new JSONObject().put("data", new JSONObject().put("cmd", "buy").put("item", 7))
                .put("callbackId", "cb_1_100"));
        // The engine gets only the inner data object, serialized; the page's callbackId is kept on
        // the Java side.
        assertTrue(GameLauncher.engineLogSince(log).contains(
                "engine: nativeJsSendDataToPython(" + id + ", 2, {\"cmd\":\"buy\",\"item\":7})\n"));
        // The engine's answer on that id is expected to reach the page with the page's own
        // callbackId, cb_1_100, as responseId.
        Cocos2dxHelper.callbackToJS(id, "{\"paid\":true}");
        idle();
        JSONObject toPage = pageReceives(web);
        assertEquals("cb_1_100", toPage.getString("responseId"));
        assertTrue(toPage.getJSONObject("responseData").getBoolean("paid"));

        // Engine -> page, and the page's answer back to the engine.
        Cocos2dxHelper.sendParamsToJS("showScore", "{\"score\":42}");
        idle();
        toPage = pageReceives(web);
        assertEquals("showScore", toPage.getString("handlerName"));
        assertEquals(42, toPage.getJSONObject("data").getInt("score"));
        log = GameLauncher.engineLogEnd();
        pageSends(web, new JSONObject().put("responseId", toPage.getString("callbackId"))
                .put("responseData", new JSONObject().put("shown", 1)));
        // The page's responseData for that callbackId goes to the engine as a plain JSON string.
        assertTrue(GameLauncher.engineLogSince(log).contains("engine: nativeSendToJsCallback({\"shown\":1})\n"));

        // A request with another func goes to the engine, and only the engine's answer reaches the page.
        log = GameLauncher.engineLogEnd();
        // Read again because the earlier exchange may have moved the counter.
        id = BridgeWebViewClient.callbackId;
        pageSends(web, new JSONObject().put("data", new JSONObject().put("func", "share").put("text", "hi"))
                .put("callbackId", "cb_3_100"));
        assertTrue(GameLauncher.engineLogSince(log).contains(
                "engine: nativeJsSendDataToPython(" + id + ", 2, {\"func\":\"share\",\"text\":\"hi\"})\n"));
        // The last script evaluated is still the queue fetch, so nothing was handed to the page
        // before the engine answered.
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastEvaluatedJavascript());
        Cocos2dxHelper.callbackToJS(id, "{\"shared\":true}");
        idle();
        toPage = pageReceives(web);
        assertEquals("cb_3_100", toPage.getString("responseId"));
        assertTrue(toPage.getJSONObject("responseData").getBoolean("shared"));

        // "imgview": the large-image viewer on the listed images at the given index.
        String a = png(game, "a.png");
        String b = png(game, "b.png");
        pageSends(web, new JSONObject().put("callbackId", "cb_2_100").put("data", new JSONObject()
                .put("func", "imgview").put("data", new JSONObject().put("now", 1).put("imgs", new JSONArray().put(a).put(b)))));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserLargeImageActivity.class.getName(), intent.getComponent().getClassName());
        LargeImageActivity viewer = Robolectric.buildActivity(BrowserLargeImageActivity.class, intent).setup().get();
        assertEquals(1, viewer.currentIndex);
        assertEquals(2, viewer.imageList.size());
        assertEquals(a, ((LargeImageInfo) viewer.imageList.get(0)).filePath);
        assertEquals(b, ((LargeImageInfo) viewer.imageList.get(1)).filePath);
        viewer.finish();
        // Sent without a callback, it opens the viewer too.
        pageSends(web, new JSONObject().put("data", new JSONObject().put("func", "imgview")
                .put("data", new JSONObject().put("now", 0).put("imgs", new JSONArray().put(a)))));
        // Only the activity start is checked here; the viewer is not built.
        assertEquals(BrowserLargeImageActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageFileChooserUploadsThePickedFileAndAnswersThePage() throws Exception {
        // The server will answer every upload with status 200 and the body stored note.txt.
        startServer(200);
        GameActivity game = GameLauncher.start().get();
        WebView web = openWebView(game, 0, 0, 300, 300);
        // The server was bound to port 0, so the actual port must be read back from it.
        String uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        Intent picker = pageAsksForAFile(game, web, uploadUrl);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File file = new File(game.getCacheDir(), "note.txt");
        write(file, "hello upload");
        // Delivering the picked file's URI starts the upload on game.fileChooser.uploadThread.
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Joining the upload thread waits for the request to end. The idle afterwards then runs
        // the answer it posted to the page.
        game.fileChooser.uploadThread.join(10000);
        idle();
        assertEquals(1, uploads.size());
        String request = uploads.get(0);
        // The Content-Type header declares the boundary *****. The file part is named uploadfile
        // and carries the picked file's name.
        assertTrue(request, request.startsWith("multipart/form-data;boundary=*****\n"));
        assertTrue(request, request.contains("name=\"uploadfile\";filename=\"note.txt\"\r\n"));
        assertTrue(request, request.contains("\r\n\r\nhello upload\r\n--*****--\r\n"));
        // The server's response body is handed to the page's UPfinish function.
        assertEquals("javascript:UPfinish('stored note.txt')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loadErrorCancelledPickAndFailedUploadAnswerAsTheCodeSays() throws Exception {
        GameActivity game = GameLauncher.start().get();
        WebView web = openWebView(game, 0, 0, 300, 300);

        // A load error before the page finishes is what the engine hears; a later one is not.
        long log = GameLauncher.engineLogEnd();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. This error arrives after onPageStarted, before
        // the page finishes.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        client.onPageFinished(web, PAGE);
        // This error arrives after the page has finished, so the next finish reports success
        // instead.
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", PAGE);
        client.onPageFinished(web, PAGE);
        String lines = GameLauncher.engineLogSince(log);
        // The two reports must appear in this order with nothing between them.
        assertTrue(lines, lines.contains("engine: nativeOnPageFinishedCallback(false, -2, net::ERR_NAME_NOT_RESOLVED)\n"
                + "engine: nativeOnPageFinishedCallback(true, 0, Success)\n"));

        // Cancelled pick: the page hears nothing picked, and nothing is sent.
        startServer(500);
        String uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        Intent picker = pageAsksForAFile(game, web, uploadUrl);
        shadowOf(game).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:UPfinish('')", shadowOf(web).getLastLoadedUrl());
        // A cancelled pick starts no upload thread at all.
        assertNull(game.fileChooser.uploadThread);

        // Failed upload (server answers 500): the page is answered with nothing, as for a cancelled pick.
        web.loadUrl(PAGE);
        File file = new File(game.getCacheDir(), "note.txt");
        write(file, "x");
        picker = pageAsksForAFile(game, web, uploadUrl);
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        game.fileChooser.uploadThread.join(10000);
        idle();
        // Exactly one request reached the server: the cancelled pick sent nothing, and this failed
        // upload was recorded.
        assertEquals(1, uploads.size());
        assertEquals("javascript:UPfinish('')", shadowOf(web).getLastLoadedUrl());
    }

    /** The engine's openWebView with a red background; returns the WebView added over the game. */
    static WebView openWebView(GameActivity game, float x, float y, float w, float h) {
        // The new WebView is expected to be appended, so it sits at the old child count.
        RelativeLayout layout = game.getRelativeLayout();
        int before = layout.getChildCount();
        // The final argument is passed as true; the test does not check what it controls.
        Cocos2dxHelper.openWebView(PAGE, x, y, w, h, 255, 0, 0, 255, true);
        idle();
        assertEquals(before + 1, layout.getChildCount());
        return (WebView) layout.getChildAt(before);
    }

    static void assertFrame(WebView web, int left, int top, int width, int height) {
        // The frame is read from the layout params' margins and size, not from the laid-out
        // position.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(left, lp.leftMargin);
        assertEquals(top, lp.topMargin);
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    /** The page signals its queue, the code fetches it, the page answers with this message. */
    static void pageSends(WebView web, JSONObject message) throws Exception {
        // The bridge's queue URL must be swallowed (true), and in its place the code evaluates the
        // fetch of the page's queue.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wvjbscheme://__wvjb_queue_message__"));
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastEvaluatedJavascript());
        // evaluateJavascript answers with the JSON form of the string _fetchQueue returns.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
                JSONObject.quote(new JSONArray().put(message).toString()));
        idle();
    }

    /** The message the code last handed to the page's bridge. */
    static JSONObject pageReceives(WebView web) throws Exception {
        // The code passes the message as a JSON string literal inside the call.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromObjC(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
        // The prefix and the trailing ); are stripped. nextValue then decodes the string literal,
        // and its content is parsed as the message object.
        return new JSONObject((String) new org.json.JSONTokener(js.substring(prefix.length(), js.length() - 2)).nextValue());
    }

    /** The page's "android-file;<upload url>" alert; returns the picker the code started. */
    static Intent pageAsksForAFile(GameActivity game, WebView web, String uploadUrl) {
        List<Boolean> answers = new ArrayList<Boolean>();
        // The file request arrives as an alert starting with android-file; and is answered at
        // once, with no dialog click.
        shadowOf(web).getWebChromeClient().onJsAlert(web, PAGE, "android-file;" + uploadUrl, jsResult(answers));
        assertEquals("[true]", answers.toString());
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result must come back under Cocos2dxActivity.REQUEST_CODE_FILECHOOSER for the game
        // to route it to its file chooser.
        assertEquals(Cocos2dxActivity.REQUEST_CODE_FILECHOOSER, started.requestCode);
        return started.intent;
    }

    void startServer(final int status) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            // Reads the whole request body, stopping when read returns -1 at the end of the
            // stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Each entry holds the Content-Type header, a newline, then the body as UTF-8. The
            // upload checks above match against this form.
            uploads.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
            byte[] answer = "stored note.txt".getBytes("UTF-8");
            // The status varies per test; the body is always the same, and its length is sent up
            // front.
            exchange.sendResponseHeaders(status, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
    }

    static JsResult jsResult(final List<Boolean> answers) {
        // Each JsResult completed through the receiver appends its boolean result, so the list
        // records the page's answers in order.
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answers.add(result.getResult());
            }
        });
    }

    static String png(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // An 8 by 8 bitmap is written as PNG to the cache directory, and its absolute path becomes
        // the path the page sends to the viewer.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static void idle() {
        // Runs every task queued on the main looper, which the helper's posted UI work needs
        // before anything can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
