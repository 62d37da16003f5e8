// Stand-in for the game's message server, on 127.0.0.1: POST /index.php/Public/getmsg answers
// the next queued text, empty when none, and keeps each request's form body.
package game;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageServer {
	public static final String PATH = "/index.php/Public/getmsg";
	public final List<String> posts = new CopyOnWriteArrayList<String>();
	private final Queue<String> messages = new ConcurrentLinkedQueue<String>();
	private final HttpServer server;

	public MessageServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, exchange -> {
			byte[] body = new byte[0];
			int code = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String text = messages.poll();
				body = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
				code = 200;
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void queue(String text) {
		messages.add(text);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}
}
