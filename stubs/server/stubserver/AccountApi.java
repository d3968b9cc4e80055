/*
 * Part of the stand-in for the app's backend server: the account area (login, registration, password,
 * bind phone, logout, profile, address, doctor join). Sessions: every login-like answer carries one
 * Set-Cookie (sid=...); later calls are known by that cookie in the app's cookie header.
 */
package stubserver;

import org.json.JSONObject;

import stubserver.State.DoctorApply;
import stubserver.State.PostType;
import stubserver.State.User;

final class AccountApi {

	/** The points task of the first login of a day. */
	static final int TASK_DAILY_LOGIN = 7;
	static final int TASK_BIND_PHONE = 3;
	static final int TASK_PROFILE = 5;
	static final int TASK_INVITE = 8;
	/** login/get_code types: registration and password recovery (RegisterActivity's "type" extra). */
	static final String CODE_REGISTER = "8";
	static final String CODE_RECOVER = "9";

	private AccountApi() {
	}

	static void register(Router r) {
		// StartActivity and BaseFragment send a third segment (the zone, or 0); PersonalFragment sends none.
		r.on("/login/auto_login/{uuid}/{uid}/{type}", AccountApi::autoLogin);
		r.on("/login/auto_login/{uuid}/{uid}", AccountApi::autoLogin);
		r.on("/user/update_sick_type", AccountApi::updateSickType);
		r.on("/login/login_in", AccountApi::loginIn);
		r.on("/login/get_code", AccountApi::getCode);
		r.on("/login/code_login", AccountApi::codeLogin);
		r.on("/login/reg", AccountApi::register);
		r.on("/login/forget_pwd", AccountApi::forgetPwd);
		r.on("/login/out", AccountApi::logout);
		r.on("/user/update_pwd", AccountApi::updatePwd);
		r.on("/user/get_bind_code", AccountApi::getBindCode);
		r.on("/user/bind", AccountApi::bind);
		r.on("/user/get_profile", AccountApi::profile);
		r.on("/user/update_profile", AccountApi::updateProfile);
		r.on("/user/update_avatar", AccountApi::updateAvatar);
		r.on("/user/update_address", AccountApi::updateAddress);
		r.on("/user/doctor_enter_v160", AccountApi::doctorEnter);
	}

	/**
	 * Logs the user of the path in again when the request's session is that user's, or when the user
	 * logged in before on the device of the path; else code "0".
	 */
	static Object autoLogin(Req req) {
		User u = req.state.user(req.pInt("uid", 0));
		if (u == null || (req.user() != u && !u.devices.contains(req.p("uuid"))))
			return Json.empty("登录已失效，请重新登录");
		return loggedIn(req, u, "登录成功");
	}

	/** The answer of every login: a new session cookie, the day's login points and the user. */
	static JSONObject loggedIn(Req req, User u, String msg) {
		req.startSession(u);
		int points = req.state.awardTask(u, TASK_DAILY_LOGIN);
		JSONObject o = Json.ok(msg);
		Json.put(o, "login_integral", String.valueOf(points));
		Json.put(o, "user", Views.loginUser(req.state, u));
		return o;
	}

	/** Saves the zone the user chose (POST type). */
	static Object updateSickType(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		PostType t = req.state.postType(req.pInt("type", -1));
		if (t == null || t.pid != 0)
			return Json.error("专区不存在");
		u.sick_type = t.id;
		return Json.ok("修改成功");
	}

	/** Phone and password (POST phone, pwd, type "1"). */
	static Object loginIn(Req req) {
		User u = req.state.userByPhone(req.p("phone").trim());
		if (u == null || u.password.isEmpty() || !u.password.equals(req.p("pwd")))
			return Json.empty("帐号或密码错误");
		return loggedIn(req, u, "登录成功");
	}

	static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/**
	 * Sends a verification code (POST phone, type): "8" registration wants an unknown phone, "9"
	 * password recovery a known one; any other type (the code login) sends to any phone.
	 */
	static Object getCode(Req req) {
		String phone = req.p("phone").trim(), type = req.p("type");
		if (!isPhone(phone))
			return Json.error("请输入正确的手机号码");
		boolean known = req.state.userByPhone(phone) != null;
		if (type.equals(CODE_REGISTER) && known)
			return Json.empty("该手机号已注册，请直接登录");
		if (type.equals(CODE_RECOVER) && !known)
			return Json.empty("该手机号未注册");
		req.state.sendCode(phone, type);
		return Json.ok("验证码已发送");
	}

	/** Phone and verification code (POST phone, code), for a registered phone. */
	static Object codeLogin(Req req) {
		String phone = req.p("phone").trim();
		User u = req.state.userByPhone(phone);
		if (u == null)
			return Json.empty("该手机号未注册");
		if (!req.state.checkCode(phone, req.p("code").trim()))
			return Json.empty("验证码错误");
		return loggedIn(req, u, "登录成功");
	}

	/** Registration (POST phone, code): a new user, logged in; the password follows (user/update_pwd). */
	static Object register(Req req) {
		State s = req.state;
		String phone = req.p("phone").trim();
		if (s.userByPhone(phone) != null)
			return Json.empty("该手机号已注册");
		if (!s.checkCode(phone, req.p("code").trim()))
			return Json.empty("验证码错误");
		User u = new User();
		u.id = State.nextId(s.users);
		u.phone = phone;
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.avatar = State.IMG + "avatar/default.png";
		u.cdate = State.now();
		s.users.add(u);
		return loggedIn(req, u, "注册成功");
	}

