/*
 * Hosts the account-binding screen, which shows one of two binding fragments in a single container
 * and swaps between them from a toggle label. The phone-binding fragment is shown first. Each tap
 * on the toggle replaces whichever fragment is current with the other one and relabels the toggle
 * to name the option it now leads to. Leaving through the close view or the back key reports a
 * cancellation to the bind callback held statically on ICESDKRequest, while the back view only
 * finishes.
 */
package com.bradaria.sdkplay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradaria.sdkplay.fragment.BaseFragment;
import com.bradaria.sdkplay.fragment.BindEmailFragment;
import com.bradaria.sdkplay.fragment.BindPhoneFragment;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.utils.CommonUtils;

import java.util.List;

public class BindActivity extends BaseActivity {

    private TextView mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(getApplicationContext(), "bradaria_bind_act"));


        initView();
        initListener();
    }


    private void initView() {

        mSwitch = (TextView) findViewById(CommonUtils.getResourceById(this,"tv_binding_switch"));

        // The phone fragment is the starting state. The toggle keeps its layout text until the
        // first tap relabels it.
        replaceFragment(new BindPhoneFragment());

    }

    private void replaceFragment(BaseFragment baseFragment) {

        // replace removes whatever fragment sits in the container before adding this one.
        getSupportFragmentManager().beginTransaction().replace(CommonUtils.getResourceById(this,"fl_binding_container"),baseFragment).commit();

    }

    private void initListener() {
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFrag reads the last entry of this list, so this guard keeps a null
                // list from reaching it.
                if (getSupportFragmentManager().getFragments() != null) {
                    if (getCurrentFrag() instanceof BindPhoneFragment) {
                        replaceFragment(new BindEmailFragment());
                        mSwitch.setText(CommonUtils.getResourceByString(getApplicationContext(),"bradaria_text_phone_bind"));
                    } else {
                        replaceFragment(new BindPhoneFragment());
                        mSwitch.setText(CommonUtils.getResourceByString(getApplicationContext(),"bradaria_text_email_bind"));
                    }
                }
            }
        });
    }

    @Override
    public void clickHandler(View v) {

        // Rapid repeat taps are dropped before any view id is compared.
        if(CommonUtils.isFastClick()) {
            return;
        }

        if (v.getId() == CommonUtils.getResourceById(getApplicationContext(),"back")){
            finish();
        } else if (v.getId() == CommonUtils.getResourceById(getApplicationContext(), "close")) {

            if (ICESDKRequest.mBindCallback != null) {
                ICESDKRequest.mBindCallback.canceled("canceled","BindActivity canceled");
            }

            finish();

        }
    }

    public BaseFragment getCurrentFrag() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        // Treats the most recently added fragment as the current one. The list must be non-empty
        // and its last entry a BaseFragment.
        return (BaseFragment) list.get(list.size() - 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean rReturn = false;
        // For the back key the activity finishes and then notifies the bind callback. It skips the
        // default handler and returns false; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (ICESDKRequest.mBindCallback != null) {
                ICESDKRequest.mBindCallback.canceled("back","onKeyDown back");
            }
        } else {
            rReturn = super.onKeyDown(keyCode, event);
        }
        return rReturn;
    }




}
