package com.zallarix.pushservice.sdk.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.provider.Settings.Secure;

import com.b.b.j;
import com.d.a.af;
import com.d.a.ai;
import com.d.a.ak;
import com.d.a.am;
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

import org.c.c_2;

public class GlobalDeviceManager {
    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ENCRYPTION_KEY = "encryption_key";
    public static final String KEY_GROUPS = "key_groups";
    public static final String KEY_FORCE_SYNC = "force_sync";
    private static c_2 mLogger = LogProxy.getLogger(GlobalDeviceManager.class);
    boolean isReady;
    ZallarixDNSClient mZallarixDNSClient;
    String deviceName;
    String deviceId;
    String encryptionKey;
    Map<String, GroupInfo> groups;
    ZallarixPushService mPushService;
    private SharedPreferences mSharedPreferences;

    public BoundApplicationInfo getRegisteredDeviceInfo(String packageName) {
        BoundApplicationInfo info = new BoundApplicationInfo();
        info.deviceId = deviceId;
        return info;
    }

    public GlobalDeviceManager(ZallarixPushService service) {
        mPushService = service;
        isReady = false;
        groups = new ConcurrentHashMap<>();
        mZallarixDNSClient = new ZallarixDNSClient(new DNSClientConfig(), mPushService);
    }

