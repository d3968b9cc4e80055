package com.ixvizo.pfys.config;

/**
 * 全局状态
 */
public class AppTools {

	/**
	 * 是否有网络；ConnectionChangeReceiver 在每次网络变化时更新它
	 */
	public static boolean ISWIFI = true;
}
