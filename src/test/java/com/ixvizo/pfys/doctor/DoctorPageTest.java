/*
 * Drives a doctor's detail page through the DoctorTestBase helpers against the stub server. Each
 * test starts on the doctor tab and opens the page by tapping a doctor's row. The tests check the
 * text rendered in the page's list, the follow button's icon, and the login gate in front of
 * following, asking and sending a flag. They also check the extras each link puts in its intent,
 * and what the page does when server tables are broken with breakTable and restored with mend.
 * server.state() is read back to confirm that a follow was stored or removed.
 */
package com.ixvizo.pfys.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.baidumap.MyLocationActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.DoctorPostListActivity;
import com.ixvizo.pfys.ui.doctor.DoctorReplyListActivity;
import com.ixvizo.pfys.ui.doctor.SendFlagAct;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/** A doctor's page (DoctorDetailActivity), opened from the 医生 tab. */
public class DoctorPageTest extends DoctorTestBase {

	/**
	 * The tests read the page's text from the rows of this one list, so every text check goes
	 * through Phone.rows on it.
	 */
	private static ListView list(Phone phone) {
		return (ListView) phone.top().findViewById(R.id.circle_list);
	}

	/** The icon the follow button shows. */
	private static int followIcon(Phone phone) {
		// The follow state is read from the left compound drawable (index 0) of doctor_attention.
		// Robolectric's shadow reports the resource it was created from, which is compared with
		// no_attention or got_attention.
		TextView follow = (TextView) phone.top().findViewById(R.id.doctor_attention);
		return shadowOf(follow.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void thePageShowsTheProfileFlagsAnswersAndArticles() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		String page = Phone.rows(list(phone));
		// Each expected text only has to appear somewhere in the joined rows. The failure message
		// prints the whole page, so a missing string can be found quickly.
		for (String text : new String[] { "王医生", "主任医师", "北京和平皮肤专科医院", "锦旗展厅（1）", "妙手回春 医德高尚", "小美",
				"从事皮肤科临床工作二十年，擅长痤疮、色斑的治疗。", "周一上午 周四下午", "地址：北京市朝阳区示例路1号", "解答（1）", "痘印怎么办",
				"文章（1）" })
			assertTrue(text + " in\n" + page, page.contains(text));
		// The article title sits further down the list and is found only after scrolling.
		assertNotNull(scrollTo(phone, "痤疮的科学治疗"));
		assertTrue(phone.find("doctor_bottom_layout").isShown());
		assertEquals("logged out: not followed", R.drawable.no_attention, followIcon(phone));

		// the intro expands and folds
		TextView intro = (TextView) phone.top().findViewById(R.id.doctor_intro);
		// checkmore_ll toggles the intro. The first tap clears the ellipsis and lifts the line
		// limit to Integer.MAX_VALUE. The second tap restores END ellipsis and three lines.
		scrollAndTap(phone, "checkmore_ll");
		assertNull(intro.getEllipsize());
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		phone.tap("checkmore_ll");
		assertEquals(TextUtils.TruncateAt.END, intro.getEllipsize());
		assertEquals(3, intro.getMaxLines());
	}

	@Test
	public void followAndUnfollowAfterLoggingIn() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		// Following needs a login, so the first tap lands on the login screen instead.
		assertTrue(phone.tap("关注") instanceof VerificationCodeLoginActivity);
		logIn(phone, "13800000002");
		// After logging in, the tab is tapped again and its list reloaded, so the page is then
		// opened under the new session.
		phone.tap("医生");
		answered(phone);
		openDoctor(phone, "王医生");
		phone.tap("关注");
		answered(phone);
		// On success the toast and the icon change together. The follow lookup with these
		// arguments returns a record after following, and null after the second tap unfollows.
		assertEquals("关注成功", toast());
		assertEquals(R.drawable.got_attention, followIcon(phone));
		assertNotNull(server.state().follow(2, 2, 11));
		phone.tap("关注");
		answered(phone);
		assertEquals("取消成功", toast());
		assertEquals(R.drawable.no_attention, followIcon(phone));
		assertNull(server.state().follow(2, 2, 11));
	}

	@Test
	public void askAQuestionAndSendAFlag() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		// Asking is gated by login too, and back returns to the page.
		assertTrue(phone.tap("提问") instanceof VerificationCodeLoginActivity);
		phone.back();
		// 送锦旗 asks for a login and comes back to the page
		Activity login = phone.tap("送锦旗");
		assertEquals("doctor", login.getIntent().getStringExtra("flag"));
		assertTrue(logIn(phone, "13800000001") instanceof DoctorDetailActivity);
		answered(phone);
		// After this login the page reloads with this user's follow state, which here is followed.
		assertEquals("followed", R.drawable.got_attention, followIcon(phone));

		// The ask screen gets the doctor id as an int extra and the name as a string extra.
		Activity ask = phone.tap("提问");
		assertTrue(ask instanceof SendPostActivity);
		assertEquals(11, ask.getIntent().getIntExtra("doctor_id", 0));
		assertEquals("王医生", ask.getIntent().getStringExtra("doctor_name"));
		phone.back();

