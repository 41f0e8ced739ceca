/*
 * Shows a game notice or an update prompt built from a GameUpdateInfo, and for the update prompt
 * downloads an APK and hands it to the system installer. Callers get an instance from InitDialog,
 * pass the data through setNotice, then show it. setNotice stores a mode in the static
 * IceConfig.updateModule, which onCreate and the cancel button read later, so it must run before
 * the dialog is first shown. Mode 0 inflates the notice layout, which has only closing buttons;
 * modes 1 and 2 inflate the update layout, whose update button starts the download. dismiss
 * cancels any running download, tears down the WebView and drops the static instance reference.
 */
package com.bradaria.sdkplay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.open.usual.info.GameUpdateInfo;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 游戏更新/补丁更新Dialog
 */
public class GameUpdateDialog extends BaseDialog {
    /**
     * Set in onCreate only when the context is an Activity. Used to finish that Activity when a
     * forced update is declined or after the installer is launched.
     */
    private Activity owner;
    private Context mContext;

    private GameUpdateInfo mNotice;

    private Button mCancel;
    private Button mUpdate;
    private TextView mTitle;
    private WebView mWebView;
    private ProgressBar mUpdateProgress;
    /**
     * Target of the last successful download, under the external cache directory.
     */
    private File file;
    /**
     * Handle of the running download, kept so dismiss can cancel it.
     */
    private RequestHandle mDownload;

    /**
     * Maps the notice to IceConfig.updateModule. Feasibility 0 gives 0 (plain notice). Feasibility
     * 1 gives 2 with mandatory 0 (optional update) and 1 with mandatory 1 (forced update). Any
     * other combination keeps the previous module value. Returns the instance held by the static
     * weak reference, which is the most recently constructed dialog.
     */
    public GameUpdateDialog setNotice(GameUpdateInfo mHtmlData) {
        mNotice = mHtmlData;
        if (mNotice.getFeasibility() == 0) {
            IceConfig.updateModule = 0;
        } else if (mNotice.getFeasibility() == 1) {
            if (mNotice.getMandatory() == 0) {
                IceConfig.updateModule = 2;
            } else if (mNotice.getMandatory() == 1) {
                IceConfig.updateModule = 1;
            }
        }
        return mInstance.get();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Points at the most recently constructed dialog so the chained setters can return it; cleared
     * in dismiss.
     */
    private static WeakReference<GameUpdateDialog> mInstance;

    private GameUpdateDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mInstance = new WeakReference<>(this);
    }

    /**
     * 初始化dialog
     *
     * @param context
     * @return GameUpdateDialog Instance
     */
    public static GameUpdateDialog InitDialog(Context context) {
        // Builds a fresh dialog on every call; the constructor stores it in mInstance, which is
        // then returned.
        singleInstanceNO(context);
        return mInstance.get();
    }

    /**
     * 初始化dialog（每次新建实例，不使用单例）
     * @param context
     */
    private static void singleInstanceNO(Context context) {
        new GameUpdateDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without content no content view is set at all. onCreate runs when the dialog is first
        // shown, which is why setNotice has to be called before that.
        if (mNotice == null || null == mNotice.getContent() || mNotice.getContent().equals("")) {
            return;
        }

        owner = (mContext instanceof Activity) ? (Activity) mContext : null;

        // The layout is chosen from the static mode rather than from mNotice, so it follows
        // whichever notice was last passed to setNotice.
        if (IceConfig.updateModule == 0) {//非游戏内
            setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_game_notice_dialog"));
            initViewNotInGame();
            initListenerNotInGame();
        } else {//游戏内
            setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_game_update_dialog"));
            initViewInGame();
            initListenerInGame();
        }
    }

