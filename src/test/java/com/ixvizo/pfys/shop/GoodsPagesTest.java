/*
 * Tests the goods pages opened from the shop list and from messages: their title, prices or
 * points, the web detail url, the share screen and the buy button. Logged out, buying leads to the
 * code login. A user whose phone is blank is sent to bind one. Logged in, the goods and experience
 * pages reach PayActivity with their totals, and each cancelled Alipay payment leaves an order on
 * the server. Service pages show their doctor, book into PayActivity and link to the doctor with
 * pid 14. The act and message helpers build the acts and user messages that let the messages list
 * open those pages.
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
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.bargain.ExperienceService;
import com.ixvizo.pfys.ui.bargain.GoodsActivity;
import com.ixvizo.pfys.ui.bargain.OnlineStoreFragment;
import com.ixvizo.pfys.ui.bargain.PayActivity;
import com.ixvizo.pfys.ui.bargain.ProductActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.bargain.ServiceActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.BindPhoneAct;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;

import org.junit.Test;

import stubserver.State;

/** The goods pages: the shop's own (SalesDetailAct), the ones messages open, and ProductActivity; share and buy. */
public class GoodsPagesTest extends ShopBase {

	@Test
	public void theSalesPageShowsTheGoodsSharesAndBuysAfterLogin() {
		Phone phone = startApp();
		phone.tap("优惠");
		phone.tap("商城");
		// The store list sits inside OnlineStoreFragment in the tab's activity, so it is found
		// through that fragment's view.
		ListView store = (ListView) Phone.fragment((FragmentActivity) phone.top(), OnlineStoreFragment.class).getView()
				.findViewById(R.id.act_list);
		Shop.tapRow(phone, store, 0);
		assertTrue(phone.top() instanceof SalesDetailAct);
		// awaitText waits until the loaded price shows before the screen is read.
		awaitText(phone, "￥199.00");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("main_title_tv: 祛痘护理套装") && screen.contains("￥199.00")
				&& screen.contains("￥299.00") && screen.contains("立即抢购"));
		WebView page = (WebView) phone.top().findViewById(R.id.webview);
		// The detail web view must load a url ending in /goods/1, the first row's goods.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/goods/1"));

		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof ShareActivity);
		assertEquals("祛痘护理套装", phone.top().getIntent().getStringExtra("title"));
		Shop.closeShare(phone);

		phone.tap("立即抢购");
		// Buying while logged out leads to the code login instead of the pay screen.
		assertTrue("buying needs a login", phone.top() instanceof VerificationCodeLoginActivity);
		// Two backs leave the login screen and then the goods page, returning to the store list
		// for row 1.
		phone.back();
		phone.back();
		Shop.tapRow(phone, store, 1);
		awaitText(phone, "兑换价：100积分");
		screen = phone.screen();
		// Row 1 is priced in points, so it shows an exchange price and an exchange button.
		assertTrue(screen, screen.contains("保湿修护面膜") && screen.contains("兑换价：100积分") && screen.contains("立即兑换"));
	}

	@Test
	public void aUserWithoutAPhoneBindsOneBeforeBuying() {
		// a login stored by an earlier run, of a user who has bound no phone
		loginAs("13800000002");
		// The phone is blanked both on the server and in the app's preferences, so the app and the
		// server agree that no phone is bound.
		server.edit(s -> s.userByPhone("13800000002").phone = "");
		PreferenceUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setPhone("");
		Phone phone = startApp();
		phone.tap("优惠");
		phone.tap("商城");
		Shop.tapRow(phone, (ListView) Phone.fragment((FragmentActivity) phone.top(), OnlineStoreFragment.class).getView()
				.findViewById(R.id.act_list), "祛痘护理套装");
		Shop.tapWhenShown(phone, "立即抢购");
		assertTrue(phone.top() instanceof BindPhoneAct);
	}

	@Test
	public void theGoodsAndExperiencePagesFromMessagesShareAndBuy() {
		server.edit(s -> {
			// The act types route differently: "5" with goods 1 opens GoodsActivity and "6" with
			// goods 2 opens ExperienceService, as the asserts below expect.
			s.acts.add(act(10, "商品福利", "5", 1));
			s.acts.add(act(11, "体验福利", "6", 2));
			s.messages.add(message(10, 10));
			s.messages.add(message(11, 11));
		});
		Phone phone = startLoggedIn("13800000001");
		phone.tap("我的");
		phone.tap("消息");
		ListView messages = (ListView) phone.top().findViewById(R.id.circle_list);

		Shop.tapRow(phone, messages, "商品福利");
		assertTrue(phone.top() instanceof GoodsActivity);
		awaitText(phone, "温和祛痘 控油");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("祛痘护理套装") && screen.contains("温和祛痘 控油"));
		// The page's images are the rows of act_list; here there is exactly one.
		assertEquals("its images are the rows", 1, Phone.count((ListView) phone.top().findViewById(R.id.act_list)));
		phone.tap("title_more_layout");
		assertEquals("祛痘护理套装", phone.top().getIntent().getStringExtra("title"));
		Shop.closeShare(phone);
		phone.tap("立即购买");
		assertTrue(phone.top() instanceof PayActivity);
		awaitFigures(phone);
		screen = phone.screen();
		// The total is the goods price, and the address row is filled from user 1's saved address.
		assertTrue(screen, screen.contains("total_money: ￥199.00") && screen.contains("示例小区1号楼"));
		Shop.pay(phone, "支付宝支付");
		// Cancelling Alipay toasts 取消支付 and leaves the order unpaid.
		awaitToast(phone, "取消支付");
		phone.back();
		phone.back();

		Shop.tapRow(phone, messages, "体验福利");
		assertTrue(phone.top() instanceof ExperienceService);
		awaitText(phone, "原价：￥1200.00");
		screen = phone.screen();
		assertTrue(screen, screen.contains("光子嫩肤体验") && screen.contains("杭州市西湖区") && screen.contains("原价：￥1200.00"));
		phone.tap("title_more_layout");
		assertEquals("光子嫩肤体验", phone.top().getIntent().getStringExtra("title"));
		Shop.closeShare(phone);
		phone.tap("立即购买");
		assertTrue(phone.top() instanceof PayActivity);
		awaitFigures(phone);
		// A service takes no delivery address, so the pay screen has no address row.
		assertTrue("no address for a service", phone.find("relative_address") == null);
		assertTrue(phone.screen(), phone.screen().contains("total_money: ￥599.00"));
		Shop.pay(phone, "支付宝支付");
		awaitToast(phone, "取消支付");
		// The one seeded order plus one order per cancelled payment gives three.
		assertEquals(3, server.state().orders.size());
	}

	@Test
	public void theServicePagesShowTheirDoctorShareAndBuy() {
		Phone phone = startLoggedIn("13800000001");
		phone.tap("我的");
		phone.tap("消息");
		// A seeded message opens the service page directly.
		Shop.tapRow(phone, (ListView) phone.top().findViewById(R.id.circle_list), "新人免费体验光子嫩肤");
		assertTrue(phone.top() instanceof ServiceActivity);
		awaitText(phone, "凡肤官方医生");
		String screen = Shop.page(phone);
		assertTrue(screen, screen.contains("光子嫩肤体验") && screen.contains("凡肤官方医生") && screen.contains("官方认证"));
		phone.tap("title_more_layout");
		assertEquals("光子嫩肤体验", phone.top().getIntent().getStringExtra("title"));
		Shop.closeShare(phone);
		phone.tap("立即预约");
		assertTrue(phone.top() instanceof PayActivity);
		awaitFigures(phone);
		assertTrue(phone.screen(), phone.screen().contains("total_money: ￥599.00"));
		phone.back();
		phone.scroll("ll_ixvizo_doctor");
		phone.tap("ll_ixvizo_doctor");
		assertTrue(phone.top() instanceof IxviZoDoctorDetailActivity);
		// The official doctor link carries pid 14.
		assertEquals(14, phone.top().getIntent().getIntExtra("pid", 0));

		// ProductActivity is launched directly with goods id 2 and must show the same service and
		// doctor as the page opened from the message.
		phone.launch(new Intent(phone.top(), ProductActivity.class).putExtra("goods_id", "2"));
		awaitText(phone, "凡肤官方医生");
		screen = Shop.page(phone);
		assertTrue(screen, screen.contains("光子嫩肤体验") && screen.contains("凡肤官方医生"));
		phone.tap("title_more_layout");
		// The share url is built from the goods id.
		assertEquals("http://m.shop.example/goods/detail/2", phone.top().getIntent().getStringExtra("url"));
		Shop.closeShare(phone);
		phone.tap("立即预约");
		awaitFigures(phone);
		assertTrue(phone.screen(), phone.screen().contains("total_money: ￥599.00"));
		phone.back();
		phone.scroll("ll_ixvizo_doctor");
		phone.tap("ll_ixvizo_doctor");
		assertEquals(14, phone.top().getIntent().getIntExtra("pid", 0));
	}

	/**
	 * Only id, title, type and goods_id are set; the rest of the act keeps its defaults.
	 */
	private static State.Act act(int id, String title, String type, int goods) {
		State.Act a = new State.Act();
		a.id = id;
		a.title = title;
		a.type = type;
		a.goods_id = goods;
		return a;
	}

	private static State.Message message(int id, int act) {
		State.Message m = new State.Message();
		m.id = id;
		m.uid = 1;
		// Message type 5 for user 1 points at the act through act_id, which makes the row open
		// that act's page.
		m.type = 5;
		m.act_id = act;
		m.content = "福利";
		// The day digit is id - 9, so id 10 gives day 1 and id 11 gives day 2; a single-digit day
		// holds only for ids 10 to 18.
		m.cdate = "2024-05-0" + (id - 9) + " 08:00:00";
		return m;
	}
}
