/*
 * Reads application meta-data from the host app's manifest. An empty string comes back when the
 * package cannot be found, when there is no meta-data bundle or when the key is absent.
 * getChannelName is getMetaData with the key CHANNEL.
 */
package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：游戏 AndroidManifest.xml 中的 meta-data "CHANNEL"
 */
public class GetCannelUtils {

    public static String getChannelName(Context context) {
        return getMetaData(context, "CHANNEL");
    }

    /**
     * 游戏 AndroidManifest.xml 中的一项 meta-data（渠道号、服务器地址等设置），没有时为 ""
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Both null checks keep the empty default. String.valueOf turns any stored type into
            // text; for example, boolean true gives "true".
            if (info.metaData != null && info.metaData.get(key) != null) {
                // 纯数字的值（如渠道号 1001）以数字保存
                value = String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            value = "";
        }
        return value;
    }
}
