/*
 * Part of the stand-in for the app's backend server: the doctor area (doctor list, doctor page, the
 * posts a user wrote or answered, a doctor's unanswered questions, flags).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Flag;
import stubserver.State.FlagStyle;
import stubserver.State.Hospital;
import stubserver.State.Post;
import stubserver.State.Reply;
import stubserver.State.User;

final class DoctorApi {

	private DoctorApi() {
	}

	static void register(Router r) {
		r.on("/doctor/index_1_2_2/{limit}/{offset}/{lat}/{lng}/{areaid}", DoctorApi::index);
		r.on("/doctor/get_doctor_by_id/{id}", DoctorApi::doctor);
		r.on("/sns/get_user_post_list/{uid}/{limit}/{offset}/{type}", DoctorApi::userPosts);
		r.on("/sns/get_user_reply_list/{uid}/{limit}/{offset}", DoctorApi::userAnswers);
		r.on("/user/get_doctor_post_list/{limit}/{offset}", DoctorApi::unanswered);
	}

	/** Doctor page previews: the newest answered posts and articles shown before "more". */
	static final int PREVIEW = 3;

	/** The doctor list's order: nearest first when the position is known, else the most answers first. */
	static void sort(State s, List<User> list, String lat, String lng) {
		if (Views.position(lat, lng) != null)
			list.sort(Comparator.comparingDouble((User d) -> {
				double km = Views.km(s.hospital(d.doctor.hospital_id), lat, lng);
				return km < 0 ? Double.MAX_VALUE : km;
			}).thenComparingInt(d -> d.id));
		else
			list.sort(Comparator.comparingInt((User d) -> -Views.answeredCount(s, d)).thenComparingInt(d -> d.id));
	}

	/**
	 * The doctors of a zone (areaid: a province, city or district; 0 all), nearest first when the
	 * position is known, else the most answers first.
	 */
	static Object index(Req req) {
		State s = req.state;
		int area = req.pInt("areaid", 0);
		String lat = req.p("lat"), lng = req.p("lng");
		List<User> list = new ArrayList<User>();
		for (User d : s.doctors()) {
			State.Hospital h = s.hospital(d.doctor.hospital_id);
			if (area == 0 || (h != null && s.zoneChain(h.zone_id).contains(area)))
				list.add(d);
		}
		sort(s, list, lat, lng);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (User d : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Views.doctorItem(s, d, lat, lng));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无医生") : Json.ok("");
		return Json.put(o, "doctor", rows);
	}

	/** The posts a user wrote of a post type ("1" questions, "2" diaries, "3" articles), newest first. */
	static List<Post> written(State s, int uid, String postType, User viewer) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts)
			if (p.uid == uid && p.post_type.equals(postType) && s.listed(p, viewer))
				list.add(0, p);
		return list;
	}

	/** The posts a user replied to, the latest reply first. */
	static List<Post> answered(State s, int uid, User viewer) {
		List<Post> list = new ArrayList<Post>();
		for (int i = s.replies.size() - 1; i >= 0; i--) {
			Reply r = s.replies.get(i);
			Post p = r.uid == uid && r.reply_type == 0 ? s.post(r.post_id) : null;
			if (p != null && !list.contains(p) && s.listed(p, viewer))
				list.add(p);
		}
		return list;
	}

	/** A flag as the doctor page lists it. */
	static JSONObject flagItem(State s, Flag f) {
		User d = s.user(f.doctor_id), from = s.user(f.from_uid);
		FlagStyle st = null;
		for (FlagStyle x : s.flag_styles)
			if (x.id == f.style_id)
				st = x;
		return Json.obj("id", String.valueOf(f.id), "doctor", d == null ? "" : d.name, "position",
				d == null || d.doctor == null ? "" : d.doctor.position, "word", f.word, "name", from == null ? "" : from.name,
				"url", State.H5 + "flag/" + f.id, "flag_img", st == null ? "" : st.img);
	}

	/**
	 * A doctor's page: the viewer's follow, the flag goods and pages, the flags received (newest first),
	 * hospital, profile with counts, the newest answered posts and articles.
	 */
	static Object doctor(Req req) {
		State s = req.state;
		User d = s.user(req.pInt("id", 0)), viewer = req.user();
		if (!State.isDoctor(d))
			return Json.empty("没有找到相应内容");
		String lat = req.cookie("lat"), lng = req.cookie("lng");
		List<JSONObject> flags = new ArrayList<JSONObject>();
		for (int i = s.flags.size() - 1; i >= 0; i--)
			if (s.flags.get(i).doctor_id == d.id)
				flags.add(flagItem(s, s.flags.get(i)));
		JSONObject page = Json.obj("title", d.name, "is_show", viewer != null && viewer.id == d.id ? "0" : "1",
				"is_follow", viewer != null && s.follow(viewer.id, 2, d.id) != null ? 1 : 0, "goods_id",
				d.doctor.flag_goods_id, "flag_url", State.H5 + "flags/" + d.id, "flag_tips",
				flags.isEmpty() ? "还没有人送锦旗，快来送出第一面锦旗吧" : "");
		Views.share(s, page, State.H5 + "doctor/" + d.id);
		Json.put(page, "share_title", d.name + " " + d.doctor.position);
		Hospital h = s.hospital(d.doctor.hospital_id);
		JSONObject hospital = h == null ? Json.obj("title", "", "address", "", "lat", 0, "lng", 0, "distance", "")
				: Json.obj("title", h.title, "address", h.address, "lat", h.lat, "lng", h.lng, "distance",
						Views.distance(h, lat, lng));
		int likes = 0;
		for (Post p : s.posts)
			likes += p.uid == d.id ? s.likeCount(1, p.id) : 0;
		for (Reply r : s.replies)
			likes += r.uid == d.id ? s.likeCount(2, r.id) : 0;
		List<Post> articles = written(s, d.id, "3", viewer), answers = answered(s, d.id, viewer);
		JSONObject doctor = Json.obj("id", d.id, "avatar", d.avatar, "reply_count", Views.answeredCount(s, d),
				"be_like_count", likes, "post_count", articles.size(), "name", d.name, "mobile", d.doctor.mobile, "position",
				d.doctor.position, "out_time", d.doctor.out_time, "out_time_app", d.doctor.out_time, "intro", d.doctor.intro,
				"tag", d.doctor.tag, "flag_count", flags.size(), "score", d.doctor.score, "memo", d.doctor.memo);
		JSONObject o = Json.ok("");
		Json.put(o, "page", page);
		Json.put(o, "flag", flags);
		Json.put(o, "hospital", hospital);
		Json.put(o, "doctor", doctor);
		Json.put(o, "post", Views.postItems(s, Json.page(answers, PREVIEW, 0)));
		return Json.put(o, "doctor_post", Views.postItems(s, Json.page(articles, PREVIEW, 0)));
	}

	/** The posts a user wrote of a type (the path's last segment), limit and offset. */
	static Object userPosts(Req req) {
		State s = req.state;
		List<Post> list = written(s, req.pInt("uid", 0), req.p("type"), req.user());
		List<JSONObject> rows = Views.postItems(s, Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无帖子") : Json.ok("");
		return Json.put(o, "post", rows);
	}

	/** The posts a user (a doctor) answered, limit and offset. */
	static Object userAnswers(Req req) {
		State s = req.state;
		List<Post> list = answered(s, req.pInt("uid", 0), req.user());
		List<JSONObject> rows = Views.postItems(s, Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无解答") : Json.ok("");
		return Json.put(o, "post", rows);
	}

	/** The session doctor's questions addressed to them and not answered yet, with a notice. */
	static Object unanswered(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<Post> list = State.isDoctor(u) ? s.unanswered(u) : new ArrayList<Post>();
		List<JSONObject> rows = Views.postItems(s, Json.page(list, req.pInt("limit", 5), req.pInt("offset", 0)));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无未答问题") : Json.ok("");
		Json.put(o, "page", Json.obj("tips", list.isEmpty() ? "" : "您有" + list.size() + "个问题等待解答"));
		return Json.put(o, "post", rows);
	}
}
