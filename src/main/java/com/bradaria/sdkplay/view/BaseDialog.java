/*
 * Base for the SDK dialogs. It applies a theme looked up by name and sets up a centred window that
 * back and outside taps cannot cancel, with no window background and a named animation. It drops
 * multi-touch events and closes itself when the screen orientation changes. show() records the
 * configuration orientation and enables a sensor listener; each sensor callback compares the
 * current configuration orientation with that value and dismisses on a mismatch. dismiss() and
 * detaching from the window disable the listener.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

import com.bradaria.sdkplay.utils.CommonUtils;
import com.tencent.mm.opensdk.utils.Log;

public class BaseDialog extends Dialog {

    private OrientationEventListener mOrientationEventListener;
    /**
     * Configuration orientation captured in show(); it is 0 until the first show().
     */
    private int mOrientation;
    private Context mContext;

    protected BaseDialog(@NonNull Context context) {
        this(context, CommonUtils.getResourceByStyle(context, "MyDialogStyle"));
    }

    protected BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        // The listener is created here but is only enabled in show().
        addOrientationEventListener(context);
    }

    private void addOrientationEventListener(final Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies roughly flat, and is ignored.
                if (orientation == -1) {
                    return;
                }
                // Compares the system configuration rather than the raw sensor angle, so tilting
                // that does not change portrait or landscape never dismisses the dialog.
                Configuration configuration = context.getResources().getConfiguration();
                int ori = configuration.orientation;
                if (mOrientation != ori) {
                    Log.e("MyOrientationDetector ", "onOrientationChanged:" + orientation);
                    // 屏幕方向与显示时不同，关闭对话框
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        };
    }

    @Override
    public void show() {
        super.show();
        Configuration configuration = mContext.getResources().getConfiguration();
        // The orientation is read after super.show(), at the moment the dialog appears.
        mOrientation = configuration.orientation;
        // 显示时才监听方向，关闭或离开窗口时停止
        mOrientationEventListener.enable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogRule();
        setAnimation();
    }

    protected void setAnimation() {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(CommonUtils.getResourceByStyle(mContext, "MyDialogAnimation"));
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            // Events with two or more pointers are consumed without being dispatched, so only
            // single-touch input reaches the views.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDialogRule() {
        setCancelable(false);
        Window wm = getWindow();
        if (wm != null) {
            wm.setGravity(Gravity.CENTER);
            // Removes the window background so that only the content layout is drawn.
            wm.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = wm.getAttributes();
            // Writes the current attributes back unchanged.
            wm.setAttributes(lp);
        }
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mOrientationEventListener != null) {
            // Stops sensor callbacks once the dialog is gone.
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also disabled on detach, which covers a window removed without going through dismiss().
        mOrientationEventListener.disable();
    }
}
