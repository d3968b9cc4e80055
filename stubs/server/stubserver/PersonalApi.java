/*
 * Part of the stand-in for the app's backend server: the personal area (my page, a user's space and
 * wishes, my replies, follows and fans, messages, system notes, wallet, withdrawals, points).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Act;
import stubserver.State.Follow;
import stubserver.State.IntegralLog;
import stubserver.State.IntegralTask;
import stubserver.State.Message;
import stubserver.State.Post;
import stubserver.State.Reply;
import stubserver.State.SysNote;
import stubserver.State.User;
import stubserver.State.WalletLog;
import stubserver.State.Wish;
import stubserver.State.Withdrawal;

final class PersonalApi {

	private PersonalApi() {
	}

	static void register(Router r) {
		r.on("/user/index_v1_2_2", PersonalApi::index);
		r.on("/sns/get_person_by_id", PersonalApi::space);
		r.on("/user/wish", PersonalApi::wish);
		r.on("/user/get_follow/{type}/{limit}/{offset}", PersonalApi::myFollows);
		r.on("/user/get_follow_v2", PersonalApi::follows);
		r.on("/user/get_reply_list", PersonalApi::replies);
		r.on("/message/get_msg_list/{limit}/{offset}", PersonalApi::messages);
		r.on("/message/del", PersonalApi::clearMessages);
		r.on("/message/get_sys_msg", PersonalApi::notes);
		r.on("/message/del_msg", PersonalApi::clearNotes);
		r.on("/user/wallet", PersonalApi::wallet);
		r.on("/user/withdraw_index", PersonalApi::withdrawIndex);
		r.on("/user/withdraw", PersonalApi::withdraw);
		r.on("/user/get_integral", PersonalApi::integral);
		r.on("/user/get_integral_detail/{limit}/{offset}", PersonalApi::integralDetail);
	}

	/** The wish a user sends from another's space (the app sends none of its own). */
	static final String WISH_WORD = "祝你早日康复，越来越美！";
	/** The task that only doctors do (发表文章). */
	static final int DOCTOR_TASK = CircleApi.TASK_ARTICLE;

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

	static String sexName(String sex) {
		return sex.equals("1") ? "男" : sex.equals("2") ? "女" : "";
	}

	static boolean wishedToday(State s, User from, User to) {
		for (Wish w : s.wishes)
			if (w.from_uid == from.id && w.to_uid == to.id && w.cdate.startsWith(State.today()))
				return true;
		return false;
	}

	/**
	 * A user's space (uid, limit, offset): page flags for the viewer (edit one's own, send a wish once
	 * a day, follow), the user with counts, the wishes received (newest first) and the user's posts
	 * other than diaries (newest first).
	 */
	static Object space(Req req) {
		State s = req.state;
		User u = s.user(req.pInt("uid", 0)), viewer = req.user();
		if (u == null)
			return Json.empty("没有找到相应内容");
		boolean self = viewer != null && viewer.id == u.id;
		int follows = 0, fans = 0;
		for (Follow f : s.follows) {
			follows += f.uid == u.id ? 1 : 0;
			fans += f.obj_type == 2 && f.obj_id == u.id ? 1 : 0;
		}
		List<JSONObject> wishes = new ArrayList<JSONObject>();
		for (int i = s.wishes.size() - 1; i >= 0; i--) {
			Wish w = s.wishes.get(i);
			User from = s.user(w.from_uid);
			if (w.to_uid == u.id)
				wishes.add(Json.obj("id", String.valueOf(w.id), "from_uid", String.valueOf(w.from_uid), "to_uid",
						String.valueOf(w.to_uid), "wish", w.word, "cdate", w.cdate, "from", from == null ? "" : from.name,
						"word", w.word, "url", State.H5 + "wish/" + w.id));
		}
		List<Post> posts = new ArrayList<Post>();
		for (Post p : s.posts)
			if (p.uid == u.id && !p.post_type.equals("2") && s.listed(p, viewer))
				posts.add(0, p);
		JSONObject o = Json.ok("");
		Json.put(o, "page", Json.obj("title", self ? "我的空间" : u.name + "的空间", "is_edit", self ? "1" : "0", "is_send",
				viewer == null || (!self && !wishedToday(s, viewer, u)) ? 1 : 0, "isfollowed",
				viewer != null && s.follow(viewer.id, 2, u.id) != null ? 1 : 0));
		Json.put(o, "user", Json.obj("id", String.valueOf(u.id), "name", u.name, "avatar", u.avatar, "wish_count",
				wishes.size(), "sex", sexName(u.sex), "follow_count", follows, "be_follow_count", fans));
		Json.put(o, "wish", wishes);
		return Json.put(o, "post", Views.postItems(s, Json.page(posts, req.pInt("limit", 10), req.pInt("offset", 0))));
	}

	/** Sends a wish to a user (POST to_uid), once a day: code "0" with the reason otherwise. */
	static Object wish(Req req) {
		State s = req.state;
		User u = req.user(), to = s.user(req.pInt("to_uid", 0));
		if (u == null)
			return Json.notLoggedIn();
		if (to == null || to == u)
			return Json.empty("不能给自己送祝福");
		if (wishedToday(s, u, to))
			return Json.empty("今天已经送过祝福了");
		Wish w = new Wish();
		w.id = State.nextId(s.wishes);
		w.from_uid = u.id;
		w.to_uid = to.id;
		w.word = WISH_WORD;
		w.cdate = State.now();
		s.wishes.add(w);
		return Json.ok("祝福已送出");
	}

	/** The follows of a user of one kind (1 posts, 2 people), newest first. */
	static List<Follow> followsOf(State s, int uid, int objType) {
		List<Follow> list = new ArrayList<Follow>();
		for (Follow f : s.follows)
			if (f.uid == uid && f.obj_type == objType)
				list.add(0, f);
		return list;
	}

	/** The session user's followed posts (type 1) or doctors (type 2). */
	static Object myFollows(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		int type = req.pInt("type", 1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Follow f : Json.page(followsOf(s, u.id, type), req.pInt("limit", 10), req.pInt("offset", 0))) {
			Post p = type == 1 ? s.post(f.obj_id) : null;
			User d = type == 2 ? s.user(f.obj_id) : null;
			if (p != null && s.listed(p, u))
				rows.add(Views.postItem(s, p));
			else if (State.isDoctor(d))
				rows.add(Views.doctorItem(s, d, req.cookie("lat"), req.cookie("lng")));
		}
		JSONObject o = rows.isEmpty() ? Json.empty("没有找到相应内容") : Json.ok("");
		return Json.put(o, type == 1 ? "post" : "doctor", rows);
	}

	/**
	 * A user's follows (uid, limit, offset, type 1 posts, 2 people) or fans (type 3), with a title; the
	 * rows of people say whether the viewer follows each one.
	 */
	static Object follows(Req req) {
		State s = req.state;
		User u = s.user(req.pInt("uid", 0)), viewer = req.user();
		if (u == null)
			return Json.empty("没有找到相应内容");
		int type = req.pInt("type", 1), limit = req.pInt("limit", 10), offset = req.pInt("offset", 0);
		boolean self = viewer != null && viewer.id == u.id;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (type == 1) {
			for (Follow f : Json.page(followsOf(s, u.id, 1), limit, offset))
				if (s.post(f.obj_id) != null && s.listed(s.post(f.obj_id), viewer))
					rows.add(Views.postItem(s, s.post(f.obj_id)));
		} else if (type == 2) {
			for (Follow f : Json.page(followsOf(s, u.id, 2), limit, offset))
				rows.add(Views.followRow(s, f, s.user(f.obj_id), viewer));
		} else {
			List<Follow> fans = new ArrayList<Follow>();
			for (Follow f : s.follows)
				if (f.obj_type == 2 && f.obj_id == u.id)
					fans.add(0, f);
			for (Follow f : Json.page(fans, limit, offset))
				rows.add(Views.followRow(s, f, s.user(f.uid), viewer));
		}
		JSONObject o = rows.isEmpty() ? Json.empty("没有找到相应内容") : Json.ok("");
		String who = self ? "我" : u.name;
		Json.put(o, "page", Json.obj("title", who + (type == 3 ? "的粉丝" : "的关注")));
		return Json.put(o, type == 1 ? "post" : "followlist", rows);
	}

	/**
	 * The session user's replies to posts, newest first: each with its post and, for a comment, the
	 * reply it answered ("reply": [{reply_id, content, name, is_record, record_sec}]).
	 */
	static Object replies(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<Reply> list = new ArrayList<Reply>();
		for (Reply r : s.replies)
			if (r.uid == u.id && r.reply_type == 0 && s.post(r.post_id) != null)
				list.add(0, r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Reply r : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0))) {
			Post p = s.post(r.post_id);
			Reply to = r.first_reply_id == 0 ? null : s.reply(r.to_reply_id);
			User toUser = to == null ? null : s.user(to.uid);
			List<JSONObject> answered = new ArrayList<JSONObject>();
			if (to != null)
				answered.add(Json.obj("reply_id", String.valueOf(to.id), "content", Views.replyContent(to), "name",
						toUser == null ? "" : toUser.name, "is_record", String.valueOf(to.is_record), "record_sec",
						String.valueOf(to.record_sec)));
			rows.add(Json.obj("id", String.valueOf(r.id), "post_id", String.valueOf(p.id), "post_uid", String.valueOf(p.uid),
					"account_id", String.valueOf(u.id), "content", Views.replyContent(r), "cdate", r.cdate, "title",
					Views.title(p), "name", u.name, "memo", to == null ? "回复了帖子" : "回复了评论", "is_record",
					String.valueOf(r.is_record), "record_sec", String.valueOf(r.record_sec), "reply", answered));
		}
		JSONObject o = rows.isEmpty() ? Json.empty("暂无回复") : Json.ok("");
		return Json.put(o, "reply", rows);
	}

	/** The "content" object of a message row, by type (see State.Message). */
	static JSONObject messageContent(State s, Message m) {
		User from = s.user(m.from_uid);
		Reply r = s.reply(m.reply_id);
		Post p = s.post(m.post_id);
		JSONObject c = Json.obj("name", from == null ? s.settings.share_title : from.name, "avatar",
				from == null ? s.settings.share_icon : from.avatar, "account_type",
				String.valueOf(from == null ? 3 : from.account_type), "content", m.content, "is_record", "0", "record_sec",
				"0", "obj_id", String.valueOf(m.obj_id), "url", m.url, "title", p == null ? "" : Views.title(p));
		if ((m.type == 1 || m.type == 2) && r != null) {
			Json.put(c, "content", Views.replyContent(r));
			Json.put(c, "is_record", String.valueOf(r.is_record));
			Json.put(c, "record_sec", String.valueOf(r.record_sec));
			Json.put(c, "memo", m.type == 1 ? "评论了你的帖子" : "回复了你");
		}
		if (m.type == 2 && r != null && p != null) {
			Reply to = s.reply(r.to_reply_id);
			User toUser = to == null ? null : s.user(to.uid);
			Json.put(c, "id", String.valueOf(r.id));
			Json.put(c, "account_id", String.valueOf(r.uid));
			Json.put(c, "first_reply_id", String.valueOf(r.first_reply_id));
			Json.put(c, "to_uid", String.valueOf(r.to_uid));
			Json.put(c, "post_id", String.valueOf(p.id));
			Json.put(c, "post_uid", String.valueOf(p.uid));
			Json.put(c, "cdate", r.cdate);
			if (to != null)
				Json.put(c, "reply", Json.obj("account_id", String.valueOf(to.uid), "content", Views.replyContent(to), "memo",
						toUser == null ? "" : toUser.name, "is_record", String.valueOf(to.is_record), "record_sec",
						String.valueOf(to.record_sec)));
		}
		if (m.type == 3)
			Json.put(c, "content", r != null ? "赞了你的评论" : "赞了你的帖子");
		if (m.type == 4)
			Json.put(c, "content", "赞了你的文章" + (p == null ? "" : "《" + Views.title(p) + "》"));
		Act a = s.act(m.act_id);
		if (m.type == 5 && a != null) {
			Json.put(c, "act", Json.obj("id", String.valueOf(a.id), "title", a.title, "type", a.type, "start", a.start, "end",
					a.end, "goods_id", a.goods_id == 0 ? "" : String.valueOf(a.goods_id)));
			Json.put(c, "url", a.url);
		}
		return c;
	}

	/**
	 * The session user's messages, newest first (limit, offset); the page carries the invite and
	 * share links. The rows sent are read from then on.
	 */
	static Object messages(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<Message> list = new ArrayList<Message>();
		for (Message m : s.messages)
			if (m.uid == u.id && m.deleted == 0)
				list.add(0, m);
		List<Message> shown = Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Message m : shown) {
			rows.add(Json.obj("type", String.valueOf(m.type), "cdate", m.cdate, "is_read", String.valueOf(m.is_read),
					"content", messageContent(s, m)));
			m.is_read = 1;
		}
		JSONObject o = rows.isEmpty() && req.pInt("offset", 0) == 0 ? Json.empty("暂无消息") : Json.ok("");
		JSONObject page = Json.obj("title", "我的消息", "invite_url", Views.inviteUrl(u));
		Json.put(o, "page", Views.share(s, page, Views.inviteUrl(u)));
		return Json.put(o, "message", rows);
	}

	static Object clearMessages(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		for (Message m : req.state.messages)
			if (m.uid == u.id)
				m.deleted = 1;
		return Json.ok("清空成功");
	}

	/** The session user's system notes not cleared, newest first (limit, offset); they are read from then on. */
	static Object notes(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (SysNote n : s.sys_notes) {
			if ((n.uid == 0 || n.uid == u.id) && n.id > u.sys_cleared_id) {
				rows.add(0, Json.obj("content", n.content, "cdate", n.cdate));
				u.sys_read_id = Math.max(u.sys_read_id, n.id);
			}
		}
		rows = Json.page(rows, req.pInt("limit", 10), req.pInt("offset", 0));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无通知") : Json.ok("");
		return Json.put(o, "message", rows);
	}

	static Object clearNotes(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		for (SysNote n : req.state.sys_notes)
			u.sys_cleared_id = Math.max(u.sys_cleared_id, n.id);
		return Json.ok("清空成功");
	}

	/** The session user's wallet: the balance, whether a withdrawal is possible, the log (newest first). */
	static Object wallet(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<WalletLog> list = new ArrayList<WalletLog>();
		for (WalletLog l : s.wallet_logs)
			if (l.uid == u.id)
				list.add(0, l);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (WalletLog l : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Json.obj("id", String.valueOf(l.id), "title", l.title, "amount", Json.money(l.amount), "cdate", l.cdate,
					"memo", l.memo, "is_income", String.valueOf(l.is_income)));
		JSONObject o = Json.ok("");
		Json.put(o, "page", Json.obj("title", "我的钱包", "is_next", u.commission > 0 ? "1" : "0", "questions",
				State.H5 + "wallet_questions"));
		Json.put(o, "user", Json.obj("commission", Json.money(u.commission)));
		return Json.put(o, "log", rows);
	}

	static Object withdrawIndex(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		JSONObject o = Json.ok("");
		Json.put(o, "page", Json.obj("title", "提现", "amount_tips", "最多可提现" + Json.money(u.commission) + "元", "tips",
				"提现申请提交后3个工作日内到账", "is_next", u.commission > 0 ? 1 : 0));
		return Json.put(o, "user", Json.obj("commission", Json.money(u.commission)));
	}

	/** A withdrawal (POST name, card_no, bank, amount) within the balance: it is taken at once and logged. */
	static Object withdraw(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		double amount;
		try {
			amount = Double.parseDouble(req.p("amount").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (req.p("name").trim().isEmpty() || req.p("card_no").trim().isEmpty() || req.p("bank").trim().isEmpty()
				|| amount <= 0)
			return Json.error("请填写完整的提现信息");
		if (amount > u.commission + 1e-9)
			return Json.empty("可提现金额不足");
		u.commission -= amount;
		Withdrawal w = new Withdrawal();
		w.id = State.nextId(s.withdrawals);
		w.uid = u.id;
		w.name = req.p("name").trim();
		w.card_no = req.p("card_no").trim();
		w.bank = req.p("bank").trim();
		w.amount = amount;
		w.cdate = State.now();
		s.withdrawals.add(w);
		WalletLog l = new WalletLog();
		l.id = State.nextId(s.wallet_logs);
		l.uid = u.id;
		l.title = "提现";
		l.amount = amount;
		l.memo = "提现到" + w.bank;
		l.cdate = w.cdate;
		s.wallet_logs.add(l);
		return Json.ok("提现申请已提交");
	}

	/**
	 * The session user's points and the ways to earn them (is_get "1" done, today for a daily one;
	 * the article task for doctors only).
	 */
	static Object integral(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (IntegralTask t : s.integral_tasks)
			if (t.id != DOCTOR_TASK || State.isDoctor(u))
				rows.add(Json.obj("id", String.valueOf(t.id), "integral", String.valueOf(t.integral), "title", t.title, "tips",
						t.tips, "is_get", s.taskDone(u, t) ? "1" : "0"));
		JSONObject page = Json.obj("title", "我的积分", "integral", String.valueOf(u.integral), "tips",
				"积分可在商城兑换商品，100积分可抵扣1元", "invite_url", Views.inviteUrl(u));
		JSONObject o = Json.put(Json.ok(""), "page", Views.share(s, page, Views.inviteUrl(u)));
		return Json.put(o, "integral", rows);
	}

	/** The session user's points log, newest first ("+5", "-100"). */
	static Object integralDetail(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<IntegralLog> list = new ArrayList<IntegralLog>();
		for (IntegralLog l : s.integral_logs)
			if (l.uid == u.id)
				list.add(0, l);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (IntegralLog l : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Json.obj("cdate", l.cdate, "memo", l.memo, "integral", (l.integral > 0 ? "+" : "") + l.integral));
		JSONObject o = rows.isEmpty() && req.pInt("offset", 0) == 0 ? Json.empty("暂无积分记录") : Json.ok("");
		Json.put(o, "page", Json.obj("title", "积分明细", "integral", String.valueOf(u.integral)));
		return Json.put(o, "integral", rows);
	}
}
