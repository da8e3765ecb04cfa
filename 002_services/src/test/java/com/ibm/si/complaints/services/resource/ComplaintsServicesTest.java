/*
 * Tests the complaint endpoints over HTTP with no token. data() seeds six feature rows over five
 * customers for the insight counts, four narratives for the detail and trend counts, and 30
 * trends: D1, DA1–DA6, DM0–DM11 and DL12–DL22. Every call must answer 200, error messages
 * included, and items() flattens an insight array to "name=count/percentage;" so that a whole
 * result compares as one string.
 */
package com.ibm.si.complaints.services.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.si.complaints.services.TestWebApp;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Complaint insights, narratives and trends through the running web app, then the rules they rest on. */
class ComplaintsServicesTest {

	private static final String PATH = "/surveillance/v1/complaint/";
	/**
	 * Count series shared by all trends: three dates from 2024-03-01 to 2024-03-10, with the
	 * early-trend date filled in per trend.
	 */
	private static final String COUNTS = "{\"dates\":[{\"date\":\"2024-03-01\",\"actualcount\":1,\"smoothcount\":1},"
			+ "{\"date\":\"2024-03-05\",\"actualcount\":2,\"smoothcount\":1.5},{\"date\":\"2024-03-10\",\"actualcount\":4,\"smoothcount\":3}],"
			+ "\"earlytrend\":\"%s\",\"trendinglast7days\":\"up\",\"trendinglast30days\":\"up\"}";

	@BeforeAll
	static void data() throws Exception {
		TestWebApp.base();
		try (Connection c = TestWebApp.db(); Statement s = c.createStatement();
				PreparedStatement trend = c.prepareStatement("INSERT INTO complaint_trends VALUES (?, 'desc', 1, 30, DATE '2024-03-01', "
						+ "TIMESTAMP '2030-01-01 00:00:00', ?, ?, ?, 'Card', ?, ?, ?)")) {
			s.execute("INSERT INTO complaint_features (ID, CUSTOMER_ID, THEME, SUB_THEME, PRODUCT) VALUES "
					+ "(9001, 9001, 'Complaint_DFees', 'Process_DPay', 'DCard'), (9002, 9002, 'Complaint_DFees', 'Process_DAcct', 'DCard'), "
					+ "(9003, 9003, 'Complaint_DService', 'Process_DPay', 'DLoan'), (9004, 9001, 'Complaint_DService', 'Process_DLoan', 'DLoan'), "
					+ "(9005, 9004, 'Complaint_DFraud', 'Process_DPay', 'DCard'), (9006, 9005, 'Complaint_DFraud', 'Process_DLoan', 'DHome')");
			s.execute("INSERT INTO complaint_narratives VALUES ('9001', 'fee twice', DATE '2024-03-02', 'NY', 'Card_Fees', 'Late_Payment', 'Card', 30, 40), "
					+ "('9002', 'rude staff', DATE '2024-03-10', 'NY', 'Card_Fees', 'Late_Payment', 'Card', 30, 40), "
					+ "('9003', 'later', DATE '2024-03-11', 'NY', 'Card_Fees', 'Late_Payment', 'Card', 30, 40), "
					+ "('9004', 'elsewhere', DATE '2024-03-05', 'CA', 'Card_Fees', 'Late_Payment', 'Card', 30, 40)");
			Map<String, String> ages = new HashMap<>(Map.of("DA1", "", "DA2", "20,25", "DA3", "40,50", "DA4", "50,60", "DA5", "65,80", "DA6", "20,45"));
			ages.put("D1", "30,40");
			// i below 12 gives DM0–DM11 and the rest DL12–DL22, so there are 12 MEDIUM and 11 low
			// trends.
			for (int i = 0; i < 23; i++) {
				ages.put((i < 12 ? "DM" : "DL") + i, "");
			}
			for (Map.Entry<String, String> t : ages.entrySet()) {
				// A value without a comma splits into fewer than two parts and adds no MIN_AGE or
				// MAX_AGE.
				String[] age = t.getValue().split(",");
				boolean d1 = t.getKey().equals("D1");
				trend.setString(1, d1 ? "Card_Fees" : "Other");
				// Only D1 is theme Card_Fees in NY, with early trend 2024-03-05, level HIGH and
				// 9.9; DA trends get 0 and NONE, DM gets MEDIUM, DL gets low, and every trend but
				// D1 and DA gets 5 and geo all.
				trend.setFloat(2, d1 ? 9.9f : t.getKey().startsWith("DA") ? 0f : 5f);
				trend.setString(3, String.format(COUNTS, d1 ? "2024-03-05" : "2024-01-01"));
				trend.setString(4, "[{\"PROCESS\":\"Late_Payment\"},{\"GEO\":\"NY\"}"
						+ (age.length < 2 ? "" : ",{\"MIN_AGE\":\"" + age[0] + "\"},{\"MAX_AGE\":\"" + age[1] + "\"}") + "]");
				trend.setString(5, d1 ? "NY" : "all");
				trend.setString(6, d1 ? "HIGH" : t.getKey().startsWith("DM") ? "MEDIUM" : t.getKey().startsWith("DL") ? "low" : "NONE");
				trend.setString(7, t.getKey());
				trend.execute();
			}
		}
	}

	private static JSONObject post(String endpoint, String body) throws Exception {
		HttpResponse<String> r = TestWebApp.call("POST", PATH + endpoint, body, null);
		assertEquals(200, r.statusCode(), r.body());
		return new JSONObject(r.body());
	}

	private static JSONObject get(String endpoint) throws Exception {
		HttpResponse<String> r = TestWebApp.call("GET", PATH + endpoint, null, null);
		assertEquals(200, r.statusCode(), r.body());
		return new JSONObject(r.body());
	}

