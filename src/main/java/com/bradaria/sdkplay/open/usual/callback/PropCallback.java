package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.PropInfo;

import java.util.ArrayList;

/**
 * Prop query result; props is an ArrayList here, unlike AlmanacCallback's List.
 */
public interface PropCallback {

	/**
	 * 查询道具信息成功
	 * @param info
	 * @param props 道具信息对象集合
	 */
	void succeed(String info, ArrayList<PropInfo> props);
	
	/**
	 * 查询道具失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
