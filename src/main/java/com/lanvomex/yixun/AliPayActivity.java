/*
 * Runs an Alipay payment for the signed order string in the "information" extra and reports the
 * outcome to Unity. The blocking SDK pay call runs on a worker thread. Its result string comes
 * back on the UI thread, where it is parsed for resultStatus and turned into Unity messages before
 * the activity finishes.
 */
package com.lanvomex.yixun;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

// 支付宝支付：information为签名后的订单信息
public class AliPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String orderInfo = getIntent().getStringExtra("information");
		// 支付为耗时操作，不能在主线程中调用
		new Thread(new Runnable() {
			public void run() {
				final String result = new PayTask(AliPayActivity.this).pay(
						orderInfo, true);
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(result);
						finish();
					}
				});
			}
		}).start();
	}

	// 结果形如 resultStatus={9000};memo={...};result={...}
	private void showResult(String result) {
		String status = "";
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={"))
				status = part.substring(14, part.lastIndexOf("}"));
		}
		if (status.equals("9000")) {
			// 支付成功
			UnityPlayer.UnitySendMessage("URecharge(Clone)", "CheckOrderState",
					"5");
			return;
		}
		// Any status other than 9000 shows a message box, with 6001 shown as cancelled. The
		// recharge collider is then turned back on.
		UnityPlayer.UnitySendMessage("YXFrame", "ShowMsgBox",
				status.equals("6001") ? "取消支付" : "支付失败");
		UnityPlayer.UnitySendMessage("URecharge(Clone)",
				"SetBoxColliderEnableOrNot", "true");
	}
}
