/*
 * Covers the account entry flows against the stub server: login by code, login by password,
 * registration by code followed by setting a password, password recovery, and skipping the
 * password step. Each flow is checked in three places: the screen on top, the toast, and the
 * stored preferences (uid, phone, login flag, cookie). The server state is also read for what the
 * server saved. Codes are read from the server state after they are requested, and
 * phone.answered() is called before the code is typed.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.LoginActivity;
import com.ixvizo.pfys.ui.personal.RegisterActivity;
import com.ixvizo.pfys.ui.personal.SetPassWordActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/** Logging in with a code or a password, registering, recovering and setting the password. */
public class LoginTest extends AccountTestBase {

	@Test
	public void aCodeLogsInFromThePersonalTab() {
		Phone phone = loggedIn("13800000001");
		assertEquals("小美", text(phone.top(), R.id.personal_name_tv));
		assertEquals("1", prefs().getUid());
		assertEquals("13800000001", prefs().getPhone());
		assertTrue(prefs().getLogin());
		// The stored cookie holds the session in the form sid=….
		assertTrue(prefs().getCOOKIE().startsWith("sid="));
	}

	@Test
	public void aLoginAskedForWithAFlagReturnsToItsScreen() {
		Phone phone = startApp();
		phone.tap("医生");
		phone.pass(1000);
		phone.tap("王医生");
		phone.pass(1000);
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		phone.scroll("send_flag");
		// This button asks a logged-out user to log in. Afterwards the app returns to the doctor's
		// page, not to the main screen.
		phone.tap("send_flag");
		logIn(phone, "13800000002");
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		assertEquals("2", prefs().getUid());
	}

	@Test
	public void theCodeLoginRefusesWhatIsMissingOrWrong() {
		Phone phone = personalTab();
		phone.tap("未登录");
		// The checks come one at a time: a code request with no number, then login with no code,
		// then a wrong code, then an unregistered number.
		phone.tap("login_code_btn");
		assertEquals("请输入手机号码！", toast());
		phone.type("login_name_edt", "13800000001");
		phone.tap("login_btn");
		assertEquals("手机号码、验证码不能为空", toast());
		phone.type("login_pswd_edt", "000000");
		phone.tap("login_btn");
		until(phone, "the server's answer", () -> "验证码错误".equals(toast()));
		// The code field still holds 000000, so the server now answers about the unknown number
		// instead.
		phone.type("login_name_edt", "13700000000");
		phone.tap("login_btn");
		until(phone, "the server's answer", () -> "该手机号未注册".equals(toast()));
		assertTrue(phone.top() instanceof VerificationCodeLoginActivity);
		assertFalse(prefs().getLogin());
		// With no connection both buttons refuse before any request is sent. Their two toasts
		// differ by one character (检测, 检查), and each assertion keeps its own.
		Device.noConnection();
		phone.tap("login_code_btn");
		assertEquals("网络无法连接，请检测网络！", toast());
		phone.tap("login_btn");
		assertEquals("网络无法连接，请检查网络！", toast());
	}

	@Test
	public void aPasswordLogsInAndAWrongOneIsRefused() {
		Phone phone = personalTab();
		phone.tap("未登录");
		phone.type("login_name_edt", "13900000011");
		phone.tap("密码登录");
		assertTrue(phone.top() instanceof LoginActivity);
		// The number typed on the code login screen is carried over to the password login.
		assertEquals("13900000011", text(phone.top(), R.id.login_name_edt));
		phone.type("login_pswd_edt", "654321");
		phone.tap("login_btn");
		until(phone, "the server's answer", () -> "帐号或密码错误".equals(toast()));
		assertFalse(prefs().getLogin());
		phone.type("login_pswd_edt", "123456");
		phone.tap("login_btn");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("11", prefs().getUid());
		// These values come from the server's login answer for user 11.
		assertEquals("2", prefs().getDoctor());
		assertEquals(0, prefs().getType());
	}

