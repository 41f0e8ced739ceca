/*
 * Shows a reward notice near the bottom of the screen, with an icon loaded by Glide and a title
 * and content taken from a RewardInfo. Each InitDialog call constructs a new dialog and records it
 * in a static weak reference, and the chained setters return the dialog held there. setReward must
 * be called before show, because onCreate reads the reward to fill the views. The detail view
 * dismisses this dialog and opens RewardsDialog with the same reward callback, while the close
 * view only dismisses.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradaria.sdkplay.open.usual.callback.RewardCallback;
import com.bradaria.sdkplay.open.usual.info.RewardInfo;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class NewRewardDialog extends BaseDialog {
    private static WeakReference<NewRewardDialog> mInstance;

    private final Context mContext;

    private RewardInfo mReward;
    private TextView mTitle;
    private TextView mContent;
    private TextView mDetail;
    private ImageView mIcon;
    private ImageView mClose;

    public RewardCallback getRewardCallback() {
        return mRewardCallback;
    }

    public NewRewardDialog setRewardCallback(RewardCallback mRewardCallback) {
        this.mRewardCallback = mRewardCallback;

        // Returns the dialog in the static reference, which is the one constructed most recently.
        return mInstance.get();
    }

    private RewardCallback mRewardCallback;

    /********************************************** Instance **********************************************/

    public static NewRewardDialog InitDialog(Context context) {
        // No reuse check here: a new dialog is built on every call, and its constructor stores it
        // in mInstance.
        singleInstance(context);
        return mInstance.get();
    }

    private static void singleInstance(Context context) {
        new NewRewardDialog(context);
    }

    private NewRewardDialog(@NonNull Context context) {
        // Built with the style resource named "NewRewardDialog", looked up by name.
        super(context, CommonUtils.getResourceByStyle(context, "NewRewardDialog"));
        mContext = context;
        mInstance = new WeakReference<>(this);
    }

    /********************************************** Method **********************************************/

    public NewRewardDialog setReward(RewardInfo reward) {
        mReward = reward;
        return mInstance.get();
    }

    /********************************************** Override **********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_new_reward_dialog"));

        initView();
        initListener();
    }

    private void initView() {
        mTitle = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_new_reward_title"));
        mContent = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_new_reward_content"));
        mDetail = (TextView) findViewById(CommonUtils.getResourceById(mContext, "tv_new_reward_detail"));
        mIcon = (ImageView) findViewById(CommonUtils.getResourceById(mContext, "iv_new_reward_icon"));
        mClose = (ImageView) findViewById(CommonUtils.getResourceById(mContext, "close"));

        // mReward must be non-null at this point. Glide loads the icon asynchronously, so the
        // dialog can appear before the image does.
        Glide.with(mContext).load(mReward.getRewardIcon()).into(mIcon);
        mTitle.setText(mReward.getRewardTitle());
        mContent.setText(mReward.getRewardContent());
    }

    private void initListener() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, then the follow-up dialog receives the callback
                // stored in this dialog's field.
                dismiss();
                RewardsDialog rewardsDialog = RewardsDialog.InitDialog(mContext).setRewardCallback(mRewardCallback);
                rewardsDialog.show();
            }
        });
    }

    @Override
    public void setDialogRule() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // The 30 dp offset is converted to pixels for this device. With BOTTOM gravity, y
            // counts upward from the bottom edge, so the dialog sits 30 dp above it.
            attrs.y = DeviceUtils.dp2px(mContext, 30.0F);
            window.setAttributes(attrs);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The static reference is dropped so it no longer points at a dismissed dialog.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }
}
