/*
 * Turns a dotted IPv4 string into its numeric value as a long, returning 0 for null or unparseable
 * input.
 */
package com.zallarix.rtspeech;

import android.util.Log;

class IpUtil {

    public static long getIpLongFromString(String ipstr) {
        if(ipstr == null) {
            Log.e("zallarix", "getIpLongFromString ipstr = null");
            return 0;
        }

        try {
            Log.d("IpUtil::getIpLongFromString", ipstr);
            ipstr = ipstr.replaceAll("[^0-9\\.]", "");
            Log.d("IpUtil::getIpLongFromString2", ipstr);
            String[] parts = ipstr.split("\\.");
            if(parts.length == 4) {
                long ipLong;
                ipLong = 256L * 256 * 256 * Long.parseLong(parts[0]);
                ipLong += 256L * 256 * Long.parseLong(parts[1]);
                ipLong += 256L * Long.parseLong(parts[2]);
                ipLong += Long.parseLong(parts[3]);

                return ipLong;
            }
        }catch(NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        return 0L;
    }
}
