/*
 * Wraps an Integer-to-Integer HashMap so it can cross an Android Parcel: writeToParcel flattens
 * the map, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.zallarix.speech.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class MyHashMap implements Parcelable {

    /**
     * Stays null after the no-argument constructor until a caller assigns it.
     */
    public HashMap<Integer, Integer> map;

    public MyHashMap() {

    }

    public MyHashMap(Parcel in) {
        map = new HashMap<>();
        // A null class loader is enough here because Integer keys and values are built-in Parcel
        // types.
        in.readMap(map, null);
    }


    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(map);
    }

    public static final Parcelable.Creator<MyHashMap> CREATOR = new Parcelable.Creator<MyHashMap>() {
        @Override
        public MyHashMap createFromParcel(Parcel source) {
            return new MyHashMap(source);
        }

        @Override
        public MyHashMap[] newArray(int size) {
            return new MyHashMap[size];
        }
    };
}
