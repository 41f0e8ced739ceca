/*
 * Base for the SDK's fragments that can still find an Activity when getActivity() returns null, by
 * asking ActivityManager for its current activity. Subclasses use it as a context source, as a way
 * to start activities, and to reach their outermost parent fragment.
 */
package com.bradaria.sdkplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradaria.sdkplay.activity.ActivityManager;

public class BaseFragment extends Fragment {
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * Builds an explicit Intent from the resolved parent activity. If neither getActivity() nor
     * ActivityManager supplies one, the call does nothing.
     */
    protected void startActivity(Class  activityClass) {
    	Activity activity = getParentActivity();
    	if(null != activity) {
    		Intent intent = new Intent(activity, activityClass);
        	activity.startActivity(intent);
    	}
    }
 
    @Deprecated
	public Activity getActivityContext() {
        Activity context = getActivity();
        if (context == null) {
            context = ActivityManager.currentActivity();
        }
        return context;
    }
    
	/**
	 * Follows getParentFragment() links up to the topmost ancestor. A fragment that is not nested
	 * gets null back, not itself.
	 */
	public Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			while (fragment.getParentFragment() != null) {
				fragment = fragment.getParentFragment();
			}
		}
		return fragment;
	}

    public Activity getParentActivity() {
        Activity activity = getActivity();
        // 当前fragment没有加在activity里或者执行到这里app快结束了
        if (activity == null) {
            return ActivityManager.currentActivity();
        }
        return activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
