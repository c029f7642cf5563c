/*
 * Attaches a PhoneStateListener (d$a) to the system TelephonyManager to watch cell location and
 * signal strength. a(Context, d$c) starts listening and a() stops it. Both run under the lock h
 * and use the flag f, so repeated starts return true and repeated stops do nothing. b() hands out
 * a copy of the neighbouring-cell list g taken under the separate lock i. The flag j stops a
 * second d$1 worker from starting while one is pending.
 */
package com.tencent.map.b;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.LinkedList;
import java.util.List;

public final class d_2
{

    public d_2()
    {
        a = null;
        b = null;
        c = null;
        d = null;
        e = null;
        f = false;
        g = new LinkedList<NeighboringCellInfo>();
        h = new byte[0];
        i = new byte[0];
        j = false;
    }
    
    /**
     * Takes the first three digits of the network operator as the country code. For example,
     * "46000" gives 460. A string that is null, too short or not numeric gives -1, except that
     * phone type 2 (CDMA) gives 0 instead.
     */
    private int a(int phoneType)
    {
        String simOperator = b.getNetworkOperator();
        int mcc = -1;
        if(simOperator != null && simOperator.length() >= 3)
            try
            {
                mcc = Integer.valueOf(simOperator.substring(0, 3)).intValue();
            }
            catch(Exception ex)
            {
                mcc = -1;
            }
        if(phoneType == 2 && mcc == -1)
            mcc = 0;
        return mcc;
    }

    /**
     * The boolean argument is ignored: j is always cleared and false is returned, which lets
     * access$3100 start a new worker.
     */
    static boolean access$2900(d_2 scanner, boolean value)
    {
        scanner.j = false;
        return false;
    }

    static void access$3100(d_2 scanner)
    {
        // Setting j before starting the thread means a second call makes no new d$1 until
        // access$2900 clears the flag.
        if(!scanner.j)
        {
            scanner.j = true;
            new d$1(scanner).start();
        }
    }

    public final void a()
    {
        synchronized(h)
        {
            if(f)
            {
                if(b != null && c != null)
                    try
                    {
                        // Passing 0 as the event mask removes every subscription for the listener;
                        // f ends false even if this throws.
                        b.listen(c, 0);
                    }
                    catch(Exception _ex)
                    {
                        f = false;
                    }
                f = false;
            }
        }
    }

    public final boolean a(Context ct, d$c cb)
    {
        synchronized(h)
        {
            // A start that is already active returns true without replacing the context, callback
            // or listener.
            if(f)
                return true;
            if(ct == null || cb == null)
                return false;
            a = ct;
            d = cb;
            try
            {
                b = (TelephonyManager)a.getSystemService("phone");
                if(b == null)
                    return false;
                int phoneType = b.getPhoneType();
                // The country code and phone type are computed once here and passed into the
                // listener when it is built.
                int mcc = a(phoneType);
                c = new d$a(this, mcc, phoneType);
                if(c == null)
                    return false;
                // 18 = cell location (16) | signal strength (2)
                b.listen(c, 18);
            }
            catch(Exception _ex)
            {
                return false;
            }
            f = true;
        }
        return f;
    }

    public final List<NeighboringCellInfo> b()
    {
        // A null g gives null, not an empty list. Otherwise the caller gets its own list and can
        // read it without holding lock i.
        List<NeighboringCellInfo> list = null;
        synchronized(i)
        {
            if(g != null)
            {
                list = new LinkedList<NeighboringCellInfo>();
                list.addAll(g);
            }
        }
        return list;
    }

    private Context a;
    TelephonyManager b;
    private d$a c;
    d$c d;
    d$b e;
    private boolean f;
    List<NeighboringCellInfo> g;
    /**
     * Lock for starting and stopping, separate from i so that b() never waits on a start or stop.
     */
    private byte h[];
    byte i[];
    /**
     * Set while a d$1 worker is pending, and cleared through access$2900.
     */
    boolean j;
}
