// Stand-in for the app's backend server: starts and stops it, reads requests and routes them to Backend.
package com.galdara.boltahai.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend server, which can't be had: an HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) answering mojo/<name>.json from Backend's in-memory state,
 * seeded from seed.json beside this file. It also serves what the app is sent to outside the
 * API: the deals feed (/offers/...), plain pages (/pages/..., walls, tracking, deals, shops,
 * sections, referral links), uploaded profile pictures and placeholder PNG images (/img/...).
 * Tests and the start command call start(port) in-process; main runs it alone.
 */
public final class BackendServer {

	/** System property holding the running HttpServer, shared by every class loader of this JVM. */
	private static final String RUNNING = "boltahai.stub.server";
	private static final String SEED = "com/galdara/boltahai/server/seed.json";
	private static HttpServer server;
	private static volatile Backend backend;
	private static int port;

	private BackendServer() {
	}

	/**
	 * Starts the server on 127.0.0.1:port with freshly seeded state. A second call for the same
	 * port does nothing, so every test class may call it; a server left by another class loader
	 * (another Robolectric sandbox) is stopped and replaced.
	 */
	public static synchronized void start(int port) throws IOException {
		if (server != null && BackendServer.port == port) {
			return;
		}
		stop();
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		backend = seeded(port);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", BackendServer::handle);
		s.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
		BackendServer.port = port;
		System.getProperties().put(RUNNING, s);
	}

	/** Stops the server if this class started it. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(RUNNING, server);
			server = null;
		}
	}

	/** Drops every change since the start: users, tasks, balances and histories are seeded again. */
	public static synchronized void reset() throws IOException {
		backend = seeded(port);
	}

	/** The address the app must use as its base URL, e.g. http://127.0.0.1:18080/. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	/**
	 * The live state of the user with this e-mail (null if none) for tests to read or change,
	 * e.g. balance, totalDataMb, blocked, payouts, earnings, camps. Change it only between requests.
	 */
	public static JSONObject user(String email) {
		return backend.byEmail(email);
	}

	/** The live seed data (config, campaigns, coupons...), for tests to read or change between requests. */
	public static JSONObject data() {
		return backend.seed;
	}

	/** What the server logged, for tests to read: "clicks" (offer taps, tracking visits) or "reports" (missing rewards). */
	public static JSONArray log(String kind) {
		return kind.equals("clicks") ? backend.clicks : backend.reports;
	}

	/** Moves the server's clock by whole days (retention days are counted on it). */
	public static void shiftDays(int days) {
		backend.shift += days * Backend.DAY;
	}

	/** Runs the server alone: java ... com.galdara.boltahai.server.BackendServer [port]. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Stand-in backend on " + baseUrl());
	}

	/** Reads seed.json from the class path, else from stubs/server under the project directory. */
	private static Backend seeded(int port) throws IOException {
		byte[] text;
		try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(SEED)) {
			if (in != null) {
				text = in.readAllBytes();
			} else {
				String dir = System.getProperty("basedir", System.getProperty("user.dir"));
				text = Files.readAllBytes(new File(dir, "stubs/server/" + SEED).toPath());
			}
		}
		try {
			return new Backend("http://127.0.0.1:" + port + "/", new String(text, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
	}

	/** Routes one request; every API answer is HTTP 200 JSON. */
	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			body(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), params, files);
			Backend b = backend;
			if (path.startsWith("/mojo/offerWallView") || path.startsWith("/mojo/taskwall")) {
				send(ex, 200, "text/html; charset=utf-8", b.page(path, params).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/mojo/") && path.endsWith(".json") && Backend.ENDPOINTS.contains(path.substring(6, path.length() - 5))) {
				String name = path.substring(6, path.length() - 5);
				send(ex, 200, "application/json; charset=utf-8", b.answer(name, params, files).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/offers/.+/f")) {
				send(ex, 200, "application/json; charset=utf-8", b.dealsFeed().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/uploads/profile/") && b.upload(path.substring(17)) != null) {
				send(ex, 200, "image/jpeg", b.upload(path.substring(17)));
			} else if (path.startsWith("/img/") || path.startsWith("/uploads/")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else {
				String page = b.page(path, params);
				if (page == null) {
					send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"0\",\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					("{\"status\":\"0\",\"message\":" + JSONObject.quote("Server error: " + e) + "}").getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the fields of a form-urlencoded text (a query or a body). */
	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Adds the fields of a body: JSON, multipart (file parts go to files) or form-urlencoded. */
	private static void body(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) throws Exception {
		String t = type == null ? "" : type.toLowerCase();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (t.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(body, m.group(1), params, files);
			}
		} else if (t.contains("json") || text.startsWith("{")) {
			JSONObject o = new JSONObject(text);
			for (String k : Backend.keys(o)) {
				params.put(k, String.valueOf(o.get(k)));
			}
		} else {
			form(text, params);
		}
	}

	/** Splits a multipart body at its boundary into fields and files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
			String field = name.find() ? name.group(1) : "file";
			if (head.toLowerCase().contains("filename=")) {
				files.put(field, data);
			} else {
				params.put(field, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A placeholder image: a 96x96 PNG (a logo's or thumbnail's size) of one colour taken from the seed number. */
	static byte[] png(int seed) throws IOException {
		final int size = 96;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(64 + (seed & 0x7f));
				raw.write(64 + ((seed >> 8) & 0x7f));
				raw.write(64 + ((seed >> 16) & 0x7f));
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
			z.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}
}