	@Test
	public void aNewUserRegistersSetsAPasswordAndLogsInWithIt() {
		Phone phone = personalTab();
		phone.tap("未登录");
		phone.tap("注册");
		assertTrue(phone.top() instanceof RegisterActivity);
		phone.tap("《会员协议》");
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("http://m.skin-app.example/common/agreement", phone.top().getIntent().getStringExtra("url"));
		phone.back();
		phone.type("login_name_edt", "13700000001");
		phone.tap("login_code_btn");
		waitFor("a code", () -> verificationCode("13700000001") != null);
		phone.answered();
		phone.type("login_pswd_edt", verificationCode("13700000001"));
		phone.tap("login_btn");
		// Registering by code already logs the user in before the password page appears.
		until(phone, "the password page", () -> phone.top() instanceof SetPassWordActivity);
		assertTrue(prefs().getLogin());
		// The password page reuses the login field ids: login_name_edt holds the password and
		// login_pswd_edt its repetition.
		phone.type("login_name_edt", "abc123");
		phone.type("login_pswd_edt", "abc124");
		phone.tap("login_btn");
		assertEquals("两次密码输入不一致", toast());
		phone.type("login_pswd_edt", "abc123");
		phone.type("inviter_phone", "13800000001");
		phone.tap("login_btn");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("注册成功", toast());
		// The inviter number typed on the password page is saved as the new user's inviter.
		assertEquals("13800000001", server.state().userByPhone("13700000001").inviter);

		// Logging out and back in with abc123 shows that the password was saved. The stored uid
		// must equal the server's id for the new user.
		logOut(phone);
		phone.tap("未登录");
		phone.tap("密码登录");
		phone.type("login_name_edt", "13700000001");
		phone.type("login_pswd_edt", "abc123");
		phone.tap("login_btn");
		until(phone, "the main screen", () -> prefs().getLogin());
		assertEquals(String.valueOf(server.state().userByPhone("13700000001").id), prefs().getUid());
	}

	@Test
	public void aForgottenPasswordIsSetAgainThroughACode() {
		Phone phone = personalTab();
		phone.tap("未登录");
		phone.tap("密码登录");
		phone.tap("忘记密码");
		assertTrue(phone.top() instanceof RegisterActivity);
		assertEquals("密码找回", text(phone.top(), R.id.main_title_tv));
		phone.type("login_name_edt", "13800000002");
		phone.tap("login_code_btn");
		waitFor("a code", () -> verificationCode("13800000002") != null);
		phone.answered();
		phone.type("login_pswd_edt", verificationCode("13800000002"));
		phone.tap("login_btn");
		until(phone, "the password page", () -> phone.top() instanceof SetPassWordActivity);
		// In recovery the password page has no inviter field.
		assertTrue(phone.find("inviter_phone") == null);
		phone.type("login_name_edt", "newpass");
		phone.type("login_pswd_edt", "newpass");
		phone.tap("login_btn");
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("修改密码成功", toast());
		assertEquals("newpass", server.state().userByPhone("13800000002").password);
	}

	@Test
	public void skippingThePasswordGoesOnToTheMainScreen() {
		Phone phone = personalTab();
		phone.tap("未登录");
		phone.tap("注册");
		phone.type("login_name_edt", "13700000002");
		phone.tap("login_code_btn");
		waitFor("a code", () -> verificationCode("13700000002") != null);
		phone.answered();
		// Picks a code that surely differs from the real one: 111111 if the real code is 999999,
		// otherwise 999999.
		phone.type("login_pswd_edt", "999999".equals(verificationCode("13700000002")) ? "111111" : "999999");
		phone.tap("login_btn");
		phone.pass(1000);
		assertTrue("a wrong code keeps the form", phone.top() instanceof RegisterActivity);
		phone.type("login_pswd_edt", verificationCode("13700000002"));
		phone.tap("login_btn");
		until(phone, "the password page", () -> phone.top() instanceof SetPassWordActivity);
		// Tapping with both password fields empty skips the step and still leaves the user logged
		// in.
		phone.tap("login_btn");
		assertEquals("登陆成功", toast());
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(prefs().getLogin());
	}
}
