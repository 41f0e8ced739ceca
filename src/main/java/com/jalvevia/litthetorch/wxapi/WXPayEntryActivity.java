/*
 * Receives the WeChat payment result, closes the loading dialog and forwards the result to
 * whichever payment flow is recorded in shared static state. A non-null PayVo.tradeId selects the
 * PayVo callback; otherwise the IceConfig callback gets succeed, canceled or failed, and a
 * successful payment also dismisses the stored pay dialog.
 */
package com.jalvevia.litthetorch.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.vo.PayVo;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付的回调：微信把支付结果交给游戏包名下的 wxapi.WXPayEntryActivity，转给 ICESDK.doPay 或 LoginPayHelper.payByWechat 的回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LoadingDialog.close();
        // Checked first, so a set tradeId wins even when IceConfig.callback is also set.
        if (PayVo.tradeId != null) {    // 最近交给微信的是 LoginPayHelper.payByWechat 的支付
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayVo.mPayCallback.succeed(PayVo.tradeId);
            } else {
                PayVo.mPayCallback.failed(resp.errCode + "", resp.errStr);
            }
            return;
        }
        // Without a callback the result is dropped once the loading dialog is closed.
        if (IceConfig.callback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Success reports the order id stored in IceConfig, not a value from the WeChat
            // response.
            IceConfig.callback.succeed(IceConfig.orderId, "succeed");
            if (IceConfig.payDialog != null) {
                IceConfig.payDialog.dismiss();
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            IceConfig.callback.canceled(resp.errCode + "", resp.errStr);
        } else {
            IceConfig.callback.failed(resp.errCode + "", resp.errStr);
        }
    }
}
