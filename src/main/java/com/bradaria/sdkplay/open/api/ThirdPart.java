/*
 * Maps each supported third-party platform to the lowercase name string used for it; WECHAT maps
 * to "weixin" rather than its constant name.
 */
package com.bradaria.sdkplay.open.api;

public class ThirdPart {
	
	public enum Type {
		WECHAT, WEIBO, FACEBOOK, TWITTER, QQ
	}
	
	public static String getThirdPartName(Type type) {
		String typeStr = "";
		switch (type) {
			case WECHAT:
				typeStr = "weixin";
				break;
			case WEIBO:	
				typeStr = "weibo";
				break;
			case FACEBOOK:
				typeStr = "facebook";
				break;
			case TWITTER:
				typeStr = "twitter";
				break;
			case QQ:
				typeStr = "qq";
				break;
		}
		return typeStr;
	}
	
}
