/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): only the members the ICE SDK calls.
 * The api tells whether the WeChat app (package com.tencent.mm) is installed, and hands each request to it
 * as an activity start whose extras carry the request's fields.
 * The WeChat app answers by starting the game's entry activity (wxapi.WXEntryActivity for a login,
 * wxapi.WXPayEntryActivity for a payment) with the answer in its extras: "_wxapi_command_type" (1 a login,
 * 5 a payment), "_wxapi_baseresp_errcode" (0 done, -2 canceled, other codes a failure), "_wxapi_baseresp_errstr",
 * and for a login "_wxapi_sendauth_resp_code". handleIntent hands it on.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored; with true, the WeChat SDK checks the WeChat app's signing
     * certificate.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null || !isWXAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putString("_wxapi_appid", registeredAppId);
                req.toBundle(bundle);
                Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".plugin.base.stub.WXEntryActivity");
                intent.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
                    return false;
                }
                BaseResp resp;
                if (extras.getInt("_wxapi_command_type") == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = extras.getString("_wxapi_sendauth_resp_code");
                    resp = auth;
                } else {
                    // A payment answer stays a plain BaseResp, not the WeChat SDK's PayResp with
                    // prepayId.
                    resp = new BaseResp();
                }
                resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
                resp.errStr = extras.getString("_wxapi_baseresp_errstr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
