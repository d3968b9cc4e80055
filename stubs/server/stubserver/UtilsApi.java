/*
 * Part of the stand-in for the app's backend server: the utils area (app version, post types, zones,
 * the categories and acts a new post may name).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.AppVersion;
import stubserver.State.PostType;
import stubserver.State.User;
import stubserver.State.Zone;

final class UtilsApi {

	private UtilsApi() {
	}

	static void register(Router r) {
		r.on("/utils/check_version", UtilsApi::checkVersion);
		r.on("/utils/get_post_type", UtilsApi::postTypes);
		r.on("/utils/get_all_zone", UtilsApi::allZones);
		r.on("/utils/get_app_zone", UtilsApi::appZones);
		r.on("/utils/get_act_type", UtilsApi::actTypes);
	}

	/**
	 * Compares the app's version code (ver= in its cookie header) with the newest one: "1" an update,
	 * "2" a forced update, "0" up to date.
	 */
	static Object checkVersion(Req req) {
		AppVersion v = req.state.app_version;
		int ver;
		try {
			ver = Integer.parseInt(req.cookie("ver").trim());
		} catch (NumberFormatException e) {
			ver = 0;
		}
		if (ver >= v.version_code)
			return Json.empty("已是最新版本");
		JSONObject o = Json.answer(v.force ? "2" : "1", "发现新版本");
		Json.put(o, "version_code", String.valueOf(v.version_code));
		Json.put(o, "version_name", v.version_name);
		Json.put(o, "version", v.version_name);
		Json.put(o, "download_url", v.download_url);
		Json.put(o, "update_log", v.update_log);
		return o;
	}

	/**
	 * The post types of a level (type=1: the zones; another value: the sub-types), is_check 1 on the
	 * zone the logged-in user chose.
	 */
	static Object postTypes(Req req) {
		boolean zones = req.pInt("type", 1) == 1;
		User u = req.user();
		List<PostType> list = new ArrayList<PostType>();
		for (PostType t : req.state.post_types)
			if ((t.pid == 0) == zones)
				list.add(t);
		list.sort(Comparator.comparingInt((PostType t) -> t.sort).thenComparingInt(t -> t.id));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (PostType t : list)
			rows.add(Json.obj("id", String.valueOf(t.id), "title", t.title, "icon", t.icon, "pid", t.pid, "is_check",
					u != null && u.sick_type == t.id ? 1 : 0));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无分类") : Json.ok("");
		return Json.put(o, "type", rows);
	}

	/** Every zone as a tree: provinces, their cities, their districts (each with a "child" array). */
	static Object allZones(Req req) {
		return Json.put(Json.ok(""), "zone", tree(req.state, 0));
	}

	private static JSONArray tree(State s, int pid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Zone z : s.zones)
			if (z.pid == pid)
				rows.add(Json.obj("id", z.id, "title", z.title, "pid", z.pid, "child", tree(s, z.id)));
		return Json.arr(rows);
	}

	/** The top-level zones for the doctor filter: municipalities ("direct") and provinces. */
	static Object appZones(Req req) {
		List<JSONObject> direct = new ArrayList<JSONObject>(), province = new ArrayList<JSONObject>();
		for (Zone z : req.state.zones)
			if (z.pid == 0)
				(z.direct ? direct : province).add(Json.obj("id", String.valueOf(z.id), "title", z.title));
		JSONObject o = Json.ok("");
		Json.put(o, "direct", direct);
		return Json.put(o, "province", province);
	}

	/**
	 * For a new post: the categories to choose from (the zones, the level the app's default category
	 * comes from) and the running acts a diary may join.
	 */
	static Object actTypes(Req req) {
		List<PostType> zones = new ArrayList<PostType>();
		for (PostType t : req.state.post_types)
			if (t.pid == 0)
				zones.add(t);
		zones.sort(Comparator.comparingInt((PostType t) -> t.sort).thenComparingInt(t -> t.id));
		List<JSONObject> types = new ArrayList<JSONObject>(), acts = new ArrayList<JSONObject>();
		for (PostType t : zones)
			types.add(Json.obj("id", String.valueOf(t.id), "title", t.title, "icon", t.icon));
		for (State.Act a : req.state.acts)
			if (ShopApi.status(a) == 1)
				acts.add(Json.obj("id", String.valueOf(a.id), "title", a.title));
		JSONObject o = Json.put(Json.ok(""), "type", types);
		return Json.put(o, "act", acts);
	}
}
