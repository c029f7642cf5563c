package com.zallarix.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zallarix.identity.UniqueIdStore;

import java.util.UUID;

/**
 * The device's unique identifier: kept in UniqueIdStore, made on request from the Android id and
 * the device model (a random one where there is no Android id) and announced by ACTION_INFO_GOT.
 */
public class DeviceInfoHelper {
    public static final String ACTION_INFO_GOT = "com.zallarix.akdeviceinfo.ACTION_INFO_GOT";
    public static final String EXTRA_SUCCESS = "success";
    public static final String EXTRA_INFO = "info";

    /**
     * The stored identifier; null or empty when none is stored yet (or it was cleared).
     */
    public static String getDeviceInfo(Context context) {
        return UniqueIdStore.getUniqueId(context);
    }

    /**
     * Makes and stores the identifier, then broadcasts it to this app (success, info).
     */
    public static void requestDeviceInfo(Context context) {
        String uniqueId = null;
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android id can be null or empty. A random UUID then stands in, so each request
            // gives a different identifier.
            if (androidId == null || androidId.length() == 0) {
                uniqueId = UUID.randomUUID().toString();
            } else {
                // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same Android id,
                // manufacturer and model always give the same identifier. The "|" keeps the fields
                // apart.
                uniqueId = UUID.nameUUIDFromBytes((androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL)
                        .getBytes("UTF-8")).toString();
            }
            UniqueIdStore.saveUniqueId(context, uniqueId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after the id was made, such as in saving, still reports no identifier.
            uniqueId = null;
        }

        Intent intent = new Intent(ACTION_INFO_GOT);
        // The package limits the broadcast to this app's receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SUCCESS, uniqueId != null);
        intent.putExtra(EXTRA_INFO, uniqueId == null ? "" : uniqueId);
        context.sendBroadcast(intent);
    }
}
