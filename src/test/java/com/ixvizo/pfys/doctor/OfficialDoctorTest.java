/*
 * Reaches the official doctor's page through the doctor tab, 王医生's page, the answered post and the
 * official doctor's answer. It then checks the page's profile, its login gates, its links and the
 * follow toggle. The page is identified by pid 14. The tests add a reply, and in one case an
 * article, by user 14 before starting, so those appear on the page.
 */
package com.ixvizo.pfys.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorPostListActivity;
import com.ixvizo.pfys.ui.doctor.DoctorReplyListActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/**
 * The official doctor's page (IxviZoDoctorDetailActivity), opened from the official doctor's answer on a
 * post (医生 → 王医生 → the answered post → the answer of 凡肤官方医生).
 */
public class OfficialDoctorTest extends DoctorTestBase {

	/**
	 * The path begins with a tap on the 医生 tab, so the phone must be on the main screen; each hop
	 * waits for its answers.
	 */
	private Activity openOfficialDoctor(Phone phone) {
		phone.tap("医生");
		answered(phone);
		openDoctor(phone, "王医生");
		scrollAndTap(phone, "痘印怎么办");
		answered(phone);
		scrollAndTap(phone, "凡肤官方医生");
		Activity page = answered(phone);
		assertTrue(phone.screen(), page instanceof IxviZoDoctorDetailActivity);
		assertEquals(14, page.getIntent().getIntExtra("pid", 0));
		return page;
	}

	private static ListView list(Phone phone) {
		return (ListView) phone.top().findViewById(R.id.circle_list);
	}

	@Test
	public void theProfileAndItsPostLists() {
		// A reply by user 14 to post 1 puts that answered post on the page, and the article gives
		// the article count.
		addReply(14, 1, "官方的解答");
		addArticles(14, "官方文章", 1);
		Phone phone = startApp();
		openOfficialDoctor(phone);
		String page = Phone.rows(list(phone));
		for (String text : new String[] { "凡肤官方医生", "主任医师", "杭州凡肤皮肤诊所", "皮肤综合 医学美容", "解答1", "文章1",
				"凡肤自营诊所的医生团队。", "痘印怎么办" })
			assertTrue(text + " in\n" + page, page.contains(text));

		assertTrue(phone.tap("关注") instanceof VerificationCodeLoginActivity);
		phone.back();
		assertTrue(phone.tap("提问") instanceof VerificationCodeLoginActivity);
		phone.back();
		// Each pair names a key and the list it must open: reply keys open
		// DoctorReplyListActivity, the others DoctorPostListActivity, all with pid 14.
		String[][] links = { { "doctor_answer_tv", "reply" }, { "查看更多", "reply" }, { "doctor_post_num_tv", "post" } };
		for (String[] link : links) {
			Activity next = scrollAndTap(phone, link[0]);
			assertEquals(link[0], link[1].equals("reply") ? DoctorReplyListActivity.class : DoctorPostListActivity.class,
					next.getClass());
			assertEquals(14, next.getIntent().getIntExtra("pid", 0));
			phone.back();
		}
	}

	@Test
	public void followAndAskWhenLoggedIn() {
		addReply(14, 1, "官方的解答");
		Phone phone = startLoggedIn("13800000002");
		openOfficialDoctor(phone);
		phone.tap("关注");
		answered(phone);
		// This page's follow toast ends with an exclamation mark, unlike the ordinary doctor page.
		assertEquals("关注成功！", toast());
		assertNotNull(server.state().follow(2, 2, 14));
		phone.tap("关注");
		answered(phone);
		assertEquals("取消成功", toast());
		assertNull(server.state().follow(2, 2, 14));

		// Once logged in, asking opens the post editor with the doctor's id and name.
		Activity ask = phone.tap("提问");
		assertTrue(ask instanceof SendPostActivity);
		assertEquals(14, ask.getIntent().getIntExtra("doctor_id", 0));
		assertEquals("凡肤官方医生", ask.getIntent().getStringExtra("doctor_name"));
	}
}
