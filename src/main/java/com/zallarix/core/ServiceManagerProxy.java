/*
 * Client-side binder proxy for IServiceManager that turns each interface call into a synchronous
 * transact. Each method obtains a request and a reply Parcel and writes the DESCRIPTOR token
 * first. It then writes its arguments, calls transact with a fixed code from 1 to 15 and flags 0,
 * and lets readException rethrow any exception raised by the remote side. Only after that does it
 * read the return value. Both parcels are recycled in finally blocks, so they return to the pool
 * even when transact or readException throws. The codes and the write order of the arguments are a
 * contract with the receiving stub: reordering either one makes the remote side read the wrong
 * fields.
 */
package com.zallarix.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zallarix.speech.core.MyHashMap;

/**
 * IServiceManager 的 Binder 代理，将调用通过 transact 转发到服务端
 */
class ServiceManagerProxy implements IServiceManager {

    /**
     * The remote object supplied by the caller; every method sends its transaction through it.
     */
    private IBinder binder;
    ServiceManagerProxy(IBinder binder) {this.binder = binder;}

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    // 获取所有好友的说话级别
    @Override
    public MyHashMap getAllFriendSpeakLevel() throws RemoteException {
        Parcel _data = Parcel.obtain();// 创建Parcel对象
        Parcel _reply = Parcel.obtain();
        MyHashMap _result = null;

        try {
            // The receiving side checks this token against its own descriptor before it reads any
            // arguments, so it must always be the first thing written.
            _data.writeInterfaceToken(DESCRIPTOR);// 首先写入调用接口的token字符串
            // Code 1 selects this method on the remote side; flags 0 makes the call block until
            // the reply is filled.
            this.binder.transact(1, _data, _reply, 0);
            // This has to come before any result is read, because the reply starts with an
            // exception header that is either rethrown here or skipped.
            _reply.readException();
            // The remote side writes an int flag before the map; 0 means it returned null, and
            // then nothing more follows, so the creator is not called.
            if(0 != _reply.readInt()) {
                _result = MyHashMap.CREATOR.createFromParcel(_reply);
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    // 查询正在说话的用户列表
    @Override
    public int[] querySayingList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int[] _result = null;

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(2, _data, _reply, 0);
            _reply.readException();
            // createIntArray reads a length and then that many ints; a negative length, which is
            // how a null array is written, gives back null.
            _result = _reply.createIntArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    // 开始通话
    @Override
    public void startCallForGame(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // These nine writes must match the stub's read order exactly: int, long, three ints,
            // String, three ints and a final String, mirroring the method's parameter list.
            _data.writeInt(usedServers);
            _data.writeLong(callId);
            _data.writeInt(myUid);
            _data.writeInt(plannedUids);
            _data.writeString(plannedUidgrps);
            _data.writeInt(appId);
            _data.writeInt(channelId);
            _data.writeInt(videoJoined);
            _data.writeString(feedId);
            this.binder.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 结束通话
    @Override
    public void stopCall() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 暂停通话
    @Override
    public void pauseCall(boolean pause) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Booleans are sent as ints, with 1 for true and 0 for false; the same encoding is
            // used by switchVideo, switchSpeaker, switchMute and adjustUidVolume.
            _data.writeInt(pause ? 1 : 0);
            this.binder.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 恢复通话（参数与开始通话相同）
    @Override
    public void resumeCall(int usedServers, long callId, int myUid, int plannedUids, String plannedUidgrps, int appId, int channelId, int videoJoined, String feedId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(usedServers);
            _data.writeLong(callId);
            _data.writeInt(myUid);
            _data.writeInt(plannedUids);
            _data.writeString(plannedUidgrps);
            _data.writeInt(appId);
            _data.writeInt(channelId);
            _data.writeInt(videoJoined);
            _data.writeString(feedId);
            // Same argument layout as code 3, so the service can restart a call from these values
            // when it has no client to resume.
            this.binder.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 调整自身音量
    @Override
    public void adjustSelfVolume(float vol) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeFloat(vol);
            this.binder.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 设置单个用户音量
    @Override
    public void adjustUidVolume(boolean isEnable, int uid, float vol) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Order of writes is flag, uid, volume; the receiver reads them in this order.
            _data.writeInt(isEnable ? 1 : 0);
            _data.writeInt(uid);
            _data.writeFloat(vol);
            this.binder.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 获取用户自身音量
    @Override
    public float getMyVolume() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        // It is left unassigned here because it is only read after the try succeeds; any exception
        // from transact or readException leaves the method before the return.
        float _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(9, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readFloat();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    // 获取用户自身音量 level
    @Override
    public int getTxLevelOfMy() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(10, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    // 视频开关
    @Override
    public void switchVideo(boolean isSwitch) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(isSwitch ? 1 : 0);
            this.binder.transact(11, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 切换扬声器
    @Override
    public void switchSpeaker(boolean isSwitch) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(isSwitch ? 1 : 0);
            this.binder.transact(12, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 是否静音
    @Override
    public void switchMute(boolean isSwitch) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(isSwitch ? 1 : 0);
            this.binder.transact(13, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    // 获取当前的语音授权状态
    @Override
    public int getAuthStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            this.binder.transact(14, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }

    // 设置 log 目录
    @Override
    public void setLogPath(String log) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A null path is allowed by writeString and reaches the remote side as null.
            _data.writeString(log);
            this.binder.transact(15, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }
}
