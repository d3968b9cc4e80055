/*
 * Tests the article composer's part editor through the phone helpers of CircleTest. Each test logs
 * in, opens the composer from the circle tab's "+" and its post_article_area entry, writes parts
 * with save, and reads back the composer's part_list. save and parts work as a pair: save returns
 * only once SendPostActivity is on top again, so parts and photos always read the composer and
 * never the editor. The first test ends by publishing and checking the server's newest post, which
 * ties what the list shows to what is sent.
 */
package com.ixvizo.pfys.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.circle.EditArticlePartAct;
import com.ixvizo.pfys.ui.circle.SendPostActivity;

import org.junit.Test;

/** The parts of an article: added with text and photos, edited in place, deleted; the composer's list follows. */
public class EditArticlePartTest extends CircleTest {

	/** The parts' texts as the composer lists them. */
	private static String parts(Phone phone) {
		// Each listed text ends in a line break, so after the swap every entry, the last one
		// included, ends in a "|". A part whose own text holds a newline shows up as two entries.
		return Phone.texts(phone.find("part_list")).replace('\n', '|');
	}

	/** How many photos the composer shows under the part with this text. */
	private static int photos(Phone phone, String part) {
		// Scrolls the part's text into view and climbs from it to the nearest enclosing view that
		// holds part_img_lv, then counts that container's children. If no such container is near,
		// near throws instead of returning zero.
		return ((ViewGroup) near(phone.scroll(part), "part_img_lv")).getChildCount();
	}

	/**
	 * Must be called while the part editor is open. If the editor refuses the text and stays open,
	 * the wait fails after 300 steps of 100 ms.
	 */
	private static void save(Phone phone, String text) {
		phone.type("post_article_content", text);
		phone.tap("title_more_layout");
		passUntil(phone, "the part saved", () -> phone.top() instanceof SendPostActivity);
	}

	@Test
	public void partsAreAddedEditedInPlaceAndDeleted() {
		loginAs("13900000011");
		Device.gallery("a.png", "b.png");
		Phone phone = circle();
		phone.tap("main_title_more_iv");
		phone.tap("post_article_area");
		assertTrue(phone.top() instanceof EditArticlePartAct);
		// Saving with nothing typed keeps the editor open and only shows a toast.
		phone.tap("title_more_layout");
		assertEquals("内容不能为空", toast());
		// The first part holds a newline and quotes, so parts later lists it as two "|"-separated
		// entries.
		save(phone, "清洁\n用\"温和\"的洗面奶");

		// Each further part starts from post_article_add. This second part gets the two album
		// photos before it is saved.
		scrollAndTap(phone, "post_article_add");
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 2);
		save(phone, "防晒");
		scrollAndTap(phone, "post_article_add");
		save(phone, "多余的一段");
		assertEquals("清洁|用\"温和\"的洗面奶|防晒|多余的一段|", parts(phone));
		assertEquals(2, photos(phone, "防晒"));

		// Tapping a listed part reopens the editor with its full saved text. Saving then replaces
		// that part in place instead of appending a new one.
		tap(phone, scrollToText(phone, "清洁"));
		assertEquals("清洁\n用\"温和\"的洗面奶", ((TextView) phone.find("post_article_content")).getText().toString());
		save(phone, "先清洁");
		assertEquals("先清洁|防晒|多余的一段|", parts(phone));
		assertEquals("the next part keeps its photos", 2, photos(phone, "防晒"));

		// Opening the spare part, deleting it and going back removes it from the list without any
		// save.
		scrollAndTap(phone, "多余的一段");
		phone.tap("post_article_delete");
		phone.back();
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("先清洁|防晒|", parts(phone));

		phone.scroll("post_article_title");
		phone.type("post_article_title", "夏季护肤");
		publish(phone);
		// The last server post is the one just published. Its recs follow the composer's parts in
		// order, so the second rec carries the two photos.
		stubserver.State.Post p = server.state().posts.get(server.state().posts.size() - 1);
		assertEquals(2, p.recs.size());
		assertEquals("先清洁", p.recs.get(0).content);
		assertEquals(2, p.recs.get(1).imgs.size());
	}

	@Test
	public void aPartWrittenAfterDeletingTheEditedOneIsAddedAsNew() {
		loginAs("13900000011");
		Phone phone = circle();
		phone.tap("main_title_more_iv");
		phone.tap("post_article_area");
		save(phone, "第一段");
		scrollAndTap(phone, "post_article_add");
		save(phone, "第二段");

		// The part being edited is deleted, and the same editor is then saved. The text is added
		// as a new last part and does not take the deleted part's slot.
		scrollAndTap(phone, "第一段");
		phone.tap("post_article_delete");
		save(phone, "新的一段");
		assertEquals("第二段|新的一段|", parts(phone));
	}

	@Test
	public void photosRemovedFromAPartStayWhenLeftWithoutSaving() {
		loginAs("13900000011");
		Device.gallery("a.png", "b.png");
		Phone phone = circle();
		phone.tap("main_title_more_iv");
		phone.tap("post_article_area");
		addPhoto(phone);
		phone.tap("choose");
		pick(phone, 2);
		save(phone, "防晒");
		// Waits until the empty-article entry post_article_area is gone, which shows the part list
		// has replaced it.
		passUntil(phone, "the part listed", () -> phone.find("post_article_area") == null);

		tap(phone, scrollToText(phone, "防晒"));
		// Removes the first photo in the reopened editor. The grid then counts one photo plus the
		// add cell.
		phone.tap("btn_delete_img", 1);
		passUntil(phone, "one photo and the add cell", () -> ((GridView) phone.find("post_add_gvimg")).getAdapter().getCount() == 2);
		// Leaving with back instead of saving must discard the removal, so the composer still
		// shows both photos.
		phone.back();
		assertTrue(phone.top() instanceof SendPostActivity);
		assertEquals("the part shows the photos it will send", 2, photos(phone, "防晒"));
	}
}
