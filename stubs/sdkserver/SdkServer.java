/*
 * Stand-in for the SDK's server (sign-in, billing, ads, version, reports): one small JDK
 * HttpsServer on 127.0.0.1, with the api-sdk.example key that the build makes with keytool.
 * The app reaches it through the JVM's HTTPS proxy settings (useAsProxy) and a CONNECT tunnel,
 * so the SDK keeps its api-sdk.example URLs. Accounts are kept in memory and
 * checked at login; payment answers unpaid unless a test sets paid; the version check answers
 * no update, and the menu update no items, unless the start or a test sets them. Every request
 * is recorded for reading.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
	/** Each request as its path and its decoded parameters. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public volatile String updateType = "0";
	public volatile String updateTitle = "";
	public volatile String updateMessage = "";
	public volatile String updateUrl = "";
	public volatile boolean paid;
	/** The menu items the menu update answers, a JSON array; none when null. */
	public volatile String menu;
	/** Ads by ads id: the ad's title. */
	public final Map<String, String> ads = Collections.synchronizedMap(new HashMap<String, String>());

	private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // account -> uid, password
	private final HttpsServer https;
	private final ServerSocket proxy;
	private final SSLContext tls;

	public SdkServer() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = SdkServer.class.getResourceAsStream("sdkserver.p12")) {
			keys.load(in, "sdkserver".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "sdkserver".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.start();
		proxy = new ServerSocket(0, 0, https.getAddress().getAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException closed) {
				// stopped
			}
		});
	}

	/** Points the JVM's HTTPS proxy at this server, and has the JVM trust its key. */
	public SdkServer useAsProxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return this;
	}

	public void stop() throws IOException {
		proxy.close();
		https.stop(0);
	}

	/** Answers a CONNECT, then passes the bytes both ways between the client and the HttpsServer. */
	private void tunnel(Socket client) {
		try (Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort()); client) {
			InputStream in = client.getInputStream();
			for (int last = 0; last != 0x0d0a0d0a;) { // the request ends with an empty line
				int c = in.read();
				if (c < 0) {
					return;
				}
				last = (last << 8) | c;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException closed) {
					// the other side ended
				}
			});
			server.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException closed) {
			// the other side ended
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** The recorded requests to one path, such as "/pay.php". */
	public List<Map<String, String>> requestsTo(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (requests) {
			for (Map<String, String> each : requests) {
				if (path.equals(each.get("path"))) {
					found.add(each);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			query = read(exchange.getRequestBody());
		}
		Map<String, String> params = parse(query);
		String path = exchange.getRequestURI().getPath();
		params.put("path", path);
		requests.add(params);
		JSONObject answer;
		try {
			answer = answer(path, params);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private JSONObject answer(String path, Map<String, String> params) throws JSONException {
		JSONObject json = new JSONObject();
		if ("/version.php".equals(path)) {
			json.put("updatetype", updateType).put("title", updateTitle).put("message", updateMessage).put("url", updateUrl);
		} else if ("/register.php".equals(path)) {
			return register(decode(params.get("account")), params.get("password"));
		} else if ("/login.php".equals(path)) {
			return login(decode(params.get("account")), params.get("password"), "4".equals(params.get("v")));
		} else if ("/pay.php".equals(path)) {
			json.put("code", 0).put("paid", paid).put("msg", paid ? "已支付" : "未支付");
		} else if ("/ads.php".equals(path)) {
			String title = ads.get(params.get("ads_id"));
			return title == null ? json.put("code", 1) : json.put("code", 0).put("title", title);
		} else if ("/menu.php".equals(path)) {
			String items = menu;
			json.put("code", 0).put("lastupdate", items == null ? "" : String.valueOf(items.hashCode() & 0x7fffffff));
			if (items != null) {
				json.put("menu", new JSONArray(items));
			}
		} else if ("/launch.php".equals(path) || "/report.php".equals(path) || "/logout.php".equals(path)) {
			json.put("code", 0);
		} else {
			return null;
		}
		return json;
	}

	private synchronized JSONObject register(String account, String password) throws JSONException {
		if (account.isEmpty() || accounts.containsKey(account)) {
			return new JSONObject().put("code", 1).put("msg", "帐号已存在");
		}
		String uid = String.valueOf(10001 + accounts.size());
		accounts.put(account, new String[] { uid, password });
		return new JSONObject().put("code", 0).put("uid", uid).put("username", account);
	}

	/** A cached account logs in again (v=4) with the md5 of its name in place of the password. */
	private synchronized JSONObject login(String account, String password, boolean cached) throws JSONException {
		String[] stored = accounts.get(account);
		if (stored == null) {
			return new JSONObject().put("code", 1).put("msg", "帐号不存在");
		}
		String expected = cached ? encode(md5(account)) : stored[1];
		if (!expected.equals(password)) {
			return new JSONObject().put("code", 2).put("msg", "密码错误");
		}
		return new JSONObject().put("code", 0).put("uid", stored[0]).put("username", account);
	}

	private static String decode(String base64) {
		return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		is.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
