package com.zallarix.plugin;

/**
 * Runnable that initializes Adwords with the conversion id.
 */
class AdwordsInitTask implements Runnable{
    final AnalyticsAdwords adwords;

    AdwordsInitTask(AnalyticsAdwords adwords){
        this.adwords = adwords;
    }

    @Override
    public void run(){
        com.b.a.a.a_2.b(AnalyticsAdwords.activity.getApplicationContext(), adwords.conversionId);
    }
}
