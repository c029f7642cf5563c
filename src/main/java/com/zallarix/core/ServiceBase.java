/*
 * Each code from 1 to 15 selects one method. Arguments are read from data in a fixed order. The
 * reply holds writeNoException, followed by the result if the method has one.
 */
package com.zallarix.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zallarix.speech.core.MyHashMap;

/**
 * Service side of IServiceManager: reads each transaction ServiceManagerProxy sends and calls the
 * method ServiceAdapter implements, then writes the result back.
 */
abstract class ServiceBase extends Binder implements IServiceManager {

    ServiceBase() {
        // Lets queryLocalInterface return this object to callers in the same process that ask for
        // DESCRIPTOR.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside 1 to 15 go to Binder, which answers the interface query itself.
        if (code < 1 || code > 15) {
            // INTERFACE_TRANSACTION and the other system codes, or a code this interface lacks
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's interface token is not DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: {
                MyHashMap _result = this.getAllFriendSpeakLevel();
                reply.writeNoException();
                // The leading 1 or 0 tells the reader whether a map follows, so a null result
                // still parses.
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case 2: {
                int[] _result = this.querySayingList();
                reply.writeNoException();
                // Parcel writes a null array as length -1.
                reply.writeIntArray(_result);
                return true;
            }
            case 3:
                // Reads go int, long, int, int, string, int, int, int, string. One read out of
                // order shifts every later value.
                this.startCallForGame(data.readInt(), data.readLong(), data.readInt(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readString());
                break;
            case 4:
                this.stopCall();
                break;
            case 5:
                // Booleans travel as ints: any nonzero value is true.
                this.pauseCall(data.readInt() != 0);
                break;
            case 6:
                this.resumeCall(data.readInt(), data.readLong(), data.readInt(), data.readInt(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readString());
                break;
            case 7:
                this.adjustSelfVolume(data.readFloat());
                break;
            case 8:
                this.adjustUidVolume(data.readInt() != 0, data.readInt(), data.readFloat());
                break;
            case 9: {
                float _result = this.getMyVolume();
                reply.writeNoException();
                reply.writeFloat(_result);
                return true;
            }
            case 10: {
                int _result = this.getTxLevelOfMy();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 11:
                this.switchVideo(data.readInt() != 0);
                break;
            case 12:
                this.switchSpeaker(data.readInt() != 0);
                break;
            case 13:
                this.switchMute(data.readInt() != 0);
                break;
            case 14: {
                int _result = this.getAuthStatus();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 15:
                this.setLogPath(data.readString());
                break;
        }
        // the methods without a result
        reply.writeNoException();
        return true;
    }
}
