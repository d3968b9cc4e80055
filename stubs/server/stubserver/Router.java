/*
 * Part of the stand-in for the app's backend server (every API host the app names).
 * Routes a request by its path alone: the host is ignored, since all the app's hosts mean this one server.
 * A pattern is a path whose segments are literals or {name}; a last segment {name*} takes the rest of the path.
 * A {name} segment may be empty: the app builds paths such as /doctor/index_1_2_2/10/0///0.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

	/** Answers one request: a JSONObject (sent as JSON) or a {@link Raw} body. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A non-JSON answer (images, pages, downloads). */
	public static final class Raw {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	static final class Match {
		final Handler handler;
		final Map<String, String> params;

		Match(Handler handler, Map<String, String> params) {
			this.handler = handler;
			this.params = params;
		}
	}

	private static final class Route {
		final String[] parts;
		final Handler handler;

		Route(String pattern, Handler handler) {
			this.parts = pattern.split("/", -1);
			this.handler = handler;
		}

		Map<String, String> match(String[] path) {
			boolean rest = parts[parts.length - 1].endsWith("*}");
			if (rest ? path.length < parts.length : path.length != parts.length)
				return null;
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i];
				if (p.startsWith("{") && p.endsWith("*}")) {
					params.put(p.substring(1, p.length() - 2), String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
				} else if (p.startsWith("{") && p.endsWith("}")) {
					params.put(p.substring(1, p.length() - 1), path[i]);
				} else if (!p.equals(path[i])) {
					return null;
				}
			}
			return params;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	/** Registers a handler for a path pattern, whatever the method (GET or POST). */
	public void on(String pattern, Handler handler) {
		routes.add(new Route(pattern, handler));
	}

	Match find(String path) {
		String[] parts = path.split("/", -1);
		for (Route r : routes) {
			Map<String, String> params = r.match(parts);
			if (params != null)
				return new Match(r.handler, params);
		}
		return null;
	}
}
