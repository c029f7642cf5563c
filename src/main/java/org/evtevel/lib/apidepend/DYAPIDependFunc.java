package org.evtevel.lib.apidepend;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Calls whose Android API differs by version: the edit box's text menu, the file path behind a
 * picked image's URI, and the kind of network in use.
 */
public class DYAPIDependFunc {

    /**
     * Refuses to start the text action mode, so no cut/copy/paste menu appears.
     */
    private static final ActionMode.Callback sNoMenuCallback = new ActionMode.Callback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // not reached: onCreateActionMode refuses the mode, so none is ever started
        }
    };

    /**
     * Shows or hides the text menu of the edit box (API 11 on; the insertion menu from API 23 on).
     */
    public static void setEdittextMenuVisible(EditText editText, boolean visible) {
        // A null callback restores the default menu.
        ActionMode.Callback callback = visible ? null : sNoMenuCallback;
        editText.setCustomSelectionActionModeCallback(callback);
        // The insertion-mode callback exists only from API 23, so older versions hide the
        // selection menu alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setCustomInsertionActionModeCallback(callback);
        }
    }

    /**
     * The file path of a picked image: a file URI's own path, else the media store's DATA column
     * (documents of the media provider, API 19 on, are looked up by their id). Null when none.
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        // A file URI already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Only media provider documents are rewritten. Any other content URI is queried for DATA
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // the document id reads "image:<id>"
            String docId = DocumentsContract.getDocumentId(uri);
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            // The part after the colon, so "image:42" gives "42". With no colon, indexOf gives -1
            // and the whole id is used.
            selectionArgs = new String[] { docId.substring(docId.indexOf(':') + 1) };
        }
        Cursor cursor = null;
        try {
            // Any exception, such as a provider with no DATA column, is logged and the method
            // returns null. The cursor is closed on every path.
            cursor = context.getContentResolver().query(contentUri,
                    new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
            // Only the first row is read, and an empty result returns null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 0 no connection, 1 Wi-Fi, 2 2G, 3 3G, 4 4G or newer, 5 any other connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connections that are neither Wi-Fi nor mobile, such as Ethernet, return 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        // Mobile subtypes are grouped by generation. Unknown and newer subtypes fall to 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 5;
        }
    }
}
