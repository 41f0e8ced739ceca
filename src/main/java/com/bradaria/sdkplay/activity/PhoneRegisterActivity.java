/*
 * Registers an account with a phone number, a verification code and a password, then logs the new
 * account in. Tapping the code text checks the number and sends a code request. On success it
 * starts a 60-second CountDownTimer, whose ticks post messages to a main-looper Handler that shows
 * the seconds left. The register button, also reachable through clickHandler, validates the form
 * and calls ApiRequest.phoneRegister. On success it stores the credentials and starts
 * ICESDKRequest.login behind a loading dialog. mGetVerifyCodeReady limits code requests: it is
 * cleared when a request is sent and set again when the countdown finishes or the request fails.
 */
package com.bradaria.sdkplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity {

    private EditText mPhoneNumberEt;//电话号
    private EditText mVerifyCodeEt;//验证码
    private EditText mPasEt;//新密码
    private Button mPhoneRegisterBtn;//注册
    private CheckBox mAgreementCheck;//同意复选框
    private TextView mVerifyCodeTv;//获取验证码
    private TextView mAgreementTv;//查看协议
    private Intent intent = new Intent();
    private Handler mHandle;
    /**
     * Message what-code shared by verifyCodeTimer, which sends it, and mHandle, which acts on it.
     */
    static private int TIMER_VERIFICATION_CODE = 1001;
    /**
     * Held so the anonymous request callbacks can call runOnUiThread and build toasts on this
     * activity.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Issued first in onCreate, before any user action could send a verification-code request.
        ICESDKRequest.getVerifyCodeToken();
        ApiRequest.pageEvent("ice_sdk_phoneregister", "\u624b\u673a\u6ce8\u518c");
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_phone_register_act"));
        initView();
        initListener();
        //更新验证码倒计时
        mHandle = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                if(msg.what == TIMER_VERIFICATION_CODE){
                    // arg1 holds the remaining milliseconds, and integer division gives whole
                    // seconds, e.g. 59400 ms shows "59".
                    String time = (msg.arg1 / 1000) + "";
                    mVerifyCodeTv.setText(time);
                }
            }
        };
    }

    private void initView() {
        mPhoneRegisterBtn = (Button) findViewById(CommonUtils.getResourceById(this, "btn_phone_register"));
        mPhoneNumberEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_account"));
        mVerifyCodeEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_password"));
        mPasEt = (EditText) findViewById(CommonUtils.getResourceById(this, "uet_phone_password_ensure"));
        mAgreementCheck = (CheckBox) findViewById(CommonUtils.getResourceById(this, "agreement_checkbox"));
        mVerifyCodeTv = (TextView) findViewById(CommonUtils.getResourceById(this, "tv_verification_code_timer"));
        mAgreementTv = (TextView) findViewById(CommonUtils.getResourceById(this, "agreement"));
    }

    private void initListener() {
        mAgreementCheck.setOnClickListener(checkListener);


        // 获取验证码
        mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = mPhoneNumberEt.getText().toString();
                // Accepts only 11-character entries starting with "1". A 10-character entry, or
                // one starting with "2", shows the phone error and sends nothing.
                if (!(phoneNumber.length() == 11) || !phoneNumber.startsWith("1")) { //验证号码的长度
                    UiUtil.showToast(CommonUtils.getResourceByString(PhoneRegisterActivity.this,
                            "bradaria_prompt_phone_error"));
                } else {
                    //发送请求,获取验证码
                    if(mGetVerifyCodeReady){
                        // Cleared before the request goes out, so more taps send nothing until the
                        // countdown ends or the request fails.
                        mGetVerifyCodeReady = false;
                        requestVerifyCode(phoneNumber);
                    }
                }
            }
        });
        // 协议
        mAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementDialog dialog = AgreementDialog.InitDialog(PhoneRegisterActivity.this);
                dialog.show();
            }
        });
        // 注册
        mPhoneRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoginAllow()) {
                    phoneRegister();
                }
            }
        });

    }

    @Override
    public void clickHandler(View v) {
        if (!CommonUtils.isFastClick()) {
            if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "back")) {
                this.finish();
            } else if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "close")) {
                // Reports cancellation to the shared login callback, then closes every activity
                // through ActivityManager.
                ICESDKRequest.mLoginCallback.canceled("canceled","PhoneRegisterActivity canceled");
                ActivityManager.finishAllActivity();
            } else if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "btn_phone_register")) {
                // Same validation-then-register path as the button's own listener, for clicks
                // routed through clickHandler.
                if (isLoginAllow()) phoneRegister();
            }
        }
    }

    /**
     * 注册请求提交
     */
    private void phoneRegister() {
        // Sends the number, password and code from the fields. Success moves on to login(); a
        // failure goes to the login callback and is shown as a toast; onStart does nothing.
        ApiRequest.phoneRegister(mPhoneNumberEt.getText().toString(),
                mPasEt.getText().toString(), mVerifyCodeEt.getText().toString(), new HttpUtils.OnRequestCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucc(JSONObject result) {
                        PhoneRegisterActivity.this.login();
                    }

                    @Override
                    public void onFailed(String errorNo, String errorMsg) {
                        ICESDKRequest.mLoginCallback.failed(errorNo,errorMsg);
                        UiUtil.showToast(errorMsg);
                    }

                    @Override
                    public void onNetworkDisconnect() {
                        UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
                    }
                });
    }

    private void login() {
        // Reads the fields again here rather than reusing values captured at submit time, and
        // stores them through PasswordUtils before the login call.
        PasswordUtils.addOneUser(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString());
        LoadingDialog.show(this, SDKStringConfig.HINT_LOGIN_LOADING);
        ICESDKRequest.login(mPhoneNumberEt.getText().toString(), mPasEt.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts down 60 seconds with a tick every second. onTick passes the remaining milliseconds to
     * mHandle instead of writing to the view itself.
     */
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60000,1000){
        @Override
        public void onTick(long l) {//剩余毫秒数
            Message msg = new Message();
            msg.what = TIMER_VERIFICATION_CODE;
            // The remaining time never exceeds 60000 ms, so it fits in the int arg1.
            msg.arg1 = (int)l;
            mHandle.sendMessage(msg);
        }
        @Override
        public void onFinish() {
            // When the countdown ends, restores the request text and allows a new code request.
            mVerifyCodeTv.setText(CommonUtils.getResourceByString(PhoneRegisterActivity.this, "bradaria_text_verify_code"));
            mGetVerifyCodeReady = true;
        }
    };
    private String verifyCode = "";
    private boolean mGetVerifyCodeReady = true;
    /**
     * 请求验证码
     */
    private void requestVerifyCode(String number) {
        // The code request carries type "phone" and the number as its credential.
        RequestParams params = new RequestParams();
        params.put("type", "phone");
        params.put("credential", number);
        // The token from TokenUtils is added as a bearer Authorization header through HttpUtils
        // before the request is sent.
        HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
        ApiRequest.getVerifyCode(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                if (mHandle == null) {// 页面已关闭，不再倒计时
                    return;
                }
                // Shows the full 60 seconds at once, before the timer's ticks take over the text.
                mVerifyCodeTv.setText("60");
                verifyCodeTimer.start();
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                // Allows a new request at once, since no countdown was started to set the flag
                // again.
                mGetVerifyCodeReady = true;
                // The raw error code and message are posted to the UI thread, then a localized
                // failure toast is shown as well.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity,errorNo+errorMsg,Toast.LENGTH_SHORT).show();
                    }
                });
                UiUtil.showToast(CommonUtils.getResourceByString(PhoneRegisterActivity.this,
                        "bradaria_prompt_get_verifycode_fail"));
            }

            @Override
            public void onNetworkDisconnect() {
                mGetVerifyCodeReady = true;
                UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }

    /**
     * Makes the register button clickable and recolours it only while the agreement box is
     * checked. Nothing here sets this at startup, so the button starts in its layout state.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mAgreementCheck.isChecked()) {
                setLoadingOk();
            } else {
                setLoadingNO();
            }
        }
    };

    /**
     * Checks in order: phone non-empty, password non-empty, password 7 to 19 characters, code
     * non-empty, then phone exactly 11 characters. Example: a 10-character phone with a valid
     * password and code passes every earlier check and ends at the phone-error toast.
     */
    private boolean isLoginAllow() {
        // A null text in either field skips every toast and returns false.
        if (mPhoneNumberEt.getText() != null && mVerifyCodeEt.getText() != null) {
            final String phone = mPhoneNumberEt.getText().toString();
            final String pas = mPasEt.getText().toString();

            if (phone.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_null"));
            } else if (pas.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_null"));
            } else if (pas.length() < 7 || pas.length() > 19) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_password_error"));
            } else if (mVerifyCodeEt.getText().toString().equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_verifycode_null"));
            } else if (!phone.equals("") && phone.length() == 11) {
                return true;
            } else {
                UiUtil.showToast(CommonUtils.getResourceByString(this, "bradaria_prompt_phone_error"));
            }
        }
        return false;
    }

    private void setLoadingNO() {
        // Clickability and text colour change together, so the look matches whether the button
        // responds.
        mPhoneRegisterBtn.setClickable(false);
        mPhoneRegisterBtn.setTextColor(
                this.getResources().getColor(
                        CommonUtils.getResourceByColor(this, "bradaria_color_btn_no")));
    }

    private void setLoadingOk() {
        mPhoneRegisterBtn.setClickable(true);
        mPhoneRegisterBtn.setTextColor(
                this.getResources().getColor(
                        CommonUtils.getResourceByColor(this, "bradaria_color_btn_ok")));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The nulled handler lets a late verification-code success see that the page has closed
        // and skip the countdown.
        if(mHandle != null)  {
            mHandle = null;
        }

        if(verifyCodeTimer != null){
            // Stops the countdown so no more ticks are sent after the handler is cleared.
            verifyCodeTimer.cancel();
        }

    }
}
