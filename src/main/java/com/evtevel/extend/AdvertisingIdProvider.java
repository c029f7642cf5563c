package com.evtevel.extend;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the advertising ID from Google Play services' identifier service over its binder, without
 * the Play services library. The result pairs the ID (getName) with the limit-ad-tracking flag.
 */
public final class AdvertisingIdProvider
{
	/**
	 * Blocks until the service answers, so it must not run on the main thread, which delivers the
	 * connection. Without Play services the package lookup throws NameNotFoundException.
	 */
	public static NamedFlag getAdvertisingIdInfo(final Context context) throws Exception
	{
		// This is only a presence check and the package info is not used. It throws before any
		// bind is tried.
		context.getPackageManager().getPackageInfo("com.google.android.gms", 0);

		final BinderWaiter connection = new BinderWaiter();
		final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// When bindService returns false no connection will come, so there is nothing to unbind.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			throw new java.io.IOException("Google Play services connection failed");
		}
		try
		{
			final IBinder binder = connection.takeBinder();
			// transaction 1 is getId, transaction 2 is isLimitAdTrackingEnabled(true)
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String id;
			try
			{
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				// This rethrows a failure the service reported before the reply is read.
				reply.readException();
				id = reply.readString();
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
			// The first pair of parcels was recycled and must not be reused, so fresh ones are
			// taken.
			data = Parcel.obtain();
			reply = Parcel.obtain();
			boolean limitAdTracking;
			try
			{
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(1);
				binder.transact(2, data, reply, 0);
				reply.readException();
				limitAdTracking = reply.readInt() != 0;
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
			return new NamedFlag(id, limitAdTracking);
		}
		finally
		{
			// Unbinds on every path once the bind succeeded, including a failed transaction.
			context.unbindService(connection);
		}
	}
}
