/*
 * Binds saved accounts to list rows, each showing the user name and the formatted last login time.
 * A delete icon removes the account from storage through PasswordUtils and also from the adapter's
 * own list, then refreshes the rows. That list is the same object the caller passed in, so the
 * caller's list shrinks too.
 */
package com.bradaria.sdkplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DateUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;

import java.util.Date;
import java.util.List;

/**
 * 已保存账号列表（AccountListDialog）
 */
public class UsersAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<User> mUsers;

    public UsersAdapter(Context context, List<User> users) {
        mContext = context;
        mUsers = users;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget asks for no items from it.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. The layout and view ids are found by name
        // through CommonUtils rather than through generated R constants.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    CommonUtils.getResourceByLayout(mContext, "bradaria_select_account_item"), parent, false);
        }
        final User user = mUsers.get(position);
        TextView name = (TextView) convertView.findViewById(CommonUtils.getResourceById(mContext, "tv_account_name"));
        TextView time = (TextView) convertView.findViewById(CommonUtils.getResourceById(mContext, "tv_last_login_time"));
        name.setText(user.getUserName());
        time.setText(mContext.getString(CommonUtils.getResourceByString(mContext, "bradaria_last_login_time"),
                DateUtils.setTime(new Date(user.getLastLoginTime()))));
        // The listener is set again on every bind, so a recycled row always deletes the user it
        // currently shows, captured here as the final local user.
        convertView.findViewById(CommonUtils.getResourceById(mContext, "iv_account_delete"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PasswordUtils.deleteUser(user.getUserName());
                        // Removing by object rather than by position stays correct after earlier
                        // deletions have shifted the positions.
                        mUsers.remove(user);
                        notifyDataSetChanged();
                    }
                });
        return convertView;
    }
}
