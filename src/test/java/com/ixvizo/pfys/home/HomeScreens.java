package com.ixvizo.pfys.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;

import java.util.function.BooleanSupplier;

import stubserver.State;

/** What the home-area tests do as a user beyond taps: ask for more, swipe a banner, tap a row. */
abstract class HomeScreens extends BackendTest {

	/** Lets time pass on the phone until the condition holds (at most 10 s). */
	static void until(Phone phone, String what, BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			phone.pass(100);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Starts the app and waits until the home tab shows its page. */
	Phone startHome() {
		Phone phone = startApp();
		until(phone, "the home page", () -> {
			View news = phone.top().findViewById(R.id.news_list);
			return news != null && ((ViewGroup) news).getChildCount() > 0;
		});
		return phone;
	}

	/** Taps the list's last row, the "查看更多" footer. */
	static void more(ListView list) {
		ListAdapter adapter = list.getAdapter();
		int last = adapter.getCount() - 1;
		list.performItemClick(adapter.getView(last, null, list), last, last);
	}

	/** Swipes a banner to its ad at index (the pager holds a copy of the last ad first) and taps it. */
	static void tapBanner(Phone phone, ViewPager pager, int index) {
		pager.setCurrentItem(index + 1, false);
		phone.pass(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				phone.tap(page);
				phone.pass(300);
				return;
			}
		}
		throw new AssertionError("no banner page shown");
	}

	/** Taps the row of a list (an adapter list, scrolled to the row, or a linear list) that shows the text. */
	static void tapRow(Phone phone, ViewGroup list, String text) {
		View row = null;
		if (list instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) list;
			for (int i = 0; i < a.getCount() && row == null; i++) {
				if (Phone.texts(a.getAdapter().getView(i, null, a)).contains(text)) {
					a.setSelection(i);
					phone.pass(100);
					row = a.getChildAt(i - a.getFirstVisiblePosition());
				}
			}
		} else {
			for (int i = 0; i < list.getChildCount() && row == null; i++) {
				if (Phone.texts(list.getChildAt(i)).contains(text)) {
					row = list.getChildAt(i);
				}
			}
		}
		if (row == null) {
			throw new AssertionError("no row shows " + text + " in\n" + Phone.texts(list));
		}
		phone.tap(row);
		phone.pass(300);
	}

	/** Adds older news of a category and sub-category, titled title1, title2, ... */
	void addNews(int count, int cid, int sid, String title) {
		server.edit(s -> {
			for (int i = 1; i <= count; i++) {
				State.News n = new State.News();
				n.id = State.nextId(s.news);
				n.cid = cid;
				n.sid = sid;
				n.title = title + i;
				n.url = "http://m.stub.example/h5/news/" + n.id;
				n.cdate = "2024-01-01 08:00:" + (10 + i);
				s.news.add(n);
			}
		});
	}
}
