/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): only the members the ICE SDK calls.
 * getUserInfo answers the profile that the QQ app handed back with the login of the same openid.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Asks no server and answers at once, unlike the QQ SDK.
     */
    public void getUserInfo(IUiListener listener) {
        JSONObject login = QQToken.sLastResponse;
        if (!mToken.isSessionValid() || !mToken.getOpenId().equals(login.optString("openid"))) {
            listener.onError(new UiError(100030, "session invalid", null));
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("ret", 0);
            for (String key : new String[]{"nickname", "gender", "figureurl_qq_2"}) {
                info.put(key, login.optString(key));
            }
            listener.onComplete(info);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
