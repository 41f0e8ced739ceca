/*
 * Lets the user enter a gift code, sends it to the server with the game id and the logged-in user
 * id, and turns the returned gift list into PropInfo objects for a GiftCallback. InitDialog reuses
 * the live instance for the same context and setGiftCallback attaches the callback. Showing the
 * dialog then runs onCreate, which inflates the layout and wires the buttons. Each outcome is
 * reported through the callback when one is set. Only a non-empty gift list or the close button
 * dismisses the dialog, and dismissing also clears the static instance.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.usual.callback.GiftCallback;
import com.bradaria.sdkplay.open.usual.info.PropInfo;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码Dialog
 */
public class GiftCodeDialog extends BaseDialog {
    private Button mCloseBtn;
    private Button mEnsureBtn;
    private EditText mGiftCodeEt;
    private GiftCallback mGiftCallback;

    private Context mContext;

    /**
     * Weak, so a dialog left behind does not keep its Context alive. Each construction overwrites
     * it, and dismiss clears it.
     */
    private static WeakReference<GiftCodeDialog> mInstance;

    public static GiftCodeDialog InitDialog(Context context) {
        return singleInstance(context);
    }

    /**
     * Reuses the existing dialog only when it is still reachable and was built for the identical
     * context object; otherwise the new dialog replaces mInstance.
     */
    private static GiftCodeDialog singleInstance(Context context) {//单例模式
        GiftCodeDialog dialog = mInstance == null ? null : mInstance.get();
        // 已被回收，或属于另一个（可能已销毁的）界面时新建
        return dialog != null && dialog.mContext == context ? dialog : new GiftCodeDialog(context);
    }

    private GiftCodeDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mInstance = new WeakReference<>(this);
    }


    public GiftCallback getGiftCallback() {
        return mGiftCallback;
    }

    public GiftCodeDialog setGiftCallback(GiftCallback mGiftCallback) {
        this.mGiftCallback = mGiftCallback;
        // Returns the instance held by mInstance, which is the latest constructed dialog.
        return mInstance.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_gift_code_dialog"));
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        mEnsureBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "btn_gift_exchange"));
        mGiftCodeEt = (EditText) findViewById(CommonUtils.getResourceById(mContext, "uet_gift_code"));
    }

    /**
     * 初始化控件监听事件
     */
    private void initListener() {
        View.OnClickListener mDialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback learns of a user close before the dialog goes away.
                if (mGiftCallback != null) {
                    mGiftCallback.closed();
                }
                dismiss();
            }
        };
        mCloseBtn.setOnClickListener(mDialogCloseListener);
        mEnsureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams param = new RequestParams();
                param.put("game_id", IceConfig.client_id);
                // The code is sent exactly as typed.
                param.put("gift_code", mGiftCodeEt.getText().toString());
                param.put("user_id", PasswordUtils.getLoginUserId());
                ApiRequest.getGiftByCode(param, new HttpUtils.OnRequestCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucc(JSONObject result) {
                        try {
                            // getJSONArray throws when the gifts key is missing or is not an
                            // array, which ends in the -1000 failure below.
                            JSONArray giftArr = result.getJSONArray("gifts");
                            List<PropInfo> gifts = new ArrayList<PropInfo>();

                            // For example, two entries produce two PropInfo objects, and succeed
                            // receives both before the dialog closes.
                            if (giftArr != null && giftArr.length() > 0) {
                                for (int i = 0; i < giftArr.length(); i++) {
                                    PropInfo prop = new PropInfo(giftArr.getJSONObject(i));
                                    gifts.add(prop);
                                }
                                if (mGiftCallback != null) {
                                    mGiftCallback.succeed(gifts);
                                }
                                dismiss();
                            }else {//如果没有礼包
                                // An empty list reports code 108000 and keeps the dialog open for
                                // another code.
                                if (mGiftCallback != null) {
                                    mGiftCallback.failed("108000", "this code is no gifts.");
                                }
                            }
                        } catch (JSONException e) {
                            if (mGiftCallback != null) {
                                mGiftCallback.failed("-1000", e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errorNo, String errorMsg) {
                        if (mGiftCallback != null) {
                            mGiftCallback.failed(errorNo, errorMsg);
                        }
                    }

                    @Override
                    public void onNetworkDisconnect() {
                        if (mGiftCallback != null) {
                            // Loss of network is reported with code -1001 and the SDK's
                            // network-unavailable message.
                            mGiftCallback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing mInstance makes the next InitDialog build a new dialog, even for the same
        // context.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }
}
