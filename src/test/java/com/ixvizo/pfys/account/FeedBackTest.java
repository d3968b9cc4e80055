/*
 * Exercises the feedback thread, post 6 in the server state, opened from settings. The tests cover
 * paging through its floors, praise, replies to a floor or to a comment under it, photo and voice
 * replies, sharing and the author and tag links, and a thread whose post is hidden. Helpers seed
 * extra floors with server.edit before the screen opens, find a floor's row by list position, and
 * send a reply and then wait for it to show. Afterwards the tests read the server state to check
 * what the app posted.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.circle.CategoryPostListActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.FeedBackActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** The feedback thread: its floors page by page, praise, replies with text, photos or voice, sharing. */
public class FeedBackTest extends AccountTestBase {

	/** The feedback thread, opened from 我的 → 设置 → 意见反馈 by a logged-in user. */
	private Phone feedback(String number) {
		Phone phone = loggedIn(number);
		phone.scroll("设置");
		phone.tap("设置");
		phone.tap("意见反馈");
		assertTrue(phone.top() instanceof FeedBackActivity);
		// Gives the thread's first load time to arrive before the tests read the list.
		phone.pass(500);
		return phone;
	}

	private static ListView list(Phone phone) {
		return (ListView) phone.top().findViewById(R.id.post_detail_list);
	}

	/** The views of floor n (from 0), scrolled into sight. */
	private static View floor(Phone phone, int n) {
		ListView list = list(phone);
		// Floor n sits at list position n + 2 because two rows come before the floors. getChildAt
		// counts from the first visible row, so the first visible position is subtracted: with
		// position 2 first in sight, floor 0 is child 0.
		list.setSelection(n + 2);
		phone.pass(200);
		return list.getChildAt(n + 2 - list.getFirstVisiblePosition());
	}

	/** Taps a view in a row and lets the screen settle. */
	private static void tap(Phone phone, View view) {
		phone.tap(view);
		phone.pass(300);
	}

	/** Floors by user 2 on the feedback thread, after the seeded one. */
	private void moreFloors(int count) {
		// Each added floor belongs to post 6 and user 2 and takes the next free id. Storeys start
		// at 2, after the seeded floor, so count 6 adds 建议2 to 建议7 on storeys 2 to 7.
		server.edit(s -> {
			for (int i = 0; i < count; i++) {
				State.Reply r = new State.Reply();
				r.id = State.nextId(s.replies);
				r.post_id = 6;
				r.uid = 2;
				r.content = "建议" + (i + 2);
				r.storey = i + 2;
				r.cdate = "2024-03-02 10:00:0" + i;
				s.replies.add(r);
			}
		});
	}

	/** Types a reply in the open composer and sends it; waits for the thread to reload. */
	private void send(Phone phone, String text) {
		phone.type("et_sendmessage", text);
		phone.tap("发送");
		// Waits for the typed text to appear among the list's rows, and only then checks the
		// success toast.
		until(phone, "the reply shown", () -> Phone.rows(list(phone)).contains(text));
		assertEquals("发表成功", toast());
	}

	@Test
	public void theThreadLoadsMoreAndAFloorIsPraised() {
		moreFloors(6);
		Phone phone = feedback("13800000001");
		String rows = Phone.rows(list(phone));
		assertTrue(rows, rows.contains("欢迎在这里留下您对凡肤医生的意见和建议。") && rows.contains("希望增加夜间模式。"));
		// The first page ends before 建议6, so the last added floors need the next page.
		assertTrue(rows, rows.contains("建议5") && !rows.contains("建议6"));
		ListView all = list(phone);
		// Scrolls half a screen at a time until the last row is in sight, so that the 查看更多 footer
		// can be tapped.
		while (all.getLastVisiblePosition() < all.getCount() - 1) {
			all.scrollListBy(all.getHeight() / 2);
			phone.pass(100);
		}
		phone.tap("查看更多");
		until(phone, "the next page", () -> Phone.rows(list(phone)).contains("建议7"));
		// The second page brings the remaining floors and the app reports that nothing more is
		// left.
		assertEquals("已无更多数据！", toast());

		tap(phone, floor(phone, 0).findViewById(R.id.post_reply_praise));
		until(phone, "the praise counted", () -> "点赞成功！".equals(toast()));
		assertEquals("1", Phone.texts(floor(phone, 0).findViewById(R.id.post_reply_praise_num)).trim());
		// Once praised, the button is disabled and the count shows 1. The server state records the
		// praise too.
		assertFalse(floor(phone, 0).findViewById(R.id.post_reply_praise).isEnabled());
		assertTrue(server.state().liked(1, 2, 7));
	}

