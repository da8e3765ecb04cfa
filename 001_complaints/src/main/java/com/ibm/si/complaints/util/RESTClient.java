/*
 * Sends a JSON body by HTTP POST and returns the response body as text, choosing a plain or a TLS
 * path from the URL's prefix. The TLS path adds a Basic Authorization header when credentials are
 * given, and it reuses one SSL context that is built on first use and kept in a static field.
 * Helper methods build small JSON request bodies, and main posts one of them to a
 * language-analysis endpoint in a loop.
 */
package com.ibm.si.complaints.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContextBuilder;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class RESTClient {
	
	static transient Logger sifsLogger=LogManager.getLogger(RESTClient.class);
	/**
	 * Built lazily by the first https call and then shared by every later one.
	 */
	static SSLContext sslContext = null;
	
	public static void main (String args[]) {
		try {
			// Sends the same request ten times, logging each body before it is posted.
			for (int i=0;i<10;i++) {
				String content=getNLUJSON();
			sifsLogger.debug(content);
			String NLUauth="YOUR_USERNAME:YOUR_PASSWORD";
			callREST("https://gateway.watsonplatform.net/natural-language-understanding/api/v1/analyze?version=2017-02-27", content,NLUauth);
			}
			}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static String callREST(String restURL,String content, String auth) throws Exception
	{
		// The prefix check is case-sensitive, and auth is used only on the https path, so plain
		// URLs are posted without credentials.
		if (restURL.startsWith("https"))
		{
			return callHTTPSREST(restURL,content,auth);
		}
		URL url = new URL(restURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
		conn.setRequestMethod("POST");
		conn.setRequestProperty("content-type","application/json");
		conn.setDoOutput(true);
		// The body is written and its stream closed before the response is read, because reading
		// first would send a request with no body.
		conn.connect();
		OutputStream outStr=conn.getOutputStream();
		outStr.write(content.getBytes(StandardCharsets.UTF_8));
		outStr.close();
		InputStream responseStream =null;
		InputStreamReader responseStreamReader = null;
		
		// For an error status, HttpURLConnection throws an IOException here instead of returning
		// the error body.
		responseStream =conn.getInputStream();
		responseStreamReader = new InputStreamReader(responseStream, StandardCharsets.UTF_8);
		BufferedReader br = new BufferedReader(responseStreamReader);
		
		// the lines of the response, joined by newlines
		String result=br.lines().collect(Collectors.joining("\n"));
		br.close();
		sifsLogger.debug("json resp: "+result);
		return result;
	}
	
	private static String callHTTPSREST(String restURL,String jsonContent, String auth) throws Exception
	{
		long startTime = System.currentTimeMillis();
			URL url = new URL(restURL);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			// Expects "user:password"; for example "a:b" encodes to "YTpi", read with the platform
			// default charset.
			if (auth != null)
				auth = new String(Base64.getEncoder().encode(auth.getBytes()));
			 
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type","application/json");
			conn.setDoOutput(true);
			// The check is not synchronized, so two first calls at once may each build a context.
			if (sslContext == null)
			{
				sslContext = new SSLContextBuilder().build();
				
			}

			conn.setSSLSocketFactory(sslContext.getSocketFactory());
		
			if (auth != null)
				conn.setRequestProperty ("Authorization", "Basic " + auth);
			conn.connect();
			OutputStream outStr=conn.getOutputStream();
			outStr.write(jsonContent.getBytes(StandardCharsets.UTF_8));
			outStr.close();
			InputStream in = null;
			String result="";
			try
			{
			in = conn.getInputStream();
			InputStreamReader bis = new InputStreamReader(new BufferedInputStream(in), StandardCharsets.UTF_8);
			int read = 0;
			 int bufSize = 1024;
				char[] buffer = new char[bufSize];
				// Appends up to 1024 chars per pass until read returns -1, so unlike callREST the
				// response's line breaks are kept as received.
				while(true) {
				    read = bis.read(buffer);
				    if (read == -1) {
				        break;
				    }	
				    result = result+ "" + new String(buffer, 0, read);
				}
					in.close();
				
			}
			catch (Exception e)
			{
				// A failed request or read is logged and thrown to the caller.
				sifsLogger.error("got io exception ",e);
				if (in != null)
					in.close();
				throw e;
			}
			// The elapsed milliseconds include connecting, sending and reading.
			sifsLogger.debug("time taken for  "+restURL+" " +(System.currentTimeMillis() - startTime));
		return result;
	}
	
	public static String getNLCJSON() {
		JSONObject request = new JSONObject();
		request.put("text","is it very hot today?");
		return request.toString();
	}
	
	/**
	 * Requests entities and keywords, each capped at 50 results, with sentiment and emotion turned
	 * off.
	 */
	public static String getNLUJSON() {
		JSONObject features= new JSONObject();
		
		JSONObject entities = new JSONObject();
		entities.put("limit",50);
		entities.put("model","alchemy");
		entities.put("sentiment",false);
		entities.put("emotion",false);
		
		JSONObject keywords = new JSONObject();
		keywords.put("limit", 50);
		keywords.put("sentiment",false);
		keywords.put("emotion", false);
		
		features.put("entities", entities);
		features.put("keywords", keywords);
		
		JSONObject request = new JSONObject();
		request.put("text","its a wonderful Friday in October and this is Sam");
		request.put("features", features);
		return request.toString();
	}
}
