package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.PropInfo;

import java.util.ArrayList;

/**
 * 奖励接口回调
 *
 */
public interface RewardCallback {

	/**
	 * 获取奖励成功
	 * @param info
	 * @param props
	 */
	void gainReward(String info, ArrayList<PropInfo> props);
	
	/**
	 * 获取奖励失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
	
	/**
	 * 关闭对话框
	 */
	void closed(String info, String errorMsg);
}
