/*
 * Read-only view of one goods entry built from a server JSON object, with the keys id, name, desc,
 * icon and price all read as strings. A null object gives an entry whose fields are all empty. Any
 * absent key fails the whole construction with JSONException, so no partly filled object is ever
 * returned.
 */
package com.bradaria.sdkplay.open.usual.info;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:商品信息类用于存放商品的信息
	PROPERTY:商品编号、商品名称、商品描述、商品图标、商品价格
************************************************************/
public class GoodsInfo {
	private String goodsId = "";
	private String goodsName = "";
	private String goodsDesc = "";
	private String goodsIcon = "";
	private String goodsPrice = "";

	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public GoodsInfo(JSONObject goodsObj) throws JSONException
	{
		if(goodsObj != null)
		{
			goodsId = goodsObj.getString("id");
			goodsName = goodsObj.getString("name");
			goodsDesc = goodsObj.getString("desc");
			goodsIcon = goodsObj.getString("icon");
			// The price stays as text, so its formatting and decimal places are whatever the
			// server sent.
			goodsPrice = goodsObj.getString("price");
		}
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}
}
