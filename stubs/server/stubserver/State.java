/*
 * Part of the stand-in for the app's backend server.
 * The in-memory state of the whole backend, for every area of the app: users (plain users, doctors,
 * official accounts) with their sessions, zones, post types, hospitals, goods, acts, news, posts with
 * replies, praises, follows, wishes, flags, messages, system notes, orders, wallet, points, search
 * history and doctors' applications. It is seeded from /seed.json (stubs/server-data/seed.json) and read and changed by the
 * endpoint files under the server's lock. Records are plain objects with public fields named as in the
 * seed file (and, where they match, as in the app's JSON).
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class State {

	/** Name of the session cookie the server sets at login and reads back from the app's cookie header. */
	public static final String SESSION_COOKIE = "sid";
	/** Base of the image URLs the server names and serves (any host; the path starts with /img/). */
	public static final String IMG = "http://img.stub.example/img/";
	/** Base of the web pages the server names and serves (the path starts with /h5/). */
	public static final String H5 = "http://m.stub.example/h5/";

	// ---------------------------------------------------------------- records

	public static class User {
		public int id;
		public String phone = "";
		public String password = "";
		public String name = "";
		public String avatar = "";
		/** "1" male, "2" female, "" unknown. */
		public String sex = "";
		/** An age band label such as "20-25岁". */
		public String age = "";
		/** 1 user, 2 doctor, 3 official (doctor of the house). */
		public int account_type = 1;
		/** Points. */
		public int integral;
		/** Doctor's wallet balance (yuan). */
		public double commission;
		/** The zone (top-level post type) the user chose. */
		public int sick_type;
		/** Delivery address. */
		public String consignee = "";
		public String contact_tel = "";
		public String province = "";
		public String city = "";
		public String area = "";
		public String address = "";
		/** Phone of the user who invited this one. */
		public String inviter = "";
		public String cdate = "";
		/** Highest system note id read, and highest cleared (notes up to it are hidden). */
		public int sys_read_id;
		public int sys_cleared_id;
		/** Device uuids this user logged in on: auto-login from them works without a session. */
		public List<String> devices = new ArrayList<String>();
		/** Doctor profile, for account_type 2 and 3 (the doctor id is the user id). */
		public Doctor doctor;
	}

	public static class Doctor {
		public int hospital_id;
		/** Rank, e.g. 主任医师. */
		public String position = "";
		/** Fields of expertise. */
		public String tag = "";
		public String intro = "";
		/** Outpatient times. */
		public String out_time = "";
		public String score = "";
		public String mobile = "";
		public String memo = "";
		/** The goods sold when a user sends this doctor a flag. */
		public int flag_goods_id;
	}

	public static class Zone {
		public int id;
		public String title = "";
		/** Parent zone id; 0 for provinces and municipalities. */
		public int pid;
		/** A municipality under the central government (北京, 上海, ...). */
		public boolean direct;
	}

	public static class PostType {
		public int id;
		public String title = "";
		public String icon = "";
		/** 0 for a zone (专区); else the zone this sub-type belongs to. */
		public int pid;
		public int sort;
	}

	public static class Hospital {
		public int id;
		public String title = "";
		public String address = "";
		public double lat;
		public double lng;
		/** The district (or city) the hospital is in. */
		public int zone_id;
	}

	public static class Img {
		public int id;
		public String img = "";
		/** Defaults to img. */
		public String thumb = "";
		public int width;
		public int height;
	}

	public static class Goods {
		public int id;
		public String goods_name = "";
		public String thumb = "";
		public int thumb_width;
		public int thumb_height;
		public List<Img> imgs = new ArrayList<Img>();
		public String effect = "";
		public String subhead = "";
		public String app_depict = "";
		/** "1" goods, "2" service, "3" flag. */
		public String goods_type = "";
		public double price;
		public double market_price;
		public double deposit;
		/** Points price (for goods exchanged with points). */
		public int integral;
		/** Most yuan that points may take off the price (100 points a yuan). */
		public int deduct;
		/** Purchase limit per order; 0 no limit. */
		public int most;
		public int store;
		public int ishot;
		/** 1 listed in the shop. */
		public int on_shelf;
		public int is_need_pay = 1;
		public int is_need_logistics;
		public int is_need_deposit;
		public int is_need_doctor;
		public int doctor_id;
		public int hospital_id;
		public String location = "";
		public String follow = "";
		public int follow_width;
		public int follow_height;
		public String sale_obj = "";
	}

	public static class Act {
		public int id;
		public String title = "";
		public String img = "";
		/** "2", "3", "4": a web page (4: invite); other: a goods page. */
		public String type = "";
		/** yyyy-MM-dd. */
		public String start = "";
		public String end = "";
		public int goods_id;
		public String url = "";
	}

	/** A news category (pid 0) or sub-category. */
	public static class Scene {
		public int id;
		public int pid;
		public String title = "";
		public String img = "";
		public String brief = "";
		public String type = "";
		public int is_doctor;
		public int sort;
		public int level;
		public int status = 1;
	}

	public static class News {
		public int id;
		/** Category (scene) id, and sub-category id (0 none). */
		public int cid;
		public int sid;
		public String title = "";
		public String brief = "";
		public String img = "";
		public String share_img = "";
		public int read_count;
		public int is_top;
		public String url = "";
		public String cdate = "";
	}

	/** A home banner. type: 1 post, 2 doctor, 3/4/5 goods, 6 invite page, 7 web page. */
	public static class Ad {
		public int id;
		public String title = "";
		public int obj_id;
		public String img = "";
		public int type;
		public String url = "";
		/** Zone it is shown in; 0 all. */
		public int zone;
	}

	public static class Post {
		public int id;
		/** Author. */
		public int uid;
		/** Post type (sub-type or zone) id. */
		public int type;
		/** "1" question, "2" diary, "3" article, "4" feedback thread. */
		public String post_type = "1";
		public String title = "";
		public String content = "";
		public List<Img> imgs = new ArrayList<Img>();
		/** Diary entries or article parts. */
		public List<Rec> recs = new ArrayList<Rec>();
		public String cdate = "";
		public int read_count;
		public int is_hot;
		public int top;
		public int recommend;
		public int lock;
		public int status = 1;
		/** The doctor a question is addressed to (0 none). */
		public int doctor_id;
		/** 1 when only doctors may see it. */
		public int is_doctor;
		/** Diary: treatment plan, hospital and doctor as typed. */
		public String schema = "";
		public String hosp = "";
		public String doctor = "";
		public int act_id;
	}

	public static class Rec {
		public String content = "";
		public List<Img> imgs = new ArrayList<Img>();
		public String cdate = "";
	}

	/** A reply to a post (a floor when first_reply_id is 0, else a comment under that floor), or to a news item. */
	public static class Reply {
		public int id;
		public int post_id;
		public int uid;
		/** Text, or the audio path when is_record is 1. */
		public String content = "";
		public List<Img> imgs = new ArrayList<Img>();
		public int is_record;
		public int record_sec;
		public String cdate = "";
		/** Floor number (floors only). */
		public int storey;
		public int first_reply_id;
		public int to_reply_id;
		public int to_uid;
		/** 0 a post reply, 1 a news reply (post_id is then a news id). */
		public int reply_type;
	}

	/** obj_type 1 post, 2 reply. */
	public static class Praise {
		public int uid;
		public int obj_type;
		public int obj_id;
	}

	/** obj_type 1 post, 2 user or doctor. */
	public static class Follow {
		public int id;
		public int uid;
		public int obj_type;
		public int obj_id;
		public String cdate = "";
	}

	public static class Wish {
		public int id;
		public int from_uid;
		public int to_uid;
		public String word = "";
		public String cdate = "";
	}

	/** A kind of flag (锦旗) a user can send. */
	public static class FlagStyle {
		public int id;
		public String title = "";
		public String img = "";
		public String word = "";
	}

	public static class Flag {
		public int id;
		public int doctor_id;
		public int from_uid;
		public int style_id;
		public String word = "";
		public int order_id;
		public String cdate = "";
	}

	/**
	 * A message to a user. type 1 comment on a post, 2 reply to a comment, 3 praise of a comment,
	 * 4 praise of an article, 5 benefit (act), 6 web page, 7 goods page.
	 */
	public static class Message {
		public int id;
		public int uid;
		public int type;
		public int from_uid;
		public int post_id;
		public int reply_id;
		public int obj_id;
		public int act_id;
		public String url = "";
		public String content = "";
		public int is_read;
		public int deleted;
		public String cdate = "";
	}

	/** A system note; uid 0 means every user. */
	public static class SysNote {
		public int id;
		public int uid;
		public String content = "";
		public String cdate = "";
	}

	public static class Order {
		public int id;
		public String sn = "";
		public int uid;
		public int goods_id;
		public int num = 1;
		public double price;
		public double amount;
		/** Points paid, and the yuan they took off. */
		public int integral;
		public double integral_price;
		public double real_amount;
		/** "1" WeChat, "2" Alipay, "3" points. */
		public String pay_id = "";
		/** 0 unpaid, 1 paid, 2 shipped, 3 received. */
		public int status;
		public String consignee = "";
		public String contact_tel = "";
		public String address = "";
		public String logistics_name = "";
		public String logistics_tel = "";
		public String logistics_no = "";
		public List<Trace> logistics = new ArrayList<Trace>();
		/** Flag orders: the flag style and the doctor. */
		public int obj_id;
		public int to_obj_id;
		public String memo = "";
		public String cdate = "";
	}

	public static class Trace {
		public String time = "";
		public String context = "";
	}

	public static class WalletLog {
		public int id;
		public int uid;
		public String title = "";
		public double amount;
		public String memo = "";
		public int is_income;
		public String cdate = "";
	}

	public static class Withdrawal {
		public int id;
		public int uid;
		public String name = "";
		public String card_no = "";
		public String bank = "";
		public double amount;
		/** 0 waiting, 1 paid out. */
		public int status;
		public String cdate = "";
	}

	public static class IntegralLog {
		public int id;
		public int uid;
		public int integral;
		public String memo = "";
		public String cdate = "";
	}

	/** A way to earn points; a daily task can be done once a day, the others once. */
	public static class IntegralTask {
		public int id;
		public String title = "";
		public int integral;
		public String tips = "";
		public boolean daily;
	}

	public static class TaskDone {
		public int uid;
		public int task_id;
		/** yyyy-MM-dd for a daily task, "" for a one-off. */
		public String day = "";
	}

	/** type 1 post search, 2 doctor search. */
	public static class SearchKey {
		public int uid;
		public int type;
		public String title = "";
		public String cdate = "";
	}

	public static class HotKey {
		public int type;
		public String title = "";
	}

	/** A doctor's application to join (user/doctor_enter_v160); 0 waiting for review. */
	public static class DoctorApply {
		public int id;
		public int uid;
		public String name = "";
		public String position = "";
		public String hospital = "";
		public String description = "";
		public String selfdesc = "";
		public String self_img = "";
		public String license_img = "";
		public int status;
		public String cdate = "";
	}

	public static class Code {
		public String phone = "";
		public String code = "";
		/** The type the app sent (e.g. "8" register, "9" password recovery, "bind"). */
		public String type = "";
		public String cdate = "";
	}

	public static class AppVersion {
		public int version_code;
		public String version_name = "";
		public String download_url = "";
		/** Lines separated by ";". */
		public String update_log = "";
		/** A forced update. */
		public boolean force;
	}

	public static class Settings {
		/** The post that is the feedback thread. */
		public int feedback_post_id;
		/** Customer service number. */
		public String service_tel = "";
		public String share_title = "";
		public String share_txt = "";
		public String share_icon = "";
	}

	// ---------------------------------------------------------------- tables

	public AppVersion app_version = new AppVersion();
	public Settings settings = new Settings();
	public final List<Zone> zones = new ArrayList<Zone>();
	public final List<PostType> post_types = new ArrayList<PostType>();
	public final List<Hospital> hospitals = new ArrayList<Hospital>();
	public final List<User> users = new ArrayList<User>();
	public final List<Goods> goods = new ArrayList<Goods>();
	public final List<Act> acts = new ArrayList<Act>();
	public final List<Scene> scenes = new ArrayList<Scene>();
	public final List<News> news = new ArrayList<News>();
	public final List<Ad> ads = new ArrayList<Ad>();
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Reply> replies = new ArrayList<Reply>();
	public final List<Praise> praises = new ArrayList<Praise>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Wish> wishes = new ArrayList<Wish>();
	public final List<FlagStyle> flag_styles = new ArrayList<FlagStyle>();
	public final List<Flag> flags = new ArrayList<Flag>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<SysNote> sys_notes = new ArrayList<SysNote>();
	public final List<Order> orders = new ArrayList<Order>();
	public final List<WalletLog> wallet_logs = new ArrayList<WalletLog>();
	public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	public final List<IntegralLog> integral_logs = new ArrayList<IntegralLog>();
	public final List<IntegralTask> integral_tasks = new ArrayList<IntegralTask>();
	public final List<TaskDone> tasks_done = new ArrayList<TaskDone>();
	public final List<SearchKey> search_history = new ArrayList<SearchKey>();
	public final List<HotKey> hot_keys = new ArrayList<HotKey>();
	public final List<DoctorApply> doctor_applies = new ArrayList<DoctorApply>();
	/** Session token to user id. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Last verification code sent, by phone. */
	public final Map<String, Code> codes = new HashMap<String, Code>();
	/** Uploaded files by their stored name (the "surl"), served under /img/. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** The flag style each user last looked at when sending a flag (order/change_flag goes round them). */
	public final Map<Integer, Integer> flag_choice = new HashMap<Integer, Integer>();

	private final Random random = new Random();

	// ---------------------------------------------------------------- seed

	/** A fresh state from /seed.json. */
	public static State load() {
		try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
			if (in == null)
				throw new IllegalStateException("seed.json is not on the class path");
			JSONObject seed = new JSONObject(new String(Req.readAll(in), StandardCharsets.UTF_8));
			State s = new State();
			s.fill(seed);
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	private void fill(JSONObject seed) {
		app_version = Json.read(AppVersion.class, seed.optJSONObject("app_version"));
		settings = Json.read(Settings.class, seed.optJSONObject("settings"));
		addTree(seed.optJSONArray("zones"), 0, Zone.class, zones);
		addTree(seed.optJSONArray("post_types"), 0, PostType.class, post_types);
		JSONArray ps = seed.optJSONArray("posts");
		for (int i = 0; ps != null && i < ps.length(); i++) {
			Post p = Json.read(Post.class, ps.optJSONObject(i));
			posts.add(p);
			JSONArray rs = ps.optJSONObject(i).optJSONArray("replies");
			for (int j = 0; rs != null && j < rs.length(); j++) {
				Reply r = Json.read(Reply.class, rs.optJSONObject(j));
				r.post_id = p.id;
				if (r.first_reply_id == 0 && r.storey == 0)
					r.storey = floors(p.id).size() + 1;
				replies.add(r);
			}
		}
		// Every other table is a list named as its key.
		for (Field f : State.class.getFields()) {
			String k = f.getName();
			if (!List.class.isAssignableFrom(f.getType()) || !seed.has(k) || k.equals("zones") || k.equals("post_types")
					|| k.equals("posts"))
				continue;
			Class<?> el = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
			try {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) f.get(this);
				JSONArray a = seed.optJSONArray(k);
				for (int i = 0; a != null && i < a.length(); i++)
					list.add(Json.read(el, a.optJSONObject(i)));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Adds a tree of records given with nested "child" arrays, setting each one's pid. */
	private <T> void addTree(JSONArray a, int pid, Class<T> type, List<T> into) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			T t = Json.read(type, o);
			int id = o.optInt("id");
			try {
				type.getField("pid").setInt(t, pid);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			into.add(t);
			addTree(o.optJSONArray("child"), id, type, into);
		}
	}

	// ---------------------------------------------------------------- time and ids

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	/** The next free id of a table (one more than the highest "id" in it). */
	public static int nextId(List<?> table) {
		int max = 0;
		for (Object o : table) {
			try {
				max = Math.max(max, o.getClass().getField("id").getInt(o));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return max + 1;
	}

	// ---------------------------------------------------------------- look-ups

	public User user(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users)
			if (!phone.isEmpty() && u.phone.equals(phone))
				return u;
		return null;
	}

	public static boolean isDoctor(User u) {
		return u != null && (u.account_type == 2 || u.account_type == 3) && u.doctor != null;
	}

	public List<User> doctors() {
		List<User> list = new ArrayList<User>();
		for (User u : users)
			if (isDoctor(u))
				list.add(u);
		return list;
	}

	public Zone zone(int id) {
		for (Zone z : zones)
			if (z.id == id)
				return z;
		return null;
	}

	/** The zone and its parents, nearest first. */
	public List<Integer> zoneChain(int id) {
		List<Integer> chain = new ArrayList<Integer>();
		for (Zone z = zone(id); z != null && !chain.contains(z.id); z = zone(z.pid))
			chain.add(z.id);
		return chain;
	}

	public PostType postType(int id) {
		for (PostType t : post_types)
			if (t.id == id)
				return t;
		return null;
	}

	/** Whether a post type is the zone itself or one of its sub-types. Zone 0 means every zone. */
	public boolean inZone(int typeId, int zone) {
		if (zone == 0 || typeId == zone)
			return true;
		PostType t = postType(typeId);
		return t != null && t.pid == zone;
	}

	public Hospital hospital(int id) {
		for (Hospital h : hospitals)
			if (h.id == id)
				return h;
		return null;
	}

	public Goods goods(int id) {
		for (Goods g : goods)
			if (g.id == id)
				return g;
		return null;
	}

	public Act act(int id) {
		for (Act a : acts)
			if (a.id == id)
				return a;
		return null;
	}

	public Scene scene(int id) {
		for (Scene s : scenes)
			if (s.id == id)
				return s;
		return null;
	}

	public Post post(int id) {
		for (Post p : posts)
			if (p.id == id)
				return p;
		return null;
	}

	public Reply reply(int id) {
		for (Reply r : replies)
			if (r.id == id)
				return r;
		return null;
	}

	/** Replies to a post (floors and comments), oldest first. */
	public List<Reply> repliesOf(int postId) {
		List<Reply> list = new ArrayList<Reply>();
		for (Reply r : replies)
			if (r.reply_type == 0 && r.post_id == postId)
				list.add(r);
		return list;
	}

	/** The floors of a post, oldest first. */
	public List<Reply> floors(int postId) {
		List<Reply> list = new ArrayList<Reply>();
		for (Reply r : repliesOf(postId))
			if (r.first_reply_id == 0)
				list.add(r);
		return list;
	}

	/** The comments under a floor, oldest first. */
	public List<Reply> comments(int floorId) {
		List<Reply> list = new ArrayList<Reply>();
		for (Reply r : replies)
			if (r.reply_type == 0 && r.first_reply_id == floorId)
				list.add(r);
		return list;
	}

	/** The last doctor who replied to a post, or null. */
	public User lastReplyDoctor(int postId) {
		User last = null;
		for (Reply r : repliesOf(postId)) {
			User u = user(r.uid);
			if (isDoctor(u))
				last = u;
		}
		return last;
	}

	/**
	 * Whether a post shows in the lists a viewer (null when logged out) gets: published, not the feedback
	 * thread, and, when only doctors may see it, the viewer is a doctor or its author.
	 */
	public boolean listed(Post p, User viewer) {
		if (p.status != 1 || p.post_type.equals("4"))
			return false;
		return p.is_doctor == 0 || isDoctor(viewer) || (viewer != null && viewer.id == p.uid);
	}

	/** Questions addressed to a doctor that the doctor has not replied to yet, newest first. */
	public List<Post> unanswered(User doctor) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.status != 1 || !p.post_type.equals("1") || p.doctor_id != doctor.id)
				continue;
			boolean answered = false;
			for (Reply r : repliesOf(p.id))
				answered |= r.uid == doctor.id;
			if (!answered)
				list.add(0, p);
		}
		return list;
	}

	/** The time of the newest reply, or the post's own time. */
	public String lastActivity(Post p) {
		String last = p.cdate;
		for (Reply r : repliesOf(p.id))
			if (r.cdate.compareTo(last) > 0)
				last = r.cdate;
		return last;
	}

	public int likeCount(int objType, int objId) {
		int n = 0;
		for (Praise p : praises)
			if (p.obj_type == objType && p.obj_id == objId)
				n++;
		return n;
	}

	public boolean liked(int uid, int objType, int objId) {
		for (Praise p : praises)
			if (p.uid == uid && p.obj_type == objType && p.obj_id == objId)
				return true;
		return false;
	}

	public Follow follow(int uid, int objType, int objId) {
		for (Follow f : follows)
			if (f.uid == uid && f.obj_type == objType && f.obj_id == objId)
				return f;
		return null;
	}

	/** Unread messages and system notes of a user (the app's msg_new_count). */
	public int unreadCount(User u) {
		return unreadMessages(u) + unreadNotes(u);
	}

	public int unreadMessages(User u) {
		int n = 0;
		for (Message m : messages)
			if (m.uid == u.id && m.deleted == 0 && m.is_read == 0)
				n++;
		return n;
	}

	public int unreadNotes(User u) {
		int n = 0;
		for (SysNote s : sys_notes)
			if ((s.uid == 0 || s.uid == u.id) && s.id > u.sys_read_id && s.id > u.sys_cleared_id)
				n++;
		return n;
	}

	// ---------------------------------------------------------------- actions shared by the areas

	/** Opens a session for a user; returns its token. */
	public String openSession(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		return token;
	}

	/**
	 * Gives a user the points of a task, once (or once a day for a daily task).
	 * Returns the points given, 0 when the task was already done.
	 */
	public int awardTask(User u, int taskId) {
		IntegralTask task = null;
		for (IntegralTask t : integral_tasks)
			if (t.id == taskId)
				task = t;
		if (task == null || u == null)
			return 0;
		String day = task.daily ? today() : "";
		for (TaskDone d : tasks_done)
			if (d.uid == u.id && d.task_id == taskId && d.day.equals(day))
				return 0;
		TaskDone d = new TaskDone();
		d.uid = u.id;
		d.task_id = taskId;
		d.day = day;
		tasks_done.add(d);
		addPoints(u, task.integral, task.title);
		return task.integral;
	}

	/**
	 * Gives a user the points of a task each time it is done (被点赞, 邀请好友: one award per praise
	 * or per friend). Returns the points given.
	 */
	public int awardEach(User u, int taskId) {
		for (IntegralTask t : integral_tasks) {
			if (t.id != taskId || u == null)
				continue;
			TaskDone d = new TaskDone();
			d.uid = u.id;
			d.task_id = taskId;
			tasks_done.add(d);
			addPoints(u, t.integral, t.title);
			return t.integral;
		}
		return 0;
	}

	/** Whether a user has done a task (today, for a daily task). */
	public boolean taskDone(User u, IntegralTask task) {
		String day = task.daily ? today() : "";
		for (TaskDone d : tasks_done)
			if (d.uid == u.id && d.task_id == task.id && d.day.equals(day))
				return true;
		return false;
	}

	/** Leaves a message to a user (no message to oneself); see {@link Message} for the types. */
	public Message notify(int uid, int type, int fromUid, int postId, int replyId, int objId) {
		if (uid == fromUid || user(uid) == null)
			return null;
		Message m = new Message();
		m.id = nextId(messages);
		m.uid = uid;
		m.type = type;
		m.from_uid = fromUid;
		m.post_id = postId;
		m.reply_id = replyId;
		m.obj_id = objId;
		m.cdate = now();
		messages.add(m);
		return m;
	}

	/**
	 * The images of an app's "img" parameter: a JSON array [{"url": surl}, ...] of uploaded files
	 * (empty when absent or unreadable), with their sizes.
	 */
	public List<Img> imgsOf(String json) {
		List<Img> list = new ArrayList<Img>();
		JSONArray a;
		try {
			a = json == null || json.trim().isEmpty() ? new JSONArray() : new JSONArray(json);
		} catch (JSONException e) {
			return list;
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			String url = o == null ? a.optString(i) : o.optString("url");
			if (url.isEmpty())
				continue;
			Img img = new Img();
			img.id = nextImgId++;
			img.img = imgUrl(url);
			int[] size = imageSize(uploads.get(url));
			img.width = size[0];
			img.height = size[1];
			list.add(img);
		}
		return list;
	}

	private int nextImgId = 1000;

	/** Width and height of an image file; 0, 0 when it is not one. */
	public static int[] imageSize(byte[] bytes) {
		try {
			java.awt.image.BufferedImage b = bytes == null ? null
					: javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
			return b == null ? new int[] { 0, 0 } : new int[] { b.getWidth(), b.getHeight() };
		} catch (IOException e) {
			return new int[] { 0, 0 };
		}
	}

	/** Adds (or, negative, takes) points and logs the change. */
	public void addPoints(User u, int points, String memo) {
		u.integral += points;
		IntegralLog log = new IntegralLog();
		log.id = nextId(integral_logs);
		log.uid = u.id;
		log.integral = points;
		log.memo = memo;
		log.cdate = now();
		integral_logs.add(log);
	}

	/** "Sends" a verification code: keeps it and prints it on the server's log. */
	public String sendCode(String phone, String type) {
		Code c = new Code();
		c.phone = phone;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.type = type;
		c.cdate = now();
		codes.put(phone, c);
		System.out.println("[stub] verification code for " + phone + ": " + c.code);
		return c.code;
	}

	/** Whether code is the last one sent to phone; a matching code is used up. */
	public boolean checkCode(String phone, String code) {
		Code c = codes.get(phone);
		if (c == null || !c.code.equals(code))
			return false;
		codes.remove(phone);
		return true;
	}

	/** Keeps an uploaded file; returns its stored name (the "surl" the app sends back). */
	public String saveUpload(Req.Upload file) {
		String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
		String name = "upload/" + (uploads.size() + 1) + ext;
		uploads.put(name, file.bytes);
		return name;
	}

	/** The URL of a stored name or of a URL already whole. */
	public static String imgUrl(String surl) {
		if (surl == null || surl.isEmpty() || surl.startsWith("http://") || surl.startsWith("https://"))
			return surl == null ? "" : surl;
		return IMG + surl;
	}
}
