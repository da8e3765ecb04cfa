/*
 * Turns raw input rows into the complaint row layout used by the later stages, using the schema
 * from ComplaintsHelper with 29 values per row. transform tags each input row with a generated id
 * and looks up a channel id for the session's "commType" setting. It then selects eight source
 * columns through a temporary SQL view and maps them by position into new rows whose enrichment
 * fields start empty. Ids are offset by a base above both the current time in milliseconds and the
 * static lastID, and the persisted result's maximum ID is written back to lastID.
 */
package com.ibm.si.complaints.transformer;

import com.ibm.si.complaints.peristence.ComplaintsPersistence;
import com.ibm.si.complaints.util.ComplaintsHelper;

import java.util.Calendar;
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
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.StructType;
import org.apache.spark.storage.StorageLevel;

public class SITransformationStage extends Transformer{
		
	static transient Logger sifsLogger = LogManager.getLogger(SITransformationStage.class);
		
	private static final long serialVersionUID = 1L;
	private String  uid;
	/**
	 * Channel id written to every output row; each transform call sets it, and the map function
	 * reads it through the enclosing stage, with 1 as the fallback.
	 */
	private long commTypeId = 1; 
	/**
	 * Per-run id offset set in transform before the rows are mapped; the map adds each row's genID
	 * to it.
	 */
	private long idBase = 0;
	// The highest id of the last run in this JVM, which the next run's ids start above.
	private static long lastID = 0;
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	
	/**
	 * Each instance gets its own uid, made of the class name followed by a random UUID.
	 */
	public SITransformationStage()
	{
		this.uid = "SITransformationStage" + UUID.randomUUID().toString();
	}
	@Override
	public String uid() {		
		return this.uid;
	}

	@Override
	public Transformer copy(ParamMap paramMap) {
		return null;
	}

	@Override
	public Dataset<Row> transform(Dataset<?> inputDS) {
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		sifsLogger.debug("Running SI Schema Transformation");
		Dataset<Row> rawData = inputDS.toDF();
		// These values are unique and increasing within this Dataset but not consecutive, because
		// the partition index sits in the upper bits; they serve only as an offset added to
		// idBase.
		rawData = rawData.withColumn("genID", functions.monotonicallyIncreasingId());
		
		ComplaintsPersistence persistence = new ComplaintsPersistence(inputDS.sparkSession());
		commTypeId = persistence.getCommTypeId(inputDS.sparkSession().conf().get("commType"));
		
		// Any negative id from the lookup is treated as not found and falls back to channel 1.
		if (commTypeId < 0) {
			sifsLogger.debug("Could not find comm type if for " + inputDS.sparkSession().conf().get("commType") + " assuming default");
			commTypeId = 1;
		}
		
		// Taking the larger value keeps this run's ids above the previous run's highest id even
		// when the clock lags: with lastID 5000 and a clock of 4990 the base is 5001.
		idBase = Math.max(System.currentTimeMillis(), lastID + 1);
		// The column order fixes the positions the map reads: 0 is genID, 1 to 6 are the
		// reference, date, customer, product, sub-product and geo fields, and 7 is the text. The
		// input must contain all of these columns or the query fails.
		String SQLString = "SELECT genID,REFERENCE_ID,COMPLAINT_DATE,CUSTOMER_ID,PRODUCT,SUB_PRODUCT,GEO,COMPLAINT_TEXT FROM si_complaints";
		sifsLogger.debug(SQLString);
		rawData.createOrReplaceTempView("si_complaints");
		Dataset<Row> filteredData = rawData.sparkSession().sql(SQLString);			
		Dataset<Row> complaintRows = filteredData.map(new MapFunction<Row,Row>() {
			@Override
			public Row call(Row row) throws Exception {
				// Every row starts as not a complaint; the theme and tone stages in this document
				// only call their services for rows where this flag is true.
				boolean IS_COMPLAINT = false;
				// Example: a run started at 1000 ms and a genID of 5 give an ID of 1005.
				long ID = idBase+row.getLong(0);
				String REFERENCE_ID = row.getString(1);
				String COMPLAINT_DATE = row.getString(2);
				long CHANNEL = commTypeId;
				String CUSTOMER_ID = row.getString(3);
				int CUSTOMER_AGE = 0;
				String GENDER ="";
				String RACE = "";
				String THEME = "";
				String SUB_THEME = "";
				String PRODUCT = "";
				String SUB_PRODUCT = "";
				String GEO = "";
				double THEME_CONFIDENCE_SCORE = 0.0;
				double COMPLAINT_CONFIDENCE_SCORE = 0.0;
				String COMPLAINT_TEXT = row.getString(7);
				String NLU_RESPONSE="";
				String TONEANALYZER_RESPONSE = "";
				String SUBJECT = "";
				String FROM_MAILID = "";
				String TO_MAILID = "";
				String PRODUCT_REF = row.getString(4);
				String SUB_PRODUCT_REF = row.getString(5);
				String GEO_REF =  row.getString(6);
				String[] CATEGORY = {"Complaint_Uncategorized"};
				String SOURCE_REF = "Web";
				String[] CHUNKS =  new String[0];
				String KEYWORDS = "";
			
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
					CATEGORY,
					SOURCE_REF,
					CHUNKS,
					KEYWORDS
					
				});
			}
		}, encoder);
		// Persisting keeps the rows, so later stages and writes do not map them again.
		complaintRows.persist(StorageLevel.MEMORY_AND_DISK());
		// The aggregate is an action, so it runs the map and fills the cache; on an empty input
		// the max is null and lastID keeps its previous value.
		Row maxID = complaintRows.agg(functions.max("ID")).first();
		if (!maxID.isNullAt(0))
			lastID = maxID.getLong(0);
		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}
}
