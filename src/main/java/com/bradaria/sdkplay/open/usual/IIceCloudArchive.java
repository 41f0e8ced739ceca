/*
 * Syncs save data between the game and the server in two forms. Plain archives are Gzip-compressed
 * into a JSON data_packet and written or read per user id and game id. File archives are first
 * uploaded through OssUtils, after which mHandler posts a record carrying the packet and the
 * uploaded uri. The static fields bCallback, bUri and bData carry an upload's state from the
 * upload callback to the handler, and a new upload replaces whatever an earlier one stored there.
 * getCloudData stores the file url in IceConfig.cloudUrl, which downloadFile reads, so the record
 * is fetched before the file is downloaded.
 */
package com.bradaria.sdkplay.open.usual;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.callback.BaseCallback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DownloadUtils;
import com.bradaria.sdkplay.utils.GzipUtils;
import com.bradaria.sdkplay.utils.OssUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存档同步
 */

public class IIceCloudArchive {
    /**
     * Message code posted after a successful upload; mHandler acts only on this value.
     */
    private static final int GET_STS_SUCCESS = 0x9000;
    /**
     * Callback of the latest uploadCloudFile; it is assigned before the upload starts and read by
     * both the failure path and the handler.
     */
    private static BaseCallback bCallback;
    /**
     * Uri returned by the upload, later sent as file_url.
     */
    private static String bUri;
    /**
     * Save data waiting to be compressed and sent once the upload has succeeded.
     */
    private static String bData;

