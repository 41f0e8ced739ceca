/*
 * Keeps the access token fresh using static state and timers, and never blocks the caller.
 * initToken requests a new token when none is stored. Otherwise it computes how long the stored
 * token has left and schedules a refresh at that point, or refreshes at once when the token has
 * expired or its age is unknown. Each fully parsed response is saved and then calls
 * startRefreshToken, which posts a delayed message to the main-looper handler, so refreshes repeat
 * once per stored lifetime. A rejected refresh falls back to requestToken; a failed request or a
 * network loss does nothing further.
 */
package com.bradaria.sdkplay.net;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.utils.ConfigUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtils {

    private static final String TAG = "TOKEN_TIME";
    /**
     * The same key TokenHelp writes, so both classes read and write one stored token.
     */
    private static String TOKEN_KEY = "bradaria_token_key";
    private static String token = "";
    /**
     * 7,200,000 ms, used only while no lifetime is stored in the config.
     */
    private static long token_useless_time = 1000 * 60 * 60 * 2;
    private static String refresh_token = "";

    /**
     * Created when the class is initialized; message 1 comes from the timer in initToken or from
     * startRefreshToken, and each one triggers refreshToken on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshToken();
            }
        }
    };

    /**
     * Refresh and login use different paths, and ApiUrls.addSign processes each path before it is
     * joined to the host.
     */
    private static String getRefreshTokenUrl() {
        return ApiUrls.getBaseUrl(ApiUrls.UrlHost.LoginHost) + ApiUrls.addSign("/iceauthz/oauth/refresh/token");
    }

    private static String getRequestTokenUrl() {
        return ApiUrls.getBaseUrl(ApiUrls.UrlHost.LoginHost) + ApiUrls.addSign("/iceauthz/oauth/login/auth");
    }

    public static void initToken() {
        // getToken reads the config, and an empty value means nothing is stored, so a full request
        // is made.
        if (getToken().equals("")) {
            requestToken();
        } else {
            token_useless_time = getTokenUselessTime();
            refresh_token = getRefreshToken();
            long currTime = System.currentTimeMillis();
            long lastTime = ConfigUtils.getConfig().getPropertyAsLong("new_token_time", currTime);
            long totalTime = currTime - lastTime;
            // Example: with a lifetime of 7,200,000 and an age of 3,600,000, a 3,600,000 ms timer
            // fires onFinish when the token reaches the end of its lifetime.
            if ((totalTime) > 0 && totalTime <= token_useless_time) {
                // Duration and interval are equal, so the timer acts as a one-shot delay and
                // onTick needs no work.
                CountDownTimer cdt = new CountDownTimer(token_useless_time - totalTime, token_useless_time - totalTime) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // token 到期时刷新（刷新成功后才记下新的时间）
                        mHandler.sendEmptyMessage(1);
                    }
                };
                cdt.start();
            } else {
                // Reached when the age is 0 (no stored time), negative, or longer than the
                // lifetime.
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    public static String getToken() {
        // The config is the source of truth, and the static field only caches the last value read.
        token = ConfigUtils.getConfig().getPropertyAsString(TOKEN_KEY, "");
        return token;
    }

    private static String getRefreshToken() {
        return ConfigUtils.getConfig().getPropertyAsString("refresh_token", refresh_token);
    }

    public static void setNewTokenTime() {
        ConfigUtils.getConfig().setProperty("new_token_time", System.currentTimeMillis());
    }

    private static long getTokenUselessTime() {
        return ConfigUtils.getConfig().getPropertyAsLong("token_useless_time", token_useless_time);
    }

    public static void setRefreshToken(String token) {
        ConfigUtils.getConfig().setProperty("refresh_token", token);
    }

    public static void setToken(String token) {
        ConfigUtils.getConfig().setProperty(TOKEN_KEY, token);
    }

    public static void setTokenUselessTime(long time) {
        // Example: expires_in 7200 is not a multiple of 1000, so 5,760,000 ms is stored, that is
        // 80% of 7200 seconds.
        if (time % 1000 != 0) {
            time = time * 800;
        }
        ConfigUtils.getConfig().setProperty("token_useless_time", time);
    }

    public static void requestToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "client_credentials");
        params.put("type", "annoy");
        params.put("user_id", DeviceUtils.getDeviceToken(App.getAppContext()));
        params.put("client_id", IceConfig.client_id);
        params.put("client_secret", IceConfig.client_secret);
        Log.d(TAG, "request....");
        HttpUtils.post(getRequestTokenUrl(), params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                Log.d(TAG, "request....success");
                String token;
                try {
                    token = result.getString("access_token");
                    setRefreshToken(result.getString("refresh_token"));
                    setTokenUselessTime(result.getLong("expires_in"));
                    setNewTokenTime();
                    // Runs inside the try, so the next refresh is scheduled only when all three
                    // fields were parsed.
                    startRefreshToken();
                } catch (JSONException e) {
                    token = "";
                }
                setToken(token);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                // Nothing is retried or scheduled, and the stored token stays as it was.
                Log.d(TAG, "request....failed");
            }

            @Override
            public void onNetworkDisconnect() {
            }
        });
    }

    public static void refreshToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");
        // Sends the refresh token saved by the last successful response, or the field's value when
        // none is saved.
        params.put("refresh_token", getRefreshToken());
        params.put("client_id", IceConfig.client_id);
        params.put("client_secret", IceConfig.client_secret);
        Log.d(TAG, "refresh....");
        HttpUtils.post(getRefreshTokenUrl(), params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                Log.d(TAG, "refresh....success");
                String token;
                try {
                    token = result.getString("access_token");
                    setRefreshToken(result.getString("refresh_token"));
                    setTokenUselessTime(result.getLong("expires_in"));
                    setNewTokenTime();
                    startRefreshToken();
                } catch (JSONException e) {
                    token = "";
                }
                setToken(token);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                Log.d(TAG, "refresh....success");
                // A rejected refresh starts a full client-credentials request.
                requestToken();
            }

            @Override
            public void onNetworkDisconnect() {
            }
        });
    }

    public static void startRefreshToken() {
        // The delay is the lifetime just saved, read back from the config; expires_in 7200 gives a
        // delay of 5,760,000 ms.
        mHandler.sendEmptyMessageDelayed(1, getTokenUselessTime());
    }


}
