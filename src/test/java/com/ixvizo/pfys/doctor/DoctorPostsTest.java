/*
 * Opens a doctor's article list and answered-post list from the doctor's page, and checks paging,
 * refresh, the empty result and server errors against the stub server. In the cases shown a page
 * holds ten rows: thirteen articles first show ten, then all thirteen after one load-more, which
 * ends with a no-more-data toast. State is set up with addArticles, addReply and server.edit
 * before the phone starts, and failures come from breakTable and mend.
 */
package com.ixvizo.pfys.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.doctor.DoctorPostListActivity;
import com.ixvizo.pfys.ui.doctor.DoctorReplyListActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;

import org.junit.Test;

import stubserver.State;

/** A doctor's articles (DoctorPostListActivity) and answered posts (DoctorReplyListActivity), from the doctor's page. */
public class DoctorPostsTest extends DoctorTestBase {

	/**
	 * Opens 王医生's page, taps the link named by key, and waits for the list's first page.
	 */
	private Activity openList(Phone phone, String key) {
		openDoctor(phone, "王医生");
		Activity screen = scrollAndTap(phone, key);
		answered(phone);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.circle_list);
	}

	/** Rows of the list, without the pull header and the footer. */
	private static int count(Activity screen) {
		// The adapter counts the pull header and the footer as items, so two is subtracted; ten
		// fetched rows give getCount 12.
		return list(screen).getAdapter().getCount() - 2;
	}

	@Test
	public void theArticlesPageLoadsMoreRefreshesAndOpensAnArticle() {
		// Twelve added articles plus the doctor's existing one make the 文章（13） header. 文章12 is on
		// the first page, while the older 痤疮的科学治疗 is not.
		addArticles(11, "文章", 12);
		Phone phone = doctorTab();
		Activity screen = openList(phone, "文章（13）");
		assertTrue(screen instanceof DoctorPostListActivity);
		assertEquals(10, count(screen));
		assertTrue(Phone.rows(list(screen)).contains("文章12"));
		assertFalse(Phone.rows(list(screen)).contains("痤疮的科学治疗"));

		// The second page brings the remaining three (10 + 3 = 13), and the end of data is
		// reported by a toast.
		loadMore(phone);
		assertEquals(13, count(screen));
		assertTrue(Phone.rows(list(screen)).contains("痤疮的科学治疗"));
		assertEquals("已无更多数据！", toast());

		// A refresh replaces the rows with a fresh first page, so the count falls back to ten.
		addArticles(11, "新文章", 1);
		pullDown(phone, list(screen));
		assertEquals(10, count(screen));
		assertTrue(Phone.rows(list(screen)).contains("新文章1"));
		Activity post = scrollAndTap(phone, "新文章1");
		assertTrue(post instanceof PostDetailActivity);
		// The new article is the last post in the state, so its id is the one passed as pid.
		assertEquals(server.state().posts.get(server.state().posts.size() - 1).id, post.getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void theAnswersPageLoadsMoreAndOpensAPost() {
		// Ten posts with ids 101 to 110 each get a reply from user 11. Together with the existing
		// answer that makes eleven answered posts, which pushes 痘印怎么办 to the second page.
		server.edit(s -> {
			for (int i = 1; i <= 10; i++) {
				State.Post p = new State.Post();
				p.id = 100 + i;
				p.uid = 1;
				p.type = 3;
				p.title = "问题" + i;
				p.cdate = "2024-05-01 10:00:00";
				s.posts.add(p);
			}
		});
		for (int i = 1; i <= 10; i++)
			addReply(11, 100 + i, "解答" + i);
		Phone phone = doctorTab();
		Activity screen = openList(phone, "查看更多解答");
		assertTrue(screen instanceof DoctorReplyListActivity);
		assertEquals(10, count(screen));
		assertFalse(Phone.rows(list(screen)).contains("痘印怎么办"));
		loadMore(phone);
		assertEquals(11, count(screen));
		assertTrue(Phone.rows(list(screen)).contains("痘印怎么办"));

		Activity post = scrollAndTap(phone, "问题10");
		assertTrue(post instanceof PostDetailActivity);
		// 问题10 has id 100 + 10.
		assertEquals(110, post.getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void emptyListsAndServerErrors() {
		Phone phone = doctorTab();
		openDoctor(phone, "王医生");
		// The replies are removed after the doctor's page is shown, so the link stays but the list
		// comes back empty.
		server.edit(s -> s.replies.removeIf(r -> r.uid == 11));
		scrollAndTap(phone, "查看更多解答");
		answered(phone);
		assertTrue(phone.screen(), phone.screen().contains("没有找到相应内容"));
		phone.back();

		// A broken posts table gives the error page with reload_btn; after mend, tapping it loads
		// the rows.
		breakTable(s -> s.posts);
		Activity screen = scrollAndTap(phone, "查看更多文章");
		answered(phone);
		assertTrue(phone.screen(), phone.find("reload_btn") != null);
		mend(s -> s.posts);
		phone.tap("reload_btn");
		answered(phone);
		assertTrue(Phone.rows(list(screen)).contains("痤疮的科学治疗"));

		// A refresh that fails keeps the shown rows and only toasts service_error.
		breakTable(s -> s.posts);
		pullDown(phone, list(screen));
		assertEquals(screen.getString(R.string.service_error), toast());
		assertTrue("the rows stay", Phone.rows(list(screen)).contains("痤疮的科学治疗"));
	}
}
