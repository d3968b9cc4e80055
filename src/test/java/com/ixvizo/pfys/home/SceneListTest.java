/*
 * Opens a scene's news list from the home grid and checks paging, the banner, a sub-category
 * filter with refresh, and the empty page. Ten extra news items are seeded before home starts, so
 * the first page is full and a shorter second page ends with the no-more toast.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.home.sceneListAct;

import org.junit.Test;

/** A scene's news list (sceneListAct), opened from the home tab's scene grid. */
public class SceneListTest extends HomeScreens {

	/**
	 * Reads the title bar of whichever activity is on top.
	 */
	private static String title(Phone phone) {
		return ((TextView) phone.find("main_title_tv")).getText().toString();
	}

	@Test
	public void aSceneListsItsNewsWithItsBannerSubCategoriesRefreshAndMore() {
		addNews(10, 1, 5, "痘痘护理小贴士");
		Phone phone = startHome();
		tapRow(phone, (ViewGroup) phone.find("home_doctor_gridview"), "资讯");
		assertTrue(phone.top() instanceof sceneListAct);
		ListView list = (ListView) phone.find("question_list");
		until(phone, "the first page", () -> Phone.count(list) == 10);
		assertEquals("资讯", title(phone));
		more(list);
		until(phone, "the last page", () -> Phone.count(list) == 13);
		assertEquals("已无更多数据！", toast());

		// The first banner page opens a web page whose url extra is news 1 under the H5 host.
		tapBanner(phone, (ViewPager) phone.top().findViewById(R.id.cycle_view_pager), 0);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("http://m.stub.example/h5/news/1", phone.top().getIntent().getStringExtra("url"));
		phone.back();

		// The sub-category narrows the list to one row; the title edited on the server shows only
		// after the pull-down refresh.
		phone.tap("防晒");
		until(phone, "the sub-category's news", () -> Phone.count(list) == 1);
		// news.get(1) is the second item in the server's list, and the row showing its new title
		// opens /news/2.
		server.edit(s -> s.news.get(1).title = "防晒霜怎么选才好");
		phone.swipe(list, "down");
		until(phone, "the refreshed news", () -> Phone.rows(list).contains("防晒霜怎么选才好"));
		tapRow(phone, list, "防晒霜怎么选才好");
		Intent web = phone.top().getIntent();
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("news", web.getStringExtra("type"));
		assertEquals("http://m.stub.example/h5/news/2", web.getStringExtra("url"));
	}

	@Test
	public void aSceneWithoutNewsShowsTheEmptyPage() {
		Phone phone = startHome();
		// This scene has no news, so the screen shows its empty notice instead of rows.
		tapRow(phone, (ViewGroup) phone.find("home_doctor_gridview"), "皮肤百科");
		assertTrue(phone.top() instanceof sceneListAct);
		until(phone, "the empty page", () -> phone.find("empty_notice_tv") != null);
	}
}
