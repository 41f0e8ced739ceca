/*
 * Provides key-value storage on top of Android SharedPreferences, with one ConfigUtils per
 * preference file name cached in a static map so repeated lookups reuse the same instance.
 * getConfig() with no argument picks the file named after the app's package, which is the store
 * ThirdPart uses. Each setter opens an editor, writes one value and commits before returning; each
 * getter returns the stored value, or the caller's default when the key is absent.
 */
package com.bradaria.sdkplay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

import com.bradaria.sdkplay.App;

import java.util.HashMap;

/************************************************************
	CLASS:本地数据存取基类
	PROPERTY:配置集合  文件保存
************************************************************/
@SuppressLint("CommitPrefEdits")
public class ConfigUtils {
	/**
	 * Keys are upper-cased file names, while each instance opens its file under the name it was
	 * first requested with; so "game" and "GAME" share one instance backed by the file of
	 * whichever call came first.
	 */
	private static HashMap<String, ConfigUtils> S_CONFIGS = new HashMap<String, ConfigUtils>();
	private SharedPreferences m_File;
	
	/************************************************************
		DESC:获取配置类
		RETURN:ConfigUtils
	************************************************************/
	public static ConfigUtils getConfig() {
		String packageName = App.getAppContext().getPackageName();
		return getConfig(packageName);
	}
	
	/************************************************************
		DESC:通过文件名获取配置类文件
		RETURN:ConfigUtils
	************************************************************/
	public static ConfigUtils getConfig(String configName) {
		ConfigUtils config;
		
		// configName must be non-null, because toUpperCase on null throws NullPointerException.
		String key = configName.toUpperCase();
		// A miss creates and caches the instance; later calls with the same name, in any letter
		// case, get that cached object.
		if (S_CONFIGS.containsKey(key)) 
		{
			config = S_CONFIGS.get(key);
		}
		else 
		{
			config = new ConfigUtils(configName);
			S_CONFIGS.put(key, config);
		}
		
		return config;
	}
	
	/************************************************************
		DESC:构造函数
		RETURN:
	************************************************************/
	public ConfigUtils(String configName) {
		// MODE_PRIVATE limits the file to this app; the context comes from App, so it must be set
		// up before the first call.
		m_File = App.getAppContext().getSharedPreferences(configName, Activity.MODE_PRIVATE);
	}
	
    /************************************************************
		DESC:设置属性名
		RETURN:void
    ************************************************************/
	public void setProperty(String name, String value) {
		SharedPreferences.Editor e = m_File.edit();
		e.putString(name, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		e.commit();
	}
	
	
	/************************************************************
		DESC:设置是布尔
		RETURN:void
	************************************************************/
	public void setProperty(String name, boolean value) {
		SharedPreferences.Editor e = m_File.edit();
		e.putBoolean(name, value);
		e.commit();
	}
	
	/************************************************************
		DESC:设置是int
		RETURN:void
	************************************************************/
	public void setProperty(String name, int value) {
		SharedPreferences.Editor e = m_File.edit();
		e.putInt(name, value);
		e.commit();
	}
	
	/************************************************************
		DESC:设置是long
		RETURN:void
	************************************************************/
	public void setProperty(String name, long value) {
		SharedPreferences.Editor e = m_File.edit();
		e.putLong(name, value);
		e.commit();
	}
	
	/************************************************************
		DESC:设置是float
		RETURN:void
	************************************************************/
	public void setProperty(String name, float value) {
		SharedPreferences.Editor e = m_File.edit();
		e.putFloat(name, value);
		e.commit();
	}
	
	/************************************************************
		DESC:获取属性转化为string类型
		RETURN:String
	************************************************************/
	public String getPropertyAsString(String name, String defValue) {
		// Returns defValue only when the key is absent; a stored value, even an empty string, is
		// returned as is.
		return m_File.getString(name, defValue);
	}

	/************************************************************
		DESC:获取属性转化为boolean类型
		RETURN:boolean
	************************************************************/
	public boolean getPropertyAsBool(String name, boolean defValue) {
		return m_File.getBoolean(name, defValue);
	}
	
	/************************************************************
		DESC:获取属性转化为int类型
		RETURN:int
	************************************************************/
	public int getPropertyAsInt(String name, int defValue) {
		// The getter must match the type used to write the key: SharedPreferences throws
		// ClassCastException if, for example, a key saved with the int setter is read here as a
		// long or string.
		return m_File.getInt(name, defValue);
	}
	
	/************************************************************
		DESC:获取属性转化为Long类型
		RETURN:long
	************************************************************/
	public long getPropertyAsLong(String name, long defValue) {
		return m_File.getLong(name, defValue);
	}
	
	/************************************************************
		DESC:获取属性转化为float类型
		RETURN:float
	************************************************************/
	public float getPropertyAsFloat(String name, float defValue) {
		return m_File.getFloat(name, defValue);
	}

}
