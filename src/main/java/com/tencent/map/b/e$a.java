/*
 * Receives GPS status events and location fixes for an e_2 and writes into that e_2's fields.
 * Status events set bits in i and recount satellites through b(). Each fix that passes the range
 * checks stamps the time in j, recounts, and wraps the location with the counts l and m, the bits
 * i and the time j in an e$b, which goes to the callback e. Provider on/off events for "gps" reset
 * i and report it through e.
 */
package com.tencent.map.b;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class e$a
    implements GpsStatus.Listener, LocationListener
{

    public final void onGpsStatusChanged(int status)
    {
        switch(status)
        {
        // GPS_EVENT_STARTED sets bit 1 and GPS_EVENT_FIRST_FIX (3) sets bit 2; every event, known
        // or not, then recounts satellites.
        case 1:
            a.i = a.i | 1;
            break;
        case 2:
            a.i = a.i | 0;
            break;
        case 3:
            a.i = a.i | 2;
            break;
        default:
            break;
        }
        a.b();
    }

    public final void onLocationChanged(Location location)
    {
        boolean valid;
        valid = false;
        if(location == null)
            return;
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // Reject known placeholder coordinates, near-zero values and out-of-range values
        if(lat == 29.999998211860657D || lng == 103.99999916553497D)
            valid = false;
        else
        if(Math.abs(lat) < 1.0000000000000001E-008D)
        {
            valid = false;
        } else
        {
            double d1 = Math.abs(lng);
            valid = false;
            // A longitude whose absolute value is under 1e-8 leaves valid false. For example,
            // latitude 45 with longitude 200 fails the last range check.
            if(!(d1 < 1.0000000000000001E-008D))
                if(lat < -90D)
                    valid = false;
                else
                if(lat > 90D)
                    valid = false;
                else
                if(lng < -180D)
                    valid = false;
                else
                if(lng > 180D)
                    valid = false;
                else
                    valid = true;
        }
        
        if(!valid)
            return;
        a.j = System.currentTimeMillis();
        // The recount runs before e$b is built, so the snapshot carries the counts for this fix.
        a.b();
        a.i = a.i | 2;
        a.f = new e$b(a, location, a.l, a.m, a.i, a.j);
        if(a.e != null)
            a.e.a(a.f);
    }

    public final void onProviderDisabled(String s)
    {
    	try 
    	{
	        if(s == null || !s.equals("gps"))
	            return;
    	}
    	catch (Exception e)
    	{
    		return;
    	}
        // access$3400 zeroes m and returns 0, so both satellite counts end at zero and the cleared
        // status goes to the callback.
        a.l = e_2.access$3400(a, 0);
        a.i = 0;
        if(a.e != null)
            a.e.a(a.i);
    }

    public final void onProviderEnabled(String s)
    {
    	try 
    	{
	        if(s == null || !s.equals("gps"))
	            return;
    	}
    	catch (Exception e)
    	{
    		return;
    	}
        // Enabling replaces any earlier bits with 4, the same value e_2 sets when the provider is
        // already on at start.
        a.i = 4;
        if(a.e != null)
            a.e.a(a.i);
    }

    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }

    private e$a(e_2 locator)
    {
        a = locator;
    }

    /**
     * The extra byte parameter gives e_2 a non-private way to reach the private constructor.
     */
    e$a(e_2 locator, byte byte0)
    {
        this(locator);
    }

    private e_2 a;
}
