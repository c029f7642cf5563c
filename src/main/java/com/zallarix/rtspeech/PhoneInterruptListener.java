/*
 * Forwards phone call state to the speech engine: a ringing call asks RealtimeSpeechEngineJava to
 * pause voice, and a return to idle asks it to resume. registerPhoneInterrupt attaches one
 * listener to the telephony service, only when READ_PHONE_STATE is granted, and the static
 * telephonyManager field marks that this registration is done.
 */
package com.zallarix.rtspeech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.evtevel.lib.Cocos2dxHelper;

class PhoneInterruptListener extends PhoneStateListener {

    private Context context;
    static TelephonyManager telephonyManager = null;

    public PhoneInterruptListener(Context ctx)
    {
        this.context = ctx;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Only ringing and idle are handled; the off-hook state is ignored, so answering a call
        // keeps the pause that ringing began.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Cocos2dxHelper.LogToEngine("TelephonyManager.CALL_STATE_RINGING");
                RealtimeSpeechEngineJava.static_rtOnPhoneInterrupt(1, 0);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Cocos2dxHelper.LogToEngine("TelephonyManager.CALL_STATE_IDLE");
                RealtimeSpeechEngineJava.static_rtOnPhoneInterrupt(0, 1);
                break;
        }
    }



    static boolean hasPhoneReadPermission(Context ctx)
    {
        // Any exception while querying the package manager counts as not granted.
        try
        {
            PackageManager manager = ctx.getPackageManager();
            String myPackage = ctx.getPackageName();
            Cocos2dxHelper.LogToEngine("hasPhoneRead package = " + myPackage);
            int permission = manager.checkPermission(Manifest.permission.READ_PHONE_STATE, myPackage);
            if ((PackageManager.PERMISSION_GRANTED == permission))
                return true;
            return false;
        }
        catch (Exception ee)
        {
            Cocos2dxHelper.LogToEngine("hasPhoneRead Exception = " + ee);
            return false;
        }
    }

    static void registerPhoneInterrupt(Context ctx)
    {
        // telephonyManager stays null when permission is missing, so a later call tries again;
        // once it is set, further calls do nothing. If listen throws after the manager was stored,
        // the field stays set and registration is not retried.
        if (null == telephonyManager)
        {
            if (hasPhoneReadPermission(ctx)) {
                try {
                    telephonyManager = (TelephonyManager) ctx.getSystemService(
                            Context.TELEPHONY_SERVICE);
                    PhoneInterruptListener phoneInterruptListener =
                            new PhoneInterruptListener(ctx);
                    telephonyManager.listen(
                            phoneInterruptListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (Exception ee) {
                    Cocos2dxHelper.LogToEngine("RegisterPhoneInterrupt Exception = " + ee);
                    return;
                }
            }
        }
    }
}
