package com.ixvizo.pfys.personal;

import com.ixvizo.pfys.testing.Phone;
import org.junit.Test;

public class ScratchTest extends PersonalTestBase {
	void show(Phone phone, String what) {
		System.out.println("######## " + what);
		System.out.println(phone.screen());
	}
	@Test
	public void reply() {
		Phone phone = logInFromMine("13800000001");
		phone.tap("圈子");
		phone.pass(700);
		phone.tap("我的祛痘日记");
		phone.pass(700);
		phone.tap("comment");
		show(phone, "comment");
		phone.type("et_sendmessage", "我的新回复");
		phone.tap("发送");
		phone.pass(1000);
		show(phone, "sent");
		phone.back();
		phone.back();
		phone.tap("我的");
		open(phone, "我的问答");
		open(phone, "回复");
		show(phone, "replies");
		System.out.println(rows(phone, "doctor_list"));
	}
}
