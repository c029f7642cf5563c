package com.zallarix.plugin;

/**
 * Runnable that starts InMobi usage reporting for the app id, with the application context.
 */
class StartSessionTask implements Runnable{
    final InMobiAnalytics analytics;

    StartSessionTask(InMobiAnalytics analytics){
        this.analytics = analytics;
    }

    @Override
    public void run(){
        // InMobiAnalytics.activity must be set before this runs; conversionId is read when run,
        // not when queued.
        com.b.a.a.a_2.a(InMobiAnalytics.activity.getApplicationContext(), analytics.conversionId);
    }
}
