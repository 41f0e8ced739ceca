/*
 * Dialog that lists the rewards the logged-in user can claim and claims one on tap. onCreate
 * inflates the layout, attaches the adapter and the close button, then asks the server for the
 * list. The list answer refills the shared mRewards list, which the inner adapter reads for every
 * row. A row's button sends a claim request; on success that reward is dropped from mRewards, a
 * toast is shown and the parsed props go to the RewardCallback. Network and parse failures of both
 * requests reach the callback's failed method through the shared request callback base.
 */
package com.bradaria.sdkplay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.open.usual.callback.RewardCallback;
import com.bradaria.sdkplay.open.usual.info.PropInfo;
import com.bradaria.sdkplay.open.usual.info.RewardInfo;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖励列表：列出可领取的奖励，领取其中一个
 */
public class RewardsDialog extends BaseDialog {
    /**
     * Used to resolve layouts, view ids and strings by name through CommonUtils, and as the
     * context for row inflation, Glide and the success toast.
     */
    private Context mContext;
    /**
     * Optional: every use is null-checked, so a dialog without a callback still lists and claims
     * rewards but reports nothing.
     */
    private RewardCallback mRewardCallback;
    /**
     * Shared by the adapter and both request callbacks; being final, the adapter always reads the
     * same instance, and each change to it is followed by notifyDataSetChanged.
     */
    private final List<RewardInfo> mRewards = new ArrayList<>();
    private RewardsAdapter mAdapter;

    public static RewardsDialog InitDialog(Context context) {
        return new RewardsDialog(context);
    }

    private RewardsDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns this so it can be chained after InitDialog; the field is read only when a button is
     * tapped or an answer arrives.
     */
    public RewardsDialog setRewardCallback(RewardCallback rewardCallback) {
        mRewardCallback = rewardCallback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_gain_reward_act"));

        // Created before requestRewards so the list answer always has an adapter to notify.
        mAdapter = new RewardsAdapter();
        ((ListView) findViewById(CommonUtils.getResourceById(mContext, "lv_rewards"))).setAdapter(mAdapter);
        findViewById(CommonUtils.getResourceById(mContext, "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRewardCallback != null) {
                    // Reports a fixed status and message to the callback before dismissing.
                    mRewardCallback.closed("closed", "RewardsDialog closed");
                }
                dismiss();
            }
        });
        // Sent last, once the list view and adapter exist.
        requestRewards();
    }

    private void requestRewards() {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("game_id", IceConfig.client_id);
        ApiRequest.getRewardList(param, new RewardRequestCallback() {
            @Override
            public void onSucc(JSONObject result) {
                try {
                    JSONArray rewardArr = result.getJSONArray("rewards");
                    // Clearing before the refill replaces the rows instead of appending, so a
                    // repeated request does not duplicate them; an answer with two rewards leaves
                    // exactly two rows.
                    mRewards.clear();
                    for (int i = 0; i < rewardArr.length(); i++) {
                        mRewards.add(new RewardInfo(rewardArr.getJSONObject(i)));
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A missing or malformed rewards field takes the same failed path as a network
                    // error, with code -1000.
                    onFailed("-1000", e.toString());
                }
            }
        });
    }

    /**
     * The reward is final so the answer callback can remove exactly this entry from mRewards after
     * the server confirms the claim.
     */
    private void gainReward(final RewardInfo reward) {
        RequestParams param = new RequestParams();
        param.put("user_id", PasswordUtils.getLoginUserId());
        param.put("reward_id", reward.getRewardId());
        ApiRequest.getGainReward(param, new RewardRequestCallback() {
            @Override
            public void onSucc(JSONObject result) {
                // Props are parsed in full before any state changes; on a parse error the method
                // returns early, so the reward stays listed and no success toast or gainReward
                // call happens.
                ArrayList<PropInfo> props = new ArrayList<>();
                try {
                    JSONArray propArr = result.getJSONArray("props");
                    for (int i = 0; i < propArr.length(); i++) {
                        props.add(new PropInfo(propArr.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    onFailed("-1000", e.toString());
                    return;
                }
                // With two rewards listed, claiming one leaves a single row.
                mRewards.remove(reward);
                mAdapter.notifyDataSetChanged();
                UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_gain_reward_success"));
                if (mRewardCallback != null) {
                    mRewardCallback.gainReward("succeed", props);
                }
            }
        });
    }

    /**
     * Shared base for both requests: onSucc stays abstract, onStart does nothing, and every
     * failure is forwarded to the callback's failed method.
     */
    private abstract class RewardRequestCallback implements HttpUtils.OnRequestCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailed(String errorNo, String errorMsg) {
            if (mRewardCallback != null) {
                mRewardCallback.failed(errorNo, errorMsg);
            }
        }

        @Override
        public void onNetworkDisconnect() {
            // A lost network becomes a failure with code -1001 and the SDK's network-unavailable
            // text.
            onFailed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
        }
    }

    private class RewardsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRewards.size();
        }

        @Override
        public Object getItem(int position) {
            return mRewards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids of later rows shift when a claimed reward is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed; a recycled row keeps its old
            // content, so every field and the click listener are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        CommonUtils.getResourceByLayout(mContext, "bradaria_gain_reward_item"), parent, false);
            }
            final RewardInfo reward = mRewards.get(position);
            Glide.with(mContext).load(reward.getRewardIcon())
                    .into((ImageView) convertView.findViewById(CommonUtils.getResourceById(mContext, "iv_gain_icon")));
            setText(convertView, "tv_gain_title", reward.getRewardTitle());
            setText(convertView, "tv_gain_content", reward.getRewardContent());
            setText(convertView, "tv_gain_time", reward.getRewardTime());
            convertView.findViewById(CommonUtils.getResourceById(mContext, "btn_gain_reward"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set on each bind so a recycled row claims the reward it now shows,
                            // not the one it showed before.
                            gainReward(reward);
                        }
                    });
            return convertView;
        }

        private void setText(View item, String id, String text) {
            ((TextView) item.findViewById(CommonUtils.getResourceById(mContext, id))).setText(text);
        }
    }
}
