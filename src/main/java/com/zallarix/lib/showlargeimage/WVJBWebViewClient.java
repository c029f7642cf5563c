/*
 * Bridges Java and a page's JavaScript through one WebView. onPageFinished injects the bridge
 * script and releases messages held until then. shouldOverrideUrlLoading catches the page's signal
 * URL and fetches the page's queue. processQueueMessage routes each fetched message to a stored
 * Java callback (a response) or to the single handler (a request). Outgoing calls and answers pass
 * through queueMessage and reach the page as arguments of _handleMessageFromObjC.
 */
package com.zallarix.lib.showlargeimage;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebViewClient side of the WebViewJavascriptBridge: the page queues its messages and signals
 * wvjbscheme://__wvjb_queue_message__; they go to the handler, native calls go back to the page.
 */
public class WVJBWebViewClient extends WebViewClient {

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private static final String SCHEME = "wvjbscheme";
    private static final String QUEUE_HAS_MESSAGE = "__wvjb_queue_message__";
    // The page side of the bridge, injected when a page finishes loading.
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var queue=[],handlers={},callbacks={},uid=1,frame=document.createElement('iframe');"
            + "frame.style.display='none';document.documentElement.appendChild(frame);"
            + "function doSend(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);frame.src='" + SCHEME + "://" + QUEUE_HAS_MESSAGE + "';}"
            + "var b=window.WebViewJavascriptBridge={init:function(h){b._messageHandler=h;},"
            + "send:function(d,cb){doSend({data:d},cb);},registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){doSend({handlerName:n,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];return s;},"
            + "_handleMessageFromObjC:function(j){var m=JSON.parse(j);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var r=m.callbackId?function(d){doSend({responseId:m.callbackId,responseData:d});}:undefined;"
            + "var h=m.handlerName?handlers[m.handlerName]:b._messageHandler;if(h)h(m.data,r);}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=b;"
            + "document.dispatchEvent(e);})();";

    /**
     * Static, so enableLogging on any instance turns on logging for every instance.
     */
    private static boolean logging = false;

    protected WebView webView;
    private final WVJBHandler messageHandler;
    // Messages to the page wait here until the first page has the bridge.
    private ArrayList<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
    private long uniqueId = 0;

    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
    }

    /**
     * Enables logging of the messages sent and received.
     */
    public void enableLogging() {
        logging = true;
    }

    /**
     * Calls the page's handler handlerName with data; its answer goes to responseCallback.
     */
    public void callHandler(String handlerName, JSONObject data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                // The counter is incremented before use, so the first id is java_cb_1. The
                // java_cb_ prefix keeps these ids apart from the page's own cb_ ids, and the page
                // echoes the id back as responseId.
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // Until the first page finishes, startupMessageQueue is non-null and collects messages;
        // afterwards it is null and messages go straight to the page.
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        log("SEND", message);
        // JSONObject.quote turns the message text into a JavaScript string literal, e.g. {"a":1}
        // becomes "{\"a\":1}", which the page parses back with JSON.parse.
        webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromObjC("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    private void flushMessageQueue() {
        // The page's _fetchQueue empties its queue and returns it as a JSON string; the WebView
        // hands that result to the callback JSON-encoded once more.
        webView.evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                processQueueMessage(value);
            }
        });
    }

    /**
     * Handles the page's queue as _fetchQueue returned it (a JSON string holding the array).
     */
    void processQueueMessage(String value) {
        try {
            // The result is usually a quoted string, so nextValue yields the array's text, which
            // is parsed a second time; a raw array is used as is. A null result becomes the text
            // null, which JSONArray rejects, ending in the BAD QUEUE log.
            Object queue = new JSONTokener(value).nextValue();
            JSONArray messages = queue instanceof JSONArray ? (JSONArray) queue : new JSONArray(queue.toString());
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                log("RCVD", message);
                if (message.has("responseId")) {
                    // remove makes each callback fire at most once; a responseId with no stored
                    // callback is dropped.
                    WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                    if (callback != null) {
                        callback.callback(message.opt("responseData"));
                    }
                    continue;
                }
                WVJBResponseCallback callback = null;
                if (message.has("callbackId")) {
                    final String callbackId = message.getString("callbackId");
                    // Answers to a page request go back as responseId messages through
                    // queueMessage, so they wait in the startup queue if sent before the first
                    // page finishes.
                    callback = new WVJBResponseCallback() {
                        @Override
                        public void callback(Object data) {
                            JSONObject response = new JSONObject();
                            try {
                                response.put("responseId", callbackId);
                                response.put("responseData", data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            queueMessage(response);
                        }
                    };
                }
                // The page's handlerName is not read: every request goes to the one handler, with
                // null data when the message has none and a null callback when the page expects no
                // answer.
                messageHandler.request(message.opt("data"), callback);
            }
        } catch (JSONException e) {
            log("BAD QUEUE", value);
        }
    }

    private void log(String action, Object json) {
        if (logging) {
            Log.i("WVJB", action + ": " + json);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(SCHEME)) {
            // The marker follows the scheme in the signal URL, so its index is above 0. Every
            // wvjbscheme URL returns true, so the page's hidden iframe never navigates.
            if (url.toLowerCase(Locale.US).indexOf(QUEUE_HAS_MESSAGE) > 0) {
                flushMessageQueue();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Injected on every page load; the script returns at once when the page already has the
        // bridge.
        webView.evaluateJavascript(BRIDGE_JS, null);
        if (startupMessageQueue != null) {
            for (JSONObject message : startupMessageQueue) {
                dispatchMessage(message);
            }
            // Setting it to null ends startup buffering for good, even across later page loads.
            startupMessageQueue = null;
        }
        super.onPageFinished(view, url);
    }
}