	@Test
	public void aReplyWithAPickedAndATakenPhotoIsPosted() {
		Phone phone = feedback("13800000001");
		phone.tap("我要反馈");
		phone.tap("发送");
		assertEquals("输入内容不能为空", toast());
		Device.gallery("a.jpg");
		phone.tap("more_ib");
		phone.tap("相册");
		pick(phone, 0);
		phone.tap("拍照");
		Device.takePhoto(phone);
		phone.pass(200);
		// The grid holds both images, the one picked and the one taken.
		assertEquals(2, ((GridView) phone.find("reply_gvimg")).getAdapter().getCount());
		send(phone, "图片看不清");
		State.Reply r = last();
		assertEquals("图片看不清", r.content);
		assertEquals(2, r.imgs.size());
		assertEquals(1, r.uid);
		// first_reply_id 0, unlike the 7 of the comments in the next test, marks a new top-level
		// floor.
		assertEquals(0, r.first_reply_id);
	}

	/**
	 * Replies are appended to the server's list, so the newest one is its last element.
	 */
	private State.Reply last() {
		List<State.Reply> all = server.state().replies;
		return all.get(all.size() - 1);
	}

	@Test
	public void aFloorAndACommentUnderItAreAnswered() {
		// Seeds a comment by user 1 under floor 7 so that floor 0 shows one comment in its
		// ll_listview.
		server.edit(s -> {
			State.Reply c = new State.Reply();
			c.id = State.nextId(s.replies);
			c.post_id = 6;
			c.uid = 1;
			c.content = "我也想要";
			c.first_reply_id = c.to_reply_id = 7;
			c.to_uid = 2;
			c.cdate = "2024-03-02 08:00:00";
			s.replies.add(c);
		});
		int comment = last().id;
		Phone phone = feedback("13800000002");
		// The floor's reply icon addresses the floor itself, so the sent reply gets both
		// first_reply_id and to_reply_id set to 7.
		tap(phone, floor(phone, 0).findViewById(R.id.reply_reply_iv));
		assertEquals("回复阿强", ((EditText) phone.find("et_sendmessage")).getHint().toString());
		send(phone, "补充一下");
		State.Reply toFloor = last();
		assertEquals(7, toFloor.first_reply_id);
		assertEquals(7, toFloor.to_reply_id);

		// Tapping the first comment under the floor addresses that comment's author, user 1.
		// to_reply_id becomes the comment's id, while first_reply_id stays the floor's 7.
		tap(phone, ((ViewGroup) floor(phone, 0).findViewById(R.id.ll_listview)).getChildAt(0));
		assertEquals("回复小美", ((EditText) phone.find("et_sendmessage")).getHint().toString());
		send(phone, "已经加上了");
		State.Reply toComment = last();
		assertEquals(7, toComment.first_reply_id);
		assertEquals(comment, toComment.to_reply_id);
		assertEquals(1, toComment.to_uid);
		String row = Phone.texts(floor(phone, 0));
		assertTrue(row, row.contains("补充一下") && row.contains("已经加上了"));
	}

	@Test
	public void aVoiceReplyIsRecordedAndPosted() throws Exception {
		Phone phone = feedback("13800000001");
		phone.tap("我要反馈");
		phone.tap("voice_ib");
		// A 1500 ms hold is stored as record_sec 1 and shown as 1". The reply's content is the key
		// of its upload in the server state.
		Device.holdToTalk(phone, "voice_tv", 1500, Device.SOUND);
		until(phone, "the voice reply shown", () -> Phone.rows(list(phone)).contains("1\""));
		assertEquals("发表成功", toast());
		State.Reply r = last();
		assertEquals(1, r.is_record);
		assertEquals(1, r.record_sec);
		assertEquals(9, server.state().uploads.get(r.content).length);
	}

	@Test
	public void theThreadSharesAndOpensItsAuthorAndTag() {
		Phone phone = feedback("13800000001");
		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof ShareActivity);
		// Sharing opens ShareActivity with the thread's web address, which ends in the post id 6.
		assertEquals("http://m.appservice.example/sns/detail/6", phone.top().getIntent().getStringExtra("url"));
		ShadowDialog.getLatestDialog().cancel();
		phone.pass(300);
		assertTrue(phone.top() instanceof FeedBackActivity);
		phone.tap("post_author_name");
		assertTrue(phone.top() instanceof IxviZoDoctorDetailActivity);
		assertEquals(14, phone.top().getIntent().getIntExtra("pid", 0));
		phone.back();
		phone.tap("其它");
		assertTrue(phone.top() instanceof CategoryPostListActivity);
	}

	@Test
	public void aThreadThatIsGoneShowsNoFloors() {
		// Status 0 hides post 6, so the list shows no rows, yet the 我要反馈 button (opinion) stays
		// enabled.
		server.edit(s -> s.post(6).status = 0);
		Phone phone = feedback("13800000001");
		assertEquals(0, Phone.count(list(phone)));
		assertTrue(phone.find("opinion").isEnabled());
	}
}
