package com.bradaria.sdkplay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * SDK 全局信息：应用上下文与第三方平台的应用参数
 */
public class App {

    private static Context mAppContext;

    public static String APP_ID = "";       // 微信 AppId
    public static String AppSecret = "";    // 微信 AppSecret
    public static String QQ_AppId = "";     // QQ AppId
    public static String QQ_AppKey = "";    // QQ AppKey

    public static IWXAPI api;               // 微信 API

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setAppContext(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
