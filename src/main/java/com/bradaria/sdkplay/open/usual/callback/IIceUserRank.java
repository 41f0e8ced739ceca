/*
 * Delivers one rank entry on success, or an error code and message on failure.
 */
package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.RankListInfo;

public interface IIceUserRank {

	/**
	 * success
	 * @param rank
	 */
	void succeed(RankListInfo rank);
	
	/**
	 * failed
	 */
	void failed(String errorNo,String errorMsg);
}
