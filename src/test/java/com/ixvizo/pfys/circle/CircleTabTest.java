/*
 * Tests the circle tab of the main screen. It covers choosing a zone through ChooseAct, the zone's
 * posts with paging and pull refresh, the "+" menu for a user and for a doctor, keeping the home
 * pager's tab after opening a post, and the empty and error pages. Server data is edited before
 * the screens open, and the list is read through CircleTest's helpers.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ChooseAct;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/** The circle tab: the posts of the chosen zone, refresh, more, the zone chooser and the "+" button. */
public class CircleTabTest extends CircleTest {

	@Test
	public void theChosenZonesPostsRefreshAndLoadMore() {
		// Ten posts of type 102 join the zone's seeded posts: 10 show on the first page and 13
		// after 查看更多.
		addPosts(10, 102, "闭口问题");
		Phone phone = circle();
		phone.tap("title_back_layout");
		assertTrue(phone.top() instanceof ChooseAct);
		phone.tap("痘痘");
		phone.tap("确定");
		assertTrue(phone.top() instanceof MainActivity);
		listed(phone, "circle_list");
		assertEquals("痘痘", ((android.widget.TextView) phone.find("main_title_back_iv")).getText().toString());
		String rows = rows(phone, "circle_list");
		assertTrue(rows, rows.contains("我的祛痘日记") && rows.contains("痘印怎么办"));
		assertFalse("another zone's post", rows.contains("脸上的斑越来越多"));
		assertEquals(10, count(phone, "circle_list"));

		scrollAndTap(phone, "查看更多");
		passUntil(phone, "more posts", () -> count(phone, "circle_list") == 13);
		assertTrue(rows(phone, "circle_list").contains("闭口问题10"));
		assertEquals("已无更多数据！", toast());

		server.edit(s -> s.post(1).title = "痘印怎么办才好");
		pull(phone, "circle_list");
		passUntil(phone, "the new title", () -> rows(phone, "circle_list").contains("痘印怎么办才好"));
		// A refresh starts over at page one, so the count drops back from 13 to 10.
		assertEquals("a refresh starts again at the first page", 10, count(phone, "circle_list"));
	}

	@Test
	public void plusAsksToLogInThenOffersAQuestionOrADiary() {
		Phone phone = circle();
		phone.tap("main_title_more_iv");
		assertTrue(phone.top() instanceof VerificationCodeLoginActivity);
		logIn(phone, "13800000002");
		phone.pass(500);
		phone.tap("main_title_more_iv");
		phone.tap("提问题");
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("提问题", ((android.widget.TextView) phone.find("main_title_tv")).getText().toString());
		phone.tap("title_back_layout");
		phone.tap("main_title_more_iv");
		phone.tap("写日记");
		assertEquals("写日记", ((android.widget.TextView) phone.find("main_title_tv")).getText().toString());
	}

	@Test
	public void theTabReachedByASwipeStaysAfterAPost() {
		Phone phone = startApp();
		phone.tap("首页");
		// Swiping left from 资讯 moves the pager to item 1. Opening a post and going back must not
		// reset it.
		android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) phone.find("content_pager");
		phone.swipe("资讯", "left");
		listed(phone, "circle_list");
		openPost(phone, "痘印怎么办");
		phone.back();
		assertEquals(1, tabs.getCurrentItem());
	}

	@Test
	public void aDoctorsPlusOpensTheArticleComposerAndHidesTheZoneChooser() {
		loginAs("13900000011");
		Phone phone = circle();
		// A doctor has no zone chooser, and "+" opens the 写文章 composer without a menu.
		assertNull(phone.find("title_back_layout"));
		phone.tap("main_title_more_iv");
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("写文章", ((android.widget.TextView) phone.find("main_title_tv")).getText().toString());
	}

	@Test
	public void aZoneWithoutPostsShowsTheEmptyPageAndAServerErrorTheReloadPage() {
		// Zone 4 has no posts, so the tab shows the empty page.
		zoneChosen(4, "皮炎湿疹");
		Phone phone = circle();
		assertTrue(phone.screen(), phone.find("没有找到相应内容") != null);

		zoneChosen(1, "痘痘");
		// A null entry in the server's posts makes the list request fail, which shows the reload
		// page. Removing the null and tapping reload brings the list back.
		server.edit(s -> s.posts.add(null));
		phone = circle();
		assertTrue(phone.screen(), phone.find("reload_btn") != null);
		server.edit(s -> s.posts.remove(null));
		phone.tap("reload_btn");
		listed(phone, "circle_list");
		assertTrue(rows(phone, "circle_list").contains("我的祛痘日记"));
	}
}
