/*
 * Starts a WeChat payment from the seven-element "Param" extra and finishes at once. If the WeChat
 * API refuses to send the request, Unity is told the payment failed and the recharge box collider
 * is turned back on. Otherwise nothing is reported back from this activity.
 */
package com.weixin.paydemo;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

// 微信支付：Param依次为appid, noncestr, package, partnerid, prepayid, sign, timestamp
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] param = getIntent().getStringArrayExtra("Param");
		PayReq req = new PayReq();
		req.appId = param[0];
		req.nonceStr = param[1];
		req.packageValue = param[2];
		req.partnerId = param[3];
		req.prepayId = param[4];
		req.sign = param[5];
		req.timeStamp = param[6];
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(req.appId);
		if (!api.sendReq(req)) {
			UnityPlayer.UnitySendMessage("YXFrame", "ShowMsgBox", "微信支付失败");
			UnityPlayer.UnitySendMessage("URecharge(Clone)",
					"SetBoxColliderEnableOrNot", "true");
		}
		finish();
	}
}
