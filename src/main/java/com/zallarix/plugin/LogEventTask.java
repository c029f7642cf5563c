package com.zallarix.plugin;

import java.util.Hashtable;

/**
 * Runnable that reports one InMobi conversion for the app id with the event's label and value;
 * it is repeatable unless isRepeatable is "0", as in AdwordsLogEventTask.
 */
class LogEventTask implements Runnable{
    final InMobiAnalytics analytics;
    final Hashtable<String, String> params;

    LogEventTask(InMobiAnalytics analytics, Hashtable<String, String> params){
        this.analytics = analytics;
        this.params = params;
    }

    @Override
    public void run(){
        // InMobiAnalytics.activity is static and must be set first. A missing "isRepeatable"
        // counts as repeatable. A missing label or value is passed as null.
        com.b.a.a.b_2.a(InMobiAnalytics.activity.getApplicationContext(), analytics.conversionId,
                params.get("label"), params.get("value"), !"0".equals(params.get("isRepeatable")));
    }
}
