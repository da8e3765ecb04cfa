/*
 * Tests review locks and annotations over HTTP. data() seeds rv1–rv7, each a database row holding
 * one fee annotation plus a search document with the Complaint_Fees lexicon, and each test uses
 * its own ids so locks taken in one test never affect another. call() turns a user name into a
 * token and requires status 200 even for refused operations, whose outcome is read from flags and
 * messages in the body. Results are checked in the row, through getallcommunicationedits and in
 * the search document's lexicon_ss.
 */
package com.ibm.si.complaints.services.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.si.complaints.services.TestWebApp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Communication review and annotations, each communication with its own row, as the pipeline leaves it: reviewer "0", unlocked. */
class CommunicationEditServicesTest {

	private static final String PATH = "/communicationservice/v1/communication/";
	/**
	 * Annotations carry a type id and text; in these tests type 1 goes with the Complaint_Fees
	 * lexicon and type 4 with Process_Payment.
	 */
	private static final String FEE = "{\"entitytypeid\":\"1\",\"entitycolorcode\":\"#E74C3C\",\"entitytext\":\"fee\"}";
	private static final String PAYMENT = "{\"entitytypeid\":\"4\",\"entitycolorcode\":\"#2980B9\",\"entitytext\":\"payment\"}";

	@BeforeAll
	static void data() throws Exception {
		// Started first so the schema and the search server exist before the inserts below.
		TestWebApp.base();
		try (Connection c = TestWebApp.db(); PreparedStatement ps = c.prepareStatement(
				"INSERT INTO COMM_ANNOTATIONS (COMMUNICATION_ID, REVIEWER_ID, REVIEW_STATUS, ENTITY_JSON) VALUES (?, '0', 1, ?)")) {
			for (String id : new String[] { "rv1", "rv2", "rv3", "rv4", "rv5", "rv6", "rv7" }) {
				ps.setString(1, id);
				ps.setString(2, "{\"annotations\":[" + FEE + "]}");
				ps.execute();
				// The document gets the lexicon its seeded fee annotation implies, so removals
				// start from a matching state.
				solr("update?commit=true", "{\"add\":{\"doc\":{\"id_s\":\"" + id + "\",\"lexicon_ss\":[\"Complaint_Fees\"]}}}");
			}
		}
	}

	@Test
	void reviewLockGoesToTheFirstReviewer() throws Exception {
		assertTrue(call("POST", "rv1", "createreviewlock", null, "a").getBoolean("review_lock_created"));
		JSONObject other = call("POST", "rv1", "createreviewlock", null, "b");
		assertFalse(other.getBoolean("review_lock_created"));
		assertEquals("communication is already locked by other user", other.getString("message"));
		// rv-new has no row yet; taking the lock creates one with status 0 and reviewer a.
		assertTrue(call("POST", "rv-new", "createreviewlock", null, "a").getBoolean("review_lock_created"));
		assertEquals("0 a", row("rv-new"));
	}

	@Test
	void reviewStatusIsUpdatedByTheLockHolderOnly() throws Exception {
		call("POST", "rv2", "createreviewlock", null, "a");
		// b holds no lock, so its update is refused though still answered with 200; only a's call
		// sets the row to "1 a".
		assertFalse(call("POST", "rv2", "updatereviewstatus", "{\"reviewstatus\":1}", "b").getBoolean("review_lock_updated"));
		assertTrue(call("POST", "rv2", "updatereviewstatus", "{\"reviewstatus\":1}", "a").getBoolean("review_lock_updated"));
		assertEquals("1 a", row("rv2"));
	}

	@Test
	void annotationOfANewTypeAddsItsLexicon() throws Exception {
		call("POST", "rv3", "createreviewlock", null, "a");
		assertTrue(annotate("POST", "rv3", "createcommunicationannotations", PAYMENT, "a").getBoolean("annotation_created"));
		assertEquals(2, annotations("rv3").length());
		// The new type's lexicon is appended after the existing one.
		assertEquals("[\"Complaint_Fees\",\"Process_Payment\"]", lexicons("rv3"));
	}

	@Test
	void editsGiveTheAnnotationsAndTheirTime() throws Exception {
		JSONObject communication = call("GET", "rv4", "getallcommunicationedits", null, null).getJSONObject("communication");
		assertEquals("fee", communication.getJSONObject("entityjson").getJSONArray("annotations").getJSONObject(0).getString("entitytext"));
		assertTrue(communication.has("lastupdatedtimestamp"));
	}

