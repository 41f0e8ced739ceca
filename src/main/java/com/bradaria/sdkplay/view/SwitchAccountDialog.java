package com.bradaria.sdkplay.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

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
                mContext.startActivity(new Intent(mContext, activityClass));
            }
        });
    }
}
