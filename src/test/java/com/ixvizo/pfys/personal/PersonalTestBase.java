package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import stubserver.State;

/** What the personal tab's tests share: another user's requests, the texts of a list, load more, scrolling a row into sight. */
abstract class PersonalTestBase extends BackendTest {

	/**
	 * Posts this user wrote earlier (newest last written), titled prefix + 1..n; post_type "1" question,
	 * "2" diary; questions go to the doctor doctorId (0 none).
	 */
	void addPosts(int uid, String postType, int doctorId, String prefix, int n) {
		server.edit(s -> {
			for (int i = 1; i <= n; i++) {
				State.Post p = new State.Post();
				p.id = State.nextId(s.posts);
				p.uid = uid;
				p.type = 101;
				p.post_type = postType;
				p.doctor_id = doctorId;
				p.title = prefix + i;
				p.content = prefix + i;
				p.cdate = "2024-05-01 10:" + (10 + i) + ":00";
				s.posts.add(p);
			}
		});
	}

	/**
	 * What another user does on another phone: a POST of form fields (name, value, ...) to an endpoint,
	 * as the app sends it, in that user's session; returns the answer.
	 */
	String postAs(String number, String path, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2)
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path)
					.openConnection(Proxy.NO_PROXY);
			c.setRequestMethod("POST");
			c.setRequestProperty("Cookie", server.openSession(number));
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens a screen from the row or button with this text or id name (scrolled into sight first) and lets it load. */
	static Activity open(Phone phone, String text) {
		reveal(phone, text);
		phone.tap(text);
		return phone.pass(700);
	}

	/** The text of the view with this id name on the top screen, scrolled into sight or not; null when it is not shown. */
	static String shown(Phone phone, String id) {
		Activity top = phone.top();
		View v = top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
		return v == null || !v.isShown() ? null : ((TextView) v).getText().toString();
	}

	/** Taps the row of a shown list showing this text (moved into sight) and lets what it opens load. */
	static Activity openRow(Phone phone, String list, String text) {
		View row = rowShowing(phone, list, text);
		if (row == null)
			throw new AssertionError("no row shows " + text + "\n" + seen(phone, list));
		phone.tap(row);
		return phone.pass(700);
	}

	/** The shown list view with this id name on the top screen. */
	static ListView list(Phone phone, String id) {
		View v = phone.find(id);
		assertTrue("no list " + id + "\n" + phone.screen(), v instanceof ListView);
		return (ListView) v;
	}

	/** The texts of the rows of a shown list. */
	static String rows(Phone phone, String id) {
		return Phone.rows(list(phone, id));
	}

	/** The texts a user sees moving through a shown list from its top to its end (a row may show twice). */
	static String seen(Phone phone, String id) {
		StringBuilder out = new StringBuilder();
		scrollThrough(phone, id, row -> {
			out.append(Phone.texts(row));
			return false;
		});
		return out.toString();
	}

	/** The row of a shown list showing this text, scrolled into sight; null when no row shows it. */
	static View rowShowing(Phone phone, String id, String text) {
		View[] found = new View[1];
		scrollThrough(phone, id, row -> {
			found[0] = Phone.texts(row).contains(text) ? row : null;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Moves through a list from its top to its end, a screenful at a time (by its selection, which
	 * stays put when the list lays itself out again), handing each shown row to the visitor until it
	 * answers true.
	 */
	private static void scrollThrough(Phone phone, String id, Predicate<View> visitor) {
		ListView list = list(phone, id);
		for (int position = 0; position < list.getCount();) {
			list.setSelection(position);
			phone.pass(100);
			for (int c = 0; c < list.getChildCount(); c++)
				if (visitor.test(list.getChildAt(c)))
					return;
			if (list.getLastVisiblePosition() >= list.getCount() - 1)
				return;
			position = Math.max(position + 1, list.getLastVisiblePosition());
		}
	}

	/** Scrolls a list to its end and taps its "查看更多" footer, as a user pages on. */
	static void loadMore(Phone phone, String id) {
		ListView list = list(phone, id);
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			phone.pass(100);
		}
		phone.tap("查看更多");
		phone.pass(700);
	}

	/** Scrolls the view with this text or id name into sight, when a scroll view or list holds it below the fold. */
	static void reveal(Phone phone, String text) {
		View v = findAny(phone.top().getWindow().getDecorView(), text);
		if (v == null)
			return;
		int top = 0;
		for (View c = v; c.getParent() instanceof View; top += c.getTop(), c = (View) c.getParent()) {
			View p = (View) c.getParent();
			if (p instanceof ScrollView) {
				((ScrollView) p).scrollTo(0, top + c.getTop());
				break;
			}
			if (p instanceof ListView) {
				((ListView) p).setSelectionFromTop(((ListView) p).getPositionForView(c), -top);
				break;
			}
		}
		phone.pass(100);
	}

	private static View findAny(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (text.equals(Phone.idName(view)) || view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findAny(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
