/*
 * Tests the doctor tab through DoctorTestBase's helpers doctorTab, answered, openDoctor, loadMore,
 * pullDown, breakTable and mend, with server.edit shaping the stub server's data. rows reads the
 * whole doctor_list as one text, so a single check can look for names, hospitals and specialties.
 * The area picker in the title bar filters the list, search opens SearchActivity with the doctor
 * flag, and a doctor's page carries the doctor's pid in its intent. Error cases break the
 * hospitals table on the server and check for the error toast or the error page.
 */
package com.ixvizo.pfys.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.home.SearchActivity;

import org.junit.Test;


/** The 医生 tab: the doctors list, its areas, search, refresh and load more, and its error paths. */
public class DoctorListTest extends DoctorTestBase {

	private static String rows(Phone phone) {
		// Reads the texts of every row of the doctor list as one string, so contains checks work
		// across rows.
		return Phone.rows((AdapterView<?>) phone.find("doctor_list"));
	}

	@Test
	public void theTabListsDoctorsByAreaSearchesAndOpensADoctor() {
		Phone phone = doctorTab();
		String all = rows(phone);
		for (String name : new String[] { "王医生", "陈医生", "李医生", "凡肤官方医生" })
			assertTrue(all, all.contains(name));
		assertTrue(all, all.contains("北京和平皮肤专科医院") && all.contains("痤疮 激光美容") && all.contains("解答1"));

		// After a choice the area button shows the chosen area, which is why the next change taps
		// 北京市 and then 上海市 or 浙江省.
		phone.tap("全国");
		phone.tap("北京市");
		answered(phone);
		// main_title_back_iv holds the area's name as text, hence the cast to TextView.
		assertEquals("北京市", ((android.widget.TextView) phone.find("main_title_back_iv")).getText().toString());
		assertTrue(rows(phone).contains("王医生"));
		assertFalse(rows(phone).contains("陈医生"));
		phone.tap("北京市");
		phone.tap("浙江省");
		answered(phone);
		assertTrue(rows(phone).contains("凡肤官方医生"));
		assertFalse(rows(phone).contains("王医生"));

		Activity search = phone.tap("main_title_more_iv");
		assertTrue(search instanceof SearchActivity);
		assertEquals("doctor", search.getIntent().getStringExtra("flag"));
		phone.type("search_context_et", "李");
		phone.enter("search_context_et");
		answered(phone);
		assertEquals(12, openDoctor(phone, "李医生").getIntent().getIntExtra("pid", 0));
		phone.back();
		phone.back();

		Activity page = openDoctor(phone, "凡肤官方医生");
		assertEquals(14, page.getIntent().getIntExtra("pid", 0));
		// A clinic doctor's page lists its clinic in circle_list.
		assertTrue(Phone.texts(page.findViewById(R.id.circle_list)).contains("杭州凡肤皮肤诊所"));
	}

	@Test
	public void theListLoadsMoreAndRefreshes() {
		server.edit(s -> {
			for (int i = 1; i <= 12; i++) {
				// Adds twelve doctors with ids 101 to 112, which pushes the total past one page.
				addDoctor(s, 100 + i, "新医生" + i, 1).doctor.position = "医师";
			}
		});
		Phone phone = doctorTab();
		ListView list = (ListView) phone.find("doctor_list");
		// The adapter counts two rows besides the data, hence the - 2. The first page holds 10 of
		// the 16 doctors.
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertFalse(rows(phone).contains("新医生7"));

		loadMore(phone);
		// Load more brings all 16 rows and removes the footer hint.
		assertEquals(16, list.getAdapter().getCount() - 2);
		assertTrue(rows(phone).contains("新医生12"));
		assertEquals("已无更多数据！", toast());
		assertTrue(phone.find("xlistview_footer_hint_textview") == null);

		// Removing users above 104 leaves the four original doctors plus 新医生1 to 4, so the pull
		// down refreshes the list to 8 rows.
		server.edit(s -> s.users.removeIf(u -> u.id > 104));
		pullDown(phone, list);
		assertEquals(8, list.getAdapter().getCount() - 2);
		assertFalse(rows(phone).contains("新医生5"));
	}

	@Test
	public void anAreaWithoutDoctorsAndServerErrors() {
		Phone phone = doctorTab();
		// With user 12 removed, 上海市 has no doctors, shown by a toast and a list without any
		// doctor.
		server.edit(s -> s.users.removeIf(u -> u.id == 12));
		phone.tap("全国");
		phone.tap("上海市");
		answered(phone);
		assertEquals("暂无医生！", toast());
		assertFalse(rows(phone).contains("医生"));

		phone.tap("上海市");
		phone.tap("北京市");
		answered(phone);
		assertTrue(rows(phone).contains("王医生"));
		// A broken hospitals table makes the refresh fail with the service-error toast, and the
		// rows loaded before stay.
		breakTable(s -> s.hospitals);
		pullDown(phone, (ListView) phone.find("doctor_list"));
		assertEquals(phone.top().getString(R.string.service_error), toast());
		assertTrue("the rows stay", rows(phone).contains("王医生"));
	}

	@Test
	public void aFailedFirstLoadShowsTheErrorPageAndReloads() {
		// With the table broken before the tab opens, the first load fails and the error page
		// replaces the list. After mend, reload_btn loads the doctors.
		breakTable(s -> s.hospitals);
		Phone phone = doctorTab();
		assertTrue(phone.screen(), phone.find("reload_btn") != null);
		assertTrue(phone.find("doctor_list") == null);
		mend(s -> s.hospitals);
		phone.tap("reload_btn");
		answered(phone);
		assertTrue(rows(phone).contains("王医生"));
	}
}
