/*
 * Receives the queryAlmanac result: the URL and its props in reply order, or an error.
 */
package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.PropInfo;

import java.util.List;

/**
 * 查询经验接口回调
 *
 */
public interface AlmanacCallback {

	
	void succeed(String almanacUrl, List<PropInfo> props);
	
	void failed(String errorNo,String errorMsg);
}
