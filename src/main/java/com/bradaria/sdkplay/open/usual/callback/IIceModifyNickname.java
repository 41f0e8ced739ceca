/*
 * Adds a closed notice to the success and failure callbacks for user info changes.
 */
package com.bradaria.sdkplay.open.usual.callback;

public interface IIceModifyNickname extends IIceModifyUserInfo{

	
	/**
	 * 关闭页面
	 */
	void closed();
}
