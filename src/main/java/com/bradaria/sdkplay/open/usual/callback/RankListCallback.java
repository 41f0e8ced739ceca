package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.RankListInfo;

import java.util.ArrayList;

/**
 * 各种排行榜的回调
 */
public interface RankListCallback {

	
	/**
	 * 排行榜请求成功
	 * @param listName
	 * @param lists 排行榜返回的数据
	 */
	void succeed(String listName,ArrayList<RankListInfo> lists);
	
	/**
	 * 排行榜请求失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
