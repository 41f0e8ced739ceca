/*
 * Holds process-wide static SDK state: the application context plus the platform credentials and
 * API handle. Until setAppContext stores a context, getAppContext asks android.app.ActivityThread
 * for the running Application by reflection, and it returns null if that lookup fails.
 */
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

    /**
     * 初始化前（ICESDK.initsdk 之前）也能提示“未初始化”：取应用本身的上下文
     */
    public static Context getAppContext() {
        if (mAppContext == null) {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return mAppContext;
    }

    public static void setAppContext(Context context) {
        // The application context is stored because a short-lived Activity passed in would
        // otherwise be kept by this static field. The given context is used only when
        // getApplicationContext returns null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