    public boolean recoverData() throws IOException {
        if (mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean(KEY_FORCE_SYNC, false)
                || !recoverFromSharedPreference()) {
            if (recoverFromNetwork()) {
                isReady = true;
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

    public void shouldReloadDataFromStorage() {
        isReady = false;
    }

    public void shouldReloadDataFromNetwork() {
        isReady = false;
        mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(KEY_FORCE_SYNC,true).commit();
    }

    private boolean recoverFromSharedPreference() {
        mSharedPreferences = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS);
        if (mSharedPreferences.contains(KEY_DEVICE_ID)) {
            deviceId = mSharedPreferences.getString(KEY_DEVICE_ID, null);
            encryptionKey = mSharedPreferences.getString(KEY_ENCRYPTION_KEY, null);
            String groupsData = mSharedPreferences.getString(KEY_GROUPS, null);
            if (groupsData != null) {
                Map<String, GroupInfo> temp = GroupInfo.parse(groupsData);
                groups.putAll(temp);
            }
        }
        if (deviceId != null && encryptionKey != null) {
            mLogger.f("Basic Push data is recovered from local storage.");
            return true;
        } else {
            mLogger.f("Basic Push data is not found in local storage. Will connect internet to obtain.");
            return false;
        }
    }

    private boolean recoverFromNetwork() throws IOException {
        String serialNo = Build.SERIAL;
        deviceName = Secure.getString(mPushService.getContentResolver(), Secure.ANDROID_ID) + "_" + serialNo;
        af client = ZallarixHttpClient.getClient();
        client.a(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
        client.b(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
        ai req = new ak().a(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_REGISTER_DEVICE) + "?deviceName=" + deviceName).a();
        String jsonData = client.a(req).a().f().e();
        j parser = new j();
        APIRegisterResponse resp = parser.a(jsonData, APIRegisterResponse.class);
        if (resp != null) {
            deviceId = resp.deviceId;
            encryptionKey = resp.encryptionKey;
            Map<String, GroupInfo> newSubscribedGroup = new HashMap<>();
            if (resp.groups != null) {
                for (int i = 0; i < resp.groups.length; i++) {
                    GroupInfo info = new GroupInfo(
                            resp.groups[i].id,
                            4,
                            resp.groups[i].encryptionKey);
                    newSubscribedGroup.put(info.id, info);
                    groups.put(info.id ,info);
                }
                // groups no longer reported by the server are marked as quit
                for (Map.Entry<String ,GroupInfo> entry : groups.entrySet()) {
                    if (!newSubscribedGroup.containsKey(entry.getKey())) {
                        groups.get(entry.getKey()).status = 5;
                    }
                }
            }
            Editor editor = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME,
                    Context.MODE_MULTI_PROCESS).edit();
            editor.putString(KEY_ENCRYPTION_KEY, encryptionKey);
            editor.putString(KEY_DEVICE_ID, deviceId);
            editor.putString(KEY_GROUPS, GroupInfo.serialize(groups));
            editor.commit();

            mLogger.f("Basic Push data is recovered from network.");
            PushSettings.resetWakeUpNetworkRetryInterval();
            return true;
        } else {
            mLogger.f("Basic Push data failed to recover from network. Will retry when network is available.");
            return false;
        }
    }

    private void sendBoundApplicationInfo(String packageName) {
        mLogger.f("Sending bound info to " + packageName);
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("BOUNDED_APPLICATION_INFO",
                mPushService.mGlobalDeviceManager.getRegisteredDeviceInfo(packageName));
        intent.setPackage(packageName);
        mPushService.sendBroadcast(intent);
    }

    private void onSuccessRecover() {
        if (mPushService.queuedBindingApplicationPackages.size() == 0) {
            return;
        }
        for (String packageName : mPushService.queuedBindingApplicationPackages) {
            sendBoundApplicationInfo(packageName);
        }
        mPushService.queuedBindingApplicationPackages.clear();
    }

    public void bindApplication(String packageName) {
        if (isReady) {
            sendBoundApplicationInfo(packageName);
        } else {
            mPushService.queuedBindingApplicationPackages.add(packageName);
        }
    }

    private void syncGroupSubscription() throws IOException {
        mLogger.f("Start syncing group subscription.");
        af client = ZallarixHttpClient.getClient();
        client.a(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
        client.b(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            GroupInfo groupInfo = iterator.next().getValue();
            // status 1: join pending, 2: quit pending, 4: subscribed, 5: quit
            if ((groupInfo.status == 4)
                    || groupInfo.status == 5) {
                continue;
            }
            ai req = null;
            switch (groupInfo.status) {
                case 1:
                    req = new ak().a(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_JOIN_GROUP)
                            + "?deviceId=" + deviceId + "&groupId=" + groupInfo.id).a();
                    break;
                case 2:
                    req = new ak().a(mZallarixDNSClient.resolveUrl(PushSettings.API_URL_QUIT_GROUP)
                            + "?deviceId=" + deviceId + "&groupId=" + groupInfo.id).a();
                    break;
            }
            if (req != null) {
                am resp = client.a(req).a();
                j parser = new j();
                switch (groupInfo.status) {
                    case 1:
                        APIJoinGroupResponse response = parser.a(
                                resp.f().e(), APIJoinGroupResponse.class);
                        if (response.success) {
                            mLogger.f("Successfully joined group: " + response.id);
                            groupInfo.encryptionKey = response.encryptionKey;
                            groupInfo.status = 4;
                        } else {
                            iterator.remove();
                            mLogger.g("Failed to join group: " + groupInfo.id + ", error: " + response.error);
                        }
                        break;
                    case 2:
                        APIQuitGroupResponse response2 = parser.a(
                                resp.f().e(), APIQuitGroupResponse.class);
                        if (response2.success) {
                            mLogger.f("Successfully quit group: " + response2.id);
                            groupInfo.status = 5;
                        } else {
                            mLogger.d("Failed to quit group: " + groupInfo.id + ", error: " + response2.error);
                        }
                        break;
                }
                mPushService.getSharedPreferences(
                        GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                        .commit();
            }
        }
        boolean needReSync = false;
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            GroupInfo temp = entry.getValue();
            if (temp.status != 4 &&
                    temp.status != 5) {
                needReSync = true;
                break;
            }
        }
        if (needReSync) {
            mLogger.f("Group subscription changed while syncing, will sync again.");
            syncGroupSubscription();
        }
        mLogger.f("Group subscription synced");
    }

    public void clearQuitGroups() {
        Iterator<Map.Entry<String, GroupInfo>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, GroupInfo> entry = iterator.next();
            if (entry.getValue().status == 5) {
                iterator.remove();
            }
        }
        mLogger.f("Clearing quit group information.");
        mPushService.getSharedPreferences(
                GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                Context.MODE_MULTI_PROCESS).edit()
                .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                .commit();
    }

    public List<String> getQuitGroups() {
        List<String> ret = new ArrayList<>();
        for (Map.Entry<String, GroupInfo> entry : groups.entrySet()) {
            if (entry.getValue().status == 5) {
                ret.add(entry.getKey());
            }
        }
        return ret;
    }

    public boolean joinGroups(String[] groupIds) {
        boolean needToUpdateStorage = false;
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (!groups.containsKey(groupIds[i])) {
                    GroupInfo groupInfo = new GroupInfo(groupIds[i], 1, null);
                    groups.put(groupInfo.id, groupInfo);
                    needToUpdateStorage = true;
                }
            }
            if (needToUpdateStorage) {
                mLogger.f("Adding groups to local storage.");
                mPushService.getSharedPreferences(
                        GlobalDeviceManager.PREFERENCE_STORAGE_NAME,
                        Context.MODE_MULTI_PROCESS).edit()
                        .putString(GlobalDeviceManager.KEY_GROUPS, GroupInfo.serialize(groups))
                        .commit();
            }
        }
        return needToUpdateStorage;
    }

    public boolean quitGroups(String[] groupIds) {
        boolean needToUpdateStorage = false;
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (groups.containsKey(groupIds[i])) {
                    groups.get(groupIds[i]).status = 2;
                    needToUpdateStorage = true;
                }
            }
            if (needToUpdateStorage) {
                mLogger.f("Removing groups from local storage.");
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
