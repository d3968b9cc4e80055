/*
 * Checks the settings page reached from 我的 and binding a phone before inviting a doctor. On the
 * settings page it covers the version line, the about and feedback links, the logged-out variant,
 * and a logout that clears both the stored login and the server session. The withoutPhone helper
 * logs in user 2, blanks that user's phone on the server, and asserts the stored phone is empty.
 * The invite entry then leads to the binding screen. One test binds a new number there, and the
 * other meets a number already in use.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.personal.BindPhoneAct;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;
import com.ixvizo.pfys.ui.personal.FeedBackActivity;
import com.ixvizo.pfys.ui.personal.LoginOutActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.Utils;

import org.junit.Test;

/** The settings page (about, feedback, version, logging out) and binding a phone. */
public class SettingsTest extends AccountTestBase {

	@Test
	public void theSettingsShowTheVersionOpenAboutAndFeedbackAndLogOut() {
		Phone phone = loggedIn("13800000001");
		phone.scroll("设置");
		phone.tap("设置");
		assertTrue(phone.top() instanceof LoginOutActivity);
		// The version label is "V" followed by what Utils returns for this activity with argument
		// 0.
		assertEquals("V" + Utils.getAppVersionCodeOrName(phone.top(), 0), text(phone.top(), R.id.tv_version));
		phone.tap("关于我们");
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("http://m.clinic-app.example/common/aboutus", phone.top().getIntent().getStringExtra("url"));
		phone.back();
		phone.tap("意见反馈");
		assertTrue(phone.top() instanceof FeedBackActivity);
		// Feedback opens the thread with pid 6, the same post the feedback tests use.
		assertEquals(6, phone.top().getIntent().getIntExtra("pid", 0));
		phone.back();

		String cookie = prefs().getCOOKIE();
		phone.tap("退出登录");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("已退出登陆！", toast());
		assertFalse(prefs().getLogin());
		assertEquals("", prefs().getUid());
		assertEquals("", prefs().getCOOKIE());
		// Dropping the 4-character "sid=" and the last character leaves the session key: a
		// 10-character cookie yields characters 4 to 8. That key must be gone from the server's
		// sessions.
		assertFalse(server.state().sessions.containsKey(cookie.substring(4, cookie.length() - 1)));
		phone.scroll("personal_name_tv");
		assertEquals("未登录", text(phone.top(), R.id.personal_name_tv));
	}

	@Test
	public void loggedOutTheSettingsOfferNoLogoutAndFeedbackAsksForALogin() {
		Phone phone = personalTab();
		phone.scroll("设置");
		phone.tap("设置");
		// When logged out there is no logout entry, and feedback sends the user to the code login
		// instead.
		assertTrue(phone.find("退出登录") == null);
		phone.tap("意见反馈");
		assertTrue(phone.top() instanceof VerificationCodeLoginActivity);
	}

	/** A user who logged in before without a phone (a stored login). */
	private Phone withoutPhone() {
		loginAs("13800000002");
		server.edit(s -> s.user(2).phone = "");
		Phone phone = personalTab();
		assertEquals("", prefs().getPhone());
		phone.scroll("邀请医生加入");
		phone.tap("邀请医生加入");
		assertTrue(phone.top() instanceof BindPhoneAct);
		return phone;
	}

	@Test
	public void aUserWithoutAPhoneBindsOneBeforeInvitingADoctor() {
		Phone phone = withoutPhone();
		phone.tap("绑定");
		// Binding with both fields empty is refused before any request is sent.
		assertEquals("手机号码、验证码不能为空", toast());
		phone.type("login_name_edt", "13700000003");
		phone.tap("login_code_btn");
		waitFor("a code", () -> verificationCode("13700000003") != null);
		phone.answered();
		phone.type("login_pswd_edt", verificationCode("13700000003"));
		phone.tap("绑定");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("绑定成功", toast());
		assertEquals("13700000003", prefs().getPhone());
		assertEquals("13700000003", server.state().user(2).phone);
		// Once a phone is bound, the same entry opens the application form instead of the binding
		// screen.
		phone.tap("邀请医生加入");
		assertTrue(phone.top() instanceof DoctorJoinActivity);
	}

	@Test
	public void aPhoneAlreadyUsedOffersToLogInWithIt() {
		Phone phone = withoutPhone();
		phone.type("login_name_edt", "13800000001");
		phone.tap("login_code_btn");
		// The number is already user 1's, so asking for a code brings up a dialog instead. 绑定其他手机
		// clears the field, and 使用该账号登录 opens the code login with the number filled in.
		until(phone, "the dialog", () -> phone.find("使用该账号登录") != null);
		phone.tap("绑定其他手机");
		assertEquals("", text(phone.top(), R.id.login_name_edt));
		phone.type("login_name_edt", "13800000001");
		phone.tap("login_code_btn");
		until(phone, "the dialog", () -> phone.find("使用该账号登录") != null);
		phone.tap("使用该账号登录");
		assertTrue(phone.top() instanceof VerificationCodeLoginActivity);
		assertEquals("13800000001", text(phone.top(), R.id.login_name_edt));
	}
}
