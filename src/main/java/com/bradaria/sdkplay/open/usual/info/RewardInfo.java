/*
 * Holds one reward entry parsed from a server JSON object, with all five fields (id, icon, title,
 * content and time) read as strings through getString. A null object leaves every field empty. A
 * non-null object lacking any key makes the constructor throw JSONException, so code building a
 * list must handle that failure for each entry or for the whole list.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:奖励信息类用于存放奖励的信息
	PROPERTY:奖励编号、奖励图标、奖励标题、奖励内容、奖励时间
************************************************************/
public class RewardInfo {
	private String rewardId = "";
	private String rewardIcon = "";
	private String rewardTitle = "";
	private String rewardContent = "";
	private String rewardTime = "";

	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public RewardInfo(JSONObject rewardObj) throws JSONException
	{
		if(rewardObj != null)
		{
			rewardId = rewardObj.getString("id");
			rewardIcon = rewardObj.getString("icon");
			rewardTitle = rewardObj.getString("title");
			rewardContent = rewardObj.getString("content");
			// The time is kept as the server's text without parsing, so no format or time zone is
			// applied here.
			rewardTime = rewardObj.getString("time");
		}
	}

	public String getRewardId() {
		return rewardId;
	}

	public String getRewardIcon() {
		return rewardIcon;
	}

	public String getRewardTitle() {
		return rewardTitle;
	}

	public String getRewardContent() {
		return rewardContent;
	}

	public String getRewardTime() {
		return rewardTime;
	}
}
