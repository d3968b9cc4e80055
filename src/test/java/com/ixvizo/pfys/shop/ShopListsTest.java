/*
 * Drives the shop tab: its activities and store pages, how they switch, and what their lists load
 * and open. Tests change the server's state with server.edit and then refresh, swipe or reload to
 * make the app fetch again. actList and storeList look a list up in its fragment on the screen on
 * top each time they are called. Row indexes count data rows only, below any header.
 */
package com.ixvizo.pfys.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.ActFragment;
import com.ixvizo.pfys.ui.bargain.BargainFragment;
import com.ixvizo.pfys.ui.bargain.OnlineStoreFragment;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

import stubserver.State;

/** The shop tab: its two pages, the activities and the goods with refresh and load more, and what a row opens. */
public class ShopListsTest extends ShopBase {

	@Test
	public void theActivitiesAndTheStoreSwitchByTapAndSwipe() {
		Phone phone = startApp();
		FragmentActivity main = (FragmentActivity) phone.top();
		phone.tap("优惠");
		BargainFragment shop = Phone.fragment(main, BargainFragment.class);
		TextView acts = (TextView) phone.find("act_tv"), store = (TextView) phone.find("onlinestore_tv");
		// The chosen tab's label takes this color, so comparing text colors tells which page is
		// chosen.
		int chosen = main.getResources().getColor(R.color.qian_white);
		assertEquals(0, shop.mainPager.getCurrentItem());

		phone.tap("商城");
		assertEquals(1, shop.mainPager.getCurrentItem());
		assertEquals(chosen, store.getCurrentTextColor());
		assertTrue(phone.screen(), phone.screen().contains("祛痘护理套装"));
		phone.tap("活动");
		assertEquals(0, shop.mainPager.getCurrentItem());
		assertEquals(chosen, acts.getCurrentTextColor());

		// A left swipe on the pager moves from the activities page (0) to the store page (1).
		phone.swipe(shop.mainPager, "left");
		assertEquals(1, shop.mainPager.getCurrentItem());
		assertEquals(chosen, store.getCurrentTextColor());
		assertTrue(acts.getCurrentTextColor() != chosen);
	}

	@Test
	public void theActivitiesRefreshAndLoadMore() {
		Phone phone = startApp();
		phone.tap("优惠");
		ListView list = actList(phone);
		waitFor("the activities", () -> Phone.count(list) == 3);

		// With 3 seed activities plus these 10, a refresh shows 10 rows and load more adds the
		// other 3, 13 in all, with the toast that nothing more is left.
		server.edit(s -> {
			for (int i = 0; i < 10; i++)
				s.acts.add(act(20 + i, "1", 1));
		});
		phone.swipe(list, "down");
		waitFor("the refreshed list", () -> Phone.count(list) == 10);
		Shop.loadMore(phone);
		awaitToast(phone, "已无更多数据！");
		assertEquals(13, Phone.count(list));
	}

	@Test
	public void anActivityOpensItsGoodsOrItsPageAfterLogin() {
		Phone phone = startApp();
		phone.tap("优惠");
		// running ones first, newest first: 邀请好友得积分 (type 4), 新人免费体验 (type 1, goods 2), 春季祛痘特惠 (type 3, ended)
		ListView list = actList(phone);
		waitFor("the activities", () -> Phone.count(list) == 3);
		// Row 1 is a type 1 activity with goods 2, so it opens that goods' detail.
		Shop.tapRow(phone, list, 1);
		assertTrue(phone.top() instanceof SalesDetailAct);
		awaitText(phone, "光子嫩肤体验");
		phone.back();

		// Row 2 opens a web page, which first asks for a login.
		Shop.tapRow(phone, list, 2);
		assertTrue("a web page needs a login", phone.top() instanceof VerificationCodeLoginActivity);
		logIn(phone, "13800000001");
		phone.tap("优惠");
		// The list is looked up again on the screen shown after the login.
		ListView again = actList(phone);
		waitFor("the activities", () -> Phone.count(again) == 3);
		Shop.tapRow(phone, again, 2);
		assertTrue(phone.top() instanceof WebViewActivity);
		Intent page = phone.top().getIntent();
		assertEquals("春季祛痘特惠", page.getStringExtra("title"));
		assertEquals("http://m.stub.example/h5/act/3", page.getStringExtra("url"));
		phone.back();

		// Row 0 is type 4, whose page carries an invite link ending in the logged-in user's id, 1.
		Shop.tapRow(phone, again, 0);
		page = phone.top().getIntent();
		assertEquals("4", page.getStringExtra("type"));
		assertTrue("the page's invite link, the user's own", page.getStringExtra("url").endsWith("invite?uid=1"));
	}

	@Test
	public void theStoreRefreshesLoadsMoreAndOpensTheGoods() {
		Phone phone = startApp();
		phone.tap("优惠");
		phone.tap("商城");
		ListView list = storeList(phone);
		waitFor("the goods", () -> Phone.count(list) == 3);
		String rows = Phone.rows(list);
		assertTrue(rows, rows.contains("祛痘护理套装") && rows.contains("¥199.00") && rows.contains("保湿修护面膜"));

		// Ten more goods on the shelf give the same count as the activities: 10 after the refresh,
		// 13 after load more.
		server.edit(s -> {
			for (int i = 0; i < 10; i++) {
				State.Goods g = new State.Goods();
				g.id = 20 + i;
				g.goods_name = "商品" + i;
				g.on_shelf = 1;
				s.goods.add(g);
			}
		});
		phone.swipe(list, "down");
		waitFor("the refreshed list", () -> Phone.count(list) == 10);
		Shop.loadMore(phone);
		awaitToast(phone, "已无更多数据！");
		assertEquals(13, Phone.count(list));

		Shop.tapRow(phone, list, 0);
		assertTrue(phone.top() instanceof SalesDetailAct);
		// The first goods row passes its id, "1", as a string extra.
		assertEquals("1", phone.top().getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void emptyAndFailingListsShowTheirPages() {
		// With no activities the activities page shows the empty text. A null goods entry makes
		// the store's request fail, so the error page appears.
		server.edit(s -> {
			s.acts.clear();
			s.goods.add(null);
		});
		Phone phone = startApp();
		phone.tap("优惠");
		awaitText(phone, phone.top().getString(R.string.empty_content));
		phone.tap("商城");
		waitFor("the error page", () -> phone.find("reload_btn") != null);

		// Once the null entry is removed, reload_btn fetches the 3 seed goods.
		server.edit(s -> s.goods.remove(null));
		phone.tap("reload_btn");
		// storeList is called on every check, so it finds the list in whatever view the fragment
		// now shows.
		waitFor("the goods", () -> Phone.count(storeList(phone)) == 3);
	}

	private static ListView actList(Phone phone) {
		return (ListView) Phone.fragment((FragmentActivity) phone.top(), ActFragment.class).getView().findViewById(R.id.act_list);
	}

	private static ListView storeList(Phone phone) {
		// The store fragment's list has the same id, act_list, as the activities list, but it is
		// looked up in the other fragment.
		return (ListView) Phone.fragment((FragmentActivity) phone.top(), OnlineStoreFragment.class).getView()
				.findViewById(R.id.act_list);
	}

	/**
	 * Builds an activity titled 活动 and its id, for example act(20, "1", 1) gives 活动20, with this
	 * type and goods id.
	 */
	private static State.Act act(int id, String type, int goods) {
		State.Act a = new State.Act();
		a.id = id;
		a.title = "活动" + id;
		a.type = type;
		a.goods_id = goods;
		a.start = "2024-01-01";
		a.end = "2099-12-31";
		return a;
	}
}
