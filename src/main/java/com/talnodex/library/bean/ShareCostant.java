/*
 * Holds the WeChat and QQ share SDK app id, signature and key as mutable static strings.
 */
package com.talnodex.library.bean;

/**
 * 分享SDK申请到的APP信息
 *
 */
public class ShareCostant {
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	public static String WX_SIGN = "YOUR_WX_SIGN";

	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

}
