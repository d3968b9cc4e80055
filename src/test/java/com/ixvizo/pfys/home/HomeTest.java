/*
 * Drives the home tab inside MainActivity against the stub server. It covers the lists for the
 * stored skin type, pull-to-refresh, the banner, the unread badge, the type chooser, and the error
 * and empty pages. Tests start with startHome, which waits until news rows are drawn, and reach
 * screens with tapRow, tapBanner or plain taps. opened then checks the new top activity, keeps its
 * intent and goes back to the main screen. The phone field is shared by home() and opened, so each
 * test assigns it before calling them.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ChooseAct;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.circle.CircleFragment;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.HomeFragment;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.home.SearchActivity;
import com.ixvizo.pfys.ui.home.sceneListAct;
import com.ixvizo.pfys.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The home tab: its lists for the chosen type, refresh, and the screens each part opens. */
public class HomeTest extends HomeScreens {

	private Phone phone;

	/**
	 * Looked up on each call from the current top activity, which must be a FragmentActivity
	 * hosting a HomeFragment.
	 */
	private View home() {
		return Phone.fragment((FragmentActivity) phone.top(), HomeFragment.class).getView();
	}

	/** Opens something from the home tab, checks what came up, and goes back. */
	private Intent opened(Class<? extends Activity> screen) {
		// Fails naming both classes when the wrong screen came up. After back, the main screen
		// must be on top again so the next tap lands on the home tab.
		assertTrue("opened " + screen.getSimpleName() + ", not " + phone.top(), screen.isInstance(phone.top()));
		Intent intent = phone.top().getIntent();
		phone.back();
		assertTrue(phone.top() instanceof MainActivity);
		return intent;
	}

	@Test
	public void theHomeTabShowsTheChosenTypeRefreshesAndOpensItsRows() {
		// Post 5 becomes hot but belongs to another type, so with type 1 stored before start it
		// must stay out of the hot list.
		server.edit(s -> s.post(5).is_hot = 1); // a hot post of another type (色斑)
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setType(1);
		phone = startHome();
		ListView list = (ListView) home().findViewById(R.id.question_list);
		ViewGroup hot = (ViewGroup) home().findViewById(R.id.hotpost_list);
		String rows = Phone.rows(list);
		assertTrue(rows, rows.contains("痘印怎么办") && rows.contains("痤疮的科学治疗") && rows.contains("护肤课堂"));
		assertFalse("only the chosen type's posts", Phone.texts(hot).contains("脸上的斑越来越多"));

		// The second news title changes on the server, and only the pull-down refresh makes it
		// appear.
		server.edit(s -> s.news.get(1).title = "防晒霜怎么选才好");
		phone.swipe(list, "down");
		ViewGroup news = (ViewGroup) home().findViewById(R.id.news_list);
		until(phone, "the refreshed news", () -> Phone.texts(news).contains("防晒霜怎么选才好"));

		// A news row opens a web view with type "news" and the URL of news id 2.
		tapRow(phone, news, "防晒霜怎么选才好");
		Intent web = opened(WebViewActivity.class);
		assertEquals("news", web.getStringExtra("type"));
		assertEquals("http://m.stub.example/h5/news/2", web.getStringExtra("url"));
		tapRow(phone, hot, "痤疮的科学治疗");
		assertEquals(3, opened(PostDetailActivity.class).getIntExtra("pid", 0));
		tapRow(phone, list, "痘印怎么办");
		assertEquals(1, opened(PostDetailActivity.class).getIntExtra("pid", 0));
		// The grid entry opens the scene list with the id "2" as a String extra.
		tapRow(phone, (ViewGroup) home().findViewById(R.id.home_doctor_gridview), "护肤课堂");
		assertEquals("2", opened(sceneListAct.class).getStringExtra("id"));
		phone.tap(home().findViewById(R.id.askquestion_tv));
		phone.pass(300);
		assertEquals("question", opened(SendPostActivity.class).getStringExtra("type"));
		phone.tap("title_more_layout");
		opened(SearchActivity.class);
		// The footer is first scrolled to, then placed so that ll_more_news's parent starts at the
		// list's top. A tap on 健康资讯 must then open no row, leaving MainActivity on top.
		int footer = list.getCount() - list.getFooterViewsCount();
		list.setSelection(footer);
		phone.pass(300);
		list.setSelectionFromTop(footer, -((View) home().findViewById(R.id.ll_more_news).getParent()).getTop());
		phone.pass(300);
		assertTrue("a tap on the footer is no row's", phone.tap("健康资讯") instanceof MainActivity);

		Activity main = phone.top();
		// title_back_layout opens ChooseAct and finishes the current main screen; 返回 returns to a
		// MainActivity.
		phone.tap("title_back_layout");
		assertTrue(phone.top() instanceof ChooseAct);
		assertTrue("the type chooser replaces the main screen", main.isFinishing());
		phone.tap("返回");
		assertTrue("返回 goes on to the main screen", phone.top() instanceof MainActivity);
	}

