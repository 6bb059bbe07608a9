/*
 * Stand-in for the loyalty server behind server.example, notify.example and loyalty.example (test
 * scope). The app keeps its URLs; the test JVM maps those names to 127.0.0.1 (-Djdk.net.hosts.file)
 * and trusts this server's self-signed certificate (-Djavax.net.ssl.trustStore). It listens on
 * 127.0.0.1:443 (HTTPS, key store from -Dloyalty.serverKeyStore / -Dloyalty.serverKeyStorePassword)
 * and 127.0.0.1:80 (HTTP) with the same handlers, answers the app's form POSTs with {"code":N}
 * (0 = success) from what was sent and what it holds, and serves the files of its folder on GET.
 */
package com.dalberix.ciloyalty.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoyaltyServer implements HttpHandler {

	/** An ad delivered by /advertise; free when neither a purchase nor an agent paid for it. */
	public record Ad(String merchantId, String coverage, String message, boolean free, long time,
			Map<String, String> form) {
	}

	/** A reward notification received by /notify: the customer's UID and the message for it. */
	public record Notification(String uid, String message, long time, Map<String, String> form) {
	}

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final Pattern PURCHASE_TOKEN = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]+)\"");

	private static LoyaltyServer instance;

	private final File folder;

	private final List<Ad> ads = new ArrayList<>();

	private final Set<String> usedPurchaseTokens = new HashSet<>();

	private final Map<String, String> sharedUids = new HashMap<>();

	/** Agent IDs of paid subscriptions; none unless a test registers one. */
	private final Set<String> agents = new HashSet<>();

	private final List<Notification> notifications = new ArrayList<>();

	private LoyaltyServer(File folder) {
		this.folder = folder;
	}

	/**
	 * Starts the server once per JVM (later calls return the same one). Its file folder is a new
	 * temporary folder, removed at exit when empty: see {@link #folder()}.
	 */
	public static synchronized LoyaltyServer start() {
		if (instance == null) {
			try {
				File folder = Files.createTempDirectory("loyalty-server").toFile();
				folder.deleteOnExit();
				LoyaltyServer server = new LoyaltyServer(folder);
				char[] password = System.getProperty("loyalty.serverKeyStorePassword").toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(System.getProperty("loyalty.serverKeyStore"))) {
					keyStore.load(in, password);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keyStore, password);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), null, null);

				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				https.createContext("/", server);
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				http.createContext("/", server);
				https.start();
				http.start();
				instance = server;
			} catch (IOException e) {
				throw new UncheckedIOException("Loyalty server cannot start on 127.0.0.1:443/80", e);
			} catch (Exception e) {
				throw new IllegalStateException("Loyalty server cannot start", e);
			}
		}
		return instance;
	}

	/** The folder whose files are served on GET, e.g. http://server.example/pic.png for folder/pic.png. */
	public File folder() {
		return folder;
	}

	public synchronized List<Ad> ads() {
		return new ArrayList<>(ads);
	}

	public synchronized List<Notification> notifications() {
		return new ArrayList<>(notifications);
	}

	/** The newest notification received, or null. */
	public synchronized Notification lastNotification() {
		return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
	}

	/** The uid shared under this code, or null. */
	public synchronized String sharedUid(String code) {
		return sharedUids.get(code);
	}

	/** For tests only (the app and the start never call it): makes agent a paid subscription. */
	public synchronized void registerAgentForTest(String agent) {
		agents.add(agent);
	}

	public synchronized boolean isPurchaseTokenUsed(String token) {
		return usedPurchaseTokens.contains(token);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/ls/r/sm/")) {
				Map<String, String> form = readForm(exchange.getRequestBody());
				Integer code = answer(path.substring("/ls/r/sm/".length()), form);
				if (code == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json");
					exchange.sendResponseHeaders(200, body.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
			} else if ("GET".equals(exchange.getRequestMethod()) && new File(folder, path).isFile()) {
				File file = new File(folder, path);
				String type = Files.probeContentType(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * The reply code of an operation: 0 success; 1 refused (free ad used, token used or invalid,
	 * notification without UID or message, share without uid or code); 2 a required field is
	 * missing; 3 unknown coverage; 4 the ad carries an unknown agent, or is not free and carries
	 * neither an unused purchase nor a known agent. Null for an unknown operation.
	 */
	private synchronized Integer answer(String operation, Map<String, String> form) {
		long now = System.currentTimeMillis();
		switch (operation) {
			case "checkFreeAdvertisement":
				if (isEmpty(form.get("merchantID"))) {
					return 2;
				}
				return hadFreeAd(form.get("merchantID"), now) ? 1 : 0;
			case "advertise": {
				String merchantId = form.get("merchantID");
				String coverage = form.get("coverage");
				if (isEmpty(merchantId) || isEmpty(form.get("merchantName")) || isEmpty(form.get("message"))
						|| coverage == null) {
					return 2;
				}
				if (!coverage.equals("n") && !coverage.equals("c") && !coverage.equals("p")) {
					return 3;
				}
				// Paid by a subscription (a known agent) or an unused purchase; otherwise neighborhood
				// and city are free once a day, and metropolis or a repeat is refused.
				boolean free = false;
				if (isEmpty(form.get("agent"))) {
					String token = unusedPurchaseToken(form.get("purchaseData"));
					if (token != null) {
						usedPurchaseTokens.add(token);
					} else if (!coverage.equals("p") && !hadFreeAd(merchantId, now)) {
						free = true;
					} else {
						return 4;
					}
				} else if (!agents.contains(form.get("agent"))) {
					return 4;
				}
				ads.add(new Ad(merchantId, coverage, form.get("message"), free, now, form));
				return 0;
			}
			case "verifyPurchase":
				return unusedPurchaseToken(form.get("purchaseData")) != null ? 0 : 1;
			case "notify": {
				// UIDMessage is URL-encoded uid, "&", URL-encoded message.
				String[] pair = form.getOrDefault("UIDMessage", "").split("&", 2);
				String uid = decode(pair[0]);
				String message = pair.length == 2 ? decode(pair[1]) : null;
				if (isEmpty(uid) || isEmpty(message)) {
					return 1;
				}
				notifications.add(new Notification(uid, message, now, form));
				return 0;
			}
			case "shareUID":
				if (isEmpty(form.get("uid")) || isEmpty(form.get("code"))) {
					return 1;
				}
				sharedUids.put(form.get("code"), form.get("uid"));
				return 0;
			default:
				return null;
		}
	}

	private boolean hadFreeAd(String merchantId, long now) {
		for (Ad ad : ads) {
			if (ad.free() && ad.merchantId().equals(merchantId) && now - ad.time() < DAY_MILLIS) {
				return true;
			}
		}
		return false;
	}

	/** The purchaseToken of JSON purchase data when no ad has used it yet, else null. */
	private String unusedPurchaseToken(String purchaseData) {
		if (purchaseData == null || !purchaseData.trim().startsWith("{")) {
			return null;
		}
		Matcher m = PURCHASE_TOKEN.matcher(purchaseData);
		return m.find() && !usedPurchaseTokens.contains(m.group(1)) ? m.group(1) : null;
	}

	/** application/x-www-form-urlencoded body; a name without "=" has a null value. */
	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
			}
		}
		return form;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
