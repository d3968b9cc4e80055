package com.ixvizo.pfys.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixvizo.pfys.AppContext;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.SplashActivity;
import com.ixvizo.pfys.ui.StartActivity;
import com.ixvizo.pfys.ui.circle.EditArticlePartAct;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.circle.UpdateDiaryAct;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.FeedBackActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.AppManager;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/**
 * Base class of the tests that drive the app against the backend stand-in (stubs/server).
 * Before each test: the server is started (once per JVM), put back to its seed state, and set as the
 * JVM's http and https proxy, so every host the app names reaches it; the app's static singletons are
 * cleared ({@link #resetAppSingletons}).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	/** About 10 s of waiting in {@link #waitFor}, in 10 ms steps. */
	private static final int WAIT_STEPS = 1000;

	/** The backend stand-in: its state, the verification codes it "sent", sessions. */
	protected StubServer server;

	@Before
	public final void startBackend() {
		server = StubServer.start();
		server.reset();
		server.useAsProxy();
		resetAppSingletons();
	}

	/** The server answers nothing until the returned latch is counted down, as on a slow network. */
	protected final CountDownLatch serverStalled() throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		new Thread(() -> server.edit(s -> {
			held.countDown();
			try {
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		})).start();
		held.await();
		return release;
	}

	/** Lets the answers still on their way arrive in this test, not in the next one. */
	@After
	public final void quietApp() {
		Phone.quietAll();
	}

	/**
	 * Clears the app's static singletons that would carry one test's state into the next (Robolectric
	 * gives each test a fresh application and preferences, but not fresh statics of the app's classes).
	 * Add the app's other singletons here.
	 */
	protected void resetAppSingletons() {
		setStatic(PreferenceUtil.class, "instance", null);
		setStatic(DBProvinceService.class, "instance", null);
		setStatic(AppManager.class, "activityStack", null);
		setStatic(AudioRecordManager.class, "instance", null);
		AppContext.MAIN_TASK = null;
		AppContext.viewPager = null;
		SplashActivity.datalist = null;
		SplashActivity.selectedItem = 0;
		SendPostActivity.isSelected = 0;
		SendPostActivity.jsonArray = null;
		SendPostActivity.partsInfo = null;
		EditArticlePartAct.isSelected = 0;
		UpdateDiaryAct.isSelected = 0;
		PostDetailActivity.hasList = new ArrayList<PhotoInfo>();
		FeedBackActivity.hasList = new ArrayList<PhotoInfo>();
		WXPayEntryActivity.is_flag = 0;
		WXPayEntryActivity.flag_url = null;
	}

	/** Sets a static field by reflection (for {@link #resetAppSingletons}). */
	protected static void setStatic(Class<?> type, String field, Object value) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot reset " + type.getName() + "." + field, e);
		}
	}

	/** Reads a field of an object by reflection (a field of the app's the test has no other way to see). */
	protected static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot read " + owner.getClass().getName() + "." + name, e);
		}
	}

	/** The text of the last toast shown, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		waitFor("condition", condition);
	}

	/** Runs the main looper until the condition holds; fails naming what was awaited after about 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < WAIT_STEPS; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * Starts the app from its launcher as a returning user (the stored version is the app's, so no
	 * welcome page) and follows it to the main screen.
	 */
	protected Phone startApp() {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceUtil.getInstance(c).setVersion(Utils.getAppVersionCodeOrName(c, 1));
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		for (int i = 0; i < 50 && !(phone.top() instanceof MainActivity); i++) {
			phone.pass(100);
		}
		assertTrue("the start reaches the main screen, not " + phone.top(), phone.top() instanceof MainActivity);
		phone.pass(500);
		return phone;
	}

	/**
	 * Logs in through the app's own login screen, which must be on top: the phone, a code the server
	 * sends, the login button; returns once the login screen has gone.
	 */
	protected Activity logIn(Phone phone, String number) {
		Activity login = phone.top();
		assertTrue("the login screen is shown, not " + login, login instanceof VerificationCodeLoginActivity);
		phone.type("login_name_edt", number);
		phone.tap("login_code_btn");
		waitFor("a verification code for " + number, () -> server.verificationCode(number) != null);
		phone.answered();
		phone.type("login_pswd_edt", server.verificationCode(number));
		phone.tap("login_btn");
		for (int i = 0; i < 50 && phone.top() == login; i++) {
			phone.pass(100);
		}
		assertTrue("the login screen has gone", phone.top() != login);
		return phone.top();
	}

	/** Logs in from the tab 我的 (未登录, the login screen); returns once the login screen has gone. */
	protected Activity logInFromMine(Phone phone, String number) {
		phone.tap("我的");
		phone.tap("未登录");
		return logIn(phone, number);
	}

	/** Starts the app and logs in from the tab 我的; returns once the login screen has gone. */
	protected Phone startLoggedIn(String number) {
		Phone phone = startApp();
		logInFromMine(phone, number);
		return phone;
	}

	/** Starts the app, logs in from the tab 我的 and comes back to that tab, which shows the user. */
	protected Phone loggedInOnMine(String number) {
		Phone phone = startLoggedIn(number);
		assertTrue(phone.top() instanceof MainActivity);
		phone.tap("我的");
		phone.pass(500);
		return phone;
	}

	/** Adds older questions by 阿强 (user 2) of a post type, titled title1, title2, ... */
	protected void addPosts(int count, int type, String title) {
		server.edit(s -> {
			for (int i = 1; i <= count; i++) {
				State.Post p = new State.Post();
				p.id = State.nextId(s.posts);
				p.uid = 2;
				p.type = type;
				p.title = title + i;
				p.content = title;
				p.cdate = "2024-01-01 08:00:" + (10 + i);
				s.posts.add(p);
			}
		});
	}

	/** Adds a doctor (account type 2) of this hospital to the server's users; returns the doctor. */
	protected static State.User addDoctor(State s, int id, String name, int hospitalId) {
		State.User d = new State.User();
		d.id = id;
		d.name = name;
		d.account_type = 2;
		d.doctor = new State.Doctor();
		d.doctor.hospital_id = hospitalId;
		s.users.add(d);
		return d;
	}

	/** The last verification code the server "sent" to a phone, or null. */
	protected String verificationCode(String phone) {
		return server.verificationCode(phone);
	}

	/**
	 * Starts the test logged in as the seed user with this phone: the server opens a session and the
	 * preferences hold what the app stores after a login (uid, cookie, phone, name, avatar, account type).
	 */
	protected void loginAs(String phone) {
		String cookie = server.openSession(phone);
		State.User u = server.state().userByPhone(phone);
		Context c = RuntimeEnvironment.getApplication();
		PreferenceUtil p = PreferenceUtil.getInstance(c);
		p.setCOOKIE(cookie);
		p.setUid(String.valueOf(u.id));
		p.setPhone(u.phone);
		p.setName(u.name);
		p.setAvatar(u.avatar);
		p.setIntegral(String.valueOf(u.integral));
		p.setMsg_new_count(String.valueOf(server.state().unreadCount(u)));
		p.setDoctor(String.valueOf(u.account_type));
		if (u.account_type == 2 || u.account_type == 3)
			p.setType(0);
		p.setLogin(true);
	}
}
