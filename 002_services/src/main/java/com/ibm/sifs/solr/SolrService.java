/*
 * Adds or removes one lexicon value on a search document in two requests: a select by id_s equal
 * to the communication id, then an atomic update with commit=true on the found document's id. Both
 * public methods run updateLexicons and differ only in the operation name, and all HTTP goes
 * through callSolr against the trimmed base URL. A missing document is logged and skipped, and any
 * non-200 answer raises IOException.
 */
package com.ibm.sifs.solr;

import com.ibm.sifs.services.common.util.SIUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the lexicons (lexicon_ss) of the search documents in step, through the search server at
 * proxyUrl (the collection's URL, ending in '/').
 */
public class SolrService {

	private static final String CLASS_NAME = SolrService.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	private final String proxyUrl;

	public SolrService(String proxyUrl) {
		// Paths are appended straight to this, so surrounding spaces would end up inside every
		// URL.
		this.proxyUrl = proxyUrl.trim();
	}

	/**
	 * For {"commid":…,"lexicon_ss":…}, adds the lexicon to the document whose id_s is commid.
	 */
	public void updateComplaintsLexiconsInSolr(String json) throws IOException {
		updateLexicons(json, "add");
	}

	/**
	 * For {"commid":…,"lexicon_ss":…}, removes the lexicon from the document whose id_s is commid.
	 */
	public void removeLexiconsInSolr(String json) throws IOException {
		updateLexicons(json, "remove");
	}

	private void updateLexicons(String json, String operation) throws IOException {
		JSONObject lexiconJSON = new JSONObject(json);
		String commId = lexiconJSON.getString("commid");

		JSONObject selectResponse = new JSONObject(callSolr("select?wt=json&q=id_s:"
				+ URLEncoder.encode(commId, StandardCharsets.UTF_8), null));
		JSONArray docs = selectResponse.getJSONObject("response").getJSONArray("docs");
		if (docs.length() == 0) {
			LOG.log(Level.WARNING, "No search document found for communication " + commId);
			return;
		}

		JSONObject updateJSON = new JSONObject();
		// Only the first matching document is changed, and the update needs its id field, not
		// id_s.
		updateJSON.put("id", docs.getJSONObject(0).get("id"));
		// Gives e.g. {"id":"d1","lexicon_ss":{"add":"Process_Payment"}}, Solr's atomic form that
		// changes just that one field.
		updateJSON.put("lexicon_ss", new JSONObject().put(operation, lexiconJSON.getString("lexicon_ss")));
		callSolr("update?commit=true", new JSONArray().put(updateJSON).toString());
	}

	private String callSolr(String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(proxyUrl + path).openConnection();
		// Without a body the request stays a GET; with one it becomes a JSON POST whose stream is
		// closed before getResponseCode sends it.
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json");
			conn.setDoOutput(true);
			try (OutputStream outStr = conn.getOutputStream()) {
				outStr.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int responseCode = conn.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("search server answered " + responseCode + " for " + path);
		}
		return SIUtil.getStringFromInputStream(conn.getInputStream());
	}
}
