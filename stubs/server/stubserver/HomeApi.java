/*
 * Part of the stand-in for the app's backend server: the home area (home page, news, search) and the web
 * pages the server names or the app opens (news with its comments, flags, wishes, the common pages).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Ad;
import stubserver.State.Flag;
import stubserver.State.FlagStyle;
import stubserver.State.HotKey;
import stubserver.State.News;
import stubserver.State.Post;
import stubserver.State.PostType;
import stubserver.State.Reply;
import stubserver.State.Scene;
import stubserver.State.SearchKey;
import stubserver.State.User;
import stubserver.State.Wish;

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
		r.on("/news/get_news_list_by_cid", HomeApi::newsList);
		r.on("/search/index", req -> searchIndex(req, 1));
		r.on("/search/doctor_index", req -> searchIndex(req, 2));
		r.on("/search/post_search", HomeApi::postSearch);
		r.on("/search/doctor_search", HomeApi::doctorSearch);
		r.on("/search/del_history/{type}", HomeApi::delHistory);
		r.on("/h5/news/{id}", HomeApi::newsPage);
		r.on("/h5/flag/{id}", HomeApi::flagPage);
		r.on("/h5/flags/{doctor}", HomeApi::flagsPage);
		r.on("/h5/flag_style/{style}/{doctor}", HomeApi::flagStylePage);
		r.on("/h5/wish/{id}", HomeApi::wishPage);
		r.on("/common/{name}", HomeApi::commonPage);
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

	/**
	 * The news of a category (cid) or of one of its sub-categories (sid), newest first, with the
	 * sub-categories ("cate") and, on the first page, the pinned news ("top_news").
	 */
	static Object newsList(Req req) {
		State s = req.state;
		Scene c = s.scene(req.pInt("cid", 0));
		if (c == null || c.pid != 0)
			return Json.empty("没有找到相应内容");
		int sid = req.pInt("sid", 0), offset = req.pInt("offset", 0);
		List<JSONObject> cate = new ArrayList<JSONObject>();
		for (Scene sc : s.scenes)
			if (sc.pid == c.id && sc.status == 1)
				cate.add(Json.obj("id", String.valueOf(sc.id), "title", sc.title));
		List<News> list = new ArrayList<News>();
		for (News n : s.news)
			if (n.cid == c.id && (sid == 0 || n.sid == sid))
				list.add(n);
		list.sort(Comparator.comparing((News n) -> n.cdate, Comparator.reverseOrder()).thenComparingInt(n -> -n.id));
		List<JSONObject> top = new ArrayList<JSONObject>(), rows = new ArrayList<JSONObject>();
		for (News n : list)
			if (offset == 0 && n.is_top == 1)
				top.add(newsItem(s, n));
		for (News n : Json.page(list, req.pInt("limit", 10), offset))
			rows.add(newsItem(s, n));
		JSONObject o = rows.isEmpty() && top.isEmpty() ? Json.empty("没有找到相应内容") : Json.ok("");
		Json.put(o, "page", Json.obj("title", c.title));
		Json.put(o, "cate", cate);
		Json.put(o, "top_news", top);
		return Json.put(o, "news", rows);
	}

	/** The search page: the session user's search history of this kind (1 posts, 2 doctors) and the hot keys. */
	static Object searchIndex(Req req, int type) {
		State s = req.state;
		User u = req.user();
		List<JSONObject> history = new ArrayList<JSONObject>(), keys = new ArrayList<JSONObject>();
		for (int i = s.search_history.size() - 1; i >= 0; i--) {
			SearchKey k = s.search_history.get(i);
			if (u != null && k.uid == u.id && k.type == type)
				history.add(Json.obj("title", k.title));
		}
		for (HotKey k : s.hot_keys)
			if (k.type == type)
				keys.add(Json.obj("title", k.title));
		JSONObject o = Json.put(Json.ok(""), "history", history);
		return Json.put(o, "key", keys);
	}

	/** Keeps a search in the session user's history (newest last, no duplicates). */
	static void remember(Req req, int type, String key) {
		User u = req.user();
		if (u == null || key.isEmpty())
			return;
		req.state.search_history.removeIf(k -> k.uid == u.id && k.type == type && k.title.equals(key));
		SearchKey k = new SearchKey();
		k.uid = u.id;
		k.type = type;
		k.title = key;
		k.cdate = State.now();
		req.state.search_history.add(k);
	}

	static boolean has(String text, String key) {
		return text != null && text.toLowerCase().contains(key.toLowerCase());
	}

	/** Posts whose title or text holds the key (limit, offset, key); code "0" when the page is empty. */
	static Object postSearch(Req req) {
		State s = req.state;
		String key = req.p("key").trim();
		User viewer = req.user();
		if (req.pInt("offset", 0) == 0)
			remember(req, 1, key);
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts) {
			boolean hit = has(p.title, key) || has(p.content, key);
			for (State.Rec r : p.recs)
				hit |= has(r.content, key);
			if (!key.isEmpty() && hit && s.listed(p, viewer))
				list.add(p);
		}
		list.sort(CircleApi.order(s));
		List<JSONObject> rows = Views.postItems(s, Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)));
		JSONObject o = rows.isEmpty() ? Json.empty("没有找到相关帖子") : Json.ok("");
		return Json.put(o, "post", rows);
	}

	/** Doctors whose name, fields, rank or hospital hold the key, in the doctor list's order. */
	static Object doctorSearch(Req req) {
		State s = req.state;
		String key = req.p("key").trim(), lat = req.p("lat"), lng = req.p("lng");
		if (req.pInt("offset", 0) == 0)
			remember(req, 2, key);
		List<User> list = new ArrayList<User>();
		for (User d : s.doctors()) {
			State.Hospital h = s.hospital(d.doctor.hospital_id);
			if (!key.isEmpty() && (has(d.name, key) || has(d.doctor.tag, key) || has(d.doctor.position, key)
					|| (h != null && has(h.title, key))))
				list.add(d);
		}
		DoctorApi.sort(s, list, lat, lng);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (User d : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Views.doctorItem(s, d, lat, lng));
		JSONObject o = rows.isEmpty() ? Json.empty("没有找到相关医生") : Json.ok("");
		return Json.put(o, "doctor", rows);
	}

	/** Clears the session user's history of a kind (1 posts, 2 doctors). */
	static Object delHistory(Req req) {
		User u = req.user();
		int type = req.pInt("type", 0);
		if (u != null)
			req.state.search_history.removeIf(k -> k.uid == u.id && k.type == type);
		return Json.ok("清空成功");
	}

	// ---------------------------------------------------------------- pages

	/**
	 * A news page, read once more each time: its text and comments; it tells the app's bridge its id
	 * (getAirticleId) so the app's comment box replies to it.
	 */
	static Object newsPage(Req req) {
		State s = req.state;
		News n = null;
		for (News x : s.news)
			if (x.id == req.pInt("id", 0))
				n = x;
		if (n == null)
			return Media.page("没有找到相应内容", new ArrayList<String>(), "");
		n.read_count++;
		List<String> lines = new ArrayList<String>();
		lines.add(n.brief);
		lines.add("阅读 " + n.read_count);
		for (Reply r : s.replies) {
			User u = s.user(r.uid);
			if (r.reply_type == 1 && r.post_id == n.id)
				lines.add((u == null ? "" : u.name) + "：" + r.content);
		}
		return Media.page(n.title, lines, "if(window.pfysApi){pfysApi.getAirticleId('" + n.id + "');}");
	}

	static String flagLine(State s, Flag f) {
		User from = s.user(f.from_uid);
		return (from == null ? "" : from.name) + " 送出 " + f.word + "（" + f.cdate + "）";
	}

	/** A flag a doctor received. */
	static Object flagPage(Req req) {
		State s = req.state;
		Flag f = null;
		for (Flag x : s.flags)
			if (x.id == req.pInt("id", 0))
				f = x;
		User d = f == null ? null : s.user(f.doctor_id);
		if (d == null)
			return Media.page("没有找到相应内容", new ArrayList<String>(), "");
		List<String> lines = new ArrayList<String>();
		lines.add("赠 " + d.name + " 医生");
		lines.add(flagLine(s, f));
		return Media.page("锦旗详情", lines, "");
	}

	/** The flags a doctor received, newest first. */
	static Object flagsPage(Req req) {
		State s = req.state;
		User d = s.user(req.pInt("doctor", 0));
		List<String> lines = new ArrayList<String>();
		for (int i = s.flags.size() - 1; i >= 0; i--)
			if (d != null && s.flags.get(i).doctor_id == d.id)
				lines.add(flagLine(s, s.flags.get(i)));
		if (lines.isEmpty())
			lines.add("还没有收到锦旗");
		return Media.page(d == null ? "锦旗列表" : d.name + "的锦旗", lines, "");
	}

	/** The look of a flag style for a doctor, before it is sent. */
	static Object flagStylePage(Req req) {
		State s = req.state;
		FlagStyle st = null;
		for (FlagStyle x : s.flag_styles)
			if (x.id == req.pInt("style", 0))
				st = x;
		User d = s.user(req.pInt("doctor", 0)), u = req.user();
		List<String> lines = new ArrayList<String>();
		lines.add("赠 " + (d == null ? "" : d.name) + " 医生");
		lines.add(st == null ? "" : st.word);
		lines.add(u == null ? "" : "患者 " + u.name + " 敬赠");
		return Media.page(st == null ? "锦旗" : st.title, lines, "");
	}

	/** A wish a user received. */
	static Object wishPage(Req req) {
		State s = req.state;
		Wish w = null;
		for (Wish x : s.wishes)
			if (x.id == req.pInt("id", 0))
				w = x;
		if (w == null)
			return Media.page("没有找到相应内容", new ArrayList<String>(), "");
		User from = s.user(w.from_uid), to = s.user(w.to_uid);
		List<String> lines = new ArrayList<String>();
		lines.add((from == null ? "" : from.name) + " 对 " + (to == null ? "" : to.name) + " 说：");
		lines.add(w.word);
		lines.add(w.cdate);
		return Media.page("祝福详情", lines, "");
	}

	/** The app's fixed pages: agreement (用户协议), aboutus (关于), integral (积分说明: the tasks). */
	static Object commonPage(Req req) {
		State s = req.state;
		List<String> lines = new ArrayList<String>();
		switch (req.p("name")) {
		case "agreement":
			lines.add("注册即表示您同意遵守" + s.settings.share_title + "的服务条款。");
			return Media.page("用户协议", lines, "");
		case "aboutus":
			lines.add(s.settings.share_txt);
			lines.add("客服电话：" + s.settings.service_tel);
			return Media.page("关于" + s.settings.share_title, lines, "");
		case "integral":
			for (State.IntegralTask t : s.integral_tasks)
				lines.add(t.title + " +" + t.integral + (t.daily ? "（每天）" : "") + "：" + t.tips);
			lines.add("兑换商品时积分可抵扣现金，100积分抵扣1元。");
			return Media.page("积分说明", lines, "");
		default:
			return Media.page(req.p("name"), lines, "");
		}
	}
}
