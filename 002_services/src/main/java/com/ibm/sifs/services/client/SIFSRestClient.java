/*
 * Sends an authenticated GET and returns the body as text. Params are URL-encoded into the query,
 * the JSON Accept header is always set, and the bearer header is set only when a token is given.
 * Any status but 200 and any IOException are logged and become null, so callers test for null
 * instead of catching.
 */
package com.ibm.sifs.services.client;

import com.ibm.sifs.services.common.util.SIUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls the REST services of the program with the caller's bearer token.
 */
public class SIFSRestClient {

	private static final String CLASS_NAME = SIFSRestClient.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	private SIFSRestClient() {
	}

	/**
	 * GET on url, with params (may be null) as its query; returns the body, or null when the call
	 * fails.
	 */
	public static String invokeGET(String token, String url, Map<String, String> params) {
		LOG.entering(CLASS_NAME, "invokeGET");
		StringBuilder requestUrl = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				requestUrl.append(requestUrl.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl.toString()).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			if (token != null) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			// getResponseCode sends the request; the body is read only after a 200.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				LOG.log(Level.WARNING, "GET " + url + " answered " + responseCode);
				return null;
			}
			return SIUtil.getStringFromInputStream(conn.getInputStream());
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Error in GET " + url, e);
			return null;
		}
	}
}
