/*
 * Static helpers that look up resources by name at runtime, throttle repeated clicks, report
 * connectivity and check user names. Resource lookups go through Resources.getIdentifier in the
 * caller's package. That call returns 0 when no resource of that name and type exists, so a
 * misspelled name gives 0 rather than an exception.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * 通用工具：按名称查找资源、防重复点击、网络状态、用户名检查
 */
public class CommonUtils {

    private static final int MIN_CLICK_DELAY_TIME = 500;   // 两次点击的最小间隔（毫秒）
    /**
     * Shared by every caller of isFastClick in the process, so a click on one button can block a
     * click on another inside the window.
     */
    private static long lastClickTime = 0;

    public static int getResourceByType(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceById(Context context, String name) {
        return getResourceByType(context, name, "id");
    }

    public static int getResourceByString(Context context, String name) {
        return getResourceByType(context, name, "string");
    }

    public static int getResourceByLayout(Context context, String name) {
        return getResourceByType(context, name, "layout");
    }

    public static int getResourceByColor(Context context, String name) {
        return getResourceByType(context, name, "color");
    }

    public static int getResourceByStyle(Context context, String name) {
        return getResourceByType(context, name, "style");
    }

    /**
     * 是否为快速重复点击
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call always passes because lastClickTime starts at 0. After that, clicks at
        // 1000 ms and 1300 ms return false and then true, and a blocked click does not move the
        // window forward.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no network is active, which counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 用户名只能由字母和数字组成
     */
    public static boolean isUserName(String name) {
        // matches must cover the whole string, and "+" needs at least one character, so an empty
        // name fails. For example, "abc123" passes and "abc_1" fails.
        return name != null && name.matches("[A-Za-z0-9]+");
    }
}
