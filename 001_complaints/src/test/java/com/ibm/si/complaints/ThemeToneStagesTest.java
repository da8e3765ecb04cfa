package com.ibm.si.complaints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Row;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.si.complaints.pipeline.ComplaintsPipeline;
import com.ibm.si.complaints.transformer.ComplaintsClassifierStage;
import com.ibm.si.complaints.transformer.SITransformationStage;
import com.ibm.si.complaints.transformer.ThemeClassifierStage;
import com.ibm.si.complaints.transformer.ToneAnalyzerStage;

/** The theme and tone stages added to a ComplaintsPipeline, run against the stand-ins. */
public class ThemeToneStagesTest {

	static Map<String, Row> rows = new HashMap<>();

	/** Neutral words (no period, no theme word) filling the text up to the given length. */
	static String fill(String head, int length) {
		return head + " so".repeat(length).substring(0, length - head.length());
	}

	@BeforeAll
	static void run() throws Exception {
		// Themes are classified in chunks of 1000 characters, each but the last cut at its last period.
		String carried = ". rude rude rude rude rude";
		String chunked = fill("Fraud scam stolen.", 1000 - carried.length()) + carried + " ok." + " loan".repeat(12);
		String twoChunks = fill("Fraud scam stolen fraud.", 1000) + " The fee is due.";
		ComplaintsPipeline pipeline = new ComplaintsPipeline(PipelineFixture.spark(), PipelineFixture.properties());
		pipeline.addStage(new SITransformationStage());
		pipeline.addStage(new ComplaintsClassifierStage());
		pipeline.addStage(new ThemeClassifierStage());
		pipeline.addStage(new ToneAnalyzerStage());
		List<Row> result = pipeline.run(PipelineFixture.input(
				new String[] {"T-1", "2024-01-05", "C1", "Card", "Fees", "NY", "I am angry, the bank charged a fee twice and the fee was wrong."},
				new String[] {"T-2", "2024-01-06", "C2", "Card", "", "NY", "Thanks for the quick help with my new card today, all good."},
				new String[] {"T-3", "2024-01-07", "C3", "Card", "", "NY", chunked},
				new String[] {"T-4", "2024-01-08", "C4", "Card", "", "NY", twoChunks})).collectAsList();
		for (Row row : result)
			rows.put(row.getString(2), row);
	}

	@Test
	void themeComesFromTheClassifierForComplaintsOnly() {
		assertEquals("Fees", rows.get("T-1").getAs("THEME"));
		assertEquals("Fees", rows.get("T-1").getAs("SUBJECT"));
		assertEquals(0.44, (double) rows.get("T-1").getAs("THEME_CONFIDENCE_SCORE"));
		assertEquals("NLC  Theme Classifier Skipped", rows.get("T-2").getAs("THEME"));
		assertEquals("Web", rows.get("T-2").getAs("SOURCE"));
	}

	@Test
	void toneAnswerIsKeptForComplaints() {
		JSONObject tone = new JSONObject((String) rows.get("T-1").getAs("TONEANALYZER_RESPONSE"));
		assertEquals("Anger", tone.getJSONObject("document_tone").getJSONArray("tones").getJSONObject(0).getString("tone_name"));
		assertEquals("Tone Analyzer Skipped", rows.get("T-2").getAs("TONEANALYZER_RESPONSE"));
		assertEquals(false, rows.get("T-2").getAs("IS_COMPLAINT"));
		assertEquals(Arrays.asList("Complaint_Uncategorized"), rows.get("T-1").getList(25));
	}

	@Test
	void themeChunksEndAtTheLastPeriodAndCarryTheRestOver() {
		// The second and last chunk is the carried "rude" words (Service) and, whole, the loan words
		// after its last period.
		assertEquals("Loans", rows.get("T-3").getAs("THEME"));
		assertEquals(0.57, (double) rows.get("T-3").getAs("THEME_CONFIDENCE_SCORE"));
	}

	@Test
	void themeOfTheBestScoringChunkWins() {
		// First chunk: Fraud at 0.5; second chunk: Fees at 0.29.
		assertEquals("Fraud", rows.get("T-4").getAs("THEME"));
		assertEquals(0.5, (double) rows.get("T-4").getAs("THEME_CONFIDENCE_SCORE"));
	}
}
