package com.ixvizo.pfys.shop;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvizo.pfys.testing.Phone;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the shop's screens that Phone has no word for: pull, scroll to the end, a row. */
final class Shop {

	private Shop() {
	}

	/** Drags a list down from its top by a finger and lets go. */
	static void pull(Phone phone, View list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		phone.pass(300);
	}

	/** Swipes a view from right to left by a finger. */
	static void swipeLeft(Phone phone, View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float from = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * from / 12, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from / 6, y, 0));
		phone.pass(600);
	}

	/** Scrolls a list to its end and taps its "查看更多" footer. */
	static void loadMore(Phone phone, ListView list) {
		ShadowToast.reset();
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		phone.pass(200);
		phone.tap("查看更多");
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

	/** Scrolls the view with this id name on the top screen into sight, as a finger would. */
	static void scrollTo(Phone phone, String idName) {
		View view = phone.top().findViewById(phone.top().getResources().getIdentifier(idName, "id", phone.top().getPackageName()));
		if (view == null)
			throw new AssertionError("no view " + idName);
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		phone.pass(100);
	}

	/** Chooses a payment method on the pay screen (scrolled to it) and confirms; the answers arrive. */
	static void pay(Phone phone, String method) {
		ShadowToast.reset();
		scrollTo(phone, "bottom_ll");
		if (method != null)
			phone.tap(method);
		phone.tap("确认支付");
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
