/*
 * Adds a tone analysis to each complaint row by sending its text to a REST service, with the URL
 * and credentials read from the session settings "ToneAnalyzerREST" and "TAAuth" when transform
 * starts. For rows whose flag in column 0 is true, the text in column 16 is posted as a JSON
 * object with a "text" key, and the raw response string is stored in column 18. Rows with a false
 * flag get a fixed skipped text in that column. Any exception returns the row as it came in, and
 * the mapped rows are persisted before being returned.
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

public class ToneAnalyzerStage extends Transformer {
	
	static transient Logger sifsLogger = LogManager.getLogger(ToneAnalyzerStage.class);
		
	private static final long serialVersionUID = 1L;
	private String  uid = "ToneAnalyzerStage" + UUID.randomUUID().toString();
	/**
	 * Set in transform on the driver and read in the map function through the enclosing stage, so
	 * they must be set before the mapped rows are computed.
	 */
	String ToneAnalyzerREST;
	String TAAuth;
	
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
		sifsLogger.debug("Running Tone Analyzer Transform");
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		ToneAnalyzerREST = complaintsDS.sparkSession().conf().get("ToneAnalyzerREST"); 
		TAAuth = complaintsDS.sparkSession().conf().get("TAAuth");
		Dataset<Row> complaintsDF = complaintsDS.toDF();
		Dataset<Row> complaintRows = complaintsDF.map(new MapFunction<Row,Row>() {
			@Override
			public Row call(Row row) throws Exception {
				try{
					// Rows not flagged as complaints keep this marker in place of a response.
					String TONEANALYZER_RESPONSE = "Tone Analyzer Skipped";
					
					if (row.getBoolean(0)) {	
						JSONObject request = new JSONObject();
						request.put("text", row.get(16));
						// The reply is stored as the raw string returned by the client; it is not
						// parsed in this stage.
						TONEANALYZER_RESPONSE = RESTClient.callREST(ToneAnalyzerREST, request.toString(), TAAuth);
						// A null or empty reply becomes an empty string, so a flagged row never
						// carries the skipped marker, and the failure shows only in the debug log.
						if (TONEANALYZER_RESPONSE == null || TONEANALYZER_RESPONSE.equals("")) {
							sifsLogger.debug("Error invokin Tone Analyzer service for " + row.getLong(1));
							TONEANALYZER_RESPONSE = "";
						}
						sifsLogger.debug(" Tone Analyzer Response  for " +  row.getLong(1) + " " + TONEANALYZER_RESPONSE);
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
					String THEME = row.getString(9);
					String SUB_THEME = row.getString(10);
					String PRODUCT = row.getString(11);
					String SUB_PRODUCT = row.getString(12);
					String GEO = row.getString(13);
					double THEME_CONFIDENCE_SCORE = row.getDouble(14);
					double COMPLAINT_CONFIDENCE_SCORE = row.getDouble(15);
					String COMPLAINT_TEXT = row.getString(16);
					String NLU_RESPONSE = row.getString(17);
					// All other columns pass through unchanged. Only column 18 can change in this
					// stage.
					String SUBJECT =  row.getString(19);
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
					// Any failure, such as a null flag in column 0, returns the incoming row, so
					// column 18 keeps its previous value.
					sifsLogger.debug("Exception in TA call method  for reference id " + row.getString(2) + " " + e.getMessage());
					return row;
				}
			}
		}, encoder);
		// Persisting keeps the analysed rows, so later actions reuse them instead of calling the
		// service again while the cached data lasts.
		complaintRows.persist(StorageLevel.MEMORY_AND_DISK());
		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}


}
