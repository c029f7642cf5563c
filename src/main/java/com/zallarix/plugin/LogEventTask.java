package com.zallarix.plugin;

/**
 * Runnable that reports one InMobi conversion for the app id; no event parameters reach it, so
 * the label and value are empty and the conversion is repeatable, as in AdwordsLogEventTask.
 */
class LogEventTask implements Runnable{
    final InMobiAnalytics analytics;

    LogEventTask(InMobiAnalytics analytics){
        this.analytics = analytics;
    }

    @Override
    public void run(){
        com.b.a.a.b_2.a(InMobiAnalytics.activity.getApplicationContext(), analytics.conversionId, "", "", true);
    }
}
