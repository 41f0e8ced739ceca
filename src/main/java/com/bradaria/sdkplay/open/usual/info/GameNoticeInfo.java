/*
 * Holds one game notice parsed from a JSON object with required "title" and "content" keys. A null
 * object leaves both fields empty, while a present object missing either key makes getString throw
 * JSONException out of the constructor.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:游戏公告信息类
	PROPERTY:标题、内容
************************************************************/
public class GameNoticeInfo {
	private String title = "";
	private String content = "";

	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public GameNoticeInfo(JSONObject obj) throws JSONException
	{
		if(obj != null)
		{
			title = obj.getString("title");
			content = obj.getString("content");
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
