/*
 * Tests a category's post list, reached by opening a circle post and tapping its category label.
 * It covers the list's content and first page, the more button, pull refresh, the "+" button
 * logged out and logged in, and a category with no posts. The helpers build on CircleTest's
 * circle, openPost, scrollAndTap and listed, and the list is read through its rows and its count.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.circle.CategoryPostListActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import org.junit.Test;

/** One category's posts, opened from a post's category: refresh, more, and "+" to ask in it. */
public class CategoryPostListTest extends CircleTest {

	/** From the circle tab, the post 痘印怎么办 and its category 痘印. */
	private Phone category() {
		return category(circle());
	}

	private Phone category(Phone phone) {
		openPost(phone, "痘印怎么办");
		scrollAndTap(phone, "post_type_tv");
		listed(phone, "circle_list");
		assertTrue(phone.top() instanceof CategoryPostListActivity);
		return phone;
	}

	@Test
	public void aCategoryListsItsPostsRefreshesAndLoadsMore() {
		// Ten added posts of type 101 join the seeded 痘印怎么办, giving eleven: the first page shows
		// 10 and 查看更多 brings the eleventh.
		addPosts(10, 101, "痘印问题");
		Phone phone = category();
		assertEquals("痘印", ((TextView) phone.find("main_title_tv")).getText().toString());
		String rows = rows(phone, "circle_list");
		assertTrue(rows, rows.contains("痘印怎么办"));
		assertFalse("another category's post", rows.contains("我的祛痘日记"));
		assertEquals(10, count(phone, "circle_list"));

		scrollAndTap(phone, "查看更多");
		passUntil(phone, "more posts", () -> count(phone, "circle_list") == 11);
		assertEquals("已无更多数据！", toast());

		// Retitling post 1 on the server shows that a pull refresh fetches the list again.
		server.edit(s -> s.post(1).title = "痘印怎么办才好");
		pull(phone, "circle_list");
		passUntil(phone, "the new title", () -> rows(phone, "circle_list").contains("痘印怎么办才好"));
	}

	@Test
	public void plusAsksToLogInOrOpensTheComposer() {
		Phone phone = category();
		phone.tap("main_title_more_iv");
		assertTrue(phone.top() instanceof VerificationCodeLoginActivity);

		loginAs("13800000001");
		// After loginAs, the path is walked again from the circle tab, so the new login is in
		// effect.
		phone = category();
		phone.tap("main_title_more_iv");
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("提问题", ((TextView) phone.find("main_title_tv")).getText().toString());
	}

	@Test
	public void aCategoryWithoutPostsShowsTheEmptyPage() {
		Phone phone = circle();
		openPost(phone, "痘印怎么办");
		// The post's type is changed after the post is shown, so the category list that opens
		// comes back empty and shows the empty page.
		server.edit(s -> s.post(1).type = 103);
		scrollAndTap(phone, "post_type_tv");
		listed(phone, "circle_list");
		assertTrue(phone.screen(), phone.find("没有找到相应内容") != null);
	}
}
