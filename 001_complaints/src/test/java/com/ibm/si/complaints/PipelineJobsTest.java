/*
 * Runs SISamplePipeline.main once for the class on a four-row CSV, then checks what the run leaves
 * behind: the output CSV, the complaint, complaint_features and COMM_ANNOTATIONS tables, and the
 * search documents. runPipeline writes a properties file that points every service at the fixture
 * server. It then collects the complaint ID of each input row into ids, which the annotation and
 * index tests use. P-1 and P-2 are expected to be complaints and P-3 and P-4 not. Queries filter
 * on REFERENCE_ID LIKE 'P-%' because the in-memory database is shared with the other test classes
 * in the same JVM.
 */
package com.ibm.si.complaints;

import static com.ibm.si.complaints.PipelineFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.si.complaints.pipeline.SISamplePipeline;

/** The pipeline's jobs, from one run of SISamplePipeline.main on a small CSV: analysis, features, complaints, annotations, search documents. */
public class PipelineJobsTest {

	/**
	 * FEES and FRAUD are the two texts expected to be classed as complaints. SHORT has complaint
	 * words yet ends as NOT_A_COMPLAINT in every table, like INFO.
	 */
	static final String FEES = "I was charged a fee on my account statement and I am unhappy.";
	static final String FRAUD = "An unauthorized transfer of 50 dollars is fraud, refund me.";
	static final String INFO = "Please tell me the opening hours of the bank branch near me.";
	static final String SHORT = "Terrible fee, unhappy.";
	/** complaint id by reference id */
	static Map<String, String> ids = new HashMap<>();

	@BeforeAll
	static void runPipeline() throws Exception {
		Map<String, String> p = properties();
		// The keys in this file differ from those in the fixture map (WatsonNLC prefixes,
		// Credentials suffixes, WatsonNLUModelID), so each value is copied across under the name
		// used here. HDFSFilePath followed by HDFSComplaintsPath gives target/pipeline/, the
		// directory this method writes into and the tests read out from.
		String settings = "db2jdbcurl=" + DB_URL + "\ndb2user=sa\ndb2password=\n"
				+ "WatsonNLCComplaintsClassifierREST=" + p.get("ComplaintsClassifierREST") + "\n"
				+ "WatsonNLCThemeClassifierREST=" + p.get("ThemeClassifierREST") + "\n"
				+ "WatsonNLUREST=" + p.get("WatsonNLUREST") + "\nWatsonToneAnalyzerREST=" + p.get("WatsonToneAnalyzerREST") + "\n"
				+ "keywordsServiceUrl=" + p.get("keywordsServiceUrl") + "\nSolrREST=" + p.get("SolrREST") + "\n"
				+ "WatsonNLUCredentials=\nWatsonNLCCredentials=\nWatsonToneAnalyzerCredentials=\nWatsonNLUModelID=m\n"
				+ "HDFSFilePath=target/\nHDFSComplaintsPath=pipeline/\nComplaintThreshold=0.6\n"
				+ "ComplaintSentenceModel=target/models/opennlp-en-ud-ewt-sentence-1.3-2.5.4.bin\n";
		File dir = new File("target/pipeline");
		dir.mkdirs();
		Files.writeString(new File(dir, "test.properties").toPath(), settings);
		// FRAUD and SHORT are wrapped in quotes because they contain commas. P-4's customer ID
		// 14.5 is expected back as PARTY_ID 14.
		Files.writeString(new File(dir, "input.csv").toPath(), "REFERENCE_ID,COMPLAINT_DATE,CUSTOMER_ID,PRODUCT,SUB_PRODUCT,GEO,COMPLAINT_TEXT\n"
				+ "P-1,2024-01-15 10:30:00,11,Checking,Fees,NY," + FEES + "\n"
				+ "P-2,2024-01-16 10:30:00,12,Card,Fraud,CA,\"" + FRAUD + "\"\n"
				+ "P-3,2024-01-17 10:30:00,13,Savings,Info,TX," + INFO + "\n"
				+ "P-4,2024-01-18 10:30:00,14.5,Checking,Fees,FL,\"" + SHORT + "\"\n");
		// The input and output names are relative, and the tests find the output under
		// target/pipeline, beside the CSV written above.
		SISamplePipeline.main(new String[] { "target/pipeline/test.properties", "input.csv", "Email", "all", "out" });
		// The LIKE filter keeps out complaint rows that other test classes put into the shared
		// database.
		for (List<Object> r : query("SELECT REFERENCE_ID, COMPLAINT_ID FROM complaint WHERE REFERENCE_ID LIKE 'P-%'"))
			ids.put((String) r.get(0), (String) r.get(1));
	}

	@Test
	void flagsComplaintsAndAddsTheirNluAnswerAndKeywords() throws Exception {
		Map<String, Row> out = new HashMap<>();
		// The output is read back as a CSV directory with a header row, and each row is keyed by
		// REFERENCE_ID.
		for (Row r : spark().read().option("header", "true").csv("target/pipeline/out").collectAsList())
			out.put(r.getAs("REFERENCE_ID"), r);
		Row complaint = out.get("P-1"), other = out.get("P-3");
		assertEquals("true 0.75 Checking", complaint.getAs("IS_COMPLAINT") + " " + complaint.getAs("COMPLAINT_CONFIDENCE_SCORE")
				+ " " + complaint.getAs("PRODUCT_REF"));
		assertTrue(complaint.<String>getAs("NLU_RESPONSE").contains("Complaint_Fees"));
		assertTrue(new JSONObject(complaint.<String>getAs("KEYWORDS")).getJSONArray("keywords").toList().contains("charged"));
		assertEquals("false", other.getAs("IS_COMPLAINT"));
		assertEquals("NLU skipped", other.getAs("NLU_RESPONSE"));
		assertTrue(other.<String>getAs("KEYWORDS").contains("opening"));
	}

