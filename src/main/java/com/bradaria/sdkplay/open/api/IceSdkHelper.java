/*
 * Stores the application context, client credentials and WeChat and QQ keys in shared static
 * fields, then registers the WeChat API handle in App.api, which later calls such as
 * LoginPayHelper.wechatLogin read, so it must run before them.
 */
package com.bradaria.sdkplay.open.api;

import android.app.Application;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.TokenUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class IceSdkHelper {
	
	public static void sdkInit(Application app, String clientId, String clientSecret, 
			String WxAppId, String WxAppSecret, String QQAppId, String QQAppKey) {
		if (null == app) {
			throw new IllegalArgumentException("app is null.");
		}
		App.setAppContext(app);
		IceConfig.client_id = clientId;
		IceConfig.client_secret = clientSecret;
		TokenUtils.initToken();
		App.APP_ID = WxAppId;
        App.AppSecret = WxAppSecret;
		App.QQ_AppId = QQAppId;
		App.QQ_AppKey = QQAppKey;
		// createWXAPI and registerApp use the same WxAppId, so the registered app matches the
		// stored handle.
		App.api = WXAPIFactory.createWXAPI(app, WxAppId, true);
		App.api.registerApp(WxAppId);
	}
	
}
