package com.ixvizo.pfys.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;


import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;

import java.util.List;

import stubserver.State;

/** What the doctor tests share: the way to a doctor's page, scrolling and pulling lists through Phone, the state they add. */
abstract class DoctorTestBase extends BackendTest {

	/** From the start: the 医生 tab, its list loaded. */
	Phone doctorTab() {
		Phone phone = startApp();
		phone.tap("医生");
		answered(phone);
		return phone;
	}

	/** From a list of doctors: a doctor's row opens the doctor's page. */
	Activity openDoctor(Phone phone, String name) {
		phone.tap(name);
		Activity page = answered(phone);
		assertTrue(phone.screen(), page instanceof DoctorDetailActivity);
		return page;
	}

	/**
	 * Lets time pass until every request of the screen on top (its activity and its fragments) has
	 * had its answer delivered, then lets the screen settle.
	 */
	static Activity answered(Phone phone) {
		return phone.answered();
	}

	/** Scrolls the screen until something called key is shown; returns it. */
	static View scrollTo(Phone phone, String key) {
		answered(phone);
		return phone.scroll(key);
	}

	/** Scrolls to something called key and taps it. */
	static Activity scrollAndTap(Phone phone, String key) {
		phone.tap(scrollTo(phone, key));
		return phone.pass(300);
	}

	/** Scrolls to the list's end and taps its footer (查看更多), as a user loads more. */
	static Activity loadMore(Phone phone) {
		View footer = scrollTo(phone, "xlistview_footer_hint_textview");
		assertEquals("查看更多", ((android.widget.TextView) footer).getText().toString());
		phone.tap(footer);
		return answered(phone);
	}

	/** Pulls the list down from its top and lets go, as a user refreshes. */
	static Activity pullDown(Phone phone, AbsListView list) {
		list.setSelection(0);
		phone.pass(100);
		phone.swipe(list, "down");
		phone.pass(500);
		return answered(phone);
	}

	/**
	 * Adds a record that breaks the server's reading of a table, so every endpoint that reads it
	 * answers code "-1" (the server's answer to a handler failure); {@link #mend} takes it away.
	 */
	void breakTable(java.util.function.Function<State, List<?>> table) {
		server.edit(s -> table.apply(s).add(0, null));
	}

	void mend(java.util.function.Function<State, List<?>> table) {
		server.edit(s -> table.apply(s).remove(null));
	}

	/** n articles by a user, the newest last, titled title1..titleN. */
	void addArticles(int uid, String title, int n) {
		server.edit(s -> {
			for (int i = 1; i <= n; i++) {
				State.Post p = new State.Post();
				p.id = State.nextId(s.posts);
				p.uid = uid;
				p.type = 3;
				p.post_type = "3";
				p.title = title + i;
				p.content = title + i + "的内容";
				p.cdate = "2024-05-01 10:00:00";
				s.posts.add(p);
			}
		});
	}

	/** A reply by a user to a post (a floor). */
	void addReply(int uid, int postId, String text) {
		server.edit(s -> {
			State.Reply r = new State.Reply();
			r.id = State.nextId(s.replies);
			r.uid = uid;
			r.post_id = postId;
			r.content = text;
			r.cdate = "2024-05-01 10:00:00";
			r.storey = s.repliesOf(postId).size() + 1;
			s.replies.add(r);
		});
	}
}
