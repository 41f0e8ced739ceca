/*
 * Generic callback that carries a code and message on success, or an error on failure.
 */
package com.bradaria.sdkplay.open.usual.callback;

public interface BaseCallback {
	
	void succeed(String code,String message);
	
	void failed(String errorNo,String errorMsg);

}
