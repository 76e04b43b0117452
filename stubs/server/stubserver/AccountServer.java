/*
 * Stand-in for the camera maker's account server, which can't be had here. It reads accounts,
 * cameras, bindings, messages and the offered update from stubs/data.txt and keeps them in
 * memory. Start it with: java stubs/server/stubserver/AccountServer.java [data file] [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountServer implements HttpHandler {
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String[]> cameras = new HashMap<>();
	private final List<String[]> bindings = new ArrayList<>();
	private final List<String[]> messages = new ArrayList<>();
	public String[] update;
	private HttpServer server;

	public AccountServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] f = line.split("\\|");
			switch (f[0]) {
				case "account": passwords.put(f[1], f[2]); break;
				case "camera": cameras.put(f[1], f); break;
				case "bind": bindings.add(f); break;
				case "msg": messages.add(f); break;
				case "update": update = f; break;
			}
		}
	}

	public AccountServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nv = pair.split("=", 2);
			if (nv.length == 2) {
				form.put(nv[0], URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
			}
		}
		String user = form.get("UserID"), uid = form.get("UID"), alias = form.get("ProductAlias");
		String pwd = passwords.get(user);
		StringBuilder items = new StringBuilder();
		boolean ok = false;
		switch (exchange.getRequestURI().getPath()) {
			case "/update":
				reply(exchange, "<update version=\"" + update[1] + "\" url=\"" + update[2] + "\"/>");
				return;
			case "/mlogin":
				ok = pwd != null && pwd.equals(form.get("Password"));
				for (String[] b : ok ? bindings : List.<String[]>of()) {
					if (b[1].equals(user)) {
						camera(items, b[2], b[3]);
					}
				}
				for (String[] m : ok ? messages : List.<String[]>of()) {
					if (m[1].equals(user)) {
						items.append("<msg title=\"").append(attr(m[2])).append("\" des=\"").append(attr(m[3])).append("\"/>");
					}
				}
				break;
			case "/mbind":
				ok = pwd != null && cameras.containsKey(uid) && binding(user, uid) == null && alias != null;
				if (ok) {
					bindings.add(new String[] {"bind", user, uid, alias});
					camera(items, uid, alias);
				}
				break;
			case "/mrename":
				String[] b = binding(user, uid);
				ok = b != null && alias != null;
				if (ok) {
					b[3] = alias;
				}
				break;
			case "/mpassword":
				ok = pwd != null && pwd.equals(form.get("Password")) && form.get("NewPassword") != null;
				if (ok) {
					passwords.put(user, form.get("NewPassword"));
				}
				break;
		}
		reply(exchange, "<sjkd result=\"" + (ok ? 1 : 0) + "\">" + items + "</sjkd>");
	}

	private String[] binding(String user, String uid) {
		for (String[] b : bindings) {
			if (b[1].equals(user) && b[2].equals(uid)) {
				return b;
			}
		}
		return null;
	}

	private void camera(StringBuilder items, String uid, String alias) {
		String[] c = cameras.get(uid);
		items.append("<camera uid=\"").append(attr(uid)).append("\" alias=\"").append(attr(alias)).append("\" user=\"")
				.append(attr(c[2])).append("\" pwd=\"").append(attr(c[3])).append("\"/>");
	}

	private static String attr(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static void reply(HttpExchange exchange, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		new AccountServer(args.length > 0 ? args[0] : "stubs/data.txt").start(port);
		System.out.println("account server stand-in on 127.0.0.1:" + port);
	}
}
