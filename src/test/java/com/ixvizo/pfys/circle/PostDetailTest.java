/*
 * Tests a post's detail page end to end against the stub server. Each test reaches the page
 * through post, which opens the circle tab and lets openPost wait until the page has loaded. It
 * then acts through the Phone helpers and checks both the screen and server.state(). Server data
 * is shaped before or during a test with server.edit, for example with extra replies, cleared
 * sessions, a changed status or a null row that provokes an error. lastReply reads the final
 * element of the server's reply list, so it holds only when the action under test added that reply
 * last.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ImagePagerActivity;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.PersonalSpace;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.AudioRecordManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.State;

/** A post's page: its replies, praise, follow, comments with photos or voice, replies to replies, links. */
public class PostDetailTest extends CircleTest {

	/** From the circle tab, the post with this title. */
	private Phone post(String title) {
		// openPost waits until the page's comment control is enabled or absent, so callers always
		// get a loaded page.
		Phone phone = circle();
		openPost(phone, title);
		return phone;
	}

	/** The newest reply on the server. */
	private State.Reply lastReply() {
		// Needs at least one reply on the server; with an empty list the get throws
		// IndexOutOfBoundsException.
		return server.state().replies.get(server.state().replies.size() - 1);
	}

	/**
	 * Scrolls to the view first, so values below the fold can be read as well. The view must be a
	 * TextView or the cast fails.
	 */
	private static String text(Phone phone, String id) {
		return ((TextView) phone.scroll(id)).getText().toString();
	}

	@Test
	public void aPostShowsItsRepliesAndLoadsMore() {
		// Adds five replies to post 1. With i from 1 to 5, the storeys run from 3 to 7 and the
		// cdate seconds from 01 to 05.
		server.edit(s -> {
			for (int i = 1; i <= 5; i++) {
				State.Reply r = new State.Reply();
				r.id = State.nextId(s.replies);
				r.post_id = 1;
				r.uid = 2;
				r.content = "第" + (i + 2) + "条回复";
				r.cdate = "2024-04-11 08:00:0" + i;
				r.storey = i + 2;
				s.replies.add(r);
			}
		});
		Phone phone = post("痘印怎么办");
		assertEquals("问答详情", text(phone, "main_title_tv"));
		assertEquals("脸上的痘好了，留下很多红色痘印，怎么才能消掉？", text(phone, "post_content"));
		String rows = rows(phone, "post_detail_list");
		assertTrue(rows, rows.contains("红色痘印可以用含烟酰胺的产品") && rows.contains("我也是这样，谢谢医生。"));
		// The first page shows only five rows. 查看更多 loads the remaining two, up to 7楼, and the
		// toast says there is no more data.
		assertEquals(5, count(phone, "post_detail_list"));

		scrollAndTap(phone, "查看更多");
		passUntil(phone, "more replies", () -> count(phone, "post_detail_list") == 7);
		assertTrue(rows(phone, "post_detail_list").contains("7楼"));
		assertEquals("已无更多数据！", toast());
	}

	@Test
	public void praiseThePostAndAReplyAndFollowThePostOnAndOff() {
		loginAs("13800000002");
		Phone phone = post("我的祛痘日记");
		// After a praise the button is disabled and its background swapped to the pressed
		// drawable, so a second tap cannot praise again.
		scrollAndTap(phone, "post_praise");
		passUntil(phone, "the praise", () -> "点赞成功！".equals(toast()));
		assertEquals("1", text(phone, "post_praise_num"));
		View praise = phone.find("post_praise");
		assertFalse(praise.isEnabled());
		assertEquals(R.drawable.praise_big_pressed, shadowOf(praise.getBackground()).getCreatedFromResId());
		assertTrue(server.state().liked(2, 1, 2));

		scrollAndTap(phone, "post_reply_praise");
		passUntil(phone, "the reply's praise", () -> "1".equals(text(phone, "post_reply_praise_num")));
		assertTrue(server.state().liked(2, 2, 4));

		// The same attention control toggles. The first tap follows, and the second unfollows and
		// removes the server's follow record.
		phone.tap("attention");
		passUntil(phone, "the follow", () -> "关注成功！".equals(toast()));
		assertTrue(server.state().follow(2, 1, 2) != null);
		phone.tap("attention");
		passUntil(phone, "the unfollow", () -> "取消成功！".equals(toast()));
		assertNull(server.state().follow(2, 1, 2));
	}

