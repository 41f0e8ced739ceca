/*
 * Stores one shop entry, made of an id, an icon, a description and a name, either filled field by
 * field through setters or parsed in one step from a JSON object. All four strings start empty, so
 * an instance built with the no-argument constructor, or from a null object, reads back empty
 * strings rather than null.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:商城信息类用于存放商城的信息
	PROPERTY:商店编号、商店图标、商店描述、商店名称
************************************************************/
public class MallInfo {
	/**
	 * 商店编号
	 */
	private String mallId = "";
	/**
	 * 商店图标
	 */
	private String mallIcon = "";
	/**
	 * 商店描述
	 */
	private String mallDesc = "";
	/**
	 * 商店名称
	 */
	private String mallName = "";
	
	/**
	 * Leaves all four fields at their empty-string defaults; callers fill them with the setters.
	 */
	public MallInfo()
	{
		
	}
	
	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public MallInfo(JSONObject mallObj) throws JSONException
	{
		// A null object is tolerated and keeps the defaults; a non-null object must carry all four
		// keys.
		if(mallObj != null)
		{
			// The JSON keys are short ("id", "name", "desc", "icon") while the fields use longer
			// names; getString throws JSONException when a key is missing, which aborts
			// construction.
			setMallId(mallObj.getString("id"));
			setMallName(mallObj.getString("name"));
			setMallDesc(mallObj.getString("desc"));
			setMallIcon(mallObj.getString("icon"));
		}
	}
	
	/************************************************************
		DESC:获取商店编号
		RETURN:String
	************************************************************/
	public String getMallId() {
		return mallId;
	}
	
	/************************************************************
		DESC:设置商店编号
		RETURN:void
	************************************************************/
	public void setMallId(String mallId) {
		// Accepts any value, including null, which replaces the empty default.
		this.mallId = mallId;
	}
	
	/************************************************************
		DESC:获取商店图标
		RETURN:String
	************************************************************/
	public String getMallIcon() {
		return mallIcon;
	}
	
	/************************************************************
		DESC:设置商店图标
		RETURN:void
	************************************************************/
	public void setMallIcon(String mallIcon) {
		this.mallIcon = mallIcon;
	}
	
	/************************************************************
		DESC:获取商店描述
		RETURN:String
	************************************************************/
	public String getMallDesc() {
		return mallDesc;
	}
	
	/************************************************************
		DESC:设置商店描述
		RETURN:void
	************************************************************/
	public void setMallDesc(String mallDesc) {
		this.mallDesc = mallDesc;
	}
	
	/************************************************************
		DESC:获取商店名称
		RETURN:String
	************************************************************/
	public String getMallName() {
		return mallName;
	}
	/************************************************************
		DESC:设置商店名称
		RETURN:void
	************************************************************/
	public void setMallName(String mallName) {
		this.mallName = mallName;
	}
}
