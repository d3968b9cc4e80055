/*
 * Tests PayActivity, reached from the shop's goods page, and the Alipay result screen against the
 * server state. PayTask.answerNextPayWith sets what the next Alipay call returns. The tests cover
 * the quantity limit and totals, the points deduction, the no-method and out-of-stock toasts, and
 * that cancelled Alipay and WeChat payments leave unpaid orders with pay_id "2" and "1". They also
 * cover the result screen's ways out, paying for an exchange with points, and entering a missing
 * address. buy walks from the shop tab to the pay screen and waits for its figures. tapQuantity
 * waits for both the count and the total to change, so asserts never read figures from before a
 * tap.
 */
package com.ixvizo.pfys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.StartActivity;
import com.ixvizo.pfys.ui.bargain.AlipayResultActivity;
import com.ixvizo.pfys.ui.bargain.OnlineStoreFragment;
import com.ixvizo.pfys.ui.bargain.PayActivity;
import com.ixvizo.pfys.ui.personal.AddressActivity;
import com.ixvizo.pfys.ui.personal.MyOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** PayActivity (order/pay_confirm, order/pay_order_v2) and AlipayResultActivity, from the shop's goods page. */
public class PayTest extends ShopBase {

	@Test
	public void theOrderPageQuotesTheQuantityWithinTheLimitAndThePoints() {
		Phone phone = startLoggedIn("13800000001");
		buy(phone, "祛痘护理套装", "立即抢购");
		String page = Shop.page(phone);
		assertTrue(page, page.contains("祛痘护理套装") && page.contains("小美") && page.contains("13800000001")
				&& page.contains("北京市北京市朝阳区") && page.contains("示例小区1号楼"));
		// The three figures are quantity, total and amount to pay: one kit at 199.
		assertFigures(phone, "1", "￥199.00", "￥199.00");

		// Taps + up to 5: 5 x 199 = 995. A sixth tap is refused with the limit toast.
		for (int n = 2; n <= 5; n++)
			tapQuantity(phone, "+", String.valueOf(n));
		assertFigures(phone, "5", "￥995.00", "￥995.00");
		phone.tap("+");
		assertEquals("不能超出限制数量", toast());
		// One tap of - gives 4 x 199 = 796.
		tapQuantity(phone, "-", "4");
		assertFigures(phone, "4", "￥796.00", "￥796.00");

		phone.tap("使用积分抵扣");
		waitFor("the points taken off", () -> text(phone, R.id.integral_tv).startsWith("使用"));
		// 100 points take 1.00 off, so the amount to pay is 796 - 1 = 795 while the total stays
		// 796.
		assertEquals("使用100积分抵扣￥1.00", text(phone, R.id.integral_tv));
		assertFigures(phone, "4", "￥796.00", "￥795.00");
	}

	@Test
	public void payingByAlipayOrWeChatLeavesTheOrderUnpaid() {
		Phone phone = startLoggedIn("13800000001");
		buy(phone, "祛痘护理套装", "立即抢购");
		// A null method taps no choice, so paying asks for a method, and the screen stays usable
		// for one.
		Shop.pay(phone, null);
		assertEquals("请选择支付方式", toast());
		assertTrue("the screen still takes a method", phone.find("pay_confirm").isEnabled()
				&& phone.scroll("alipay_checkbox").isClickable());
		// No order is created; the single order is the seeded one.
		assertEquals(1, server.state().orders.size());

		Shop.pay(phone, "支付宝支付");
		awaitToast(phone, "取消支付");
		// Index 1 is the order this payment made: pay_id "2" for Alipay, and status 0 because the
		// payment was cancelled.
		State.Order order = server.state().orders.get(1);
		assertEquals("2", order.pay_id);
		assertEquals(0, order.status);

		// Resetting the toasts makes awaitToast wait for a new 取消支付 instead of matching the one
		// just shown.
		ShadowToast.reset();
		Shop.pay(phone, "微信支付");
		// The WeChat order is waited for on the server first, since its cancel toast follows the
		// order's creation.
		waitFor("the WeChat order", () -> server.state().orders.size() == 3);
		awaitToast(phone, "取消支付");
		assertTrue(phone.settle() instanceof PayActivity);
		order = server.state().orders.get(2);
		assertEquals("1", order.pay_id);
		assertEquals(0, order.status);

		// With the goods' stock at 0, paying toasts 获取失败. and adds no order.
		server.edit(s -> s.goods(1).store = 0);
		Shop.pay(phone, "支付宝支付");
		awaitToast(phone, "获取失败.");
		assertEquals(3, server.state().orders.size());
	}

