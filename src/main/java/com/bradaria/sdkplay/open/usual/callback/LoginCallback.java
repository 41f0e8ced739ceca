package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.User;

/**
 * 登录接口回调
 *
 */
public interface LoginCallback {
	
	/**
	 * 登录成功
	 * @param info
	 * @param user
	 */
	void succeed(String info,User user);
	
	/**
	 * 登录失败
	 * @param errorNo 错误码
	 * @param errorMsg 错误信息
	 */
	void failed(String errorNo,String errorMsg);
	
	/**
	 * 登录取消
	 * @param errorNo 错误码
	 * @param errorMsg 错误信息
	 */
	void canceled(String errorNo,String errorMsg);

}
