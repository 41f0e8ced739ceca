/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): only the members the ICE SDK calls.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putString("_wxapi_sendauth_req_scope", scope);
            bundle.putString("_wxapi_sendauth_req_state", state);
        }
    }

    /** the answer to a login: the code that WeChat's sign-in API exchanges for the player's token */
    public static class Resp extends BaseResp {
        /**
         * Lacks WeChat's state, lang and country fields.
         */
        public String code;
    }
}
