/*
 * Receives the WeChat authorization result and turns it into an SDK login. onCreate records
 * whether an SDK LoginActivity was current, hands the intent to the WeChat API and finishes at
 * once. On a granted code, two chained HTTP calls fetch an access token with the openid and then
 * the user's profile, and the profile goes to one of two login paths chosen by the recorded flag.
 * Refusals, network errors and WeChat error answers all end in failed, which closes the loading
 * dialog and reports through a toast or the LoginPayHelper callback.
 */
package com.jalvevia.litthetorch.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.activity.ActivityManager;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiUrls;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.vo.LoginVo;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.usual.info.ThirdPart;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/**
 * 微信登录的回调：微信把授权结果交给游戏包名下的 wxapi.WXEntryActivity。
 * 用授权码换取 openid 与用户资料，再以第三方（微信）登录：
 * 从 SDK 登录界面发起的如 LoginActivity 的 QQ 登录，从 LoginPayHelper.wechatLogin 发起的如 QQLoginActivity。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Captured once in onCreate because the current activity can change while the token and
     * profile requests run; it selects both the login path and the failure path.
     */
    private boolean mOnScreens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before handleIntent, since handling the intent can lead to onResp and its requests.
        mOnScreens = ActivityManager.currentActivity() instanceof LoginActivity;
        App.api.handleIntent(getIntent(), this);
        // The activity shows nothing; the HTTP callbacks keep working after it finishes, using the
        // captured flag and static SDK state.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than OK is a failure; only the user-cancel code is flagged as cancelled.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            failed(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL, resp.errCode + "", resp.errStr);
            return;
        }
        // The response is handled as a SendAuth response, and its code is exchanged for a token.
        HttpUtils.getWechat(ApiUrls.getWechatAccessTokenUrl(((SendAuth.Resp) resp).code), new WechatCallback() {
            @Override
            public void onAnswer(JSONObject token) {
                // The openid is taken from the token answer and passed along, as the profile
                // answer is not read for it.
                final String openId = token.optString("openid");
                HttpUtils.getWechat(ApiUrls.getWechatUserInfoUrl(token.optString("access_token"), openId), new WechatCallback() {
                    @Override
                    public void onAnswer(JSONObject info) {
                        // Missing profile fields become empty strings or 0 through optString and
                        // optInt.
                        login(openId, info.optString("nickname"), info.optString("headimgurl"), info.optInt("sex"));
                    }
                });
            }
        });
    }

    private void login(String openId, String nickname, String avatar, int sex) {
        // From the SDK login screen the openid is saved as a third-party record and the login goes
        // through ICESDKRequest; otherwise, and only when a LoginPayHelper callback is set,
        // LoginVo logs in with the openid passed directly and the Type from the open.api ThirdPart
        // class.
        if (mOnScreens) {
            ThirdPart.saveThirdPartInfo(ThirdPart.Type.WECHAT, openId, true);
            ICESDKRequest.thirdPartLogin(ThirdPart.Type.WECHAT, nickname, avatar, sex);
        } else if (LoginPayHelper.mCallback != null) {
            LoginVo.thirdPartLoginVo(com.bradaria.sdkplay.open.api.ThirdPart.Type.WECHAT, openId, nickname, avatar, sex,
                    LoginPayHelper.mCallback);
        }
    }

    private void failed(boolean canceled, String code, String msg) {
        // Runs first on every failure path, whichever way the failure is then reported.
        LoadingDialog.close();
        if (mOnScreens) {
            UiUtil.showToast(canceled ? SDKStringConfig.PROMPT_LOGIN_CANCEL : SDKStringConfig.PROMPT_LOGIN_FAIL);
        } else if (LoginPayHelper.mCallback != null) {
            // A cancellation is reported with code -1 and a fixed message instead of WeChat's own
            // code and text.
            LoginPayHelper.mCallback.failed(canceled ? "-1" : code, canceled ? "wechat login author canceled." : msg);
        }
    }

    /** 微信接口的应答：带 errcode 的是拒绝 */
    private abstract class WechatCallback implements HttpUtils.OnRequestCallback {

        /**
         * Called only for answers that carry no errcode.
         */
        public abstract void onAnswer(JSONObject result);

        @Override
        public void onSucc(JSONObject result) {
            // WeChat reports errors inside a successful HTTP answer, so an answer holding errcode
            // and errmsg goes to failed with those two values, not as a cancellation.
            if (result.has("errcode")) {
                failed(false, result.optString("errcode"), result.optString("errmsg"));
            } else {
                onAnswer(result);
            }
        }

        @Override
        public void onFailed(String errorCode, String errorDesc) {
            failed(false, errorCode, errorDesc);
        }

        @Override
        public void onNetworkDisconnect() {
            // A lost network is reported with code -1001 and the SDK's network-unavailable text.
            failed(false, "-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
        }

        @Override
        public void onStart() {
        }
    }
}
