/*
 * Uploads and downloads a user's cloud save for this game, with client_id sent as game_id.
 * createCloud gzips the data string, wraps it in a JSON packet tagged "Gzip" and sends it as
 * data_packet. getCloud parses data_packet back, decompresses its data and puts the result into
 * the response before passing the response on. Server failures are forwarded unchanged, and a
 * network loss is reported as "-1001".
 */
package com.bradaria.sdkplay.net.vo;

import android.util.Log;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.bradaria.sdkplay.utils.GzipUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudArchiveVo {

    public static void createCloud(String userId, String data, Callback callback) {
        // A null callback throws before any request is built.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        RequestParams param = new RequestParams();
        param.put("user_id", userId);
        param.put("game_id", IceConfig.client_id);
        JSONObject obj = new JSONObject();
        try {
            // A JSONException here is only logged, and whatever the object holds is still sent.
            obj.put("data", GzipUtils.compress(data));
            obj.put("compress", "Gzip");
        } catch (JSONException e1) {
            Log.e("", e1.toString());
        }
        // The packet travels as a JSON string rather than a nested object, and getCloud parses it
        // back with new JSONObject.
        param.put("data_packet", obj.toString());

        ApiRequest.updateCloudArchive(param, new HttpUtils.OnRequestCallback() {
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

    public static void getCloud(String userId, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        RequestParams param = new RequestParams();
        param.put("user_id", userId);
        param.put("game_id", IceConfig.client_id);

        ApiRequest.downloadCloudArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    String s = result.getString("data_packet");
                    JSONObject data_packet = new JSONObject(s);
                    String data = "";
                    // When compress has any value other than "Gzip", data stays "" and that is
                    // what goes to uncompress.
                    if (data_packet.getString("compress").equals("Gzip")) {
                        data = data_packet.getString("data");
                    }
                    // The result is changed in place, so the callback gets the decompressed text
                    // where the packet string was.
                    result.put("data_packet", GzipUtils.uncompress(data));
                    callback.succeed(result);
                } catch (JSONException e) {
                    // A missing field or malformed packet JSON is reported as "-1000" with the
                    // exception text.
                    if (callback != null) {
                        callback.failed("-1000", e.toString());
                    }
                }
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (callback != null) {
                    callback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }
}