    /**
     * 初始化控件监听事件(非游戏内)
     */
    private void initListenerNotInGame() {
        Button mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        Button mEnsureBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "btn_game_notice_ensure"));
        View.OnClickListener mDialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mCloseBtn.setOnClickListener(mDialogCloseListener);
        mEnsureBtn.setOnClickListener(mDialogCloseListener);
    }

    /**
     * 初始化控件监听事件(游戏内)
     */
    private void initListenerInGame() {
        Button mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        mUpdate = (Button) findViewById(CommonUtils.getResourceById(mContext, "btn_game_notice_update"));
        mCancel = (Button) findViewById(CommonUtils.getResourceById(mContext, "btn_game_update_cancel"));
        View.OnClickListener mDialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        View.OnClickListener mGameUpdateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                update();
            }
        };

        View.OnClickListener mGameUpdateCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 (forced update) closes the dialog and finishes the owning Activity, and
                // mode 2 only closes the dialog. Any other value makes the click do nothing.
                switch (IceConfig.updateModule) {
                    case 1:
                        notHotUpdateCancel();
                        break;
                    case 2:
                        dismiss();
                        break;
                }
            }
        };
        mCloseBtn.setOnClickListener(mDialogCloseListener);
        mUpdate.setOnClickListener(mGameUpdateListener);
        mCancel.setOnClickListener(mGameUpdateCancelListener);
    }

    /**
     * Declining a forced update leaves the game, so the owning Activity is finished after the
     * dialog is dismissed.
     */
    private void notHotUpdateCancel() {

        dismiss();
        if (owner != null) {
            owner.finish();
        }
    }

    /**
     * Replaces the notice view and update button with the progress bar, and keeps the cancel
     * button visible so the download can be aborted.
     */
    private void update() {
        mWebView.setVisibility(View.GONE);
        mUpdate.setVisibility(View.GONE);

        mUpdateProgress.setVisibility(View.VISIBLE);

        mCancel.setVisibility(View.VISIBLE);
        startDownload();
    }

    /**
     * 下载apk
     */
    private void startDownload() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The binary handler rejects responses whose Content-Type is not in this list, and they
        // end in onFailure.
        String[] allowedContentTypes = new String[]{"application/vnd.android.package-archive"};
        String url = mNotice.getUpdate_url();
        // Takes the last path segment as the file name, e.g. a/b/game.apk gives game.apk. Without
        // any slash, lastIndexOf returns -1 and the whole URL is used.
        final String filename = url.substring(url.lastIndexOf("/") + 1);
        mDownload = client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // dismiss cancels the request, but a response that has already arrived can still
                // reach this point. The isShowing check stops installation once the dialog is
                // closed.
                if (binaryData != null && isShowing()) {// 已取消（对话框已关闭）时不再安装
                    try {
                        final File folder = new File(mContext.getExternalCacheDir(), "cacheEx");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        // An existing file with the same name is overwritten by the stream below.
                        file = new File(folder, filename);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (FileOutputStream fos = new FileOutputStream(file);
                             BufferedOutputStream bfw = new BufferedOutputStream(fos)) {
                            bfw.write(binaryData);
                            bfw.flush();
                            fos.flush();
                        }

                        // Reached only after the write completes; a failed write is logged and
                        // nothing is installed.
                        openApk(file);

                    } catch (Exception e) {
                        Log.e("下载失败原因", e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Log.e("下载失败原因", error.toString());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Computed in double so the ratio is not truncated by integer division, e.g.
                // 512000 of 2048000 bytes gives 25.
                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                mUpdateProgress.setProgress(count);
                Log.e("Progress>>>>>", bytesWritten + " / " + totalSize);
            }
        });
    }

    /**
     * 打开安装包
     *
     * @param file
     */
    private void openApk(File file) {
        Log.e("openApk", file.getAbsolutePath());
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.bradaria.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file Uri, and NEW_TASK starts the installer in its own
            // task.
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // The installer is started only when the dialog was created with an Activity, and that
        // Activity is then finished.
        if (owner != null) {
            owner.startActivity(intent);
            owner.finish();
        }
    }

    /**
     * 初始化控件(游戏内)
     */
    private void initViewInGame() {
        mUpdateProgress = (ProgressBar) findViewById(CommonUtils.getResourceById(mContext, "pb_game_update_progress"));
        mWebView = (WebView) findViewById(CommonUtils.getResourceById(mContext, "wv_game_update"));
        // Content starting with http is loaded as a URL; anything else is rendered as an HTML
        // string.
        if (mNotice.getContent().startsWith("http")) {
            mWebView.loadUrl(mNotice.getContent());
        } else {
            mWebView.loadDataWithBaseURL("", mNotice.getContent(), "text/html", "utf-8", "");
        }
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
        // Colour 0 and background alpha 0 make the WebView transparent, so the dialog's own
        // background shows through.
        mWebView.setBackgroundColor(0); // 设置背景色
        mWebView.getBackground().setAlpha(0); // 设置填充透明的范围
        mTitle = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_center_title"));
        mTitle.setText(mNotice.getTitle());
    }

    /**
     * 初始化控件(非游戏内)
     */
    private void initViewNotInGame() {
        // Same WebView and title setup as initViewInGame, but it uses the notice layout's WebView
        // and looks up no progress bar.
        mWebView = (WebView) findViewById(CommonUtils.getResourceById(mContext, "wv_game_notice"));
        if (mNotice.getContent().startsWith("http")) {
            mWebView.loadUrl(mNotice.getContent());
        } else {
            mWebView.loadDataWithBaseURL("", mNotice.getContent(), "text/html",
                    "utf-8", "");
        }
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
        mWebView.setBackgroundColor(0); // 设置背景色
        mWebView.getBackground().setAlpha(0); // 设置填充透明的范围
        mTitle = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_center_title"));
        mTitle.setText(mNotice.getTitle());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 取消更新：停止下载
        if (mDownload != null) {
            mDownload.cancel(true);
        }
        // The WebView is nulled after release, so a repeated dismiss skips this step.
        webViewClean();
        // Clearing the static reference lets the closed dialog be collected; the next InitDialog
        // call builds a new one.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    /**
     * 释放资源
     */
    private void webViewClean() {
        if (mWebView != null) {
            // The page is blanked and its history and form data cleared first. The view is then
            // detached from its parent before destroy, because a WebView should not be destroyed
            // while still attached.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
