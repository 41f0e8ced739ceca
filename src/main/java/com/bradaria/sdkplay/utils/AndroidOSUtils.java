/*
 * Wraps a few Android system actions: opening the SMS composer for a number, checking whether a
 * SIM card is ready, asking the media scanner to index a new photo, and making an activity full
 * screen. Each method rejects a null context or activity with a NullPointerException, and the
 * first three report bad input to the user with a long toast instead of throwing. sendSMS calls
 * isHasSimCard first, so without a ready SIM it never reaches the number check.
 */
package com.bradaria.sdkplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 专门用于提供操作安卓系统的操作函数
 */
public class AndroidOSUtils {
	
	/**
	 * 错误提示：上下文对象为空！
	 */
	private static final String CONTEXT_IS_NULL = "上下文对象为空！";
	
	/**
	 * 错误提示：手机号码有误！
	 */
	private static final String TEL_NUMBER_ERROR = "手机号码有误！";
	
	/**
	 * 错误提示：手机SIM卡不可用！
	 */
	private static final String SIM_CARD_ERROR = "SIM卡不可用！";
	
	/**
	 * 错误提示：无效的路径！
	 */
	private static final String ILLEGAL_PATH = "无效的路径！";
	
	/**
	 * 拨打电话的Intent的字符串头
	 */
	private static final String PHONE_CALL_HEAD = "tel:";
	
	/**
	 * 发短信的Intent的字符串头
	 */
	private static final String SEND_SMS_HEAD = "smsto:";
	
	/**
	 * 文件路径的匹配规则
	 */
	private static final String FILE_PATH_HEAD = "file://";
	
	/**
	 * 跳转到发短信的界面
	 * 
	 * @param context 上下文对象
	 * @param phoneNumber 电话号码
	 */
	public static void sendSMS(Context context, String phoneNumber){
		if(context == null)
			throw new NullPointerException(CONTEXT_IS_NULL);
		
		// The SIM check comes first, so without a ready SIM the user sees the SIM message even
		// when the number is also wrong.
		if(isHasSimCard(context)){
			// A number passes only if it is exactly 11 characters long, with no digit check; a
			// null number throws NullPointerException here.
			if(phoneNumber.length()==11){
				// ACTION_SENDTO with an smsto: URI opens a composer addressed to the number; the
				// user still has to send the message.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(SEND_SMS_HEAD + phoneNumber));
				context.startActivity(intent);
			}else{
				Toast.makeText(context, TEL_NUMBER_ERROR, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(context, SIM_CARD_ERROR, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 查询当前是否有可用的SIM卡，如果有true，没有false
	 * @param context 上下文对象
	 * @return boolean
	 */
	public static boolean isHasSimCard(Context context) {
		// 检查当前上下文对象是否为空
		if(context == null) {
			throw new NullPointerException(CONTEXT_IS_NULL);
		}
		
		try {
			// 获取手机的TelephonyManager对象
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				// 判断SIM卡状态
				switch (tm.getSimState()) {
					// Only SIM_STATE_READY counts as usable; absent, locked or unknown states all
					// fall through to false.
					case TelephonyManager.SIM_STATE_READY:
						return true;
					default:
						break;
				}
			}
		} catch(Exception ex) {
			// Any failure while querying the telephony service is printed and treated as no SIM.
			ex.printStackTrace();
		}
		
		return false;
	}
	/**
	 * 更新相册图片:Android多媒体广播机制,拍照后调用此函数更新系统相册
	 * 
	 * @param context 上下文对象
	 * @param takePhotoPath 拍照图片路径
	 */
	@SuppressWarnings("deprecation")
	public static void notifySystemAfterTakePhoto(Context context,
			String takePhotoPath) {
		if (context == null)
			throw new NullPointerException(CONTEXT_IS_NULL);
	
		if (takePhotoPath == null || "".equals(takePhotoPath)) {
			Toast.makeText(context, ILLEGAL_PATH, Toast.LENGTH_LONG).show();
			return;
		}
	
		Intent intent;
		if (takePhotoPath.startsWith(FILE_PATH_HEAD)) {
			// 通过URL路径
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse(takePhotoPath));
		} else {
			// 通过绝对路径
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse(FILE_PATH_HEAD + takePhotoPath));
		}
	
		// 更新MediaStore
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * 将Activity设为全屏
	 * 主要用于设置游戏。
	 * 全屏的设置需要在setContentView之前执行
	 *   
	 * @param activity 要设置的Activity
	 */
	public static void setFullScreen(Activity activity) {
		if(activity == null) {
			// The null check reuses the context message for the activity.
			throw new NullPointerException(CONTEXT_IS_NULL);
		}
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
}
