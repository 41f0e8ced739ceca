/*
 * Signs in through QQ with the Tencent SDK and turns the result into an SDK login. When
 * App.QQ_AppId is non-empty, onCreate creates a Tencent instance and starts the QQ login;
 * onActivityResult passes the returned data back into the same mIUiListener. On completion the
 * listener stores the openid and token on mTencent and fetches the user profile. It then passes
 * the openid, nickname, avatar URL and a gender code to LoginVo.thirdPartLoginVo. Each listener
 * outcome forwards success or failure to LoginPayHelper.mCallback, if it is set, and then finishes
 * the activity.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.net.vo.LoginVo;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.api.ThirdPart;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends Activity {

    private static final String TAG_QQ_LOGIN_ACTIVITY = "QQ Login Activity";
    private Tencent mTencent;
    private UserInfo mUserInfo;

    /**
     * Used by both login and onActivityResult. Its onComplete reads the auth response and nests a
     * second listener for the profile request.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject) response;
            try {
                // A missing openid, access_token or expires_in throws JSONException, reported as
                // code -1000 before the activity finishes.
                final String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);

                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject obj = (JSONObject) response;
                        // These defaults stay when a field is null or parsing stops early: empty
                        // strings and gender 0.
                        String nickname = "", faceURL = "", sex = "";
                        int gender = 0;
                        try {
                            nickname = obj.isNull("nickname") ? "" : obj.getString("nickname");
                            faceURL = obj.isNull("figureurl_qq_2") ? "" : obj.getString("figureurl_qq_2");
                            sex = obj.isNull("gender") ? "" : obj.getString("gender");
                            // The two recognised gender strings map to 1 and 2; any other value,
                            // including an empty one, leaves 0.
                            gender = (sex.equals("男")) ? 1 : (sex.equals("女") ? 2 : gender);
                        } catch (JSONException e1) {
                            Log.w(TAG_QQ_LOGIN_ACTIVITY, e1.toString());
                        }

                        // The caller's succeed or failed comes from this SDK login result, not
                        // from the QQ response.
                        LoginVo.thirdPartLoginVo(
                                ThirdPart.Type.QQ, openID, nickname, faceURL, gender, new Callback() {
                                    @Override
                                    public void succeed(JSONObject obj) {
                                        if (LoginPayHelper.mCallback != null) {
                                            LoginPayHelper.mCallback.succeed(obj);
                                        }
                                        QQLoginActivity.this.finish();
                                    }

                                    @Override
                                    public void failed(String code, String msg) {
                                        if (LoginPayHelper.mCallback != null) {
                                            LoginPayHelper.mCallback.failed(code, msg);
                                        }
                                        QQLoginActivity.this.finish();
                                    }
                                });
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (LoginPayHelper.mCallback != null) {
                            LoginPayHelper.mCallback.failed(uiError.errorCode + "", uiError.errorMessage);
                        }
                        QQLoginActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        if (LoginPayHelper.mCallback != null) {
                            // A cancelled profile request is reported as a failure with code -1,
                            // not as a separate cancel.
                            LoginPayHelper.mCallback.failed("-1", "qq login author canceled.");
                        }
                        QQLoginActivity.this.finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                if (LoginPayHelper.mCallback != null) {
                    LoginPayHelper.mCallback.failed("-1000", e.toString());
                }
                QQLoginActivity.this.finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (LoginPayHelper.mCallback != null) {
                LoginPayHelper.mCallback.failed(uiError.errorCode + "", uiError.errorMessage);
            }
            QQLoginActivity.this.finish();
        }

        @Override
        public void onCancel() {
            if (LoginPayHelper.mCallback != null) {
                LoginPayHelper.mCallback.failed("-1", "qq login author canceled.");
            }
            QQLoginActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an empty App.QQ_AppId no login starts and no callback is made.
        if (!App.QQ_AppId.equals("")) {
            mTencent = Tencent.createInstance(App.QQ_AppId, App.getAppContext().getApplicationContext());
            mTencent.login(this, "all", mIUiListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Tencent SDK with the shared listener first.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        // Only for request code 10100 with result code 11101 is the data also passed to
        // Tencent.handleResultData.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
    }

}
