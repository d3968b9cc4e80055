/*
 * Part of the stand-in for the app's backend server: what is not JSON.
 * /img/...      the images the server names (avatars, thumbs, banners, icons) and the uploaded files;
 *               a small placeholder PNG for any name that is not an upload.
 * /h5/...       the web pages the server names that no area renders (acts, invite, goods, questions):
 *               a small HTML page with the page's name (the areas render their own, e.g. news, flags).
 * /download/... the update package named by utils/check_version (with its Content-Length).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Media {

	/** A 16x16 grey PNG. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");

	private Media() {
	}

	static void register(Router r) {
		r.on("/img/{name*}", req -> {
			byte[] upload = req.state.uploads.get(req.p("name"));
			if (upload != null)
				return new Router.Raw(200, "application/octet-stream", upload);
			return new Router.Raw(200, "image/png", PNG);
		});
		r.on("/h5/{name*}", req -> page(req.p("name"), java.util.Collections.<String>emptyList(), ""));
		r.on("/download/{name*}", req -> {
			byte[] apk = new byte[4096];
			byte[] head = ("PK stub update " + req.state.app_version.version_name).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(head, 0, apk, 0, head.length);
			return new Router.Raw(200, "application/vnd.android.package-archive", apk);
		});
	}

	/**
	 * A small HTML page: the title, one paragraph per line, and a script run on load (the app's JS
	 * bridge is window.pfysApi).
	 */
	static Router.Raw page(String title, java.util.List<String> lines, String script) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
		for (String line : lines)
			html.append("<p>").append(escape(line)).append("</p>");
		if (!script.isEmpty())
			html.append("<script>").append(script).append("</script>");
		html.append("</body></html>");
		return new Router.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
