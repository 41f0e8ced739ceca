/*
 * Reads the shop catalogue in three steps: the malls for the configured client id, the goods in
 * one mall, and the details of one goods item. Each method rejects a null callback, sends one
 * ApiRequest query, and passes the reply JSONObject unchanged to succeed. Server errors are
 * forwarded as they come, and a lost network is reported as -1001 with the shared
 * NETWORK_UNAVAILABLE text.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;

import org.json.JSONObject;

public final class MallVo {
    /**
     * 获取商城入口
     * @param callback
     */
    public static void getMallsVo(final Callback callback){
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // The mall list is keyed only by IceConfig.client_id; no user token is sent, so the result
        // does not depend on who is logged in.
        ApiRequest.queryMalls(IceConfig.client_id, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                callback.failed(errorNo, errorMsg);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }

    /**
     * 获取物品列表
     * @param mallId
     * @param callback
     */

    public static void getGoodsVo(String mallId, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // mallId is forwarded as given; the reply reaches the caller without any parsing.
        ApiRequest.queryGoods(mallId, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                callback.failed(errorNo, errorMsg);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }

    /**
     * 商城物品详情
     * @param goodsId
     * @param callback
     */
    public static void getGoodsPropsVo(String goodsId, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // goodsId is forwarded as given, and the details come back as the raw reply.
        ApiRequest.queryProps(goodsId, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                callback.failed(errorNo, errorMsg);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }

}
