/*
 * Graph request callback for deleting a request. It logs the raw response and error through
 * ShareFacebook, then writes to the engine log either the error code and message or a success line
 * with the stored requestId.
 */
package com.zallarix.plugin;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.evtevel.lib.Cocos2dxHelper;

final class DeleteRequestCallback implements GraphRequest.Callback{
	final String requestId;
	DeleteRequestCallback(String requestId) {
		this.requestId = requestId;
	}
	@Override
	public void onCompleted(GraphResponse response) {
		ShareFacebook.LogD("ShareFacebook->deleteRequest:"
				+response.getRawResponse()+response.getError());
		if (response.getError() != null) {
			Cocos2dxHelper.LogToEngine("ShareFacebook->deleteRequest:"
					+"Error:code:"+response.getError().getErrorCode()
					+";msg:"+response.getError().getErrorMessage());
		} else {
			Cocos2dxHelper.LogToEngine("ShareFacebook->deleteRequest:"
					+"Suceess! requestId:"+this.requestId);
		}
	}

}
