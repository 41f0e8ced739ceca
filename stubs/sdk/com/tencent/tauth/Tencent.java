/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): only the members the ICE SDK calls.
 * login hands over to the QQ app (package com.tencent.mobileqq) with startActivityForResult(REQUEST_LOGIN);
 * the QQ app answers with the extra "key_response" (JSON: openid, access_token, expires_in, and the user's
 * nickname, gender, figureurl_qq_2, or ret/msg on an error), which comes back through onActivityResultData /
 * handleResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 10100;
    public static final int RESULT_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_RESPONSE = "key_response";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Ignores the listener and always starts the QQ app; the QQ SDK falls back to a web login
     * without it.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.open.agent.AgentActivity");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", mToken.getAppId());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, listener);
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String text = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (text == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject response = new JSONObject(text);
            if (response.optInt("ret", 0) != 0) {
                listener.onError(new UiError(response.getInt("ret"), response.optString("msg"), text));
            } else {
                QQToken.sLastResponse = response;
                listener.onComplete(response);
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response from QQ", text));
        }
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
