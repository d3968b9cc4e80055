/*
 * Part of the stand-in for the app's backend server.
 * JSON views of state records that several endpoints share, with every key the app's parsers need:
 * the logged-in user, a post row, a doctor row, image lists, distances.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Hospital;
import stubserver.State.Img;
import stubserver.State.Post;
import stubserver.State.PostType;
import stubserver.State.Rec;
import stubserver.State.User;

public final class Views {

	private Views() {
	}

	/** The "user" object of login, registration, recovery, bind and auto-login. */
	public static JSONObject loginUser(State s, User u) {
		return Json.obj("id", String.valueOf(u.id), "phone", u.phone, "account_type", String.valueOf(u.account_type),
				"avatar", u.avatar, "name", u.name, "msg_new_count", String.valueOf(s.unreadCount(u)), "integral",
				String.valueOf(u.integral));
	}

	/** [{id, thumb, img, width, height}]. */
	public static JSONArray imgs(List<Img> imgs) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Img i : imgs) {
			String img = State.imgUrl(i.img);
			String thumb = i.thumb.isEmpty() ? img : State.imgUrl(i.thumb);
			list.add(Json.obj("id", i.id, "thumb", thumb, "img", img, "width", i.width, "height", i.height));
		}
		return Json.arr(list);
	}

	/** "问答", "日记", "文章", "反馈" for post_type 1 to 4. */
	public static String postTypeName(String postType) {
		switch (postType) {
		case "1":
			return "问答";
		case "2":
			return "日记";
		case "3":
			return "文章";
		case "4":
			return "反馈";
		default:
			return "";
		}
	}

	/** A post's title, or the start of its text when it has none (questions to a doctor). */
	public static String title(Post p) {
		if (!p.title.isEmpty())
			return p.title;
		return p.content.length() > 30 ? p.content.substring(0, 30) : p.content;
	}

	/** The post's own images, else those of its diary entries or article parts. */
	public static List<Img> listImages(Post p) {
		List<Img> list = new ArrayList<Img>(p.imgs);
		for (Rec r : p.recs)
			list.addAll(r.imgs);
		return list.size() > 3 ? list.subList(0, 3) : list;
	}

	/** A post row of the lists (the app's CirclePostBean fields, with both type_name and tag_title). */
	public static JSONObject postItem(State s, Post p) {
		User author = s.user(p.uid);
		PostType t = s.postType(p.type);
		User doctor = s.lastReplyDoctor(p.id);
		String text = p.content.isEmpty() && !p.recs.isEmpty() ? p.recs.get(0).content : p.content;
		String brief = text.length() > 60 ? text.substring(0, 60) : text;
		return Json.obj("id", String.valueOf(p.id), "img", imgs(listImages(p)), "name", author == null ? "" : author.name,
				"avatar", author == null ? "" : author.avatar, "account_type", author == null ? 1 : author.account_type,
				"last_reply_doctor_id", doctor == null ? "" : String.valueOf(doctor.id), "post_type", p.post_type,
				"post_type_name", postTypeName(p.post_type), "be_like_count", String.valueOf(s.likeCount(1, p.id)),
				"is_hot", String.valueOf(p.is_hot), "cdate", p.cdate, "read_count", String.valueOf(p.read_count),
				"reply_count", String.valueOf(s.repliesOf(p.id).size()), "type", String.valueOf(p.type), "type_name",
				t == null ? "" : t.title, "tag_title", t == null ? "" : t.title, "title", title(p), "brief", brief);
	}

	/** A list of posts as rows. */
	public static List<JSONObject> postItems(State s, List<Post> posts) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Post p : posts)
			rows.add(postItem(s, p));
		return rows;
	}

	/** The "post" object of the post page (sns/get_post_by_id). */
	public static JSONObject postDetail(State s, Post p) {
		User author = s.user(p.uid);
		PostType t = s.postType(p.type);
		State.Act act = s.act(p.act_id);
		return Json.obj("img", imgs(p.imgs), "id", String.valueOf(p.id), "account_id", String.valueOf(p.uid), "name",
				author == null ? "" : author.name, "avatar", author == null ? "" : author.avatar, "account_type",
				author == null ? 1 : author.account_type, "be_like_count", String.valueOf(s.likeCount(1, p.id)), "type",
				String.valueOf(p.type), "type_name", t == null ? "" : t.title, "tag_title", t == null ? "" : t.title, "title",
				p.title, "content", p.content, "cdate", p.cdate, "read_count", String.valueOf(p.read_count), "reply_count",
				String.valueOf(s.repliesOf(p.id).size()), "tag_level_1", "", "tag_level_2", "", "tag_level_3", "", "top",
				String.valueOf(p.top), "recommend", String.valueOf(p.recommend), "lock", String.valueOf(p.lock), "status",
				String.valueOf(p.status), "last_redate", s.lastActivity(p), "is_doctor", String.valueOf(p.is_doctor), "is_hot",
				String.valueOf(p.is_hot), "schema", p.schema, "doctor", p.doctor, "hosp", p.hosp, "act_title",
				act == null ? "" : act.title, "post_type", p.post_type);
	}

	/** A reply's text, or the URL of its voice file. */
	public static String replyContent(State.Reply r) {
		return r.is_record == 1 ? State.imgUrl(r.content) : r.content;
	}

	/** A floor of the post page with its comments; is_like says whether the viewer praised it. */
	public static JSONObject floorItem(State s, State.Reply r, User viewer) {
		User u = s.user(r.uid);
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (State.Reply c : s.comments(r.id)) {
			User cu = s.user(c.uid), to = s.user(c.to_uid);
			comments.add(Json.obj("id", String.valueOf(c.id), "account_id", String.valueOf(c.uid), "name",
					cu == null ? "" : cu.name, "account_type", cu == null ? 1 : cu.account_type, "is_record",
					String.valueOf(c.is_record), "record_sec", String.valueOf(c.record_sec), "to_name",
					to == null ? "" : to.name, "to_account_type", to == null ? 1 : to.account_type, "content",
					replyContent(c), "cdate", c.cdate));
		}
		return Json.obj("id", String.valueOf(r.id), "account_id", String.valueOf(r.uid), "avatar", u == null ? "" : u.avatar,
				"name", u == null ? "" : u.name, "account_type", u == null ? 1 : u.account_type, "is_record",
				String.valueOf(r.is_record), "record_sec", String.valueOf(r.record_sec), "be_like_count",
				String.valueOf(s.likeCount(2, r.id)), "storey", String.valueOf(r.storey), "content", replyContent(r),
				"cdate", r.cdate, "is_like", viewer != null && s.liked(viewer.id, 2, r.id) ? 1 : 0, "img", imgs(r.imgs),
				"reply", comments);
	}

	/**
	 * A row of the follow lists: account_id and the name, avatar, sex and type are the person the row
	 * shows (the followed one, or the fan); obj_id is the followed one; isfollowed says whether the
	 * viewer follows the person shown.
	 */
	public static JSONObject followRow(State s, State.Follow f, User shown, User viewer) {
		return Json.obj("id", String.valueOf(f.id), "account_id", String.valueOf(shown.id), "obj_id",
				String.valueOf(f.obj_id), "obj_type", String.valueOf(f.obj_type), "cdate", f.cdate, "name", shown.name,
				"uid", String.valueOf(shown.id), "avatar", shown.avatar, "account_type", String.valueOf(shown.account_type),
				"sex", shown.sex, "isfollowed", viewer != null && s.follow(viewer.id, 2, shown.id) != null ? "1" : "0");
	}

	/** A doctor row of the lists: reply_count counts the posts the doctor answered; title is the hospital. */
	public static JSONObject doctorItem(State s, User d, String lat, String lng) {
		Hospital h = s.hospital(d.doctor.hospital_id);
		return Json.obj("id", d.id, "avatar", d.avatar, "name", d.name, "reply_count", answeredCount(s, d), "tag",
				d.doctor.tag, "position", d.doctor.position, "score", d.doctor.score, "title", h == null ? "" : h.title,
				"distance", distance(h, lat, lng));
	}

	/** How many posts a user has replied to. */
	public static int answeredCount(State s, User u) {
		List<Integer> seen = new ArrayList<Integer>();
		for (State.Reply r : s.replies)
			if (r.uid == u.id && r.reply_type == 0 && !seen.contains(r.post_id))
				seen.add(r.post_id);
		return seen.size();
	}

	/** A position given as text (lat, lng), or null when it is missing or not a real position. */
	public static double[] position(String lat, String lng) {
		double la, lo;
		try {
			la = Double.parseDouble(lat.trim());
			lo = Double.parseDouble(lng.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if ((la == 0 && lo == 0) || Math.abs(la) > 90 || Math.abs(lo) > 180)
			return null;
		return new double[] { la, lo };
	}

	/** Kilometres from a position given as text to a hospital, or -1 when either is unknown. */
	public static double km(Hospital h, String lat, String lng) {
		double[] p = position(lat, lng);
		if (h == null || p == null)
			return -1;
		double dLa = Math.toRadians(h.lat - p[0]), dLo = Math.toRadians(h.lng - p[1]);
		double a = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(h.lat)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	/** "850m" or "12.3km"; "" when the position is unknown. */
	public static String distance(Hospital h, String lat, String lng) {
		double km = km(h, lat, lng);
		if (km < 0)
			return "";
		if (km < 1)
			return Math.round(km * 1000) + "m";
		return String.format(java.util.Locale.ROOT, "%.1fkm", km);
	}

	/** The share fields of a page object. */
	public static JSONObject share(State s, JSONObject page, String url) {
		Json.put(page, "share_url", url);
		Json.put(page, "share_title", s.settings.share_title);
		Json.put(page, "share_txt", s.settings.share_txt);
		Json.put(page, "share_icon", s.settings.share_icon);
		return page;
	}

	/** The invite page of a user (or the general one). */
	public static String inviteUrl(User u) {
		return State.H5 + "invite" + (u == null ? "" : "?uid=" + u.id);
	}
}
