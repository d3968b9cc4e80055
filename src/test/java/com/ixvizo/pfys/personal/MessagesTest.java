/*
 * Checks the my-messages screen and the system notes for logged-in users. Each test seeds the
 * server directly or through postAs requests made as another user, then logs in on the mine tab
 * and opens the screen. The first test answers a reply by text and by voice and checks that the
 * server stored each with the right recipient. The second taps each kind of message and checks the
 * intent it started. The third pages the notes and clears them.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.bargain.ServiceActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.MyMsgActivity;
import com.ixvizo.pfys.ui.personal.SystemNotesActivity;

import org.junit.Test;

import stubserver.State;

/** My messages (MyMsgActivity): what others did to my posts and replies, answering them, clearing; system notes. */
public class MessagesTest extends PersonalTestBase {

	@Test
	public void aReplyToMyCommentShowsAndIAnswerItWithTextAndWithVoice() throws Exception {
		// User 13800000002 replies to reply 3 under user 1's post 1, which gives user 1 a message
		// showing the replier's name and the post's title.
		postAs("13800000002", "/post/reply", "post_id", "1", "post_uid", "1", "first_reply_id", "3", "to_reply_id", "3",
				"to_uid", "1", "is_record", "0", "content", "不客气，一起加油");
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "消息");
		View row = rowShowing(phone, "circle_list", "不客气，一起加油");
		assertTrue(Phone.texts(row).contains("阿强\n"));
		assertTrue(Phone.texts(row).contains("痘印怎么办"));

		// The row's reply icon opens the input with the sender's name in its hint.
		phone.tap(row.findViewById(R.id.item_reply_iv));
		phone.pass(300);
		assertEquals("回复阿强", ((EditText) phone.find("et_sendmessage")).getHint().toString());
		phone.type("et_sendmessage", "谢谢你");
		phone.tap("发送");
		phone.pass(700);
		State.Reply mine = last(server.state().replies);
		assertEquals("谢谢你", mine.content);
		// The answer is addressed to user 2, and the newest message on the server goes to user 2
		// as well.
		assertEquals(2, mine.to_uid);
		assertEquals(2, last(server.state().messages).uid);

		row = rowShowing(phone, "circle_list", "不客气，一起加油");
		phone.tap(row.findViewById(R.id.item_reply_iv));
		// voice_ib switches the input to hold-to-talk; holding voice_tv for 1500 ms sends a reply
		// stored with is_record 1.
		phone.tap("voice_ib");
		Device.holdToTalk(phone, "voice_tv", 1500, Device.SOUND);
		phone.pass(700);
		assertEquals("上传成功！", toast());
		mine = last(server.state().replies);
		assertEquals(1, mine.is_record);
		assertEquals(2, mine.to_uid);

