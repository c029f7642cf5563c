package com.zallarix.storage;

import android.content.Context;

import com.evtevel.extend.DesCipher;

/**
 * Reads values from an encrypted preferences file: entry names are DES-encrypted with the first
 * key, values with the second. Whatever wrote the file used the same keys.
 */
public class SecureStore {
    private static String nameKey = null;
    private static String valueKey = null;

    /**
     * Static: one key pair serves all callers, and it must be set before getString.
     */
    public static void setKeys(String nameKey, String valueKey) {
        SecureStore.nameKey = nameKey;
        SecureStore.valueKey = valueKey;
    }

    /**
     * Returns null when the entry is missing or cannot be decrypted with the keys.
     */
    public static String getString(Context context, String key) {
        try {
            String stored = context.getSharedPreferences("secure_store", Context.MODE_PRIVATE)
                    .getString(DesCipher.encrypt(key, nameKey), null);
            return stored == null ? null : DesCipher.decrypt(stored, valueKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
