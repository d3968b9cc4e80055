/*
 * Tests a user's space, opened from a circle post for someone else's space or from 个人信息 for one's
 * own. The tests cover the posts and diaries tabs, the once-a-day wish, the follow toggle and its
 * fan count, paging after addPosts seeds extra questions, and a load more tapped while the server
 * is stalled. They also cover the fans and follows lists with their toggle buttons, and the empty
 * fans message. The private follow helper writes follow records straight into the state, so a test
 * sets up who follows what before the phone starts.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.personal.AttentionAct;
import com.ixvizo.pfys.ui.personal.FansAct;
import com.ixvizo.pfys.ui.personal.PersonalInformation;
import com.ixvizo.pfys.ui.personal.PersonalSpace;

import org.junit.Test;

import stubserver.State;

/** A user's space (PersonalSpace): posts and diaries, wishes, following; the follows and fans lists. */
public class SpaceTest extends PersonalTestBase {

	@Test
	public void anotherUsersSpaceShowsHerPostsAndDiariesTakesAWishAndAFollow() {
		// User 2 opens the author of user 1's diary post, so the space shown is user 1's (小美的空间).
		Phone phone = loggedInOnMine("13800000002");
		phone.tap("圈子");
		phone.pass(700);
		phone.tap("我的祛痘日记");
		open(phone, "ll_author_post");
		assertTrue(phone.top() instanceof PersonalSpace);
		assertEquals("小美的空间", shown(phone, "main_title_tv"));
		assertTrue(rows(phone, "mListview").contains("痘印怎么办"));
		open(phone, "日记");
		// The diaries tab must list user 1's diary, not one belonging to the viewer.
		assertTrue("her diaries, not mine", rows(phone, "mListview").contains("我的祛痘日记"));

		assertEquals("已收到1人祝福", shown(phone, "wishcount_tv"));
		phone.tap("送祝福");
		// waitFor polls because the wish is sent in the background; the count goes from 1 to 2.
		waitFor("the wish counted", () -> "已收到2人祝福".equals(shown(phone, "wishcount_tv")));
		assertEquals("祝福已送出", toast());
		phone.tap("送祝福");
		// A second wish on the same day is refused with that toast.
		waitFor("the second wish refused", () -> "今天已经送过祝福了".equals(toast()));

		assertEquals("已关注", shown(phone, "attention_tv"));
		phone.tap("attention_tv");
		waitFor("unfollowed", () -> "+关注".equals(shown(phone, "attention_tv")));
		// Unfollowing drops her fans from 1 to 0; the label and the count are separated by a tab
		// character.
		assertEquals("粉丝\t0", shown(phone, "be_follow_tv"));
		phone.tap("attention_tv");
		waitFor("followed again", () -> "已关注".equals(shown(phone, "attention_tv")));
		assertEquals("粉丝\t1", shown(phone, "be_follow_tv"));
	}

	@Test
	public void mySpacePagesOnAndOpensMyProfileFollowsAndFans() {
		// Ten questions by user 1 fill the first page of her space, so the older seeded post 痘印怎么办
		// appears only after loadMore.
		addPosts(1, "1", 0, "新问题", 10);
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "个人信息");
		assertEquals("我的空间", shown(phone, "main_title_tv"));
		assertEquals("no wish or follow bar in my own space", null, shown(phone, "send_wish_tv"));
		// The trailing newline keeps 新问题1 from matching 新问题10.
		assertTrue(rows(phone, "mListview").contains("新问题1\n"));
		assertFalse(rows(phone, "mListview").contains("痘印怎么办"));
		loadMore(phone);
		assertTrue(seen(phone, "mListview").contains("痘印怎么办"));
		assertEquals("已无更多数据！", toast());
		// Past the last page, the "no more data" toast shows and the 查看更多 footer is gone, so find
		// returns null.
		assertEquals(null, phone.find("查看更多"));

