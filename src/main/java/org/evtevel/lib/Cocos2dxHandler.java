/*
 * Receives messages on its looper thread and turns each what code into a UI action: alert, exit
 * and text-input dialogs, an items list dialog, opening a URL in another app, an in-game browser
 * dialog, a portrait browser activity, a system settings screen, or an embedded WebView placed
 * inside the activity's RelativeLayout. The activity is held weakly, so several branches check
 * that it still exists before using it. Two pieces of state persist between messages: at most one
 * browser dialog, which a new open request dismisses, and one WebView, created by the first open
 * request, reshaped by the frame message and destroyed by the close message. Item taps in the list
 * dialog reach native code on the GL thread through AlertItemClickListener.
 */
package org.evtevel.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevel.extend.BridgeWebViewClient;
import com.evtevel.extend.WebBrowserDialog;
import com.evtevel.extend.DYWebBrowserActivity;
import com.evtevel.extend.DYUtility;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler
        extends Handler {
    /**
     * Codes 1 to 3 are package-visible and the rest private; senders put the code in Message.what.
     */
    static final int HANDLER_SHOW_DIALOG = 1;
    static final int HANDLER_SHOW_EXIT_DIALOG = 2;
    static final int HANDLER_SHOW_INPUTBOX_DIALOG = 3;

    // 调用应用自带浏览器打开URL
    private static final int HANDLER_OPEN_URL_BY_BROWSER = 4;
    // 打开游戏内浏览器
    private static final int HANDLER_OPEN_WEB_BROWSER = 5;
    private static final int HANDLER_OPEN_PORTRAIT_WEB_BROWSER = 6;
    // 选项对话框
    private static final int HANDLER_OPEN_ITEMS_DIALOG = 7;
    // 打开系统设置页面
    private static final int HANDLER_OPEN_SYSTEM_SETTINGS = 8;

    private static final int HANDLER_OPEN_WEB_VIEW = 9;
    private static final int HANDLER_CLOSE_WEB_VIEW = 10;
    private static final int HANDLER_CHANGE_WEB_VIEW_FRAME = 11;

    /**
     * Browser dialog currently shown, if any; each open-browser request replaces it.
     */
    private WebBrowserDialog browserDialog = null;
    /**
     * Embedded web view, null until the first open-web-view request and null again after a close
     * request.
     */
    private WebView webView = null;
    /**
     * Weak, so a queued message does not keep a finished activity alive; get() may return null
     * once the activity has been collected.
     */
    WeakReference<Cocos2dxActivity> activityRef;

    public Cocos2dxHandler(Cocos2dxActivity activity) {
        activityRef = new WeakReference<Cocos2dxActivity>(activity);
    }

    /**
     * Each case returns on its own, so no branch falls through to the next.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_SHOW_DIALOG:
                showAlertDialog(msg);
                return;
            case HANDLER_SHOW_EXIT_DIALOG:
                showFinishDialog(msg);
                return;
            case HANDLER_SHOW_INPUTBOX_DIALOG:
                showCustomDialog(msg);
                return;

            // msg.obj must hold the URL string; it is handed to whatever app handles ACTION_VIEW
            // for that URI.
            case HANDLER_OPEN_URL_BY_BROWSER: {
                final String url = (String) msg.obj;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                // If the activity is gone, the request is dropped without any log.
                if (activityRef.get() != null)
                    activityRef.get().startActivity(intent);
                return;
            }
            // Only one browser dialog exists at a time: an earlier one is dismissed first, even
            // when the new one cannot be created.
            case HANDLER_OPEN_WEB_BROWSER: {
                // 关闭原来的
                if (browserDialog != null) browserDialog.dismiss();

                if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                    // Width and height arrive as floats and are truncated to ints; a missing key
                    // reads as 0, false or null.
                    Bundle bundle = msg.getData();

                    // 创建新的
                    browserDialog = new WebBrowserDialog(activityRef.get(), bundle.getString("url"),
                            (int) bundle.getFloat("width"), (int) bundle.getFloat("height"),
                            bundle.getBoolean("navBarOn"), bundle.getBoolean("toolBarOn"),
                            bundle.getInt("origFPS"), bundle.getBoolean("hideCloseBtn"), bundle.getBoolean("useCache"));
                    browserDialog.show();
                } else {
                    Cocos2dxHelper.LogToEngine("Error! Cocos2dxHandler-->HANDLER_OPEN_WEB_BROWSER:mActivity is null!");
                }
                return;
            }
            case HANDLER_OPEN_PORTRAIT_WEB_BROWSER: {
                // This browser is a separate activity started from the bundle, so no state is kept
                // here for it.
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    Cocos2dxHelper.LogToEngine("Error! Cocos2dxHandler-->HANDLER_OPEN_PORTRAIT_WEB_BROWSER:mActivity is null!");
                    return;
                }

                Bundle bun = msg.getData();
                // Every extra in the message bundle is copied into the intent for the browser
                // activity to read.
                Intent it = new Intent(activityRef.get(), DYWebBrowserActivity.class);
                it.putExtras(bun);
                activityRef.get().startActivity(it);
                return;
            }
            case HANDLER_OPEN_ITEMS_DIALOG: {
                // msg.obj must be an AlertItemsData.
                AlertItemsData data = (AlertItemsData) msg.obj;
                showItemsDialog(data.title, data.message, data.items, data.cancelable);
                return;
            }
            case HANDLER_OPEN_SYSTEM_SETTINGS: {
                Intent it = null;

                // arg1 picks the settings screen: 0 gives the main settings and 1 to 8 the
                // specific pages below; any other value leaves it null, so nothing is started.
                switch (msg.arg1) {
                    case 0:
                        it = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        break;
                    case 1:
                        it = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        break;
                    case 2:
                        it = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        break;
                    case 3:
                        it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        break;
                    case 4:
                        it = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
                        break;
                    case 5:
                        it = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                        break;
                    case 6:
                        it = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
                        break;
                    case 7:
                        it = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        break;
                    case 8:
                        it = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        break;
                }

                // A screen is opened only when arg1 was known and the activity is still alive.
                if (it != null && activityRef.get() != null) {
                    activityRef.get().startActivity(it);
                }

                return;
            }
            case HANDLER_OPEN_WEB_VIEW: {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    Cocos2dxHelper.LogToEngine("Error! Cocos2dxHandler-->HANDLER_OPEN_WEB_VIEW:mActivity is null!");
                    return;
                }

                // Created once and added to the activity layout at wrap-content size; later open
                // requests reuse it and only reset its frame, settings and URL.
                if (webView == null) {
                    webView = new WebView(activityRef.get());
                    RelativeLayout layout = activityRef.get().getRelativeLayout();

                    ViewGroup.LayoutParams webFrame = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    webView.setLayoutParams(webFrame);
                    layout.addView(webView);
                }

                Window wd = activityRef.get().getWindow();
                // Display size in pixels, used to clamp the requested frame.
                int screenWidth = wd.getWindowManager().getDefaultDisplay().getWidth();
                int screenHeight = wd.getWindowManager().getDefaultDisplay().getHeight();

                Bundle bundle = msg.getData();
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(webView.getLayoutParams());
                // Missing keys default to a full-screen frame at the origin.
                int width = (int) bundle.getFloat("width", screenWidth);
                int height = (int) bundle.getFloat("height", screenHeight);
                int posX = (int) bundle.getFloat("posX", 0);
                int posY = (int) bundle.getFloat("posY", 0);
                // An x beyond the right edge resets to 0, and width and height are then cut to fit
                // the space left from the origin.
                if (posX >= screenWidth) {
                    posX = 0;
                }

                if (width > screenWidth - posX) {
                    width = screenWidth - posX;
                }
                if (height > screenHeight - posY) {
                    height = screenHeight - posY;
                }

                // posY counts up from the bottom edge, so it is turned into a top margin. Example:
                // on a 1080x1920 screen, a request of width 2000, height 500, posX 100 and posY
                // 200 gives width 980, height 500 and topMargin 1920-500-200 = 1220.
                int bottomY = screenHeight - height - posY;
                lp.leftMargin = posX;
                lp.topMargin = bottomY;
                lp.width = width;
                lp.height = height;

                // Wrapped as RelativeLayout params because the view sits in a RelativeLayout; the
                // margins and size carry over.
                RelativeLayout.LayoutParams webFrame = new RelativeLayout.LayoutParams(lp);
                webView.setLayoutParams(webFrame);
                webView.requestLayout();

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setDomStorageEnabled(true);
                // useCache chooses between normal caching and no cache; without it, the history,
                // form data and cache are also cleared below.
                if (bundle.getBoolean("useCache")) {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setSavePassword(false);
                settings.setSaveFormData(false);
                // Has DYUtility call removeJavascriptInterface on the view with the name
                // searchBoxJavaBridge_, removing any interface registered under that name.
                DYUtility.invokeMethod(webView, "removeJavascriptInterface", new Class[]{String.class}, new Object[]{
                        "searchBoxJavaBridge_"
                });
                // Called by name through DYUtility, so these methods are looked up at run time
                // instead of being bound against the build SDK.
                DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{
                        Boolean.TYPE
                }, new Object[]{
                        Boolean.valueOf(true)
                });
                DYUtility.invokeMethod(settings, "setPluginState", new Class[]{
                        android.webkit.WebSettings.PluginState.class
                }, new Object[]{
                        android.webkit.WebSettings.PluginState.ON
                });
                DYUtility.invokeMethod(settings, "setPluginsEnabled", new Class[]{
                        Boolean.TYPE
                }, new Object[]{
                        Boolean.valueOf(true)
                });
                // File URLs get no access to other file URLs or to other origins, while
                // setAllowFileAccess above still lets the view load files.
                DYUtility.invokeMethod(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{
                        Boolean.TYPE
                }, new Object[]{
                        Boolean.valueOf(false)
                });
                DYUtility.invokeMethod(settings, "setAllowFileAccessFromFileURLs", new Class[]{
                        Boolean.TYPE
                }, new Object[]{
                        Boolean.valueOf(false)
                });

                // 设置滚动条的样式
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                // clean cache
                if (!bundle.getBoolean("useCache")) {
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(true);
                }
                // Downloads started by the page go to HandlerDownloadListener, and its JavaScript
                // dialogs go to BrowserChromeClient; both receive this handler.
                webView.setDownloadListener(new HandlerDownloadListener(this));
                // 处理javascript中的confirm，alert, prompt, 与javascript交互等都是在WebChromeClient这个类中处理的
                webView.setWebChromeClient(new BrowserChromeClient(this));

                webView.setWebViewClient(new BridgeWebViewClient(webView));
                // Loaded only after the settings and clients are in place, so the first page
                // already uses them.
                webView.loadUrl(bundle.getString("url"));
                // bgColor defaults to white when the key is absent.
                webView.setBackgroundColor(bundle.getInt("bgColor", Color.WHITE));

                // Focus moves to the page so it gets key input; the close case hands focus back to
                // the GL view.
                webView.requestFocus();
                return;
            }
            case HANDLER_CLOSE_WEB_VIEW: {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    Cocos2dxHelper.LogToEngine("Error! Cocos2dxHandler-->HANDLER_CLOSE_WEB_VIEW:mActivity is null!");
                    return;
                }

                // Closing with no view open does nothing; after removal and destroy the field is
                // cleared, so the next open request builds a new view.
                if (webView != null) {
                    RelativeLayout layout = activityRef.get().getRelativeLayout();
                    // Removed from the layout before destroy, so the layout never holds a
                    // destroyed view.
                    layout.removeView(webView);
                    webView.destroy();
                    webView = null;
                    layout.requestLayout();

                    // Focus returns to the GL surface view when one exists.
                    if (Cocos2dxActivity.getGLSurfaceView() != null)
                        Cocos2dxActivity.getGLSurfaceView().requestFocus();
                }
                return;
            }
            // Recomputes the frame the same way the open case does, but only when a view exists,
            // and leaves the page, settings and clients untouched.
            case HANDLER_CHANGE_WEB_VIEW_FRAME: {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    Cocos2dxHelper.LogToEngine("Error! Cocos2dxHandler-->HANDLER_CLOSE_WEB_VIEW:mActivity is null!");
                    return;
                }

                if (webView != null) {
                    Window wd = activityRef.get().getWindow();
                    int screenWidth = wd.getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = wd.getWindowManager().getDefaultDisplay().getHeight();

                    Bundle bundle = msg.getData();
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(webView.getLayoutParams());
                    int width = (int) bundle.getFloat("width", screenWidth);
                    int height = (int) bundle.getFloat("height", screenHeight);
                    int posX = (int) bundle.getFloat("posX", 0);
                    int posY = (int) bundle.getFloat("posY", 0);
                    if (posX >= screenWidth) {
                        posX = 0;
                    }

                    if (width > screenWidth - posX) {
                        width = screenWidth - posX;
                    }
                    if (height > screenHeight - posY) {
                        height = screenHeight - posY;
                    }

                    int bottomY = screenHeight - height - posY;
                    lp.leftMargin = posX;
                    lp.topMargin = bottomY;
                    lp.width = width;
                    lp.height = height;

                    RelativeLayout.LayoutParams webFrame = new RelativeLayout.LayoutParams(lp);
                    webView.setLayoutParams(webFrame);
                    webView.requestLayout();
                    webView.requestFocus();
                }
                return;
            }

            // Unknown codes are ignored.
            default:
                // do nothing
                return;
        }

    }

    /**
     * msg.obj must be an AlertMessageData; Ok only closes the dialog, and outside taps do not
     * close it, though the back key still does.
     */
    private void showAlertDialog(Message msg) {
        Cocos2dxActivity activity = activityRef.get();
        final AlertMessageData mb = (AlertMessageData) msg.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(mb.title).setMessage(mb.message)
                .setPositiveButton("Ok", new AlertNoOpListener(this));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 退出应用的提示框
     */
    private void showFinishDialog(Message msg) {
        Cocos2dxActivity activity = activityRef.get();
        final AlertMessageData mb = (AlertMessageData) msg.obj;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(mb.title).setMessage(mb.message)
                .setPositiveButton("Ok", new FinishActivityListener(this));
        AlertDialog dialog = builder.create();
        // Not cancelable, so neither the back key nor outside taps close it; the only way out is
        // Ok, which finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * msg.obj must be a DialogParams; its size and position go straight to TextInputDialog.
     */
    private void showCustomDialog(Message msg) {
        final DialogParams params = (DialogParams) msg.obj;
        TextInputDialog textInputDialog = new TextInputDialog(activityRef.get(), params.title, params.message,
                params.width, params.height, params.posX, params.posY);
        textInputDialog.show();
    }

    /**
     * 选项对话框
     */
    private void showItemsDialog(String title, String message, String[] items, boolean cancelable) {
        // The message goes into a custom TextView row, 22dip text with 3dp side margins, set as
        // the dialog view next to the item list.
        LinearLayout layout = new LinearLayout(activityRef.get());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tv = new TextView(activityRef.get());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int dp3 = DYUtility.dpToPx(activityRef.get(), 3.0f);
        params.leftMargin = dp3;
        params.rightMargin = dp3;

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.f);
        layout.addView(tv, params);

        // Back key presses are consumed by BackKeyDismissListener, and a tapped item's index goes
        // to native code through AlertItemClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get()).setTitle(title).setView(layout)
                .setOnKeyListener(new BackKeyDismissListener(this)).setItems(items, new AlertItemClickListener(this));
        AlertDialog dialog = builder.create();

        // cancelable controls only outside taps, since the back key is already consumed above.
        dialog.setCanceledOnTouchOutside(cancelable);
        tv.setText(message);
        dialog.show();
    }
}
