/*
 * Wraps the reward and almanac endpoints: each method rejects a null callback, builds its request
 * from the caller's arguments plus, for the list and new-reward checks, the game id held in
 * IceConfig.client_id, and adapts the HttpUtils callback events onto the public Callback.
 * Responses pass through as raw JSON, server failures keep their code and message, and a lost
 * connection becomes "-1001" with the unavailable-network text.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class RewardVo {
    
    /**
     * Lists the rewards of one user within the current game.
     */
    public static void getRewardListVo(String userId, final Callback callback) {
        // The throw happens synchronously, before any parameters are built or a request is queued.
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        // client_id is the value given to IceSdkHelper.sdkInit, so the list is scoped to the game
        // that initialised the SDK.
        params.put("game_id", IceConfig.client_id);
        ApiRequest.getRewardList(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    
    /**
     * Claims one reward; unlike the list and check calls, no game_id is added, so only user_id and
     * reward_id reach the server.
     */
    public static void gainReward(String userId, String rewardId, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("reward_id", rewardId);
        ApiRequest.getGainReward(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    
    /**
     * Asks whether the user has new rewards in this game; nothing here shows any UI, the answer
     * reaches the caller only through the callback.
     */
    public static void checkNewRewardNoDialog(boolean isChange, String userId, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", IceConfig.client_id);
        // The flag is sent as text, true becoming "true" and false "false".
        params.put("ischange", "" + isChange);
        ApiRequest.checkNewReward(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    
    /**
     * The date string is passed to ApiRequest.queryAlmanac unchanged, so its format is whatever
     * that endpoint accepts; no parameters are added here.
     */
    public static void queryAlmanacVo(String date, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        ApiRequest.queryAlmanac(date, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
}
