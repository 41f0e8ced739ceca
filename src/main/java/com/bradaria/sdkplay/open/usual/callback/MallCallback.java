package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.MallInfo;

import java.util.ArrayList;

/**
 * Mall query result; errors arrive as a string error number and message.
 */
public interface MallCallback {

	/**
	 * 查询商城包信息成功
	 * @param info
	 * @param malls
	 */
	void succeed(String info,ArrayList<MallInfo> malls);
	
	/**
	 * 查询商城失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
