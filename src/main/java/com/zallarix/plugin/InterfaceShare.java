/*
 * Contract for share plugins: each call takes string maps of keys and parameters and returns
 * nothing, so share, login and misc outcomes arrive later and never as return values.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

/**
 * What every share plugin does; results go back through ShareWrapper.
 */
public interface InterfaceShare {

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void share(Hashtable<String, String> shareInfo);

    public void login(Hashtable<String, String> loginInfo);

    public void logout();

    public void doMiscFunc(Hashtable<String, String> params);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
