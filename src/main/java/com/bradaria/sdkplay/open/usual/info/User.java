/*
 * Holds a user profile in memory and fills most of it from a JSON object through setProperty,
 * where absent or JSON-null keys become empty strings. The nickname falls back to the user name,
 * then to a localized tourist-login text, then to a fixed literal, so after a successful parse it
 * is never empty. Password, login time, sex and third-party id are set only through their setters;
 * setProperty leaves them untouched. Creating a User needs the App context, because a field
 * initializer reads a string resource.
 */
package com.bradaria.sdkplay.open.usual.info;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
	CLASS:用户信息类用于存放用户信息的存取
	PROPERTY:用户编号、昵称、电话号码、头像路径、描述、用户类型、密码、登录时间、性别、用户名、第三方ID
************************************************************/
public class User {
	private String user_id;
	private String nickname;
	private String phone;
	private String avatar_url;
	private String description;
	private String user_type;
	private String pas;
	private long   lastLoginTime;
	/**
	 * Kept as a raw int; nothing in this class gives its values a meaning.
	 */
	private int    sex;
	private String user_name;
	private String third_id;
	
	/**
	 * Resolved by resource name from the application context each time a User is created, and used
	 * as the default nickname in setProperty.
	 */
	private String touristLogin = App.getAppContext().getResources().getString(
			CommonUtils.getResourceByString(App.getAppContext(), "bradaria_text_tourist_login"));
	
	/************************************************************
		DESC:获取用户用户编号
		RETURN:String
	************************************************************/
	public String getUserId() {
		return user_id;
	}
	/************************************************************
		DESC:设置用户编号
		RETURN:void
	************************************************************/
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	/************************************************************
		DESC:获取用户昵称
		RETURN:String
	************************************************************/
	public String getNickname() {
		return nickname;
	}
	/************************************************************
		DESC:设置用户昵称
		RETURN:void
	************************************************************/
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/************************************************************
		DESC:获取用户电话号码
		RETURN:String
	************************************************************/
	public String getPhone() {
		return phone;
	}
	/************************************************************
		DESC:设置用户电话号码
		RETURN:void
	************************************************************/
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/************************************************************
		DESC:获取用户头像路径
		RETURN:String
	************************************************************/
	public String getAvatarUrl() {
		return avatar_url;
	}
	/************************************************************
		DESC:设置用户头像路径
		RETURN:void
	************************************************************/
	public void setAvatarUrl(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	
	/************************************************************
		DESC:获取用户信息描述
		RETURN:String
	************************************************************/
	public String getDescription() {
		return description;
	}
	/************************************************************
		DESC:设置用户信息描述
		RETURN:void
	************************************************************/
	public void setDescription(String description) {
		this.description = description;
	}
	
	/************************************************************
		DESC:获取用户类型
		RETURN:String
	************************************************************/
	public String getUserType() {
		return user_type;
	}
	/************************************************************
		DESC:设置用户类型
		RETURN:void
	************************************************************/
	public void setUserType(String user_type) {
		this.user_type = user_type;
	}
	
	/************************************************************
		DESC:获取用户密码
		RETURN:String
	************************************************************/
	public String getPas() {
		return pas;
	}
	/************************************************************
		DESC:设置用户密码
		RETURN:void
	************************************************************/
	public void setPas(String pas) {
		this.pas = pas;
	}
	
	/************************************************************
		DESC:获取登录时间
		RETURN:long
	************************************************************/
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	/************************************************************
		DESC:设置登录时间
		RETURN:void
	************************************************************/
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	/************************************************************
		DESC:获取用户性别
		RETURN:int
	************************************************************/
	public int getSex() {
		return sex;
	}
	/************************************************************
		DESC:设置用户性别
		RETURN:void
	************************************************************/
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	/************************************************************
		DESC:获取用户名
		RETURN:String
	************************************************************/
	public String getUserName() {
		return user_name;
	}
	/************************************************************
		DESC:设置用户名
		RETURN:void
	************************************************************/
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}
	
	/************************************************************
		DESC:获取第三方ID
		RETURN:String
	************************************************************/
	public String getThirdId() {
		return third_id;
	}
	/************************************************************
		DESC:设置第三方ID
		RETURN:void
	************************************************************/
	public void setThirdId(String third_id) {
		this.third_id = third_id;
	}
	
	/************************************************************
		DESC:用户信息的文字描述
		RETURN:String
	************************************************************/
	@Override
	public String toString(){
		// Joins labels and values with no separators and includes only six fields; password, user
		// name, sex, login time and third-party id are left out.
		return "user_id:" + user_id 
				+ "nickname:" + nickname
				+ "phone:" + phone
				+ "avatar_url:" + avatar_url
				+ "description:" + description
				+ "user_type:"+ user_type;
	}
	
	/************************************************************
		DESC:设置属性
		RETURN:void
	************************************************************/
	public void setProperty(JSONObject obj)
	{
		// A null object is ignored and leaves every field as it was.
		if(obj != null ) {
			try {
			    // isNull is true both for a missing key and for an explicit JSON null, so either
			    // case gives an empty string here instead of an exception from getString.
			    user_id = obj.isNull("userId")?"":obj.getString("userId");
			    // Unlike the other fields, a missing or null nickName defaults to the tourist text
			    // rather than to an empty string.
			    nickname = obj.isNull("nickName")?touristLogin:obj.getString("nickName");
				phone = obj.isNull("phone")?"":obj.getString("phone");
				// The JSON key read is "avatorUrl"; an object that carries the address under any
				// other spelling leaves avatar_url empty.
				avatar_url = obj.isNull("avatorUrl")?"":obj.getString("avatorUrl");
			   	description = obj.isNull("description")?"":obj.getString("description");
			  	user_type = obj.isNull("userType")?"":obj.getString("userType");
			  	user_name = obj.isNull("userName")?"":obj.getString("userName");
	    		
	    		// An empty nickname, whether sent as "" or produced by an empty tourist text,
	    		// falls back to the user name. Example: {"nickName":"","userName":"player1"} ends
	    		// with nickname "player1"; with userName empty or absent as well, the nickname
	    		// becomes the tourist text, or "tourist" if that text is empty.
	    		if ("".equals(nickname)){
	    			if (!"".equals(user_name)) {
	    				nickname = user_name;
	    			}else{
	    				nickname = touristLogin;
						if(StringUtils.isNullOrEmpty(nickname))
							nickname = "tourist";
	    			}
	    		}
			}
			catch(JSONException ex)
			{
	    		// If a read throws part way, fields assigned before it hold the new values, later
	    		// fields keep their previous ones, and the same nickname fallback then runs on the
	    		// current nickname.
	    		if ("".equals(nickname)){
	    			if (!"".equals(user_name)) {
	    				nickname = user_name;
	    			}else{
	    				nickname = touristLogin;
						if(StringUtils.isNullOrEmpty(nickname))
							nickname = "tourist";
	    			}
	    		}
			}
		}
	}
}
