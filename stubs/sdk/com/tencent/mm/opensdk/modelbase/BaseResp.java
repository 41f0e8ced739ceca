/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): only the members the ICE SDK calls.
 * WeChat's answer to a request; IWXAPI.handleIntent reads it from the intent the WeChat app started.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
