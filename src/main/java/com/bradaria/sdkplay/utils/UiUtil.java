/*
 * Shows short toasts from plain text or a string resource id; the overloads without a Context use
 * the application context from App, and a resource id is turned into its text before display.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.widget.Toast;

import com.bradaria.sdkplay.App;

/**
 * 界面提示
 */
public class UiUtil {

    public static void showToast(String text) {
        showToast(App.getAppContext(), text);
    }

    public static void showToast(int resId) {
        showToast(App.getAppContext(), resId);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
