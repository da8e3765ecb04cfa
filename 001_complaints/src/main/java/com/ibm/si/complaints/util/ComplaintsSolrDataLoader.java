/*
 * Sends complaint rows from a Spark Dataset to a Solr collection, posting one JSON update request
 * per row. copyToSolr and persistToSolr each read columns by position into a document with
 * suffixed field names, then derive category, age-group, keyword and tag fields. Each wraps its
 * document as {"add":{"doc":...}} and hands it to callREST, which sends URLs beginning with
 * "https" to callHTTPSREST. persistToSolr first selects a fixed column list through the temporary
 * view "complaints", so its positions follow that SQL; copyToSolr depends on the column order the
 * caller supplies. An error in one row is logged and does not stop the other rows.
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
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.function.ForeachFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintsSolrDataLoader {
	
	/**
	 * The foreach closures reach this static field in whichever JVM runs them, so no logger is
	 * serialized with the function.
	 */
	static transient Logger sifsLogger = LogManager.getLogger(ComplaintsSolrDataLoader.class);
	static SSLContext sslContext = null;

	/**
	 * Copy Complaint data from spark dataset to Solr data collection
	 * @param filteredDS - spark dataset of complaints
	 * @param SolrREST - Solr Data Collection REST API URL
	 */
	public static void copyToSolr(Dataset<Row> filteredDS, String SolrREST) 	{
		
		
		// call runs once per row, possibly in parallel across executors; each row sends its own
		// POST and nothing is batched.
		filteredDS.foreach(new ForeachFunction<Row>() {
			@Override
			public void call(Row row) throws Exception {
				
				// The try covers all the work for a row, so a bad value or a failed request skips
				// only that row.
				try {
				
				JSONObject request = new JSONObject();
				JSONObject op = new JSONObject();
				JSONObject doc = new JSONObject();

				// Positions assume the caller's order: 0–8 are identifiers, date, text,
				// references, subject and mail ids, 9 categories, 10 customer id, 11 birth year,
				// 12 NLU response, 14 extra keywords.
				doc.put("id_s", row.get(0));
				doc.put("reference_id_s", row.get(1));
				doc.put("complaint_date_dt", row.get(2));
				doc.put("complaint_text_s", row.get(3));
				doc.put("product_ref_s", row.get(4));
				doc.put("geo_ref_s", row.get(5)); 
				String SUBJECT = row.getString(6);
				// A subject longer than 500 characters is cut to its first 498; a subject of
				// exactly 500 is kept whole.
				if(SUBJECT != null && SUBJECT.length() > 500) 
					 SUBJECT = SUBJECT.substring(0,498);
				doc.put("subject_s", SUBJECT);
				doc.put("from_mailid_s", row.get(7));
				doc.put("to_mailid_s", row.get(8));
				
				ArrayList<String> cats = new ArrayList<String>();
				// Here column 9 is one comma-separated string, for example
				// "Fees#12:0.87,Service:0.40".
				String[] categoryList = row.getString(9).split(","); 
				
				// Only the first entry is checked: if it is "NOT_A_COMPLAINT", the whole row is
				// marked non-complaint and the other entries are ignored.
				if (!categoryList[0].equals("NOT_A_COMPLAINT"))	{
					doc.put("iscomplaint_s", "true");
					for (int k =0; k< categoryList.length; k++)	{
						sifsLogger.debug("Cat loop " + categoryList[k]);
						String category = categoryList[k];
						String label = "";
						// "Fees#12:0.87" gives label "Fees" and score "0.87", stored as "Fees
						// 0.87"; "Fees:0.87" gives the same result through the else branch.
						// Because the test is > 0, a '#' at position 0 also takes the ':' branch.
						if (category.indexOf("#") > 0)
							label = category.substring(0, category.indexOf("#"));
						else
							label = category.substring(0,category.indexOf(":"));
						String score = category.substring(category.indexOf(":") +1, category.length());
						cats.add(label + " "+ score);

					}
					for (int p =0; p <cats.size(); p++)	{
						sifsLogger.debug("Cat going to  Solr " + cats.get(p));
					}					
					// org.json converts the ArrayList into a JSON array field.
					doc.put("category_tm", cats);
				}					
				else	{
					doc.put("iscomplaint_s", "false");
					cats.add("NOT_A_COMPLAINT");
					doc.put("category_tm", cats);
				}
				
				doc.put("sub_theme_s", "");
				
				doc.put("customer_id_s", row.get(10));
				
				// Age defaults to 0; when the birth year does not match the numeric pattern, age
				// stays 0 and falls in lt_30. Otherwise age is the current calendar year minus the
				// parsed year.
				int age=0;
				String birthYear = row.getString(11).trim();

				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				if (birthYear != null && birthYear.matches("[-+]?\\d*\\.?\\d+"))
					age=  currentYear - Integer.parseInt(birthYear);
				doc.put("customer_age_i", age);
				// Each bracket includes its lower bound: 45 gives "40_to_50", 60 or more gives
				// "gt_60", and a negative age gives "lt_30".
				String ageGroup = "30_to_60";
				if (age < 30)
					ageGroup = "lt_30";
				else if (age >=30 && age <40)
					ageGroup = "30_to_40";
				else if (age >=40 && age <50)
					ageGroup = "40_to_50";
				else if (age >=50 && age <60)
					ageGroup = "50_to_60";
				else
					ageGroup = "gt_60";
				
				doc.put("age_group_s", ageGroup);
				
				doc.put("channel_s", "Email");
				ArrayList<String> keywords = new ArrayList<String>(); 
				String NLU_Response = row.getString(12);
				// The NLU text is parsed only when it contains '{'; entity "text" values are kept
				// in order without duplicates.
				if (NLU_Response != null && !NLU_Response.equals("") && NLU_Response.indexOf("{")>=0)	{
					JSONObject response = new  JSONObject(NLU_Response);
					JSONArray entityList = response.getJSONArray("entities");	
					for (int k = 0; k < entityList.length(); k++) {
						String entityText = (String) entityList.getJSONObject(k).get("text");
						if (entityText !=null && !keywords.contains(entityText)) 
							keywords.add(entityText);
					}
				}
				
				// Pieces split on ';' are appended without the duplicate check, so "loan;fee" adds
				// "loan" and "fee" even when either is already present.
				String keywords_ref = row.getString(14);
				if (keywords_ref != null) {
					String[] words = keywords_ref.split(";");
					for (int k = 0; k < words.length; k++) 
						keywords.add( words[k]);
				}
				
				doc.put("keywords_tm", keywords);
				
								
				String tagList =""; 

				doc.put("tags_s", tagList);
								
				op.put("doc", doc);
				
				request.put("add",op);
				
				// The auth argument is empty and the response is ignored; only a thrown exception
				// shows that the request failed.
				callREST(SolrREST, request.toString(),"");
				}	catch (Exception e)	{
					e.printStackTrace();
					sifsLogger.debug("Error during SolrUpdate " + e.getMessage());
				}
			}
		});
		
	}
	
	public static void persistToSolr(Dataset<Row> complaintsDS, String SolrREST) {
		
		Dataset<Row> filteredDS = null;
		// The view name "complaints" is replaced on every call, so the select reads the Dataset
		// passed in this time.
		complaintsDS.createOrReplaceTempView("complaints");
		// This column order sets the positions used below: 9 CATEGORY, 10 SUB_THEME, 11
		// CUSTOMER_ID, 12 CUSTOMER_AGE, 13 CHANNEL, 14 tone response, 15 NLU response, 16
		// IS_COMPLAINT, 17 RACE, 18 KEYWORDS.
		String sql = "select ID,REFERENCE_ID,COMPLAINT_DATE,COMPLAINT_TEXT,PRODUCT_REF,GEO_REF,SUBJECT,FROM_MAILID,TO_MAILID ,"
				+ "CATEGORY,SUB_THEME,CUSTOMER_ID,CUSTOMER_AGE,CHANNEL,TONEANALYZER_RESPONSE,NLU_RESPONSE,IS_COMPLAINT,RACE,KEYWORDS from complaints";
		filteredDS = complaintsDS.sparkSession().sql(sql);
		
		filteredDS.foreach(new ForeachFunction<Row>() {
			@Override
			public void call(Row row) throws Exception {
				
				try {
				
				JSONObject request = new JSONObject();
				JSONObject op = new JSONObject();
				JSONObject doc = new JSONObject();

				doc.put("id_s", row.get(0));
				doc.put("reference_id_s", row.get(1));
				doc.put("complaint_date_dt", row.get(2));
				doc.put("complaint_text_s", row.get(3));
				doc.put("product_ref_s", row.get(4));
				doc.put("geo_ref_s", row.get(5)); 
				doc.put("subject_s", row.get(6));
				
				ArrayList<String> cats = new ArrayList<String>();
				
				// CATEGORY is an array column here, so its list is copied into a String[]; an
				// empty list makes categoryList[0] throw and the row is skipped.
				String[] categoryList = new String[row.getList(9).size()];
				row.getList(9).toArray(categoryList);
				
				sifsLogger.debug("categoryList " + categoryList);
				
				if (!categoryList[0].equals("NOT_A_COMPLAINT"))	{
					doc.put("iscomplaint_s", "true");
					for (int k =0; k< categoryList.length; k++)	{
						sifsLogger.debug("Cat loop " + categoryList[k]);
						String category = categoryList[k];
						String label = "";
						if (category.indexOf("#") > 0)
							label = category.substring(0, category.indexOf("#"));
						else
							label = category.substring(0,category.indexOf(":"));
						String score = category.substring(category.indexOf(":") +1, category.length());
						cats.add(label + " "+ score);
					}
					for (int p =0; p <cats.size(); p++)	{
						sifsLogger.debug("Cat going to  Solr " + cats.get(p));
					}					
				}					
				else	{
					doc.put("iscomplaint_s", "false");
					cats.add("NOT_A_COMPLAINT");
				}
				// The list is wrapped in a JSONArray explicitly before it is stored.
				JSONArray categoryArray = new JSONArray(cats);
				doc.put("category_tm", categoryArray);
				
				doc.put("sub_theme_s", row.get(10));
				
				doc.put("from_mailid_s", row.get(7));
				doc.put("to_mailid_s", row.get(8));
				doc.put("customer_id_s", row.get(11));
				// Unboxing a null CUSTOMER_AGE throws, and the row is logged and skipped.
				int age =  (Integer)row.get(12);
				doc.put("customer_age_i", age);
				String ageGroup = "30_to_60";
				if (age < 30)
					ageGroup = "lt_30";
				else if (age >=30 && age <40)
					ageGroup = "30_to_40";
				else if (age >=40 && age <50)
					ageGroup = "40_to_50";
				else if (age >=50 && age <60)
					ageGroup = "50_to_60";
				else
					ageGroup = "gt_60";
				
				doc.put("age_group_s", ageGroup);
				
				doc.put("channel_s", row.get(13));
				ArrayList<String> keywords = new ArrayList<String>(); 
				String NLU_Response = row.getString(15);
				if (NLU_Response != null && !NLU_Response.equals("") && NLU_Response.indexOf("{")>=0)	{
					JSONObject response = new  JSONObject(NLU_Response);
					JSONArray entityList = response.getJSONArray("entities");	
					for (int k = 0; k < entityList.length(); k++) {
						String entityText = (String) entityList.getJSONObject(k).get("text");
						if (entityText !=null && !keywords.contains(entityText)) 
							keywords.add(entityText);
					}
				}
				
				// When the value at position 17 is non-null, it is split on ';' and every piece is
				// appended.
				String keywords_ref = row.getString(17);
				if (keywords_ref != null) {
					String[] words = keywords_ref.split(";");
					for (int k = 0; k < words.length; k++) 
						keywords.add( words[k]);
				}
				
				// KEYWORDS is read by name and parsed as an object with a "keywords" array; its
				// strings are appended without the duplicate check.
				String keywordResponse = row.getAs("KEYWORDS");
				if (keywordResponse != null && keywordResponse.length() > 0) {
					JSONObject jsonObject = new JSONObject(keywordResponse);
					JSONArray keywordsArr = jsonObject.getJSONArray("keywords");
					if (keywordsArr != null && keywordsArr.length() > 0) {
						for (int i = 0; i < keywordsArr.length(); i++) {
							keywords.add(keywordsArr.getString(i));
						}
					}
				}
				
				JSONArray keywordArray = new JSONArray(keywords);
				doc.put("keywords_tm", keywordArray);
				// This replaces the iscomplaint_s value set from the category list, so
				// IS_COMPLAINT decides the stored value.
				if (row.getBoolean(16))
					doc.put("iscomplaint_s", "true");
				else
					doc.put("iscomplaint_s", "false");
								
				String tagList =""; 
				// Tone names are joined with commas, so tones "Anger" and "Joy" give "Anger,Joy".
				// The trailing comma is removed only when at least one tone exists, and an empty
				// array gives "".
				if (row.getString(14) != null && !row.getString(14).equals("") && row.getString(14).indexOf("{") >=0)	{
					JSONObject tagsJSON = new JSONObject(row.getString(14)).getJSONObject("document_tone");
					JSONArray toneArray = tagsJSON.getJSONArray("tones");
					for (int i = 0; i < toneArray.length(); i++) 
						tagList = tagList + ((JSONObject)toneArray.get(i)).get("tone_name") + ",";
					if (toneArray.length() > 0)
						tagList= tagList.substring(0, tagList.lastIndexOf(','));
				}
				
				doc.put("tags_s", tagList);
				
								
				op.put("doc", doc);
				
				request.put("add",op);
				sifsLogger.debug("Solr request " + request.toString());
				
				callREST(SolrREST, request.toString(),"");
				}	catch (Exception e)	{
					// The exception is passed to the logger, so its stack trace is logged along
					// with the message.
					sifsLogger.error("Error during SolrUpdate " + e.getMessage(),e);
				}
			}
		});
	}

	/**
	 * Call Restful API
	 * @param restURL - URL of Restful API
	 * @param content - payload used to invoke Restful API
	 * @return - JSON object return by the Restful API
	 * @throws Exception
	 */
	private static String callHTTPSREST(String restURL, String content)
			throws Exception {

		// The timing covers connect, upload and the full read of the response.
		long startTime = System.currentTimeMillis();
		sifsLogger.debug("Invoking " + content);
		URL url = new URL(restURL);
		HttpsURLConnection conn;
		// The cast needs an https URL, which callREST ensures by the prefix it checks before
		// calling here.
		conn = (HttpsURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("content-type", "application/json");

		// Output must be enabled before connect so the request body can be written.
		conn.setDoOutput(true);

		conn.connect();
		OutputStream outStr = conn.getOutputStream();
		outStr.write(content.getBytes(StandardCharsets.UTF_8));
		outStr.close();

		String result = "";
		InputStream in = null;

		try	{
			in = conn.getInputStream();
			InputStreamReader bis = new InputStreamReader(new BufferedInputStream(in), StandardCharsets.UTF_8);
			int read = 0;
			int bufSize = 1024;
			char[] buffer = new char[bufSize];
			// Reads 1024 characters at a time until read returns -1, so the whole body is
			// returned, unlike the single line that callREST returns over HTTP.
			while (true) {
				read = bis.read(buffer);
				if (read == -1) {
					break;
				}
				result = result + new String(buffer, 0, read);
			} 
			in.close();
		
		}	catch (Exception e)	{
			e.printStackTrace();
			sifsLogger.debug("got io exception "+e.toString());
			if (in != null)
				in.close();
			throw e;
		}	
		
		 
		sifsLogger.debug("Result " + result);
		sifsLogger.debug("time taken for  " + restURL	+ " " + (System.currentTimeMillis() - startTime));
		// Besides the debug log, the timing is also printed to standard output.
		System.out.println("time taken for  " + restURL	+ " " + (System.currentTimeMillis() - startTime));
	
		
		return result;
	}
	
	/**
	 * Only a lower-case "https" prefix takes the HTTPS path. An error status makes getInputStream
	 * throw on both paths. Over HTTP only the first line of the body is returned, and an empty body
	 * gives null.
	 */
	public static String callREST(String restURL, String content, String auth) throws Exception {
		if (restURL.startsWith("https"))
			return callHTTPSREST(restURL, content);

		// Plain HTTP path: the same POST of the UTF-8 body, but without the timing.
		URL url = new URL(restURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("content-type", "application/json");
		conn.setDoOutput(true);
		conn.connect();

					
		OutputStream outStr = conn.getOutputStream();
		outStr.write(content.getBytes(StandardCharsets.UTF_8));
		outStr.close();

		InputStream responseStream = null;
		InputStreamReader responseStreamReader = null;

		responseStream = conn.getInputStream();	
		responseStreamReader = new InputStreamReader(responseStream, StandardCharsets.UTF_8);
		
		BufferedReader br = new BufferedReader(responseStreamReader);
		
		// Only the first line is read; the reader is closed right after.
		String result = br.readLine();
		br.close();
		sifsLogger.debug("json resp: " + result);
		return result;
	}

}
