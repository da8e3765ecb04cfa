/*
 * Feeds hand-built rows of a fifteen-column email layout through
 * ComplaintsSolrDataLoader.copyToSolr, then reads the documents back through the Solr select path
 * on the fixture's server. The checks cover the complaint flag, category text, customer age,
 * keyword list and subject length. Each test uses its own IDs because doc looks a document up by
 * ID and expects exactly one match.
 */
package com.ibm.si.complaints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.ibm.si.complaints.util.ComplaintsSolrDataLoader;

/** ComplaintsSolrDataLoader.copyToSolr on email-style rows of its own layout. */
public class CopyToSolrTest {

	/**
	 * Read once when the class loads. An expected age is YEAR minus the birth year, so a birth
	 * year of 1980 gives YEAR - 1980.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** Rows of id, subject, categories, birth year, NLU response and keywords, sent to the stand-in. */
	static void copy(Object[]... values) throws Exception {
		// ID is the only Long column; every other column is a string, which lets a test pass a
		// non-numeric birth year such as unknown.
		StructType schema = new StructType().add("ID", DataTypes.LongType);
		for (String c : "REFERENCE_ID,DATE,TEXT,PRODUCT,GEO,SUBJECT,FROM,TO,CATEGORY,CUSTOMER_ID,BIRTH_YEAR,NLU,TONE,KEYWORDS".split(","))
			schema = schema.add(c, DataTypes.StringType);
		List<Row> rows = new ArrayList<>();
		for (Object[] v : values)
			rows.add(RowFactory.create(v[0], "R" + v[0], "2024-02-01T10:00:00Z", "text", "Card", "NY", v[1],
					"a@example.com", "b@example.com", v[2], "C" + v[0], v[3], v[4], "", v[5]));
		ComplaintsSolrDataLoader.copyToSolr(PipelineFixture.spark().createDataFrame(rows, schema),
				PipelineFixture.properties().get("SolrREST"));
	}

	static JSONObject doc(long id) throws Exception {
		// id_s holds the row ID as text. numFound must be exactly 1, so reusing an ID in another
		// test of the same JVM run would fail here.
		JSONObject response = new JSONObject(PipelineFixture.get("/solr/complaints/select?q=id_s:" + id)).getJSONObject("response");
		assertEquals(1, response.getInt("numFound"));
		return response.getJSONArray("docs").getJSONObject(0);
	}

	@Test
	void rowsBecomeSearchDocuments() throws Exception {
		// Row 801 has one NLU entity and two category forms, type#n:process and type:score; row
		// 802 is not a complaint and has an empty NLU answer. The expectations below show both
		// category forms turned into space-separated text, and the entity text placed ahead of the
		// semicolon-split keywords.
		copy(new Object[] {801L, "Fee", "Complaint_Fees#1:Process_Payment,Complaint_Service:0.8", "1980",
					"{\"entities\":[{\"type\":\"Complaint_Fees\",\"text\":\"fee\"}]}", "branch;card"},
				new Object[] {802L, "Card", "NOT_A_COMPLAINT", "2000", "", "card"});
		JSONObject complaint = doc(801);
		assertEquals("true", complaint.getString("iscomplaint_s"));
		assertEquals(new JSONArray("[\"Complaint_Fees Process_Payment\",\"Complaint_Service 0.8\"]").toList(),
				complaint.getJSONArray("category_tm").toList());
		assertEquals(YEAR - 1980, complaint.getInt("customer_age_i"));
		assertEquals(new JSONArray("[\"fee\",\"branch\",\"card\"]").toList(), complaint.getJSONArray("keywords_tm").toList());
		JSONObject other = doc(802);
		assertEquals("false", other.getString("iscomplaint_s"));
		assertEquals("NOT_A_COMPLAINT", other.getJSONArray("category_tm").getString(0));
		assertEquals("card", other.getJSONArray("keywords_tm").getString(0));
	}

	@Test
	void ageIsZeroWhenTheBirthYearIsNoNumber() throws Exception {
		copy(new Object[] {812L, "s", "NOT_A_COMPLAINT", "unknown", "", "x"});
		assertEquals(0, doc(812).getInt("customer_age_i"));
	}

	@Test
	void subjectsOver500CharactersAreCut() throws Exception {
		// A subject of exactly 500 characters comes back whole, while one of 501 comes back 498
		// long.
		copy(new Object[] {821L, "s".repeat(500), "NOT_A_COMPLAINT", "1990", "", "x"},
				new Object[] {822L, "s".repeat(501), "NOT_A_COMPLAINT", "1990", "", "x"});
		assertEquals(500, doc(821).getString("subject_s").length());
		assertEquals(498, doc(822).getString("subject_s").length());
	}
}
