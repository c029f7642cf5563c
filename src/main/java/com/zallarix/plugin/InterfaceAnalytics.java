/*
 * Contract for an analytics plugin: developer configuration, session start and stop, event
 * logging, a debug switch and version queries.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    public final static int PluginType = 2;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void startSession();

    public void stopSession();

    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
