// Stands in for the app's server, which cannot be had: a small JDK-only HTTP (127.0.0.1:80) and
// HTTPS (127.0.0.1:443) server for the app's API. This file holds the plumbing (sockets, TLS,
// request parameters, multipart bodies, JSON replies); Api.java holds the data and the paths.
// Run through stubs/run-with-server.sh: java StubServer SEED_FILE KEYSTORE.p12 PASSWORD

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** A file part of a multipart body. */
	static class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Api api = new Api(Path.of(args[0]));
		char[] password = args[2].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", ex -> handle(api, ex));
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stub server ready on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
		System.out.flush();
	}

	static void handle(Api api, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] file = api.file(path);
			if (file != null) {
				log(ex, "file " + file.length + " bytes");
				send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, Upload> files = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				multipart(body, boundary(type), params, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
			String reply = api.call(name, params, files);
			int code = 200;
			if (reply == null) {
				code = 404;
				reply = Api.fail(2, "接口不存在");
			}
			log(ex, params + " files " + files.keySet() + " -> " + reply);
			send(ex, code, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Api.fail(2, "服务器错误").getBytes(StandardCharsets.US_ASCII));
		} finally {
			ex.close();
		}
	}

	static void log(HttpExchange ex, String what) {
		String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + what;
		System.out.println(line.length() > 400 ? line.substring(0, 400) + "..." : line);
		System.out.flush();
	}

	static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/** a=b&c=d, percent-decoded as UTF-8. */
	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String boundary(String contentType) {
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				String b = piece.substring(9).trim();
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "*****";
	}

	/**
	 * Reads the parts up to the closing delimiter. A delimiter is a line starting with "--" +
	 * boundary, at the start of the body or right after CRLF; with "--" after it, it closes the
	 * body and whatever follows is ignored. A part's content ends at the CRLF before the next
	 * delimiter, or at the end of the body (less one trailing CRLF) when no closing one comes.
	 */
	static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<int[]> lines = new ArrayList<>(); // {start of delimiter, end of its line}
		boolean closed = false;
		for (int i = 0; i + delim.length <= body.length; i++) {
			if ((i == 0 || (i >= 2 && body[i - 2] == '\r' && body[i - 1] == '\n')) && startsWith(body, i, delim)) {
				int end = i + delim.length;
				while (end < body.length && body[end] != '\n') {
					end++;
				}
				lines.add(new int[] { i, Math.min(end + 1, body.length) });
				if (i + delim.length + 2 <= body.length && startsWith(body, i + delim.length, new byte[] { '-', '-' })) {
					closed = true;
					break;
				}
				i = end;
			}
		}
		for (int n = 0; n < lines.size() - (closed ? 1 : 0); n++) {
			int from = lines.get(n)[1];
			int to;
			if (n + 1 < lines.size()) {
				to = lines.get(n + 1)[0] - 2;
			} else {
				to = body.length;
				if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n') {
					to -= 2;
				}
			}
			if (to > from) {
				part(body, from, to, params, files);
			}
		}
	}

	static void part(byte[] body, int from, int to, Map<String, String> params, Map<String, Upload> files) {
		int split = -1;
		for (int i = from; i + 4 <= to; i++) {
			if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
				split = i;
				break;
			}
		}
		if (split < 0) {
			return;
		}
		String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
		int start = split + 4;
		String name = attribute(headers, "name");
		if (name == null) {
			return;
		}
		String filename = attribute(headers, "filename");
		if (filename != null) {
			files.put(name, new Upload(filename, Arrays.copyOfRange(body, start, to)));
		} else {
			params.put(name, new String(body, start, to - start, StandardCharsets.UTF_8));
		}
	}

	/** The value of name="..." in a Content-Disposition header (not the one inside filename=). */
	static String attribute(String headers, String key) {
		String needle = key + "=\"";
		int at = -1;
		for (int i = headers.indexOf(needle); i >= 0; i = headers.indexOf(needle, i + 1)) {
			char before = i == 0 ? ' ' : headers.charAt(i - 1);
			if (before == ' ' || before == ';' || before == '\t') {
				at = i;
				break;
			}
		}
		if (at < 0) {
			return null;
		}
		int start = at + needle.length();
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	static boolean startsWith(byte[] body, int at, byte[] prefix) {
		for (int i = 0; i < prefix.length; i++) {
			if (body[at + i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/** JSON with every char outside 0x20..0x7E written as \\uXXXX. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7E) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
