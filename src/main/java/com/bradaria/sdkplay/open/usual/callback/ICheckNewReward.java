/*
 * Receives the first new reward from checkNewRewardNoDialog, or a "-1000"/"-1001" error.
 */
package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.RewardInfo;

public interface ICheckNewReward {
	void succeed(RewardInfo reward);
	void failed(String errorNo,String errorMsg);
}
