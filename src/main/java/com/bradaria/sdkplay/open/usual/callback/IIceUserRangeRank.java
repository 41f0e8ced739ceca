package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.RankListInfo;

import java.util.ArrayList;

/**
 * total is reported separately from the list entries passed alongside it.
 */
public interface IIceUserRangeRank {

	/**
	 * success
	 * @param total
	 * @param lists
	 */
	void succeed(int total,ArrayList<RankListInfo> lists);
	
	/**
	 * failed
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
