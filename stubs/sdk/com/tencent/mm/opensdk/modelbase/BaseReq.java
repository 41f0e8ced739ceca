/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): only the members the ICE SDK calls.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract void toBundle(Bundle bundle);
}
