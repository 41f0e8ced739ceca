/*
 * Runs a screen for resetting a password by phone. The user types an 11-digit number, taps the
 * code label to request an SMS code, then submits the number, a new password and the code. The
 * code request posts through ApiRequest.getVerifyCode with a bearer header. On success, a
 * 60-second CountDownTimer relays each tick to a main-looper Handler, which writes the remaining
 * seconds into the label; when the timer finishes, the label text is restored. mGetVerifyCodeReady
 * is the shared flag that blocks a second request while one is pending or counting down, and
 * onDestroy clears the handler and cancels the timer.
 */
package com.bradaria.sdkplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPhoneFragment extends BaseFragment {

    /**
     * Message id that onTick stamps on each countdown message; handleMessage ignores any other id.
     */
    private static int       TIMER_VERIFICATION_CODE = 1001; // 验证码倒计时

    private Button           mPhoneResetBtn;
    private EditText         mPhoneNumberEt;
    private EditText         mVerifyCodeEt;
    private EditText         mPasEt;
    private TextView         mVerifyCodeTv;

    /**
     * Bound to the main looper, so label updates from ticks run on the UI thread; set to null in
     * onDestroy, and onSucc checks for that before starting the countdown.
     */
    private Handler          mHandle;
    private Context          mContext           = null;
    /**
     * Inflated once and reused: when onCreateView runs again with this already set, inflation and
     * listener setup are skipped.
     */
    private View             mConvertView       = null;
    private String           verifyCode         = "";

    /**
     * True when a code may be requested. It is set false on a valid tap and becomes true again
     * only on failure, network loss or the end of the countdown.
     */
    private boolean          mGetVerifyCodeReady = true;

    public ResetPhoneFragment () {
        this.mHandle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TIMER_VERIFICATION_CODE) {
                    // arg1 carries the milliseconds left, and integer division gives whole
                    // seconds, e.g. 59400 becomes "59".
                    String time = msg.arg1 / 1000 + "";
                    mVerifyCodeTv.setText(time);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取匿名token（验证码请求使用）
        ICESDKRequest.getVerifyCodeToken();
        // Uses the two-argument overload, so the event is tagged with the current login user id.
        ApiRequest.pageEvent("ice_sdk_phonefind", "手机找回密码");

        // Guard keeps existing views and listeners when the view is recreated.
        if (mConvertView == null) {
            mContext = getParentActivity();
            mConvertView = inflater.inflate(CommonUtils.getResourceByLayout(mContext, "bradaria_reset_phone_frag"), null);
            initView();
            initListener();
        }
        return mConvertView;
    }

    private void initView () {
        // Views are looked up by resource name at runtime through CommonUtils, matching the layout
        // that is also loaded by name.
        mPhoneResetBtn = (Button) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "btn_phone_reset"));
        mPhoneNumberEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "uet_phone_account"));
        mVerifyCodeEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "uet_phone_password"));
        mPasEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "uet_phone_password_ensure"));
        mVerifyCodeTv = (TextView) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "tv_verification_code_timer"));
    }

    private void initListener () {
        // 获取短信验证码的监听事件
        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                String number = mPhoneNumberEt.getText().toString();
                // Only an 11-character input starting with "1" passes; a 10-digit number or one
                // starting with "2" shows the error toast and leaves the ready flag unchanged.
                if (number.length() != 11 || !number.startsWith("1")) {
                    UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_phone_error"));
                    return;
                }
                // The flag is cleared before the request is sent, so taps made while it is pending
                // or counting down do nothing.
                if (mGetVerifyCodeReady) {
                    mGetVerifyCodeReady = false;
                    requestVerifyCode(number);
                }
            }
        });

        // 手机找回密码按钮的监听事件
        mPhoneResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // isLoginAllow shows its own toast when it rejects input; the dialog appears and
                // the request is sent only after every check passes, with arguments ordered as
                // phone, new password, code.
                if (isLoginAllow()) {
                    LoadingDialog.show(mContext, CommonUtils.getResourceByString(mContext, "bradaria_please_waiting_request"));
                    ICESDKRequest.resetPhone(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString(), mVerifyCodeEt.getText().toString());
                }
            }
        });
    }

    // 获取验证码
    private void requestVerifyCode (String number) {
        RequestParams params = new RequestParams();
        params.put("type", "phone");
        params.put("credential", number);
        // The header goes on the shared HttpUtils client before the post and carries "bearer "
        // followed by the token.
        HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
        ApiRequest.getVerifyCode(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart () {
            }

            @Override
            public void onSucc (JSONObject result) {
                if (mHandle == null) {// 页面已关闭，不再倒计时
                    return;
                }
                // Shows the full count at once, before the first relayed tick overwrites it.
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();
            }

            @Override
            public void onFailed (String errorNo, String errorMsg) {
                // Re-enables requests so the user can retry after a server error.
                mGetVerifyCodeReady = true;
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_get_verifycode_fail"));
            }

            @Override
            public void onNetworkDisconnect () {
                mGetVerifyCodeReady = true;
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_network_unavailable"));
            }
        });
    }

    // 验证码倒计时
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60 * 1000, 1000) {
        public void onTick (long millisUntilFinished) {
            Message msg = new Message();
            msg.what = TIMER_VERIFICATION_CODE;
            // The value never exceeds 60000, so the int cast keeps it exact.
            msg.arg1 = (int) millisUntilFinished;
            mHandle.sendMessage(msg);
        }

        public void onFinish () {
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(mContext, "bradaria_text_verify_code"));
            mGetVerifyCodeReady = true;
        }
    };

    // 判断手机号和密码是否合法
    private boolean isLoginAllow () {
        // Checks run in order: empty phone, empty password, password length outside 7 to 19
        // characters, empty code, then phone length; e.g. a 6-character password stops at the
        // length check and 7 passes.
        if (null != mPhoneNumberEt.getText() && null != mVerifyCodeEt.getText()) {
            String phone = mPhoneNumberEt.getText().toString();
            String pas = mPasEt.getText().toString();
            if (phone.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_phone_null"));
                return false;
            } else if (pas.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_null"));
                return false;
            } else if (pas.length() < 7 || pas.length() > 19) {
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_error"));
                return false;
            } else if (mVerifyCodeEt.getText().toString().equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_verifycode_null"));
                return false;
            } else {
                // The phone is already known to be non-empty here, so only a length of 11 decides;
                // the leading "1" is not checked on this path.
                if (!phone.equals("") && phone.length() == 11) {
                    return true;
                } else {
                    UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_phone_error"));
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler makes a later onSucc skip the countdown, and cancelling the timer
        // stops further ticks.
        if (this.mHandle != null) {
            this.mHandle = null;
        }
        if (this.verifyCodeTimer != null) {
            this.verifyCodeTimer.cancel();
        }
    }
}
