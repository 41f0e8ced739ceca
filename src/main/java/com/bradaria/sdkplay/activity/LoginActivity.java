/*
 * The main login screen takes a name and password or starts a guest, WeChat or QQ login, and links
 * to the registration and password-reset screens. Login requests go out through ICESDKRequest
 * after a loading dialog opens; no login result is handled here. The QQ path runs through
 * mIUiListener. The authorization reply sets the open id and token on the Tencent instance, then a
 * profile request feeds nickname, avatar and sex into the third-party login. A weak static
 * reference exposes the live instance, and the storage permission state is passed to
 * PasswordUtils.
 */
package com.bradaria.sdkplay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.info.ThirdPart;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AccountListDialog;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(23)
public class LoginActivity extends BaseActivity {

    private TextView versionName;
    private TextView mForgetPassword;
    private EditText username;
    private EditText password;

    /**
     * One Intent is reused for every screen launch; setClass overwrites its target each time.
     */
    private Intent intent = new Intent();
    /**
     * Set only when a QQ app id is configured. It gates QQLogin, the only caller of
     * mTencent.login.
     */
    private boolean hasQQId = false;
    private Tencent mTencent;
    private UserInfo mUserInfo;
    private List<User> mUsers = new ArrayList<>();

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's storage
     * request.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1000;

    /**
     * Weak, so the static field does not keep a finished screen alive.
     */
    private static WeakReference<LoginActivity> mInstance = null;

