/*
 * Collects a user name, password and optional email for a plain account registration, checks them
 * locally, sends them to the server and, once registration succeeds, logs in with the same values.
 * checkListener makes the register button clickable and colours it as enabled while the agreement
 * checkbox is ticked, and reverses both when it is unticked. clickHandler routes each tap to back,
 * close, the password-visibility toggle, the agreement dialog or the register button. On success
 * the credentials go to PasswordUtils and a login request starts through ICESDKRequest behind a
 * loading dialog.
 */
package com.bradaria.sdkplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.LoadingDialog;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class FastRegisterActivity extends BaseActivity {

    private Button mLoginBtn;
    private ImageView mPasEyeIv;
    private TextView mEmailTv;
    private EditText mNameEt;
    private EditText mPasEt;
    private EditText mEmailEt;
    private CheckBox mAgreementCheck;
    /**
     * Alphabet sampled by getRandomString; its length of 26 sets the index range used there.
     */
    private static String letters = "abcdefghijklmnopqrstuvwxyz";

    /**
     * A checkbox toggles before its click listener runs, so isChecked already reflects the new
     * tick state here.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mAgreementCheck.isChecked()) {
                setLoadingOk();
            } else {
                setLoadingNO();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports a page event under this key before the layout is set.
        ApiRequest.pageEvent("ice_sdk_normalregister","\u666e\u901a\u6ce8\u518c");
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_fast_register_act"));
        initView();
        initListener();
    }


    private void initView() {
        mLoginBtn = (Button) findViewById(CommonUtils.getResourceById(getApplicationContext(), "btn_fast_login"));
        mPasEyeIv = (ImageView) findViewById(CommonUtils.getResourceById(getApplicationContext(), "iv_fast_pas_eye"));
        // These four views are found by name through getIdentifier in the app's own package, not
        // through CommonUtils like the others.
        mNameEt = (EditText) findViewById(getResources().getIdentifier("username_register", "id", getPackageName()));
        mPasEt = (EditText) findViewById(getResources().getIdentifier("password_register", "id", getPackageName()));
        mEmailEt = (EditText) findViewById(getResources().getIdentifier("email_register", "id", getPackageName()));
        mAgreementCheck = (CheckBox) findViewById(getResources().getIdentifier("agreement_checkbox", "id", getPackageName()));
        mEmailTv = (TextView) findViewById(CommonUtils.getResourceById(getApplicationContext(), "tv_fast_email_switch"));
    }


    private void initListener() {
        mAgreementCheck.setOnClickListener(checkListener);
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed email clears the label's text. Deleting back to empty does not restore
                // it.
                if (s.toString().length() > 0) {
                    mEmailTv.setText("");
                }
            }
        });
    }


    /**
     * Checks run in order and only the first failure shows a toast. The order is: both fields
     * empty, then a name of 6 to 19 characters that CommonUtils.isUserName accepts, then a
     * password of 7 to 19 characters, and finally, if an email was typed, an '@' that is neither
     * first nor last. An empty email skips the last check and passes.
     */
    private boolean isLoginAllow() {

        boolean rReturn = false;

        if (mNameEt.getText() != null && mPasEt.getText() != null) {
            String name = mNameEt.getText().toString();
            String pas = mPasEt.getText().toString();
            String email = mEmailEt.getText().toString();

            // Only both fields empty gets this message. A single empty field falls through to the
            // length checks below and gets their message.
            if (name.equals("") && pas.equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_null_name_password"));
            } else if (name.length() < 6 || name.length() > 19 || !CommonUtils.isUserName(name)) {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_name_error"));
            } else if (pas.length() < 7 || pas.length() > 19) {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_password_error"));
            } else if (!email.equals("")) {
                // indexOf >= 1 rules out a leading '@', and < length - 1 rules out a trailing one.
                // "a@b" passes with index 1 and length 3. "a@" fails because 1 is not less than 1.
                if (email.contains("@") && email.indexOf("@") >= 1 && email.indexOf("@") < email.length() - 1) {
                    rReturn = true;
                } else {
                    UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_email_error"));
                }
            } else {
                rReturn = true;
            }
        }
        return rReturn;
    }

    /**
     * Clickability and text colour are set together, so the button's look follows whether it
     * accepts taps.
     */
    private void setLoadingNO() {
        mLoginBtn.setClickable(false);
        mLoginBtn.setTextColor(getResources().getColor(CommonUtils.getResourceByColor(getApplicationContext(), "bradaria_color_btn_no")));
    }

    private void setLoadingOk() {
        mLoginBtn.setClickable(true);
        mLoginBtn.setTextColor(getResources().getColor(CommonUtils.getResourceByColor(getApplicationContext(), "bradaria_color_btn_ok")));
    }

    @Override
    public void clickHandler(View v) {

        if(CommonUtils.isFastClick()) {
            return;
        }

        if (v.getId() == CommonUtils.getResourceById(getApplicationContext(),"back")){
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {
            // Close cancels the pending login and finishes every activity through ActivityManager,
            // while back only finishes this one.
            ICESDKRequest.mLoginCallback.canceled("canceled","FasterRegisterActivity canceled");
            ActivityManager.finishAllActivity();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "iv_fast_pas_eye")) {
            doEyeAction();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "agreement")) {
            AgreementDialog agreementDialog = AgreementDialog.InitDialog(this);
            agreementDialog.show();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "btn_fast_login")) {
            if (isLoginAllow()) {
                fastRegister();
            }
        }
    }

    private void doEyeAction() {
        // Compares the whole input type with the visible-password variation alone, the exact value
        // the else branch sets. Any other type switches to visible with the open-eye icon.
        if (mPasEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mPasEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasEyeIv.setImageResource(CommonUtils.getResourceByType(this, "bradaria_eye_close", "drawable"));
        } else {
            mPasEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasEyeIv.setImageResource(CommonUtils.getResourceByType(this, "bradaria_eye_open", "drawable"));
        }
    }

    private void fastRegister() {

        // The server's success body is ignored and login runs with the same field values. Failure
        // and lost network only log and toast, leaving the form as it was.
        ApiRequest.ordinalRegister(mNameEt.getText().toString(),mPasEt.getText().toString(),mEmailEt.getText().toString(),new HttpUtils.OnRequestCallback(){

            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                login();
            }

            @Override
            public void onFailed(String errorNo, String msg) {
                Log.e("BRADARIA",errorNo + msg);
                UiUtil.showToast(msg);
            }

            @Override
            public void onNetworkDisconnect() {
                Log.e("BRADARIA",SDKStringConfig.NETWORK_UNAVAILABLE);
                UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }


    private void login() {

        // The pair is handed to PasswordUtils.addOneUser before login starts, so this happens
        // whatever the login result.
        PasswordUtils.addOneUser(mNameEt.getText().toString(), mPasEt.getText().toString());
        LoadingDialog.show(this, SDKStringConfig.HINT_LOGIN_LOADING);
        // Only the request is started here; no login result is handled in this activity.
        ICESDKRequest.login(mNameEt.getText().toString(),mPasEt.getText().toString());
    }


    private static int getRandom(int count) {
        // Math.random is in [0, 1), so the rounded product ranges from 0 to count inclusive. With
        // count 25 every index from 0 to 25 can come out.
        return (int) Math.round(Math.random() * (count));
    }


    /**
     * Passes len - 1 so that getRandom's inclusive upper bound stays a valid index: 25 for the 26
     * letters.
     */
    private static String getRandomString(int length) {
        StringBuffer sb = new StringBuffer();
        int len = letters.length();
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(getRandom(len - 1)));
        }
        return sb.toString();
    }


    /**
     * Joins three letters, an int from 0 to 999, the last five digits of the current millis and
     * three more letters. Example: "abc" + 42 + "12345" + "xyz" gives "abc4212345xyz". The number
     * is not zero-padded, so the length runs from 12 to 14.
     */
    private static String getUserName() {

        String userName = getRandomString(3);
        int v = (int) (Math.random() * 1000);
        userName += v;
        String l = System.currentTimeMillis() + "";
        int length = l.length();
        l = l.substring(length - 5, length);
        userName += l;
        userName += getRandomString(3);
        return userName;
    }


    /**
     * Builds a fresh name rather than reusing one, then adds three letters, so the length runs
     * from 15 to 17.
     */
    private static String getUserPassword() {
        String password = getUserName();
        return password += getRandomString(3);
    }
}
