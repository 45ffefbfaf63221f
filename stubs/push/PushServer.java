// Stand-in for the push server that MessageBroadcastReceiver polls, which can't be had here.
// Start it with `java stubs/push/PushServer.java PORT`; it listens on 127.0.0.1 only.
// POST ?personId=ID with a message {"title":…,"content":…} queues it for that person;
// GET ?personId=ID answers the person's queued messages as a JSON array and empties the queue.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushServer {

	public static HttpServer start(int port) throws IOException {
		final HashMap<String, List<String>> queues = new HashMap<String, List<String>>();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String personId = null;
				for (String pair : query == null ? new String[0] : query.split("&"))
					if (pair.startsWith("personId="))
						personId = URLDecoder.decode(pair.substring(9), "UTF-8");
				int status = 200;
				String reply;
				synchronized (queues) {
					List<String> queue = queues.get(personId);
					if (queue == null && personId != null)
						queues.put(personId, queue = new ArrayList<String>());
					if (personId == null) {
						status = 400;
						reply = "personId missing";
					} else if ("POST".equals(exchange.getRequestMethod())) {
						String message = new String(exchange.getRequestBody().readAllBytes(),
								"UTF-8").trim();
						if (message.startsWith("{") && message.endsWith("}")) {
							queue.add(message);
							reply = "queued";
						} else {
							status = 400;
							reply = "a JSON object is expected";
						}
					} else {
						reply = "[" + String.join(",", queue) + "]";
						queue.clear();
					}
				}
				byte[] bytes = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("push server on 127.0.0.1:" + args[0]);
	}
}
