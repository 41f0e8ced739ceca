/*
 * Uploads a local file to cloud storage. ApiRequest.getStsAccount is called with the user, game
 * and cloud file name to get a file_url, and the file's bytes are then sent there with an HTTP
 * PUT. Success passes that URL to the callback. Failure codes are -2001 for a missing local file,
 * -1000 for a reply without file_url, -1001 for no network, the server's own code, or the HTTP
 * status of the upload.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储文件上传：先向服务器取得上传地址（sts），再把文件上传到该地址
 */
public class OssUtils {

    public interface UploadFileCallback {
        void succeed(String uri);

        void failed(String code, String msg);
    }

    private static final String CONTENT_TYPE = "application/octet-stream";

    /**
     * @param filename 云端文件名
     * @param filePath 本地文件路径
     */
    public static void uploadFile(final Context context, String userId, String gameId, String filename,
                                  String filePath, final UploadFileCallback callback) {
        final File file = new File(filePath);
        // Checked before any network call, so a missing path or a directory fails at once without
        // contacting the server.
        if (!file.isFile()) {
            callback.failed("-2001", "file not found: " + filePath);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        params.put("game_id", gameId);
        params.put("filename", filename);
        ApiRequest.getStsAccount(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                final String fileUrl;
                try {
                    // The upload target comes only from the server reply. getString throws when
                    // the key is missing, and that is reported as -1000 with the exception text.
                    fileUrl = result.getString("file_url");
                } catch (JSONException e) {
                    callback.failed("-1000", e.toString());
                    return;
                }
                // Each upload uses a fresh AsyncHttpClient. The body is the raw file, sent as
                // application/octet-stream, with the same value also given as the content type
                // argument.
                new AsyncHttpClient().put(context, fileUrl, new FileEntity(file, CONTENT_TYPE), CONTENT_TYPE,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                callback.succeed(fileUrl);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // The status becomes the error code text, so 403 gives "403".
                                // String.valueOf turns a null message into "null" instead of
                                // throwing.
                                callback.failed("" + statusCode, error == null ? "" : String.valueOf(error.getMessage()));
                            }
                        });
            }

            @Override
            public void onFailed(String errorCode, String errorDesc) {
                callback.failed(errorCode, errorDesc);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
}
