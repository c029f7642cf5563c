package com.zallarix.plugin;

/**
 * Runnable that stops InMobi usage reporting for the app id, with the application context.
 */
class StopSessionTask implements Runnable{
    final InMobiAnalytics analytics;

    StopSessionTask(InMobiAnalytics analytics){
        this.analytics = analytics;
    }

    @Override
    public void run(){
        // Uses the same conversionId as StartSessionTask; InMobiAnalytics.activity must still be
        // set.
        com.b.a.a.a_2.b(InMobiAnalytics.activity.getApplicationContext(), analytics.conversionId);
    }
}
