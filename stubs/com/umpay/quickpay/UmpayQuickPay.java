// Stand-in for the UMPay SDK (billing service, not rebuilt): it opens its own pay screen,
// which answers unpaid.
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;

public class UmpayQuickPay {

	public static void requestPayWithBind(Activity activity, String tradeNo, String cardId,
			String cardType, String bankCode, UmpPayInfoBean payInfo, int requestCode) {
		Intent intent = new Intent(activity, UmpayActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		activity.startActivityForResult(intent, requestCode);
	}
}
