package com.bradaria.sdkplay.open.usual.info;

/**
 * 屏幕方向类型枚举
 */
public enum ScreenOrientationType {
	

	/**
	 * 横屏
	 */
	LANDSCAPE,
	
	/**
	 * 竖屏
	 */
	PORTRAIT;

	
}
