package com.ixvizo.pfys.shop;

import android.view.View;
import android.widget.ListView;

import com.ixvizo.pfys.testing.Phone;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the shop's screens that Phone has no word for: load more, a row, pay. */
final class Shop {

	private Shop() {
	}

	/** Scrolls to the list's "查看更多" footer and taps it. */
	static void loadMore(Phone phone) {
		ShadowToast.reset();
		phone.tap(phone.scroll("查看更多"));
		phone.pass(500);
	}

	/** Taps the data row at an index (0 the first row below the headers), scrolled into view. */
	static void tapRow(Phone phone, ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.setSelection(position);
		phone.pass(200);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			throw new AssertionError("row " + index + " is not shown");
		phone.tap(row);
		phone.pass(300);
	}

	/** Chooses a payment method on the pay screen (scrolled to it) and confirms; the answers arrive. */
	static void pay(Phone phone, String method) {
		ShadowToast.reset();
		if (method != null)
			phone.tap(phone.scroll(method));
		phone.tap(phone.scroll("确认支付"));
		phone.pass(1000);
	}

	/** The back key on the share sheet: it closes, and its screen with it. */
	static void closeShare(Phone phone) {
		ShadowDialog.getLatestDialog().onBackPressed();
		phone.pass(300);
	}

	/** Taps the first data row of a list that shows this text (once it has come), scrolled into view. */
	static void tapRow(Phone phone, ListView list, String text) {
		for (int wait = 0; wait < 50; wait++, phone.pass(100)) {
			android.widget.Adapter a = list.getAdapter();
			for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
				if (Phone.texts(a.getView(i, null, list)).contains(text)) {
					tapRow(phone, list, i - list.getHeaderViewsCount());
					return;
				}
			}
		}
		throw new AssertionError("no row shows " + text + ":\n" + Phone.rows(list));
	}

	/** Taps the view with this id name or text once it is shown (its page has loaded). */
	static void tapWhenShown(Phone phone, String key) {
		for (int wait = 0; wait < 50 && phone.find(key) == null; wait++)
			phone.pass(100);
		phone.tap(key);
	}

	/** Every text of the top screen that is not GONE, wherever it is scrolled. */
	static String page(Phone phone) {
		return Phone.texts(phone.top().getWindow().getDecorView());
	}
}
