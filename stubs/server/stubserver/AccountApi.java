/*
 * Part of the stand-in for the app's backend server: the account area (login, registration, password,
 * bind phone, logout, profile, address, doctor join). Sessions: every login-like answer carries one
 * Set-Cookie (sid=...); later calls are known by that cookie in the app's cookie header.
 */
package stubserver;

import org.json.JSONObject;

import stubserver.State.PostType;
import stubserver.State.User;

final class AccountApi {

	/** The points task of the first login of a day. */
	static final int TASK_DAILY_LOGIN = 7;

	private AccountApi() {
	}

	static void register(Router r) {
		// StartActivity and BaseFragment send a third segment (the zone, or 0); PersonalFragment sends none.
		r.on("/login/auto_login/{uuid}/{uid}/{type}", AccountApi::autoLogin);
		r.on("/login/auto_login/{uuid}/{uid}", AccountApi::autoLogin);
		r.on("/user/update_sick_type", AccountApi::updateSickType);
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
}
