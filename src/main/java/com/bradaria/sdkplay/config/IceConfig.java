/*
 * Mutable static settings shared across the SDK. They cover the client credentials used by
 * ApiUrls.addSign, mode and state flags, the orientation choice read by BaseActivity, the product
 * and callback of the payment in progress, and notice and update settings.
 */
package com.bradaria.sdkplay.config;

import com.bradaria.sdkplay.open.usual.callback.PayCallback;
import com.bradaria.sdkplay.open.usual.info.ScreenOrientationType;
import com.bradaria.sdkplay.view.PayDialog;

/**
 * SDK 运行时配置
 */
public class IceConfig {

    public static String client_id = "";
    public static String client_secret = "";
    public static String channel = "";

    public static boolean mIsNet = true;            // 是否联网模式
    public static boolean mIsSDKInit = false;       // 是否已初始化
    public static boolean isAutoLogin = false;      // 是否自动登录
    public static boolean isDebug = false;          // 是否调试模式

    /**
     * Must be true for screenType to have any effect, because BaseActivity reads screenType only
     * after checking this flag.
     */
    public static boolean isSetScreenOrientation = false;
    public static ScreenOrientationType screenType = ScreenOrientationType.PORTRAIT;

    // 当前支付的商品
    public static String productId = "";
    public static String productName = "";
    public static String productInfo = "";
    public static String productPrice = "";
    public static PayCallback callback;
    public static PayDialog payDialog;
    public static String orderId = "";

    public static int noticeType = 0;               // 公告类型：1 公告，2 更新
    public static int updateModule = 0;             // 0 非游戏内，1 游戏内强制更新，2 游戏内可选更新
    public static String cloudUrl = "";             // 文件云存档地址
}