	/** Password recovery (POST phone, code): logs the user in; the new password follows. */
	static Object forgetPwd(Req req) {
		String phone = req.p("phone").trim();
		User u = req.state.userByPhone(phone);
		if (u == null)
			return Json.empty("该手机号未注册");
		if (!req.state.checkCode(phone, req.p("code").trim()))
			return Json.empty("验证码错误");
		return loggedIn(req, u, "验证成功");
	}

	static Object logout(Req req) {
		req.endSession();
		return Json.ok("已退出登录");
	}

	/**
	 * Sets the session user's password (POST pwd); phone is the inviter's phone typed at registration:
	 * the inviter is kept once and gets the invite task's points.
	 */
	static Object updatePwd(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (req.p("pwd").isEmpty())
			return Json.error("密码不能为空");
		u.password = req.p("pwd");
		User inviter = s.userByPhone(req.p("phone").trim());
		if (inviter != null && inviter != u && u.inviter.isEmpty()) {
			u.inviter = inviter.phone;
			s.awardEach(inviter, TASK_INVITE);
		}
		return Json.ok("设置成功");
	}

	/** A code for binding a phone to the session user (POST phone): "0" when the phone has an account. */
	static Object getBindCode(Req req) {
		String phone = req.p("phone").trim();
		if (req.user() == null)
			return Json.notLoggedIn();
		if (!isPhone(phone))
			return Json.error("请输入正确的手机号码");
		if (req.state.userByPhone(phone) != null)
			return Json.empty("该手机号已注册");
		req.state.sendCode(phone, "bind");
		return Json.ok("验证码已发送");
	}

	/** Binds the phone (POST phone, code) to the session user: the bind task's points, the user again. */
	static Object bind(Req req) {
		State s = req.state;
		User u = req.user();
		String phone = req.p("phone").trim();
		if (u == null)
			return Json.notLoggedIn();
		if (s.userByPhone(phone) != null)
			return Json.empty("该手机号已注册");
		if (!s.checkCode(phone, req.p("code").trim()))
			return Json.empty("验证码错误");
		u.phone = phone;
		s.awardTask(u, TASK_BIND_PHONE);
		req.startSession(u);
		return Json.put(Json.ok("绑定成功"), "user", Views.loginUser(s, u));
	}

	/** The session user's profile and delivery address; txt_btn labels the doctors' save button. */
	static Object profile(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		JSONObject user = Json.obj("id", String.valueOf(u.id), "savatar", u.avatar, "avatar", u.avatar, "name", u.name,
				"sex", u.sex, "age", u.age, "phone", u.phone, "consignee", u.consignee, "contact_tel", u.contact_tel,
				"location", u.province + u.city + u.area, "address", u.address, "province", u.province, "city", u.city,
				"area", u.area, "txt_btn", State.isDoctor(u) ? "保存" : "");
		return Json.put(Json.ok(""), "user", user);
	}

	/**
	 * Saves name, sex ("1"/"2"/""), age (a label; "0" none) and avatar (an uploaded surl or a URL).
	 * integral: the points of the profile task when this completes the profile.
	 */
	static Object updateProfile(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (req.p("name").trim().isEmpty())
			return Json.error("昵称不能为空");
		u.name = req.p("name").trim();
		u.sex = req.p("sex");
		u.age = req.p("age").equals("0") ? "" : req.p("age");
		if (!req.p("avatar").isEmpty())
			u.avatar = State.imgUrl(req.p("avatar"));
		int points = u.sex.isEmpty() || u.age.isEmpty() ? 0 : req.state.awardTask(u, TASK_PROFILE);
		return Json.put(Json.ok("修改成功"), "integral", String.valueOf(points));
	}

	/** Keeps a new avatar file (multipart "file"); it is used when the profile is saved with its surl. */
	static Object updateAvatar(Req req) {
		if (req.user() == null)
			return Json.notLoggedIn();
		Req.Upload f = req.files.get("file");
		if (f == null)
			return Json.error("上传失败");
		String surl = req.state.saveUpload(f);
		return Json.obj("code", "1", "msg", "上传成功", "surl", surl, "url", State.imgUrl(surl));
	}

	/** Saves the delivery address (POST consignee, contact_tel, province, city, area, address). */
	static Object updateAddress(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		u.consignee = req.p("consignee");
		u.contact_tel = req.p("contact_tel");
		u.province = req.p("province");
		u.city = req.p("city");
		u.area = req.p("area");
		u.address = req.p("address");
		return Json.ok("保存成功");
	}

	/** A doctor's application to join, kept for review (the form's fields and the two photos' surls). */
	static Object doctorEnter(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (State.isDoctor(u))
			return Json.empty("您已是认证医生");
		DoctorApply a = new DoctorApply();
		a.id = State.nextId(s.doctor_applies);
		a.uid = u.id;
		a.name = req.p("name");
		a.position = req.p("position");
		a.hospital = req.p("hospital");
		a.description = req.p("description");
		a.selfdesc = req.p("selfdesc");
		a.self_img = req.p("self_img");
		a.license_img = req.p("license_img");
		a.cdate = State.now();
		s.doctor_applies.add(a);
		return Json.ok("提交成功，请等待审核");
	}
}
