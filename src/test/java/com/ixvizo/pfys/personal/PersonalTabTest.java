/*
 * Tests the 我的 tab in each state. Logged out, the name reads 未登录 and every entry leads to the code
 * login. Logged in as a user or as a doctor, the name, counts and a role-dependent set of four
 * rows show, and each entry opens its own screen. After a server or network failure, an error page
 * hides the content until it is reloaded. roleEntries turns the visibility of the four role rows
 * into one string of 1s and 0s, so a single assert checks the role's layout.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.AttentionAct;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;
import com.ixvizo.pfys.ui.personal.LoginOutActivity;
import com.ixvizo.pfys.ui.personal.MyDiaryActivity;
import com.ixvizo.pfys.ui.personal.MyIntegralActivity;
import com.ixvizo.pfys.ui.personal.MyMsgActivity;
import com.ixvizo.pfys.ui.personal.MyOrderActivity;
import com.ixvizo.pfys.ui.personal.MyPostsActivity;
import com.ixvizo.pfys.ui.personal.MyQuestsActivity;
import com.ixvizo.pfys.ui.personal.MyWalletActivity;
import com.ixvizo.pfys.ui.personal.PersonalInformation;
import com.ixvizo.pfys.ui.personal.PersonalSpace;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/** The tab 我的: logged out it asks for a login; logged in it shows the user and the entries of the role. */
public class PersonalTabTest extends PersonalTestBase {

	@Test
	public void loggedOutEveryEntryAsksForALogin() {
		Phone phone = startApp();
		phone.tap("我的");
		assertEquals("未登录", shown(phone, "personal_name_tv"));
		// Logged out, the tab shows only the diary row of the four, which is the same layout a
		// plain user gets.
		assertEquals("1000", roleEntries(phone));
		for (String entry : new String[] { "个人信息", "积分", "消息", "关注", "我的问答", "我的日记", "我的订单", "邀请好友", "邀请医生加入" }) {
			open(phone, entry);
			assertTrue(entry, phone.top() instanceof VerificationCodeLoginActivity);
			phone.back();
		}
	}

	@Test
	public void aUserSeesHerDataAndEachEntryOpensItsScreen() {
		Phone phone = loggedInOnMine("13800000001");
		assertEquals("小美", shown(phone, "personal_name_tv"));
		// The expected points are read from the server state rather than fixed, so the assert
		// follows whatever the seed holds.
		int points = server.state().userByPhone("13800000001").integral;
		assertEquals(String.valueOf(points), shown(phone, "personal_integral_tv"));
		assertEquals("2", shown(phone, "personal_msg_tv"));
		assertEquals("2", shown(phone, "personal_attention_tv"));
		assertEquals("a user has a diary, no card, questions or wallet", "1000", roleEntries(phone));
		Object[][] entries = { { "个人信息", PersonalSpace.class }, { "积分", MyIntegralActivity.class },
				{ "消息", MyMsgActivity.class }, { "关注", AttentionAct.class }, { "我的问答", MyPostsActivity.class },
				{ "我的日记", MyDiaryActivity.class }, { "我的订单", MyOrderActivity.class },
				{ "邀请医生加入", DoctorJoinActivity.class }, { "设置", LoginOutActivity.class } };
		for (Object[] entry : entries) {
			open(phone, (String) entry[0]);
			// The message names the entry, so a failing assert shows which row opened the wrong
			// screen.
			assertEquals(entry[0].toString(), entry[1], phone.top().getClass());
			phone.back();
			// Every back must land on MainActivity again; otherwise the next entry would be
			// searched for on the wrong screen.
			assertTrue(phone.top() instanceof MainActivity);
		}
		open(phone, "邀请好友");
		// The invite page is checked through the intent of the shown activity: type "4" and a url
		// that starts with http.
		Intent invite = phone.top().getIntent();
		assertEquals(WebViewActivity.class, phone.top().getClass());
		assertEquals("4", invite.getStringExtra("type"));
		assertTrue(invite.getStringExtra("url"), invite.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void aDoctorSeesHisCardQuestionsAndWallet() {
		Phone phone = loggedInOnMine("13900000011");
		assertEquals("王医生", shown(phone, "personal_name_tv"));
		// "0111": a doctor has no diary row, but does have the card, question and wallet rows.
		assertEquals("0111", roleEntries(phone));
		Object[][] entries = { { "个人信息", PersonalInformation.class }, { "个人名片", DoctorDetailActivity.class },
				{ "我的问题", MyQuestsActivity.class }, { "我的钱包", MyWalletActivity.class } };
		for (Object[] entry : entries) {
			Activity shown = open(phone, (String) entry[0]);
			assertEquals(entry[0].toString(), entry[1], shown.getClass());
			phone.back();
		}
		// The entries open in order, so the third-last started intent is the card's (before
		// questions and wallet), and it must carry the doctor's own id, 11, as pid.
		assertEquals(11, phone.started.get(phone.started.size() - 3).getIntExtra("pid", 0));
	}

	@Test
	public void aServerErrorShowsTheErrorPageUntilReloadedThenOnlyAToast() {
		loginAs("13800000001");
		// Adding a null follow to the state makes the server fail on the tab's request.
		server.edit(s -> s.follows.add(null));
		Phone phone = startApp();
		phone.tap("我的");
		// shown returns null for a view that is not shown, so null means the profile content is
		// hidden behind the error page.
		assertEquals(null, shown(phone, "personal_name_tv"));
		server.edit(s -> s.follows.remove(null));
		// After the null is removed, a reload from the error page brings the name back.
		phone.tap("reload_btn");
		phone.pass(500);
		assertEquals("小美", shown(phone, "personal_name_tv"));

		server.edit(s -> s.follows.add(null));
		// The next failure comes when the tab reloads on returning from settings; this time the
		// loaded data stays and only the service_error toast appears.
		open(phone, "设置");
		phone.back();
		assertEquals("小美", shown(phone, "personal_name_tv"));
		assertEquals(phone.top().getString(R.string.service_error), toast());
	}


	@Test
	public void withoutANetworkTheTabShowsTheErrorPage() {
		loginAs("13800000001");
		Phone phone = startApp();
		phone.tap("我的");
		// The connection drops after the first load; returning from settings then reloads without
		// a network and ends on the error page.
		Device.noConnection();
		open(phone, "设置");
		phone.back();
		assertEquals(null, shown(phone, "personal_name_tv"));
		phone.tap("reload_btn");
		// Reloading without a network toasts network_error instead of loading.
		assertEquals(phone.top().getString(R.string.network_error), toast());
	}

	/** Which of 我的日记, 个人名片, 我的问题, 我的钱包 the tab shows, as 1 and 0. */
	private static String roleEntries(Phone phone) {
		// Visibility is read in the order diary, card, question, wallet. For example, a doctor
		// gives 0,1,1,1, which is "0111".
		String shown = "";
		for (int id : new int[] { R.id.relative_personal_diary, R.id.relative_doctor_card, R.id.relative_personal_question,
				R.id.relative_personal_wallet })
			shown += phone.top().findViewById(id).isShown() ? "1" : "0";
		return shown;
	}
}
