/*
 * Stand-in for the app's backend server: one small in-process HTTP server that answers every API host
 * the app names (api.app.example, api.skinapp.example, https://api.shop.example, api.pifuyisheng.com, ...),
 * routed by path alone, from an in-memory State seeded from /seed.json.
 *
 * The app reaches it through the JVM proxy settings ({@link #useAsProxy}): http requests come to the
 * HTTP port as proxy requests ("GET http://host/path"); https requests come to a small front that
 * answers CONNECT and ends the TLS with the build's certificate (see {@link TlsFront}), then hands the
 * plain request to the same HTTP port. Nothing is ever forwarded off this machine: an unknown path
 * answers 404 here.
 *
 * Endpoints live in one file per area (AccountApi, UtilsApi, HomeApi, CircleApi, DoctorApi, ShopApi,
 * PersonalApi; Media for images, pages and downloads). Each has a static register(Router); add a new
 * area's file to the list in the constructor.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	private static StubServer instance;

	private final Object lock = new Object();
	private final Router router = new Router();
	private final HttpServer http;
	private final TlsFront tls;
	private State state;

	private StubServer() throws IOException {
		state = State.load();
		AccountApi.register(router);
		UtilsApi.register(router);
		HomeApi.register(router);
		CircleApi.register(router);
		DoctorApi.register(router);
		ShopApi.register(router);
		PersonalApi.register(router);
		// Last: its generic /h5/ page answers the pages no area renders itself.
		Media.register(router);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		tls = TlsFront.open(http.getAddress().getPort());
		System.out.println("[stub] server on 127.0.0.1:" + port() + (tls == null ? " (no https)" : ", https front on 127.0.0.1:" + tls.port()));
	}

	/** Starts the server once per JVM (class loader) and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the stub server", e);
			}
		}
		return instance;
	}

	/** Back to the seed state: sessions, codes and every change are dropped. */
	public void reset() {
		synchronized (lock) {
			state = State.load();
		}
	}

	/** The current state. Change it only through {@link #edit}, which holds the server's lock. */
	public State state() {
		return state;
	}

	/** Runs a change to the state under the server's lock (e.g. a newer app version, a paid order). */
	public void edit(Consumer<State> change) {
		synchronized (lock) {
			change.accept(state);
		}
	}

	/** The plain HTTP port (the http proxy port). */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The CONNECT front's port (the https proxy port), or -1 when there is no certificate. */
	public int tlsPort() {
		return tls == null ? -1 : tls.port();
	}

	/** Points the JVM's http and https proxy properties at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		if (tls != null) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(tls.port()));
		}
	}

	/** The last verification code "sent" to a phone, or null. */
	public String verificationCode(String phone) {
		synchronized (lock) {
			State.Code c = state.codes.get(phone);
			return c == null ? null : c.code;
		}
	}

	/**
	 * Opens a session for the user with this phone, as a login would, and returns the cookie the app
	 * stores after a login ("sid=...;"), for tests that start logged in.
	 */
	public String openSession(String phone) {
		synchronized (lock) {
			State.User u = state.userByPhone(phone);
			if (u == null)
				throw new IllegalArgumentException("no user with phone " + phone);
			return State.SESSION_COOKIE + "=" + state.openSession(u) + ";";
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Router.Match m = path == null ? null : router.find(path);
			if (m == null) {
				System.out.println("[stub] 404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
				send(ex, new Router.Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)), null);
				return;
			}
			Object out;
			Req req;
			synchronized (lock) {
				req = new Req(ex, state);
				req.pathParams.putAll(m.params);
				try {
					out = m.handler.handle(req);
				} catch (Exception e) {
					System.out.println("[stub] error on " + path + ": " + e);
					e.printStackTrace(System.out);
					out = Json.error("服务器错误");
				}
			}
			if (out instanceof Router.Raw) {
				send(ex, (Router.Raw) out, req.setCookie);
			} else {
				byte[] body = ((JSONObject) out).toString().getBytes(StandardCharsets.UTF_8);
				send(ex, new Router.Raw(200, "application/json; charset=utf-8", body), req.setCookie);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Router.Raw raw, String setCookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", raw.contentType);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		if (setCookie != null)
			ex.getResponseHeaders().set("Set-Cookie", setCookie);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(raw.body.length));
			ex.sendResponseHeaders(raw.status, -1);
			return;
		}
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw.body);
		}
	}
}
