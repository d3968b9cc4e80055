package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
		phone.tap(phone.scroll(text));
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

	/** The texts of each row a user sees moving through a shown list to its top, then to its end, in the list's order. */
	static String seen(Phone phone, String id) {
		ListView list = list(phone, id);
		java.util.Map<Integer, String> rows = new java.util.TreeMap<Integer, String>();
		phone.scrollUntil(row -> {
			if (row.getParent() == list)
				rows.put(list.getPositionForView(row), Phone.texts(row));
			return false;
		});
		return String.join("", rows.values());
	}

	/** The row of a shown list showing this text, scrolled into sight; null when no row shows it. */
	static View rowShowing(Phone phone, String id, String text) {
		ListView list = list(phone, id);
		return phone.scrollUntil(row -> row.getParent() == list && Phone.texts(row).contains(text));
	}

	/** Scrolls to the "查看更多" footer and taps it, as a user pages on. */
	static void loadMore(Phone phone) {
		phone.tap(phone.scroll("查看更多"));
		phone.pass(700);
	}
}
