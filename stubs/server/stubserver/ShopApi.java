/*
 * Part of the stand-in for the app's backend server: the shop area (acts, goods, goods pages, orders,
 * payment, flags sent to doctors, logistics). An order paid through Alipay or WeChat stays unpaid here
 * (their stand-ins answer unpaid, and nothing tells this server otherwise); paying with points (pay_id
 * "3") works when the points cover the whole price and the user has them.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Act;
import stubserver.State.Flag;
import stubserver.State.FlagStyle;
import stubserver.State.Goods;
import stubserver.State.Hospital;
import stubserver.State.Img;
import stubserver.State.Order;
import stubserver.State.Trace;
import stubserver.State.User;
import stubserver.State.WalletLog;

final class ShopApi {

	private ShopApi() {
	}

	static void register(Router r) {
		r.on("/act/index/{limit}/{offset}", ShopApi::acts);
		r.on("/goods/index/{limit}/{offset}/{lat}/{lng}", ShopApi::goodsList);
		r.on("/goods/get_goods_by_id/{id}", ShopApi::goodsPage);
		r.on("/goods/get_goods_by_id_v1_6_0/{id}", ShopApi::goodsPage);
		r.on("/order/pay_confirm", ShopApi::payConfirm);
		r.on("/order/pay_order_v2", ShopApi::payOrder);
		r.on("/order/pay_flag_confirm", ShopApi::flagConfirm);
		r.on("/order/change_flag", ShopApi::changeFlag);
		r.on("/order/get_order_list/{limit}/{offset}", ShopApi::orders);
		r.on("/order/get_order", ShopApi::order);
		r.on("/order/confirm_take_goods", ShopApi::confirmTake);
		r.on("/order/get_logistics", ShopApi::logistics);
	}

	/** Goods type of a flag (锦旗). */
	static final String FLAG = "3";
	/** Points to a yuan when points take money off a price. */
	static final int POINTS_PER_YUAN = 100;

	/** 1 running, 0 ended, 2 not started, from the act's dates and today. */
	static int status(Act a) {
		String today = State.today();
		if (!a.end.isEmpty() && today.compareTo(a.end) > 0)
			return 0;
		if (!a.start.isEmpty() && today.compareTo(a.start) < 0)
			return 2;
		return 1;
	}

	static String statusName(int status) {
		return status == 1 ? "进行中" : status == 0 ? "已结束" : "未开始";
	}

	/** The acts, running ones first, newest first; the page carries the invite and share links. */
	static Object acts(Req req) {
		State s = req.state;
		List<Act> list = new ArrayList<Act>(s.acts);
		list.sort(Comparator.comparingInt((Act a) -> status(a) == 1 ? 0 : 1).thenComparingInt(a -> -a.id));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Act a : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0))) {
			int st = status(a);
			rows.add(Json.obj("id", String.valueOf(a.id), "title", a.title, "img", a.img, "type", a.type, "start", a.start,
					"end", a.end, "goods_id", a.goods_id == 0 ? "" : String.valueOf(a.goods_id), "url", a.url,
					"status_name", statusName(st), "status", st));
		}
		JSONObject o = rows.isEmpty() ? Json.empty("暂无活动") : Json.ok("");
		JSONObject page = Json.obj("title", "福利", "invite_url", Views.inviteUrl(req.user()));
		Json.put(o, "page", Views.share(s, page, State.H5 + "act"));
		return Json.put(o, "act", rows);
	}

	/** The goods on sale, hot ones first, with the distance to their hospital when the position is known. */
	static Object goodsList(Req req) {
		State s = req.state;
		String lat = req.p("lat"), lng = req.p("lng");
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : s.goods)
			if (g.on_shelf == 1)
				list.add(g);
		list.sort(Comparator.comparingInt((Goods g) -> -g.ishot).thenComparingInt(g -> -g.id));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Goods g : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0))) {
			Hospital h = s.hospital(g.hospital_id);
			rows.add(Json.obj("id", String.valueOf(g.id), "thumb", g.thumb, "goods_name", g.goods_name, "market_price",
					Json.money(g.market_price), "price", Json.money(g.price), "deposit", Json.money(g.deposit), "store",
					g.store, "effect", g.effect, "goods_type", g.goods_type, "ishot", g.ishot, "doctor_id",
					g.doctor_id == 0 ? "" : String.valueOf(g.doctor_id), "hospital", h == null ? "" : h.title, "distance",
					Views.distance(h, lat, lng)));
		}
		JSONObject o = rows.isEmpty() ? Json.empty("暂无商品") : Json.ok("");
		Json.put(o, "page", Json.obj("title", "商城"));
		return Json.put(o, "goods", rows);
	}

	static String yuan(double v) {
		return "￥" + Json.money(v);
	}

	/**
	 * A goods page (both paths; the screens read different parts): page with share links, goods with
	 * every field and text, its images (top-level "img"), its hospital and its doctor (empty objects
	 * when it has none).
	 */
	static Object goodsPage(Req req) {
		State s = req.state;
		Goods g = s.goods(req.pInt("id", 0));
		if (g == null)
			return Json.empty("没有找到相应内容");
		String url = State.H5 + "goods/" + g.id;
		JSONObject page = Views.share(s, Json.obj("title", g.goods_name), url);
		Json.put(page, "share_title", g.goods_name);
		List<JSONObject> imgs = new ArrayList<JSONObject>();
		for (Img i : g.imgs)
			imgs.add(Json.obj("id", String.valueOf(i.id), "thumb", i.thumb.isEmpty() ? i.img : i.thumb, "img", i.img,
					"thumb_width", i.width, "thumb_height", i.height));
		JSONObject goods = Json.obj("id", String.valueOf(g.id), "goods_name", g.goods_name, "img",
				g.imgs.isEmpty() ? g.thumb : g.imgs.get(0).img, "thumb", g.thumb, "effect", g.effect, "price",
				Json.money(g.price), "market_price", Json.money(g.market_price), "subhead", g.subhead, "app_depict",
				g.app_depict, "goods_type", g.goods_type, "doctor_id", g.doctor_id == 0 ? "" : String.valueOf(g.doctor_id),
				"deduct", g.deduct, "thumb_width", g.thumb_width, "thumb_height", g.thumb_height, "follow", g.follow,
				"follow_width", g.follow_width, "follow_height", g.follow_height, "location", g.location, "url", url,
				"txt_market_price", yuan(g.market_price), "txt_price", yuan(g.price), "is_need_deposit",
				String.valueOf(g.is_need_deposit), "is_need_logistics", String.valueOf(g.is_need_logistics),
				"is_need_doctor", String.valueOf(g.is_need_doctor), "is_need_pay", String.valueOf(g.is_need_pay), "integral",
				String.valueOf(g.integral), "most", String.valueOf(g.most), "txt_integral", g.integral + "积分", "deposit",
				Json.money(g.deposit), "store", g.store, "sale_obj", g.sale_obj);
		Hospital h = s.hospital(g.hospital_id);
		User d = s.user(g.doctor_id);
		JSONObject o = Json.ok("");
		Json.put(o, "page", page);
		Json.put(o, "goods", goods);
		Json.put(o, "img", imgs);
		Json.put(o, "hospital", h == null ? Json.obj()
				: Json.obj("title", h.title, "address", h.address, "distance", Views.distance(h, req.cookie("lat"), req.cookie("lng"))));
		return Json.put(o, "doctor", !State.isDoctor(d) ? Json.obj()
				: Json.obj("id", d.id, "avatar", d.avatar, "reply_count", Views.answeredCount(s, d), "name", d.name, "score",
						d.doctor.score, "memo", d.doctor.memo));
	}

	/** The figures of an order before it is placed: quantity, money, points and what stops it. */
	static final class Quote {
		int num;
		double amount;
		/** Points the order takes, and the yuan they stand for. */
		int points;
		double pointsYuan;
		double real;
		/** Why it cannot be placed now, or null. */
		String problem;
	}

	/**
	 * Prices num of a goods for a user: the quantity within 1 and the goods' limit; with points
	 * (always for goods that need no money), goods with a points price are exchanged whole for points,
	 * others have up to their "deduct" yuan a piece taken off at 100 points a yuan, as far as the
	 * user's points go.
	 */
	static Quote quote(Goods g, User u, int num, boolean withPoints) {
		Quote q = new Quote();
		q.num = Math.max(1, g.most > 0 ? Math.min(num, g.most) : num);
		q.amount = g.price * q.num;
		withPoints |= g.is_need_pay == 0;
		if (withPoints && g.integral > 0) {
			q.points = g.integral * q.num;
			q.pointsYuan = q.amount;
		} else if (withPoints) {
			int yuan = (int) Math.min(Math.min(g.deduct * q.num, Math.floor(q.amount)), u.integral / POINTS_PER_YUAN);
			q.points = yuan * POINTS_PER_YUAN;
			q.pointsYuan = yuan;
		}
		q.real = q.amount - q.pointsYuan;
		if (g.store < q.num)
			q.problem = "库存不足";
		else if (q.points > u.integral)
			q.problem = "积分不足";
		return q;
	}

	static JSONObject orderFigures(Goods g, User u, Quote q) {
		String txt = q.points > 0 && g.integral == 0 ? "使用" + q.points + "积分抵扣" + yuan(q.pointsYuan)
				: "您有" + u.integral + "积分";
		return Json.obj("id", String.valueOf(g.id), "amount", Json.money(q.amount), "num", String.valueOf(q.num), "integral",
				String.valueOf(q.points), "deduct", Json.money(q.pointsYuan), "real_amount", Json.money(q.real),
				"txt_integral", txt, "total_goods_integral", String.valueOf(g.integral * q.num), "txt_total_goods_integral",
				g.integral * q.num + "积分");
	}

	/**
	 * The order page of a goods (POST goods_id, num, is_integral): figures, the user's address, is_next;
	 * the goods carries how it is paid, delivered and limited, which PayActivity reads when the screen
	 * that opened it sent no goods of its own.
	 */
	static Object payConfirm(Req req) {
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		Goods g = req.state.goods(req.pInt("goods_id", 0));
		if (g == null)
			return Json.error("商品不存在");
		Quote q = quote(g, u, req.pInt("num", 1), req.p("is_integral").equals("1"));
		JSONObject o = Json.ok(q.problem == null ? "" : q.problem);
		Json.put(o, "page", Json.obj("is_next", q.problem == null ? "1" : "0", "title", "确认订单"));
		Json.put(o, "goods", Json.obj("id", String.valueOf(g.id), "goods_name", g.goods_name, "thumb", g.thumb, "price",
				Json.money(g.price), "sale_obj", g.sale_obj, "is_need_pay", String.valueOf(g.is_need_pay), "is_need_logistics",
				String.valueOf(g.is_need_logistics), "most", String.valueOf(g.most)));
		Json.put(o, "address", Json.obj("consignee", u.consignee, "contact_tel", u.contact_tel, "location",
				u.province + u.city + u.area, "address", u.address));
		return Json.put(o, "order", orderFigures(g, u, q));
	}

	/**
	 * Places an order (POST goods_id, pay_id "1" WeChat / "2" Alipay / "3" points, is_integral, num;
	 * for a flag also obj_id the flag style and to_obj_id the doctor). Points: paid at once when they
	 * cover the whole price, else refused. WeChat and Alipay: the order is left unpaid and the answer
	 * carries what their SDKs take.
	 */
	static Object payOrder(Req req) {
		State s = req.state;
		User u = req.user();
		String payId = req.p("pay_id");
		if (u == null)
			return Json.notLoggedIn();
		Goods g = s.goods(req.pInt("goods_id", 0));
		boolean flag = g != null && g.goods_type.equals(FLAG);
		FlagStyle style = style(s, req.pInt("obj_id", 0));
		User doctor = s.user(req.pInt("to_obj_id", 0));
		String problem = g == null ? "商品不存在"
				: flag && (style == null || !State.isDoctor(doctor)) ? "锦旗信息有误"
				: !payId.equals("1") && !payId.equals("2") && !payId.equals("3") ? "请选择支付方式" : null;
		Quote q = g == null ? null : quote(g, u, req.pInt("num", 1), payId.equals("3") || req.p("is_integral").equals("1"));
		if (problem == null && q.problem != null)
			problem = q.problem;
		if (problem == null && payId.equals("3") && q.real > 0)
			problem = "积分不足以支付全部金额，请选择其他支付方式";
		if (problem != null)
			return Json.obj("code", "0", "msg", problem, "return_code", "FAIL", "return_msg", problem);
		Order o = new Order();
		o.id = State.nextId(s.orders);
		o.sn = "SN" + State.today().replace("-", "") + String.format("%03d", o.id);
		o.uid = u.id;
		o.goods_id = g.id;
		o.num = q.num;
		o.price = g.price;
		o.amount = q.amount;
		o.integral = q.points;
		o.integral_price = q.pointsYuan;
		o.real_amount = q.real;
		o.pay_id = payId;
		o.consignee = u.consignee;
		o.contact_tel = u.contact_tel;
		o.address = u.province + u.city + u.area + u.address;
		o.obj_id = flag ? style.id : 0;
		o.to_obj_id = flag ? doctor.id : 0;
		o.cdate = State.now();
		s.orders.add(o);
		Flag sent = payId.equals("3") ? paid(s, o) : null;
		String url = sent != null ? State.H5 + "flag/" + sent.id
				: flag ? State.H5 + "flag_style/" + o.obj_id + "/" + o.to_obj_id : State.H5 + "order/" + o.id;
		JSONObject a = Json.obj("code", "1", "msg", payId.equals("3") ? "支付成功" : "下单成功", "order_id", o.id, "is_flag",
				flag ? 1 : 0, "url", url);
		if (payId.equals("1")) {
			Json.put(a, "return_code", "SUCCESS");
			Json.put(a, "appid", "wxstub0000000000");
			Json.put(a, "mch_id", "1000000001");
			Json.put(a, "prepay_id", "wx" + o.sn);
			Json.put(a, "nonce_str", Integer.toHexString(o.sn.hashCode()));
			Json.put(a, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			Json.put(a, "app_sign", Integer.toHexString((o.sn + o.real_amount).hashCode()).toUpperCase());
		} else if (payId.equals("2")) {
			Json.put(a, "payinfo", "partner=\"2088000000000000\"&out_trade_no=\"" + o.sn + "\"&subject=\"" + g.goods_name
					+ "\"&total_fee=\"" + Json.money(o.real_amount) + "\"&sign=\"stub\"");
		}
		return a;
	}

	/**
	 * Marks an order paid: the points are taken and the stock goes down; a flag is hung on the
	 * doctor's page (returned) and its price goes to the doctor's wallet; a flag is then done, goods
	 * that need no delivery are paid, the others wait for delivery (status 1).
	 */
	static Flag paid(State s, Order o) {
		Goods g = s.goods(o.goods_id);
		User u = s.user(o.uid);
		if (o.integral > 0)
			s.addPoints(u, -o.integral, "兑换" + g.goods_name);
		g.store -= o.num;
		o.status = 1;
		if (!g.goods_type.equals(FLAG))
			return null;
		o.status = 3;
		FlagStyle st = style(s, o.obj_id);
		Flag f = new Flag();
		f.id = State.nextId(s.flags);
		f.doctor_id = o.to_obj_id;
		f.from_uid = u.id;
		f.style_id = st.id;
		f.word = st.word;
		f.order_id = o.id;
		f.cdate = State.now();
		s.flags.add(f);
		User d = s.user(o.to_obj_id);
		d.commission += o.amount;
		WalletLog log = new WalletLog();
		log.id = State.nextId(s.wallet_logs);
		log.uid = d.id;
		log.title = "锦旗收入";
		log.amount = o.amount;
		log.memo = u.name + "送您的锦旗";
		log.is_income = 1;
		log.cdate = f.cdate;
		s.wallet_logs.add(log);
		return f;
	}

	static FlagStyle style(State s, int id) {
		for (FlagStyle st : s.flag_styles)
			if (st.id == id)
				return st;
		return null;
	}

	/** The flag style a user is looking at for a doctor (the first one until order/change_flag). */
	static FlagStyle chosenStyle(State s, User u) {
		FlagStyle st = style(s, s.flag_choice.getOrDefault(u.id, 0));
		return st != null || s.flag_styles.isEmpty() ? st : s.flag_styles.get(0);
	}

	static String stylePage(FlagStyle st, int doctorId) {
		return State.H5 + "flag_style/" + st.id + "/" + doctorId;
	}

	/** The page to send a doctor a flag (POST doctor_id, goods_id): the flag, the goods, the figures. */
	static Object flagConfirm(Req req) {
		State s = req.state;
		User u = req.user(), d = s.user(req.pInt("doctor_id", 0));
		if (u == null)
			return Json.notLoggedIn();
		Goods g = s.goods(req.pInt("goods_id", 0));
		if (!State.isDoctor(d) || g == null || !g.goods_type.equals(FLAG) || s.flag_styles.isEmpty())
			return Json.error("锦旗信息有误");
		FlagStyle st = chosenStyle(s, u);
		Quote q = quote(g, u, 1, true);
		JSONObject o = Json.ok("");
		Json.put(o, "page", Json.obj("txt_btn", "立即赠送", "title", "送锦旗"));
		Json.put(o, "flag", Json.obj("flag_id", String.valueOf(st.id), "doctor", d.name, "position", d.doctor.position,
				"word", st.word, "name", u.name, "url", stylePage(st, d.id)));
		Json.put(o, "goods", Json.obj("id", String.valueOf(g.id), "goods_name", g.goods_name, "price", Json.money(g.price),
				"integral", String.valueOf(g.integral)));
		return Json.put(o, "order", orderFigures(g, u, q));
	}

	/** The next flag style for the doctor (doctor_id in the query): flag_id and its page. */
	static Object changeFlag(Req req) {
		State s = req.state;
		User u = req.user(), d = s.user(req.pInt("doctor_id", 0));
		if (u == null)
			return Json.notLoggedIn();
		if (!State.isDoctor(d) || s.flag_styles.isEmpty())
			return Json.error("锦旗信息有误");
		int i = s.flag_styles.indexOf(chosenStyle(s, u));
		FlagStyle next = s.flag_styles.get((i + 1) % s.flag_styles.size());
		s.flag_choice.put(u.id, next.id);
		return Json.obj("code", "1", "msg", "更换成功", "flag_id", String.valueOf(next.id), "url", stylePage(next, d.id));
	}

	/** The status text of an order. */
	static String statusTitle(Order o) {
		switch (o.status) {
		case 0:
			return "待付款";
		case 1:
			return "已付款";
		case 2:
			return "已发货";
		default:
			return "已完成";
		}
	}

	static String payName(String payId) {
		return payId.equals("1") ? "微信支付" : payId.equals("2") ? "支付宝" : payId.equals("3") ? "积分" : "";
	}

	static JSONObject orderRow(State s, Order o) {
		Goods g = s.goods(o.goods_id);
		String real = o.real_amount > 0 || o.integral == 0 ? yuan(o.real_amount) : o.integral + "积分";
		return Json.obj("id", String.valueOf(o.id), "sn", o.sn, "goods_name", g == null ? "" : g.goods_name, "goods_id",
				String.valueOf(o.goods_id), "cdate", o.cdate, "status", String.valueOf(o.status), "title", statusTitle(o),
				"real_amount", Json.money(o.real_amount), "thumb", g == null ? "" : g.thumb, "txt_price_num",
				(g != null && g.is_need_pay == 0 ? g.integral + "积分" : yuan(o.price)) + " x" + o.num, "txt_real_amount",
				"实付：" + real);
	}

	/** The session user's orders, newest first. */
	static Object orders(Req req) {
		State s = req.state;
		User u = req.user();
		if (u == null)
			return Json.notLoggedIn();
		List<Order> list = new ArrayList<Order>();
		for (Order o : s.orders)
			if (o.uid == u.id)
				list.add(0, o);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Order o : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(orderRow(s, o));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无订单") : Json.ok("");
		return Json.put(o, "order", rows);
	}

	/** One of the session user's orders (order_id), or null. */
	static Order own(Req req) {
		User u = req.user();
		for (Order o : req.state.orders)
			if (u != null && o.uid == u.id && o.id == req.pInt("order_id", 0))
				return o;
		return null;
	}

	/** An order's page: figures, payment, delivery, and whether receipt can be confirmed (shipped). */
	static Object order(Req req) {
		State s = req.state;
		Order o = own(req);
		if (o == null)
			return req.user() == null ? Json.notLoggedIn() : Json.empty("没有找到相应内容");
		Goods g = s.goods(o.goods_id);
		JSONObject row = orderRow(s, o);
		Json.put(row, "account_id", String.valueOf(o.uid));
		Json.put(row, "num", String.valueOf(o.num));
		Json.put(row, "price", Json.money(o.price));
		Json.put(row, "amount", Json.money(o.amount));
		Json.put(row, "txt_integral", o.integral > 0 ? "使用" + o.integral + "积分" : "未使用积分");
		Json.put(row, "pay_integral", String.valueOf(o.integral));
		Json.put(row, "integral_price", Json.money(o.integral_price));
		Json.put(row, "pay_name", payName(o.pay_id));
		Json.put(row, "memo", o.memo);
		Json.put(row, "phone", o.contact_tel);
		Json.put(row, "name", o.consignee);
		Json.put(row, "address", o.address);
		Json.put(row, "logistics_no", o.logistics_no);
		Json.put(row, "fllow_id", o.logistics_name);
		Json.put(row, "is_need_logistics", g == null ? "0" : String.valueOf(g.is_need_logistics));
		Json.put(row, "is_btn_take_goods", o.status == 2 ? "1" : "0");
		JSONObject a = Json.put(Json.ok(""), "page", Json.obj("title", "订单详情", "tel", s.settings.service_tel));
		return Json.put(a, "order", row);
	}

	/** Confirms receipt of a shipped order (POST order_id). */
	static Object confirmTake(Req req) {
		Order o = own(req);
		if (o == null || o.status != 2)
			return Json.error("订单不能确认收货");
		o.status = 3;
		return Json.ok("确认成功");
	}

	/** The delivery of an order (order_id in the query): the order and its traces, newest first. */
	static Object logistics(Req req) {
		State s = req.state;
		Order o = own(req);
		if (o == null || o.logistics_no.isEmpty())
			return Json.empty("暂无物流信息");
		Goods g = s.goods(o.goods_id);
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (int i = o.logistics.size() - 1; i >= 0; i--) {
			Trace t = o.logistics.get(i);
			data.add(Json.obj("time", t.time, "context", t.context, "ftime", t.time));
		}
		String received = o.status == 3 ? "1" : "0";
		JSONObject a = Json.put(Json.ok(""), "page", Json.obj("title", "物流信息"));
		Json.put(a, "order", Json.obj("id", String.valueOf(o.id), "account_id", String.valueOf(o.uid), "thumb",
				g == null ? "" : g.thumb, "goods_name", g == null ? "" : g.goods_name, "logistics_no", o.logistics_no,
				"fllow_id", o.logistics_name, "status", String.valueOf(o.status), "title", statusTitle(o), "logistics_name",
				o.logistics_name, "logistics_tel", o.logistics_tel));
		return Json.put(a, "logistics", Json.obj("message", "ok", "nu", o.logistics_no, "ischeck", received, "com",
				o.logistics_name, "status", "200", "condition", "", "state", received.equals("1") ? "3" : "0", "data", data));
	}
}
