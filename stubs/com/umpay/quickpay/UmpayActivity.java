// Stand-in for the UMPay SDK's pay screen (billing service, not rebuilt): it takes no payment
// and finishes at once with umpResultCode "1001", cancelled; only a test may set another code.
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmpayActivity extends Activity {

	public static String resultCode = "1001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("umpResultCode", resultCode));
		finish();
	}
}
