/*
 * Tests the index endpoints over HTTP: search and update pass through to the search server, while
 * updatetags rewrites a complaint's feature rows, its tags and its search document. data() seeds
 * five complaints, features for 9801 and 9802, and search documents for those two only. Outcomes
 * are read back through features(), plain SQL and solr(), and the last test calls
 * ComplaintsDBService directly on a test connection.
 */
package com.ibm.si.complaints.services.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.si.complaints.services.TestWebApp;
import com.ibm.si.complaints.services.dao.ComplaintsDBService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IndexResourceTest {

	private static final String PATH = "/surveillanceui/v1/index/";

	@BeforeAll
	static void data() throws Exception {
		TestWebApp.base();
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement()) {
			// 9803 starts with null tags and is used only by the direct tag test; 9804 and 9805
			// start as keep.
			s.execute("INSERT INTO complaint (COMPLAINT_ID, PARTY_ID, TAGS) VALUES (9801, 1, 'old'), (9802, 1, NULL), (9803, 1, NULL), (9804, 1, 'keep'), (9805, 1, 'keep')");
			s.execute("INSERT INTO complaint_features (ID, THEME, SUB_THEME, PRODUCT) VALUES "
					+ "(9801, 'Complaint_Fees', 'Process_Payment', 'Card'), (9801, 'Complaint_Service', 'Process_Account', 'Card'), "
					+ "(9802, 'Complaint_Fees', 'Process_General', NULL)");
		}
		// Both documents are posted as one JSON array with a commit, so they are searchable before
		// any test runs.
		solr("update?commit=true", "[{\"id\":\"doc-9801\",\"id_s\":9801},{\"id\":\"doc-9802\",\"id_s\":9802}]");
	}

	private static JSONObject solr(String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + TestWebApp.standInPort + "/solr/complaints/" + path));
		if (body != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(body));
		}
		return new JSONObject(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	private static HttpResponse<String> updateTags(long id, String category, String process, String product, String otherTags) throws Exception {
		// category, process, product and otherTags are spliced in as raw array contents, so
		// callers pass quoted strings, or "" for an empty list; channel, date, customer 77 and geo
		// are fixed.
		return TestWebApp.call("POST", PATH + "updatetags", "{\"complaintfeatures\":{\"complaintid\":" + id + ",\"category\":[" + category
				+ "],\"process\":[" + process + "],\"product\":[" + product + "],\"othertags\":[" + otherTags
				+ "],\"channel\":1,\"complaintdate\":\"2024-05-01 10:00:00\",\"customerid\":77,\"geo\":[\"NY\"]}}", null);
	}

	private static String features(long id) throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT THEME, SUB_THEME, PRODUCT, CUSTOMER_ID FROM complaint_features WHERE ID = " + id + " ORDER BY 1, 2")) {
			while (rs.next()) {
				rows.append(rs.getString(1)).append('/').append(rs.getString(2)).append('/').append(rs.getString(3)).append('/').append(rs.getLong(4)).append(' ');
			}
		}
		return rows.toString().trim();
	}

	@Test
	void searchReturnsTheSearchServersAnswer() throws Exception {
		solr("update?commit=true", "{\"add\":{\"doc\":{\"id\":\"doc-9810\",\"id_s\":9810}}}");
		// The query string rides in the path after search/, and the search server's JSON comes
		// back as the body.
		HttpResponse<String> r = TestWebApp.call("GET", PATH + "search/q=id_s:9810&wt=json", null, null);
		assertEquals(200, r.statusCode(), r.body());
		assertEquals("doc-9810", new JSONObject(r.body()).getJSONObject("response").getJSONArray("docs").getJSONObject(0).getString("id"));
	}

	@Test
	void updateIndexesTheDocument() throws Exception {
		HttpResponse<String> r = TestWebApp.call("POST", PATH + "update", "{\"id\":\"doc-9820\",\"id_s\":9820,\"subject_s\":\"fee\"}", null);
		assertEquals(200, r.statusCode(), r.body());
		// The posted body becomes a document that a select finds by id_s.
		assertEquals("fee", solr("select?q=id_s:9820&wt=json", null).getJSONObject("response").getJSONArray("docs").getJSONObject(0).getString("subject_s"));
	}

	@Test
	void updateTagsRewritesFeaturesTagsAndTheSearchDocument() throws Exception {
		// Fees and Fraud come back prefixed Complaint_ and Payment prefixed Process_, as the
		// checks below show.
		HttpResponse<String> r = updateTags(9801, "\"Fees\",\"Fraud\"", "\"Payment\"", "\"Card\"", "\"late\",\"rude\"");
		assertEquals(200, r.statusCode(), r.body());
		assertEquals(" updated tags for given complaintId in DB2 & Solr Successfully", new JSONObject(r.body()).getString("message"));
		// the matching feature is kept as it was, the other one deleted, the new pair inserted from the request
		assertEquals("Complaint_Fees/Process_Payment/Card/0 Complaint_Fraud/Process_Payment/Card/77", features(9801));
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT TAGS FROM complaint WHERE COMPLAINT_ID = 9801")) {
			rs.next();
			assertEquals("late,rude", rs.getString(1));
		}
		JSONObject doc = solr("select?q=id_s:9801", null).getJSONObject("response").getJSONArray("docs").getJSONObject(0);
		// One category_tm entry per feature, with theme and sub-theme joined by a space.
		assertEquals("[\"Complaint_Fees Process_Payment\",\"Complaint_Fraud Process_Payment\"]", doc.get("category_tm").toString());
		assertEquals("Card", doc.getString("product_ref_s"));
		assertEquals("late,rude", doc.getString("tags_s"));

		// Complaint id 0 is rejected with 404 and a message.
		r = updateTags(0, "\"Fees\"", "", "", "");
		assertEquals(404, r.statusCode());
		assertEquals("complaint id is Invalid", new JSONObject(r.body()).getString("message"));
	}

	@Test
	void updateTagsMatchesAMissingProductAndDeletesAllFeaturesWithoutTags() throws Exception {
		// With process and product empty, the existing Fees row is matched and kept; customer 0
		// shows that no new row with 77 was made.
		assertEquals(200, updateTags(9802, "\"Fees\"", "", "", "\"x\"").statusCode());
		assertEquals("Complaint_Fees/Process_General//0", features(9802));
		// An empty category list deletes every feature row of the complaint.
		assertEquals(200, updateTags(9802, "", "", "", "\"x\"").statusCode());
		assertEquals("", features(9802));
		// the search document's categories are never empty
		assertEquals("[\"Complaint_General Process_General\"]",
				solr("select?q=id_s:9802", null).getJSONObject("response").getJSONArray("docs").getJSONObject(0).get("category_tm").toString());
	}

	@Test
	void updateTagsOfAComplaintMissingFromTheIndexKeepsItsTags() throws Exception {
		// other tags given are reverted; with none given, the stored tags are left as they are
		assertEquals(404, updateTags(9804, "\"Fees\"", "", "", "\"new\"").statusCode());
		// 9804 and 9805 have complaint rows but no search document, as data() indexes only 9801
		// and 9802.
		assertEquals(404, updateTags(9805, "\"Fees\"", "", "", "").statusCode());
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT TAGS FROM complaint WHERE COMPLAINT_ID IN (9804, 9805)")) {
			while (rs.next()) {
				assertEquals("keep", rs.getString(1));
			}
		}
	}

	@Test
	void complaintTagsAreKeptOnceEach() throws Exception {
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement()) {
			// Returns 1 here; duplicates are dropped by whole tag with first-seen order kept, so
			// fee survives beside fees.
			assertEquals(1, ComplaintsDBService.updateComplaintTags(c, 9803L, "fees,fee,fees,fee"));
			ResultSet rs = s.executeQuery("SELECT TAGS FROM complaint WHERE COMPLAINT_ID = 9803");
			rs.next();
			assertEquals("fees,fee", rs.getString(1));
		}
	}
}
