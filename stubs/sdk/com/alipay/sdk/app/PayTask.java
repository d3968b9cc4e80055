/*
 * Stand-in for the Alipay SDK's PayTask. No payment happens here: pay() answers at once with the
 * status of a payment the user cancelled (6001), so an order stays unpaid. A test may make the
 * next answer a string of its own with answerNextPayWith(); that answer is used once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
	private static String nextAnswer;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay() call, from any PayTask, answers with this string. */
	public static synchronized void answerNextPayWith(String result) {
		nextAnswer = result;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String answer = nextAnswer;
			nextAnswer = null;
			return answer != null ? answer : CANCELLED;
		}
	}
}
