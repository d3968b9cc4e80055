/*
 * Tests the profile editor reached from the personal space. It checks the values loaded from the
 * server, avatar uploads from the camera and the gallery, saving name and sex, a doctor's age
 * picker, and the refusals for an empty name or a lost session. The edit helper waits until the
 * name field is filled, because the profile's data arrives after the screen opens. Uploads are
 * counted in the server state, so each avatar change is awaited before the next step.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.circle.SelectPhotoActivity;
import com.ixvizo.pfys.ui.personal.PersonalInformation;
import com.ixvizo.pfys.ui.personal.PersonalSpace;

import org.junit.Test;

import stubserver.State;

/** The profile page: name, sex, age, phone, address line, and the avatar from the camera or the gallery. */
public class ProfileTest extends AccountTestBase {

	/** 我的 → 个人信息 (the user's space) → its edit button. */
	private Phone profile(Phone phone) {
		phone.tap("个人信息");
		phone.pass(500);
		return edit(phone);
	}

	/** The space's edit button: the profile. */
	private Phone edit(Phone phone) {
		assertTrue(phone.top() instanceof PersonalSpace);
		phone.tap("编辑");
		// The activity can be on top before its data loads, so the wait also requires a non-empty
		// name.
		until(phone, "the profile", () -> phone.top() instanceof PersonalInformation
				&& !text(phone.top(), R.id.info_name_tv).isEmpty());
		return phone;
	}

	@Test
	public void theProfileLoadsAndItsEditsAndAvatarAreSaved() {
		Phone phone = profile(loggedIn("13800000001"));
		assertEquals("小美", text(phone.top(), R.id.info_name_tv));
		assertTrue(((RadioButton) phone.find("info_sex_g")).isChecked());
		assertEquals("20-25岁", text(phone.top(), R.id.info_age_sp));
		assertEquals("13800000001", text(phone.top(), R.id.info_iphone_tv));
		assertEquals("小美,13800000001\n北京市北京市朝阳区示例小区1号楼", text(phone.top(), R.id.infor_address_tv));

		Device.gallery("a.jpg", "b.jpg");
		phone.tap("tiezi_author_iv");
		phone.tap("拍照");
		Device.takePhoto(phone);
		// The camera photo is upload 1. The gallery pick at index 1 becomes upload 2, and saving
		// keeps the latest one as the avatar, State.IMG + upload/2.jpg.
		until(phone, "the camera photo uploaded", () -> server.state().uploads.size() == 1);
		phone.tap("tiezi_author_iv");
		phone.tap("从相册选择");
		assertTrue(phone.top() instanceof SelectPhotoActivity);
		pick(phone, 1);
		assertTrue(phone.top() instanceof PersonalInformation);
		until(phone, "the picked photo uploaded", () -> server.state().uploads.size() == 2);

		phone.type("info_name_tv", "小美美");
		phone.tap("男");
		phone.tap("保存");
		until(phone, "the profile saved", () -> phone.top() instanceof PersonalSpace);
		State.User u = server.state().user(1);
		assertEquals("小美美", u.name);
		// Choosing 男 is stored as sex "1", and reopening the profile checks info_sex_b.
		assertEquals("1", u.sex);
		assertEquals("the picked photo", State.IMG + "upload/2.jpg", u.avatar);
		edit(phone);
		assertEquals("小美美", text(phone.top(), R.id.info_name_tv));
		assertTrue(((RadioButton) phone.find("info_sex_b")).isChecked());
	}

	@Test
	public void aDoctorOpensTheProfileStraightAndPicksAnAge() {
		// For doctor user 11, 个人信息 opens the profile directly, without the personal space or its
		// more icon, and change_bt saves it.
		Phone phone = loggedIn("13900000011");
		phone.tap("个人信息");
		until(phone, "the profile", () -> phone.top() instanceof PersonalInformation
				&& !text(phone.top(), R.id.info_name_tv).isEmpty());
		assertTrue(phone.find("main_title_more_iv") == null);
		phone.tap("info_age_sp");
		phone.tap("30-35岁");
		assertEquals("30-35岁", text(phone.top(), R.id.info_age_sp));
		phone.tap("change_bt");
		until(phone, "the profile saved", () -> !(phone.top() instanceof PersonalInformation));
		assertEquals("30-35岁", server.state().user(11).age);
	}

	@Test
	public void anEmptyNameIsRefusedAndALostSessionShowsTheError() {
		Phone phone = profile(loggedIn("13800000001"));
		// A single space counts as an empty name, so the save is refused and the server keeps 小美.
		phone.type("info_name_tv", " ");
		phone.tap("保存");
		assertEquals("昵称不能为空.", toast());
		assertEquals("小美", server.state().user(1).name);
		phone.back();
		// Clearing every session makes the next profile load fail, so the error page shows the
		// service_error text with a reload button.
		server.edit(s -> s.sessions.clear());
		phone.tap("编辑");
		until(phone, "the error page", () -> phone.find("reload_btn") != null);
		assertEquals(phone.top().getString(R.string.service_error), text(phone.top(), R.id.error_notice_tv));
	}
}
