/*
 * Static entry points for the reward and almanac features, each sending one asynchronous request
 * and handling the reply in an anonymous OnRequestCallback. Every method first checks the SDK init
 * flag and then the login state; if either fails it shows a toast and returns without calling the
 * caller's callback. Reward requests send the logged-in user id and client_id, while queryAlmanac
 * sends only the date. requestRewardList and checkNewReward finish by showing a dialog, and the
 * other two pass parsed data straight to the caller. A JSON parse failure is reported as "-1000"
 * and a lost network as "-1001".
 */
package com.bradaria.sdkplay.open.usual;

import android.app.Activity;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.callback.AlmanacCallback;
import com.bradaria.sdkplay.open.usual.callback.ICheckNewReward;
import com.bradaria.sdkplay.open.usual.callback.RewardCallback;
import com.bradaria.sdkplay.open.usual.info.PropInfo;
import com.bradaria.sdkplay.open.usual.info.RewardInfo;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.NewRewardDialog;
import com.bradaria.sdkplay.view.RewardsDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IIceReward {

	/**
	 * 请求奖励列表
	 * @param act
	 * @param gain
	 */
	public static synchronized void requestRewardList(final Activity act, final RewardCallback gain) {

		// Init is checked before login, so an uninitialised SDK always shows SDK_NOT_INIT even
		// when nobody is logged in.
		if (IceConfig.mIsSDKInit == false) {
			UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
			return;
		}
		if (ICESDKRequest.isLogined() == false) {
			UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
			return;
		}
		RequestParams param = new RequestParams();
		param.put("user_id", PasswordUtils.getLoginUserId());
		param.put("game_id", IceConfig.client_id);
		ApiRequest.getRewardList(param, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc(JSONObject result) {
				try {
					// getJSONArray throws when "rewards" is missing or is not an array, which
					// lands in the catch as "-1000". An empty array shows no dialog and sends no
					// callback.
					JSONArray rewardArr = result.getJSONArray("rewards");
					if (rewardArr != null && rewardArr.length() > 0) {
						// The parsed array only decides whether the dialog opens; the dialog
						// itself gets just the activity and the callback.
						RewardsDialog rewardsDialog = RewardsDialog.InitDialog(act).setRewardCallback(gain);
						rewardsDialog.show();
					}
				} catch (JSONException e) {
					// gain may be null here, so each branch checks it before reporting.
					if (gain != null) {
						gain.failed("-1000", e.toString());
					}
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				if (gain != null) {
					gain.failed(errorNo, errorMsg);
				}
			}

			@Override
			public void onNetworkDisconnect() {
				if (gain != null) {
					gain.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
				}
			}

		});

	}
	


	public static void checkNewRewardNoDialog(final ICheckNewReward callback) {
		if (IceConfig.mIsSDKInit == false) {
			UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
			return;
		}
		if (ICESDKRequest.isLogined() == false) {
			UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
			return;
		}
		// This null check comes after the init and login checks, so those toasts still appear even
		// when no callback is given.
		if(callback == null){
			return;
		}
		RequestParams param = new RequestParams();
		param.put("user_id", PasswordUtils.getLoginUserId());
		param.put("game_id", IceConfig.client_id);
		// "ischange" is the only parameter that differs from checkNewReward, which sends "true".
		param.put("ischange", "false");
		ApiRequest.checkNewReward(param, new HttpUtils.OnRequestCallback() {
			
			@Override
			public void onSucc(JSONObject result) {
				try {
					JSONArray rewardArr = result.getJSONArray("rewards");
					if (rewardArr != null && rewardArr.length() > 0) {
						// Only the first reward is used, so a reply with three rewards still gives
						// exactly one succeed call.
						RewardInfo reward = new RewardInfo(rewardArr.getJSONObject(0));
						callback.succeed(reward);
					}
				} catch (JSONException e) {
					callback.failed("-1000",e.toString());
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onNetworkDisconnect() {
				callback.failed("-1001",SDKStringConfig.NETWORK_UNAVAILABLE);
			}
			
			@Override
			public void onFailed(String errorNo, String errorMsg) {
				callback.failed(errorNo,errorMsg);
			}
		});
	}
	
	/**
	 * 检查是否有新的未领取奖励并直接领取奖励
	 * @param act
	 */
	public static void checkNewReward(final Activity act,final RewardCallback callback) {
		if (IceConfig.mIsSDKInit == false) {
			UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
			return;
		}
		if (ICESDKRequest.isLogined() == false) {
			UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
			return;
		}
		// Both are needed because act opens the dialog and shows the error toasts below.
		if(callback == null || act == null){
			return;
		}
		RequestParams param = new RequestParams();
		param.put("user_id", PasswordUtils.getLoginUserId());
		param.put("game_id", IceConfig.client_id);
		param.put("ischange", "true");
		ApiRequest.checkNewReward(param, new HttpUtils.OnRequestCallback() {
			@Override
			public void onSucc(JSONObject result) {
				try {
					JSONArray rewardArr = result.getJSONArray("rewards");
					if (rewardArr != null && rewardArr.length() > 0) {
						RewardInfo reward = new RewardInfo(rewardArr.getJSONObject(0));
						NewRewardDialog newRewardDialog = NewRewardDialog.InitDialog(act)
								.setReward(reward)
								.setRewardCallback(callback);
						newRewardDialog.show();
					}
				} catch (JSONException e) {
					// In this method errors go to toasts, not the callback; the callback is used
					// only through the dialog.
					UiUtil.showToast(e.toString());
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onNetworkDisconnect() {
				UiUtil.showToast(act,SDKStringConfig.NETWORK_UNAVAILABLE);
			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				UiUtil.showToast(act,errorMsg);
			}
		});

	}
	
	/**
	 * 获取经验道具
	 * @param date
	 * @param callback
	 */
	public static void queryAlmanac(String date,final AlmanacCallback callback){
		if (IceConfig.mIsSDKInit == false) {
			UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
			return;
		}
		if (ICESDKRequest.isLogined() == false) {
			UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
			return;
		}
		if(callback == null){
			return;
		}
		// The date is passed through unchanged, and no user id or game id is added here.
		ApiRequest.queryAlmanac(date, new HttpUtils.OnRequestCallback() {
			
			@Override
			public void onSucc(JSONObject result) {
				try {
					// Both "almanac_url" and "props" are required, because a missing key makes
					// these calls throw and the result becomes "-1000".
					String almanacUrl = result.getString("almanac_url");
					List<PropInfo> props = new ArrayList<PropInfo>();
					JSONArray propArr = result.getJSONArray("props");
					if (propArr != null) {
						// Props keep the response's order, so three entries give a list of three.
						// If any entry is not an object, the whole call fails and no partial list
						// is sent.
						for (int i = 0; i < propArr.length(); i++) {
							PropInfo prop = new PropInfo(propArr.getJSONObject(i));
							props.add(prop);
						}
					}
					callback.succeed(almanacUrl, props);
					} catch (JSONException e) {
					callback.failed("-1000", e.toString());
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onNetworkDisconnect() {
				callback.failed("-1001",SDKStringConfig.NETWORK_UNAVAILABLE);
			}
			
			@Override
			public void onFailed(String errorNo, String errorMsg) {
				callback.failed(errorNo, errorMsg);
			}
		});
	}
}
