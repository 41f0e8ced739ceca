/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): only the members the ICE SDK calls.
 */
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    /** the QQ app's last login answer, which also carries the user's profile */
    public static JSONObject sLastResponse = new JSONObject();

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /**
     * Ignores expiresIn; in the QQ SDK tokens expire.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null;
    }
}
