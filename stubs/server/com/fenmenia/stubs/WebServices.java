package com.fenmenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (stubs/) for the maker's web services and Google's map web APIs, on 127.0.0.1:80 and
 * :443; their names reach this machine through stubs/hosts (-Djdk.net.hosts.file). Sign-in and the
 * app update are served over HTTPS only. It serves:
 * apics.example/logins (sign-in against stubs/accounts.txt), forcadevendas.example (report pages
 * computed from the store database of the token's account, and /email-pedido, kept in EMAILS),
 * updates.example and downloads.vendas.example (/app/CsMobile_novo.apk) and maps.googleapis.com
 * (directions between two points, geocoding from stubs/postal-codes.txt).
 */
public final class WebServices {

	/** Order e-mails received, as their JSON text. */
	public static final List<String> EMAILS = Collections.synchronizedList(new ArrayList<String>());

	static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR.resolve("server.p12").toFile())) {
			keys.load(in, "forcavenda".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "forcavenda".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
			server.createContext("/", WebServices::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in web services");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (!(ex instanceof HttpsExchange) && (path.equals("/logins") || path.startsWith("/app/"))) {
				send(ex, 403, "application/json", "{\"message\":\"Use HTTPS.\"}");
			} else if (host.equals("apics.example") && path.equals("/logins")) {
				login(ex, form(new String(body, StandardCharsets.UTF_8)));
			} else if (host.equals("forcadevendas.example") && path.startsWith("/email-pedido/")) {
				if (TOKENS.containsKey(query.getOrDefault("token", ""))) {
					EMAILS.add(new String(body, StandardCharsets.UTF_8));
					send(ex, 200, "application/json", "{\"status\":\"ok\"}");
				} else {
					send(ex, 403, "application/json", "{\"message\":\"Token inválido.\"}");
				}
			} else if (host.equals("forcadevendas.example")) {
				Reports.page(ex, path, query, TOKENS.get(query.getOrDefault("token", "")));
			} else if ((host.equals("updates.example") || host.equals("downloads.vendas.example")) && path.equals("/app/CsMobile_novo.apk")) {
				ex.sendResponseHeaders(200, 0);
				try (OutputStream out = ex.getResponseBody()) {
					Files.copy(DIR.resolve("CsMobile_novo.apk"), out);
				}
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/directions/xml")) {
				// Only origin and destination reach Maps.directions here; Google's Directions API
				// also uses the mode parameter to choose driving, walking and so on, but mode is
				// not passed on, so every mode gets the same answer.
				send(ex, 200, "text/xml", Maps.directions(query.get("origin"), query.get("destination")));
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
				send(ex, 200, "application/json", Maps.geocode(query.getOrDefault("components", "")));
			} else {
				send(ex, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString());
		}
	}

	/** Accounts: apelido;serie;usuario;senha;referencia;ip;porta;banco. Apelido or serie name the store. */
	private static void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String apelido = params.getOrDefault("apelido", "");
		for (String[] account : data("accounts.txt")) {
			if (!apelido.equalsIgnoreCase(account[0]) && !apelido.equalsIgnoreCase(account[1])) continue;
			if (!account[2].equalsIgnoreCase(params.getOrDefault("usuario", "")) || !account[3].equals(params.get("senha"))) {
				send(ex, 403, "application/json", "{\"message\":\"Usuário ou senha inválidos.\"}");
				return;
			}
			String token = UUID.randomUUID().toString();
			TOKENS.put(token, account);
			send(ex, 200, "application/json", "{\"token\":\"" + token + "\",\"conexao\":{\"ip\":\"" + account[5] + "\",\"porta\":\""
					+ account[6] + "\",\"banco\":\"" + account[7] + "\"},\"usuario\":{\"referencia\":" + account[4]
					+ ",\"usuario\":\"" + account[2] + "\",\"senha\":\"" + account[3] + "\"}}");
			return;
		}
		send(ex, 403, "application/json", "{\"message\":\"Loja não encontrada.\"}");
	}

	/** The rows of a data file in stubs/, split on ";", comments and blank lines left out. */
	static List<String[]> data(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DIR.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";", -1));
		}
		return rows;
	}

	static Connection store(String[] account) throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://" + account[5] + ":" + account[6] + "/" + account[7], "postgres", "");
	}

	/** The rows of a parameterized query, each column by its name. */
	static List<Map<String, Object>> rows(Connection db, String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int c = 1; c <= meta.getColumnCount(); c++) row.put(meta.getColumnLabel(c), rs.getObject(c));
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null) return values;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String money(Object value) {
		return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
	}
}