		// The flag screen gets both the doctor id and the goods id as String extras, so
		// getIntExtra would not read them.
		Activity flag = phone.tap("送锦旗");
		assertTrue(flag instanceof SendFlagAct);
		assertEquals("11", flag.getIntent().getStringExtra("doctor_id"));
		assertEquals("4", flag.getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void onTheirOwnPageADoctorSendsNoFlagAndAsksNothing() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		// After logging in with this number the page has neither the 送锦旗 action nor the bottom
		// bar, yet it still shows the profile rows.
		phone.tap("送锦旗");
		assertTrue(logIn(phone, "13900000011") instanceof DoctorDetailActivity);
		answered(phone);
		assertNull(phone.find("送锦旗"));
		assertNull(phone.find("doctor_bottom_layout"));
		assertTrue(Phone.rows(list(phone)).contains("王医生"));
	}

	@Test
	public void anAnswerGivenWhileAwayShowsWhenThePageComesBack() {
		// All of user 11's replies are removed first, so the page starts at 解答（0）.
		server.edit(s -> s.replies.removeIf(r -> r.uid == 11));
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		assertTrue(Phone.rows(list(phone)).contains("解答（0）"));
		// The reply is added while the page is open. Tapping 关注 while logged out leads to the
		// login screen, and going back brings the page to the front again, where the answer count
		// and rows are reloaded.
		addReply(11, 1, "王医生的解答");
		phone.tap("关注");
		phone.back();
		answered(phone);
		String page = Phone.rows(list(phone));
		assertTrue(page, page.contains("解答（1）") && page.contains("痘印怎么办"));
	}

	@Test
	public void theLinksOfThePage() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		// flag_more_tv opens the flag list in a WebViewActivity, with a title and a URL built from
		// doctor id 11. A single flag row opens a detail URL built from the flag's own id.
		Activity flags = phone.tap("flag_more_tv");
		assertTrue(flags instanceof WebViewActivity);
		assertEquals("锦旗列表", flags.getIntent().getStringExtra("title"));
		assertEquals("http://m.stub.example/h5/flags/11", flags.getIntent().getStringExtra("url"));
		phone.back();
		Activity flag = scrollAndTap(phone, "妙手回春 医德高尚");
		assertEquals("锦旗详情", flag.getIntent().getStringExtra("title"));
		assertEquals("http://m.stub.example/h5/flag/1", flag.getIntent().getStringExtra("url"));
		phone.back();

		// Share passes the doctor page URL and a title made of the name and the title joined by a
		// space.
		Activity share = phone.tap("main_title_more_iv");
		assertTrue(share instanceof ShareActivity);
		assertEquals("http://m.stub.example/h5/doctor/11", share.getIntent().getStringExtra("url"));
		assertEquals("王医生 主任医师", share.getIntent().getStringExtra("title"));
		phone.back();

		// Both the count header and the 查看更多 link open the same list for doctor 11, with the id
		// passed as the pid extra.
		for (String key : new String[] { "doctor_answer_tv", "查看更多解答" }) {
			Activity answers = scrollAndTap(phone, key);
			assertTrue(key, answers instanceof DoctorReplyListActivity);
			assertEquals(11, answers.getIntent().getIntExtra("pid", 0));
			phone.back();
		}
		for (String key : new String[] { "doctor_post_num_tv", "查看更多文章" }) {
			Activity articles = scrollAndTap(phone, key);
			assertTrue(key, articles instanceof DoctorPostListActivity);
			assertEquals(11, articles.getIntent().getIntExtra("pid", 0));
			phone.back();
		}
		// Rows open PostDetailActivity with the post's id: 3 for the article, 1 for the answered
		// post.
		Activity post = scrollAndTap(phone, "痤疮的科学治疗");
		assertTrue(post instanceof PostDetailActivity);
		assertEquals(3, post.getIntent().getIntExtra("pid", 0));
		phone.back();
		post = scrollAndTap(phone, "痘印怎么办");
		assertEquals(1, post.getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void theMapShowsTheHospitalsPlace() {
		Phone phone = doctorTab();
		// The map screen shows the hospital's longitude and latitude as text.
		openDoctor(phone, "陈医生");
		Activity map = scrollAndTap(phone, "doctor_hospital_map");
		assertTrue(map instanceof MyLocationActivity);
		String place = phone.screen();
		assertTrue(place, place.contains("经度：113.33") && place.contains("纬度：23.13"));
	}

	@Test
	public void aMissingDoctorAndServerErrors() {
		Phone phone = doctorTab();
		// User 13 is deleted after the tab has loaded, so the row is still shown but the page
		// finds nothing.
		server.edit(s -> s.users.removeIf(u -> u.id == 13));
		phone.tap("陈医生");
		answered(phone);
		assertTrue(phone.screen().contains("没有找到相应内容"));
		phone.back();

		// A broken hospitals table makes the detail request fail, which shows the reload button
		// rather than the empty message.
		breakTable(s -> s.hospitals);
		phone.tap("王医生");
		answered(phone);
		assertTrue(phone.find("reload_btn") != null);
		phone.back();

		// With the page already loaded, the table is broken again and the page is sent behind the
		// share screen and brought back. The reload it then does fails, giving only a
		// service_error toast while the rendered rows stay.
		mend(s -> s.hospitals);
		openDoctor(phone, "王医生");
		breakTable(s -> s.hospitals);
		phone.tap("main_title_more_iv");
		phone.back();
		answered(phone);
		assertEquals(phone.top().getString(R.string.service_error), toast());
		assertTrue("the page stays", Phone.rows(list(phone)).contains("王医生"));
	}
}
