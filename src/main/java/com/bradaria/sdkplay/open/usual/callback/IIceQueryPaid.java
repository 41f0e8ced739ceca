package com.bradaria.sdkplay.open.usual.callback;

import com.bradaria.sdkplay.open.usual.info.OrderInfo;

/**
 * Implementations must override the method name secceed exactly as it is declared.
 */
public interface IIceQueryPaid {

	/**
	 * 支付成功
	 * @param order
	 */
	void secceed(OrderInfo order);
	
	/**
	 * 失败
	 * @param errorNo
	 * @param errorMsg
	 */
	void failed(String errorNo,String errorMsg);
}
