/*
 * Checks what Unity is told after each payment route MainStartActivity offers: Alipay, WeChat Pay
 * and Umpay. pay invokes the activity method, launches the screens it started, and settles until a
 * second Unity message arrives. It returns every message after the first. SDK outcomes are chosen
 * through static fields on PayTask and UmpayActivity.
 */
package com.lanvomex.yixun;

import static com.lanvomex.yixun.UnityHost.call;
import static com.lanvomex.yixun.UnityHost.launchStarted;
import static com.lanvomex.yixun.UnityHost.settle;
import static com.lanvomex.yixun.UnityHost.unity;
import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.umpay.quickpay.UmpayActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private static final String CANCELLED = refused("取消支付");
	private final MainStartActivity activity = Robolectric.buildActivity(MainStartActivity.class)
			.setup().get();

	@After
	public void tearDown() {
		// These statics outlive a test, so they are reset to 6001 and 1001, the values the cancel
		// tests rely on.
		PayTask.resultStatus = "6001";
		UmpayActivity.resultCode = "1001";
	}

	/** Makes the pay call, lets Android run the screens it starts, and answers what Unity was told. */
	private String pay(String method, String... args) throws Exception {
		call(activity, method, args);
		launchStarted(activity);
		// Up to 50 settle rounds give the Alipay worker thread time to post its result back to the
		// UI thread.
		for (int i = 0; i < 50 && unity().size() < 2; i++)
			settle();
		return unity().subList(1, unity().size()).toString();
	}

	/** What Unity is told when a payment does not go through: the message, then the collider. */
	private static String refused(String message) {
		return "[YXFrame|ShowMsgBox|" + message + ", URecharge(Clone)|SetBoxColliderEnableOrNot|true]";
	}

	@Test
	public void alipayUnpaidIsCancelled() throws Exception {
		assertEquals(CANCELLED, pay("alipay", "partner=\"1\"&sign=\"x\""));
	}

	@Test
	public void alipayPaidChecksOrder() throws Exception {
		PayTask.resultStatus = "9000";
		assertEquals("[URecharge(Clone)|CheckOrderState|5]", pay("alipay", "partner=\"1\""));
	}

	@Test
	public void alipayOtherStatusFails() throws Exception {
		PayTask.resultStatus = "4000";
		assertEquals(refused("支付失败"), pay("alipay", "partner=\"1\""));
	}

	@Test
	public void wxpayWithoutWeChatFails() throws Exception {
		assertEquals(refused("微信支付失败"), pay("wxpay", "wx1", "nonce", "Sign=WXPay", "1900",
				"prepay", "sign", "1700000000"));
	}

	@Test
	public void upayUnpaidIsCancelled() throws Exception {
		assertEquals(CANCELLED, pay("Upay", "trade-1"));
	}

	@Test
	public void upayInputErrorFails() throws Exception {
		UmpayActivity.resultCode = "1002";
		// Umpay code 1002 maps to the input-error failure text, while the default 1001 counts as
		// cancelled.
		assertEquals(refused("输入数据错误， 支付失败"), pay("Upay", "trade-1"));
	}
}
