package com.ixvizo.pfys.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ChooseAct;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.StartActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** What the account tests share: the personal tab, logging in through it, what a user reads. */
abstract class AccountTestBase extends BackendTest {

	static PreferenceUtil prefs() {
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The phone of the test, once started. */
	private Phone phone;

	/**
	 * Lets the last screen settle: the answers of requests still on their way are handled in this
	 * test, not delivered to the main looper of the next one.
	 */
	@After
	public void settle() throws InterruptedException {
		for (int i = 0; phone != null && i < 10; i++) {
			Thread.sleep(30);
			phone.pass(100);
		}
	}

	/** The app from its start, the personal tab shown. */
	Phone personalTab() {
		phone = startApp();
		phone.tap("我的");
		return phone;
	}

	/** The app from its start, logged in through 我的 → 未登录, back on the personal tab. */
	Phone loggedIn(String number) {
		phone = loggedInOnMine(number);
		return phone;
	}

	/** Logs out through 我的 → 设置 → 退出登录, back on the personal tab. */
	void logOut(Phone phone) {
		phone.tap("我的");
		phone.scroll("设置");
		phone.tap("设置");
		phone.tap("退出登录");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		phone.scroll("personal_name_tv");
	}

	/**
	 * The app of a new version from its launcher: the welcome page (MyIntentService fills the zone
	 * table meanwhile), the zone chooser, the main screen.
	 */
	Phone startNewVersion() {
		phone = new Phone();
		phone.launch(StartActivity.class);
		phone.pass(1500);
		waitFor("the zone table", () -> !DBProvinceService.getInstance(phone.top()).select(0).isEmpty());
		phone.tap("立即体验");
		assertTrue(phone.top() instanceof ChooseAct);
		phone.tap("痘痘");
		phone.tap("确定");
		phone.pass(500);
		assertTrue(phone.top() instanceof MainActivity);
		return phone;
	}

	/** Scrolls to a text field and types into it. */
	static void enter(Phone phone, String key, String text) {
		phone.scroll(key);
		phone.type(key, text);
	}

	/** Picks the photo at this place of the gallery screen the app opened, and confirms. */
	static void pick(Phone phone, int position) {
		phone.pass(200);
		phone.tap("photo_item_iv", position + 1);
		phone.tap("photo_confirm_btn");
	}

	/** Passes time until the condition holds (network answers, screens coming and going); at most about 10 s. */
	void until(Phone phone, String what, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			phone.pass(100);
		assertTrue(what + "\n" + phone.screen(), condition.getAsBoolean());
	}

	/** The text a view with this id name shows on the top screen. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
