/*
 * Part of the stand-in for the app's backend server: what is not JSON.
 * /img/...      the images the server names (avatars, thumbs, banners, icons) and the uploaded files;
 *               a small placeholder PNG for any name that is not an upload.
 * /h5/...       the web pages the server names (news, acts, invite, flags): a small HTML page.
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
		r.on("/h5/{name*}", req -> {
			String name = req.p("name");
			String title = name;
			if (name.startsWith("news/")) {
				State.News n = null;
				for (State.News x : req.state.news)
					if (("news/" + x.id).equals(name))
						n = x;
				if (n != null)
					title = n.title;
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
					+ "</title></head><body><h1>" + escape(title) + "</h1></body></html>";
			return new Router.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});
		r.on("/download/{name*}", req -> {
			byte[] apk = new byte[4096];
			byte[] head = ("PK stub update " + req.state.app_version.version_name).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(head, 0, apk, 0, head.length);
			return new Router.Raw(200, "application/vnd.android.package-archive", apk);
		});
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
