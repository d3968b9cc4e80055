/*
 * Tests the post composer for each kind. compose opens it from the circle tab's "+" and checks the
 * title bar. Each test then fills fields, adds photos through addPhoto with pick or snap, and
 * publishes. Checks are made on the newest server post from lastPost and on the PostDetailActivity
 * that publish leaves on top. zoneChosen stores a zone before the app starts, and the question
 * composer shows it as its category. Failures are provoked with server.edit, by clearing sessions
 * or by adding a null row.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.home.PostDetailActivity;

import org.junit.Test;

import stubserver.State;

/** The composer: questions (to all or to one doctor), diaries and articles, with photos. */
public class SendPostTest extends CircleTest {

	/** From the circle tab, "+" and the composer of this kind (提问题 or 写日记; a doctor gets 写文章 at once). */
	private Phone compose(String kind) {
		// For a doctor, "+" goes straight to the article composer, so no kind is tapped for 写文章;
		// the title-bar check still confirms the kind.
		Phone phone = circle();
		phone.tap("main_title_more_iv");
		if (!"写文章".equals(kind))
			phone.tap(kind);
		assertEquals(kind, text(phone, "main_title_tv"));
		return phone;
	}

	private static String text(Phone phone, String id) {
		return ((TextView) phone.scroll(id)).getText().toString();
	}

	/** The newest post on the server. */
	private State.Post lastPost() {
		// Needs at least one post on the server; with an empty list the get throws.
		return server.state().posts.get(server.state().posts.size() - 1);
	}

	@Test
	public void aQuestionWithPhotosFromTheAlbumOpensTheNewPost() {
		zoneChosen(1, "痘痘");
		loginAs("13800000002");
		Device.gallery("a.png", "b.png", "c.png");
		Phone phone = compose("提问题");
		assertEquals("痘痘", text(phone, "post_add_category"));
		phone.type("post_add_title", "防晒霜怎么选");
		phone.type("post_add_content", "油皮用什么防晒好？");
		// addPhoto taps the grid's last cell, and choose then opens the album.
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 2);
		assertEquals("two photos and the add cell", 3, ((GridView) phone.find("post_add_gvimg")).getAdapter().getCount());
		publish(phone);

