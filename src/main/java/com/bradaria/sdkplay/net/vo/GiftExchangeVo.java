/*
 * Redeems a gift code for a user in this game (client_id as game_id) through
 * ApiRequest.getGiftByCode, and passes the server's result or error code to the callback.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class GiftExchangeVo {

    public static void giftExchangeVo(String userId, String giftCode, Callback callback) {
        RequestParams param = new RequestParams();
        param.put("game_id", IceConfig.client_id);
        param.put("gift_code", giftCode);
        param.put("user_id", userId);

        ApiRequest.getGiftByCode(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // The server's JSON result reaches the callback unchanged.
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if(callback != null){
                    callback.failed(errorNo,errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if(callback != null){
                    // A network loss uses the same "-1001" code and message as CloudArchiveVo.
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }
}
