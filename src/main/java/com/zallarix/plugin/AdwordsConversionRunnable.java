/*
 * When run, passes the application context of the shared AnalyticsAdwords activity and the wrapped
 * object's conversionId to an external static call.
 */
package com.zallarix.plugin;

class AdwordsConversionRunnable implements Runnable{
	AdwordsConversionRunnable(AnalyticsAdwords adwords) {
		this.adwords = adwords;
	}
	@Override
	public void run() {
		com.b.a.a.a_2.a(
				AnalyticsAdwords.activity.getApplicationContext(), adwords.conversionId);
	}
	final AnalyticsAdwords adwords;
}
