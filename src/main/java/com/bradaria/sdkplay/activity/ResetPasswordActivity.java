/*
 * Hosts password reset in one container that swaps between a phone-based and an email-based
 * fragment. The phone fragment is shown first. Tapping the switch text replaces it with the other
 * fragment, and the label changes to name the option it would switch back to. Back finishes this
 * activity, while close reports cancellation to the login callback, if set, and finishes all
 * activities.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bradaria.sdkplay.fragment.BaseFragment;
import com.bradaria.sdkplay.fragment.ResetEmailFragment;
import com.bradaria.sdkplay.fragment.ResetPhoneFragment;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.util.List;

public class ResetPasswordActivity extends BaseActivity {
    private TextView mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_reset_act"));
        initView();
        initListener();
    }

    private void initView() {
        mSwitch = (TextView) findViewById(CommonUtils.getResourceById(this, "tv_reset_switch"));
        ResetPhoneFragment resetPhoneFragment = new ResetPhoneFragment();
        replaceFragment(resetPhoneFragment);
    }

    /**
     * replace removes the fragments already added to the container, so each switch leaves one
     * reset fragment there.
     */
    private void replaceFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().
                replace(CommonUtils.getResourceById(this, "fl_reset_container"), fragment).commit();
    }

    private void initListener() {
        // fragment切换
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the manager returns no fragment list, the tap does nothing.
                if (getSupportFragmentManager().getFragments() != null) {
                    // Anything other than the phone fragment, including the email one, switches
                    // back to phone.
                    if (getCurrentFrag() instanceof ResetPhoneFragment) {
                        replaceFragment(new ResetEmailFragment());
                        mSwitch.setText(CommonUtils.getResourceByString(ResetPasswordActivity.this.getApplicationContext(),"bradaria_text_phone_reset"));
                    } else {
                        replaceFragment(new ResetPhoneFragment());
                        mSwitch.setText(CommonUtils.getResourceByString(ResetPasswordActivity.this.getApplicationContext(),"bradaria_text_email_reset"));
                    }
                }
            }
        });
    }

    @Override
    public void clickHandler(View v) {
        if (!CommonUtils.isFastClick()) {
            if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "back")) {
                this.finish();
            } else if (v.getId() == CommonUtils.getResourceById(
                    getApplicationContext(), "close")) {
                if(ICESDKRequest.mLoginCallback != null){
                    ICESDKRequest.mLoginCallback.canceled("canceled", "ResetPassword canceled");
                }
                ActivityManager.finishAllActivity();
            }
        }
    }

    /**
     * Takes the last entry in the manager's fragment list as the current one and casts it to
     * BaseFragment; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    public BaseFragment getCurrentFrag() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        return (BaseFragment) list.get(list.size() - 1);
    }


}
