/*
 * Subscribes to GPS location updates (every 1000 ms, with no minimum distance) and to GPS status
 * events through an e$a, and keeps the state that e$a updates. That state is status bits (i), last
 * fix time (j), satellites seen (l) and satellites used in a fix (m). a(e$c, Context) starts the
 * subscription and a() removes it. Both are synchronized on h and use the flag g, so repeated
 * calls are harmless.
 */
package com.tencent.map.b;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Iterator;

public final class e_2
{

    public e_2()
    {
        a = null;
        c = null;
        e = null;
        f = null;
        g = false;
        h = new byte[0];
        i = 1024;
        j = 0L;
        k = false;
        l = 0;
        m = 0;
    }

    /**
     * Counts from zero on each call: l counts satellites seen and m counts those used in a fix.
     * Because the loop only checks that l has not gone past maxSatellites, counting stops after l
     * exceeds that value.
     */
    final void b()
    {
        m = 0;
        l = 0;
        GpsStatus gpsStatus = b.getGpsStatus(null);
        if(gpsStatus == null)
            return;
        int maxSatellites = gpsStatus.getMaxSatellites();
        Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
        if(iterator == null)
            return;
        while(iterator.hasNext() && l <= maxSatellites) 
        {
            l++;
            if(iterator.next().usedInFix())
                m++;
        }
        return;
    }

    /**
     * The argument is ignored; m is cleared and 0 is returned, so e$a can clear l in the same
     * statement.
     */
    static int access$3400(e_2 locator, int value)
    {
        locator.m = 0;
        return 0;
    }

    public final void a()
    {
        synchronized(h)
        {
            if(g)
            {
                if(b != null && c != null)
                {
                    b.removeGpsStatusListener(c);
                    b.removeUpdates(c);
                }
                g = false;
            }
        }
    }

    public final boolean a(e$c cb, Context ct)
    {
        synchronized(h)
        {
            if(g)
                return true;
            if(ct == null || cb == null)
                return false;
            a = ct;
            e = cb;
            e$a listener;
            try
            {
                b = (LocationManager)a.getSystemService("location");
                c = new e$a(this, (byte)0);
                if(b == null)
                    return false;
                listener = c;
            }
            catch(Exception _ex)
            {
                return false;
            }
            if(listener == null)
                return false;
            try
            {
                // Updates are requested before the status listener is added. The starting bits
                // then follow the provider state: 4 if it is enabled, 0 if not.
                b.requestLocationUpdates("gps", 1000L, 0.0F, c);
                b.addGpsStatusListener(c);
                if(b.isProviderEnabled("gps"))
                    i = 4;
                else
                    i = 0;
            }
            catch(Exception _ex)
            {
                return false;
            }
            g = true;
        }
        return g;
    }

    /**
     * Static, so every instance shares the manager set by the most recent start.
     */
    private static LocationManager b = null;
    private static float d = 0.0F;
    private Context a;
    private e$a c;
    e$c e;
    e$b f;
    private boolean g;
    private byte h[];
    /**
     * Status bits: 1024 before start, 4 or 0 after start, with bits 1 and 2 ORed in by e$a.
     */
    int i;
    /**
     * Time of the last accepted fix, in milliseconds from System.currentTimeMillis.
     */
    long j;
    private boolean k;
    int l;
    int m;

}
