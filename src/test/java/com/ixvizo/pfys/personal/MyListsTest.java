/*
 * Checks the lists a user reaches from the mine tab: my posts and replies, a doctor's waiting
 * questions, my diaries, and followed posts and doctors. Tests seed the server so that the item
 * under test falls past the first page, then show that it appears only after loadMore. The helpers
 * at the end add replies under post 5, taking ids from State.nextId inside one server edit.
 */
package com.ixvizo.pfys.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.MyAttentionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.State;

/** The lists of what I wrote: my posts and replies, a doctor's unanswered questions, my diaries, what I follow. */
public class MyListsTest extends PersonalTestBase {

	@Test
	public void myPostsAndRepliesShowTheReplyJustWrittenPageOnAndAVoiceReplyPlays() {
		// Ten replies by user 1, the last a 3-second voice reply, push the older replies to the
		// second page.
		addReplies(1, 10);
		Phone phone = loggedInOnMine("13800000001");
		phone.tap("圈子");
		phone.pass(700);
		openRow(phone, "circle_list", "我的祛痘日记");
		// A reply written now on the circle tab must later head the replies list.
		phone.tap("comment");
		phone.type("et_sendmessage", "我的新回复");
		phone.tap("发送");
		phone.pass(700);
		phone.back();
		phone.back();
		// New posts added after the reply push 痘印怎么办 to the second page of my questions.
		addPosts(1, "1", 0, "新问题", 10);
		phone.tap("我的");
		open(phone, "我的问答");
		assertFalse(seen(phone, "circle_list").contains("痘印怎么办"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("痘印怎么办"));
		open(phone, "回复");
		String replies = rows(phone, "doctor_list");
		// Each reply row shows its text and then the post's title.
		assertTrue(replies, replies.contains("我的新回复\n我的祛痘日记"));
		assertFalse(replies.contains("谢谢王医生！"));
		loadMore(phone);
		replies = seen(phone, "doctor_list");
		assertTrue(replies, replies.contains("谢谢王医生！"));

		// Robolectric's media player needs info for any source it plays; this gives every source a
		// 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The 3" label marks the voice reply that addReplies made last.
		View voice = rowShowing(phone, "doctor_list", "3\"");
		phone.tap(voice.findViewById(R.id.item_reply));
		ImageView playing = (ImageView) voice.findViewById(R.id.item_play_iv);
		// Playback shows as a running AnimationDrawable on the play icon.
		waitFor("the voice reply plays", () -> playing.getBackground() instanceof AnimationDrawable
				&& ((AnimationDrawable) playing.getBackground()).isRunning());
	}

	@Test
	public void aReplyToACommentQuotesTheCommentWithItsFaces() {
		State.Reply comment = new State.Reply();
		comment.content = "谢谢[微笑]";
		// The comment keeps its face code, and the reply row quotes it after 回复了:.
		addCommentAndReply(comment, "不客气");
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "我的问答");
		open(phone, "回复");
		String replies = rows(phone, "doctor_list");
		assertTrue(replies, replies.contains("回复了:谢谢[微笑]"));
	}

