// Stands in for the outside servers the pipeline and the web services call: it serves the text
// services (TextServices), the search server (SearchServer) and the lexicon service
// (LexiconService) on one port, each under its own path. Every answer is one line of JSON.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	private static final Logger LOG = Logger.getLogger(StandInServer.class.getName());

	/** args: port, and the jdbc url of the database the lexicon service reads. */
	public static void main(String[] args) {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		LOG.info("stand-in server listening on port " + server.getAddress().getPort());
	}

	/** Starts the server on localhost (port 0 takes any free port) and returns it. */
	public static HttpServer start(int port, String jdbcUrl) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/nlc/complaints", textService(TextServices::classifyComplaint));
			server.createContext("/nlc/themes", textService(TextServices::classifyTheme));
			server.createContext("/nlu", textService(TextServices::analyze));
			server.createContext("/tone", textService(TextServices::tone));
			server.createContext("/keywords", textService(TextServices::keywords));
			server.createContext("/solr/", guarded(new SearchServer()));
			server.createContext("/lexicon", guarded(new LexiconService(jdbcUrl)));
			server.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A POST of {"text":…} answered with what the service works out from the text. */
	private static HttpHandler textService(Function<String, JSONObject> service) {
		return guarded(exchange -> {
			JSONObject request;
			try {
				request = new JSONObject(body(exchange));
			} catch (JSONException e) {
				send(exchange, 400, error(400, "body is not a JSON object: " + e.getMessage()));
				return;
			}
			send(exchange, 200, service.apply(request.optString("text", "")));
		});
	}

	/** Answers a failure inside a handler with a JSON error instead of a dropped connection. */
	private static HttpHandler guarded(HttpHandler handler) {
		return exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				LOG.log(Level.WARNING, "request failed: " + exchange.getRequestURI(), e);
				send(exchange, 500, error(500, String.valueOf(e)));
			}
		};
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static JSONObject error(int code, String msg) {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("msg", msg));
	}

	/** Sends the JSON as one line. */
	static void send(HttpExchange exchange, int status, Object json) throws IOException {
		byte[] bytes = (json.toString() + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
