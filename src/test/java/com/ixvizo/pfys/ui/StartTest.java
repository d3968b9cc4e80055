/*
 * Drives the app from its start activity through Phone and checks where each start lands and what
 * it stores. Each test takes a Phone, acts on views by their shown text (tap, swipe, back), then
 * lets time pass so that started activities, dialogs and pager moves settle before it asserts. The
 * assertions look at the top activity, the pager's item, the title or the screen's texts. Between
 * starts, server.edit changes what the backend answers, so the next start sees a newer or forced
 * version.
 */
package com.ixvizo.pfys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.bargain.BargainFragment;
import com.ixvizo.pfys.ui.circle.CircleFragment;
import com.ixvizo.pfys.ui.doctor.DoctorFragment;
import com.ixvizo.pfys.ui.home.HomeFragment;
import com.ixvizo.pfys.ui.personal.PersonalFragment;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;

import org.junit.Test;

/** The start: the launcher, the welcome page of a new version, the zone table, the five tabs. */
public class StartTest extends BackendTest {

	@Test
	public void aNewVersionShowsTheWelcomePageOnceAndFillsTheZoneTable() {
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		phone.pass(1500);
		assertTrue(phone.top() instanceof SplashActivity);
		// The table is polled until select(0) returns rows, and only then is its first row's title
		// checked.
		waitFor("the zone table", () -> !DBProvinceService.getInstance(phone.top()).select(0).isEmpty());
		assertEquals("北京市", DBProvinceService.getInstance(phone.top()).select(0).get(0).getTitle());

		phone.tap("立即体验");
		assertTrue(phone.top() instanceof ChooseAct);
		phone.tap("痘痘");
		phone.tap("确定");
		phone.pass(500);
		assertTrue(phone.top() instanceof MainActivity);
		PreferenceUtil prefs = PreferenceUtil.getInstance(phone.top());
		// The choice tapped above is expected to be stored as type 1, next to the app's own
		// version.
		assertEquals(1, prefs.getType());
		assertEquals(Utils.getAppVersionCodeOrName(phone.top(), 1), prefs.getVersion());

		// A second Phone on the same application: with the stored version equal to the app's, the
		// start skips the welcome page.
		Phone again = new Phone();
		again.launch(StartActivity.class);
		again.pass(1500);
		assertTrue("the same version starts straight into the app", again.top() instanceof MainActivity);
	}

	@Test
	public void eachTabOpensItsFragment() {
		Phone phone = startApp();
		Activity main = phone.top();
		ViewPager pager = (ViewPager) main.findViewById(R.id.content_pager);
		String[] tabs = { "首页", "圈子", "优惠", "医生", "我的" };
		Class<?>[] fragments = { HomeFragment.class, CircleFragment.class, BargainFragment.class,
				DoctorFragment.class, PersonalFragment.class };
		// The tabs are tapped from last to first, so each tap moves the pager away from the item
		// it is on.
		for (int i = tabs.length - 1; i >= 0; i--) {
			phone.tap(tabs[i]);
			phone.pass(500);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(tabs[i], main.getTitle().toString());
			Class<?> shown = null;
			for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
				// A ViewPager keeps its neighbouring pages resumed, so only the resumed fragment
				// whose view is visible on screen counts as shown.
				if (f != null && f.isResumed() && f.getView().getGlobalVisibleRect(new Rect())) {
					shown = f.getClass();
				}
			}
			assertEquals(fragments[i], shown);
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void aSwipeSwitchesTheTabAndItsTitle() {
		Phone phone = startApp();
		Activity main = phone.top();
		ViewPager pager = (ViewPager) main.findViewById(R.id.content_pager);
		// Phone.swipe drags 60% of the window width, which should move the pager from item 0 to
		// item 1.
		phone.swipe("资讯", "left");
		assertEquals(1, pager.getCurrentItem());
		assertEquals("圈子", main.getTitle().toString());
		assertTrue(main.findViewById(R.id.second_page_item).isSelected());
		assertFalse(main.findViewById(R.id.first_page_item).isSelected());
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
		Phone phone = startApp();
		assertTrue("the same version: no dialog", phone.find("发现新版本") == null);
		server.edit(s -> s.app_version.version_code = 2);
		phone = startApp();
		assertTrue(phone.screen(), phone.find("版本号:1.0") != null && phone.find("优化首页加载") != null);
		phone.tap("以后再说");
		assertTrue(phone.find("发现新版本") == null);

		// The forced flag is added while version_code stays 2, so the dialog shows without its
		// put-off button.
		server.edit(s -> s.app_version.force = true);
		phone = startApp();
		assertTrue("a forced update cannot be put off", phone.find("发现新版本") != null && phone.find("以后再说") == null);
	}

	@Test
	public void backAsksBeforeLeaving() {
		Phone phone = startApp();
		Activity main = phone.top();
		// With no dialog shown, back goes to MainActivity's key dispatch, and a confirmation
		// appears instead of finishing.
		phone.back();
		assertTrue(phone.find("确认退出程序?") != null);
		phone.tap("取消");
		assertFalse(main.isFinishing());
		phone.back();
		phone.tap("确定");
		assertTrue(main.isFinishing());
	}
}