		State.Post p = lastPost();
		// On the server post_type is a string, while type holds the zone id stored by zoneChosen.
		assertEquals("1", p.post_type);
		assertEquals(1, p.type);
		assertEquals("防晒霜怎么选", p.title);
		assertEquals(2, p.imgs.size());
		assertTrue(phone.top() instanceof PostDetailActivity);
		assertEquals(p.id, phone.top().getIntent().getIntExtra("pid", 0));
		assertEquals("油皮用什么防晒好？", text(phone, "post_content"));
		assertEquals(2, ((GridView) phone.scroll("post_gv_img")).getAdapter().getCount());
		phone.back();
		// Back from the new post lands on the circle tab, whose list is polled until the new
		// question appears.
		passUntil(phone, "the new question on the circle tab", () -> rows(phone, "circle_list").contains("防晒霜怎么选"));
	}

	@Test
	public void theAlbumAddsNinePhotosAtMost() {
		loginAs("13800000002");
		Device.gallery("1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png", "9.png", "10.png");
		Phone phone = compose("提问题");
		addPhoto(phone);
		phone.tap("choose");
		// Seven photos are added first, then three more are ticked. Seven plus three would be ten,
		// so the third tick is refused with a toast. Confirming keeps 7 + 2 = 9, and the full grid
		// shows no add cell, so the adapter counts 9.
		pick(phone, 7);
		addPhoto(phone);
		phone.tap("choose");
		for (int i = 1; i <= 3; i++)
			phone.tap("photo_item_iv", i);
		assertEquals("最多只能选择9张图片", toast());
		phone.tap("photo_confirm_btn");
		passUntil(phone, "nine photos and no add cell", () -> ((GridView) phone.scroll("post_add_gvimg")).getAdapter().getCount() == 9);
	}

	@Test
	public void aQuestionToADoctorForDoctorsOnly() {
		zoneChosen(1, "痘痘");
		loginAs("13800000002");
		// A question to a doctor starts from the doctor tab and the doctor's page, not from the
		// "+" menu.
		Phone phone = startApp();
		phone.tap("four_page_item");
		listed(phone, "doctor_list");
		scrollAndTap(phone, "王医生");
		passUntil(phone, "the doctor's page", () -> phone.top() instanceof DoctorDetailActivity);
		scrollAndTap(phone, "doctor_question");
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("向王医生医生提问", text(phone, "main_title_tv"));
		assertNull("no title to fill in", phone.find("post_add_title"));
		phone.type("post_add_content", "脸上起了很多红疹");
		// This composer has no title field. The published post carries doctor_id 11, is_doctor 1
		// and an empty title.
		phone.tap("ll_controll_visible");
		publish(phone);

		State.Post p = lastPost();
		assertEquals(11, p.doctor_id);
		assertEquals(1, p.is_doctor);
		assertEquals("", p.title);
		assertEquals("脸上起了很多红疹", text(phone, "post_content"));
	}

	@Test
	public void aDiaryWithAnActAndAPhotoFromTheCamera() {
		zoneChosen(1, "痘痘");
		loginAs("13800000002");
		Phone phone = compose("写日记");
		phone.type("post_diary_plan", "红蓝光");
		phone.type("post_diary_doctor", "王医生");
		phone.type("post_diary_hospital", "和平医院");
		phone.type("post_diary_content", "第一天，有点红");
		// post_diary_act opens the act picker. Tapping the option's text chooses it, and the
		// server stores it as act_id 1.
		phone.tap("post_diary_act");
		phone.tap("新人免费体验光子嫩肤");
		addPhoto(phone);
		// photo picks the camera from the add-photo menu, and snap waits until the shot has been
		// compressed.
		phone.tap("photo");
		snap(phone);
		publish(phone);

		State.Post p = lastPost();
		assertEquals("2", p.post_type);
		assertEquals(1, p.act_id);
		assertEquals("红蓝光", p.schema);
		// A diary's photo is stored on its first rec, not on the post.
		assertEquals(1, p.recs.get(0).imgs.size());
		assertTrue(phone.top() instanceof PostDetailActivity);
		assertEquals("新人免费体验光子嫩肤", text(phone, "act_tv"));
		assertTrue(rows(phone, "post_detail_list").contains("第一天，有点红"));
	}

	@Test
	public void anArticleNeedsATitleAndPartsAndGoesToItsCategory() {
		loginAs("13900000011");
		Device.gallery("a.png");
		Phone phone = compose("写文章");
		// Sending checks the title first and the parts after it, so each toast names the first
		// field still missing.
		phone.tap("send_btn");
		assertEquals("请填写主题", toast());
		phone.type("post_article_title", "夏季控油");
		phone.tap("post_article_category");
		phone.pass(300);
		ImageView icon = (ImageView) phone.find("type_image");
		// The category picker's icons start out as the default image. The test waits until the
		// first icon has changed before tapping 色斑.
		waitFor("the category icons", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_img);
		phone.tap("色斑");
		phone.tap("send_btn");
		assertEquals("请编辑内容", toast());

		phone.tap("post_article_area");
		phone.type("post_article_content", "第一段：清洁");
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 1);
		// Saving the part returns to the composer, which lists its text in part_content_tv.
		phone.tap("title_more_layout");
		passUntil(phone, "the part saved", () -> phone.top() instanceof SendPostActivity);
		assertEquals("第一段：清洁", text(phone, "part_content_tv"));
		publish(phone);

		State.Post p = lastPost();
		assertEquals("3", p.post_type);
		assertEquals(3, p.type);
		assertEquals(1, p.recs.get(0).imgs.size());
		assertEquals("文章详情", text(phone, "main_title_tv"));
		assertEquals("夏季控油", text(phone, "article_title_tv"));
		assertEquals("色斑", text(phone, "category_tv"));
		assertTrue(rows(phone, "post_detail_list").contains("第一段：清洁"));
	}

	@Test
	public void emptyFieldsAreRefusedWithTheCodesMessages() {
		loginAs("13800000002");
		Phone phone = compose("提问题");
		phone.tap("send_btn");
		assertEquals("内容不能为空", toast());

		// compose starts the app again from the circle tab for the diary. The diary asks for its
		// plan before its content and stays open after each refusal.
		phone = compose("写日记");
		phone.tap("send_btn");
		assertEquals("治疗方案不能为空", toast());
		phone.type("post_diary_plan", "红蓝光");
		phone.tap("send_btn");
		assertEquals("内容不能为空", toast());
		assertTrue(phone.top() instanceof SendPostActivity);
	}

	@Test
	public void aFailedUploadKeepsTheQuestionAndAServerErrorShowsTheErrorPage() {
		zoneChosen(1, "痘痘");
		loginAs("13800000002");
		Device.gallery("a.png");
		Phone phone = compose("提问题");
		phone.type("post_add_content", "油皮用什么防晒好？");
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 1);
		int posts = server.state().posts.size();
		// Cleared sessions make the photo upload fail. No post is added, and the typed content
		// stays in the field.
		server.edit(s -> s.sessions.clear());
		phone.tap("send_btn");
		passUntil(phone, "the refusal", () -> "上传失败！".equals(toast()));
		assertEquals(posts, server.state().posts.size());
		assertEquals("油皮用什么防晒好？", text(phone, "post_add_content"));

		// A null act row breaks what the diary composer loads, so opening 写日记 shows the error
		// page.
		server.edit(s -> s.acts.add(null));
		phone.back();
		phone.tap("main_title_more_iv");
		phone.tap("写日记");
		passUntil(phone, "the error page", () -> phone.find("reload_btn") != null);
	}
}
