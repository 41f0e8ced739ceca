/*
 * Contract for a toast-style popup, where every setter returns an IToast so configuration calls
 * can be chained before show() or cancel().
 */
package com.bradaria.sdkplay.utils.toast;

import android.view.View;

/**
 * Toast 的通用接口
 */
public interface IToast {
    void show();

    void cancel();

    IToast setText(String text);

    IToast setView(View view);

    IToast setDuration(long duration);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    IToast setMargin(float horizontalMargin, float verticalMargin);
}
