/*
 * Part of the stand-in for the app's backend server: the personal area (my page, space, my posts and
 * replies, follows and fans, messages, system notes, wallet, withdrawals, points, orders, logistics).
 */
package stubserver;

import org.json.JSONObject;

import stubserver.State.Follow;
import stubserver.State.Message;
import stubserver.State.User;

final class PersonalApi {

	private PersonalApi() {
	}

	static void register(Router r) {
		r.on("/user/index_v1_2_2", PersonalApi::index);
	}

	/**
	 * "My" page of the session's user: points, message counts, the doctor's unanswered questions, the
	 * number of follows, the feedback thread and the invite links. Code "0" without a session.
	 */
	static Object index(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.empty("未登录");
		int total = 0;
		for (Message m : s.messages)
			if (m.uid == u.id && m.deleted == 0)
				total++;
		int follows = 0;
		for (Follow f : s.follows)
			if (f.uid == u.id)
				follows++;
		JSONObject o = Json.ok("");
		Json.put(o, "user", Json.obj("id", String.valueOf(u.id), "name", u.name, "avatar", u.avatar, "integral", u.integral));
		Json.put(o, "total_msg", total);
		Json.put(o, "new_msg", s.unreadMessages(u));
		Json.put(o, "user_new_msg", s.unreadCount(u));
		Json.put(o, "no_answer_num", State.isDoctor(u) ? s.unanswered(u).size() : 0);
		Json.put(o, "favorite_num", follows);
		Json.put(o, "feedback_id", s.settings.feedback_post_id);
		JSONObject page = Json.obj("title", "我的", "invite_url", Views.inviteUrl(u));
		return Json.put(o, "page", Views.share(s, page, Views.inviteUrl(u)));
	}
}
