/*
 * Static wrappers that map each server operation to one HttpUtils call. Most POST a caller-built
 * RequestParams form to a URL from ApiUrls and hand back the caller's callback. Query methods
 * instead GET a URL that ApiUrls builds from their arguments, with no form body. A few build the
 * form themselves, adding the app id from IceConfig: login, registration, page events and the
 * phone code variant. Page events post with a null callback, and the class holds no fields.
 */
package com.bradaria.sdkplay.net;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.HttpUtils.OnRequestCallback;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.loopj.android.http.RequestParams;

/**
 * API请求
 */
public class ApiRequest {

	/**
	 * 普通登陆 http请求使用post方式
	 * 
	 * @param userName
	 *            账号/手机号/邮箱
	 * @param password
	 *            密码
	 */
	public static void login(String userName, String password, final HttpUtils.OnRequestCallback callback) {
		// Password-grant form: the app id goes under "game_id", together with the client secret,
		// credentials and grant_type "password".
		RequestParams params = new RequestParams();
		params.put("game_id", IceConfig.client_id);
		params.put("client_secret", IceConfig.client_secret);
		params.put("username", userName);
		params.put("password", password);
		params.put("grant_type", "password");

		HttpUtils.post(ApiUrls.getLoginUrl(), params, callback);
	}

	/**
	 * 普通账号注册
	 * 
	 * @param userName
	 *            账号
	 * @param password
	 *            密码
	 * @param email
	 *            邮箱
	 */
	public static void ordinalRegister(String userName, String password, String email,
			HttpUtils.OnRequestCallback callback) {
		// Here the app id is sent under "client_id", not the "game_id" key that login uses.
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("password", password);
		params.put("mail", email);
		params.put("client_id", IceConfig.client_id);
		HttpUtils.post(ApiUrls.getOrdinalRegisterUrl(), params, callback);
	}

	/**
	 * 手机号注册
	 * 
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 */
	public static void phoneRegister(String phone, String password, HttpUtils.OnRequestCallback callback) {
		// Both phoneRegister overloads post to the same URL; this one sends the number as
		// "username" and has no code field.
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", password);
		HttpUtils.post(ApiUrls.getPhoneRegisterUrl(), params, callback);
	}

	/**
	 * 手机号注册
	 * 
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 * @param verification_code
	 *            验证码
	 */
	public static void phoneRegister(String phone, String password, String verification_code,
			HttpUtils.OnRequestCallback callback) {
		// This overload sends the number as "phone" plus "verification_code", so the two are told
		// apart only by their form keys.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("verification_code", verification_code);
		HttpUtils.post(ApiUrls.getPhoneRegisterUrl(), params, callback);
	}

	/**
	 * 支付宝支付
	 */
	public static void alipayPay(RequestParams params, OnRequestCallback callback) {
		// Pass-through: the caller supplies every form field, and this method only selects the
		// URL.
		HttpUtils.post(ApiUrls.getAlipayPayUrl(), params, callback);
	}

