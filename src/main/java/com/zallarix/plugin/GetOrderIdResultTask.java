/*
 * Carries an order-ID result to the native layer, naming the IAP plugin by its class name in slash
 * form, e.g. a.b.C becomes a/b/C.
 */
package com.zallarix.plugin;

final class GetOrderIdResultTask implements Runnable {

	final InterfaceIAP iap;
	final boolean success;
	final String orderId;
	
	GetOrderIdResultTask(InterfaceIAP iap, boolean success, String orderId)
	{
		this.iap = iap;
		this.success = success;
		this.orderId = orderId;
	}
	
	@Override
	public void run() {
		//将获取订单号的结果回调给native层
		IAPWrapper.nativeOnGetOrderIdResult(
						iap.getClass().getName().replace('.', '/'),
						success, orderId);
	}
}
