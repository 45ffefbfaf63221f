// Stand-in for Alipay's pay task (billing service, not rebuilt): it takes no payment and
// answers Alipay's result string with resultStatus 6001, cancelled by the user; only a test
// may set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
