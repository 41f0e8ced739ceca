/*
 * Base for SDK screens; onCreate and onDestroy bracket each screen's registration with
 * ActivityManager. Subclasses must supply clickHandler for the click attributes in their layouts.
 */
package com.bradaria.sdkplay.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.open.usual.info.ScreenOrientationType;

/**
 * SDK 界面的基类：登记到 ActivityManager，按 ICESDK.setScreenOrientation 设置屏幕方向
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no orientation was set, the requested orientation is left untouched. Both choices
        // use the sensor variants, so the screen can turn between the two landscape or the two
        // portrait directions.
        if (IceConfig.isSetScreenOrientation) {
            setRequestedOrientation(IceConfig.screenType == ScreenOrientationType.LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 布局中 android:onClick="clickHandler" 的点击处理
     */
    public abstract void clickHandler(View v);
}
