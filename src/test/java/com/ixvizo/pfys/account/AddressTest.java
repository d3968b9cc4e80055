/*
 * Exercises the address screen from two entry points: the profile editor and the payment screen's
 * empty address row. Each test logs in through the personal tab and opens the address screen. The
 * helper region() then turns the region wheels by counted swipes. Each result is checked twice: on
 * the screen and in the stub server's record for that user.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.bargain.PayActivity;
import com.ixvizo.pfys.ui.personal.AddressActivity;
import com.ixvizo.pfys.ui.personal.PersonalInformation;

import org.junit.Test;

import stubserver.State;

/** The delivery address: its region wheels from the zone table, saved for the profile and the payment. */
public class AddressTest extends AccountTestBase {

	/** A new version's start (the zone table fills), then a login through the personal tab. */
	private Phone loggedInNewVersion(String number) {
		Phone phone = startNewVersion();
		logInFromMine(phone, number);
		// The login returns to whatever screen opened it, so the tab is tapped again before a test
		// starts navigating.
		phone.tap("我的");
		phone.pass(500);
		return phone;
	}

	/** Turns the region wheels by a swipe up an entry to these places and confirms. */
	private static void region(Phone phone, int province, int city, int district) {
		phone.tap("info_address_1");
		phone.pass(500);
		// Counts are steps from where each wheel stands, not indexes. For example, region(phone,
		// 2, 1, 0) from the seed's 北京 region lands on 广东省深圳市南山区, as asserted later.
		for (int i = 0; i < province; i++)
			phone.swipe("id_province", "up");
		for (int i = 0; i < city; i++)
			phone.swipe("id_city", "up");
		for (int i = 0; i < district; i++)
			phone.swipe("id_district", "up");
		phone.tap("address_ok");
	}

	@Test
	public void theProfileAddressIsChosenFromTheZoneWheelsAndSaved() {
		Phone phone = loggedInNewVersion("13800000001");
		phone.tap("个人信息");
		phone.pass(500);
		phone.tap("编辑");
		until(phone, "the profile", () -> phone.top() instanceof PersonalInformation
				&& !text(phone.top(), R.id.infor_address_tv).isEmpty());
		phone.tap("infor_address_tv");
		assertTrue(phone.top() instanceof AddressActivity);
		assertEquals("北京市北京市朝阳区", text(phone.top(), R.id.info_address_1));
		phone.tap("info_address_1");
		until(phone, "the region wheels", () -> phone.find("address_closed") != null);
		// Both picker sessions here are abandoned, first by 取消 and then by the back key. That is
		// why the area saved afterwards must still be 朝阳区.
		phone.swipe("id_province", "up");
		phone.tap("address_closed");
		phone.tap("info_address_1");
		until(phone, "the region wheels", () -> phone.find("address_closed") != null);
		phone.swipe("id_province", "up");
		phone.back();
		// This title button saves the address and returns to the profile; the server record is
		// read only after that.
		phone.tap("main_title_more_iv");
		until(phone, "the profile", () -> phone.top() instanceof PersonalInformation);
		assertEquals("a picker cancelled by 取消 or the back key keeps the region", "朝阳区", server.state().user(1).area);
		phone.tap("infor_address_tv");
		region(phone, 2, 1, 0);
		assertEquals("广东省深圳市南山区", text(phone.top(), R.id.info_address_1));
		phone.type("info_address_2", "科技园1号");
		phone.tap("main_title_more_iv");
		until(phone, "the profile", () -> phone.top() instanceof PersonalInformation);
		assertEquals("小美,13800000001\n广东省深圳市南山区科技园1号", text(phone.top(), R.id.infor_address_tv));
		State.User u = server.state().user(1);
		// The server keeps province, city, area and street in separate fields, while the profile
		// shows them joined.
		assertEquals("广东省/深圳市/南山区/科技园1号", u.province + "/" + u.city + "/" + u.area + "/" + u.address);
	}

	@Test
	public void aNewAddressIsCheckedThenReturnedToThePayment() {
		Phone phone = loggedInNewVersion("13800000002");
		phone.tap("优惠");
		phone.tap("商城");
		phone.pass(1000);
		phone.tap("祛痘护理套装");
		phone.pass(1000);
		phone.tap("立即抢购");
		until(phone, "the payment", () -> phone.top() instanceof PayActivity);
		phone.tap("请填写收货地址");
		assertTrue(phone.top() instanceof AddressActivity);
		phone.tap("main_title_more_iv");
		assertEquals("收货人不能为空", toast());
		phone.type("add_address_name", "阿强");
		// Ten digits are not empty, so this number gets past the first check and is only rejected
		// by the format check after the other fields are filled.
		phone.type("add_address_phone", "1380000000");
		phone.tap("main_title_more_iv");
		assertEquals("所在地区不能为空", toast());
		// One swipe on each of the province and district wheels gives 上海市上海市浦东新区.
		region(phone, 1, 0, 1);
		phone.tap("main_title_more_iv");
		assertEquals("详细地址不能为空", toast());
		phone.type("info_address_2", "世纪大道2号");
		phone.tap("main_title_more_iv");
		assertEquals("请输入正确的手机号码！", toast());
		phone.type("add_address_phone", "13800000002");
		phone.tap("main_title_more_iv");
		until(phone, "the payment", () -> phone.top() instanceof PayActivity);
		assertEquals("阿强", text(phone.top(), R.id.consignee_tv));
		assertEquals("上海市上海市浦东新区", text(phone.top(), R.id.location_tv));
		assertEquals("世纪大道2号", text(phone.top(), R.id.address_tv));
		assertEquals("浦东新区", server.state().user(2).area);
	}
}
