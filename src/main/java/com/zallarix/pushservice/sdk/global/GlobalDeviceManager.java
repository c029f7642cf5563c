/*
 * Keeps this device's push identity (device id and encryption key) and its group subscriptions.
 * recoverData reads them from SharedPreferences, or registers with the server when storage lacks
 * them or a force-sync flag is set. It then sends pending group joins and quits to the server and
 * answers bindings that were queued while it was not ready. joinGroups and quitGroups only mark
 * entries as pending and persist the map; the network calls happen in syncGroupSubscription. The
 * groups map is the shared state, written back as one serialized string under KEY_GROUPS after
 * each change.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.provider.Settings.Secure;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zallarix.dns.DNSClientConfig;
import com.zallarix.dns.ZallarixDNSClient;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.shared.LogProxy;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class GlobalDeviceManager {
    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ENCRYPTION_KEY = "encryption_key";
    public static final String KEY_GROUPS = "key_groups";
    /**
     * Persisted flag that shouldReloadDataFromNetwork sets and each successful recoverData clears;
     * while it is true, recoverData skips local storage.
     */
    public static final String KEY_FORCE_SYNC = "force_sync";
    private static Logger mLogger = LogProxy.getLogger(GlobalDeviceManager.class);
    /**
     * True only after recoverData succeeds, and cleared by both shouldReload methods; it decides
     * whether bindApplication broadcasts at once or queues the package.
     */
    boolean isReady;
    ZallarixDNSClient mZallarixDNSClient;
    String deviceName;
    String deviceId;
    String encryptionKey;
    /**
     * Keyed by group id; each value's status moves from to-join to joined, or from to-quit to
     * quitted, and a refused join removes the entry entirely.
     */
    Map<String, GroupInfo> groups;
    ZallarixPushService mPushService;
    private SharedPreferences mSharedPreferences;

    /**
     * packageName is not used; the result carries only deviceId, which stays null until a recovery
     * has set it.
     */
    public BoundApplicationInfo getRegisteredDeviceInfo(String packageName) {
        BoundApplicationInfo info = new BoundApplicationInfo();
        info.deviceId = deviceId;
        return info;
    }

    /**
     * No I/O happens here, so the manager is not ready until recoverData succeeds.
     */
    public GlobalDeviceManager(ZallarixPushService service) {
        mPushService = service;
        isReady = false;
        groups = new ConcurrentHashMap<>();
        mZallarixDNSClient = new ZallarixDNSClient(new DNSClientConfig(), mPushService);
    }

    /**
     * Returns false when the server gives no usable registration; IOExceptions from registration
     * or group sync propagate to the caller. Both success branches do the same steps in the same
     * order: mark ready, clear the force flag, sync groups, then flush queued bindings.
     */
    public boolean recoverData() throws IOException {
        // When the force flag is true, the || short-circuits, so stored data is not read and the
        // network is used directly.
        if (mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean(KEY_FORCE_SYNC, false)
                || !recoverFromSharedPreference()) {
            if (recoverFromNetwork()) {
                isReady = true;
                // The flag is cleared only after the network succeeds, so a failed attempt keeps
                // it set and the next call tries the network again.
                mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putBoolean(KEY_FORCE_SYNC,false).commit();
                syncGroupSubscription();
                onSuccessRecover();
            }
        } else {
            isReady = true;
            mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                    Context.MODE_MULTI_PROCESS).edit()
                    .putBoolean(KEY_FORCE_SYNC,false).commit();
            syncGroupSubscription();
            onSuccessRecover();
        }
        return isReady;
    }

    /**
     * Only clears isReady; the next recoverData reads storage again, unless the force flag is set.
     */
    public void shouldReloadDataFromStorage() {
        isReady = false;
    }

    public void shouldReloadDataFromNetwork() {
        isReady = false;
        // commit writes synchronously, so the flag is on disk before this returns and stays until
        // a successful recovery clears it.
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(KEY_FORCE_SYNC,true).commit();
    }

    /**
     * Stored groups are merged with putAll: entries with the same id are overwritten and other
     * in-memory entries remain. If KEY_DEVICE_ID is absent, the result depends on whatever
     * deviceId and encryptionKey already hold from an earlier load.
     */
    private boolean recoverFromSharedPreference() {
        mSharedPreferences = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS);
        if (mSharedPreferences.contains(KEY_DEVICE_ID)) {
            deviceId = mSharedPreferences.getString(KEY_DEVICE_ID, null);
            encryptionKey = mSharedPreferences.getString(KEY_ENCRYPTION_KEY, null);
            String groupsData = mSharedPreferences.getString(KEY_GROUPS, null);
            if (groupsData != null) {
                groups.putAll(GroupInfo.parse(groupsData));
            }
        }
        if (deviceId != null && encryptionKey != null) {
            mLogger.info("Basic Push data is recovered from local storage.");
            return true;
        } else {
            mLogger.info("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        }
    }

    /**
     * Registers with a GET request carrying deviceName, built as ANDROID_ID + "_" + serial, and
     * parses the body with Gson. A null parse result returns false and leaves storage untouched.
     */
    private boolean recoverFromNetwork() throws IOException {
        String serialNo = Build.SERIAL;
        deviceName = Secure.getString(mPushService.getContentResolver(), Secure.ANDROID_ID) + "_" + serialNo;
        OkHttpClient client = ZallarixHttpClient.getClient();
        client.setConnectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
        client.setReadTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
        Request req = new Request.Builder().url(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_REGISTER_DEVICE) + "?deviceName=" + deviceName).build();
        String jsonData = client.newCall(req).execute().body().string();
        Gson parser = new Gson();
        APIRegisterResponse resp = parser.fromJson(jsonData, APIRegisterResponse.class);
        if (resp != null) {
            deviceId = resp.deviceId;
            encryptionKey = resp.encryptionKey;
            Map<String, GroupInfo> newSubscribedGroup = new HashMap<>();
            // When the response has no groups array, the local map is left exactly as it was and
            // is persisted unchanged.
            if (resp.groups != null) {
                for (int i = 0; i < resp.groups.length; i++) {
                    // Example: the server reports g1 and g2, while g1 is locally to-quit and g3 is
                    // joined. g1 keeps its to-quit status, g2 becomes joined, and g3 is marked
                    // quitted below.
                    GroupInfo info = new GroupInfo(
                            resp.groups[i].id,
                            GroupInfo.STATUS_JOINED,
                            resp.groups[i].encryptionKey);
                    newSubscribedGroup.put(info.id, info);
                    // a quit still pending stays pending
                    if (!groups.containsKey(info.id) || groups.get(info.id).status != GroupInfo.STATUS_TO_QUIT) {
                        groups.put(info.id ,info);
                    }
                }
                // groups no longer reported by the server are marked as quit, but a join still pending stays
                for (Map.Entry<String ,GroupInfo> entry : groups.entrySet()) {
                    if (!newSubscribedGroup.containsKey(entry.getKey()) && entry.getValue().status != GroupInfo.STATUS_TO_JOIN) {
                        groups.get(entry.getKey()).status = GroupInfo.STATUS_QUITTED;
                    }
                }
            }
            // Id, key and groups go into a single commit, so storage never holds a new device id
            // beside old groups from this call.
            Editor editor = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                    Context.MODE_MULTI_PROCESS).edit();
            editor.putString(KEY_ENCRYPTION_KEY, encryptionKey);
            editor.putString(KEY_DEVICE_ID, deviceId);
            editor.putString(KEY_GROUPS, GroupInfo.serialize(groups));
            editor.commit();

            mLogger.info("Basic Push data is recovered from network.");
            // A successful registration resets the network retry interval.
            PushSettings.resetWakeUpNetworkRetryInterval();
            return true;
        } else {
            mLogger.info("Basic Push data failed to recover from network. Will retry when network is available.");
            return false;
        }
    }

    /**
     * The explicit package limits delivery to that one app, and FLAG_INCLUDE_STOPPED_PACKAGES lets
     * apps in the stopped state receive it too.
     */
    private void sendBoundApplicationInfo(String packageName) {
        mLogger.info("Sending bound info to " + packageName);
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("BOUNDED_APPLICATION_INFO",
                mPushService.mGlobalDeviceManager.getRegisteredDeviceInfo(packageName));
        intent.setPackage(packageName);
        mPushService.sendBroadcast(intent);
    }

    /**
     * Sends one broadcast for each queued package, then empties the queue so a later recovery does
     * not send them again.
     */
    private void onSuccessRecover() {
        if (mPushService.queuedBindingApplicationPackages.size() == 0) {
            return;
        }
        for (String packageName : mPushService.queuedBindingApplicationPackages) {
            sendBoundApplicationInfo(packageName);
        }
        mPushService.queuedBindingApplicationPackages.clear();
    }

    /**
     * Before recovery, the package waits in the service's queue until onSuccessRecover sends it.
     */
    public void bindApplication(String packageName) {
        if (isReady) {
            sendBoundApplicationInfo(packageName);
        } else {
            mPushService.queuedBindingApplicationPackages.add(packageName);
        }
    }

    /**
     * One pass sends a request for each to-join or to-quit entry and persists the map after each
     * response. Afterwards, if any entry is still pending and is not a refused quit, it runs
     * again. Example: a refused quit of g1 alone ends the sync, while a group added by joinGroups
     * during the pass triggers another pass.
     */
    private void syncGroupSubscription() throws IOException {
        mLogger.info("Start syncing group subscription.");
        // Timeouts are set on the shared client each time, so they follow the current PushSettings
        // values.
        OkHttpClient client = ZallarixHttpClient.getClient();
        client.setConnectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
        client.setReadTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        // quits the server refused stay pending for the next sync, not this one
        List<String> refusedQuits = new ArrayList<>();
        while (iterator.hasNext()) {
            GroupInfo groupInfo = iterator.next().getValue();
            // status 1: join pending, 2: quit pending, 4: subscribed, 5: quit
            if ((groupInfo.status == GroupInfo.STATUS_JOINED)
                    || groupInfo.status == GroupInfo.STATUS_QUITTED) {
                continue;
            }
            // req stays null for any status other than the two pending ones, so no request is sent
            // and nothing is persisted for that entry.
            Request req = null;
            switch (groupInfo.status) {
                case GroupInfo.STATUS_TO_JOIN:
                    req = new Request.Builder().url(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_JOIN_GROUP)
                            + "?deviceId=" + deviceId + "&groupId=" + groupInfo.id).build();
                    break;
                case GroupInfo.STATUS_TO_QUIT:
                    req = new Request.Builder().url(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_QUIT_GROUP)
                            + "?deviceId=" + deviceId + "&groupId=" + groupInfo.id).build();
                    break;
            }
            if (req != null) {
                Response resp = client.newCall(req).execute();
                Gson parser = new Gson();
                // The status has not changed since the first switch, so the request sent and the
                // response type parsed always match.
                switch (groupInfo.status) {
                    case GroupInfo.STATUS_TO_JOIN:
                        APIJoinGroupResponse joinResponse = parser.fromJson(
                                resp.body().string(), APIJoinGroupResponse.class);
                        if (joinResponse.success) {
                            mLogger.info("Successfully joined group: " + joinResponse.id);
                            groupInfo.encryptionKey = joinResponse.encryptionKey;
                            groupInfo.status = GroupInfo.STATUS_JOINED;
                        } else {
                            // Removing through the iterator drops the group; a refused join is not
                            // retried.
                            iterator.remove();
                            mLogger.warn("Failed to join group: " + groupInfo.id + ", error: " + joinResponse.error);
                        }
                        break;
                    case GroupInfo.STATUS_TO_QUIT:
                        APIQuitGroupResponse quitResponse = parser.fromJson(
                                resp.body().string(), APIQuitGroupResponse.class);
                        if (quitResponse.success) {
                            mLogger.info("Successfully quit group: " + quitResponse.id);
                            groupInfo.status = GroupInfo.STATUS_QUITTED;
                        } else {
                            // The list is local to this call, so a later re-sync pass starts empty
                            // and sends this quit again.
                            refusedQuits.add(groupInfo.id);
                            mLogger.debug("Failed to quit group: " + groupInfo.id + ", error: " + quitResponse.error);
                        }
                        break;
                }
                // Persisting after each response keeps completed joins and quits on disk even if a
                // later request throws.
                mPushService.getSharedPreferences(
                        GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                        .commit();
            }
        }
        // Entries still pending, other than this call's refused quits, decide whether another pass
        // is needed.
        boolean needReSync = false;
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            GroupInfo groupInfo = entry.getValue();
            if (groupInfo.status != GroupInfo.STATUS_JOINED &&
                    groupInfo.status != GroupInfo.STATUS_QUITTED && !refusedQuits.contains(groupInfo.id)) {
                needReSync = true;
                break;
            }
        }
        if (needReSync) {
            mLogger.info("Group subscription changed while syncing, will sync again.");
            syncGroupSubscription();
        }
        mLogger.info("Group subscription synced");
    }

    /**
     * Removes every quitted entry, then rewrites the stored map even when nothing was removed.
     */
    public void clearQuitGroups() {
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, GroupInfo> entry = iterator.next();
            if (entry.getValue().status == GroupInfo.STATUS_QUITTED) {
                iterator.remove();
            }
        }
        mLogger.info("Clearing quit group information.");
        mPushService.getSharedPreferences(
                GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).edit()
                .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                .commit();
    }

    /**
     * Returns the ids whose status is quitted, or an empty list if none are.
     */
    public List<String> getQuitGroups() {
        List<String> ret = new ArrayList<>();
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            if (entry.getValue().status == GroupInfo.STATUS_QUITTED) {
                ret.add(entry.getKey());
            }
        }
        return ret;
    }

    /**
     * Adds a to-join entry only for ids not yet in the map; an existing id keeps its status, even
     * to-quit or quitted. Example: ["a","b"] with "a" present adds only "b" and returns true. A
     * null array, or only known ids, returns false and writes nothing.
     */
    public boolean joinGroups(String[] groupIds) {
        boolean needToUpdateStorage = false;
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (!groups.containsKey(groupIds[i])) {
                    GroupInfo groupInfo = new GroupInfo(groupIds[i], GroupInfo.STATUS_TO_JOIN, null);
                    groups.put(groupInfo.id, groupInfo);
                    needToUpdateStorage = true;
                }
            }
            if (needToUpdateStorage) {
                mLogger.info("Adding groups to local storage.");
                mPushService.getSharedPreferences(
                        GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                        .commit();
            }
        }
        return needToUpdateStorage;
    }

    /**
     * Marks every known id as to-quit whatever its current status, including to-join or quitted;
     * unknown ids are ignored. Returns true, and persists the map, only if at least one id was
     * known.
     */
    public boolean quitGroups(String[] groupIds) {
        boolean needToUpdateStorage = false;
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (groups.containsKey(groupIds[i])) {
                    groups.get(groupIds[i]).status = GroupInfo.STATUS_TO_QUIT;
                    needToUpdateStorage = true;
                }
            }
            if (needToUpdateStorage) {
                mLogger.info("Removing groups from local storage.");
                mPushService.getSharedPreferences(
                        GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                        .commit();
            }
        }
        return needToUpdateStorage;
    }
}
