package com.bradaria.sdkplay.open.usual.callback;

/**
 * Result of a user info change; success carries no data at all.
 */
public interface IIceModifyUserInfo {
	
	
	/**
	 * 信息修改成功
	 */
	void succeed();
	
	/**
	 * 信息修改失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
	
	
}