		Object[][] entries = { { "编辑", PersonalInformation.class }, { "follow_tv", AttentionAct.class },
				{ "be_follow_tv", FansAct.class } };
		for (Object[] entry : entries) {
			open(phone, (String) entry[0]);
			assertEquals(entry[1], phone.top().getClass());
			phone.back();
		}
	}

	@Test
	public void aLoadMoreOnTheDiariesBeforeTheyArriveWaitsForThem() throws InterruptedException {
		addPosts(1, "1", 0, "新问题", 10);
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "个人信息");
		// The diaries tab and load more are both tapped while the server is stalled, so load more
		// fires before the first page of diaries has arrived.
		CountDownLatch slowNetwork = serverStalled();
		try {
			phone.tap(phone.scroll("日记"));
			phone.pass(300);
			loadMore(phone);
		} finally {
			// Counting down in finally releases the server even if a tap throws, so the wait below
			// and any later test are not left blocked.
			slowNetwork.countDown();
		}
		waitFor("the diaries", () -> rows(phone, "mListview").contains("我的祛痘日记"));
	}

	@Test
	public void myFollowsAndFansListWhomIFollowAndTheirButtonsToggle() {
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "个人信息");
		open(phone, "be_follow_tv");
		assertTrue(phone.top() instanceof FansAct);
		assertEquals("我的粉丝", shown(phone, "main_title_tv"));
		// A fan's row reads name, gender and button, joined by newlines; this fan is not yet
		// followed back.
		assertTrue(rows(phone, "circle_list").contains("阿强\n男\n+关注"));
		phone.tap("+关注");
		phone.pass(500);
		assertTrue(rows(phone, "circle_list").contains("已关注"));
		phone.back();
		// Following that fan back raises my follow count to 3.
		assertEquals("关注\t3", shown(phone, "follow_tv"));

		open(phone, "follow_tv");
		assertEquals("我的关注", shown(phone, "main_title_tv"));
		assertTrue(rows(phone, "circle_list").contains("脸上的斑越来越多"));
		open(phone, "关注的人");
		String people = rows(phone, "circle_list");
		// In the followed people list, 阿强 comes before 王医生 and is not at index 0, so some text
		// comes before him.
		assertTrue(people, people.indexOf("阿强") < people.indexOf("王医生") && people.indexOf("阿强") > 0);
		phone.tap("已关注");
		phone.pass(500);
		assertTrue(rows(phone, "circle_list").contains("+关注"));
		// The server no longer finds the follow after the tap, so the unfollow reached the server
		// and did not just change the button.
		assertEquals(null, server.state().follow(1, 2, 2));
		phone.tap("+关注");
		phone.pass(500);
		assertFalse(rows(phone, "circle_list").contains("+关注"));
	}

	@Test
	public void followedPostsPageOnAndNoFansSaysSo() {
		// Five new questions, and user 2 follows user 1 and each of them.
		addPosts(1, "1", 0, "新问题", 5);
		server.edit(s -> {
			follow(s, 2, 1, 1);
			// For ids from size-4 to size, get(id - 1) reads indices size-5 to size-1, which are
			// the five posts addPosts just appended.
			for (int id = s.posts.size() - 4; id <= s.posts.size(); id++)
				follow(s, 2, 1, s.posts.get(id - 1).id);
		});
		Phone phone = loggedInOnMine("13800000002");
		open(phone, "关注");
		assertTrue(rows(phone, "circle_list").contains("新问题1\n"));
		assertFalse(rows(phone, "circle_list").contains("痘印怎么办"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("痘印怎么办"));
		assertEquals("已无更多数据！", toast());
		phone.back();

		open(phone, "个人信息");
		open(phone, "be_follow_tv");
		// User 2 has no fans, so opening the fans list toasts 没有找到相应内容.
		assertEquals("没有找到相应内容", toast());
	}

	/**
	 * Appends a follow of objId, of kind objType, by uid, using the state's next id.
	 */
	private static void follow(State s, int uid, int objType, int objId) {
		State.Follow f = new State.Follow();
		f.id = State.nextId(s.follows);
		f.uid = uid;
		f.obj_type = objType;
		f.obj_id = objId;
		s.follows.add(f);
	}
}
