/*
 * Part of the stand-in for the app's backend server: the circle area (post lists, post detail, replies,
 * praise, follow, new posts, diaries, articles, image uploads).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.State.Act;
import stubserver.State.Follow;
import stubserver.State.News;
import stubserver.State.Post;
import stubserver.State.PostType;
import stubserver.State.Praise;
import stubserver.State.Rec;
import stubserver.State.Reply;
import stubserver.State.User;

final class CircleApi {

	static final int TASK_FIRST_QUESTION = 4;
	static final int TASK_DAILY_QUESTION = 6;
	static final int TASK_DIARY = 14;
	static final int TASK_PRAISED = 15;
	static final int TASK_ARTICLE = 16;

	private CircleApi() {
	}

	static void register(Router r) {
		r.on("/sns/index_1_2_2", CircleApi::index);
		r.on("/sns/get_list_by_type/{limit}/{offset}/{type}", CircleApi::listByType);
		r.on("/sns/get_post_by_id/{id}/{limit}/{offset}", CircleApi::post);
		r.on("/post/like", CircleApi::like);
		r.on("/post/follow", CircleApi::follow);
		r.on("/post/reply", CircleApi::reply);
		r.on("/post/upload_img", CircleApi::uploadImg);
		r.on("/post/add", CircleApi::addQuestion);
		r.on("/post/add_rec", CircleApi::addDiary);
		r.on("/post/add_article", CircleApi::addArticle);
		r.on("/post/update_rec", CircleApi::updateDiary);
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

	/**
	 * The posts of a category (type: a zone or a sub-type) with the category's sub-types (a zone's
	 * own, or a sub-type's siblings) and its title.
	 */
	static Object listByType(Req req) {
		State s = req.state;
		int type = req.pInt("type", 0);
		User viewer = req.user();
		PostType t = s.postType(type);
		int zone = t == null ? 0 : t.pid == 0 ? t.id : t.pid;
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (PostType sub : s.post_types)
			if (zone != 0 && sub.pid == zone)
				types.add(Json.obj("id", String.valueOf(sub.id), "title", sub.title, "icon", sub.icon));
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts)
			if (s.listed(p, viewer) && s.inZone(p.type, type))
				list.add(p);
		list.sort(order(s));
		List<JSONObject> rows = Views.postItems(s, Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无帖子") : Json.ok("");
		Json.put(o, "page", Json.obj("title", t == null ? "全部" : t.title));
		Json.put(o, "type", types);
		return Json.put(o, "post", rows);
	}

	/** Whether a viewer may open a post: published, and doctors-only posts for doctors and the author. */
	static boolean visible(State s, Post p, User viewer) {
		return p != null && p.status == 1
				&& (p.is_doctor == 0 || State.isDoctor(viewer) || (viewer != null && viewer.id == p.uid));
	}

	/**
	 * A post page: the post (read once more at offset 0), its act, its diary entries or article parts,
	 * and its floors from offset (oldest first, limit of them) with their comments. Code "0" when the
	 * post does not exist or is not for this viewer.
	 */
	static Object post(Req req) {
		State s = req.state;
		Post p = s.post(req.pInt("id", 0));
		User viewer = req.user();
		if (!visible(s, p, viewer))
			return Json.empty("没有找到相应内容");
		int offset = req.pInt("offset", 0);
		if (offset == 0)
			p.read_count++;
		JSONObject page = Json.obj("title", p.post_type.equals("4") ? "意见反馈" : Views.postTypeName(p.post_type) + "详情",
				"is_follow", viewer != null && s.follow(viewer.id, 1, p.id) != null ? 1 : 0, "is_like",
				viewer != null && s.liked(viewer.id, 1, p.id) ? 1 : 0, "is_show_btn",
				viewer != null && viewer.id == p.uid && p.post_type.equals("2") ? "1" : "0");
		Views.share(s, page, State.H5 + "post/" + p.id);
		Json.put(page, "share_title", Views.title(p));
		JSONObject o = Json.ok("");
		Json.put(o, "page", page);
		Json.put(o, "post", Views.postDetail(s, p));
		Act act = s.act(p.act_id);
		if (act != null) {
			JSONObject share = Views.share(s, Json.obj("invite_url", Views.inviteUrl(viewer)), act.url);
			Json.put(o, "act", Json.obj("id", String.valueOf(act.id), "title", act.title, "img", act.img, "type", act.type,
					"start", act.start, "end", act.end, "goods_id", act.goods_id == 0 ? "" : String.valueOf(act.goods_id),
					"url", act.url, "share", share));
		}
		List<JSONObject> recs = new ArrayList<JSONObject>();
		for (Rec r : p.recs)
			recs.add(Json.obj("content", r.content, "cdate", r.cdate, "img", Views.imgs(r.imgs)));
		Json.put(o, "rec", recs);
		List<JSONObject> floors = new ArrayList<JSONObject>();
		for (Reply r : Json.page(s.floors(p.id), req.pInt("limit", 5), offset))
			floors.add(Views.floorItem(s, r, viewer));
		return Json.put(o, "reply", floors);
	}

	/**
	 * Praises a post (obj_type 1) or a reply (2), once per user: the author gets the praise task's
	 * points and a message. Code "0" when already praised.
	 */
	static Object like(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		int type = req.pInt("obj_type", 0), id = req.pInt("obj_id", 0);
		Post post = type == 1 ? s.post(id) : null;
		Reply reply = type == 2 ? s.reply(id) : null;
		if (post == null && reply == null)
			return Json.error("内容不存在");
		if (s.liked(u.id, type, id))
			return Json.empty("您已经赞过了");
		Praise pr = new Praise();
		pr.uid = u.id;
		pr.obj_type = type;
		pr.obj_id = id;
		s.praises.add(pr);
		User author = s.user(post != null ? post.uid : reply.uid);
		if (author != null && author != u) {
			s.awardEach(author, TASK_PRAISED);
			if (post != null && post.post_type.equals("3"))
				s.notify(author.id, 4, u.id, post.id, 0, author.id);
			else
				s.notify(author.id, 3, u.id, post != null ? post.id : reply.post_id, reply == null ? 0 : reply.id,
						post != null ? post.id : reply.post_id);
		}
		return Json.ok("点赞成功");
	}

	/** Follows or unfollows a post (obj_type 1) or a user or doctor (2): code "1" now following, "0" not. */
	static Object follow(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		int type = req.pInt("obj_type", 0), id = req.pInt("obj_id", 0);
		if (type == 1 ? s.post(id) == null : type != 2 || s.user(id) == null)
			return Json.error("关注的对象不存在");
		if (type == 2 && id == u.id)
			return Json.error("不能关注自己");
		Follow f = s.follow(u.id, type, id);
		if (f != null) {
			s.follows.remove(f);
			return Json.empty("取消成功");
		}
		f = new Follow();
		f.id = State.nextId(s.follows);
		f.uid = u.id;
		f.obj_type = type;
		f.obj_id = id;
		f.cdate = State.now();
		s.follows.add(f);
		return Json.ok("关注成功");
	}

	/**
	 * A reply: to a post (a floor when first_reply_id is 0, else a comment under that floor to
	 * to_reply_id / to_uid) or, with reply_type "1", to a news item. Text with optional images ("img":
	 * [{"url": surl}]) or, with is_record "1", a voice file (multipart "file", "sec" seconds) that is
	 * served back from its surl. The post's author (a floor) or the one answered (a comment) gets a
	 * message.
	 */
	static Object reply(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		boolean news = req.p("reply_type").equals("1");
		int postId = req.pInt("post_id", 0);
		Post p = news ? null : s.post(postId);
		News n = null;
		for (News x : s.news)
			if (news && x.id == postId)
				n = x;
		if (news ? n == null : !visible(s, p, u))
			return Json.error("帖子不存在");
		Reply r = new Reply();
		r.id = State.nextId(s.replies);
		r.post_id = postId;
		r.uid = u.id;
		r.reply_type = news ? 1 : 0;
		r.cdate = State.now();
		String surl = "";
		if (req.p("is_record").equals("1")) {
			Req.Upload f = req.files.get("file");
			if (f == null)
				return Json.error("上传失败");
			surl = s.saveUpload(f);
			r.is_record = 1;
			r.record_sec = req.pInt("sec", 0);
			r.content = surl;
		} else {
			r.content = req.p("content").trim();
			r.imgs = s.imgsOf(req.p("img"));
			if (r.content.isEmpty() && r.imgs.isEmpty())
				return Json.error("回复内容不能为空");
		}
		Reply floor = news ? null : s.reply(req.pInt("first_reply_id", 0));
		if (floor != null && floor.post_id == postId && floor.first_reply_id == 0) {
			Reply to = s.reply(req.pInt("to_reply_id", 0));
			r.first_reply_id = floor.id;
			r.to_reply_id = to == null ? floor.id : to.id;
			r.to_uid = req.pInt("to_uid", 0) != 0 ? req.pInt("to_uid", 0) : to == null ? floor.uid : to.uid;
		} else {
			int storey = 0;
			for (Reply x : s.replies)
				if (x.reply_type == r.reply_type && x.post_id == postId && x.first_reply_id == 0)
					storey++;
			r.storey = storey + 1;
		}
		s.replies.add(r);
		if (!news)
			s.notify(r.first_reply_id == 0 ? p.uid : r.to_uid, r.first_reply_id == 0 ? 1 : 2, u.id, p.id, r.id, 0);
		JSONObject o = Json.obj("code", "1", "msg", "回复成功", "integral", "0");
		if (!surl.isEmpty()) {
			Json.put(o, "surl", surl);
			Json.put(o, "url", State.imgUrl(surl));
		}
		return o;
	}

	/** Keeps an uploaded image (multipart "file") of a logged-in user: its stored name (surl), URL and size. */
	static Object uploadImg(Req req) {
		if (req.user() == null)
			return Json.notLoggedIn();
		Req.Upload f = req.files.get("file");
		if (f == null)
			return Json.error("上传失败");
		String surl = req.state.saveUpload(f);
		int[] size = State.imageSize(f.bytes);
		return Json.obj("code", "1", "msg", "上传成功", "surl", surl, "url", State.imgUrl(surl), "width",
				String.valueOf(size[0]), "height", String.valueOf(size[1]));
	}

	/** A new post of the session user in category "type"; it is published at once. */
	static Post newPost(Req req, User u, String postType) {
		Post p = new Post();
		p.id = State.nextId(req.state.posts);
		p.uid = u.id;
		p.type = req.pInt("type", 0);
		p.post_type = postType;
		p.title = req.p("title").trim();
		p.content = req.p("content").trim();
		p.imgs = req.state.imgsOf(req.p("img"));
		p.cdate = State.now();
		return p;
	}

	/** The answer to a new post: its id and the points it earned. */
	static JSONObject posted(Post p, int points) {
		return Json.obj("code", "1", "msg", "发布成功", "id", String.valueOf(p.id), "integral", String.valueOf(points));
	}

	/** A question (POST type, title, content, img, doctor_id to ask one doctor, is_doctor "1" doctors only). */
	static Object addQuestion(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (req.p("content").trim().isEmpty())
			return Json.error("内容不能为空");
		Post p = newPost(req, u, "1");
		p.doctor_id = State.isDoctor(s.user(req.pInt("doctor_id", 0))) ? req.pInt("doctor_id", 0) : 0;
		p.is_doctor = req.p("is_doctor").equals("1") ? 1 : 0;
		s.posts.add(p);
		return posted(p, s.awardTask(u, TASK_FIRST_QUESTION) + s.awardTask(u, TASK_DAILY_QUESTION));
	}

	/**
	 * A diary (POST type, schema, content, img, act_id, hosp, doctor): its text and images are its first
	 * entry (the diary page shows entries only); more entries follow with post/update_rec.
	 */
	static Object addDiary(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (req.p("schema").trim().isEmpty() || req.p("content").trim().isEmpty())
			return Json.error("内容不能为空");
		Post p = newPost(req, u, "2");
		Rec first = new Rec();
		first.content = p.content;
		first.imgs = p.imgs;
		first.cdate = p.cdate;
		p.recs.add(first);
		p.imgs = new ArrayList<State.Img>();
		p.schema = req.p("schema").trim();
		p.hosp = req.p("hosp").trim();
		p.doctor = req.p("doctor").trim();
		p.act_id = s.act(req.pInt("act_id", 0)) == null ? 0 : req.pInt("act_id", 0);
		s.posts.add(p);
		return posted(p, s.awardTask(u, TASK_DIARY));
	}

	/** A doctor's article (POST title, type, article: [{"content": ..., "img": [{"url": surl}]}, ...]). */
	static Object addArticle(Req req) throws JSONException {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		if (!State.isDoctor(u))
			return Json.error("只有医生可以发表文章");
		JSONArray parts;
		try {
			parts = new JSONArray(req.p("article"));
		} catch (JSONException e) {
			return Json.error("文章内容有误");
		}
		if (req.p("title").trim().isEmpty() || parts.length() == 0)
			return Json.error("请填写主题和内容");
		Post p = newPost(req, u, "3");
		for (int i = 0; i < parts.length(); i++) {
			JSONObject part = parts.getJSONObject(i);
			Rec rec = new Rec();
			rec.content = part.optString("content");
			JSONArray imgs = part.optJSONArray("img");
			rec.imgs = s.imgsOf(imgs == null ? "" : imgs.toString());
			rec.cdate = p.cdate;
			p.recs.add(rec);
		}
		s.posts.add(p);
		return posted(p, s.awardTask(u, TASK_ARTICLE));
	}

	/** A new entry of the session user's diary (POST post_id, content, img). */
	static Object updateDiary(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		Post p = s.post(req.pInt("post_id", 0));
		if (p == null || p.uid != u.id || !p.post_type.equals("2"))
			return Json.error("日记不存在");
		if (req.p("content").trim().isEmpty())
			return Json.error("内容不能为空");
		Rec rec = new Rec();
		rec.content = req.p("content").trim();
		rec.imgs = s.imgsOf(req.p("img"));
		rec.cdate = State.now();
		p.recs.add(rec);
		return Json.obj("code", "1", "msg", "更新成功", "integral", String.valueOf(s.awardTask(u, TASK_DIARY)));
	}
}