	@Test
	public void eachBannerOpensItsScreenWithItsId() {
		// A fourth ad, of type 7, is added. The three ads before it open a post, a doctor and a
		// goods page in that order, as the indexes tapped below show.
		server.edit(s -> {
			State.Ad web = new State.Ad();
			web.id = 4;
			web.type = 7;
			web.title = "夏季护肤";
			web.url = "http://m.stub.example/h5/news/4";
			s.ads.add(web);
		});
		phone = startHome();
		ViewPager banner = (ViewPager) phone.top().findViewById(R.id.cycle_view_pager);
		tapBanner(phone, banner, 0);
		assertEquals("the post 痘印怎么办", 1, opened(PostDetailActivity.class).getIntExtra("pid", 0));
		tapBanner(phone, banner, 1);
		assertEquals("王医生", 11, opened(DoctorDetailActivity.class).getIntExtra("pid", 0));
		tapBanner(phone, banner, 2);
		assertEquals("1", opened(SalesDetailAct.class).getStringExtra("goods_id"));
		tapBanner(phone, banner, 3);
		Intent web = opened(WebViewActivity.class);
		assertEquals("夏季护肤", web.getStringExtra("title"));
		assertEquals("http://m.stub.example/h5/news/4", web.getStringExtra("url"));
	}

	@Test
	public void theMessageBadgeShowsTheStoredUnreadCount() {
		// The stored unread count must equal the server's count for this user. Being non-zero, it
		// is shown on the tab badge.
		loginAs("13800000001");
		phone = startApp();
		String unread = PreferenceUtil.getInstance(phone.top()).getMsg_new_count();
		assertEquals(String.valueOf(server.state().unreadCount(server.state().userByPhone("13800000001"))), unread);
		TextView badge = (TextView) phone.top().findViewById(R.id.tab_msgnum_tv);
		assertTrue("the badge is shown", !"0".equals(unread) && badge.isShown());
		assertEquals(unread, badge.getText().toString());
	}

	@Test
	public void choosingATypeStoresItTellsTheServerAndReloadsTheTabs() {
		// Choosing 敏感肌 stores type 2 both locally and on the server user, renames the title, and
		// reloads both the home list and the circle list.
		phone = startLoggedIn("13800000001");
		phone.tap("首页");
		phone.tap("title_back_layout");
		String types = Phone.rows((android.widget.AdapterView<?>) phone.find("gridview"));
		assertTrue(types, types.contains("痘痘") && types.contains("皮炎湿疹"));
		phone.tap("敏感肌");
		phone.tap("确定");
		assertTrue(phone.top() instanceof MainActivity);
		// The extra answered call lets the requests of every tab finish before their lists are
		// read.
		until(phone, "the home page", () -> ((ViewGroup) phone.top().findViewById(R.id.news_list)).getChildCount() > 0);
		phone.answered();
		assertEquals(2, PreferenceUtil.getInstance(phone.top()).getType());
		assertEquals(2, server.state().userByPhone("13800000001").sick_type);
		assertEquals("敏感肌", ((TextView) phone.find("main_title_back_iv")).getText().toString());
		assertFalse("the home tab shows the new type", Phone.rows((ListView) home().findViewById(R.id.question_list)).contains("痘印怎么办"));
		String circle = Phone.rows((ListView) Phone.fragment((FragmentActivity) phone.top(), CircleFragment.class).getView()
				.findViewById(R.id.circle_list));
		assertTrue(circle, circle.contains("泛红") && !circle.contains("我的祛痘日记"));
	}

	@Test
	public void aServerErrorShowsTheErrorPageUntilReloadedAndNoNetworkOnlyATip() {
		// A null ad makes the home request fail, which shows the error page. Removing it and
		// reloading brings the rows back.
		server.edit(s -> s.ads.add(null));
		phone = startApp();
		until(phone, "the error page", () -> phone.find("reload_btn") != null);
		assertTrue(phone.screen(), phone.find("服务器异常，请稍后再试") != null);
		server.edit(s -> s.ads.remove(null));
		phone.tap("reload_btn");
		ListView list = (ListView) phone.find("question_list");
		until(phone, "the home page", () -> Phone.rows(list).contains("痘印怎么办"));
		// With no network a refresh only toasts the network tip and keeps the shown rows.
		Device.noNetwork();
		phone.swipe(list, "down");
		until(phone, "the network tip", () -> "网络连接失败，请检查网络".equals(toast()));
		assertTrue("the shown page stays", Phone.rows(list).contains("痘印怎么办"));
	}

	@Test
	public void aTypeWithNothingShowsTheEmptyPage() {
		// With scenes, news, ads and posts all cleared, the home tab shows the empty text.
		server.edit(s -> {
			s.scenes.clear();
			s.news.clear();
			s.ads.clear();
			s.posts.clear();
		});
		phone = startApp();
		until(phone, "the empty page", () -> phone.find("没有找到相应内容") != null);
	}
}
