/*
 * Wraps the leaderboard endpoints of ApiRequest so SDK callers get results through the public
 * Callback. Each method checks the callback first, hands its arguments to an ApiRequest call, and
 * adapts the HttpUtils.OnRequestCallback events. Success passes the JSON through, a server failure
 * forwards its code and message, and a lost connection is reported as code "-1001" with
 * SDKStringConfig.NETWORK_UNAVAILABLE; onStart is ignored.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class RankVo {
    
    /**
     * Queries a slice of the board named by gtId, bounded by start and stop; the arguments go to
     * ApiRequest unchanged, so their valid range and the isReverse format are whatever queryRank
     * accepts.
     */
    public static void getRankListVo(String gtId, int start, int stop, String isReverse, final Callback callback) {
        // A null callback fails fast with IllegalArgumentException on the caller's thread, before
        // any request is sent.
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        ApiRequest.queryRank(gtId, start, stop, isReverse, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }
        });
    }
    
    /**
     * Looks up one user's position on board gtId.
     */
    public static void getUserRankVo(String userId, String gtId, String isReverse, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        ApiRequest.queryUserRank(userId, gtId, isReverse, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }
        });
    }
    
    /**
     * Fetches the entries around a user's rank; preRank and nextRank are handed to
     * queryUserRangeRank as given.
     */
    public static void getUserRangeRankVo(int preRank, int nextRank, String userId, String gtId, String isReverse, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        ApiRequest.queryUserRangeRank(preRank, nextRank, userId, gtId, isReverse, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }
        });
    }
    
    /**
     * Unlike the query methods, this one builds the form parameters itself before posting.
     */
    public static void submitUserScoreVo(String userId, String gtId, float score, final Callback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("gtid", gtId);
        // The game id comes from IceConfig.client_id, which IceSdkHelper.sdkInit assigns, so a
        // score submitted before init carries whatever that field held then.
        params.put("gid", IceConfig.client_id);
        // Concatenation formats the float with Java's default rules: 12.5f becomes "12.5" and 100f
        // becomes "100.0".
        params.put("score", score + "");
        ApiRequest.submitScore(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }
        });
    }
}
