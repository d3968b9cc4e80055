/*
 * Part of the stand-in for the app's backend server: the https proxy front.
 * The JDK sends "CONNECT host:443" to the https proxy; this front answers "200 Connection established",
 * ends the TLS itself with the certificate the build makes (target/stub-tls.p12, PKCS12, password
 * "stubpass", its path in the system property stub.tls), and pipes the plain bytes to the stub's own
 * HTTP port on 127.0.0.1. It connects to nothing else.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class TlsFront {

	private static final char[] PASSWORD = "stubpass".toCharArray();

	private final ServerSocket server;
	private final SSLContext context;
	private final int target;

	private TlsFront(SSLContext context, int target) throws IOException {
		this.context = context;
		this.target = target;
		this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptLoop, "stub-tls-accept");
	}

	/** Opens the front for the HTTP port, or returns null (with a log line) when there is no certificate. */
	static TlsFront open(int target) throws IOException {
		File file = new File(System.getProperty("stub.tls", "target/stub-tls.p12"));
		if (!file.isFile()) {
			System.out.println("[stub] no TLS certificate at " + file + ": https is not served");
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return new TlsFront(ctx, target);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException("cannot load " + file, e);
		}
	}

	int port() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = server.accept();
				daemon(() -> tunnel(s), "stub-tls");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try {
			String head = readHead(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (!head.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.ISO_8859_1));
				client.close();
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, "localhost", client.getPort(), true);
			tls.setUseClientMode(false);
			tls.startHandshake();
			Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target);
			daemon(() -> pipe(tls, upstream), "stub-tls-up");
			pipe(upstream, tls);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies from one socket to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			close(from);
			close(to);
		}
	}

	/** Reads the request head up to the empty line, byte by byte (TLS starts right after it). */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, last = 0;
		while (last != 0x0D0A0D0A && (c = in.read()) >= 0) {
			head.write(c);
			last = (last << 8) | c;
		}
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
