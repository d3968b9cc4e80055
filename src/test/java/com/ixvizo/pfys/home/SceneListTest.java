package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.home.sceneListAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A scene's news list (sceneListAct), opened from the home tab's scene grid. */
public class SceneListTest extends HomeScreens {

	private static int news(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String title(Phone phone) {
		return ((TextView) phone.find("main_title_tv")).getText().toString();
	}

	@Test
	public void aSceneListsItsNewsWithItsBannerSubCategoriesRefreshAndMore() {
		addNews(10, 1, 5, "痘痘护理小贴士");
		Phone phone = startApp();
		tapRow(phone, (ViewGroup) phone.find("home_doctor_gridview"), "资讯");
		phone.pass(1000);
		assertTrue(phone.top() instanceof sceneListAct);
		assertEquals("资讯", title(phone));
		ListView list = (ListView) phone.find("question_list");
		assertEquals(10, news(list));
		more(list);
		phone.pass(1000);
		assertEquals(13, news(list));
		assertEquals("已无更多数据！", ShadowToast.getTextOfLatestToast());

		tapBanner(phone, (ViewPager) phone.top().findViewById(R.id.cycle_view_pager), 0);
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("http://m.stub.example/h5/news/1", phone.top().getIntent().getStringExtra("url"));
		phone.back();

		phone.tap("防晒");
		phone.pass(1000);
		assertEquals(1, news(list));
		server.edit(s -> s.news.get(1).title = "防晒霜怎么选才好");
		pull(list);
		phone.pass(1500);
		tapRow(phone, list, "防晒霜怎么选才好");
		Intent web = phone.top().getIntent();
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("news", web.getStringExtra("type"));
		assertEquals("http://m.stub.example/h5/news/2", web.getStringExtra("url"));
	}

	@Test
	public void aSceneWithoutNewsShowsTheEmptyPage() {
		Phone phone = startApp();
		tapRow(phone, (ViewGroup) phone.find("home_doctor_gridview"), "皮肤百科");
		phone.pass(1000);
		assertTrue(phone.top() instanceof sceneListAct);
		assertTrue(phone.screen(), phone.find("empty_notice_tv") != null);
	}
}
