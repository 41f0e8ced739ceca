/*
 * Fixed English prompt texts held in public static, non-final fields, so any caller can read them
 * without a Context and can reassign them at runtime.
 */
package com.bradaria.sdkplay.config;

/**
 * SDK 提示文字（与 res/values/strings.xml 中的 bradaria_* 文字一致）
 */
public class SDKStringConfig {

    public static String SDK_NOT_INIT = "SDK is not initialised";
    public static String USER_NOT_LOGIN = "Please log in first";
    /**
     * OssUtils reports this text with error code -1001 when the network is unavailable.
     */
    public static String NETWORK_UNAVAILABLE = "Network unavailable, please check your connection";
    public static String UNKNOWN_ERROR = "Unknown error";
    public static String HINT_LOGIN_LOADING = "Logging in…";
    public static String HINT_CLICK_CHECKOUT = "Tap here to switch account";
    public static String MAIL_HAD_USED = "This email is already bound to another account";
    public static String PHONE_HAD_USED = "This phone number is already bound to another account";
    public static String PROMPT_LOGIN_FAIL = "Login failed";
    public static String PROMPT_LOGIN_CANCEL = "Login canceled";
}