	@Test
	public void aCommentCarriesTextAndPhotosFromTheAlbumAndTheCamera() {
		loginAs("13800000002");
		Device.gallery("a.png", "b.png");
		Phone phone = post("我的祛痘日记");
		// more_ib opens the photo panel. The album adds two pictures and the camera a third, which
		// gives three cells in reply_gvimg.
		phone.tap("comment");
		phone.tap("more_ib");
		phone.tap("choose_pic_layout");
		pick(phone, 2);
		phone.tap("camera_pic_layout");
		snap(phone);
		assertEquals(3, ((GridView) phone.find("reply_gvimg")).getAdapter().getCount());
		phone.type("et_sendmessage", "我的照片");
		phone.tap("send_tv");
		// Polls the list, since the reply appears only after the uploads and the send have
		// finished.
		passUntil(phone, "the reply", () -> rows(phone, "post_detail_list").contains("我的照片"));
		assertEquals("回复成功", toast());
		State.Reply r = lastReply();
		assertEquals("我的照片", r.content);
		assertEquals(2, r.post_id);
		assertEquals(3, r.imgs.size());
		assertEquals(40, r.imgs.get(0).width);

		// The new reply is the post's second storey. Tapping its second photo opens the pager at
		// 2/3, with all three urls in the intent.
		View text = scrollToText(phone, "我的照片");
		assertEquals("2楼", ((TextView) near(text, "post_reply_storey")).getText().toString());
		tap(phone, ((GridView) near(text, "post_gv_img")).getChildAt(1));
		assertTrue(phone.top() instanceof ImagePagerActivity);
		assertEquals(3, phone.top().getIntent().getStringArrayExtra("image_urls").length);
		assertEquals("2/3", text(phone, "image_pager_indicator"));
	}

	@Test
	public void aVoiceReplyIsSentAndPlays() throws Exception {
		loginAs("13800000002");
		Phone phone = post("我的祛痘日记");
		phone.tap("comment");
		phone.tap("voice_ib");
		// These bytes are fed to the recorder as the recording. The server must store them
		// unchanged under the path that becomes the reply's content.
		byte[] sound = "#!AMR\n我的声音".getBytes(StandardCharsets.UTF_8);
		// Holds voice_tv for 1500 ms, so record_sec is at least 1.
		Device.holdToTalk(phone, "voice_tv", 1500, sound);
		passUntil(phone, "the reply", () -> "回复成功".equals(toast()) && count(phone, "post_detail_list") == 2);
		State.Reply r = lastReply();
		assertEquals(1, r.is_record);
		assertTrue(r.record_sec >= 1);
		assertArrayEquals(sound, server.state().uploads.get(r.content));

		// Robolectric's media player needs media info for a data source before it can play. The
		// duration here is taken from the reply's seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(r.record_sec * 1000, 0));
		// The row shows the length as the seconds followed by a double quote, so a record_sec of 2
		// is found by the text 2".
		View seconds = phone.scroll(r.record_sec + "\"");
		tap(phone, near(seconds, "post_reply_content"));
		waitFor("the voice plays", () -> AudioRecordManager.mMediaPlayer.isPlaying());
		// Playback uses a local copy under AudioRecord named after the uploaded file. The test
		// checks both the player's data source and that copy's bytes.
		File played = new File(Environment.getExternalStorageDirectory(), "AudioRecord/" + new File(r.content).getName());
		assertEquals(DataSource.toDataSource(played.getAbsolutePath()), shadowOf(AudioRecordManager.mMediaPlayer).getDataSource());
		assertArrayEquals(sound, Files.readAllBytes(played.toPath()));
	}

	@Test
	public void aReplyToAReplyAndToAComment() {
		loginAs("13800000001");
		Phone phone = post("痘印怎么办");
		// The reply icon beside the doctor's reply sets the hint to that author. The sent reply
		// goes under that reply (first_reply_id 1) and is addressed to its author, uid 11.
		tap(phone, near(scrollToText(phone, "红色痘印可以用"), "reply_reply_iv"));
		EditText box = (EditText) phone.find("et_sendmessage");
		assertEquals("回复王医生", box.getHint().toString());
		phone.type("et_sendmessage", "谢谢医生");
		phone.tap("send_tv");
		passUntil(phone, "the reply", () -> rows(phone, "post_detail_list").contains("小美回复王医生authenticate_doctor:谢谢医生"));
		State.Reply r = lastReply();
		assertEquals(1, r.first_reply_id);
		assertEquals(11, r.to_uid);

		// Tapping a sub-reply's text answers its writer instead. The server then records both the
		// top reply and the sub-reply being answered (to_reply_id 2).
		tap(phone, scrollToText(phone, "我也是这样"));
		assertEquals("回复阿强", box.getHint().toString());
		phone.type("et_sendmessage", "一起加油");
		phone.tap("send_tv");
		passUntil(phone, "the reply", () -> rows(phone, "post_detail_list").contains("一起加油"));
		r = lastReply();
		assertEquals(1, r.first_reply_id);
		assertEquals(2, r.to_reply_id);
		assertEquals(2, r.to_uid);
		assertTrue(rows(phone, "post_detail_list").contains("小美回复阿强:一起加油"));
	}

