package com.bradaria.sdkplay.open.api.callback;

/**
 * 支付接口回调
 */
public interface PayCallback
{
    /*
     * 创建订单
     */
    public void orderCreated(String order);

    /*
     * 支付成功
     */
    public void succeed(String order);

    /*
     * 支付失败
     */
    public void failed(String errorCode, String errorMessage);
}
