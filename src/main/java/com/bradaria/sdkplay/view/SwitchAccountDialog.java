/*
 * Dialog offered during auto-login that lets the user switch account, bind the account or change
 * the password, each by dismissing itself and opening an SDK activity. Closing it instead
 * dismisses it and resends the login message for the current account. Before the bind or
 * change-password activity starts, a one-shot lifecycle callback is registered on the Application,
 * so that when that activity finishes while it is still the current one, the login message is
 * resent as well.
 */
package com.bradaria.sdkplay.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bradaria.sdkplay.activity.ActivityManager;
import com.bradaria.sdkplay.activity.BindActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyPasswordActivity;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;


/**
 * 自动登录时点击加载框弹出：切换账号、绑定账号、修改密码
 */
public class SwitchAccountDialog extends BaseDialog {
    private Context mContext;

    public static SwitchAccountDialog InitDialog(Context context) {
        return new SwitchAccountDialog(context);
    }

    private SwitchAccountDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_account_switch_act"));

        // Each option id is bound to the activity it starts; the layout must contain all three ids
        // and close.
        openOnClick("rl_switch_checkout", LoginActivity.class);
        openOnClick("rl_switch_bind", BindActivity.class);
        openOnClick("rl_switch_modify", ModifyPasswordActivity.class);
        // 关闭：继续以当前账号登录
        findViewById(CommonUtils.getResourceById(mContext, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ICESDKRequest.reSendLoginMsg();
            }
        });
    }

    private void openOnClick(String id, final Class<?> activityClass) {
        findViewById(CommonUtils.getResourceById(mContext, id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // LoginActivity gets no hook, so leaving it does not resend the login message from
                // this dialog.
                if (activityClass != LoginActivity.class) {
                    // Registered before startActivity so the hook is already in place when the new
                    // activity is created.
                    continueLoginOnClose(activityClass);
                }
                mContext.startActivity(new Intent(mContext, activityClass));
            }
        });
    }

    /**
     * 关闭绑定或修改密码界面：同样继续以当前账号登录。成功时它们已继续登录，并已关闭全部 SDK 界面
     */
    private void continueLoginOnClose(final Class<?> activityClass) {
        // Lifecycle callbacks are registered on the Application and see every activity of the
        // process, hence the class filter below.
        final Application app = (Application) mContext.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                // Reacts only to a pause of the target class that is part of finishing, so pauses
                // caused by other screens opening on top are ignored.
                if (activityClass.isInstance(activity) && activity.isFinishing()) {
                    // Removed on the first finish, so each tap triggers the hook at most once and
                    // the callback does not stay registered.
                    app.unregisterActivityLifecycleCallbacks(this);
                    // Resends only if ActivityManager still reports the finishing activity as
                    // current; otherwise the callback is just removed.
                    if (ActivityManager.currentActivity() == activity) {
                        ICESDKRequest.reSendLoginMsg();
                    }
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
