package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.home.PostDetailActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * What the circle tests do as a user beyond taps: scroll to a view, pull a list, pick pictures, take a
 * photo, hold to talk.
 */
abstract class CircleTest extends BackendTest {

	/** The phone's storage is mounted (the camera and the album need it); its album is empty. */
	@Before
	public void phoneWithStorage() {
		Device.gallery();
	}

	/** Starts the app and opens the circle tab. */
	Phone circle() {
		Phone phone = startApp();
		phone.tap("second_page_item");
		listed(phone, "circle_list");
		return phone;
	}

	/** Lets time pass, 100 ms at a time, until the condition holds. */
	static void passUntil(Phone phone, String what, BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			phone.pass(100);
		assertTrue("waited for " + what + "\n" + phone.screen(), condition.getAsBoolean());
	}

	/** Waits until the top screen's list with this id name got its first answer (rows, or an empty or error page instead). */
	static void listed(Phone phone, String list) {
		passUntil(phone, list, () -> {
			AdapterView<?> view = (AdapterView<?>) phone.top().findViewById(
					phone.top().getResources().getIdentifier(list, "id", phone.top().getPackageName()));
			return view == null || !view.isShown() || view.getAdapter() != null;
		});
		phone.pass(200);
	}

	/** Taps a post in a list and waits for its page to get its first answer. */
	static void openPost(Phone phone, String title) {
		scrollAndTap(phone, title);
		passUntil(phone, "the post " + title, () -> {
			View comment = phone.top().findViewById(com.ixvizo.pfys.R.id.comment);
			return phone.top() instanceof PostDetailActivity && (comment == null || comment.isEnabled());
		});
		phone.pass(200);
	}

	/** Sends what the composer holds and waits until the new post's page has loaded. */
	static void publish(Phone phone) {
		phone.tap("send_btn");
		passUntil(phone, "the new post's page", () -> phone.top() instanceof PostDetailActivity
				&& phone.top().findViewById(com.ixvizo.pfys.R.id.comment).isEnabled());
		phone.pass(200);
	}

	/** The pictures the app has compressed for upload so far (its temp folder). */
	private static int compressed() {
		String[] files = new File(Environment.getExternalStorageDirectory(), "temp").list();
		return files == null ? 0 : files.length;
	}

	/** An earlier run chose this zone (as ChooseAct stores it). */
	static void zoneChosen(int id, String title) {
		com.ixvizo.pfys.utils.PreferenceUtil prefs = com.ixvizo.pfys.utils.PreferenceUtil
				.getInstance(RuntimeEnvironment.getApplication());
		prefs.setType(id);
		prefs.setTitle(title);
	}

	/** In the album the app opened: ticks the first count pictures and confirms. */
	static void pick(Phone phone, int count) {
		for (int i = 1; i <= count; i++) {
			phone.tap("photo_item_iv", i);
		}
		int before = compressed();
		phone.tap("photo_confirm_btn");
		passUntil(phone, "the pictures compressed", () -> compressed() >= before + count);
		phone.pass(300);
	}

	/** The camera the app opened takes a picture, and the app compresses it. */
	static void snap(Phone phone) {
		int before = compressed();
		Device.takePhoto(phone);
		passUntil(phone, "the photo compressed", () -> compressed() > before);
		phone.pass(300);
	}

	/** Taps the photo grid's last cell (the add cell), which offers the camera and the album. */
	static void addPhoto(Phone phone) {
		GridView grid = (GridView) phone.scroll("post_add_gvimg");
		tap(phone, grid.getChildAt(grid.getChildCount() - 1));
		phone.pass(700);
	}

	/** Scrolls the screen until a text that holds this part is shown. */
	static View scrollToText(Phone phone, String part) {
		View found = phone.scrollUntil(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part));
		assertTrue("nothing to scroll to: " + part + "\n" + phone.screen(), found != null);
		return found;
	}

	/** Scrolls to a view by id name or text and taps it. */
	static void scrollAndTap(Phone phone, String key) {
		tap(phone, phone.scroll(key));
	}

	/** Taps a view and lets the screen settle, as {@link Phone#tap(String)} does. */
	static void tap(Phone phone, View view) {
		phone.tap(view);
		phone.pass(300);
	}

	/** The view with this id name inside the row (or other view) around a view. */
	static View near(View view, String id) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			View found = v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()));
			if (found != null)
				return found;
		}
		throw new AssertionError("no " + id + " near " + view);
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(Phone phone, String list) {
		((AbsListView) phone.find(list)).setSelection(0);
		phone.pass(100);
		phone.swipe(list, "down");
	}

	/** The texts of the rows of the list with this id name on the screen. */
	static String rows(Phone phone, String list) {
		return Phone.rows((AdapterView<?>) phone.find(list));
	}

	/** How many rows of data (not headers or footers) the list with this id name holds. */
	static int count(Phone phone, String list) {
		return Phone.count((AdapterView<?>) phone.find(list));
	}
}
