/*
 * Shows a game notice under a title, with close and confirm buttons that both dismiss. The content
 * is either a URL loaded into a WebView or HTML rendered inline. InitDialog always builds a new
 * instance, and the constructor stores it in a static weak reference that InitDialog and setNotice
 * read back. setNotice must be called before the first show, because onCreate builds the layout
 * only when the notice has non-empty content. dismiss() destroys the WebView and clears the static
 * reference.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bradaria.sdkplay.open.usual.info.GameNoticeInfo;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class GameNoticeDialog extends BaseDialog {

    private Context mContext;
    private static WeakReference<GameNoticeDialog> mInstance;
    private GameNoticeInfo mNotice;
    private WebView mWebView;
    private TextView mTitle;

    public GameNoticeDialog setNotice(GameNoticeInfo notice) {
        mNotice = notice;
        // Returns whatever the static reference holds, which is the most recently constructed
        // instance and not necessarily this one.
        return mInstance.get();
    }

    public static GameNoticeDialog InitDialog(Context context) {
        singleInstanceNO(context);
        // Reads back the instance that the constructor has just stored.
        return mInstance.get();
    }

    private static void singleInstanceNO(Context context) {
        new GameNoticeDialog(context);
    }

    private GameNoticeDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mInstance = new WeakReference<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null notice or null or empty content, no content view is set and no views or
        // listeners are created.
        if (mNotice != null && mNotice.getContent() != null && !mNotice.getContent().equals("")) {
            setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_game_notice_dialog"));
            initView();
            initListener();
        }
    }

    private void initView() {
        mWebView = findViewById(CommonUtils.getResourceById(mContext, "wv_game_notice"));
        // Content starting with "http" (including "https") is loaded as a URL; anything else is
        // rendered as an HTML string with an empty base URL.
        if (mNotice.getContent().startsWith("http")) {
            mWebView.loadUrl(mNotice.getContent());
        } else {
            mWebView.loadDataWithBaseURL("", mNotice.getContent(), "text/html", "utf-8", "");
        }
        WebSettings mWebSettings = mWebView.getSettings();
        // Together with overview mode, the wide viewport scales the page to fit the view width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Enabled for both remote pages and inline HTML.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setBackgroundColor(0); // 设置背景色
        // After setBackgroundColor, getBackground returns that color drawable, and alpha 0 makes
        // it fully transparent.
        mWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        mTitle = findViewById(CommonUtils.getResourceById(mContext, "tv_center_title"));
        mTitle.setText(mNotice.getTitle());
    }

    private void initListener() {
        Button mCloseBtn = findViewById(CommonUtils.getResourceById(mContext, "close"));
        Button mEnsureBtn = findViewById(CommonUtils.getResourceById(mContext, "btn_game_notice_ensure"));
        // One listener is shared by both buttons, so close and confirm behave the same.
        View.OnClickListener mDialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNoticeDialog.this.dismiss();
            }
        };
        mCloseBtn.setOnClickListener(mDialogCloseListener);
        mEnsureBtn.setOnClickListener(mDialogCloseListener);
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
            // Blanks the page and clears history and form data, then detaches the view before
            // destroy(). Nulling the field makes a repeated dismiss skip this block.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }


}
