/*
 * Chooses between a query for specific products and a query for all products, and sends either one
 * through billing setup when billing isn't initialized. The ids are passed along so the init
 * callback can query them after setup.
 */
package com.zallarix.plugin;

final class GooglePlayQueryTask implements Runnable {

	final String[] productIds;
	
	GooglePlayQueryTask(String[] productIds)
	{
		this.productIds = productIds;
	}
	
	//productIds为null或者为空数组的时候，表示查询所有产品，否则查询指定产品
	@Override
	public void run() {
			if(productIds != null && productIds.length > 0)
		{
			if (!IAPGooglePlay.isInitilized)
			{
				IAPGooglePlay.initAndCallFunc(IAPGooglePlay.FUNCTION_QUERY,productIds,null) ;
			}
			else
			{
				IAPGooglePlay.query(productIds);
			}
		}
		else
		{
			//productIds为null或者为空数组的时候，表示查询所有产品
			if (!IAPGooglePlay.isInitilized)
			{
				IAPGooglePlay.initAndCallFunc(IAPGooglePlay.FUNCTION_QUERY_ALL,productIds,null) ;
			}
			else
			{
				IAPGooglePlay.queryAll();
			}		
		}
	}
}
