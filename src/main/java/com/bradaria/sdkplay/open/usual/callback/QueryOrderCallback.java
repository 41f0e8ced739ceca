package com.bradaria.sdkplay.open.usual.callback;

import java.util.ArrayList;

/**
 * Success passes a list of strings; failure passes an error number and message.
 */
public interface QueryOrderCallback {

	/**
	 * 成功
	 * @param list
	 */
	void succeed(ArrayList<String> list);
	
	/**
	 * 失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
