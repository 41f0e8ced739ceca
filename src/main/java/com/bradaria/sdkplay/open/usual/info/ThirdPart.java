/*
 * Records which social login provider the user signed in with, plus that provider's account id and
 * a logged-in flag, in the default preference store from ConfigUtils. The provider is saved as a
 * small integer code and turned back into the enum on read. saveThirdPartInfo writes all three
 * values together, and getThirdPartName gives a text label that is separate from the stored code.
 */
package com.bradaria.sdkplay.open.usual.info;

import com.bradaria.sdkplay.utils.ConfigUtils;

public class ThirdPart{

    public enum Type {
    	WECHAT,	WEIBO, FACEBOOK, TWITTER, QQ,
        UNKNOWN
    }


    /**
     * Reads the stored code, defaulting to 0 when absent; 1 to 5 map to the named providers, and 0
     * or any other number yields UNKNOWN. Example: a stored 3 returns FACEBOOK.
     */
    public static Type getThirdPartType(){
        int value = ConfigUtils.getConfig().getPropertyAsInt("third_part_type", 0);
        Type type;
        switch (value) {
	        case 1:
	            type = Type.WECHAT;
	            break;
	        case 2:
	            type = Type.WEIBO;
	            break;
	        case 3:
	            type = Type.FACEBOOK;
	            break;
	        case 4:
	            type = Type.TWITTER;
	            break;
	        case 5:
	            type = Type.QQ;
	            break;
	        default:
	            type = Type.UNKNOWN;
	            break;
        }

        return type;
    }

    /**
     * Inverse of getThirdPartType, so saving a type and reading it back returns the same type;
     * UNKNOWN is stored as 0. A null type throws NullPointerException from the switch.
     */
    public static void saveThirPartType(Type type){
        int value;
        switch (type) {
	        case WECHAT:
	            value = 1;
	            break;
	        case WEIBO:
	            value = 2;
	            break;
	        case FACEBOOK:
	            value = 3;
	            break;
	        case TWITTER:
	            value = 4;
	            break;
	        case QQ:
	            value = 5;
	            break;
	        default:
	            value = 0;
	            break;
        }

        ConfigUtils.getConfig().setProperty("third_part_type", value);
    }

    /**
     * Each of the three saves commits on its own, so an exception in a later one leaves the
     * earlier values already written.
     */
    public static void saveThirdPartInfo(Type type, String id, boolean isLogin){
        saveThirPartType(type);
        saveThirdPartId(id);
        setThirdPartLogin(isLogin);
    }

    /**
     * Maps a type to a lowercase provider label; UNKNOWN gives an empty string.
     */
    public static String getThirdPartName(Type type){
    	String name;
        switch (type) {
            case WECHAT:
            	name = "weixin";
            	break;
            case WEIBO:
            	name = "weibo";
            	break;
            case FACEBOOK:
            	name = "facebook";
            	break;
            case TWITTER:
            	name = "twitter";
            	break;
            case QQ:
            	name = "qq";
            	break;
            default:
            	name = "";
            	break;
        }

        return name;
    }

    public static void saveThirdPartId(String thirdPartId){
        ConfigUtils.getConfig().setProperty("third_part_id", thirdPartId);
    }

    public static String getThirdPartId(){
        // Returns an empty string when no id has been saved.
        return ConfigUtils.getConfig().getPropertyAsString("third_part_id", "");
    }


    public static boolean isThirdPartLogin(){
        return ConfigUtils.getConfig().getPropertyAsBool("is_third_part_login", false);
    }

    public static void setThirdPartLogin(boolean isLogin){
        ConfigUtils.getConfig().setProperty("is_third_part_login", isLogin);
    }

}
