/*
 * Part of the stand-in for the app's backend server: the circle area (post lists, post detail, replies,
 * praise, follow, new posts, diaries, articles, image uploads).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Post;
import stubserver.State.User;

final class CircleApi {

	private CircleApi() {
	}

	static void register(Router r) {
		r.on("/sns/index_1_2_2", CircleApi::index);
	}

	/** List order: pinned first, then the latest activity (a new post or reply) first. */
	static Comparator<Post> order(State s) {
		return Comparator.comparingInt((Post p) -> -p.top).thenComparing((Post p) -> s.lastActivity(p), Comparator.reverseOrder())
				.thenComparingInt(p -> -p.id);
	}

	/** The posts of a zone or post type (type, 0 all), limit and offset; code "0" when the page is empty. */
	static Object index(Req req) {
		State s = req.state;
		int zone = req.pInt("type", 0);
		User viewer = req.user();
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts)
			if (s.listed(p, viewer) && s.inZone(p.type, zone))
				list.add(p);
		list.sort(order(s));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Post p : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Views.postItem(s, p));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无帖子") : Json.ok("");
		return Json.put(o, "post", rows);
	}
}
