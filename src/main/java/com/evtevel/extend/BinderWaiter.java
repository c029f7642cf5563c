/*
 * Passes the IBinder from onServiceConnected to a thread blocked in takeBinder, through a queue
 * that holds one item. takeBinder may be called only once per instance.
 */
package com.evtevel.extend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BinderWaiter implements ServiceConnection
{
	private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
	boolean retrieved = false;

	public void onServiceDisconnected(final ComponentName componentName)
	{
		// nothing to do when the service connection is lost
	}

	public void onServiceConnected(final ComponentName name,
					final IBinder service)
	{
		try
		{
			binderQueue.put(service);
		}
		catch (final InterruptedException ie)
		{
			// interruption is ignored
		}
	}

	public IBinder takeBinder() throws InterruptedException
	{
		if (retrieved)
		{
			throw new IllegalStateException();
		}
		// The flag is set before blocking, so a second call throws even while the first still
		// waits.
		retrieved = true;
		return binderQueue.take();
	}
}
