/*
 * One leaderboard row parsed from JSON, with rank as an int, user_id and nickname as strings, and
 * score as a double. A null input leaves rank and score at 0 and both strings empty; a present
 * object missing any of the four keys throws JSONException.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:排行榜信息类用于存放一个名次的信息
	PROPERTY:名次、用户编号、用户昵称、分数
************************************************************/
public class RankListInfo {
	private int rank = 0;
	private String userId = "";
	private String nickname = "";
	private double score = 0;

	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public RankListInfo(JSONObject rankObj) throws JSONException
	{
		if(rankObj != null)
		{
			rank = rankObj.getInt("rank");
			userId = rankObj.getString("user_id");
			nickname = rankObj.getString("nickname");
			// A double holds whole numbers exactly up to 2^53, so integer scores read back
			// unchanged.
			score = rankObj.getDouble("score");
		}
	}

	public int getRank() {
		return rank;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public double getScore() {
		return score;
	}
}
