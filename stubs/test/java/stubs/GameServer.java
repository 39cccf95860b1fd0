// Stand-in for the game's server (not rebuilt here): answers login checks, order creation
// and avatar uploads over TLS on 127.0.0.1:8682 from the values posted to it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameServer {

	private static final AtomicInteger orders = new AtomicInteger();

	private static HttpsServer server;

	public static synchronized void start() throws Exception
	{
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8682), 0);
		server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
		server.createContext("/xiaomi/login", exchange -> {
			Map<String, String> form = form(exchange);
			boolean ok = !form.getOrDefault("openid", "").isEmpty() && !form.getOrDefault("token", "").isEmpty();
			answer(exchange, "{\"status\":" + (ok ? 0 : -1) + ",\"iswhite\":0}");
		});
		server.createContext("/sg/creareorder", exchange -> {
			Map<String, String> form = form(exchange);
			String uid = form.getOrDefault("uid", ""), giftid = form.getOrDefault("giftid", "");
			String serverid = form.getOrDefault("serverid", "");
			if (!uid.matches("[1-9][0-9]*") || !giftid.matches("[1-9][0-9]*") || serverid.isEmpty())
				answer(exchange, "{\"errno\":1}");
			else
				answer(exchange, "{\"errno\":0,\"orderid\":" + JSONObject.quote(uid + "_" + serverid + "_" + giftid + "_" + orders.incrementAndGet()) + "}");
		});
		server.createContext("/sg/uploadhead", exchange -> {
			// multipart/form-data: each part is its headers, a blank line, then its bytes
			String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
			Map<String, String> parts = new HashMap<>();
			for (String part : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary)))
			{
				Matcher head = Pattern.compile("name=\"([^\"]*)\"(; filename)?[^\r]*\r\n(?:[^\r]+\r\n)*\r\n").matcher(part);
				if (head.find())
				{
					String value = part.substring(head.end(), part.length() - 2);
					parts.put(head.group(1), head.group(2) != null ? "" + value.length() : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			answer(exchange, "{\"uid\":" + JSONObject.quote(parts.get("uid")) + ",\"serverid\":" + JSONObject.quote(parts.get("serverid")) + ",\"size\":" + parts.get("file") + "}");
		});
		server.start();
	}

	public static synchronized void stop()
	{
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException
	{
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
