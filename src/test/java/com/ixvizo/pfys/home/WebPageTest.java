/*
 * Opens a news web page from the home tab and checks its comment box and JS bridge. openNews sets
 * phone and page, which the other helpers read, so each test calls it first. js calls a bridge
 * method the way the page's script would and returns the top activity, so a call that starts a
 * screen yields that screen. Actions that need a login open the login screen first. Once logIn
 * returns to the page, the same action goes through.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvizo.pfys.AppContext;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.SendFlagAct;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** A web page (WebViewActivity) opened from a news row of the home tab: its page, its JS bridge, its comment box. */
public class WebPageTest extends HomeScreens {

	/**
	 * Both fields are set by openNews; page is the exact web screen that backTo expects to come
	 * back to.
	 */
	private Phone phone;
	private WebViewActivity page;

	private void openNews() {
		phone = startHome();
		tapRow(phone, (ViewGroup) phone.top().findViewById(R.id.news_list), "防晒霜怎么选");
		assertTrue(phone.top() instanceof WebViewActivity);
		page = (WebViewActivity) phone.top();
		// The WebView shadow records the last URL loaded, which shows the row opened news 2.
		assertEquals("http://m.stub.example/h5/news/2", shadowOf((WebView) page.findViewById(R.id.activity_webview)).getLastLoadedUrl());
	}

	/** Calls the bridge object the activity gave its page, as the page's script does. */
	private Activity js(String method, String... args) {
		// The bridge is whatever object the activity registered on its WebView as pfysApi.
		Object api = shadowOf((WebView) page.findViewById(R.id.activity_webview)).getJavascriptInterface("pfysApi");
		// The match is by name alone, so the first public method with that name is used; the
		// string arguments must fit its parameters in count and type.
		for (Method m : api.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				try {
					m.setAccessible(true);
					m.invoke(api, (Object[]) args);
				} catch (ReflectiveOperationException e) {
					// Both a lookup failure and an exception thrown inside the bridge method end
					// the test as an AssertionError.
					throw new AssertionError(e);
				}
				// Letting 300 ms pass lets an activity started by the call reach the top before it
				// is returned.
				return phone.pass(300);
			}
		}
		throw new AssertionError("the bridge has no " + method);
	}

	private void backTo(Activity screen) {
		phone.back();
		// Identity, not type, is compared, so a new copy of the screen would fail.
		assertTrue(phone.top() == screen);
	}

	@Test
	public void theCommentBoxAndTheBridgeAskForALoginThenReplySendAndBless() {
		openNews();
		// Giving the article id through the bridge first is what makes the later reply carry
		// post_id 2.
		js("getAirticleId", "2");
		phone.type("et_sendmessage", "说得很实用");
		phone.tap("send_tv");
		assertTrue("a comment needs a login", phone.top() instanceof VerificationCodeLoginActivity);
		backTo(page);

		// While logged out, SendFlag opens the login screen with flag "web"; logIn then returns to
		// this same page.
		Activity login = js("SendFlag", "11", "5");
		assertEquals("web", login.getIntent().getStringExtra("flag"));
		assertTrue(logIn(phone, "13800000001") == page);
		phone.tap("send_tv");
		until(phone, "the reply", () -> "回复成功".equals(toast()));
		assertTrue(server.state().replies.stream()
				.anyMatch(r -> r.reply_type == 1 && r.post_id == 2 && r.uid == 1 && r.content.equals("说得很实用")));

		// Once logged in, the same call opens SendFlagAct with the doctor and goods ids as string
		// extras.
		Activity flag = js("SendFlag", "11", "5");
		assertTrue(flag instanceof SendFlagAct);
		assertEquals("11", flag.getIntent().getStringExtra("doctor_id"));
		assertEquals("5", flag.getIntent().getStringExtra("goods_id"));
		backTo(page);
		js("SendBless", "2");
		until(phone, "the wish", () -> "祝福已送出".equals(toast()));
		assertTrue(server.state().wishes.stream().anyMatch(w -> w.from_uid == 1 && w.to_uid == 2));
		assertTrue(js("AuthDoctor") instanceof DoctorJoinActivity);
	}

	@Test
	public void theBridgeShowsTheShareButtonOpensGoodsDoctorsPostsAndTheCircle() {
		openNews();
		// The title and URL passed here are what the share sheet later receives as its title and
		// url extras.
		js("ShowShareBtn", "1", "1", "防晒", "看清SPF和PA值", "http://img.stub.example/img/share.png",
				"http://m.stub.example/h5/news/2");
		Activity share = phone.tap("title_more_layout");
		assertTrue(share instanceof ShareActivity);
		assertEquals("防晒", share.getIntent().getStringExtra("title"));
		assertEquals("http://m.stub.example/h5/news/2", share.getIntent().getStringExtra("url"));
		backTo(page);

		// ShowGoods passes goods_id as a string, while ShowDoctor and ShowPost give int pid
		// extras.
		assertEquals("1", js("ShowGoods", "1", "3").getIntent().getStringExtra("goods_id"));
		assertTrue(phone.top() instanceof SalesDetailAct);
		backTo(page);
		assertEquals(11, js("ShowDoctor", "11").getIntent().getIntExtra("pid", 0));
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		backTo(page);
		assertEquals(1, js("ShowPost", "1", "1").getIntent().getIntExtra("pid", 0));
		assertTrue(phone.top() instanceof PostDetailActivity);
		backTo(page);

		// LinkSns brings up the main screen on its second page and sets AppContext.MAIN_TASK to
		// SECOND_PAGE.
		js("LinkSns");
		assertTrue(phone.top() instanceof MainActivity);
		assertEquals(1, ((ViewPager) phone.top().findViewById(R.id.content_pager)).getCurrentItem());
		assertEquals(AppContext.SECOND_PAGE, AppContext.MAIN_TASK);
	}

	/** Opens the page's share sheet, shares to one app and returns what the user was told. */
	private String shareTo(String app) {
		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof ShareActivity);
		// The reset comes after the sheet opens, so the toast read afterwards belongs to this
		// share alone.
		ShadowToast.reset();
		phone.tap(app);
		// Waits for the sheet to close back to page first, then for a toast, since the outcome can
		// arrive after the sheet is gone.
		until(phone, "the sheet to go", () -> phone.top() == page);
		until(phone, "what the user is told", () -> toast() != null);
		return toast();
	}

	@Test
	public void eachShareGoesThroughItsAppAndTellsTheOutcome() {
		openNews();
		js("ShowShareBtn", "1", "1", "防晒", "看清SPF和PA值", "http://img.stub.example/img/share.png",
				"http://m.stub.example/h5/news/2");
		// Each target gives its own outcome text, and the two 微信 targets report the same cancel
		// message.
		assertEquals("分享失败Error Message: 未安装微博客户端，分享未发出", shareTo("微博"));
		assertEquals("分享失败", shareTo("QQ"));
		assertEquals("微信：已取消分享", shareTo("微信"));
		assertEquals("微信：已取消分享", shareTo("朋友圈"));
	}
}
