package com.zallarix.plugin;

/**
 * Runnable that stops Adwords usage reporting for the conversion id, with the application context.
 */
class AdwordsStopSessionTask implements Runnable{
    final AnalyticsAdwords adwords;

    AdwordsStopSessionTask(AnalyticsAdwords adwords){
        this.adwords = adwords;
    }

    @Override
    public void run(){
        // AnalyticsAdwords.activity is static and must be set before this runs. The application
        // context is passed, not the activity.
        com.b.a.a.a_2.b(AnalyticsAdwords.activity.getApplicationContext(), adwords.conversionId);
    }
}