	/**
	 * 微信支付
	 */
	public static void wechatPay(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getWechatPayUrl(), params, callback);
	}

	/**
	 * 第三方登录
	 */
	public static void thirdPartLogin(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getThirdPartLoginUrl(), params, callback);
	}

	/**
	 * 邮箱绑定
	 */
	public static void bindEmail(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getBindEmailUrl(), params, callback);
	}

	/**
	 * 手机号绑定
	 */
	public static void bindPhone(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getBindPhoneUrl(), params, callback);
	}

	/**
	 * 获取验证码
	 */
	public static void getVerifyCode(RequestParams params, OnRequestCallback callback) {
		// ResetPhoneFragment calls this with type "phone" and the number as "credential", after
		// putting the bearer token on the shared client's Authorization header.
		HttpUtils.post(ApiUrls.getVerifyCodeUrl(), params, callback);
	}

	/**
	 * 获取手机验证码
	 */
	public static void getVerifyCodeChange(String phoneNumber, OnRequestCallback callback) {
		// Same URL as getVerifyCode, but the token travels in the "access_token" form field and
		// the number in "rec_num", not in the header.
		RequestParams params = new RequestParams();
		params.put("access_token", TokenUtils.getToken());
		params.put("rec_num", phoneNumber);
		HttpUtils.post(ApiUrls.getVerifyCodeUrl(), params, callback);
	}

	/**
	 * 手机重置密码
	 */
	public static void resetPhone(RequestParams params, OnRequestCallback callback) {
		// Pass-through used for the phone password reset; ResetPhoneFragment reaches it via
		// ICESDKRequest.resetPhone.
		HttpUtils.post(ApiUrls.getResetPhoneUrl(), params, callback);
	}

	/**
	 * 重置邮箱
	 */
	public static void resetEmail(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getResetEmailUrl(), params, callback);
	}

	/**
	 * 修改密码
	 */
	public static void modifyPas(RequestParams params, OnRequestCallback callback) {
		// Like the other pass-throughs, any token or user field must already be in the supplied
		// params.
		HttpUtils.post(ApiUrls.getModifyPasUrl(), params, callback);
	}

	/**
	 * 修改用户信息
	 */
	public static void modifyUserInfo(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getModifyUserInfoUrl(), params, callback);
	}

	/**
	 * 查询订单
	 */
	public static void queryOrders(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getQueryOrdersUrl(), params, callback);
	}

	/**
	 * 页面埋点
	 * 
	 * @param loginUserId
	 *            用户ID
	 * @param eventId
	 *            事件id
	 * @param eventName
	 *            事件名称
	 */
	public static void pageEvent(String loginUserId, String eventId, String eventName) {
		// Posted with a null callback, so no result reaches the caller; gid comes from
		// IceConfig.client_id and model from DeviceUtils.
		RequestParams params = new RequestParams();
		params.put("uid", loginUserId);
		params.put("gid", IceConfig.client_id);
		params.put("euid", eventId);
		params.put("ename", eventName);
		params.put("model", DeviceUtils.getPhoneModel());
		HttpUtils.post(ApiUrls.getPageEventUrl(), params, null);
	}

	/**
	 * 页面埋点，使用当前登录用户的ID
	 * 
	 * @param eventId
	 *            事件id
	 * @param eventName
	 *            事件名称
	 */
	public static void pageEvent(String eventId, String eventName) {
		// Same form as the three-argument overload, except that uid comes from
		// PasswordUtils.getLoginUserId; ResetPhoneFragment.onCreateView calls this one.
		RequestParams params = new RequestParams();
		params.put("uid", PasswordUtils.getLoginUserId());
		params.put("gid", IceConfig.client_id);
		params.put("euid", eventId);
		params.put("ename", eventName);
		params.put("model", DeviceUtils.getPhoneModel());
		HttpUtils.post(ApiUrls.getPageEventUrl(), params, null);
	}

	/**
	 * 查询已经支付的订单
	 */
	public static void queryOrderPaid(RequestParams params, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getQueryPaidUrl(), params, callback);
	}

	/**
	 * 下载云档
	 */
	public static void downloadCloudArchive(RequestParams param, OnRequestCallback callback) {
		// The three cloud download methods differ only in the URL that ApiUrls returns; the params
		// are passed through unchanged.
		HttpUtils.post(ApiUrls.getDownloadCloudArchiveUrl(), param, callback);
	}

	/**
	 * 下载云档 2
	 */
	public static void downloadCloudOtherArchive(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getDownloadCloudOtherArchiveUrl(), param, callback);
	}

	/**
	 * 下载文件云档
	 */
	public static void downloadCloudFileArchive(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getDownloadCloudFileArchiveUrl(), param, callback);
	}

	/**
	 * 上传云档
	 */
	public static void updateCloudArchive(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getUpdateCloudArchiveUrl(), param, callback);
	}

	/**
	 * 获取sts账号
	 */
	public static void getStsAccount(RequestParams param, OnRequestCallback callback) {
		// Pass-through; the form is forwarded as given.
		HttpUtils.post(ApiUrls.getStsAccountUrl(), param, callback);
	}

	/**
	 * 获取奖励列表
	 */
	public static void getRewardList(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getRewardListUrl(), param, callback);
	}

	/**
	 * 领取奖励
	 */
	public static void getGainReward(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getGainRewardUrl(), param, callback);
	}

	/**
	 * 检查新奖励
	 */
	public static void checkNewReward(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getCheckNewRewardUrl(), param, callback);
	}

	/**
	 * 查询商城
	 */
	public static void queryMalls(String gameId, OnRequestCallback callback) {
		// GET with the id embedded in the URL by ApiUrls; nothing is sent as a body.
		HttpUtils.get(ApiUrls.getQueryMallsUrl(gameId), callback);
	}

	/**
	 * 查询商品
	 */
	public static void queryGoods(String mallId, OnRequestCallback callback) {
		HttpUtils.get(ApiUrls.getQueryGoodsUrl(mallId), callback);
	}

	/**
	 * 查询道具
	 */
	public static void queryProps(String goodsId, OnRequestCallback callback) {
		HttpUtils.get(ApiUrls.getQueryPropsUrl(goodsId), callback);
	}

	/**
	 * 查询排行榜
	 */
	public static void queryRank(String gtId, int start, int stop, String isReverse, OnRequestCallback callback) {
		// start, stop and isReverse are formatted into the URL by ApiUrls; isReverse is passed as
		// a string, unchanged.
		HttpUtils.get(ApiUrls.getQueryRankUrl(gtId, start, stop, isReverse), callback);
	}

	/**
	 * 查询用户排名
	 */
	public static void queryUserRank(String userId, String gtId, String isReverse, OnRequestCallback callback) {
		HttpUtils.get(ApiUrls.getQueryUserRankUrl(userId, gtId, isReverse), callback);
	}

	/**
	 * 查询用户所在排名区间
	 */
	public static void queryUserRangeRank(int preRank, int nextRank, String userId, String gtId, String isReverse,
			OnRequestCallback callback) {
		// All five values go into the URL builder in the given order: preRank, nextRank, userId,
		// gtId, isReverse.
		HttpUtils.get(ApiUrls.getQueryUserRankRangeUrl(preRank, nextRank, userId, gtId, isReverse), callback);
	}

	/**
	 * 提交分数
	 */
	public static void submitScore(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getSubmitScoreUrl(), param, callback);
	}

	/**
	 * 创建游客
	 */
	public static void createTourist(RequestParams param, OnRequestCallback callback) {
		// createTourist and createUniqueTourist share this pass-through shape and differ only in
		// URL.
		HttpUtils.post(ApiUrls.getCreateTouristUrl(), param, callback);
	}

	/**
	 * 创建唯一游客
	 */
	public static void createUniqueTourist(RequestParams param, OnRequestCallback callback) {
		HttpUtils.post(ApiUrls.getCreateUniqueTouristUrl(), param, callback);
	}

	/**
	 * 获取服务器时间
	 */
	public static void getServerTime(HttpUtils.OnRequestCallback callback) {
		// Posts with null params, so no form fields are sent.
		HttpUtils.post(ApiUrls.getServerTimeUrl(), null, callback);
	}

	/**
	 * 获取老黄历
	 */
	public static void queryAlmanac(String date, OnRequestCallback callback) {
		// The app id from IceConfig is added to the URL before the caller's date.
		HttpUtils.get(ApiUrls.getQueryAlmanacUrl(IceConfig.client_id, date), callback);
	}

	/**
	 * 获取公告
	 */
	public static void queryNotices(boolean forceSHow, OnRequestCallback callback) {
		// The URL carries an integer flag, so true becomes 1 and false stays 0.
		int isForceShow = 0;
		if (forceSHow) {
			isForceShow = 1;
		}
		HttpUtils.get(ApiUrls.getQueryNoticeUrl(IceConfig.client_id, isForceShow), callback);
	}

	/**
	 * 获取礼包
	 */
	public static void getGiftByCode(RequestParams params, OnRequestCallback callback) {
		// Pass-through; the caller supplies the code and any user fields.
		HttpUtils.post(ApiUrls.getGiftCodeUrl(), params, callback);
	}

	/**
	 * 上传文件云存档
	 */
	public static void updateCloudFileArchive(RequestParams params, OnRequestCallback callback) {
		// Upload counterpart to downloadCloudFileArchive, again only choosing the URL.
		HttpUtils.post(ApiUrls.getUpdateCloudFileArchiveUrl(), params, callback);
	}
}
