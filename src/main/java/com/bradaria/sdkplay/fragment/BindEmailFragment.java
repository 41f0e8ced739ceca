/*
 * Shows an email-binding form and sends the email and password to ICESDKRequest.bindEmail once
 * every input rule passes. The view is inflated only once and cached in mConvertView, so later
 * onCreateView calls reuse the same widgets and listeners. Ticking the agreement checkbox makes
 * the bind button clickable and recolors it, and unticking it does the reverse. isLoginAllow
 * reports only the first rule that fails, with a toast.
 */
package com.bradaria.sdkplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;

public class BindEmailFragment extends BaseFragment {

	private Intent intent = new Intent();
	private View mConvertView = null;
	private Context mContext = null;
	private Button mEmailBindBtn;
	private CheckBox mAgreementCheck;
	private EditText mEmailAccountEt, mPasEt, mPasEnsureEt;
	private TextView mAgreementTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// mContext is set before the layout lookup and initView because every resource id here is
		// resolved by name through it. The view is inflated with a null root, so it is not
		// attached to container here.
		if (mConvertView == null) {
			mContext = getParentActivity();
			mConvertView = inflater.inflate(CommonUtils.getResourceByLayout(getParentActivity(),
					"bradaria_bind_email_frag"), null);

			// initView must come first, since initListener attaches listeners to the fields it
			// fills.
			initView();
			initListener();
		}
		return mConvertView;
	}

	private void initView() {
		mEmailBindBtn = (Button) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "btn_email_binding"));
		mEmailAccountEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext,
				"uet_email_account"));
		mPasEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "uet_email_password"));
		mPasEnsureEt = (EditText) mConvertView.findViewById(CommonUtils.getResourceById(mContext,
				"uet_email_password_ensure"));
		mAgreementCheck = (CheckBox) mConvertView.findViewById(CommonUtils.getResourceById(mContext,
				"agreement_checkbox"));
		mAgreementTv = (TextView) mConvertView.findViewById(CommonUtils.getResourceById(mContext, "agreement"));
	}

	private void initListener() {
		// 协议选中监听
		mAgreementCheck.setOnClickListener(checkListener);
		// 点击绑定监听
		mEmailBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isLoginAllow()) {
					// The confirmation field is sent as the password. isLoginAllow has already
					// required it to equal mPasEt, so both hold the same text.
					ICESDKRequest.bindEmail(mEmailAccountEt.getText().toString(), mPasEnsureEt.getText().toString());
				}
			}
		});
		// 协议显示
		mAgreementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementDialog agreementDialog = AgreementDialog.InitDialog(mContext);
				agreementDialog.show();
			}
		});

	}

	/**
	 * 绑定输入检测
	 * @return
	 */
	private boolean isLoginAllow() {
		// Rules run in order: empty email, then an empty password field, then length, then email
		// shape, then a mismatch. Example: "ab@c" with "secret1"/"secret2" passes length (7 each)
		// and shape, then stops at the mismatch toast.
		if (mEmailAccountEt.getText() != null && mPasEt.getText() != null) {
			String email = mEmailAccountEt.getText().toString();
			String pas = mPasEt.getText().toString();
			String ensure = mPasEnsureEt.getText().toString();

			if (email.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_email_null"));
			} else if (pas.equals("") || ensure.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_null"));
			} else if (pas.length() < 7 || pas.length() > 19 || ensure.length() < 7 || ensure.length() > 19) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_error"));
			} else if (email.equals("") || !email.contains("@") || email.indexOf("@") < 1
					|| email.indexOf("@") >= email.length() - 1) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_email_error"));
			} else if (!pas.equals(ensure)) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_password_different"));
			} else {
				return true;
			}
		}
		return false;
	}

	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isChecked() already reflects the state after this click.
			if (mAgreementCheck.isChecked()) {
				setLoadingOk();
			} else {
				setLoadingNO();
			}
		}
	};

	/**
	 * 绑定按钮不可点击 (灰色)
	 */
	private void setLoadingNO() {
		mEmailBindBtn.setClickable(false);
		mEmailBindBtn.setTextColor(getResources().getColor(
				CommonUtils.getResourceByColor(mContext, "bradaria_color_btn_no")));
	}

	/**
	 * 绑定按钮可点击
	 */
	private void setLoadingOk() {
		mEmailBindBtn.setClickable(true);
		mEmailBindBtn.setTextColor(getResources().getColor(
				CommonUtils.getResourceByColor(mContext, "bradaria_color_btn_ok")));
	}

}
