package com.zallarix.identity;

import android.content.Context;

import com.evtevel.extend.DesCipher;
import com.evtevel.extend.JsonFileStore;

/**
 * Keeps the Zallarix unique identifier and the game's user data in an encrypted file of the app's
 * files dir. User data keys carry the configured prefix; with a password set, each value is
 * encrypted once more with it.
 */
public class UniqueIdStore {
    private static String serverUrl = "";
    private static String userDataKeyPrefix = "";
    private static String userDataPassword = "";
    /**
     * Created on first use by getStore, then shared by every later call.
     */
    private static JsonFileStore store = null;

    /**
     * The server that hands out unique identifiers.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setUserDataKeyConfig(String keyPrefix, String password) {
        // Both settings apply to later reads and writes. Values saved under another prefix are not
        // found; values saved under another password come back null if they cannot be decrypted.
        userDataKeyPrefix = keyPrefix;
        userDataPassword = password;
    }

    /**
     * With save the file is written at once; otherwise the value is written with the next save.
     */
    public static void saveUniqueId(Context context, String uniqueId, boolean save) {
        // "unique_id" carries no prefix, so with an empty prefix a user data key of "unique_id"
        // would share this entry.
        put(context, "unique_id", uniqueId, save);
    }

    public static String getUniqueId(Context context) {
        return getStore(context).get("unique_id");
    }

    /**
     * Returns false when the value cannot be encrypted with the password (DES needs 8 bytes or more).
     */
    public static boolean saveUserData(Context context, String value, String key, boolean save) {
        String stored = value;
        // A null or empty password stores the value as given.
        if (userDataPassword != null && userDataPassword.length() > 0) {
            try {
                stored = DesCipher.encrypt(value, userDataPassword);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        put(context, userDataKeyPrefix + key, stored, save);
        return true;
    }

    /**
     * Returns null when the key was never saved or its value cannot be decrypted.
     */
    public static String getUserData(Context context, String key) {
        String stored = getStore(context).get(userDataKeyPrefix + key);
        // Without a password the value is returned as stored.
        if (stored == null || userDataPassword == null || userDataPassword.length() == 0) {
            return stored;
        }
        try {
            return DesCipher.decrypt(stored, userDataPassword);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void put(Context context, String key, String value, boolean save) {
        if (save) {
            getStore(context).putAndSave(key, value);
        } else {
            getStore(context).put(key, value);
        }
    }

    /**
     * Synchronized so concurrent first calls make only one store.
     */
    private static synchronized JsonFileStore getStore(Context context) {
        if (store == null) {
            // Later calls keep this store, whatever context they pass.
            store = new JsonFileStore(context.getFilesDir().getAbsolutePath() + "/", "zallarix_identity");
        }
        return store;
    }
}
