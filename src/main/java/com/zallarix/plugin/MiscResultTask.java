/*
 * Forwards a misc result code and data table to ShareWrapper.nativeOnMiscResult, naming the sender
 * by its runtime class name with each '.' replaced by '/'.
 */
package com.zallarix.plugin;

import java.util.Hashtable;

final class MiscResultTask implements Runnable {
    final InterfaceShare share;
    final int resultCode;
    final Hashtable data;

    MiscResultTask(InterfaceShare share, int resultCode, Hashtable data){
        this.share = share;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run(){
        ShareWrapper.nativeOnMiscResult(share.getClass().getName().replace('.', '/'), resultCode, data);
    }
}