    /**
     * Returns null before any onCreate or once the referenced activity has been collected. Callers
     * must check for null.
     */
    public static LoginActivity getInstance() {
        if (mInstance != null) {
            return mInstance.get();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ApiRequest.pageEvent("ice_sdk_normallogin","\u666e\u901a\u767b\u5f55");
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate. A later LoginActivity replaces it, so getInstance always
        // sees the newest one.
        mInstance = new WeakReference<>(this);
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_login_act"));

        // mTencent stays null when the QQ app id is empty. hasQQId records which case applies.
        if (!App.QQ_AppId.equals("")) {
            hasQQId = true;
            mTencent = Tencent.createInstance(App.QQ_AppId, App.getAppContext().getApplicationContext());
        }

        requestWrite();
        initView();
        initListener();
    }

    private void requestWrite() {

        // Asks only when the permission is missing. Otherwise PasswordUtils is told at once that
        // it is held.
        if (!checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        } else {
            PasswordUtils.setPermission(true);
        }
    }

    public boolean checkPermission(Context context, String permission) {

        boolean hasPermission = false;
        // Runtime permissions exist from API 23 on. Below that the manifest grant counts, so the
        // method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int persmissionResult = checkSelfPermission(permission);
            if (persmissionResult == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL:
                // Only a grant updates PasswordUtils. A denial, or an empty result from an
                // interrupted request, leaves its earlier state.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PasswordUtils.setPermission(true);
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        username = (EditText) findViewById(CommonUtils.getResourceById(getApplicationContext(), "login_name"));
        password = (EditText) findViewById(CommonUtils.getResourceById(getApplicationContext(), "login_password"));
        mForgetPassword = (TextView) findViewById(CommonUtils.getResourceById(getApplicationContext(), "forgetPassword"));
        versionName = (TextView) findViewById(CommonUtils.getResourceById(getApplicationContext(), "version_name"));
        versionName.setText(getVersionName());
    }


    private void initListener() {

    }

    /**
     * Returns the initial empty value when the package lookup throws, so the version label shows
     * that instead.
     */
    private String getVersionName() {

        String version = "";
        try {
            Context context = getApplication();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }


    /**
     * True only when both fields hold non-empty text. Unlike registration, no length or format
     * rules apply here.
     */
    private boolean isLoginAllow() {

        boolean returnCall = false;

        if (username.getText() != null && password.getText() != null) {

            String name = username.getText().toString();
            String pas = password.getText().toString();

            if (!name.equals("") && !pas.equals("")) {
                returnCall = true;
            }
        }

        return returnCall;
    }


    public void wxLogin() {

        // Without the WeChat app only a toast shows and no request or dialog starts.
        if (!App.api.isWXAppInstalled()) {
            UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_no_wechat_app"));
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope with a fixed state value. The loading dialog opens
            // after sendReq, and no WeChat reply is handled in this class.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            App.api.sendReq(req);
            LoadingDialog.show(this,CommonUtils.getResourceByString(this,"bradaria_hint_wechat_login"));
        }
    }


    @Override
    public void clickHandler(View v) {

        if(CommonUtils.isFastClick()) {
            return;
        }

        // Each branch compares the tapped view's id with an id looked up by name. The first match
        // wins and an unmatched id does nothing.
        if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "login")) {
            if (isLoginAllow()) {
                LoadingDialog.show(this, SDKStringConfig.HINT_LOGIN_LOADING);
                ICESDKRequest.login(username.getText().toString(), password.getText().toString());
            } else {
                UiUtil.showToast(this,CommonUtils.getResourceByString(this,"bradaria_null_name_password"));
            }
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "tourist_login")) {
            // Guest login needs no input and starts straight away behind its own loading message.
            LoadingDialog.show(this,CommonUtils.getResourceByString(this,"bradaria_hint_tourist_login"));
            ICESDKRequest.touristLogin();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "fast_register")) {
            intent.setClass(this, FastRegisterActivity.class);
            startActivity(intent);
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "phone_register")) {
            intent.setClass(this, PhoneRegisterActivity.class);
            startActivity(intent);
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "btn_wechat_login")) {
            wxLogin();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {
            // Close cancels the login callback and finishes only this screen, unlike the
            // registration screen's close.
            ICESDKRequest.mLoginCallback.canceled("canceled","LoginActivity canceled");
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "btn_qq_login")) {
            // Without a configured QQ app id the user gets a toast instead of a login attempt.
            if (hasQQId) {
                QQLogin();
            } else {
                UiUtil.showToast(CommonUtils.getResourceByString(this,"bradaria_prompt_app_not_allow"));
            }
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "feedback")) {
            UiUtil.showToast(this,"");
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "forgetPassword")) {
            intent.setClass(this,ResetPasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "iv_account_checkout")) {
            // Collections.reverse reorders the returned list in place, so the dialog lists users
            // in the opposite order from queryUsers.
            mUsers = PasswordUtils.queryUsers();
            if (mUsers != null) {
                Collections.reverse(mUsers);
                AccountListDialog.show(this,mUsers);
            }
        }
    }

    /**
     * The dialog opened here is closed by whichever of mIUiListener's callbacks runs first.
     */
    private void QQLogin() {
        LoadingDialog.show(this,CommonUtils.getResourceByString(this,"bradaria_hint_qq_login"));
        mTencent.login(this, "all", mIUiListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to the QQ SDK with the shared listener. The check below
        // also passes the login result to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        // QQ SDK request and result codes for the login flow
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
    }


    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LoadingDialog.close();
            // A missing openid, access_token or expires_in throws JSONException, which ends in the
            // catch below with a failure toast.
            JSONObject obj = (JSONObject) response;
            try {
                // openID is final because the nested profile listener captures it for
                // saveThirdPartInfo.
                final String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                // UserInfo is built from the token just set, so setOpenId and setAccessToken must
                // run before getQQToken.
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);

                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError uiError) {
                        // A failed profile request only toasts and starts no third-party login.
                        UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
                    }

                    @Override
                    public void onComplete(Object response) {
                        JSONObject obj = (JSONObject) response;
                        // A new loading dialog opens because the first one closed when
                        // authorization completed.
                        LoadingDialog.show(LoginActivity.this, SDKStringConfig.HINT_LOGIN_LOADING);
                        // The open id is saved through ThirdPart before the profile fields are
                        // read, so a JSON failure below still leaves it stored.
                        ThirdPart.saveThirdPartInfo(ThirdPart.Type.QQ,openID,true);
                        try {
                            String nickName;
                            String avatar;
                            String gender;
                            // isNull is true for both a missing key and a JSON null. Each such
                            // field becomes an empty string before use.
                            if (obj.isNull("nickname")){
                                nickName = "";
                            } else {
                                nickName = obj.getString("nickname");
                            }

                            if (obj.isNull("figureurl_qq_2")){
                                avatar = "";
                            } else {
                                avatar = obj.getString("figureurl_qq_2");
                            }

                            if (obj.isNull("gender")){
                                gender = "";
                            } else {
                                gender = obj.getString("gender");
                            }

                            // Maps the two recognised gender strings to 1 and 2. Any other value,
                            // including an empty one, leaves sex at 0.
                            int sex = 0;
                            if(gender.equals("男")){
                                sex = 1;
                            } else if(gender.equals("女")){
                                sex = 2;
                            }

                            ICESDKRequest.thirdPartLogin(ThirdPart.Type.QQ,nickName,avatar,sex);

                        } catch (JSONException e1) {
                            Log.e("qq login",e1.toString());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the profile request only toasts; no third-party login starts.
                        UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Failure and cancel both close the dialog opened by QQLogin before showing their
            // toast.
            LoadingDialog.close();
            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_FAIL);
        }

        @Override
        public void onCancel() {
            LoadingDialog.close();
            UiUtil.showToast(SDKStringConfig.PROMPT_LOGIN_CANCEL);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean rReturn = false;
        // Back finishes first and then cancels the login callback if one is set. It returns false
        // without default handling; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (ICESDKRequest.mLoginCallback != null) {
                ICESDKRequest.mLoginCallback.canceled("back","onKeyDown back");
            }
        } else {
            rReturn = super.onKeyDown(keyCode, event);
        }
        return rReturn;
    }
}
