/*
 * The parcels carry values without names. Any change to a signature here must be matched, in the
 * same order, in ServiceManagerProxy's writes and ServiceBase's reads.
 */
package com.zallarix.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.zallarix.speech.core.MyHashMap;

/**
 * The voice chat service's binder interface: ServiceManagerProxy sends each method as a
 * transaction (codes 1 to 15 in the order below), ServiceBase reads it on the service side.
 */
interface IServiceManager extends IInterface {

    /**
     * Checked by ServiceBase's enforceInterface before any argument is read.
     */
    String DESCRIPTOR = "com.zallarix.core.IServiceManager";

    /**
     * Sent behind a 1 or 0 presence flag, so a null map can be told apart from an empty one.
     */
    MyHashMap getAllFriendSpeakLevel() throws RemoteException;

    int[] querySayingList() throws RemoteException;

    void startCallForGame(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) throws RemoteException;

    void stopCall() throws RemoteException;

    void pauseCall(boolean pause) throws RemoteException;

    void resumeCall(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) throws RemoteException;

    void adjustSelfVolume(float vol) throws RemoteException;

    /**
     * isEnable reaches ServiceBase as an int, and any nonzero value counts as true.
     */
    void adjustUidVolume(boolean isEnable, int uid, float vol) throws RemoteException;

    float getMyVolume() throws RemoteException;

    int getTxLevelOfMy() throws RemoteException;

    void switchVideo(boolean isSwitch) throws RemoteException;

    void switchSpeaker(boolean isSwitch) throws RemoteException;

    void switchMute(boolean isSwitch) throws RemoteException;

    int getAuthStatus() throws RemoteException;

    void setLogPath(String log) throws RemoteException;
}
