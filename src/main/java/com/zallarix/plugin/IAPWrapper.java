/*
 * Moves order-id and pay results from the plugins onto the GL thread by wrapping them in tasks for
 * PluginWrapper.runOnGLThread. The native methods take a class name, a flag or code, and a
 * message.
 */
package com.zallarix.plugin;

public class IAPWrapper {

    public static void notifyOrderIdResult(InterfaceIAP instance, final boolean success,
            final String result) {
        PluginWrapper.runOnGLThread(new GetOrderIdResultTask(instance, success, result));
    }

    public static void notifyPayResult(InterfaceIAP instance, final int result, final String msg) {
        PluginWrapper.runOnGLThread(new PayResultTask(instance, result, msg));
    }
    
    
    static native void nativeOnGetOrderIdResult(String className, boolean success, String result);

    static native void nativeOnPayResult(String className, int result, String msg);
}
