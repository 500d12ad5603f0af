// Stand-in for Alipay's PayTask (billing, which can't be had here): every payment comes back
// unpaid (cancelled, resultStatus 6001); only a test's own setPaidForTest(true) makes it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
