/*
 * Assigns a theme to each complaint row by calling a classifier service over REST, with the URL
 * and credentials read from the session settings "ThemeClassifierREST" and "NLCAuth" when
 * transform starts. For rows whose flag in column 0 is true, the text in column 16 is sent in
 * pieces. The class with the highest confidence, if it is above the row's existing score, becomes
 * the theme in column 9 and the subject in column 19, and its score goes to column 14. Rows with a
 * false flag get a fixed skipped theme. Other columns are copied by position, and any exception
 * leaves the row exactly as it came in.
 */
package com.ibm.si.complaints.transformer;

import com.ibm.si.complaints.util.ComplaintsHelper;
import com.ibm.si.complaints.util.RESTClient;

import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.catalyst.encoders.ExpressionEncoder;
import org.apache.spark.sql.catalyst.encoders.RowEncoder;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.storage.StorageLevel;
import org.json.JSONObject;

public class ThemeClassifierStage extends Transformer {

	static transient Logger sifsLogger = LogManager.getLogger(ThemeClassifierStage.class);
	private static final long serialVersionUID = 1L;
	private String uid = "ComplaintsNLCStage" + UUID.randomUUID().toString();
	/**
	 * Set in transform on the driver and read inside the map function through the enclosing stage,
	 * so they must be set before the mapped rows are computed.
	 */
	String ThemeClassifierREST;
	String NLCAuth;

	@Override
	public String uid() {
		return this.uid;
	}

	@Override
	public Transformer copy(ParamMap paramMap) {
		return null;
	}

 