	@Test
	public void shareTheAuthorAndThePhotosOpenTheirScreens() {
		Phone phone = post("痘印怎么办");
		// On this page title_more_layout opens sharing, passing the post's page url and its title.
		phone.tap("title_more_layout");
		assertTrue(phone.top() instanceof ShareActivity);
		assertEquals("http://m.stub.example/h5/post/1", phone.top().getIntent().getStringExtra("url"));
		assertEquals("痘印怎么办", phone.top().getIntent().getStringExtra("title"));
		phone.back();
		tap(phone, ((GridView) phone.scroll("post_gv_img")).getChildAt(0));
		assertTrue(phone.top() instanceof ImagePagerActivity);
		assertEquals("1/1", text(phone, "image_pager_indicator"));
		phone.back();
		// Two backs are needed: one leaves the pager and one the post page, which returns to the
		// circle list for the next openPost.
		phone.back();

		openPost(phone, "脸上的斑越来越多");
		// The author's name opens a personal space for an ordinary user and the doctor page for a
		// doctor. Each intent carries the author's id, as uid or pid.
		scrollAndTap(phone, "post_author_name");
		assertTrue(phone.top() instanceof PersonalSpace);
		assertEquals("2", phone.top().getIntent().getStringExtra("uid"));
		phone.back();
		phone.back();
		openPost(phone, "痤疮的科学治疗");
		scrollAndTap(phone, "post_author_name");
		assertTrue(phone.top() instanceof DoctorDetailActivity);
		assertEquals(11, phone.top().getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void anEmptyCommentAFailedUploadAndALostNetworkAreRefused() {
		loginAs("13800000002");
		Device.gallery("a.png");
		Phone phone = post("我的祛痘日记");
		phone.tap("comment");
		// An empty box is refused with a toast before anything is sent.
		phone.tap("send_tv");
		assertEquals("输入内容不能为空", toast());

		int replies = server.state().replies.size();
		phone.tap("more_ib");
		phone.tap("choose_pic_layout");
		pick(phone, 1);
		phone.type("et_sendmessage", "我的照片");
		// Clearing the sessions makes the photo upload fail, so the server's reply count stays the
		// same.
		server.edit(s -> s.sessions.clear());
		phone.tap("send_tv");
		passUntil(phone, "the refusal", () -> "上传失败！".equals(toast()));
		assertEquals(replies, server.state().replies.size());

		// No polling here: a fixed 500 ms pass is used, so the network-error toast must appear
		// within it.
		Device.noNetwork();
		phone.tap("send_tv");
		phone.pass(500);
		assertEquals("网络错误", toast());
	}

	@Test
	public void loggedOutPraiseFollowAndCommentAskToLogIn() {
		Phone phone = post("我的祛痘日记");
		int praises = server.state().praises.size(), follows = server.state().follows.size();
		// Each guarded control opens the code login screen when no one is logged in. back returns
		// to the post for the next control.
		for (String button : new String[] { "attention", "comment", "post_praise", "reply_reply_iv" }) {
			scrollAndTap(phone, button);
			assertTrue(button, phone.top() instanceof VerificationCodeLoginActivity);
			phone.back();
		}
		// None of the taps left a praise or a follow on the server.
		assertEquals(praises, server.state().praises.size());
		assertEquals(follows, server.state().follows.size());
	}

	@Test
	public void aRemovedPostShowsTheEmptyPageAndAServerErrorTheErrorPage() {
		Phone phone = circle();
		// Post 2's status is set to 0 before it is opened, and its page then shows the
		// empty-content page.
		server.edit(s -> s.post(2).status = 0);
		openPost(phone, "我的祛痘日记");
		assertTrue(phone.screen(), phone.find("没有找到相应内容") != null);
		phone.back();
		// A null reply row is the server error here. Opening post 1 then shows the error page with
		// reload_btn.
		server.edit(s -> s.replies.add(null));
		openPost(phone, "痘印怎么办");
		assertTrue(phone.screen(), phone.find("reload_btn") != null);
	}
}