    /**
     * Performs no init or login check of its own; createCloudFileArchive adds those. The upload is
     * keyed by the login user id and client_id. On success the data and uri are stored and a
     * message is posted; on failure the code and message go straight to bCallback and no record is
     * written.
     */
    public static void uploadCloudFile(Activity activity,String filename,String filePath,final String data ,BaseCallback callback) {
        bCallback = callback;
        OssUtils.uploadFile(activity.getApplicationContext(),
                PasswordUtils.getLoginUserId(), IceConfig.client_id,filename, filePath,new OssUtils.UploadFileCallback() {
                    @Override
                    public void succeed(String uri) {
                        // Both values must be set before the message is sent, since the handler
                        // reads them rather than anything in the message.
                        bData=data;
                        bUri=uri;
                        // Posting to mHandler runs createCloudFile on the main looper's thread.
                        Message msg = new Message();
                        msg.what = GET_STS_SUCCESS;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void failed(String code, String msg) {
                        bCallback.failed(code, msg);
                    }
                }
        );
    }

    /**
     * If the SDK is not initialised or no user is logged in, a toast is shown and callback is
     * never called; the other public archive methods follow the same rule.
     */
    public static synchronized void createCloudFileArchive(Activity activity,String filename,String filePath,final String data, BaseCallback callback) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_sdk_not_init"));
        } else if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_user_not_login"));
        } else {
            uploadCloudFile(activity,filename,filePath,data,callback);
        }
    }

    public static void getCloudData(BaseCallback callback) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_sdk_not_init"));
        } else if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_user_not_login"));
        } else {
            getCloudFile(callback);
        }
    }
    /**
     * Downloads from IceConfig.cloudUrl, which in this class only getCloudFile's success sets.
     * Success reports "0" with the saved path, failure reports "-2000", and progress goes only to
     * the log.
     */
    public static void downloadFile(String filePath,String filename, final BaseCallback callback) {
        DownloadUtils.getInstance().download(IceConfig.cloudUrl, filePath, filename, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                callback.succeed("0",path);
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("BRADARIA",String.valueOf(progress));
            }

            @Override
            public void onDownloadFailed() {
                callback.failed("-2000","未知错误");
            }
        });
    }
    /**
     * Fetches the file archive record for the logged-in user and this game.
     */
    private static void getCloudFile(final BaseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("game_id", IceConfig.client_id);
        ApiRequest.downloadCloudFileArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    // data stays "" unless the packet's compress field is exactly "Gzip", and that
                    // empty string is still handed to GzipUtils.uncompress.
                    String data = "";
                    String dataPacketText = result.getString("data_packet");
                    // cloudUrl is written before data_packet is parsed, so it keeps the new url
                    // even when the later parse throws and "-1000" is reported.
                    IceConfig.cloudUrl = result.getString("file_url");
                    String createTime = result.getString("createtime");
                    // data_packet arrives as a JSON string inside the reply, e.g.
                    // "{\"data\":\"...\",\"compress\":\"Gzip\"}", and is parsed a second time; any
                    // missing key makes getString throw and report "-1000".
                    JSONObject data_packet = new JSONObject(dataPacketText);
                    if (data_packet != null) {
                        if (data_packet.getString("compress").equals("Gzip")) {
                            data = data_packet.getString("data");
                        }
                    }
                    callback.succeed(GzipUtils.uncompress(data), createTime);
                } catch (JSONException e) {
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
        });

    }

    /**
     * Writes the file archive record: the same Gzip data_packet as createCloud plus file_url taken
     * from bUri, so it depends on the upload callback having stored the uri first.
     */
    private static void createCloudFile(String data,final BaseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("game_id", IceConfig.client_id);

        JSONObject obj = new JSONObject();
        // If a put throws, the error is only logged and the packet is sent with whatever fields
        // were set.
        try {
            obj.put("data", GzipUtils.compress(data));
            obj.put("compress", "Gzip");
        }catch(JSONException e1){
            Log.e("",e1.toString());
        }

        param.put("data_packet",obj.toString());
        param.put("file_url",bUri);

        ApiRequest.updateCloudFileArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    String createTime = result.getString("createtime");
                    // Success reports the literal "succeed" and the server's createtime; a reply
                    // without createtime reports "-1000".
                    callback.succeed("succeed", createTime);
                } catch (JSONException e) {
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
        });

    }


    /**
     * Writes plain save data, with no file attached, after the shared init and login checks.
     */
    public static synchronized void createCloudArchive(String data, final BaseCallback callback) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_sdk_not_init"));
        } else if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_user_not_login"));
        } else {
            createCloud(data, callback);
        }

    }

    /**
     * Reads back the logged-in user's own plain archive.
     */
    public static synchronized void getCloudArchive(final BaseCallback callback) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_sdk_not_init"));
        } else if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_user_not_login"));
        } else {
            getCloud(callback);
        }
    }

    /**
     * The caller must be logged in even though the archive read belongs to userid.
     */
    public static synchronized void getCloudOthersArchive(String userid, final BaseCallback callback) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_sdk_not_init"));
        } else if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(),
                    "bradaria_user_not_login"));
        } else {
            getCloudOther(userid, callback);
        }
    }

    /**
     * Compresses data with GzipUtils and wraps it as data plus compress "Gzip", the layout that
     * getCloud and getCloudOther unpack; no file_url is sent.
     */
    private static void createCloud(String data,  final BaseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("game_id", IceConfig.client_id);

        JSONObject obj = new JSONObject();
        try {
            obj.put("data", GzipUtils.compress(data));
            obj.put("compress", "Gzip");
        }catch(JSONException e1){
            Log.e("",e1.toString());
        }

        param.put("data_packet",obj.toString());

        ApiRequest.updateCloudArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    String createTime = result.getString("createtime");
                    callback.succeed("succeed", createTime);
                } catch (JSONException e) {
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
        });

    }

    /**
     * Reverses createCloud: parse data_packet, take data only when compress is "Gzip", uncompress
     * it, and return it with createtime.
     */
    private static void getCloud(final BaseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("game_id", IceConfig.client_id);

        ApiRequest.downloadCloudArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    String data = "";
                    String dataPacketText = result.getString("data_packet");
                    String createTime = result.getString("createtime");
                    JSONObject data_packet = new JSONObject(dataPacketText);
                    if (data_packet != null) {
                        if (data_packet.getString("compress").equals("Gzip")) {
                            data = data_packet.getString("data");
                        }
                    }
                    callback.succeed(GzipUtils.uncompress(data), createTime);
                } catch (JSONException e) {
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
        });
    }

    /**
     * Same decoding as getCloud, but user_id comes from the argument instead of the login user id.
     */
    private static void getCloudOther(String user_id, final BaseCallback callback) {
        RequestParams param = new RequestParams();
        param.put("user_id", user_id);
        param.put("game_id", IceConfig.client_id);

        ApiRequest.downloadCloudOtherArchive(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    String data = "";
                    String dataPacketText = result.getString("data_packet");
                    String createTime = result.getString("createtime");
                    JSONObject data_packet = new JSONObject(dataPacketText);
                    if (data_packet != null) {
                        if (data_packet.getString("compress").equals("Gzip")) {
                            data = data_packet.getString("data");
                        }
                    }
                    callback.succeed(GzipUtils.uncompress(data), createTime);
                } catch (JSONException e) {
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
        });
    }

    // 上传完成后在主线程提交存档记录
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; for GET_STS_SUCCESS the stored bData and bCallback
            // are used to send the file record.
            if (msg.what==GET_STS_SUCCESS) {
                createCloudFile(bData,bCallback);
            }
        };

    };
}