	@Test
	void removingTheLastAnnotationOfATypeRemovesItsLexicon() throws Exception {
		call("POST", "rv5", "createreviewlock", null, "a");
		annotate("POST", "rv5", "createcommunicationannotations", PAYMENT, "a");
		// Removing fee leaves only payment, so Complaint_Fees goes and Process_Payment stays.
		assertTrue(annotate("DELETE", "rv5", "removecommunicationannotations", FEE, "a").getBoolean("annotation_removed"));
		JSONArray left = annotations("rv5");
		assertEquals(1, left.length());
		assertEquals("payment", left.getJSONObject(0).getString("entitytext"));
		assertEquals("[\"Process_Payment\"]", lexicons("rv5"));
	}

	@Test
	void annotationsNeedTheCallersLock() throws Exception {
		// With no token there is no user id; next, a is refused because a holds no lock on rv6
		// yet.
		assertTrue(call("POST", "rv6", "createreviewlock", null, null).getString("message").startsWith("failed to get user id"));
		assertFalse(annotate("POST", "rv6", "createcommunicationannotations", PAYMENT, "a").getBoolean("annotation_created"));
		call("POST", "rv6", "createreviewlock", null, "a");
		JSONObject same = call("POST", "rv6", "createreviewlock", null, "a");
		assertEquals("lock is already acquired by the same user", same.getString("message"));
		// b may not remove from a communication locked by a; the seeded fee annotation is still
		// the only one, as a's earlier add was refused.
		assertFalse(annotate("DELETE", "rv6", "removecommunicationannotations", FEE, "b").getBoolean("annotation_removed"));
		assertEquals(1, annotations("rv6").length());
	}

	@Test
	void lexiconsFollowTheTypesStillAnnotated() throws Exception {
		call("POST", "rv7", "createreviewlock", null, "a");
		String second = FEE.replace("\"fee\"", "\"charge\"");
		annotate("POST", "rv7", "createcommunicationannotations", second, "a");
		assertEquals("[\"Complaint_Fees\"]", lexicons("rv7"));
		// charge is still of type 1, so removing fee keeps Complaint_Fees.
		annotate("DELETE", "rv7", "removecommunicationannotations", FEE, "a");
		assertEquals("[\"Complaint_Fees\"]", lexicons("rv7"));
	}

	private static JSONObject annotate(String method, String id, String job, String entity, String user) throws Exception {
		return call(method, id, job, "{\"entityjson\":" + entity + "}", user);
	}

	private static JSONObject call(String method, String id, String job, String body, String user) throws Exception {
		// Three dot-separated parts; the middle one is {"id":"<user>"} in unpadded base64url and
		// is the only part that varies with the user.
		String token = user == null ? null : "e30." + Base64.getUrlEncoder().withoutPadding()
				.encodeToString(("{\"id\":\"" + user + "\"}").getBytes(StandardCharsets.UTF_8)) + ".none";
		// A null body is sent as "{}", so every request carries a JSON body.
		HttpResponse<String> r = TestWebApp.call(method, PATH + id + "/" + job, body == null ? "{}" : body, token);
		assertEquals(200, r.statusCode(), r.body());
		return new JSONObject(r.body());
	}

	private static String row(String id) throws Exception {
		try (Connection c = TestWebApp.db(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT REVIEW_STATUS || ' ' || REVIEWER_ID FROM COMM_ANNOTATIONS WHERE COMMUNICATION_ID = '" + id + "'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static JSONArray annotations(String id) throws Exception {
		return call("GET", id, "getallcommunicationedits", null, null).getJSONObject("communication")
				.getJSONObject("entityjson").getJSONArray("annotations");
	}

	private static String lexicons(String id) throws Exception {
		JSONObject doc = new JSONObject(solr("select?q=id_s:" + id, null)).getJSONObject("response").getJSONArray("docs").getJSONObject(0);
		// A document with no lexicon_ss reads as "[]", so losing every lexicon still compares.
		return doc.optJSONArray("lexicon_ss", new JSONArray()).toString();
	}

	private static String solr(String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + TestWebApp.standInPort + "/solr/complaints/" + path));
		// A null body makes a GET; anything else makes a POST of that body.
		request = body == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