	@Test
	public void aTextReplyToAVoiceCommentShowsTheCommentsSeconds() {
		State.Reply comment = new State.Reply();
		comment.content = "upload/voice.amr";
		comment.is_record = 1;
		// A voice comment is shown by its length, 7", not by its file path.
		comment.record_sec = 7;
		addCommentAndReply(comment, "好的");
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "我的问答");
		open(phone, "回复");
		assertEquals("7\"", shown(phone, "voice_sec"));
	}

	@Test
	public void aDoctorsUnansweredQuestionsPageOnAndOpenTheQuestion() {
		// Six questions to user 11 set both counts to 6. Only 请问王医生2 is on the first page, and
		// 请问王医生1 comes after loading more.
		addPosts(1, "1", 11, "请问王医生", 6);
		Phone phone = loggedInOnMine("13900000011");
		assertEquals("6", shown(phone, "no_answer_num_tv"));
		open(phone, "我的问题");
		assertEquals("您有6个问题等待解答", shown(phone, "notice_tv"));
		String questions = seen(phone, "circle_list");
		assertTrue(questions.contains("请问王医生2\n"));
		assertFalse(questions.contains("请问王医生1\n"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("请问王医生1\n"));
		assertEquals("已无更多数据！", toast());
		phone.tap("请问王医生1");
		assertTrue(phone.top() instanceof PostDetailActivity);
		// The opened pid must be the id of the post at index 6 of the server's list.
		assertEquals(server.state().posts.get(6).id, phone.top().getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void myDiariesPageOnAndNoDiaryShowsTheEmptyPage() {
		addPosts(1, "2", 0, "新日记", 10);
		Phone phone = loggedInOnMine("13800000001");
		open(phone, "我的日记");
		assertFalse(seen(phone, "circle_list").contains("我的祛痘日记"));
		loadMore(phone);
		assertTrue(seen(phone, "circle_list").contains("我的祛痘日记"));
		phone.tap("我的祛痘日记");
		assertEquals(2, phone.top().getIntent().getIntExtra("pid", 0));

		// Removing every type "2" post empties the diary list, which shows once the screen is
		// opened again.
		server.edit(s -> s.posts.removeIf(p -> p.post_type.equals("2")));
		phone.back(); // closes the guide the diary's author sees
		phone.back();
		phone.back();
		open(phone, "我的日记");
		assertEquals("暂无内容", shown(phone, "empty_notice_tv"));
	}

	@Test
	public void followedPostsAndDoctorsPageOnAndAnUnfollowLeavesTheList() {
		// Eleven new doctors at hospital 1, each followed by user 1 with obj_type 2, push 王医生 to
		// the second page of followed doctors.
		server.edit(s -> {
			for (int i = 1; i <= 11; i++) {
				State.User d = addDoctor(s, 100 + i, "新医生" + i, 1);
				State.Follow f = new State.Follow();
				f.id = State.nextId(s.follows);
				f.uid = 1;
				f.obj_type = 2;
				f.obj_id = d.id;
				s.follows.add(f);
			}
		});
		Phone phone = loggedInOnMine("13800000001");
		phone.launch(MyAttentionActivity.class);
		phone.pass(700);
		assertTrue(seen(phone, "circle_list").contains("脸上的斑越来越多"));
		phone.tap("医生");
		phone.pass(700);
		assertFalse(seen(phone, "doctor_list").contains("王医生"));
		loadMore(phone);
		assertTrue(seen(phone, "doctor_list").contains("王医生"));
		phone.tap("王医生");
		phone.pass(700);
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		// On a doctor already followed, this button unfollows, so after back the list no longer
		// shows 王医生.
		phone.tap("doctor_attention");
		phone.pass(500);
		phone.back();
		phone.pass(500);
		assertTrue(phone.top() instanceof MyAttentionActivity);
		String doctors = seen(phone, "doctor_list");
		assertTrue(doctors.contains("新医生11\n"));
		assertFalse(doctors.contains("王医生"));
	}

	/** This comment by user 2 under post 5, and user 1's text reply to it. */
	void addCommentAndReply(State.Reply comment, String reply) {
		// Both ids come from State.nextId inside one edit, so the comment gets its id before the
		// reply, whose first_reply_id and to_reply_id point at it.
		server.edit(s -> {
			comment.id = State.nextId(s.replies);
			comment.post_id = 5;
			comment.uid = 2;
			s.replies.add(comment);
			State.Reply r = new State.Reply();
			r.id = State.nextId(s.replies);
			r.post_id = 5;
			r.uid = 1;
			r.content = reply;
			r.first_reply_id = r.to_reply_id = comment.id;
			s.replies.add(r);
		});
	}

	/** Replies this user wrote earlier under post 5, the newest a voice reply of 3 s. */
	void addReplies(int uid, int n) {
		server.edit(s -> {
			for (int i = 1; i <= n; i++) {
				State.Reply r = new State.Reply();
				r.id = State.nextId(s.replies);
				r.post_id = 5;
				r.uid = uid;
				r.content = "回复" + i;
				if (i == n) {
					r.is_record = 1;
					r.record_sec = 3;
					r.content = "upload/voice.amr";
					// The voice file's content is registered under its path in uploads, so
					// fetching that path returns data.
					s.uploads.put(r.content, new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
				}
				// The minute is 10 + i, so i = 1 gives 10:11:00 and i = 10 gives 10:20:00, which
				// makes the last reply, the voice one, the latest.
				r.cdate = "2024-05-01 10:" + (10 + i) + ":00";
				s.replies.add(r);
			}
		});
	}
}
