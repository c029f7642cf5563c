/*
 * Forwards a share result code and message to ShareWrapper.nativeOnShareResult. The sender is
 * named by its runtime class name in slash form, so subclasses report under their own name.
 */
package com.zallarix.plugin;

final class ShareResultTask implements Runnable{
    final InterfaceShare share;
    final int resultCode;
    final String message;

    ShareResultTask(InterfaceShare share, int resultCode, String message){
        this.share = share;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public void run(){
        String className = share.getClass().getName().replace('.', '/');
        ShareWrapper.nativeOnShareResult(className, resultCode, message);
    }
}
