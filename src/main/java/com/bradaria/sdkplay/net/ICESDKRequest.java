/*
 * Wraps the SDK's account server calls: third-party, guest and password login, the anonymous token
 * request, binding an email or phone, resetting a phone password, sending an email reset, querying
 * orders and changing the password. Each method builds RequestParams, hands them to ApiRequest and
 * handles the reply in an anonymous callback, which stores tokens through TokenUtils, saves
 * credentials through PasswordUtils, closes the LoadingDialog and reports to a callback. State is
 * held in static fields: mIsLogined, mUser, callLoginAct, mLoginCallback and mBindCallback, so
 * callers set the callbacks and activity before starting a request. A successful login stores
 * tokens, starts the refresh timer and closes the SDK activities. It then reports at once or,
 * during auto-login, through a main-thread message delayed two seconds that the user can cancel by
 * tapping the dialog. Guest creation and phone reset both chain into login, so their final result
 * reaches mLoginCallback.
 */
package com.bradaria.sdkplay.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.activity.ActivityManager;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.open.usual.callback.BindCallback;
import com.bradaria.sdkplay.open.usual.callback.LoginCallback;
import com.bradaria.sdkplay.open.usual.callback.QueryOrderCallback;
import com.bradaria.sdkplay.open.usual.info.ThirdPart;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.GetCannelUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.SwitchAccountDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ICE SIMBA 接口请求
 *
 */
public class ICESDKRequest {

	/**
	 * Set true when a login response arrives and put back to false if its token fields cannot be
	 * parsed; callers can also write it through setLogined.
	 */
	private static boolean mIsLogined 						= false;	// 是否已联网登录
	/**
	 * Receives bindEmail and bindPhone results; when it is null those methods show a toast
	 * instead.
	 */
	public static BindCallback 	mBindCallback 				= null;// 绑定请求结果回调
	/**
	 * Receives results from every login path and failure reports from the token request; each use
	 * is guarded by a null check, and binds and password changes re-report only when it is set.
	 */
	public static LoginCallback	mLoginCallback 				= null; 	// 登录请求结果回调
	/**
	 * Context for launching LoginActivity after a failed auto-login and for showing
	 * SwitchAccountDialog; when it is null both steps are skipped.
	 */
	public static Activity callLoginAct						= null;
	/**
	 * Built from the "user" object of the last successful login response and carried as the
	 * payload of the delayed success message.
	 */
	public static User mUser								= null;
	
	/**
	 * Message codes handled by mHandler; LOGIN_DELAY differs from the failure codes, so
	 * removeMessages on it cancels only pending success reports.
	 */
	private static final int LOGIN_NORMAL_FAILED 	= 1000;
	private static final int LOGIN_THIRD_FAILED		= 1001;
	private static final int LOGIN_DELAY			= 1002;
	
	/**
	 * Milliseconds before an auto-login success is reported, the window in which a tap on the
	 * loading dialog can cancel it.
	 */
	private static final int TIME_LOGIN_DELAY		= 2000;// 两秒的倒数
	
	public static boolean isLogined() {
		return mIsLogined;
	}
	public static void setLogined(boolean mIsLogined) {
		ICESDKRequest.mIsLogined = mIsLogined;
	}
	
	// 使用handler来判断账号登陆失败，弹出登陆界面
	private static Handler mHandler = new Handler( Looper.getMainLooper() ) {

		@Override
		public void handleMessage( Message msg ) {

			switch(msg.what){
				case LOGIN_NORMAL_FAILED :
					if(callLoginAct != null){
						callLoginAct.startActivity(new Intent(callLoginAct,LoginActivity.class));
					}
					
					// Turns auto-login off and saves an empty username and password in place of
					// the account that was just rejected.
					IceConfig.isAutoLogin = false;
					PasswordUtils.saveLoginUser("", "");
					break;
				case LOGIN_THIRD_FAILED :
					if(callLoginAct != null){
						callLoginAct.startActivity(new Intent(callLoginAct,LoginActivity.class));
					}
					IceConfig.isAutoLogin = false;
					// The third-party branch resets the stored third-party info to UNKNOWN with an
					// empty id instead of blanking the password pair.
					ThirdPart.saveThirdPartInfo(ThirdPart.Type.UNKNOWN,"", false);
					break;
				case LOGIN_DELAY :
					// Runs two seconds after setLoginLoadingDialog or at once from reSendLoginMsg,
					// and reports the User held in msg.obj, which is mUser as it was when the
					// message was built.
					LoadingDialog.close();
					User user = null;
					if(msg!=null){
						user = (User)msg.obj;
					}
					if ( mLoginCallback != null ) {
						mLoginCallback.succeed( "succeed", user );
					}
					break;
			}
		}
	};
	
