/*
 * Shows one statically held dialog listing saved accounts. Picking an entry starts a login with
 * that user's stored name and password and then closes the dialog. show() first closes any
 * previous dialog, so at most one is referenced at a time. The layout, list id and style are
 * looked up by name at runtime.
 */
package com.bradaria.sdkplay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradaria.sdkplay.adapter.UsersAdapter;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;

import java.util.List;

public class AccountListDialog {

    /**
     * The single dialog that show(), close() and getMDialog() share; it is null when none is open
     * or when setup failed.
     */
    private static Dialog mDialog = null;

    public static void show(final Context context, final List<User> users) {
        close();
        if (context == null || context.isRestricted()) {
            return;
        }
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(CommonUtils.getResourceByLayout(context, "bradaria_select_account_dialog"), null);
            ListView mList = (ListView) view.findViewById(CommonUtils.getResourceById(context, "lv_account_select"));
            UsersAdapter mAdapter = new UsersAdapter(context, users);
            mList.setAdapter(mAdapter);
            mDialog = new Dialog(context, CommonUtils.getResourceByStyle(context, "AccountSelectDialog"));
            mDialog.setCancelable(true);
            int height = 0;
            int perHeight = 32;
            // Any non-empty list gets a fixed height of 3 × 32 = 96dp whatever its size, while an
            // empty or null list gets 0dp.
            if (users != null && users.size() > 0) {
                height = perHeight * 3;
            }
            mDialog.setContentView(view, new ViewGroup.LayoutParams(DeviceUtils.dp2px(context, 270),
                    DeviceUtils.dp2px(context, height)));
            mDialog.show();
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User user = users.get(position);
                    // Logs in with the chosen entry's credentials before dismissing the dialog.
                    ICESDKRequest.login(user.getUserName(),user.getPas());
                    close();
                }
            });
        } catch (Exception e) {
            // A failure while inflating, looking up resources or showing drops the reference, so
            // later close() calls do nothing.
            mDialog = null;
        }
    }

    public static Dialog getMDialog() {
        return mDialog;
    }

    public static void close() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {

            } finally {
                // Runs in finally, so the reference is cleared even if dismiss() throws.
                mDialog = null;
            }
        }
    }
}
