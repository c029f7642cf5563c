/*
 * Runnable whose run only calls the static IAPAlipay.initHandler.
 */
package com.zallarix.plugin;

class IAPAlipayTask implements Runnable{
    final IAPAlipay alipay;

    IAPAlipayTask(IAPAlipay alipay){
        this.alipay = alipay;
    }

    @Override
    public void run(){
        IAPAlipay.initHandler();
    }
}
