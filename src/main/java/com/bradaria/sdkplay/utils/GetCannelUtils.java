package com.bradaria.sdkplay.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：游戏 AndroidManifest.xml 中的 meta-data "CHANNEL"
 */
public class GetCannelUtils {

    public static String getChannelName(Context context) {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = "";
        }
        return channel;
    }
}
