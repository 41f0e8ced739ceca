/*
 * Formats a date as a short display label whose detail depends on how close the date is to the
 * current time; a null date gives an empty string.
 */
package com.bradaria.sdkplay.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 专门用于处理日期的组件
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/************************************************************
		DESC:显示时间的具体格式
		RETURN:String
	************************************************************/
	public static String setTime(Date date) {
		String backTime = "";
		if (date != null) {
			// All formatters use the device's default locale and time zone, for the given date and
			// for the current time alike.
			SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfMonth = new SimpleDateFormat("MM-dd");
			SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
	
			String backTimeYMD = sdfYMD.format(date);
			String backTimeHour = sdfHour.format(date);
			String backTimeYear = sdfYear.format(date);
			String backTimeMonth = sdfMonth.format(date);
	
			Long sysTime = System.currentTimeMillis();
			Date dt = new Date(sysTime);
			String localTimeMonth = sdfMonth.format(dt);
			String localTimeYear = sdfYear.format(dt);
	
			// 同一天只显示时分，同一年显示月日，否则显示完整日期
			if (backTimeYear.equals(localTimeYear)) {
				// Same day is judged by equal year and equal MM-dd strings, not by a 24-hour
				// window, so a time late yesterday shows as MM-dd rather than as HH:mm.
				if (backTimeMonth.equals(localTimeMonth)) {
					backTime = backTimeHour;
				} else {
					backTime = backTimeMonth;
				}
			} else {
				backTime = backTimeYMD;
			}
		}
		return backTime;
	}
}
