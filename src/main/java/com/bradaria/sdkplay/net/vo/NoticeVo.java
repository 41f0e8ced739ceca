/*
 * Fetches game notices by passing forceShow to ApiRequest.queryNotices and relaying the reply
 * JSONObject to the callback, with server errors forwarded and a lost network reported as -1001.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;

import org.json.JSONObject;

public final class NoticeVo {

    /**
     * 查看游戏公告
     * @param forceShow
     * @param callback
     */
    public static void getNoticeVo(boolean forceShow, final Callback callback){
        // Unlike the other wrappers, there is no null check on callback before the request is
        // sent.
        ApiRequest.queryNotices(forceShow, new HttpUtils.OnRequestCallback() {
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