		// Tapping the row body, not its reply icon, opens the post itself.
		phone.tap(rowShowing(phone, "circle_list", "不客气，一起加油"));
		phone.pass(300);
		assertTrue(phone.top() instanceof PostDetailActivity);
		assertEquals(1, phone.top().getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void eachKindOfMessageOpensItsScreenTheListPagesOnAndClears() {
		// The five type 6 tips are added before the other messages, and 小贴士1 is expected only
		// after loading more.
		server.edit(s -> {
			for (int i = 1; i <= 5; i++)
				message(s, 6, 0, State.H5 + "tips/" + i, "小贴士" + i);
		});
		// The two likes, each sent as a different user, become the first two rows tapped below.
		postAs("13800000001", "/post/like", "obj_id", "3", "obj_type", "1");
		postAs("13800000002", "/post/like", "obj_id", "1", "obj_type", "2");
		server.edit(s -> {
			message(s, 5, 1, "", "光子嫩肤福利");
			message(s, 5, 3, "", "春季福利");
			message(s, 6, 0, State.H5 + "news/1", "护肤小课堂");
			// Type 5 messages carry an act_id and type 7 an obj_id; the table below expects act 1
			// to open goods "2", act 3 to open act/3, and obj_id 3 to open goods "3".
			message(s, 7, 0, "", "面膜上新").obj_id = 3;
		});
		Phone phone = loggedInOnMine("13900000011");
		open(phone, "消息");
		// Each entry holds the row text, the activity expected, the extra's key and its value. Int
		// pids and string goods ids are compared as the Bundle holds them, so the value types
		// matter.
		Object[][] kinds = { { "赞了你的文章", DoctorDetailActivity.class, "pid", 11 },
				{ "赞了你的评论", PostDetailActivity.class, "pid", 1 }, { "光子嫩肤福利", ServiceActivity.class, "goods_id", "2" },
				{ "春季福利", WebViewActivity.class, "url", State.H5 + "act/3" },
				{ "护肤小课堂", WebViewActivity.class, "url", State.H5 + "news/1" },
				{ "面膜上新", SalesDetailAct.class, "goods_id", "3" } };
		for (Object[] kind : kinds) {
			phone.tap(rowShowing(phone, "circle_list", (String) kind[0]));
			phone.pass(300);
			// Reads the last intent the phone recorded as started, rather than the top activity.
			Intent opened = phone.started.get(phone.started.size() - 1);
			assertEquals(kind[0].toString(), ((Class<?>) kind[1]).getName(), opened.getComponent().getClassName());
			assertEquals(kind[0].toString(), kind[3], opened.getExtras().get((String) kind[2]));
			phone.back();
			assertTrue(phone.top() instanceof MyMsgActivity);
		}
		// This seeded reply lies past the first page and shows only after loading more.
		assertFalse(seen(phone, "circle_list").contains("我也是这样，谢谢医生。"));
		loadMore(phone);
		String rows = seen(phone, "circle_list");
		assertTrue(rows.contains("我也是这样，谢谢医生。") && rows.contains("小贴士1"));

		phone.tap("清空");
		phone.pass(500);
		assertEquals("清空成功", toast());
		// After clearing, only the pull header's text may remain in the list.
		assertEquals("", seen(phone, "circle_list").replace("下拉刷新\n", ""));
		phone.back();
		open(phone, "消息");
		// Reopening the screen shows the empty notice, which shows the clear reached the server.
		assertEquals("没有找到相应内容", shown(phone, "empty_notice_tv"));
	}

	@Test
	public void systemNotesShowAndClear() {
		server.edit(s -> {
			for (int i = 1; i <= 10; i++) {
				State.SysNote n = new State.SysNote();
				n.id = State.nextId(s.sys_notes);
				n.uid = 1;
				n.content = "通知" + i;
				n.cdate = State.now();
				s.sys_notes.add(n);
			}
		});
		Phone phone = loggedInOnMine("13800000001");
		phone.launch(SystemNotesActivity.class);
		phone.pass(500);
		String notes = seen(phone, "circle_list");
		assertTrue(notes.contains("通知1\n"));
		assertFalse(notes.contains("您的订单已发货"));
		// Notes that existed before the ten new ones appear only on the second page.
		loadMore(phone);
		notes = seen(phone, "circle_list");
		assertTrue(notes.contains("您的订单已发货，请注意查收。") && notes.contains("欢迎来到"));
		// indexOf equals lastIndexOf only when 通知10 appears once, so the second page repeats
		// nothing from the first.
		assertEquals("each note once", notes.indexOf("通知10\n"), notes.lastIndexOf("通知10\n"));
		assertEquals("已无更多数据！", toast());

		phone.tap("清空");
		phone.pass(500);
		assertEquals("清空成功", toast());
		assertEquals("", seen(phone, "circle_list").replace("下拉刷新\n", ""));
		phone.back();
		// A new launch of the screen still shows no notes after the clear.
		phone.launch(SystemNotesActivity.class);
		phone.pass(500);
		assertEquals("", seen(phone, "circle_list").replace("下拉刷新\n", ""));
	}

	/** A message the server sent to 王医生 earlier: a benefit (act), a web page or a goods page. */
	private static State.Message message(State s, int type, int act, String url, String content) {
		// Each message goes to uid 11 with the next free id. act fills act_id, and an empty url is
		// used for the kinds that open a native screen.
		State.Message m = new State.Message();
		m.id = State.nextId(s.messages);
		m.uid = 11;
		m.type = type;
		m.act_id = act;
		m.url = url;
		m.content = content;
		m.cdate = State.now();
		s.messages.add(m);
		return m;
	}

	/**
	 * Callers use this only after something was added, since an empty list would throw.
	 */
	private static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}
}
