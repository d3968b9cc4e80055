/*
 * Drives the flag screen reached from a doctor's page, checking each step against the server's
 * state. Both tests open 王医生's page through openSendFlag and tap send_flag. The first pays with
 * points, changes the flag's style and follows the result back to the doctor's page. The second
 * cancels payments by Alipay and WeChat, pays once by WeChat, then tries points when the user has
 * too few.
 */
package com.ixvizo.pfys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.AlipayResultActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.DoctorFragment;
import com.ixvizo.pfys.ui.doctor.SendFlagAct;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SendFlagAct: a flag for a doctor, its price in money and points, paid with points or unpaid. */
public class SendFlagTest extends ShopBase {

	@Test
	public void aFlagPaidWithPointsHangsOnTheDoctorsPage() {
		Phone phone = startLoggedIn("13800000001");
		openSendFlag(phone);
		// The doctor's page counts its flags, so this figure going from 1 to 2 later shows the new
		// flag.
		assertTrue(Shop.page(phone).contains("锦旗展厅（1）"));
		phone.tap("send_flag");
		assertTrue(phone.top() instanceof SendFlagAct);
		waitFor("the flag's figures", () -> phone.find("goods_integral_tv") != null);
		String page = Shop.page(phone);
		assertTrue(page, page.contains("积分兑换（100积分）") && page.contains("（￥20.00）"));
		WebView flag = (WebView) phone.top().findViewById(R.id.activity_webview);
		// The preview's address ends in the flag's style path; 换一换 moves the first number from 1
		// to 2 while 11 stays.
		assertTrue(shadowOf(flag).getLastLoadedUrl().endsWith("flag_style/1/11"));

		phone.tap("换一换");
		awaitToast(phone, "更换成功！");
		assertTrue(shadowOf(flag).getLastLoadedUrl().endsWith("flag_style/2/11"));

		// Confirming with no payment method chosen only gives a toast and leaves the button
		// enabled.
		phone.tap("确认支付");
		assertEquals("请选择支付方式", toast());
		assertTrue("the screen still takes a method", phone.find("pay_confirm").isEnabled());

		// The points are read before paying so the drop can be checked against the 100 the screen
		// showed.
		int points = server.state().userByPhone("13800000001").integral;
		phone.tap("integral_checkbox");
		phone.tap("确认支付");
		waitFor("the flag's page", () -> phone.settle() instanceof WebViewActivity);
		Intent shown = phone.top().getIntent();
		assertEquals("锦旗详情", shown.getStringExtra("title"));
		// The new flag is the second one on the server, so its page ends in /flag/2 and it sits at
		// index 1 of flags.
		assertTrue(shown.getStringExtra("url").endsWith("/flag/2"));
		assertEquals(points - 100, server.state().userByPhone("13800000001").integral);
		assertEquals("医术精湛 仁心仁术", server.state().flags.get(1).word);

		// The first back leaves the flag's page and the second leaves the flag screen.
		phone.back();
		phone.back();
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		waitFor("the doctor's flags", () -> Shop.page(phone).contains("锦旗展厅（2）"));
	}

	@Test
	public void aFlagUnpaidByAlipayOrWeChatIsNotGivenAndTooFewPointsFail() {
		Phone phone = startLoggedIn("13800000001");
		openSendFlag(phone);
		phone.tap("send_flag");
		waitFor("the flag's figures", () -> phone.find("goods_integral_tv") != null);

		phone.tap("alipay_checkbox");
		phone.tap("确认支付");
		awaitToast(phone, "取消支付");
		// The toast is cleared so the next awaitToast cannot match the 取消支付 left from the Alipay
		// attempt.
		ShadowToast.reset();
		phone.tap("wechat_checkbox");
		phone.tap("确认支付");
		// Three orders means the WeChat attempt has made its order; indexes 1 and 2 are the two
		// attempts, both still unpaid (status 0).
		waitFor("the WeChat order", () -> server.state().orders.size() == 3);
		awaitToast(phone, "取消支付");
		assertTrue(phone.settle() instanceof SendFlagAct);
		assertEquals(1, server.state().flags.size());
		assertEquals(0, server.state().orders.get(1).status);
		assertEquals(0, server.state().orders.get(2).status);

		// The WeChat method is still chosen, so this answer makes the next confirm succeed.
		WXAPIFactory.answerNextPayWith(0);
		phone.tap("确认支付");
		waitFor("the flag's page", () -> phone.settle() instanceof WebViewActivity);
		assertTrue(phone.top().getIntent().getStringExtra("url").contains("/flag_style/"));
		phone.back();

		// At 50 points the 100-point price fails, and flags stays at 1.
		server.edit(s -> s.userByPhone("13800000001").integral = 50);
		phone.tap("integral_checkbox");
		phone.tap("确认支付");
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		assertTrue(phone.screen(), phone.screen().contains("兑换失败，请返回重新兑换！"));
		assertEquals(1, server.state().flags.size());
	}

	/** 医生 → 王医生: the doctor's page, scrolled to its flags. */
	private void openSendFlag(Phone phone) {
		// Taps the doctor tab, waits for 王医生's row, opens that page, waits for the 锦旗展厅 block and
		// scrolls to send_flag.
		phone.tap("医生");
		ListView doctors = (ListView) Phone.fragment((FragmentActivity) phone.top(), DoctorFragment.class).getView()
				.findViewById(R.id.doctor_list);
		waitFor("the doctors", () -> Phone.rows(doctors).contains("王医生"));
		Shop.tapRow(phone, doctors, "王医生");
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		waitFor("the doctor's page", () -> Shop.page(phone).contains("锦旗展厅"));
		phone.scroll("send_flag");
	}
}
