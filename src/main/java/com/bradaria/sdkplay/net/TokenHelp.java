/*
 * Obtains an OAuth access token while the object is being built and saves it in the shared
 * ConfigUtils configuration, along with the refresh token, its lifetime and the time it was saved.
 * The constructor starts a low-priority worker thread, then blocks on mLock until isOk turns true.
 * The worker checks whether the stored token is still within its lifetime. If it is, the wait ends
 * at once; otherwise a message to a main-looper Handler runs refreshToken, which falls back to
 * requestToken when the server rejects the refresh. Every other outcome of either request ends in
 * release, which sets isOk and wakes the waiting constructor.
 */
package com.bradaria.sdkplay.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.utils.ConfigUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenHelp implements Runnable {
    /**
     * Monitor that the constructor waits on and release notifies; isOk is read and written only
     * while holding it.
     */
    private final Object mLock = new Object();
    private final String TAG = "TOKEN_TIME";

    /**
     * Config key under which setToken stores the access token.
     */
    private String TOKEN_KEY = "bradaria_token_key";
    private String token = "";
    /**
     * Default lifetime of 1000*60*60*2 = 7,200,000 ms, used only while the config holds no
     * "token_useless_time".
     */
    private long token_useless_time = 1000 * 60 * 60 * 2;
    private String refresh_token = "";

    /**
     * Set once by release and never reset, so after the first wait this flag no longer blocks
     * anything.
     */
    private boolean isOk = false;

    private Handler mHandler;

    public TokenHelp() {
        // The handler runs on the main looper, so refreshToken and its HTTP call start on the main
        // thread, not on the worker.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    refreshToken();
                }
            }
        };
        Thread t = new Thread(null, this);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        // The loop re-checks isOk under the lock, so a spurious wakeup or an interrupt, which is
        // only logged, does not end the wait early.
        synchronized (mLock) {
            // Block until the token requests have answered (with a token or without one).
            while (!isOk) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getTokenUrl() {
        // Refresh and client-credentials requests both post to this one endpoint on the login
        // host.
        return ApiUrls.getBaseUrl(ApiUrls.UrlHost.LoginHost) + "/authz/oauth/token?";
    }

    @Override
    public void run() {
        // Copies the stored lifetime and refresh token into the fields, and the fields then act as
        // the fallbacks for later config reads.
        token_useless_time = getTokenUselessTime();
        refresh_token = getRefreshToken();
        long currTime = System.currentTimeMillis();
        // With no stored time, lastTime defaults to now, so totalTime is 0 and fails the > 0 test,
        // which forces a refresh. Example: with a lifetime of 7,200,000 and a save made 3,600,000
        // ms ago, totalTime is inside the window and no request is made.
        long lastTime = ConfigUtils.getConfig().getPropertyAsLong("new_token_time", currTime);
        long totalTime = currTime - lastTime;
        if ((totalTime) > 0 && totalTime <= token_useless_time) {
            release();
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Trades the refresh token, read fresh from config, for a new token pair.
     */
    private void refreshToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", getRefreshToken());
        params.put("client_id", IceConfig.client_id);
        params.put("client_secret", IceConfig.client_secret);
        Log.d(TAG, "refresh....");
        HttpUtils.post(getTokenUrl(), params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                Log.d(TAG, "refresh....success");
                String token;
                try {
                    // The keys are read in order, so a missing refresh_token or expires_in leaves
                    // the earlier values saved, skips setNewTokenTime and resets the token to "".
                    token = result.getString("access_token");
                    setRefreshToken(result.getString("refresh_token"));
                    setTokenUselessTime(result.getLong("expires_in"));
                    setNewTokenTime();
                } catch (JSONException e) {
                    token = "";
                }
                // The empty token left by a parse failure is written as well, replacing any
                // earlier token.
                setToken(token);
                release();
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                Log.d(TAG, "refresh....success");
                // Hands over to a client-credentials request, whose own callbacks call release, so
                // release is not called here.
                requestToken();
            }

            @Override
            public void onNetworkDisconnect() {
                // The wait ends without a new token, and the stored values stay as they were.
                UiUtil.showToast("");
                release();
            }
        });
    }

    /**
     * Requests a new token with client credentials, sending the device token from DeviceUtils as
     * user_id.
     */
    private void requestToken() {
        RequestParams params = new RequestParams();
        params.put("grant_type", "client_credentials");
        params.put("type", "anony");
        params.put("user_id", DeviceUtils.getDeviceToken(App.getAppContext()));
        params.put("client_id", IceConfig.client_id);
        params.put("client_secret", IceConfig.client_secret);
        Log.d(TAG, "request....");
        HttpUtils.post(getTokenUrl(), params, new HttpUtils.OnRequestCallback() {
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
                } catch (JSONException e) {
                    token = "";
                }
                setToken(token);
                release();
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                Log.d(TAG, "request....failed");
                // The wait ends, and whatever token was stored before stays in place.
                release();
            }

            @Override
            public void onNetworkDisconnect() {
                UiUtil.showToast("");
                release();
            }
        });
    }

    /**
     * 结束等待：取到了token，或取不到
     */
    private void release() {
        // Setting isOk and notifying under the same lock the constructor waits on means the wakeup
        // cannot fall between its check and its wait.
        synchronized (mLock) {
            isOk = true;
            mLock.notifyAll();
        }
    }

    private String getRefreshToken() {
        return ConfigUtils.getConfig().getPropertyAsString("refresh_token", refresh_token);
    }

    private void setNewTokenTime() {
        // Wall-clock milliseconds of the last successful save; run measures the token's age from
        // it.
        ConfigUtils.getConfig().setProperty("new_token_time", System.currentTimeMillis());
    }

    private long getTokenUselessTime() {
        return ConfigUtils.getConfig().getPropertyAsLong("token_useless_time", token_useless_time);
    }

    private void setRefreshToken(String token) {
        ConfigUtils.getConfig().setProperty("refresh_token", token);
    }

    private void setToken(String token) {
        ConfigUtils.getConfig().setProperty(TOKEN_KEY, token);
    }

    private void setTokenUselessTime(long time) {
        // Example: expires_in 7200 gives 7200 % 1000 = 200, so 5,760,000 ms is stored, that is 80%
        // of 7200 seconds. A value such as 3000 passes the test and is stored unchanged.
        if (time % 1000 != 0) {
            time = time * 800;
        }
        ConfigUtils.getConfig().setProperty("token_useless_time", time);
    }
}
