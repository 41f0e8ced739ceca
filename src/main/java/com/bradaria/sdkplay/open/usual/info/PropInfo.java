/*
 * One prop entry from a server JSON object, with id, name and icon as strings and count as an int.
 * A null object keeps every default; otherwise each key must be present, or JSONException escapes
 * the constructor.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:道具信息类用于存放道具的信息
	PROPERTY:道具编号、道具名称、道具数量、道具图标
************************************************************/
public class PropInfo {
	private String propId = "";
	private String propName = "";
	private int propCount = 0;
	private String propIcon = "";

	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public PropInfo(JSONObject propObj) throws JSONException
	{
		if(propObj != null)
		{
			propId = propObj.getString("id");
			propName = propObj.getString("name");
			// getInt also accepts a double or a numeric string and truncates it, so 3.9 becomes 3.
			// It throws if the value cannot be read as a number.
			propCount = propObj.getInt("count");
			propIcon = propObj.getString("icon");
		}
	}

	public String getPropId() {
		return propId;
	}

	public String getPropName() {
		return propName;
	}

	public int getPropCount() {
		return propCount;
	}

	public String getPropIcon() {
		return propIcon;
	}
}
