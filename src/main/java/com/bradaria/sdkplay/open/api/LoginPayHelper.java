/*
 * Public entry point for account, login and payment features: most methods forward their arguments
 * straight to LoginVo, RegisterVo or PayVo, which issue the requests and report through the given
 * callback. The WeChat and QQ logins differ: they park the callback in the static mCallback and
 * hand control to the WeChat client or QQLoginActivity, so the result arrives later from outside
 * this class.
 */
package com.bradaria.sdkplay.open.api;

import android.app.Activity;
import android.content.Intent;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.activity.QQLoginActivity;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.vo.LoginVo;
import com.bradaria.sdkplay.net.vo.PayVo;
import com.bradaria.sdkplay.net.vo.RegisterVo;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.bradaria.sdkplay.open.api.callback.PayCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class LoginPayHelper {
    
	/**
	 * Shared by wechatLogin and qqLogin; each call replaces the previous value, so starting a
	 * second login before the first completes leaves only the newer callback stored.
	 */
	public static Callback mCallback;
	
	/**
	 * Being static and synchronized, it locks LoginPayHelper.class and is serialized with
	 * touristLogin, the other method holding that lock.
	 */
	public static synchronized void setIsDebug(boolean isDebug) {
		IceConfig.isDebug = isDebug;
	}
	
    public static void ordinalRegister(String name, String pas, String email, final Callback callback) {
	    RegisterVo.ordinalRegisterVo(name,pas,email,callback);
	}	
	
	
    /**
     * Runs RegisterVo's token-then-request sequence; countryCode and number are joined without a
     * separator.
     */
    public static void requestVerifyCode(String countryCode,String number,final Callback callback){
    	RegisterVo.getVerifyCodeVo(countryCode,number,callback);
    } 
    
	public static void phoneRegister( String phone, String pas,final Callback callback) {
	    RegisterVo.phoneRegisterVo(phone, pas, callback);
	}	
	
    public static void login( String userName, String password, final Callback callback){
    	LoginVo.loginVo(userName,password, callback); 
    }

	public synchronized static void touristLogin(final Callback callback) {
		LoginVo.touristLoginVo(callback);
	}

    public static void uniqueTouristLogin(final Callback callback){
        LoginVo.uniqueTouristLogin(callback);
    }
    

    public static void queryOrders(String userId, final Callback callback) {
    	PayVo.queryOrdersVo(userId, callback);
    }
    
    /**
     * Takes no callback, so the caller learns nothing about whether the event was delivered.
     */
    public static void pageEvent(String userId,String eventId,String eventName){
    	ApiRequest.pageEvent(userId, eventId, eventName);
    }

    public static void queryPaid(String outtradeno,final Callback callback) {
    	PayVo.queryPaidVo(outtradeno, callback);
    }
    
    public static void modifyUserInfo(String userId,String nickname,String description,String phone,String mail,final Callback callbak) {
    	LoginVo.modifyUserInfoVo(userId, nickname, description, phone, mail, callbak);
    }
    
    
    public static void modifyPas(String userId,String oldPas,String newPas,final Callback callback) {
    	LoginVo.modifyPasVo(userId, oldPas, newPas,callback);
    }
    
    public static void getServerTime(final Callback callback) {
    	LoginVo.getServerTimeVo(callback);
    }

    public static void bindEmail(String userId, String email, String pas, final Callback callback) {
    	LoginVo.bindEmailVo(userId, email, pas, callback);
    }
    
    
    public static void bindPhone(String userId,String phone, String password, final Callback callback) {
    	LoginVo.bindPhoneVo(userId, phone, password, callback);
    }
    
  

	public static void resetPhone( String userName, String phone, String password, final Callback callback) {
    	LoginVo.resetPhoneVo(userName, phone, password, callback);
    }

	public static void resetEmail( String email, final Callback callback) {
		LoginVo.resetEmailVo(email, callback);
	}
	
	public static void wechatLogin(final Callback callback) {
		mCallback = callback;
		// App.api is assigned in IceSdkHelper.sdkInit, so sdkInit must have run first; when WeChat
		// is missing, the failure is reported synchronously with code "-1" before this method
		// returns.
		if (!App.api.isWXAppInstalled()) {
			mCallback.failed("-1", "wechat client is not installed.");
		} else {
			// The request asks for the snsapi_userinfo scope with the fixed state "wechat_sdk";
			// sendReq only dispatches it, and no result is delivered within this method.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk";
			App.api.sendReq(req);
		}
	}
	
	public static void qqLogin(Activity callAct,final Callback callback) {
		mCallback = callback;
		// With a null activity nothing is launched and no callback fires, although mCallback has
		// already been replaced.
		if(null!=callAct){
			Intent mIntent = new Intent(callAct, QQLoginActivity.class);
			callAct.startActivity(mIntent);
		}
	}
	
	public static void payByAlipay(Activity callAct, String userId, String propId, final PayCallback callback) {
		PayVo.payByAlipayVo(callAct, userId, propId, callback);
    }
	

	public static void payByWechat(String userId, String propId, final PayCallback callback) {
		PayVo.payByWechatVo(userId, propId, callback);
    }
      
	
}
