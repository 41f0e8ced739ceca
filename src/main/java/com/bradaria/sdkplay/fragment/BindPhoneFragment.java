/*
 * Phone-binding form: the user enters an 11-digit number, asks for a verification code, then
 * submits the number, password and code to ICESDKRequest.bindPhone. A code request posts type and
 * credential with a bearer token. On success it starts a 60-second CountDownTimer whose ticks go
 * through a main-looper Handler, which writes the remaining seconds onto the code label.
 * mGetVerifyCodeReady blocks repeat requests: it is cleared on a request and restored when the
 * countdown ends or the request fails. onDestroy nulls the Handler and cancels the timer.
 */
package com.bradaria.sdkplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneFragment extends BaseFragment {

	protected static final String TAG_BINDPHONEFRAGMENT = "BindPhoneFragment";
	/**
	 * The what code that marks countdown messages for mHandle.
	 */
	private static int TIMER_VERIFICATION_CODE = 1001;
	private CheckBox mAgreementCheck;
	private Button mPhoneBindingBtn;
	private TextView mAgreementTv;
	private TextView mVerifyCodeTv;
	private EditText mPhoneNumberEt, mVerifyCodeEt, mPasEt;
	private Intent intent = new Intent();
	/**
	 * Runs on the main looper so the label changes on the UI thread. It turns milliseconds into
	 * whole seconds, e.g. 59500 becomes "59".
	 */
	private Handler mHandle = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TIMER_VERIFICATION_CODE) {
				String time = (msg.arg1 / 1000) + "";
				mVerifyCodeTv.setText(time);
			}
		}
	};

	/**
	 * 60 000 ms in total, ticking every 1000 ms.
	 */
	private CountDownTimer verifyCodeTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			Message msg = new Message();
			msg.what = TIMER_VERIFICATION_CODE;
			// The value is at most 60 000, so the int cast cannot overflow.
			msg.arg1 = (int) (millisUntilFinished);
			mHandle.sendMessage(msg);
		}

		@Override
		public void onFinish() {

			mVerifyCodeTv.setText(CommonUtils.getResourceByString(mContext,
					"bradaria_text_verify_code"));
			// Once the countdown is done, a new code may be requested.
			mGetVerifyCodeReady = true;
		}

	};
	private Context mContext = null;
	private View mConvertView = null;
	private String verifyCode = "";
	private boolean mGetVerifyCodeReady = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Logged on every onCreateView, including calls that return the cached view.
		ApiRequest.pageEvent("ice_sdk_phonebinding", "\u624b\u673a\u7ed1\u5b9a\u9875\u9762");

		if (mConvertView == null) {

			mContext = getParentActivity();

			mConvertView = inflater.inflate(CommonUtils.getResourceByLayout(
					mContext, "bradaria_bind_phone_frag"), null);

			initView();
			initListener();
		}
		return mConvertView;
	}

	private void initView() {

		mPhoneBindingBtn = (Button) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "btn_phone_binding"));
		mPhoneNumberEt = (EditText) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "uet_phone_account"));
		mVerifyCodeEt = (EditText) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "uet_phone_password"));
		mPasEt = (EditText) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "uet_phone_password_ensure"));
		mAgreementCheck = (CheckBox) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "agreement_checkbox"));
		mVerifyCodeTv = (TextView) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "tv_verification_code_timer"));
		mAgreementTv = (TextView) mConvertView.findViewById(CommonUtils
				.getResourceById(mContext, "agreement"));
	}

	private void initListener() {
		// 协议选中监听
		mAgreementCheck.setOnClickListener(checkListener);

		// 验证码获取
		mVerifyCodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码业务
				String number = mPhoneNumberEt.getText().toString();

				// A number is accepted only if it has exactly 11 characters and starts with '1'.
				// Ten digits, or a leading '2', show phone_error and send nothing.
				if (!(number.length() == 11 && number.startsWith("1"))) {
					UiUtil.showToast(CommonUtils.getResourceByString(mContext,
							"bradaria_prompt_phone_error"));
				} else {
					// Clearing the flag before the request stops a second click from sending again
					// while this request or the countdown is still running.
					if (mGetVerifyCodeReady) {
						mGetVerifyCodeReady = false;
						requestVerifyCode(number);
					}
				}
			}
		});

		// 协议显示
		mAgreementTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AgreementDialog agreementDialog = AgreementDialog
						.InitDialog(mContext);
				agreementDialog.show();
			}
		});

		// 点击绑定监听
		mPhoneBindingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isLoginAllow()) {
					ICESDKRequest.bindPhone(
							mPhoneNumberEt.getText().toString(), mPasEt
									.getText().toString(), mVerifyCodeEt
									.getText().toString());

				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	private void requestVerifyCode(String number) {
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.put("credential", number);


		// The Authorization header is set on HttpUtils before the request goes out, using the
		// token from TokenUtils.
		HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
		ApiRequest.getVerifyCode(params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSucc(JSONObject result) {
				// mHandle is null only after onDestroy, so a late reply will not start the
				// countdown.
				if (mHandle == null) {// 页面已关闭，不再倒计时
					return;
				}
				try {
					// The label and timer are set before the captcha is read, so a reply without
					// "captcha" still runs the countdown and only logs the JSONException.
					mVerifyCodeTv.setText("60");
					verifyCodeTimer.start();
					verifyCode = result.getString("captcha");

				} catch (JSONException e) {
					Log.e(TAG_BINDPHONEFRAGMENT, e.toString());
				}

			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				// Restoring the flag lets the user retry right away; no countdown was started.
				mGetVerifyCodeReady = true;
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_get_verifycode_fail"));

			}

			@Override
			public void onNetworkDisconnect() {
				mGetVerifyCodeReady = true;
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_network_unavailable"));
			}

		});

	}

	/**
	 * 绑定输入检测
	 * @return
	 */
	private boolean isLoginAllow() {
		// Rules run in order: phone empty, password empty, password 7–19 characters, phone exactly
		// 11 characters, code empty. The first one that fails shows its toast. The leading '1' is
		// checked only when a code is requested.
		if (mPhoneNumberEt.getText() != null && mVerifyCodeEt.getText() != null) {
			String phone = mPhoneNumberEt.getText().toString();
			String pas = mPasEt.getText().toString();
			String code = mVerifyCodeEt.getText().toString();

			if (phone.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_phone_null"));
			} else if (pas.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_password_null"));
			} else if (pas.length() < 7 || pas.length() > 19) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_password_error"));
			} else if (phone.equals("") || phone.length() != 11) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_phone_error"));
			} else if (code.equals("")) {
				UiUtil.showToast(CommonUtils.getResourceByString(mContext,
						"bradaria_prompt_verifycode_null"));
			} else {
				return true;
			}
		}
		return false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the handler is what the check in onSucc relies on.
		if (mHandle != null) {
			mHandle = null;
		}

		// Cancelling stops further onTick and onFinish calls, which would touch the label after
		// the page is gone.
		if (verifyCodeTimer != null) {
			verifyCodeTimer.cancel();
		}

	}

	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
		mPhoneBindingBtn.setClickable(false);
		mPhoneBindingBtn.setTextColor(getResources().getColor(
				CommonUtils.getResourceByColor(mContext, "bradaria_color_btn_no")));
	}

	/**
	 * 绑定按钮可点击
	 */
	private void setLoadingOk() {
		mPhoneBindingBtn.setClickable(true);
		mPhoneBindingBtn.setTextColor(getResources().getColor(
				CommonUtils.getResourceByColor(mContext, "bradaria_color_btn_ok")));
	}

}
