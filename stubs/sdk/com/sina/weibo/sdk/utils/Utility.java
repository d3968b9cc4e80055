/* Stand-in for the Sina Weibo SDK's utilities: a fresh unique id for a shared object. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	private Utility() {
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
