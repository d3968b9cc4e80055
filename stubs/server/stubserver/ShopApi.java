/*
 * Part of the stand-in for the app's backend server: the shop area (acts, goods, goods pages, orders,
 * payment). Payment through the Alipay and WeChat stand-ins stays unpaid; points pay here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.Act;
import stubserver.State.Goods;
import stubserver.State.Hospital;

final class ShopApi {

	private ShopApi() {
	}

	static void register(Router r) {
		r.on("/act/index/{limit}/{offset}", ShopApi::acts);
		r.on("/goods/index/{limit}/{offset}/{lat}/{lng}", ShopApi::goodsList);
	}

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
}