	@Test
	void writesFeaturesCsvAndComplaintFeatureRows() throws Exception {
		// THEME_CONFIDENCE_SCORE reads as 1 from the CSV but as 1.0 from the table below. Rows
		// that are not complaints carry NOT_A_COMPLAINT in all three feature columns.
		List<String> csv = spark().read().option("header", "true").csv("target/pipeline/out")
				.selectExpr("concat_ws('|', REFERENCE_ID, THEME, SUB_THEME, THEME_CONFIDENCE_SCORE)").orderBy("REFERENCE_ID")
				.as(org.apache.spark.sql.Encoders.STRING()).collectAsList();
		assertEquals(List.of("P-1|Complaint_Fees|Process_Account|1", "P-2|Complaint_Fraud|Process_Payment|1",
				"P-3|NOT_A_COMPLAINT|NOT_A_COMPLAINT|NOT_A_COMPLAINT", "P-4|NOT_A_COMPLAINT|NOT_A_COMPLAINT|NOT_A_COMPLAINT"), csv);
		// Only the two complaints get complaint_features rows.
		assertEquals(List.of(List.of("P-1", "Complaint_Fees", "Process_Account", "1.0", "11", "2024-01-15 10:30:00"),
				List.of("P-2", "Complaint_Fraud", "Process_Payment", "1.0", "12", "2024-01-16 10:30:00")),
				query("SELECT REFERENCE_ID, THEME, SUB_THEME, THEME_CONFIDENCE_SCORE, CUSTOMER_ID, COMPLAINT_DATE "
						+ "FROM complaint_features WHERE REFERENCE_ID LIKE 'P-%' ORDER BY REFERENCE_ID"));
	}

	@Test
	void writesAComplaintRowPerInputRow() throws Exception {
		// Every input row gets a complaint row. Here THEME holds the theme#n:sub-theme form,
		// COMM_TYPE_ID is 2 for each row of this Email run, and 14.5 is stored as PARTY_ID 14.
		assertEquals(List.of(List.of("P-1", "Complaint_Fees#1:Process_Account", "2", "11", "Checking", "NY"),
				List.of("P-2", "Complaint_Fraud#1:Process_Payment", "2", "12", "Card", "CA"),
				List.of("P-3", "NOT_A_COMPLAINT", "2", "13", "Savings", "TX"),
				List.of("P-4", "NOT_A_COMPLAINT", "2", "14", "Checking", "FL")),
				query("SELECT REFERENCE_ID, THEME, COMM_TYPE_ID, PARTY_ID, PRODUCT, GEO FROM complaint "
						+ "WHERE REFERENCE_ID LIKE 'P-%' ORDER BY REFERENCE_ID"));
	}

	@Test
	void writesAnnotationsOfKnownEntityTypes() throws Exception {
		// Only two annotation rows exist across all four communications.
		assertEquals(List.of(List.of("2")), query("SELECT COUNT(*) FROM COMM_ANNOTATIONS WHERE COMMUNICATION_ID IN (?, ?, ?, ?)",
				ids.get("P-1"), ids.get("P-2"), ids.get("P-3"), ids.get("P-4")));
		List<Object> fraud = query("SELECT REVIEWER_ID, REVIEW_STATUS, ENTITY_JSON FROM COMM_ANNOTATIONS WHERE COMMUNICATION_ID = ?", ids.get("P-2")).get(0);
		// The expected REVIEWER_ID is 0 and the expected REVIEW_STATUS is 1.
		assertEquals(List.of("0", "1"), fraud.subList(0, 2));
		JSONArray annotations = new JSONObject((String) fraud.get(2)).getJSONArray("annotations");
		// dollars is a Money entity, a type ENTITY_TYPE_MASTER does not know
		assertEquals("[unauthorized, transfer, fraud]", annotations.toList().stream().map(a -> ((Map<?, ?>) a).get("entitytext")).toList().toString());
		assertEquals("3", annotations.getJSONObject(0).getString("entitytypeid"));
		assertEquals("#8E44AD", annotations.getJSONObject(0).getString("entitycolorcode"));
	}

	@Test
	void indexesEveryRow() throws Exception {
		// All four rows, complaints or not, must have a complaint ID and be indexed exactly once,
		// and each of them falls in the lt_30 age group.
		assertEquals(4, ids.size());
		for (String ref : ids.keySet()) {
			JSONArray docs = new JSONObject(get("/solr/complaints/select?q=id_s:" + ids.get(ref))).getJSONObject("response").getJSONArray("docs");
			assertEquals(1, docs.length(), ref);
			JSONObject doc = docs.getJSONObject(0);
			assertEquals(ref, doc.getString("reference_id_s"));
			assertEquals("lt_30", doc.getString("age_group_s"));
			boolean complaint = ref.equals("P-1") || ref.equals("P-2");
			assertEquals(String.valueOf(complaint), doc.getString("iscomplaint_s"));
			assertEquals(ref.equals("P-1") ? "[\"Complaint_Fees Process_Account\"]" : ref.equals("P-2") ? "[\"Complaint_Fraud Process_Payment\"]"
					: "[\"NOT_A_COMPLAINT\"]", doc.getJSONArray("category_tm").toString());
			assertTrue(doc.getJSONArray("keywords_tm").toList().contains(ref.equals("P-3") ? "opening" : ref.equals("P-2") ? "fraud" : "fee"), ref);
		}
	}
}
