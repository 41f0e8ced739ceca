/*
 * Sends HTTP requests through one shared asynchronous client and turns the JSON replies into calls
 * on an OnRequestCallback. The static block configures that client once: a 10-second timeout, a
 * single-thread pool so requests go out one at a time, and a form-urlencoded Content-Type header.
 * post and get first check connectivity and, when offline, report onNetworkDisconnect without
 * sending anything. Otherwise a JsonHttpResponseHandler unwraps a server envelope with "code",
 * "msg" and "obj" fields, passing "obj" to onSucc when the code is "0" and passing the code and
 * message to onFailed otherwise. getWechat skips the envelope and hands over the whole body, and a
 * 401 JSON failure in any of the three triggers TokenUtils.refreshToken before the callback runs.
 */
package com.bradaria.sdkplay.net;

import android.util.Log;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * One client serves every request, so the headers, timeout and thread pool set on it apply to
     * post, get and getWechat alike.
     */
    private static AsyncHttpClient mHttp = new AsyncHttpClient();

    static {
        // The timeout is given in milliseconds: 10 * 1000 = 10000, that is, ten seconds.
        mHttp.setTimeout(10 * 1000);
        // 所有请求共用一个 HttpContext：并发的请求会读到彼此已释放的连接（Connection has been shut down），故逐个发送
        mHttp.setThreadPool(Executors.newSingleThreadExecutor());
        //设置默认请求头
        mHttp.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * The header goes onto the shared client, so it is sent with every later request, not only the
     * next one.
     */
    public static void addHeader(String key, String value) {
        mHttp.addHeader(key, value);
    }

    public static void post(String url, RequestParams requestParams, final OnRequestCallback callback) {
        // When the device is offline the method returns before anything is queued, so onStart is
        // not called and onNetworkDisconnect is the only callback.
        if (!CommonUtils.isNetworkConnected(App.getAppContext())) {
            if (callback != null) {
                callback.onNetworkDisconnect();
            }
            return;
        }
        mHttp.post(url, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {

                // Logs the full response body at error level under the BRADARIA tag.
                Log.e("BRADARIA", responseBody.toString());

                if (callback != null) {
                    // Any success status other than 200 (for example 204) is reported through
                    // onFailed, with the status number as the code and an empty description.
                    if (statusCode == 200) {
                        // These defaults matter only on the catch path: there resultCode becomes
                        // "-1000" while resultMsg keeps UNKNOWN_ERROR.
                        String resultCode = UNKNOWN_ERROR;
                        String resultMsg = UNKNOWN_ERROR;
                        try {
                            // getString throws JSONException when "code" is absent, which sends
                            // control to the catch below. A numeric code such as 0 comes back as
                            // the string "0", so numeric and string codes compare the same way.
                            resultCode = responseBody.getString("code");
                            if (resultCode == null) {
                                resultCode = "-1";
                            }
                            // "msg" is read only for non-zero codes; on success resultMsg keeps
                            // its default but is never passed on.
                            if (!resultCode.equals("0")) {
                                resultMsg = responseBody.optString("msg", UNKNOWN_ERROR);
                            }
                            if (resultMsg == null) {
                                resultMsg = UNKNOWN_ERROR;
                            }
                        } catch (JSONException e) {
                            // For example, a body of {"msg":"x"} has no "code", so the callback
                            // receives onFailed("-1000", UNKNOWN_ERROR).
                            resultCode = "-1000";
                        }
                        if ("0".equals(resultCode)) {
                            //提取resultObj
                            JSONObject resultObj;
                            try {
                                // A missing or non-object "obj" falls back to an empty JSONObject,
                                // so onSucc never receives null; {"code":0} yields onSucc({}).
                                resultObj = responseBody.getJSONObject("obj");
                            } catch (JSONException e) {
                                resultObj = new JSONObject();
                            }
                            callback.onSucc(resultObj);
                        } else if ("100039".equals(resultCode)) {
                            TokenUtils.refreshToken();
                            callback.onFailed(resultCode, resultMsg);
                        } else {
                            callback.onFailed(resultCode, resultMsg);
                        }
                    } else {
                        callback.onFailed("" + statusCode, "");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                Log.e("BRADARIA", e.toString());
                // The refresh runs on a 401 even when no callback was supplied.
                if (statusCode == 401) {
                    TokenUtils.refreshToken();
                }
                if (callback != null) {
                    String errorMsg = UNKNOWN_ERROR;
                    if (errorResponse != null) {
                        // The description is the raw text of the error JSON, not its "msg" field.
                        errorMsg = errorResponse.toString();
                    }
                    callback.onFailed("" + statusCode, errorMsg);
                }
            }

            // This overload handles an error body that is not JSON. The body text is dropped, the
            // description is always UNKNOWN_ERROR, and a 401 here does not refresh the token.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (callback != null) {
                    String errorMsg = UNKNOWN_ERROR;
                    callback.onFailed("" + statusCode, errorMsg);
                }

            }
        });
    }

    /**
     * Unwraps the envelope the same way as post, but it does not log the body and has no 100039
     * branch, so that code reaches onFailed without a token refresh.
     */
    public static void get(String url, final OnRequestCallback callback) {
        if (!CommonUtils.isNetworkConnected(App.getAppContext())) {
            if (callback != null) {
                callback.onNetworkDisconnect();
            }
            return;
        }

        mHttp.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {

                if (callback != null) {
                    if (statusCode == 200) {
                        String resultCode = UNKNOWN_ERROR;
                        String resultMsg = UNKNOWN_ERROR;
                        try {
                            resultCode = responseBody.getString("code");
                            if (resultCode == null) {
                                resultCode = "-1";
                            }
                            if (!resultCode.equals("0")) {
                                resultMsg = responseBody.optString("msg", UNKNOWN_ERROR);
                            }
                            if (resultMsg == null) {
                                resultMsg = UNKNOWN_ERROR;
                            }
                        } catch (JSONException e) {
                            resultCode = "-1000";
                        }
                        if (resultCode.equals("0")) {
                            //提取resultObj
                            JSONObject resultObj;
                            try {
                                resultObj = responseBody.getJSONObject("obj");
                                // Logs the extracted "obj" at error level under the MESSAGE tag.
                                Log.e("MESSAGE", resultObj.toString());
                            } catch (JSONException e) {
                                resultObj = new JSONObject();
                            }
                            callback.onSucc(resultObj);
                        } else {
                            callback.onFailed(resultCode, resultMsg);
                        }
                    } else {
                        callback.onFailed("" + statusCode, "");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                if (statusCode == 401) {
                    TokenUtils.refreshToken();
                }
                if (callback != null) {
                    String errorMsg = UNKNOWN_ERROR;
                    if (errorResponse != null) {
                        errorMsg = errorResponse.toString();
                    }
                    callback.onFailed("" + statusCode, errorMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (callback != null) {
                    String errorMsg = UNKNOWN_ERROR;
                    callback.onFailed("" + statusCode, errorMsg);
                }

            }
        });

    }

    /**
     * Meant for replies without the code/msg/obj envelope: a 200 JSON body goes whole to onSucc. A
     * success status other than 200 reports UNKNOWN_ERROR as its description, where post and get
     * report an empty string.
     */
    public static void getWechat(String url, final OnRequestCallback callback) {
        if (!CommonUtils.isNetworkConnected(App.getAppContext())) {
            if (callback != null) {
                callback.onNetworkDisconnect();
            }
            return;
        }

        mHttp.get(url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {

                if (callback != null) {
                    if (statusCode == 200) {
                        callback.onSucc(responseBody);
                    } else {
                        callback.onFailed("" + statusCode, UNKNOWN_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                if (statusCode == 401) {
                    TokenUtils.refreshToken();
                }
                if (callback != null) {
                    String errorMsg = UNKNOWN_ERROR;
                    if (errorResponse != null) {
                        errorMsg = errorResponse.toString();
                    }
                    callback.onFailed("" + statusCode, errorMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callback != null) {
                    callback.onFailed("" + statusCode, UNKNOWN_ERROR);
                }
            }
        });

    }

    /**
     * For each post, get or getWechat call, the receiver gets either onNetworkDisconnect alone or
     * onStart followed by onSucc or onFailed. errorCode is the server's code text, "-1000" when
     * the code is missing, or the HTTP status written as decimal text.
     */
    public interface OnRequestCallback {

        public void onStart();

        public void onSucc(JSONObject resultObj);

        public void onFailed(String errorCode, String errorDesc);

        public void onNetworkDisconnect();
    }

    public interface OnDownloadCallback {
        public void onStart();

        public void onSucc(File dst);

        public void onLoading(long count, long current);

        public void onFailed(String errorCode, String errorDesc);

        public void onNetworkDisconnect();
    }

    public interface OnGetStringCallback {
        public void onStart();

        public void onGetDone(String responseStr);

        public void onGetFailed(String errorCode, String errorDesc);

        public void onNetworkDisconnect();
    }

    /**
     * Serves as the fallback description and as the initial code text. It is read only inside the
     * response handlers, which run after class initialization has assigned it.
     */
    private static final String UNKNOWN_ERROR = SDKStringConfig.UNKNOWN_ERROR;
}
