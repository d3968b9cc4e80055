/*
 * Part of the stand-in for the app's backend server.
 * JSON helpers: the answer envelope (code "1" OK, "0" empty, "-1" error, with msg), building objects and
 * arrays, paging, and filling the state's records from the seed file by their public field names.
 */
package stubserver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json {

	private Json() {
	}

	/** {"code": code, "msg": msg}. */
	public static JSONObject answer(String code, String msg) {
		return obj("code", code, "msg", msg);
	}

	public static JSONObject ok(String msg) {
		return answer("1", msg);
	}

	public static JSONObject empty(String msg) {
		return answer("0", msg);
	}

	public static JSONObject error(String msg) {
		return answer("-1", msg);
	}

	/** The answer for a call that needs a logged-in user and has none. */
	public static JSONObject notLoggedIn() {
		return error("请先登录");
	}

	/** An object from key, value pairs. A null value becomes "" (the app reads every key as present). */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** Puts a value; null becomes "", collections become arrays. Returns the object. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			if (value == null)
				value = "";
			else if (value instanceof Collection)
				value = arr((Collection<?>) value);
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	public static JSONArray arr(Collection<?> items) {
		JSONArray a = new JSONArray();
		for (Object item : items)
			a.put(item == null ? "" : item);
		return a;
	}

	/** The slice [offset, offset+limit) of a list; empty when out of range. */
	public static <T> List<T> page(List<T> all, int limit, int offset) {
		if (offset < 0)
			offset = 0;
		if (limit <= 0 || offset >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(offset, Math.min(all.size(), offset + limit)));
	}

	/** A price as the app shows it: "199.00". */
	public static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	/**
	 * Builds a record of the state from a seed object: each public field takes the value of the key
	 * with its name (String, int, long, double, boolean, a nested record, or a List of these).
	 * Keys without a field are ignored; fields without a key keep their default.
	 */
	public static <T> T read(Class<T> type, JSONObject o) {
		try {
			T t = type.getDeclaredConstructor().newInstance();
			if (o == null)
				return t;
			for (Field f : type.getFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !o.has(f.getName()))
					continue;
				String k = f.getName();
				Class<?> ft = f.getType();
				if (ft == String.class)
					f.set(t, o.optString(k));
				else if (ft == int.class)
					f.setInt(t, o.optInt(k));
				else if (ft == long.class)
					f.setLong(t, o.optLong(k));
				else if (ft == double.class)
					f.setDouble(t, o.optDouble(k, 0));
				else if (ft == boolean.class)
					f.setBoolean(t, o.opt(k) instanceof Boolean ? o.optBoolean(k) : o.optInt(k) == 1);
				else if (List.class.isAssignableFrom(ft)) {
					Class<?> el = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) f.get(t);
					JSONArray a = o.optJSONArray(k);
					for (int i = 0; a != null && i < a.length(); i++) {
						if (el == String.class)
							list.add(a.optString(i));
						else if (el == Integer.class)
							list.add(a.optInt(i));
						else
							list.add(read(el, a.optJSONObject(i)));
					}
				} else
					f.set(t, read(ft, o.optJSONObject(k)));
			}
			return t;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("seed: cannot read " + type.getSimpleName(), e);
		}
	}
}
