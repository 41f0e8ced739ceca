/*
 * Email reset form: one email field and a reset button. When the email passes validation, it shows
 * a LoadingDialog with a waiting message and calls ICESDKRequest.resetEmail with the text. The
 * view is inflated once and cached in mConvertView, and mContext is set before any resource lookup
 * by name.
 */
package com.bradaria.sdkplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;

public class ResetEmailFragment extends BaseFragment {

	private View mConvertView = null;
	private Context mContext = null;
	private Button mEmailResetBtn;
	private EditText mEmailAccountEt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mConvertView == null) {

			mContext = getParentActivity();
			mConvertView = inflater.inflate(CommonUtils.getResourceByLayout(getParentActivity(),
					"bradaria_reset_email_frag"), null);

			initView();
			initListener();
		}
		return mConvertView;
	}

	private void initView() {
		mEmailResetBtn = (Button) mConvertView
				.findViewById(CommonUtils.getResourceById(mContext, "btn_email_reset"));
		mEmailAccountEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext,
				"uet_email_account"));
	}

	private void initListener() {
		// 点击重置监听
		mEmailResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before the request starts, and only when validation passes.
				if (isLoginAllow()) {

					LoadingDialog.show(mContext,CommonUtils.getResourceByString(mContext,
							"bradaria_please_waiting_request"));

					ICESDKRequest.resetEmail(mEmailAccountEt.getText().toString());

				}
			}
		});

	}

	/**
	 * 邮箱输入检测
	 * @return
	 */
	private boolean isLoginAllow() {
		// An empty email shows email_null. Otherwise '@' needs at least one character on each
		// side: "a@b" (index 1 < 2) passes, while "a@" and "@b" show email_error.
		if (mEmailAccountEt.getText() != null) {
			String email = mEmailAccountEt.getText().toString();

			if (email.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_email_null"));
			} else if (email.equals("") || !email.contains("@") || email.indexOf("@") < 1
					|| email.indexOf("@") >= email.length() - 1) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_email_error"));
			} else {
				return true;
			}
		}
		return false;
	}
}
