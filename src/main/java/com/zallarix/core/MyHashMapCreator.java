/*
 * Parcelable creator that rebuilds a MyHashMap by passing the parcel to MyHashMap's parcel
 * constructor, and makes empty typed arrays for bulk unparceling.
 */
package com.zallarix.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.zallarix.speech.core.MyHashMap;

class MyHashMapCreator implements Parcelable.Creator {

    // 读取 MyHashMap，返回 map 类型
    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createMap(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.createMapArray(size);
    }

    /**
     * The read order inside the MyHashMap constructor must match the order MyHashMap writes
     * itself.
     */
    public MyHashMap createMap(Parcel parcel) {
        return new MyHashMap(parcel);
    }

    public MyHashMap[] createMapArray(int size) {
        return new MyHashMap[size];
    }
}
