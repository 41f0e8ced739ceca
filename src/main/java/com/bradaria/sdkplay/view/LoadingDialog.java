/*
 * Keeps at most one loading dialog at a time in static fields. show closes any previous dialog,
 * inflates the loading layout with an optional hint and shows it; close dismisses it. setText
 * changes the hint while the dialog is visible.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.StringUtils;

/**
 * 网络数据加载Dialog
 */
public class LoadingDialog {
    private static View view;
    private static Dialog mDialog = null;
    private static TextView hintTextView;

    public static void show(Context context, String hintText) {
        close();
        if (context != null) {
            try {
                // A restricted context gets no dialog.
                if (!context.isRestricted()) {
                    LayoutInflater li = LayoutInflater.from(context);
                    view = li.inflate(CommonUtils.getResourceByLayout(context,
                            "bradaria_loading_dialog"), null);
                    // The hint view is looked up only when text is given; otherwise the layout's
                    // own text stays.
                    if (!StringUtils.isNullOrEmpty(hintText)) {
                        hintTextView = (TextView) view.findViewById(CommonUtils
                                .getResourceById(context, "loading_hint_text"));
                        hintTextView.setText(hintText);

                    }
                    mDialog = new Dialog(context,
                            CommonUtils.getResourceByStyle(context,
                                    "CustomLoadingDialog"));
                    // A touch outside the dialog closes it.
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setContentView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    mDialog.show();
                }
            } catch (Exception e) {
                // A failure while building or showing leaves no dialog, so close does nothing.
                mDialog = null;
            }
        }
    }
    public static View getView(){
        return view;
    }

    public static void setText(String s) {
        if (hintTextView != null) {
            if (s != null) {
                hintTextView.setText(s);
            }
        }
    }

    public static Dialog getMDialog() {
        return mDialog;
    }

    /**
     * Resolves the string resource on the given context, so context must not be null here, unlike
     * the String overload.
     */
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void close() {
        if (mDialog != null) {
            try {
                // Errors from dismiss are ignored and the field is cleared in finally, so a later
                // show always starts fresh.
                mDialog.dismiss();
            } catch (Exception e) {
            } finally {
                mDialog = null;
            }
        }
    }
}
