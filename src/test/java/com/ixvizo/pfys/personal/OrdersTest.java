/*
 * Tests the orders list and an order's page against the server state. The first test places an
 * order from a second session, so the list shows that unpaid order above an older shipped one. It
 * then follows buying again, the detail page, the dial intent, the delivery screen, confirming
 * receipt and buying again from the detail page. The second test seeds ten more orders so the
 * older order appears only after load more, then empties the orders to reach the empty notice.
 * Screens are read through the PersonalTestBase helpers, and intents the app started are read
 * through last.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.personal.LogisticsInformationAct;
import com.ixvizo.pfys.ui.personal.OrderDetailAct;

import org.junit.Test;

import stubserver.State;

/** My orders (MyOrderActivity), an order's page (OrderDetailAct) with receipt and buying again, the delivery. */
public class OrdersTest extends PersonalTestBase {

	@Test
	public void anOrderShowsItsDetailDeliveryReceiptAndBuyAgain() {
		// The order is placed over HTTP in user 1's own session before the phone starts, so the
		// list already contains it when it first loads.
		postAs("13800000001", "/order/pay_order_v2", "goods_id", "3", "pay_id", "2", "num", "1", "is_integral", "0");
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "我的订单");
		String orders = seen(phone, "circle_list");
		// Newest first: the just placed mask order must come before the seeded acne kit order in
		// the list's own order.
		assertTrue(orders, orders.indexOf("保湿修护面膜") < orders.indexOf("祛痘护理套装"));
		assertTrue(Phone.texts(rowShowing(phone, "circle_list", "保湿修护面膜")).contains("待付款"));

		// The buy button inside the unpaid row leads to the sales page of goods 3, the mask just
		// ordered.
		phone.tap(rowShowing(phone, "circle_list", "保湿修护面膜").findViewById(R.id.order_buy));
		phone.pass(300);
		assertEquals(SalesDetailAct.class.getName(), last(phone).getComponent().getClassName());
		assertEquals("3", last(phone).getStringExtra("goods_id"));
		phone.back();

		openRow(phone, "circle_list", "祛痘护理套装");
		assertTrue(phone.top() instanceof OrderDetailAct);
		assertEquals("当前状态：已发货", shown(phone, "order_status"));
		assertEquals("SN20240412001", shown(phone, "order_id"));
		open(phone, "call_ll");
		assertEquals(Intent.ACTION_DIAL, last(phone).getAction());

		open(phone, "checkout_order");
		assertTrue(phone.top() instanceof LogisticsInformationAct);
		assertEquals("EX100000001", shown(phone, "logistics_num"));
		String traces = Phone.texts(phone.find("ll_listview"));
		assertTrue(traces, traces.indexOf("运输中，到达北京转运中心") < traces.indexOf("已揽收"));
		phone.back();

		// Back on the detail page after the delivery screen, confirming receipt must reach the
		// server: the first stored order, the one opened, moves to status 3.
		phone.tap("确认收货");
		phone.pass(500);
		assertEquals("确认成功！", toast());
		assertEquals(3, server.state().orders.get(0).status);
		phone.tap("再次购买");
		assertEquals(SalesDetailAct.class.getName(), last(phone).getComponent().getClassName());
		// Buying again from the detail page carries that order's goods id, 1, unlike the row
		// button above, which carried 3.
		assertEquals("1", last(phone).getStringExtra("goods_id"));
	}

	@Test
	public void ordersPageOnAndNoOrderShowsTheEmptyPage() {
		server.edit(s -> {
			// Ten newer orders for user 1 fill the first page, so the seeded acne kit order stays
			// hidden until loadMore fetches the next page.
			for (int i = 1; i <= 10; i++) {
				State.Order o = new State.Order();
				o.id = State.nextId(s.orders);
				o.sn = "SN" + o.id;
				o.uid = 1;
				o.goods_id = 3;
				// The chained assignment gives price, amount and real_amount the same value, 39.
				o.price = o.amount = o.real_amount = 39;
				o.pay_id = "2";
				o.cdate = State.now();
				s.orders.add(o);
			}
		});
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "我的订单");
		assertFalse(seen(phone, "circle_list").contains("祛痘护理套装"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("祛痘护理套装"));
		openRow(phone, "circle_list", "祛痘护理套装");
		// The detail page receives the seeded order's id, 1, as the string extra "id".
		assertEquals("1", phone.top().getIntent().getStringExtra("id"));

		// The orders are cleared after the list has loaded; backing out twice and reopening makes
		// the list load again and come back empty.
		server.edit(s -> s.orders.clear());
		phone.back();
		phone.back();
		open(phone, "我的订单");
		assertEquals("没有找到相应内容", shown(phone, "empty_notice_tv"));
	}

	/**
	 * The latest intent the phone recorded as started; this throws when nothing has been started
	 * yet.
	 */
	private static Intent last(Phone phone) {
		return phone.started.get(phone.started.size() - 1);
	}
}
