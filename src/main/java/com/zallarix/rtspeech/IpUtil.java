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
            String[] tmp = ipstr.split("\\.");
            // Parts above 255 are not rejected and carry into higher positions.
            if(tmp.length == 4) {
                long temp;
                temp = 256L * 256 * 256 * Long.parseLong(tmp[0]);
                temp += 256L * 256 * Long.parseLong(tmp[1]);
                temp += 256L * Long.parseLong(tmp[2]);
                temp += Long.parseLong(tmp[3]);

                temp = temp >>> 0;

                return temp;
            }
        }catch(NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        return 0L;
    }
}
