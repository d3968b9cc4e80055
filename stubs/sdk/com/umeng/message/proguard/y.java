/*
 * Stand-in for the Umeng push SDK's obfuscated class y, of which the app uses only the nested
 * exception type y.e (thrown by PushAgent.addAlias when the alias can't be set).
 */
package com.umeng.message.proguard;

public class y {

	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
