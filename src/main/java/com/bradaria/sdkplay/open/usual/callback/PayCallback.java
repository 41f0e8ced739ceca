package com.bradaria.sdkplay.open.usual.callback;

/**
 * orderCreated carries an order number; succeed carries an order id plus info.
 */
public interface PayCallback {

	/**
	 * 生成订单成功
	 * @param orderNo
	 */
	void orderCreated(String orderNo);
	
	/**
	 * 支付成功
	 * @param orderId
	 * @param info
	 */
	void succeed(String orderId, String info);

	/**
	 * 支付失败
	 * @param errorNo 错误码
	 * @param errorMsg 错误信息
	 */
	void failed(String errorNo, String errorMsg);

	/**
	 * 支付取消
	 * @param errorNo 错误码
	 * @param errorMsg 错误信息
	 */
	void canceled(String errorNo, String errorMsg);
}
