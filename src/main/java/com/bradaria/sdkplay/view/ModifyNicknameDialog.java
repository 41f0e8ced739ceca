/*
 * Shows a dialog where the logged-in user types a new nickname and sends it to the server.
 * InitDialog reuses a live dialog for the same Context, found through a static weak reference, and
 * dismiss clears that reference so the next call builds a new one. onCreate inflates the layout by
 * resource name and puts two input filters on the field: one blocks listed punctuation and the
 * other caps the weighted length at 16. The modify button checks the text, posts it with the
 * current token and reports the result through the IIceModifyNickname callback, or through a toast
 * when no callback is set.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.usual.callback.IIceModifyNickname;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改昵称对话框
 */
public class ModifyNicknameDialog extends BaseDialog{
    /**
     * Static so InitDialog can hand back the existing dialog, and weak so this reference alone
     * does not keep the dialog and its Context alive.
     */
    private static WeakReference<ModifyNicknameDialog> mInstance;

    private Button mModifyBtn;
    private Button mCloseBtn;
    private EditText mNickname;

    /**
     * Used both to look up resources by name and, by identity, as the key for reuse in
     * singleInstance.
     */
    private Context mContext;

    private IIceModifyNickname mCallback;

    /********************************************** Instance **********************************************/

    public static ModifyNicknameDialog InitDialog(Context context) {
        return singleInstance(context);
    }

    private static ModifyNicknameDialog singleInstance(Context context) {
        // The Context is compared with ==, so only a dialog built for that very Context object is
        // reused.
        ModifyNicknameDialog dialog = mInstance == null ? null : mInstance.get();
        // 已被回收，或属于另一个（可能已销毁的）界面时新建
        return dialog != null && dialog.mContext == context ? dialog : new ModifyNicknameDialog(context);
    }

    private ModifyNicknameDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        // Every construction replaces the static reference, so InitDialog and setCallback refer to
        // the newest dialog.
        mInstance = new WeakReference<>(this);
    }

    /********************************************** Method **********************************************/

    public ModifyNicknameDialog setCallback(IIceModifyNickname callback) {
        mCallback = callback;
        // Returns the dialog held in the static reference, which is the dialog constructed most
        // recently, so chained calls act on it.
        return mInstance.get();
    }

    /********************************************** Override **********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page event is logged once per onCreate, before the layout is built.
        ApiRequest.pageEvent("ice_sdk_changenickname", "修改昵称");
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_modify_nickname_act"));

        initView();
        initListener();
    }

    private void initView() {
        mModifyBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "btn_modify_nickname"));
        mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        // Views are found by resource name, so the layout must define these three ids.
        mNickname = (EditText) findViewById(CommonUtils.getResourceById(mContext, "uet_user_nickname"));
        // 设置 EditText 输入框特殊字符起作用
        setEditTextInhibitInputSpeChat(mNickname, 16);
    }

    private void initListener() {
        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLegal shows a toast for blank input, so only non-blank text is sent, and it is
                // sent untrimmed.
                if (isLegal()) {
                    // Only the nickname is given, so the description, phone and mail fields are
                    // left out of the request.
                    modifyUserInfo(mNickname.getText().toString(), null, null, null, mCallback);
                }
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing calls closed() before dismissing and makes no request.
                if(mCallback != null){
                    mCallback.closed();
                }
                dismiss();
            }
        });
    }

    private void modifyUserInfo(String nickname, String description,
                                String phone, String mail, final IIceModifyNickname callback) {
        // The header carries the token read at call time and is registered on HttpUtils before the
        // request is built.
        HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
        RequestParams params = new RequestParams();
        params.put("user_id", PasswordUtils.getLoginUserId());
        // Each optional field is added only when non-null, so a null field is omitted rather than
        // sent empty.
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (description != null) {
            params.put("description", description);
        }
        if (phone != null) {
            params.put("phone", phone);
        }
        if (mail != null) {
            params.put("mail", mail);
        }
        ApiRequest.modifyUserInfo(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSucc(JSONObject result) {
                if (callback != null) {
                    // On success the dialog dismisses itself. On failure it stays open so the user
                    // can edit and try again.
                    callback.succeed();
                }
                LoadingDialog.close();
                dismiss();
            }
            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (callback != null) {
                    callback.failed(errorNo, errorMsg);
                }else{
                    // Without a callback, the server's message is shown as a toast so the failure
                    // is still visible.
                    UiUtil.showToast(errorMsg);
                }
                LoadingDialog.close();
            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    // Network loss is reported with the fixed code -1001 and the configured
                    // message, in the same form as a server failure.
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }else{
                    UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
                }
                LoadingDialog.close();
            }
        });
    }

    private boolean isLegal() {
        // Starts false, so a null Editable also counts as invalid. Input of only spaces, such as "
        // ", trims to empty and is rejected with a toast.
        boolean flag = false;
        if (mNickname.getText() != null) {
            if (mNickname.getText().toString().trim().equals("")) {
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_nickname_null"));
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the static reference means the next InitDialog builds a new dialog instead of
        // returning this dismissed one.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    /**
     * 设置 EditText 输入框特殊字符起作用
     *
     */

    public void setEditTextInhibitInputSpeChat(EditText editText,int length){

        InputFilter stopSpecilChar = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A character class: the inserted text is rejected if it holds any one of these
                // characters, ASCII or full-width, including the space.
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？  ]";
                Pattern pattern = Pattern.compile(speChat);
                // Only the newly inserted text is checked, not the text already in the field.
                // Pasting "ab!" inserts nothing at all, while null lets the text through
                // unchanged.
                Matcher matcher = pattern.matcher(source.toString());
                //若包含特殊字符则直接返回空
                if(matcher.find())return "";
                else return null;
            }
        };

        InputFilter nameLengthFilter = new NameLengthFilter(length);

        // Filters run in array order, so the length filter sees only text that passed the
        // character check. This call replaces any filters the field had before, including one from
        // an XML maxLength.
        editText.setFilters(new InputFilter[]{stopSpecilChar,nameLengthFilter});
    }

    //为 EditText 添加过滤器，输入字母计数为 1 调用为非中文输入

    private class NameLengthFilter implements InputFilter {

        /**
         * Matches one character in the basic CJK ideograph range. Each match adds one extra unit,
         * so such a character weighs 2.
         */
        String regEx = "[\\u4e00-\\u9fa5]";
        int MAX_EN;

        //设置字符长度

        public NameLengthFilter(int maxEn) {
            MAX_EN = maxEn;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // 被替换的部分 [dstart, dend) 不计入
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            // Weight of the text that stays. For example, a kept "abc中" gives 4 characters plus 1
            // CJK match, which is 5.
            int destCount = kept.length() + getChineseCount(kept);

            int sourceCount = source.toString().length() + getChineseCount(source.toString());

            // Insertion is all or nothing. With MAX_EN 16 and a kept weight of 15, typing "ab"
            // (weight 2) gives 17 and nothing is inserted, while "a" gives 16 and is accepted.
            if(destCount + sourceCount > MAX_EN){return "";}
            else {return source;}
        }
        private int getChineseCount(String str) {

            int count = 0;
            Pattern p = Pattern.compile(regEx);

            Matcher m = p.matcher(str);
            while (m.find()) {

                // The pattern has no groups, so groupCount() is 0 and this loop adds exactly 1 per
                // matched character.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }
    }
}
