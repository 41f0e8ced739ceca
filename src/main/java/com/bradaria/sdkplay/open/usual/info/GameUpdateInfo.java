/*
 * Holds one update notice parsed from a JSON object: a title, body text, two integer flags and a
 * download address, each exposed through a plain getter and setter. The JSON constructor is the
 * main way values arrive, and the setters let callers change any field afterwards.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUpdateInfo {
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 是否可用
	 */
	private int feasibility;
	/**
	 * 是否强制更新
	 */
	private int mandatory;
	/**
	 * 更新路径
	 */
	private String update_url;
	
	/************************************************************
		DESC:返回内容
		RETURN:String
	************************************************************/
	public String getContent() {
		return content;
	}
	/************************************************************
		DESC:设置内容
		RETURN:void
	************************************************************/
	public void setContent(String content) {
		this.content = content;
	}
	
	/************************************************************
		DESC:GameUpdateInfo构造函数
		RETURN:
	************************************************************/
	public GameUpdateInfo(JSONObject obj) throws JSONException
	{
		// A null object is accepted and leaves every field at its Java default: null strings and
		// zero flags.
		if(obj != null)
		{
			// Each read uses getString or getInt, so a missing key or an unconvertible value
			// throws JSONException out of the constructor and no instance reaches the caller; the
			// setters run in this order, so fields before the failing key are set on an object
			// that is never returned.
			setTitle(obj.getString("title"));
			setContent(obj.getString("content"));
			// feasibility and mandatory are stored as raw integers; nothing in this class gives
			// their values a meaning, so callers decide what each number stands for.
			setFeasibility(obj.getInt("feasibility"));
			setMandatory(obj.getInt("mandatory"));
			setUpdate_url(obj.getString("update_url"));
		}
	}
	
	/************************************************************
		DESC:是否可以使用
		RETURN:int
	************************************************************/
	public int getFeasibility() {
		return feasibility;
	}
	/************************************************************
		DESC:设置是否可以使用
		RETURN:void
	************************************************************/
	public void setFeasibility(int feasibility) {
		this.feasibility = feasibility;
	}
	
	/************************************************************
		DESC:是否强制更新
		RETURN:int
	************************************************************/
	public int getMandatory() {
		return mandatory;
	}
	/************************************************************
		DESC:设置是否强制更新
		RETURN:void
	************************************************************/
	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}
	
	/************************************************************
		DESC:更新日志标题
		RETURN:String
	************************************************************/
	public String getTitle() {
		return title;
	}
	/************************************************************
		DESC:设置更新日志标题
		RETURN:void
	************************************************************/
	public void setTitle(String title) {
		this.title = title;
	}
	/************************************************************
		DESC:获取更新路径
		RETURN:String
	************************************************************/
	public String getUpdate_url() {
		return update_url;
	}
	
	/************************************************************
		DESC:设置更新路径
		RETURN:void
	************************************************************/
	public void setUpdate_url(String update_url) {
		// Accepts any string, including null, with no format check.
		this.update_url = update_url;
	}
}
