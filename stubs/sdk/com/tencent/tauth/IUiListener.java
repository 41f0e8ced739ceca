/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect): only the members the ICE SDK calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
