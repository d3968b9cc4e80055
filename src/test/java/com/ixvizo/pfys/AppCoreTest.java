package com.ixvizo.pfys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.StartActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: the session cookie of the requests, and the location fix. */
public class AppCoreTest extends BackendTest {

	@Test
	public void theSessionCookieOfTheLoginIsKeptAndSent() {
		Phone phone = startLoggedIn("13800000001");
		PreferenceUtil prefs = PreferenceUtil.getInstance(phone.top());
		String cookie = prefs.getCOOKIE();
		assertTrue(cookie, cookie.startsWith("sid=") && cookie.endsWith(";"));

		// Answers without a cookie leave it; the server knows the user by it (the points and the name).
		phone.tap("圈子");
		phone.tap("我的");
		phone.pass(1000);
		assertEquals(cookie, prefs.getCOOKIE());
		String personal = Phone.texts(phone.top().findViewById(R.id.personal_name_tv).getRootView());
		assertTrue(personal, personal.contains("小美"));
		assertEquals(String.valueOf(server.state().userByPhone("13800000001").integral), prefs.getIntegral());
	}

	@Test
	public void aLocationFixReachesTheRequests() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		PreferenceUtil.getInstance(app).setVersion(Utils.getAppVersionCodeOrName(app, 1));
		((FfysApplication) app).mLocationClient.deliver(new BDLocation(39.93, 116.45));
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		assertEquals("39.93", PreferenceUtil.getInstance(app).getLatitude());
		phone.pass(2000);
		phone.tap("医生");
		phone.pass(1000);
		String rows = Phone.rows((AdapterView<?>) phone.top().findViewById(R.id.doctor_list));
		assertTrue(rows, rows.contains("km") || rows.matches("(?s).*\\d+m.*"));
		assertFalse(PreferenceUtil.getInstance(app).getLogin());
	}
}
