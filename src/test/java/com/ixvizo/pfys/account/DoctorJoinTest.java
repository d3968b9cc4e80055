/*
 * Drives the doctor application form on a simulated phone and checks the toasts that block an
 * incomplete submission, then the record the server stores. Each test reaches the form from the
 * personal tab, fills the five text fields and both photo slots, and submits through submit. The
 * form refuses empty text before it checks for a credentials photo, and checks that photo before
 * the licence photo, so the steps must follow that order.
 */
package com.ixvizo.pfys.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;

import org.junit.Test;

import stubserver.State;

/** A doctor's application: the form, the credentials and licence photos, the checks before sending. */
public class DoctorJoinTest extends AccountTestBase {

	/**
	 * Scrolls 提交 into sight before tapping it. Every submission in these tests goes through this
	 * helper.
	 */
	private static void submit(Phone phone) {
		phone.scroll("提交");
		phone.tap("提交");
	}

	@Test
	public void aDoctorSendsTheFormWithBothPhotos() {
		Phone phone = loggedIn("13800000002");
		phone.scroll("邀请医生加入");
		phone.tap("邀请医生加入");
		assertTrue(phone.top() instanceof DoctorJoinActivity);
		submit(phone);
		assertEquals("内容不能为空", toast());
		enter(phone, "doctor_name", "赵医生");
		enter(phone, "doctor_post", "主治医师");
		enter(phone, "doctor_hospital", "示例医院");
		enter(phone, "doctor_desc", "皮肤科");
		enter(phone, "doctor_introduce", "擅长痤疮");
		submit(phone);
		assertEquals("证件照不能为空！", toast());

		Device.gallery("licence.jpg");
		phone.scroll("credentials_iv");
		phone.tap("credentials_iv");
		phone.tap("拍照");
		Device.takePhoto(phone);
		// The slot's delete button appears only once its photo is in place, so the test waits for
		// it before submitting.
		until(phone, "the credentials uploaded", () -> phone.find("credentials_delete_bt") != null);
		submit(phone);
		assertEquals("胸牌/执照不能为空！", toast());
		phone.tap("license_iv");
		phone.tap("从相册选择");
		pick(phone, 0);
		until(phone, "the licence uploaded", () -> phone.find("license_delete_bt") != null);

		submit(phone);
		until(phone, "the main screen", () -> phone.top() instanceof MainActivity);
		assertEquals("提交成功，请等待审核", toast());
		State.DoctorApply a = server.state().doctor_applies.get(0);
		// One joined string checks all five text fields and the uid. The uid is 2, the user logged
		// in with 13800000002.
		assertEquals("赵医生/主治医师/示例医院/皮肤科/擅长痤疮/2", a.name + "/" + a.position + "/" + a.hospital + "/"
				+ a.description + "/" + a.selfdesc + "/" + a.uid);
		// Uploads are numbered in arrival order: the camera photo for the credentials came first
		// (1.jpg) and the licence picked from the gallery came second (2.jpg).
		assertEquals("upload/1.jpg", a.self_img);
		assertEquals("upload/2.jpg", a.license_img);
	}

	@Test
	public void aDeletedPhotoIsAskedForAgainAndARefusalIsShown() {
		loginAs("13900000012");
		Phone phone = personalTab();
		phone.scroll("邀请医生加入");
		phone.tap("邀请医生加入");
		Device.gallery("a.jpg");
		for (String slot : new String[] { "credentials_iv", "license_iv" }) {
			phone.tap(slot);
			phone.tap("从相册选择");
			pick(phone, 0);
		}
		until(phone, "both uploaded", () -> phone.find("license_delete_bt") != null && phone.find("credentials_delete_bt") != null);
		for (String field : new String[] { "doctor_name", "doctor_post", "doctor_hospital", "doctor_desc", "doctor_introduce" })
			enter(phone, field, "李");
		// Deleting the uploaded credentials photo empties the slot again, so the filled form is
		// refused with the credentials message.
		phone.tap("credentials_delete_bt");
		submit(phone);
		assertEquals("证件照不能为空！", toast());
		phone.tap("credentials_iv");
		phone.tap("从相册选择");
		pick(phone, 0);
		until(phone, "uploaded again", () -> phone.find("credentials_delete_bt") != null);
		submit(phone);
		// This user's application reaches the server and is refused with 您已是认证医生, and the form
		// stays on top.
		until(phone, "the server's answer", () -> "您已是认证医生".equals(toast()));
		assertTrue(phone.top() instanceof DoctorJoinActivity);
	}
}
