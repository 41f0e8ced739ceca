package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.User;

/**
 * 登录/绑定接口回调
 *
 */
public interface BindCallback {
	
	/**
	 * 登录/绑定成功
	 * 
	 * @param info
	 *            成功信息
	 * @param user
	 *            参数实体
	 */
	void succeed(String info, User user);

	/**
	 * 登录/绑定失败
	 * 
	 * @param errorNo
	 *            错误码
	 * @param errorMsg
	 *            错误信息
	 */
	void failed(String errorNo, String errorMsg);

	/**
	 * 登录/绑定取消
	 * 
	 * @param errorNo
	 *            错误码
	 * @param errorMsg
	 *            错误信息
	 */
	void canceled(String errorNo, String errorMsg);

}
