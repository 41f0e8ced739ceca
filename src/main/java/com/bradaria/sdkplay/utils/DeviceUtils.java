/*
 * Device helpers for an identifying token, the phone model and dp-to-pixel conversion. The
 * generated token is kept in ConfigUtils under "device_token" and reused on later calls.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备标识：ANDROID_ID，取不到时生成一个并保存
     */
    public static String getDeviceToken(Context context) {
        String token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isNullOrEmpty(token)) {
            token = ConfigUtils.getConfig().getPropertyAsString("device_token", "");
            if (token.equals("")) {
                // Gives a 32-character hex string, since the UUID's four hyphens are removed.
                token = UUID.randomUUID().toString().replace("-", "");
                ConfigUtils.getConfig().setProperty("device_token", token);
            }
        }
        return token;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
