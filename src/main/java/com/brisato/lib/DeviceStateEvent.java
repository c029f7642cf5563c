/*
 * Carries a list of BTDevice entries across a Parcel: writeToParcel writes the list with
 * writeTypedList, and the Parcel constructor reads it back with BTDevice.CREATOR in the same
 * order.
 */
package com.brisato.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceStateEvent implements Parcelable{
	 public static final Parcelable.Creator CREATOR = new DeviceStateCreator();
	 protected List devices;
	 
	 public DeviceStateEvent() {
		 super();
		 devices = new ArrayList();
	 }
	 
	public DeviceStateEvent(Parcel parcel) {
		// The list has to exist before readTypedList fills it, so the no-argument constructor runs
		// first.
		this();
		parcel.readTypedList(devices, BTDevice.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeTypedList(devices);
	}
}