	@Override
	public Dataset<Row> transform(Dataset<?> complaintsDS) {
		sifsLogger.debug("Running Theme Classifier");
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		ThemeClassifierREST = complaintsDS.sparkSession().conf().get("ThemeClassifierREST");
		NLCAuth = complaintsDS.sparkSession().conf().get("NLCAuth");
		Dataset<Row> complaintsDF = complaintsDS.toDF();
		Dataset<Row> complaintRows = complaintsDF.map(new MapFunction<Row,Row>() {
			@Override
			public Row call(Row row) throws Exception { 
				try{
					// Rows that skip classification get this text as their theme, replacing
					// whatever column 9 held.
					String THEME ="NLC  Theme Classifier Skipped";
					sifsLogger.debug("Theme Classifier Running Complaint " + row.getString(2));
					// Starting from the existing score means a service answer only replaces the
					// theme when its confidence is strictly higher.
					double THEME_CONFIDENCE_SCORE = row.getDouble(14);
					
					if (row.getBoolean(0)) {	
						JSONObject request = new JSONObject();
						String text = row.getString(16);
						// Chunk length in characters, measured on the raw text; the text actually
						// sent can be longer, because the carried tail and a space are put in
						// front of it.
						int size =  1000;
						String chunk = "";
						String NLCResponse = "";
						// If no answer beats the starting score, or the text is empty so the loop
						// never runs, the row's theme ends up as this empty string.
						THEME = "";
						String end ="";
						String newend="";
						// Classify the text in chunks cut at the last period, carrying the tail over
						// to the next chunk; the theme with the highest confidence wins.
						for (int start = 0; start < text.length(); start += size) {
							   chunk = text.substring(start , Math.min(text.length(), start + size));
							   // Example: a chunk of "Bad. Slow" gives cut=3, sends " Bad", and
							   // carries ". Slow" into the next chunk. With no period, only the
							   // last character is carried. The last chunk is sent whole.
							   int cut = chunk.lastIndexOf(".");
							   if (cut == -1)
								   cut=chunk.length()-1;
							   if (start + size >= text.length())
								   cut = chunk.length();
							   newend = chunk.substring(cut,chunk.length()) ;
							   chunk =  chunk.substring(0,cut);
							   chunk = end + " " + chunk;	
							   end = newend;
							   request.put("text", chunk);
							   // One REST call is made per chunk inside the map on the executors,
							   // so a long text makes several sequential calls for one row.
							   NLCResponse = RESTClient.callREST(ThemeClassifierREST, request.toString(), NLCAuth);
								if (NLCResponse != null && !NLCResponse.equals("")) {
									sifsLogger.debug( " Theme Classifier Response for " +  row.getLong(1) + "  " + NLCResponse.toString());
									// Only the first entry of "classes" is compared. A response
									// that is not JSON, or that lacks these keys, throws, and the
									// catch below returns the original row, dropping any theme
									// found in earlier chunks.
									double score = (new JSONObject(NLCResponse)).getJSONArray("classes").getJSONObject(0).getDouble("confidence");
									if ( THEME_CONFIDENCE_SCORE < score) {
										THEME_CONFIDENCE_SCORE = score;  
										THEME = (new JSONObject(NLCResponse)).getString("top_class") ;
										sifsLogger.debug( " THEME & SCORE " + THEME + " " + THEME_CONFIDENCE_SCORE);
									}
								}
								else {
									// A null or empty response skips only this chunk; the loop
									// goes on with the next one.
									sifsLogger.debug( " Error from Theme Classifier Response for " +  row.getLong(1));
								}
						}
					}
					
					boolean IS_COMPLAINT = row.getBoolean(0);
					long ID = row.getLong(1);
					String REFERENCE_ID = row.getString(2);
					String COMPLAINT_DATE = row.getString(3);
					long CHANNEL = row.getLong(4);
					String CUSTOMER_ID = row.getString(5);
					int CUSTOMER_AGE = row.getInt(6);
					String GENDER =row.getString(7);
					String RACE = row.getString(8);
					String SUB_THEME = row.getString(10);
					String PRODUCT = row.getString(11);
					String SUB_PRODUCT = row.getString(12);
					String GEO = row.getString(13);
					double COMPLAINT_CONFIDENCE_SCORE = row.getDouble(15);
					String COMPLAINT_TEXT = row.getString(16);
					String NLU_RESPONSE = row.getString(17);
					String TONEANALYZER_RESPONSE = row.getString(18);
					// The subject column is overwritten with the chosen theme rather than copied
					// from column 19.
					String SUBJECT = THEME;
					String FROM_MAILID = row.getString(20);
					String TO_MAILID = row.getString(21);
					String PRODUCT_REF = row.getString(22) ;
					String SUB_PRODUCT_REF = row.getString(23) ;
					String GEO_REF =  row.getString(24) ;
					return RowFactory.create(new Object[] {
						IS_COMPLAINT,
						ID,
						REFERENCE_ID,
						COMPLAINT_DATE,
						CHANNEL,
						CUSTOMER_ID,
						CUSTOMER_AGE,
						GENDER,
						RACE,
						THEME,
						SUB_THEME,
						PRODUCT,
						SUB_PRODUCT,
						GEO,
						THEME_CONFIDENCE_SCORE,
						COMPLAINT_CONFIDENCE_SCORE,
						COMPLAINT_TEXT,
						NLU_RESPONSE,
						TONEANALYZER_RESPONSE,
						SUBJECT,
						FROM_MAILID,
						TO_MAILID,
						PRODUCT_REF,
						SUB_PRODUCT_REF,
						GEO_REF,
						row.get(25), row.get(26), row.get(27), row.get(28)
					});
				}
				catch(Exception e){
					// Any failure, including a null text in column 16, returns the input row
					// untouched, so none of this stage's fields are updated for it.
					sifsLogger.debug("Exception in Theme Classifier call method  for reference id " + row.getString(2) + " " + e.getMessage());
					return row;
				}
			}
		}, encoder);
		// Persisting keeps the classified rows, so later actions reuse them instead of repeating
		// the service calls while the cached data lasts.
		complaintRows.persist(StorageLevel.MEMORY_AND_DISK());
		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}


}