	/**
	 * 第三方登陆
	 * @param type
	 * @param nikeName
	 * @param avatar
	 * @param sex
	 */
	public static void thirdPartLogin( ThirdPart.Type type, String nikeName,
			String avatar, int sex  ) {

		// Sends client credentials plus the third-party identity; the user id is read from
		// ThirdPart's stored value rather than passed in.
		RequestParams params = new RequestParams();
		params.put( "client_id", IceConfig.client_id );
		params.put( "client_secret", IceConfig.client_secret );
		params.put( "grant_type", "client_credentials" );
		params.put( "type", "thirdpart" );
		params.put( "thirdpart_type", ThirdPart.getThirdPartName(type) );
		params.put( "user_id", ThirdPart.getThirdPartId() );
		params.put( "nickname", nikeName );
		params.put( "avator_url", avatar );
		params.put( "sex", sex );
		ApiRequest.thirdPartLogin( params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc( JSONObject result ) {
				// Set before parsing so that a parse failure below can roll it back.
				mIsLogined = true;
				try {
					TokenUtils.setToken( result.getString( "access_token" ) );
					TokenUtils.setRefreshToken( result.getString( "refresh_token" ) );
					
					// The token lifetime from expires_in is stored, and setNewTokenTime then
					// records the moment the token was received.
					long time = result.getLong( "expires_in" );
					TokenUtils.setTokenUselessTime( time );
					TokenUtils.setNewTokenTime();
					mUser = new User();
					mUser.setProperty( result.getJSONObject( "user" ) );
				} catch ( JSONException e ) {
					// Parse errors are reported as "-1000" and lost connections as "-1001"
					// throughout this class.
					e.printStackTrace();
					mIsLogined = false;
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.failed( "-1000", e.toString() );
					}
					return;
				}
				// Reached only after every token field has parsed, so mUser is non-null here.
				PasswordUtils.saveLoginUserId( mUser.getUserId() );
				
				// Tokens are stored first, then the refresh timer starts, then all SDK activities
				// close before success is reported.
				TokenUtils.startRefreshToken();// 开启token刷新的定时器
				ActivityManager.finishAllActivity();
				
				// 是否自动登陆
				if ( IceConfig.isAutoLogin && IceConfig.mIsNet) {
					setLoginLoadingDialog();
				} else {
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.succeed( "succeed", mUser );
					}
				}
			}