	private static String items(JSONArray array) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			text.append(item.get("name")).append('=').append(item.get("uniquecount")).append('/').append(item.get("percentage")).append(';');
		}
		return text.toString();
	}

	@Test
	void uniqueCustomerInsightsCountEachItemAndAllCustomers() throws Exception {
		JSONObject insights = post("getuniquecustomerinsights",
				"{\"complaintinsights\":{\"category\":[\"DFees\",\"DService\"],\"process\":[\"DPay\"],\"product\":[\"DCard\"]}}")
				.getJSONObject("complaintinsights");
		// DFees has customers 9001 and 9002, and DService has 9003 and 9001; the category list
		// covers three customers, so each is 2/3 = 66.667 %. DPay reaches 9001, 9003 and 9004, and
		// DCard reaches 9001, 9002 and 9004, each all of its own list's customers, hence 100 %.
		// The rows matching any list hold four customers, 9001–9004.
		assertEquals("Complaint_DFees=2/66.667 %;Complaint_DService=2/66.667 %;", items(insights.getJSONArray("category")));
		assertEquals("Process_DPay=3/100 %;", items(insights.getJSONArray("process")));
		assertEquals("DCard=3/100 %;", items(insights.getJSONArray("product")));
		assertEquals(4, insights.getLong("totalcustomers"));
	}

	@Test
	void widenedPlaceholdersBindEachListInOrder() throws Exception {
		JSONObject insights = post("getuniquecustomerinsights",
				"{\"complaintinsights\":{\"category\":[\"DFraud\"],\"process\":[\"DAcct\",\"DNone\"],\"product\":[\"DNone\",\"DHome\",\"DNone\"]}}")
				.getJSONObject("complaintinsights");
		// DNone matches nothing and is left out, and the repeated DNone changes nothing; DAcct and
		// DHome each reach one customer of one, hence 100 %. Total 3: 9004 and 9005 from DFraud,
		// and 9002 from DAcct.
		assertEquals("Process_DAcct=1/100 %;", items(insights.getJSONArray("process")));
		assertEquals("DHome=1/100 %;", items(insights.getJSONArray("product")));
		assertEquals(3, insights.getLong("totalcustomers"));
	}

	@Test
	void complaintDetailGivesTheNarrativesOfTheIds() throws Exception {
		JSONArray topics = post("getcomplaintdetail", "{\"complaintids\":[\"9001\",\"9002\"]}").getJSONArray("complaintttopic");
		assertEquals(2, topics.length());
		assertEquals("rude staff", topics.getJSONObject(1).getString("complaintnarrative"));
		// An empty id list is answered with a message, still with 200.
		assertEquals("no complaint ids given as input!", post("getcomplaintdetail", "{\"complaintids\":[]}").getString("message"));
	}

	@Test
	void trendDashboardTitlesAndCountsTheTrends() throws Exception {
		JSONArray topics = get("trendDashboard").getJSONObject("complaints").getJSONArray("trendingtopics");
		JSONObject first = topics.getJSONObject(0);
		// D1 comes first; its title joins theme and process with underscores turned to spaces,
		// then its geo and its ages.
		assertEquals("Card Fees for Late Payment in NY ( Age Group: 30-40 )", first.getString("type"));
		// Only narratives 9001 and 9002 are in NY and within 2024-03-01 to 2024-03-10, the span of
		// the count dates.
		assertEquals(2, first.getLong("numberofcomplaints"));
		Map<String, Integer> levels = new HashMap<>();
		for (int i = 0; i < topics.length(); i++) {
			levels.merge(topics.getJSONObject(i).getString("risklevel"), 1, Integer::sum);
		}
		// Of the 30 trends, 21 are shown: 10 of the 12 MEDIUM, 10 of the 11 low, and none of the
		// DA trends with 0 and NONE.
		assertEquals(Map.of("HIGH", 1, "MEDIUM", 10, "low", 10), levels);
	}

	@Test
	void trendDetailsAnalyseTheTrend() throws Exception {
		JSONObject details = get("trenddetails/D1").getJSONObject("themedetails");
		assertEquals(3, details.getJSONArray("trendanalysis").length());
		// The early trend date 2024-03-05 is found in the series and rewritten as MM/dd/yyyy; its
		// count is that entry's smoothcount 1.5, not the actual 2.
		assertEquals("03/05/2024", details.getJSONObject("earlytrend").getString("date"));
		assertEquals(1.5, details.getJSONObject("earlytrend").getDouble("complaintscount"));
		assertEquals("30-40", details.getString("agegroup"));
		assertEquals(2, details.getLong("totalcomplaints"));
		assertEquals("TrendId not found", get("trenddetails/nosuch").getString("message"));
	}

	@Test
	void earlyTrendFallsBackToTheFirstDate() throws Exception {
		JSONObject early = get("trenddetails/DA1").getJSONObject("themedetails").getJSONObject("earlytrend");
		// DA1's early trend 2024-01-01 is not in the series, so the first entry, 2024-03-01 with
		// count 1, is used.
		assertEquals("03/01/2024", early.getString("date"));
		assertEquals(1.0, early.getDouble("complaintscount"));
	}

	@ParameterizedTest
	@CsvSource({ "DA1,n/a", "DA2,<30", "DA3,40-50", "DA4,50-60", "DA5,>60", "DA6,n/a" })
	void ageGroupFollowsTheTrendAges(String trendId, String group) throws Exception {
		assertEquals(group, get("trenddetails/" + trendId).getJSONObject("themedetails").getString("agegroup"));
	}
}
