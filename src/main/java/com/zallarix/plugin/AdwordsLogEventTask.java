/*
 * Reads the label, value and isRepeatable entries from a parameter table and passes them to
 * com.b.a.a.b_2.a, together with the AnalyticsAdwords conversion id and the application context. A
 * bad table is logged, and the event still goes out with whatever was read. A null
 * AnalyticsAdwords.activity is logged and the call is skipped.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

class AdwordsLogEventTask implements Runnable{
    final AnalyticsAdwords adwords;
    final Hashtable params;

    AdwordsLogEventTask(AnalyticsAdwords adwords, Hashtable params){
        this.adwords = adwords;
        this.params = params;
    }

    @Override
    public void run(){
        boolean isRepeatable = true;
        String label = "";
        String value = "";
        try {
            label = (String) params.get("label");
            value = (String) params.get("value");
            String isrep = (String) params.get("isRepeatable");
            // Only the string "0" clears the flag. "1" and a missing entry both keep it true, and
            // "x" throws NumberFormatException into the handler below.
            if (isrep != null && Integer.parseInt(isrep) == 0) {
                isRepeatable = false;
            }
        }catch (Exception e){
            AnalyticsAdwords.LogE("Developer info is wrong!", e);
            Cocos2dxHelper.nativeLogToEngine("AnalyticsAdwords-->logEvent:paramMap info is wrong:" + e.toString());
            isRepeatable = true;
        }

        if(AnalyticsAdwords.activity == null){
            Cocos2dxHelper.nativeLogToEngine("AnalyticsAdwords-->logEvent:mContext is null!");
        }else {
            com.b.a.a.b_2.a(AnalyticsAdwords.activity.getApplicationContext(), adwords.conversionId, label, value, isRepeatable);
        }
    }
}
