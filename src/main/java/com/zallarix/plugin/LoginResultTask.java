/*
 * Forwards a login result code and data to ShareWrapper.nativeOnLoginResult, naming the sender by
 * its runtime class with dots turned into slashes, so a.b.C becomes a/b/C.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

final class LoginResultTask implements Runnable {
    final InterfaceShare share;
    final int resultCode;
    final Hashtable loginData;

    LoginResultTask(InterfaceShare share, int resultCode, Hashtable loginData){
        this.share = share;
        this.resultCode = resultCode;
        this.loginData = loginData;
    }

    @Override
    public void run(){
        ShareWrapper.nativeOnLoginResult(share.getClass().getName().replace('.', '/'), resultCode, loginData);
    }
}