			@Override 
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				// Only an auto-login failure sends the user back to the login screen and clears
				// third-party data; an attempt the user started just gets the failed callback.
				if ( IceConfig.isAutoLogin ) {
					mHandler.sendEmptyMessage( LOGIN_THIRD_FAILED );
				}
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( errorNo, errorMsg );
				}
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( IceConfig.isAutoLogin ) {
					mHandler.sendEmptyMessage( LOGIN_THIRD_FAILED );
				}
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}

			@Override public void onStart() {}
		} );
	}

	/**
	 * 游客登陆，先创建一个游客账号，然后再去登陆
	 */
	public static synchronized void touristLogin() {

		// Sends the device token, channel and game id so the server can create a guest account; no
		// credentials are sent.
		RequestParams param = new RequestParams();
		param.put( "device_id", DeviceUtils.getDeviceToken( App.getAppContext() ) );
		param.put( "channel", GetCannelUtils.getChannelName( App.getAppContext() ) );
		param.put( "game_id", IceConfig.client_id );

		ApiRequest.createTourist( param, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc( JSONObject result ) {
				try {
					String username =result.getString( "username" );
					String password =result.getString( "password" );

					// The generated account is added to the local list before login runs with it,
					// so the final success or failure arrives through login's callback.
					PasswordUtils.addOneUser( username, password );
					login( username, password );
				} catch ( JSONException e ) {
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.failed( "-1000", e.toString() );
					}
				}
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                LoadingDialog.close();
                if ( mLoginCallback != null ) {
                    mLoginCallback.failed( errorNo, errorMsg );
                }
            }

            @Override public void onStart() {}
		} );
	}

	/**
	 * 获取匿名token（验证码请求使用）
	 */
	public static synchronized void getVerifyCodeToken() {
		getVerifyCodeToken( null );
	}

	/**
	 * 获取匿名token，应答之后执行 then（验证码请求在此之后才带得上新token）
	 */
	public static synchronized void getVerifyCodeToken( final Runnable then ) {

		// Asks for a token not tied to a user; the type value is passed as it stands.
		RequestParams param = new RequestParams();
		param.put( "type", "annoy" );
		param.put( "client_id", IceConfig.client_id );
		param.put( "client_secret", IceConfig.client_secret );
		param.put( "grant_type", "client_credentials" );

		ApiRequest.createUniqueTourist( param, new HttpUtils.OnRequestCallback() {
			
			@Override
			public void onSucc( JSONObject result ) {
				// Closes the dialog before parsing, so a parse error still leaves the dialog shut.
				LoadingDialog.close();
				// 保存token信息
				try {
					TokenUtils.setToken( result.getString( "access_token" ) );
					TokenUtils.setRefreshToken( result.getString( "refresh_token" ) );
					TokenUtils.setTokenUselessTime( result.getLong( "expires_in" ) );
					TokenUtils.setNewTokenTime();
				} catch ( JSONException e ) {
					if ( mLoginCallback != null ) {
						mLoginCallback.failed( "-1000", e.toString() );
					}
				}
				// then runs after success, after a parse error, after failure and after disconnect
				// alike, so code passed in cannot assume a new token was stored.
				if ( then != null ) {
					then.run();
				}
			}
			
			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				}
				if ( then != null ) {
					then.run();
				}
			}

			@Override
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( errorNo, errorMsg );
				}
				if ( then != null ) {
					then.run();
				}
			}

			@Override public void onStart() {}
		} );
	}

	/**
	 * 游客登陆，先创建一个游客账号，然后再去登陆
	 */
	public static synchronized void uniqueTouristLogin() {

		// Same request as touristLogin with an added login_type field, whose value is passed as it
		// stands.
		RequestParams param = new RequestParams();
		param.put( "device_id", DeviceUtils.getDeviceToken( App.getAppContext() ) );
		param.put( "channel", GetCannelUtils.getChannelName( App.getAppContext() ) );
		param.put( "login_type", "stang_along" );
		param.put( "game_id", IceConfig.client_id );

		ApiRequest.createTourist( param, new HttpUtils.OnRequestCallback() {
			
			@Override
			public void onSucc( JSONObject result ) {
				try {
					String username =result.getString( "username" );
					String password =result.getString( "password" );

					PasswordUtils.addOneUser( username, password );
					login( username, password );
				} catch ( JSONException e ) {
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.failed( "-1000", e.toString() );
					}
				}
			}
			
			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}

			@Override
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( errorNo, errorMsg );
				}
			}

			@Override public void onStart() {}
		} );
	}

	/**
	 * 登陆，需要用户名称和密码
	 *
	 * @param userName
	 * @param password
	 */
	public static void login( String userName, String password ) {

		// userName and password are captured by the callback and saved locally only once the
		// server accepts them.
		ApiRequest.login( userName, password, new HttpUtils.OnRequestCallback() {
			@Override
			public void onSucc( JSONObject result ) {

				// 先将第三方信息消除掉
				ThirdPart.saveThirdPartInfo( ThirdPart.Type.UNKNOWN, "", false );
				mIsLogined = true;

				// 保存登陆的用户名和密码
				PasswordUtils.saveLoginUser( userName, password );

				try {
					TokenUtils.setToken( result.getString( "access_token" ) );
					TokenUtils.setRefreshToken( result.getString( "refresh_token" ) );

					long time = result.getLong( "expires_in" );
					TokenUtils.setTokenUselessTime( time );
					TokenUtils.setNewTokenTime();
					mUser = new User();
					mUser.setProperty( result.getJSONObject( "user" ) );
					Log.e("BRADARIA",mUser.getUserId());
				} catch ( JSONException e ) {
					Log.e("BRADARIA",e.toString());
					// On a parse error the login is treated as failed even though the server
					// answered, and nothing further is stored.
					mIsLogined = false;
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.failed( "-1000", e.toString() );
					}
					return;
				}

				// The saved user id is what later bind, order and password requests send as
				// user_id.
				PasswordUtils.saveLoginUserId( mUser.getUserId());
				TokenUtils.startRefreshToken();// 开启token刷新的定时器
				ActivityManager.finishAllActivity();
				// 是否自动登陆
				if ( IceConfig.isAutoLogin && IceConfig.mIsNet) {
					setLoginLoadingDialog();
				} else {
					LoadingDialog.close();
					if ( mLoginCallback != null ) {
						mLoginCallback.succeed( "succeed", mUser );
					}
				}
			}

			@Override
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				if ( IceConfig.isAutoLogin ) {
					// An auto-login failure posts LOGIN_NORMAL_FAILED, which opens LoginActivity
					// and blanks the saved credentials.
					mHandler.sendEmptyMessage(LOGIN_NORMAL_FAILED);
				}
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( errorNo, errorMsg );
				}
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( IceConfig.isAutoLogin ) {
					mHandler.sendEmptyMessage(LOGIN_NORMAL_FAILED);
				}
				if ( mLoginCallback != null ) {
					mLoginCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}

			@Override public void onStart() {}
		} );
	}

	/**
	 * Reports mUser to mLoginCallback through the handler with no delay, closing the loading
	 * dialog on the way; binds and the password change call it only when mUser and mLoginCallback
	 * are both set.
	 */
	public static void reSendLoginMsg(){
		// obtainMessage sets mHandler as the target, so sendMessage delivers it there.
		Message msg = mHandler.obtainMessage( ICESDKRequest.LOGIN_DELAY );
		msg.obj = mUser;
		mHandler.sendMessage(msg);
	}

	/**
	 * 设置登陆中的dialog，其实是在等待而已
	 */
	private static void setLoginLoadingDialog() {
		// Swaps the dialog text and queues the delayed success; the tap listener is attached only
		// if the dialog currently has a view.
		LoadingDialog.setText( SDKStringConfig.HINT_CLICK_CHECKOUT );
		Message msg = Message.obtain();
		msg.what = ICESDKRequest.LOGIN_DELAY;
		msg.obj = mUser;
		mHandler.sendMessageDelayed( msg, TIME_LOGIN_DELAY );
		View view = LoadingDialog.getView();
		if ( view != null ) {
			view.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// A tap within the two seconds turns auto-login off and removes the queued
					// LOGIN_DELAY message, so succeed is not reported by this path, then offers
					// account switching if an activity is set.
					IceConfig.isAutoLogin = false;
					mHandler.removeMessages( ICESDKRequest.LOGIN_DELAY );
					LoadingDialog.close();
					if(callLoginAct != null){
						SwitchAccountDialog switchAccountDialog = SwitchAccountDialog.InitDialog(callLoginAct);
						switchAccountDialog.show();
					}
				}
			} );
		}
	}
	
	/**
	 * 绑定邮箱
	 * @param email
	 * @param pas
	 */
	public static void bindEmail( final String email, final String pas ) {

		// Sets the bearer header on HttpUtils before the request; user_id is the id saved at
		// login.
		HttpUtils.addHeader( "Authorization", "bearer " + TokenUtils.getToken());
		RequestParams params = new RequestParams();
		params.put( "mail", email );
		params.put( "password", pas );
		params.put( "user_id", PasswordUtils.getLoginUserId());

		ApiRequest.bindEmail( params, new HttpUtils.OnRequestCallback() {
			@Override
			public void onSucc( JSONObject result ) {
				LoadingDialog.close();
				// The email and password replace the current account entry in the local list and
				// become the saved login pair.
				PasswordUtils.modifyUser( email, pas );
				PasswordUtils.saveLoginUser( email, pas );
				
				User user = new User();
				// The bound user is built from the whole response object, not from a nested "user"
				// field as in login.
				user.setProperty( result );
				if ( mBindCallback != null ) {
					mBindCallback.succeed( "succeed", user );
				} else {
					UiUtil.showToast( CommonUtils.getResourceByString( App.getAppContext(), "bradaria_prompt_bind_success" ) );
				}
				
				if ( mUser != null && mLoginCallback != null ) {
					// If a login result is held, it is reported again at once so the login caller
					// also receives succeed after binding.
					reSendLoginMsg();
				}
				ActivityManager.finishAllActivity();
			}
			
			@Override
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				if ( mBindCallback != null ) {
					mBindCallback.failed( errorNo, errorMsg );
				} else {
					// With no bind callback, error number "100020" shows the MAIL_HAD_USED string
					// and any other error shows the server's message.
					UiUtil.showToast( errorNo.equals( "100020" ) ? SDKStringConfig.MAIL_HAD_USED : errorMsg );
				}
			}
			
			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( mBindCallback != null ) {
					mBindCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				} else {
					UiUtil.showToast( SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}
			
			@Override public void onStart() {}
		} );
	}

	/**
	 * 绑定手机号码
	 *
	 * @param phoneNumber 手机号码
	 * @param password    密码
	 */
	public static void bindPhone( final String phoneNumber, final String password, String verification_code ) {

		// Same flow as bindEmail, with a verification code sent alongside the phone number.
		HttpUtils.addHeader( "Authorization", "bearer " + TokenUtils.getToken() );
		RequestParams params = new RequestParams();
		params.put( "phone", phoneNumber );
		params.put( "password", password );
		params.put( "user_id", PasswordUtils.getLoginUserId() );
		params.put( "verification_code", verification_code );

		ApiRequest.bindPhone( params, new HttpUtils.OnRequestCallback() {
			@Override
			public void onSucc( JSONObject result ) {
				LoadingDialog.close();
				PasswordUtils.modifyUser( phoneNumber, password );

				PasswordUtils.saveLoginUser( phoneNumber, password );
				User user = new User();
				user.setProperty( result );
				
				if ( mBindCallback != null ) {
					mBindCallback.succeed( "succeed", user );
				} else {
					UiUtil.showToast( CommonUtils.getResourceByString( App.getAppContext(), "bradaria_prompt_bind_success" ) );
				}
				
				if ( mUser != null && mLoginCallback != null ) {
					reSendLoginMsg();
				}
				
				ActivityManager.finishAllActivity();
			}
			
			@Override
			public void onFailed( String errorNo, String errorMsg ) {
				LoadingDialog.close();
				if ( mBindCallback != null ) {
					mBindCallback.failed( errorNo, errorMsg );
				} else {
					// Same mapping as bindEmail, but "100020" shows the PHONE_HAD_USED string.
					UiUtil.showToast( errorNo.equals( "100020" ) ? SDKStringConfig.PHONE_HAD_USED : errorMsg );
				}
			}
			
			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				if ( mBindCallback != null ) {
					mBindCallback.failed( "-1001", SDKStringConfig.NETWORK_UNAVAILABLE );
				} else {
					UiUtil.showToast( SDKStringConfig.NETWORK_UNAVAILABLE );
				}
			}

			@Override public void onStart() {}
		} );
	}
	
	/**
	 * 重置密码
	 * @param phoneNumber
	 * @param password
	 * @param verification_code
	 */
	public static void resetPhone(final String phoneNumber, final String password, String verification_code) {
		// Sends the phone as the credential with type "phone" and the verification code; failures
		// only show a toast, since no callback is involved.
		HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
		RequestParams params = new RequestParams();
		params.put("credential", phoneNumber);
		params.put("password", password);
		params.put("type", "phone");
		params.put("verification_code", verification_code);
		
		ApiRequest.resetPhone(params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc(JSONObject result) {
				LoadingDialog.close();
				PasswordUtils.addOneUser(phoneNumber, password);
				PasswordUtils.saveLoginUser(phoneNumber, password);
				// Logs in with the new password, so the result of the reset reaches mLoginCallback
				// through login.
				login(phoneNumber, password);
			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				LoadingDialog.close();
				UiUtil.showToast(errorMsg);
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
			}

            @Override public void onStart() {}
		});
	}
	
	/**
	 * 重置邮箱账号
	 * @param email
	 */
	public static void resetEmail(String email) {
		// The token is sent as a form field here rather than as an Authorization header.
		RequestParams params = new RequestParams();
		params.put("access_token", TokenUtils.getToken());
		params.put("mail", email);
		params.put("type", "change_by_mail");
		params.put("client_id", IceConfig.client_id);
		
		ApiRequest.resetEmail(params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc(JSONObject result) {
				LoadingDialog.close();
				UiUtil.showToast(CommonUtils.getResourceByString(App.getAppContext(), "bradaria_send_mail_success"));
				// Closes only the current activity, unlike the bind flows, which close them all.
				ActivityManager.finishCurrentActivity();
			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				LoadingDialog.close();
				UiUtil.showToast(errorMsg);
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
			}

            @Override public void onStart() {}
		});
	}
	
	/**
	 * 查询账号中的订单
	 * @param callback
	 */
	public static void queryOrders(QueryOrderCallback callback) {
		// callback is called on every path with no null check, so a non-null callback is required.
		HttpUtils.addHeader( "Authorization", "bearer " + TokenUtils.getToken() );
		RequestParams params = new RequestParams();
		params.put("client_id", IceConfig.client_id);
		params.put("user_id", PasswordUtils.getLoginUserId());

		ApiRequest.queryOrders(params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc(JSONObject result) {
				LoadingDialog.close();
				try {
					Log.e("BRADARIA",result.get("orders").toString());
					// A JSON null "orders" value gives an empty list, because JSONObject.get
					// returns JSONObject.NULL, whose toString is "null"; for example
					// {"orders":null} leads to succeed([]).
					if(result.get("orders").toString().equals("null")){
						ArrayList<String> orders = new ArrayList<String>();
						callback.succeed(orders);
					}else{
						JSONArray arr = result.getJSONArray("orders");
						ArrayList<String> orders = new ArrayList<String>();
						// Collects each entry's outtradeno in response order, so two entries give
						// a two-item list; a missing field in any entry fails the whole query with
						// "-1000".
						for(int i = 0; i<arr.length(); i++)
						{
							String order = arr.getJSONObject(i).getString("outtradeno");
							orders.add(order);
						}
						callback.succeed(orders);
					}
				} catch (JSONException e) {
					callback.failed("-1000",e.toString());
				}
			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				LoadingDialog.close();
				callback.failed(errorNo, errorMsg);
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
			}

            @Override public void onStart() {}
		});
	}
	
	/**
	 * 修改密码
	 * @param oldPas
	 * @param newPas
	 */
	public static void modifyPas(String oldPas, final String newPas) {
		HttpUtils.addHeader( "Authorization", "bearer " + TokenUtils.getToken() );
		RequestParams params = new RequestParams();
		// The old password goes to the server for checking; nothing is compared locally.
		params.put("old_password", oldPas);
		params.put("new_password", newPas);
		params.put("user_id", PasswordUtils.getLoginUserId());
		
		ApiRequest.modifyPas(params, new HttpUtils.OnRequestCallback() {

			@Override
			public void onSucc(JSONObject result) {
				LoadingDialog.close();
				// Updates the stored entry for the current login name and the saved password, so
				// the local pair matches the changed server password.
				PasswordUtils.modifyUser(PasswordUtils.getLoginUserName(), newPas);
				PasswordUtils.saveLoginUserPas(newPas);
				// The held login result is reported again at once, as after a bind.
				if ( mUser != null && mLoginCallback != null ) {
					reSendLoginMsg();
				}
				ActivityManager.finishAllActivity();
			}

			@Override
			public void onFailed(String errorNo, String errorMsg) {
				LoadingDialog.close();
				UiUtil.showToast(errorMsg);
			}

			@Override
			public void onNetworkDisconnect() {
				LoadingDialog.close();
				UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
			}

            @Override public void onStart() {}
		});
	}
	
}
