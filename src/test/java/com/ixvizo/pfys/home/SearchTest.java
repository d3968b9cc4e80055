/*
 * Searches posts from the home tab and doctors from the doctor tab, checking hot words, history,
 * paging, taps on results and the empty result. Both tests open search with the title bar's more
 * button. search types a key into the box and submits it with enter. results and count read
 * circle_list on the top activity, so they follow whichever screen is showing.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.home.SearchActivity;

import org.junit.Test;


/** Searching posts (from the home tab) and doctors (from the doctor tab). */
public class SearchTest extends HomeScreens {

	private Phone phone;

	/**
	 * Typing alone starts no search; enter on the same field sends the query.
	 */
	private void search(String key) {
		phone.type("search_context_et", key);
		phone.enter("search_context_et");
	}

	private ListView results() {
		return (ListView) phone.top().findViewById(com.ixvizo.pfys.R.id.circle_list);
	}

	private int count() {
		return Phone.count(results());
	}

	@Test
	public void searchingPostsShowsHotWordsAndHistoryPagesOpensAndClearsTheHistory() {
		addPosts(11, 101, "痘痘护理问题");
		phone = startLoggedIn("13800000001");
		phone.tap("首页");
		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof SearchActivity);
		// History and hot words arrive after the screen opens, so the test waits for both sections
		// before reading the guide text.
		until(phone, "the history and hot words", () -> phone.find("history_ll") != null && phone.find("hot_ll") != null);
		String guide = Phone.texts(phone.find("search_guide_ll"));
		assertTrue(guide, guide.contains("痘印") && guide.contains("敏感肌") && guide.contains("祛斑"));

		// A history entry runs as a search of its own, filling the results with posts such as
		// 痘印怎么办.
		tapRow(phone, (ViewGroup) phone.find("history_list"), "痘印");
		until(phone, "the history's results", () -> count() > 0 && Phone.rows(results()).contains("痘印怎么办"));
		search("痘痘护理");
		until(phone, "the first page", () -> count() == 10);
		more(results());
		until(phone, "the last page", () -> count() == 11);
		assertEquals("已无更多数据！", toast());
		// Post 11 appears only on the second page; its pid is checked against the server's title,
		// so the row must open the matching post.
		tapRow(phone, results(), "痘痘护理问题11");
		assertTrue(phone.top() instanceof PostDetailActivity);
		int pid = phone.top().getIntent().getIntExtra("pid", 0);
		assertEquals("痘痘护理问题11", server.state().post(pid).title);
		phone.back();
		// Repeating the search after back starts again at ten rows instead of adding to the eleven
		// shown before.
		search("痘痘护理");
		until(phone, "the first page of a new search", () -> count() == 10);
		more(results());
		until(phone, "its last page", () -> count() == 11);

		phone.tap("clear_et_iv");
		phone.tap("clear_history_iv");
		until(phone, "the history to go", () -> phone.find("history_ll") == null);
		assertEquals("清空成功", toast());
		// After the clear, the server keeps no type 1 history entry for user 1.
		assertTrue(server.state().search_history.stream().noneMatch(k -> k.uid == 1 && k.type == 1));
	}

	@Test
	public void searchingDoctorsPagesAndOpensTheDoctor() {
		server.edit(s -> {
			// Ten extra doctors, ids 101 to 110, join user 11's hospital; searching 医生 then gives
			// 14 rows over two pages.
			for (int i = 1; i <= 10; i++) {
				addDoctor(s, 100 + i, "皮肤科医生" + i, s.user(11).doctor.hospital_id);
			}
		});
		phone = startApp();
		phone.tap("医生");
		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof SearchActivity);
		assertEquals("输入医生、医院名或擅长项目", ((EditText) phone.find("search_context_et")).getHint().toString());
		until(phone, "the hot words", () -> phone.find("痤疮") != null);
		search("医生");
		until(phone, "the first page", () -> count() == 10);
		more(results());
		until(phone, "the last page", () -> count() == 14);
		tapRow(phone, results(), "王医生");
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		// 王医生 is user 11, and that id arrives as the pid extra.
		assertEquals(11, phone.top().getIntent().getIntExtra("pid", 0));
		phone.back();

		search("没有这个医生");
		until(phone, "the empty result", () -> phone.find("抱歉，没有找到与“没有这个医生”相关的结果") != null);
	}
}
