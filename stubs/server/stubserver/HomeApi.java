/*
 * Part of the stand-in for the app's backend server: the home area (home page, news, search).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Ad;
import stubserver.State.News;
import stubserver.State.Post;
import stubserver.State.PostType;
import stubserver.State.Reply;
import stubserver.State.Scene;
import stubserver.State.User;

final class HomeApi {

	/** The news category the home page shows (its "more" link opens category 1). */
	static final int HOME_NEWS_SCENE = 1;
	static final int HOME_NEWS = 3;
	static final int HOME_ANSWERS = 3;
	static final int HOME_HOT_POSTS = 5;

	private HomeApi() {
	}

	static void register(Router r) {
		r.on("/home/index_2_0_0", HomeApi::index);
	}

	/**
	 * The home page of a zone (type, 0 all): news categories, the newest news of the first category,
	 * the posts doctors answered last, the banners and the hot posts.
	 */
	static Object index(Req req) {
		State s = req.state;
		int zone = req.pInt("type", 0);
		User viewer = req.user();
		PostType zt = s.postType(zone);

		List<Scene> scenes = new ArrayList<Scene>();
		for (Scene sc : s.scenes)
			if (sc.pid == 0 && sc.status == 1)
				scenes.add(sc);
		scenes.sort(Comparator.comparingInt((Scene sc) -> sc.sort).thenComparingInt(sc -> sc.id));
		List<JSONObject> sceneRows = new ArrayList<JSONObject>();
		for (Scene sc : scenes)
			sceneRows.add(Json.obj("brief", sc.brief, "pid", sc.pid, "id", String.valueOf(sc.id), "title", sc.title, "img",
					sc.img, "type", sc.type, "is_doctor", sc.is_doctor, "sort", sc.sort, "level", sc.level, "status",
					sc.status));

		List<News> news = new ArrayList<News>();
		for (News n : s.news)
			if (n.cid == HOME_NEWS_SCENE)
				news.add(n);
		news.sort(Comparator.comparingInt((News n) -> -n.is_top).thenComparing((News n) -> n.cdate, Comparator.reverseOrder()));
		List<JSONObject> newsRows = new ArrayList<JSONObject>();
		for (News n : Json.page(news, HOME_NEWS, 0))
			newsRows.add(newsItem(s, n));

		// Posts of the zone with a doctor's reply, the latest answer first.
		List<Reply> answers = new ArrayList<Reply>();
		for (Reply r : s.replies) {
			Post p = r.reply_type == 0 ? s.post(r.post_id) : null;
			if (p != null && State.isDoctor(s.user(r.uid)) && s.listed(p, viewer) && s.inZone(p.type, zone))
				answers.add(r);
		}
		answers.sort(Comparator.comparing((Reply r) -> r.cdate).thenComparingInt(r -> r.id).reversed());
		List<Integer> seen = new ArrayList<Integer>();
		List<JSONObject> answerRows = new ArrayList<JSONObject>();
		for (Reply r : answers) {
			if (seen.contains(r.post_id) || seen.size() == HOME_ANSWERS)
				continue;
			seen.add(r.post_id);
			Post p = s.post(r.post_id);
			User d = s.user(r.uid);
			PostType t = s.postType(p.type);
			answerRows.add(Json.obj("id", String.valueOf(p.id), "title", Views.title(p), "type_name", t == null ? "" : t.title,
					"post_type_name", Views.postTypeName(p.post_type), "name", d.name, "avatar", d.avatar, "position",
					d.doctor.position));
		}

		List<JSONObject> adRows = new ArrayList<JSONObject>();
		for (Ad a : s.ads)
			if (a.zone == 0 || a.zone == zone)
				adRows.add(Json.obj("id", a.id, "title", a.title, "obj_id", String.valueOf(a.obj_id), "img", a.img, "type",
						a.type, "url", a.url));

		List<Post> hot = new ArrayList<Post>();
		for (Post p : s.posts)
			if (p.is_hot == 1 && s.listed(p, viewer) && s.inZone(p.type, zone))
				hot.add(p);
		hot.sort(CircleApi.order(s));
		List<JSONObject> hotRows = new ArrayList<JSONObject>();
		for (Post p : Json.page(hot, HOME_HOT_POSTS, 0))
			hotRows.add(Views.postItem(s, p));

		boolean nothing = sceneRows.isEmpty() && newsRows.isEmpty() && answerRows.isEmpty() && adRows.isEmpty()
				&& hotRows.isEmpty();
		JSONObject o = nothing ? Json.empty("没有找到相应内容") : Json.ok("");
		Json.put(o, "page", Json.obj("title", zt == null ? "首页" : zt.title));
		Json.put(o, "scene", sceneRows);
		Json.put(o, "news", newsRows);
		Json.put(o, "last_reply_post", answerRows);
		Json.put(o, "ad", adRows);
		return Json.put(o, "post", hotRows);
	}

	/** A news row: type_name is its category, cate its sub-category. */
	static JSONObject newsItem(State s, News n) {
		Scene c = s.scene(n.cid), sub = s.scene(n.sid);
		int replies = 0;
		for (Reply r : s.replies)
			if (r.reply_type == 1 && r.post_id == n.id)
				replies++;
		return Json.obj("id", String.valueOf(n.id), "cid", String.valueOf(n.cid), "type_name", c == null ? "" : c.title,
				"title", n.title, "brief", n.brief, "img", n.img, "share_img", n.share_img, "read_count",
				String.valueOf(n.read_count), "reply_count", String.valueOf(replies), "is_top", String.valueOf(n.is_top),
				"url", n.url, "cate", sub == null ? "" : sub.title);
	}
}
