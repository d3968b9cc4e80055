/*
 * Part of the stand-in for the app's backend server: the doctor area (doctor list, doctor page, the
 * doctor's posts and answers, flags).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import stubserver.State.User;

final class DoctorApi {

	private DoctorApi() {
	}

	static void register(Router r) {
		r.on("/doctor/index_1_2_2/{limit}/{offset}/{lat}/{lng}/{areaid}", DoctorApi::index);
	}

	/**
	 * The doctors of a zone (areaid: a province, city or district; 0 all), nearest first when the
	 * position is known, else the most answers first.
	 */
	static Object index(Req req) {
		State s = req.state;
		int area = req.pInt("areaid", 0);
		String lat = req.p("lat"), lng = req.p("lng");
		List<User> list = new ArrayList<User>();
		for (User d : s.doctors()) {
			State.Hospital h = s.hospital(d.doctor.hospital_id);
			if (area == 0 || (h != null && s.zoneChain(h.zone_id).contains(area)))
				list.add(d);
		}
		if (Views.position(lat, lng) != null)
			list.sort(Comparator.comparingDouble((User d) -> {
				double km = Views.km(s.hospital(d.doctor.hospital_id), lat, lng);
				return km < 0 ? Double.MAX_VALUE : km;
			}).thenComparingInt(d -> d.id));
		else
			list.sort(Comparator.comparingInt((User d) -> -Views.answeredCount(s, d)).thenComparingInt(d -> d.id));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (User d : Json.page(list, req.pInt("limit", 10), req.pInt("offset", 0)))
			rows.add(Views.doctorItem(s, d, lat, lng));
		JSONObject o = rows.isEmpty() ? Json.empty("暂无医生") : Json.ok("");
		return Json.put(o, "doctor", rows);
	}
}