	@Test
	public void theResultScreenShowsWhatAlipayAnsweredAndLeadsOn() {
		Phone phone = startLoggedIn("13800000001");
		buy(phone, "祛痘护理套装", "立即抢购");
		// resultStatus 4000 must lead to the failure text; 9000 below must lead to the success
		// text.
		PayTask.answerNextPayWith("resultStatus={4000};memo={系统繁忙};result={}");
		Shop.pay(phone, "支付宝支付");
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		assertTrue(phone.screen(), phone.screen().contains("支付失败，请返回重新支付！"));
		phone.tap("返回");
		assertTrue(phone.top() instanceof PayActivity);

		PayTask.answerNextPayWith("resultStatus={9000};memo={};result={}");
		// No method is tapped, so the Alipay choice made earlier on this pay screen is used again.
		Shop.pay(phone, null);
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		assertTrue(phone.screen(), phone.screen().contains("恭喜您，支付成功了！"));
		phone.tap("查看订单");
		assertTrue(phone.top() instanceof MyOrderActivity);
		phone.back();

		PayTask.answerNextPayWith("resultStatus={9000};memo={};result={}");
		Shop.pay(phone, null);
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		phone.tap("返回首页");
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void exchangingForPointsPaysTheOrderWhenThePointsCoverIt() {
		Phone phone = startLoggedIn("13800000001");
		buy(phone, "保湿修护面膜", "立即兑换");
		assertTrue(phone.screen(), phone.screen().contains("main_title_tv: 兑换"));
		// An exchange is priced in points, 100 for one mask, and shows no payment methods or
		// points deduction.
		assertEquals("100积分", text(phone, R.id.total_money));
		assertTrue("no payment methods", phone.find("bottom_ll") == null && phone.find("使用积分抵扣") == null);
		int points = server.state().userByPhone("13800000001").integral;

		phone.tap("确认兑换");
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		assertTrue(phone.screen(), phone.screen().contains("恭喜您，兑换成功了！"));
		// Exchanging takes exactly 100 points off the user on the server.
		assertEquals(points - 100, server.state().userByPhone("13800000001").integral);
		phone.tap("查看订单");
		assertTrue(phone.top() instanceof MyOrderActivity);
		ListView list = (ListView) phone.top().findViewById(R.id.circle_list);
		waitFor("the orders", () -> Phone.count(list) == 2);
		String orders = Phone.rows(list);
		// The newest order is the text before the first 再次购买; it must be the mask, marked paid.
		String newest = orders.substring(0, orders.indexOf("再次购买"));
		assertTrue(orders, newest.contains("保湿修护面膜") && newest.contains("已付款"));

		phone.back();
		// A second exchange fails now that the points no longer cover it. At quantity 2 the app
		// refuses before creating an order, so there are still two.
		phone.tap("确认兑换");
		waitFor("the result screen", () -> phone.settle() instanceof AlipayResultActivity);
		assertTrue("the points no longer cover it", phone.screen().contains("兑换失败，请返回重新兑换！"));
		phone.tap("返回");
		tapQuantity(phone, "+", "2");
		phone.tap("确认兑换");
		assertEquals("积分不足", toast());
		assertEquals(2, server.state().orders.size());
	}

	@Test
	public void theAddressRowTakesTheAddressAndNoAddressIsRefused() {
		// A fresh phone goes through the start screens so that the local province table gets
		// filled before the address screen needs it.
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		phone.pass(1500);
		phone.tap("立即体验");
		phone.tap("痘痘");
		phone.tap("确定");
		waitFor("the zone table", () -> !DBProvinceService.getInstance(phone.top()).select(0).isEmpty());
		// User 2 has no saved address, so the pay screen asks for one.
		logInFromMine(phone, "13800000002");
		buy(phone, "祛痘护理套装", "立即抢购");
		assertTrue(phone.screen(), phone.screen().contains("请填写收货地址"));

		Shop.pay(phone, "支付宝支付");
		// Without an address, paying is refused before any order is made, so there is still only
		// the seeded one.
		assertEquals("请完善收货地址.", toast());
		assertEquals(1, server.state().orders.size());

		phone.scroll("relative_address");
		phone.tap("relative_address");
		assertTrue(phone.top() instanceof AddressActivity);
		phone.type("add_address_name", "阿强");
		phone.type("add_address_phone", "13800000002");
		phone.tap("info_address_1");
		// tapWhenShown waits for the region picker's confirm button before tapping it.
		Shop.tapWhenShown(phone, "address_ok");
		phone.type("info_address_2", "幸福路1号");
		phone.tap("main_title_more_iv");
		waitFor("the address back on the pay screen", () -> phone.settle() instanceof PayActivity);
		String page = Shop.page(phone);
		assertTrue(page, page.contains("阿强") && page.contains("幸福路1号") && page.contains("北京市"));
		// With an address filled in, the address notice is hidden.
		assertEquals(View.GONE, phone.top().findViewById(R.id.notice_info_tv).getVisibility());

		Shop.pay(phone, null);
		awaitToast(phone, "取消支付");
		State.Order order = server.state().orders.get(1);
		// The order's address is stored as region followed by street, from 北京市 to 幸福路1号.
		assertTrue(order.address, order.address.startsWith("北京市") && order.address.endsWith("幸福路1号"));
		assertEquals(0, order.status);
	}

	/** From the shop tab: the goods row, then its buy button; returns once the pay screen shows its figures. */
	private void buy(Phone phone, String goods, String button) {
		phone.tap("优惠");
		phone.tap("商城");
		ListView store = (ListView) Phone.fragment((FragmentActivity) phone.top(), OnlineStoreFragment.class).getView()
				.findViewById(R.id.act_list);
		// tapRow finds the row by its goods title, not by its position.
		Shop.tapRow(phone, store, goods);
		Shop.tapWhenShown(phone, button);
		assertTrue(phone.top() instanceof PayActivity);
		awaitFigures(phone);
	}

	/** Taps + or - and waits for the new figures. */
	private void tapQuantity(Phone phone, String button, String num) {
		TextView total = (TextView) phone.top().findViewById(R.id.total_money);
		String before = total.getText().toString();
		phone.tap(button);
		// Both the new count and a changed total are needed: the count can update before the total
		// is recomputed.
		waitFor("quantity " + num, () -> num.equals(text(phone, R.id.pay_editnum)) && !before.equals(total.getText().toString()));
		// A short extra pass lets the screen settle after the figures change.
		phone.pass(100);
	}

	private static void assertFigures(Phone phone, String num, String total, String toPay) {
		assertEquals(num, ((EditText) phone.top().findViewById(R.id.pay_editnum)).getText().toString());
		assertEquals(total, text(phone, R.id.total_money));
		assertEquals(toPay, text(phone, R.id.need_money));
	}

	/**
	 * Reads the text of a view on the top screen by its id; the view is expected to be a TextView.
	 */
	private static String text(Phone phone, int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}
}
