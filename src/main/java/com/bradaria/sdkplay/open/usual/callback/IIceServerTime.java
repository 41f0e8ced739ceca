/*
 * Delivers a server time as a long, or an error code and message.
 */
package com.bradaria.sdkplay.open.usual.callback;

public interface IIceServerTime {

	void failed(String errorNo,String errorMsg);
	
	void succeed(long time);
	
}
