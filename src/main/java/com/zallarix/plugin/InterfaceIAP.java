package com.zallarix.plugin;

import java.util.Hashtable;

/**
 * What every payment plugin does; results go back through IAPWrapper.
 */
public interface InterfaceIAP {

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void getOrderId(String url);

    public void payForProduct(Hashtable<String, String> productInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
