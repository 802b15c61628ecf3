// Stand-in for the telephone system's call server: it answers the program's requests on
// localhost and places no real calls. Run it as: java stubs/CallServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CallServer implements HttpHandler {

	private int lastCallId = 0;
	private final Set<String> placedCalls = new HashSet<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new CallServer());
		server.start();
		System.out.println("call server stand-in on port " + port);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String path = exchange.getRequestURI().getPath();
		String number = query.get("number");
		String call = query.get("call");
		String digits = query.get("digits");
		if (path.equals("/call") && number != null && number.matches("[0-9]+")) {
			lastCallId++;
			placedCalls.add(String.valueOf(lastCallId));
			System.out.println("call " + lastCallId + " to " + number);
			reply(exchange, 200, String.valueOf(lastCallId));
		} else if (path.equals("/dtmf") && placedCalls.contains(call)
				&& digits != null && digits.matches("[0-9*#A-D]+")) {
			System.out.println("dtmf " + digits + " on call " + call);
			reply(exchange, 200, "sent");
		} else {
			reply(exchange, 400, "bad request " + exchange.getRequestURI());
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					values.put(pair.substring(0, equals),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
