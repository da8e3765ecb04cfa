// Stands in for the search server: collections kept in memory by name under
// /solr/<collection>/, taking documents and atomic updates at update and update/json/docs and
// answering select?q=<field>:<value>.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SearchServer implements HttpHandler {

	/** collection name to documents by id, in the order they were first added */
	private final Map<String, Map<String, JSONObject>> collections = new HashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/solr/".length()).split("/", 2);
		String action = path.length > 1 ? path[1].replaceAll("/+$", "") : "";
		String body = StandInServer.body(exchange);
		int status = 200;
		Object answer;
		synchronized (collections) {
			Map<String, JSONObject> docs = collections.computeIfAbsent(path[0], k -> new LinkedHashMap<>());
			try {
				if (action.equals("select"))
					answer = select(docs, exchange.getRequestURI().getRawQuery());
				else if (action.equals("update") || action.equals("update/json/docs")) {
					update(docs, new JSONTokener(body).nextValue(), action.equals("update"));
					answer = new JSONObject().put("responseHeader", new JSONObject().put("status", 0).put("QTime", 0));
				} else {
					status = 404;
					answer = StandInServer.error(404, "no such path: " + exchange.getRequestURI().getPath());
				}
			} catch (JSONException e) {
				status = 400;
				answer = StandInServer.error(400, "bad JSON: " + e.getMessage());
			}
		}
		StandInServer.send(exchange, status, answer);
	}

	/** update takes {"add":{"doc":…}} or an array; update/json/docs takes one document or an array. */
	private static void update(Map<String, JSONObject> docs, Object body, boolean command) {
		if (body instanceof JSONArray) {
			JSONArray array = (JSONArray) body;
			for (int i = 0; i < array.length(); i++)
				put(docs, array.getJSONObject(i));
		} else if (body instanceof JSONObject && command)
			put(docs, ((JSONObject) body).getJSONObject("add").getJSONObject("doc"));
		else if (body instanceof JSONObject)
			put(docs, (JSONObject) body);
		else
			throw new JSONException("body is neither a JSON object nor an array");
	}

	/**
	 * Stores a document, replacing the one with its id, or applies an atomic update ("set", "add",
	 * "remove") to the stored document with its id. A document without an id is given one.
	 */
	private static void put(Map<String, JSONObject> docs, JSONObject doc) {
		String id = doc.has("id") ? String.valueOf(doc.get("id")) : UUID.randomUUID().toString();
		boolean atomic = false;
		for (String field : doc.keySet())
			atomic |= doc.get(field) instanceof JSONObject;
		JSONObject stored = atomic && docs.containsKey(id) ? docs.get(id) : new JSONObject();
		for (String field : doc.keySet()) {
			Object value = doc.get(field);
			if (!(value instanceof JSONObject)) {
				stored.put(field, value);
				continue;
			}
			JSONObject op = (JSONObject) value;
			if (op.has("set"))
				stored.put(field, op.get("set"));
			if (op.has("add")) {
				List<Object> list = values(stored.opt(field));
				list.addAll(values(op.get("add")));
				stored.put(field, list);
			}
			if (op.has("remove")) {
				List<Object> list = values(stored.opt(field));
				for (Object gone : values(op.get("remove")))
					list.removeIf(v -> String.valueOf(v).equals(String.valueOf(gone)));
				if (list.isEmpty())
					stored.remove(field);
				else
					stored.put(field, list);
			}
		}
		stored.put("id", id);
		docs.put(id, stored);
	}

	/** A field's values as a list: none, its one value, or the values of its array. */
	private static List<Object> values(Object value) {
		List<Object> list = new ArrayList<>();
		if (value instanceof JSONArray)
			((JSONArray) value).forEach(list::add);
		else if (value != null)
			list.add(value);
		return list;
	}

	/** q=<field>:<value>; a multi-valued field matches when one value equals. */
	private static JSONObject select(Map<String, JSONObject> docs, String rawQuery) {
		String q = "";
		for (String param : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] pair = param.split("=", 2);
			if (pair[0].equals("q") && pair.length > 1)
				q = URLDecoder.decode(pair[1], StandardCharsets.UTF_8).trim();
		}
		int colon = q.indexOf(':');
		String field = colon < 0 ? "" : q.substring(0, colon).trim();
		String value = q.substring(colon + 1).trim().replaceAll("^\"(.*)\"$", "$1");
		JSONArray found = new JSONArray();
		for (JSONObject doc : docs.values()) {
			boolean match = false;
			for (Object v : values(doc.opt(field)))
				match |= String.valueOf(v).equals(value);
			if (match)
				found.put(new JSONObject(doc.toString()));
		}
		return new JSONObject().put("responseHeader", new JSONObject().put("status", 0).put("QTime", 0))
				.put("response", new JSONObject().put("numFound", found.length()).put("start", 0).put("docs", found));
	}
}
