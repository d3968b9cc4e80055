/*
 * Drives the app through BackendTest and Phone: startApp opens it, pass lets time go by, tap picks
 * a tab by its label, and list rows are read as text from each tab fragment's own view. The first
 * test walks all five tabs with no user stored. The other two put a login into PreferenceUtil
 * before startApp and check that the start keeps a known user logged in and wipes an unknown one.
 */
package com.ixvizo.pfys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.bargain.ActFragment;
import com.ixvizo.pfys.ui.bargain.OnlineStoreFragment;
import com.ixvizo.pfys.ui.circle.CircleFragment;
import com.ixvizo.pfys.ui.doctor.DoctorFragment;
import com.ixvizo.pfys.ui.home.HomeFragment;
import com.ixvizo.pfys.ui.personal.PersonalFragment;
import com.ixvizo.pfys.utils.PreferenceUtil;

import org.junit.Test;

/** The five tabs show the backend's data; the start logs a stored user in again. */
public class TabsTest extends BackendTest {

	@Test
	public void theTabsShowTheSeededData() {
		Phone phone = startApp();
		FragmentActivity main = (FragmentActivity) phone.top();
		phone.pass(1000);

		String home = rows(Phone.fragment(main, HomeFragment.class), R.id.question_list);
		assertTrue(home, home.contains("长痘期间饮食注意什么"));
		assertTrue(home, home.contains("痘印怎么办"));
		ViewPager banner = (ViewPager) main.findViewById(R.id.cycle_view_pager);
		assertEquals("three ads and the two loop ends", 5, banner.getAdapter().getCount());

		assertTrue(rows(Phone.fragment(main, CircleFragment.class), R.id.circle_list).contains("我的祛痘日记"));
		phone.tap("优惠");
		phone.pass(1000);
		AdapterView<?> acts = (AdapterView<?>) Phone.fragment(main, ActFragment.class).getView().findViewById(R.id.act_list);
		assertEquals(3, Phone.count(acts));
		phone.tap("商城");
		phone.pass(1000);
		// The online store list has the same id, act_list, as the list on the act tab, so it is
		// looked up inside OnlineStoreFragment's view rather than the activity's.
		assertTrue(rows(Phone.fragment(main, OnlineStoreFragment.class), R.id.act_list).contains("祛痘护理套装"));
		phone.tap("医生");
		phone.pass(1000);
		assertTrue(rows(Phone.fragment(main, DoctorFragment.class), R.id.doctor_list).contains("王医生"));
		phone.tap("我的");
		assertEquals("未登录", personalName(main));
	}

	@Test
	public void aStoredUserIsLoggedInAgainAtTheStart() {
		// The login is stored before startApp because the start is what logs a stored user in
		// again.
		loginAs("13800000001");
		Phone phone = startApp();
		phone.tap("我的");
		phone.pass(1000);
		assertEquals("小美", personalName((FragmentActivity) phone.top()));
		assertTrue(PreferenceUtil.getInstance(phone.top()).getLogin());
	}

	@Test
	public void anUnknownStoredUserIsLoggedOut() {
		// The uid 999 and the cookie are written straight into the preferences before the start,
		// and the checks below expect the start to empty both and clear the login flag.
		PreferenceUtil prefs = PreferenceUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.setUid("999");
		prefs.setCOOKIE("sid=gone;");
		prefs.setLogin(true);
		Phone phone = startApp();
		assertEquals("", prefs.getUid());
		assertEquals("", prefs.getCOOKIE());
		assertFalse(prefs.getLogin());
		phone.tap("我的");
		assertEquals("未登录", personalName((FragmentActivity) phone.top()));
	}

	private static String personalName(FragmentActivity main) {
		return ((TextView) Phone.fragment(main, PersonalFragment.class).getView().findViewById(R.id.personal_name_tv)).getText()
				.toString();
	}

	/**
	 * Looks the list up within the given fragment's own view, so lists on different tabs that
	 * share an id are not confused.
	 */
	private static String rows(Fragment fragment, int list) {
		return Phone.rows((AdapterView<?>) fragment.getView().findViewById(list));
	}
}
