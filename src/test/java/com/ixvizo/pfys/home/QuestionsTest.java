/*
 * Drives the common-questions screens and the skin health list under Robolectric, each test
 * launching its activity directly through a new Phone. The first test seeds extra posts and pages
 * the type list to its end. It then edits a post on the server and pulls down, so the new title
 * proves a reload. Finally it opens a post and a sub-type from the same screen. The helpers read
 * the list, its row count and the title through the phone field, so open (or a test's own launch)
 * must run before them.
 */
package com.ixvizo.pfys.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.home.CommonQuestions;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.home.SkinHealthActivity;
import com.ixvizo.pfys.ui.home.TypeQuestionListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Home screens nothing in the app starts, started directly: the common questions of a type (CommonQuestions)
 * and of a sub-type, the skin health list.
 */
public class QuestionsTest extends HomeScreens {

	/**
	 * Set by open or by a test itself; every helper reads through it, so each test needs a new
	 * Phone before any lookup.
	 */
	private Phone phone;

	private ListView list() {
		return (ListView) phone.find("question_list");
	}

	private int count() {
		return Phone.count(list());
	}

	private String title() {
		return ((TextView) phone.find("main_title_tv")).getText().toString();
	}

	/**
	 * The type goes in as a string extra; the empty-page test passes "999", a type that has no
	 * questions.
	 */
	private void open(String type) {
		phone = new Phone();
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), CommonQuestions.class).putExtra("type", type));
	}

	@Test
	public void theQuestionsOfATypePageRefreshOpenAPostAndASubType() {
		addPosts(10, 101, "痘印问题");
		server.edit(s -> s.postType(101).icon = "http://img.stub.example/img/type/101.png");
		open("1");
		assertEquals("皮肤常识", title());
		// The list shows 10 rows, then 13 after loading more, and the end-of-data toast follows
		// that shorter page.
		until(phone, "the first page", () -> count() == 10);
		more(list());
		until(phone, "the last page", () -> count() == 13);
		assertEquals("已无更多数据！", toast());
		// Changing the title only on the server after the list loaded tells a real reload apart
		// from the rows already shown.
		server.edit(s -> s.post(3).title = "痤疮的科学治疗方法");
		phone.swipe(list(), "down");
		until(phone, "the refreshed list", () -> Phone.rows(list()).contains("痤疮的科学治疗方法"));
		tapRow(phone, list(), "痤疮的科学治疗方法");
		assertTrue(phone.top() instanceof PostDetailActivity);
		assertEquals(3, phone.top().getIntent().getIntExtra("pid", 0));
		phone.back();

		ViewGroup types = (ViewGroup) phone.top().findViewById(R.id.home_question_gridview);
		ImageView icon = (ImageView) types.getChildAt(0).findViewById(R.id.type_image);
		// Waits until the first sub-type's image no longer comes from default_img, which shows its
		// icon was loaded in place of the placeholder.
		until(phone, "the sub-type's icon, not the placeholder",
				() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_img);
		tapRow(phone, types, "痘印");
		assertTrue(phone.top() instanceof TypeQuestionListActivity);
		assertEquals("痘印常识", title());
		until(phone, "the first page", () -> count() == 10);
		more(list());
		// The sub-type's list also shows 10 rows and then 11 after more; the extra row, 痘印怎么办,
		// then opens as post 1.
		until(phone, "痘印怎么办 and ten more", () -> count() == 11);
		tapRow(phone, list(), "痘印怎么办");
		assertEquals(1, phone.top().getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void aTypeWithoutQuestionsShowsTheEmptyPage() {
		open("999");
		until(phone, "the empty page", () -> phone.find("没有找到相应内容") != null);
	}

	@Test
	public void theSkinHealthListShowsAndItsPullLetsGo() {
		phone = new Phone();
		phone.launch(SkinHealthActivity.class);
		String rows = Phone.rows((AdapterView<?>) phone.find("skin_health_mlv"));
		assertTrue(rows, rows.contains("001天魁星呼保义宋江") && rows.contains("008天威星双鞭呼延灼"));
		ViewGroup scroll = (ViewGroup) phone.find("skin_health_scrollview");
		View header = scroll.getChildAt(0);
		// All events share one timestamp. A down at y 100 and twenty moves, 40 px apart up to y
		// 900, pull the header open far enough for its release text.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 140; y <= 900; y += 40) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Time passes before each check so that the header's height and text reflect the events
		// just sent.
		phone.pass(100);
		assertTrue(header.getHeight() > 0 && Phone.texts(header).contains("松开刷新"));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		phone.pass(100);
		// After the up, the header collapses to zero height, and the list keeps its rows.
		assertEquals("the header goes back", 0, header.getHeight());
		assertTrue(Phone.rows((AdapterView<?>) phone.find("skin_health_mlv")).contains("001天魁星呼保义宋江"));
	}
}
