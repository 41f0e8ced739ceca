package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.GoodsInfo;

import java.util.ArrayList;

/**
 * Result of a goods query; failures carry a string error number and message.
 */
public interface GoodsCallback {

	/**
	 * 查询商品信息成功
	 * 
	 * @param info
	 * @param goods
	 */
	void succeed(String info,ArrayList<GoodsInfo> goods);

	/**
	 * 查询商品信息失败
	 * 
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
