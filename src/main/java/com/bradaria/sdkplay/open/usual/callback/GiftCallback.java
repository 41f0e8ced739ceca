package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.PropInfo;

import java.util.List;

/**
 * 赠送礼物信息
 *
 */
public interface GiftCallback {
	/**
	 * 领取成功
	 */
	void succeed(List<PropInfo> props);
	
	/**
	 * 领取失败
	 * @param errorNo 错误码
	 * @param errorMsg 错误信息
	 */
	void failed(String errorNo,String errorMsg);

	/**
	 * 关闭对话框
	 */
	void closed();
}
