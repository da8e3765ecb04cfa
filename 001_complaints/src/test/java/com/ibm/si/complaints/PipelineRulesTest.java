/*
 * Runs ComplaintsPipeline with the transformation, complaint classifier and NLU stages over six
 * crafted rows, then checks the rules at their edges. These are the threshold comparison, texts
 * not sent to the classifier, sentence-based chunking of long texts, ID ranges across runs, NLU
 * category building, and the age bands and category text of search documents. analyse runs once
 * for the class and keeps the result rows by REFERENCE_ID.
 */
package com.ibm.si.complaints;

import static com.ibm.si.complaints.PipelineFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Encoders;
import org.apache.spark.sql.Row;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.si.complaints.pipeline.ComplaintsPipeline;
import com.ibm.si.complaints.transformer.ComplaintsClassifierStage;
import com.ibm.si.complaints.transformer.ComplaintsNLUStage;
import com.ibm.si.complaints.transformer.SITransformationStage;
import com.ibm.si.complaints.util.ComplaintsSolrDataLoader;

/** The rules the jobs rest on: classifier threshold and chunking, NLU categories, search document fields. */
public class PipelineRulesTest {

	static Map<String, Row> rows = new HashMap<>();

	/**
	 * Only the reference and the text vary, so each outcome depends on the text alone.
	 */
	static String[] row(String ref, String text) {
		return new String[] { ref, "2024-01-15", "1", "Checking", "Fees", "NY", text };
	}

	@BeforeAll
	static void analyse() throws Exception {
		HashMap<String, String> settings = new HashMap<>(properties());
		// The threshold is raised to 0.67 on a copy, so the shared map keeps 0.6 for other
		// classes; R-equal is then scored exactly at the threshold.
		settings.put("ComplaintThreshold", "0.67");
		ComplaintsPipeline pipeline = new ComplaintsPipeline(spark(), settings);
		pipeline.addStage(new SITransformationStage());
		pipeline.addStage(new ComplaintsClassifierStage());
		pipeline.addStage(new ComplaintsNLUStage());
		// Each filler sentence is 64 characters, so the 16 of them take 1024 characters.
		// R-sentence is a single sentence of 36 + 1000 + 1 = 1037 characters.
		String filler = "This sentence is only here to fill the first chunk of the text. ".repeat(16);
		for (Row r : pipeline.run(input(row("R-short", "Unhappy, angry and terrible fee."),
				row("R-equal", "I am unhappy and angry about this long letter from you."),
				row("R-chunks", filler + "I am unhappy, angry and disappointed."),
				row("R-sentence", "I am unhappy, angry and disappointed" + " and so on".repeat(100) + "."),
				row("R-nlu", "I was charged for the transfer. The staff were rude and I am unhappy. I also have a loan."),
				row("R-empty", null)))
				.collectAsList())
			rows.put(r.getAs("REFERENCE_ID"), r);
	}

	static String flag(String ref) {
		Row r = rows.get(ref);
		// Joins the flag, the score and the size of the list at index 27, so one string checks all
		// three.
		return r.getAs("IS_COMPLAINT") + " " + r.getAs("COMPLAINT_CONFIDENCE_SCORE") + " " + r.getList(27).size();
	}

	@Test
	void classifierThresholdIsStrictAndShortTextsAreNotSent() {
		assertEquals("false 0.0 0", flag("R-short"));
		// A score equal to the threshold does not make a complaint.
		assertEquals("false 0.67 0", flag("R-equal"));
		assertEquals("false 0.0 0", flag("R-empty"));
	}

	@Test
	void longTextsAreClassifiedInSentenceChunks() {
		// the first chunk (15 filler sentences) is no complaint, the second one is
		assertEquals("true 0.75 17", flag("R-chunks"));
		// of a sentence of 1023 characters or more, its first 1022 characters are sent
		assertEquals("true 0.75 1", flag("R-sentence"));
	}

	@Test
	void idsOfOneRunStartAboveThoseOfTheRunBefore() throws Exception {
		// many rows, so that ids of the clock plus the row's number would overlap those of the next run
		String[][] input = new String[5000][];
		Arrays.fill(input, row("R-id", "text"));
		// A fresh stage on its own input for each call, as in two separate runs.
		List<Long> first = new SITransformationStage().transform(input(input)).select("ID").as(Encoders.LONG()).collectAsList();
		List<Long> second = new SITransformationStage().transform(input(input)).select("ID").as(Encoders.LONG()).collectAsList();
		// Every ID of the second run must exceed every ID of the first.
		assertTrue(Collections.max(first) < Collections.min(second));
	}

	@Test
	void nluCategoriesComeFromEntitiesAndRelations() {
		assertEquals(List.of("Complaint_Fees#1:Process_Payment", "Complaint_General#1:Process_Loan", "Complaint_Service#1:Process_General"),
				rows.get("R-nlu").getList(25).stream().sorted().toList());
	}

	@Test
	void searchDocumentCategoriesAndAgeBands() throws Exception {
		// ID is 900000 plus the age, so age 29 gives 900029, which the lookup below builds as 9000
		// followed by "29". IS_COMPLAINT is true only below 60.
		ComplaintsSolrDataLoader.persistToSolr(spark().sql("SELECT 900000 + a AS ID, 'S' AS REFERENCE_ID, '' AS COMPLAINT_DATE, "
				+ "'' AS COMPLAINT_TEXT, '' AS PRODUCT_REF, '' AS GEO_REF, '' AS SUBJECT, '' AS FROM_MAILID, '' AS TO_MAILID, "
				+ "array('Fees:0.9', 'Service#1:Process_Loan') AS CATEGORY, '' AS SUB_THEME, '1' AS CUSTOMER_ID, a AS CUSTOMER_AGE, "
				+ "1L AS CHANNEL, '' AS TONEANALYZER_RESPONSE, '' AS NLU_RESPONSE, a < 60 AS IS_COMPLAINT, '' AS RACE, "
				+ "'{\"keywords\":[\"late\"]}' AS KEYWORDS FROM VALUES (29), (30), (45), (59), (60) AS t(a)"),
				properties().get("SolrREST"));
		// Band edges: 29 falls just under 30, 30 and 59 sit at the low and high ends of their
		// bands, and 60 is the first gt_60 age.
		String[] bands = { "29 lt_30 true", "30 30_to_40 true", "45 40_to_50 true", "59 50_to_60 true", "60 gt_60 false" };
		for (String band : bands) {
			String age = band.split(" ")[0];
			JSONObject doc = new JSONObject(get("/solr/complaints/select?q=id_s:9000" + age))
					.getJSONObject("response").getJSONArray("docs").getJSONObject(0);
			assertEquals(band, doc.get("customer_age_i") + " " + doc.get("age_group_s") + " " + doc.get("iscomplaint_s"));
			assertEquals("[\"Fees 0.9\",\"Service Process_Loan\"]", doc.getJSONArray("category_tm").toString());
		}
	}
}
