/*
 * Lets a user change their password. The modify button runs local checks on the old password, the
 * new one and its confirmation, and only if they pass does it send the old password and the new
 * one to ICESDKRequest.modifyPas. The close view goes through clickHandler, which finishes the
 * activity unless the click comes too soon after the last one.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText mPasOldEt;
    private EditText mPasEt;
    private EditText mPasEnsureEt;
    private Button mModifyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page event is recorded before super.onCreate, so it is logged each time onCreate
        // runs.
        ApiRequest.pageEvent("ice_sdk_changepassword", "\u4fee\u6539\u5bc6\u7801");
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_modify_password_act"));

        initView();
        initListener();
    }

    private void initView() {
        mModifyBtn = (Button) findViewById(CommonUtils.getResourceById(this, "btn_modify_password"));
        mPasOldEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_password_old"));
        mPasEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_password_new"));
        mPasEnsureEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_password_new_ensure"));
    }

    private void initListener() {
        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoginAllow()) {
                    // The confirmation field is sent as the new password. isLoginAllow has already
                    // required it to equal the new-password field, so both hold the same value
                    // here.
                    ICESDKRequest.modifyPas(mPasOldEt.getText().toString(), mPasEnsureEt.getText().toString());
                }
            }
        });
    }

    @Override
    public void clickHandler(View v) {
        if (!CommonUtils.isFastClick()) {
            if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "close")) {
                this.finish();
            }
        }
    }

    /**
     * Returns true only when all three fields are non-empty, both new entries are 7 to 19
     * characters long, and the two new entries match. The checks run in that order, and the first
     * failure shows its toast and returns false. Example: 'abcdefg' (7 characters) typed in both
     * new fields passes; a 6- or 20-character entry gets the length error.
     */
    private boolean isLoginAllow() {
        // If either text is null, no toast is shown and the method returns false.
        if (mPasOldEt.getText() != null && mPasEt.getText() != null) {
            final String pasOld = mPasOldEt.getText().toString();
            final String pas = mPasEt.getText().toString();
            final String ensure = mPasEnsureEt.getText().toString();

            if (pasOld.equals("") || pas.equals("") || ensure.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_null"));
            } else if ((pas.length() < 7 || pas.length() > 19) ||
                    (ensure.length() < 7 || ensure.length() > 19)) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_error"));
            }  else if (!pas.equals(ensure)) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_different"));
            } else {
                return true;
            }
        }
        return false;
    }

}
