/*
 * Shows a dialog whose WebView loads a fixed agreement page, with a close button. InitDialog
 * reuses the last instance only while the weak reference still holds it and it was built for the
 * same Context; otherwise it builds a new one, and every constructor call replaces the shared
 * reference. dismiss() tears down the WebView and clears that reference, so the next InitDialog
 * builds a fresh dialog.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class AgreementDialog extends BaseDialog {
    private Context mContext;
    /**
     * Held weakly so that this cache alone does not keep a dialog, or the Context it holds,
     * reachable.
     */
    private static WeakReference<AgreementDialog> mInstance;
    private WebView mWebView;

    public static AgreementDialog InitDialog(Context context) {
        return singleInstance(context);
    }

    private static AgreementDialog singleInstance(Context context) {
        AgreementDialog dialog = mInstance == null ? null : mInstance.get();
        // 已被回收，或属于另一个（可能已销毁的）界面时新建
        return dialog != null && dialog.mContext == context ? dialog : new AgreementDialog(context);
    }

    private AgreementDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mInstance = new WeakReference<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name, and initView and initListener must run
        // after setContentView because both use findViewById.
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_agreement_act"));
        initView();
        initListener();
    }

    private void initView() {
        mWebView = findViewById(CommonUtils.getResourceById(mContext, "wv_syxy"));
        mWebView.loadUrl("http://sdkweb.example/agreement.html");
    }

    private void initListener() {
        Button mCloseBtn = findViewById(CommonUtils.getResourceById(mContext, "close"));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementDialog.this.dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The WebView is released only after the window has been dismissed.
        webViewClean();
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    private void webViewClean() {
        if (mWebView != null) {
            // Blanks the page and clears history and form data, then detaches the view from its
            // parent before destroy(). Nulling the field makes a repeated dismiss skip this block.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
