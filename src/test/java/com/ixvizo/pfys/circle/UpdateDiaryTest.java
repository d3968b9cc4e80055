/*
 * Tests adding an entry to one's own diary from its post page; updateScreen logs in as the diary's
 * author, opens the post and taps update_tv. Photos are uploaded when they are picked, before any
 * save, so tests count the server's uploads. serverStalled's latch holds responses back while the
 * screen acts, and it is counted down in finally so a failing step cannot leave the server
 * stalled. After a save the app returns to PostDetailActivity, and the new entry is read back as
 * the post's rec at index 2.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.ImagePagerActivity;
import com.ixvizo.pfys.ui.circle.UpdateDiaryAct;
import com.ixvizo.pfys.ui.home.PostDetailActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import stubserver.State;

/** A new entry of one's own diary, with text and photos; the diary shows it after. */
public class UpdateDiaryTest extends CircleTest {

	@Test
	public void anEntryWithTextAndPhotosShowsOnTheDiary() {
		loginAs("13800000001");
		Device.gallery("a.png", "b.png");
		Phone phone = circle();
		openPost(phone, "我的祛痘日记");
		scrollAndTap(phone, "update_tv");
		assertTrue(phone.top() instanceof UpdateDiaryAct);
		// Saving with no text is refused with a toast, and the screen stays open.
		phone.tap("title_more_layout");
		assertEquals("内容不能为空", toast());

		phone.type("diary_content_tv", "第三周，几乎没有了");
		addPhoto(phone);
		phone.tap("choose");
		int uploads = server.state().uploads.size();
		pick(phone, 2);
		// Uploads start on pick, so the server's count grows by two before any save.
		passUntil(phone, "the uploads", () -> server.state().uploads.size() == uploads + 2);
		phone.pass(300);
		phone.tap("title_more_layout");
		passUntil(phone, "the diary again", () -> phone.top() instanceof PostDetailActivity
				&& rows(phone, "post_detail_list").contains("第三周，几乎没有了"));
		assertEquals("更新成功", toast());
		assertTrue(phone.top() instanceof PostDetailActivity);
		// Index 2 is the rec this save appended to post 2.
		State.Rec rec = server.state().post(2).recs.get(2);
		assertEquals("第三周，几乎没有了", rec.content);
		assertEquals(2, rec.imgs.size());

		assertTrue(rows(phone, "post_detail_list").contains("第三周，几乎没有了"));
		// The new entry's first photo opens the pager, whose intent carries both image urls.
		tap(phone, ((GridView) near(scrollToText(phone, "第三周"), "post_gv_img")).getChildAt(0));
		assertTrue(phone.top() instanceof ImagePagerActivity);
		assertEquals(2, phone.top().getIntent().getStringArrayExtra("image_urls").length);
	}

	@Test
	public void aPhotoAddedOfflineIsShownWithANetworkErrorAndCanBeDeleted() {
		Phone phone = updateScreen("a.png");
		// With no connection the upload fails. The picked photo still shows, a network-error toast
		// appears, and the photo can be removed.
		Device.noConnection();
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 1);
		assertTrue(phone.toasts().contains("网络错误"));
		// The two children are the picked photo and the add cell; after the delete only the add
		// cell is left.
		assertEquals(2, ((GridView) phone.find("post_add_gvimg")).getChildCount());
		phone.tap("btn_delete_img");
		assertEquals(1, ((GridView) phone.find("post_add_gvimg")).getChildCount());
	}

	@Test
	public void aPhotoAddedWhileAnotherIsUploadingIsSavedOnce() throws InterruptedException {
		Phone phone = updateScreen("a.png", "b.png");
		phone.type("diary_content_tv", "第四周");
		addPhoto(phone);
		phone.tap("choose");
		// The stall starts after the album opens, so it holds only the uploads of the picks.
		CountDownLatch slowNetwork = serverStalled();
		try {
			pick(phone, 1);
			addPhoto(phone);
			phone.tap("choose");
			// The second photo is picked while the first upload is still held. After release the
			// saved entry must hold two images, with no duplicate.
			pick(phone, 1);
		} finally {
			slowNetwork.countDown();
		}
		// Save is tapped only after the latch is released and the phone has handled the held
		// responses.
		phone.answered();
		phone.tap("title_more_layout");
		passUntil(phone, "the diary again", () -> phone.top() instanceof PostDetailActivity);
		assertEquals(2, server.state().post(2).recs.get(2).imgs.size());
	}

	@Test
	public void saveWaitsUntilThePhotoIsUploaded() throws InterruptedException {
		Phone phone = updateScreen("a.png");
		phone.type("diary_content_tv", "第四周");
		addPhoto(phone);
		phone.tap("choose");
		CountDownLatch slowNetwork = serverStalled();
		try {
			pick(phone, 1);
			// Saving while the upload is held is refused with a toast. After release the same tap
			// succeeds, and the entry has one image.
			phone.tap("title_more_layout");
			assertEquals("图片未全部上传成功", toast());
		} finally {
			slowNetwork.countDown();
		}
		phone.answered();
		phone.tap("title_more_layout");
		passUntil(phone, "the diary again", () -> phone.top() instanceof PostDetailActivity);
		assertEquals(1, server.state().post(2).recs.get(2).imgs.size());
	}

	/** One's own diary's update screen, with these photos in the album. */
	private Phone updateScreen(String... photos) {
		loginAs("13800000001");
		Device.gallery(photos);
		Phone phone = circle();
		openPost(phone, "我的祛痘日记");
		scrollAndTap(phone, "update_tv");
		return phone;
	}

	@Test
	public void theUpdateButtonIsOnlyOnOnesOwnDiary() {
		loginAs("13800000002");
		Phone phone = circle();
		openPost(phone, "我的祛痘日记");
		// Scrolls to the author's header first, so a missing update_tv cannot just mean it is off
		// screen.
		phone.scroll("post_author_name");
		assertEquals(null, phone.find("update_tv"));
	}
}
