/*
 * Writes the analysis pipeline's output to storage. persistToComplaintFeaturesToHDFSAndDB turns
 * the category list into one row per theme, writes every row as CSV to a path built from session
 * settings, and appends only complaint rows to the complaint_features table.
 * persistComplaintsToRelationalDB maps each row by column position into the schema from
 * ComplaintsHelper and appends the result to the complaint table. All JDBC writes use the URL in
 * db2jdbcurl and the credentials the constructor reads from session conf, so db2user and
 * db2password must be set before an instance is built.
 */
package com.ibm.si.complaints.peristence;

import com.ibm.si.complaints.util.ComplaintsHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.catalyst.encoders.ExpressionEncoder;
import org.apache.spark.sql.catalyst.encoders.RowEncoder;
import org.apache.spark.sql.functions;

public class ComplaintsPersistence implements Serializable{

	private static final long serialVersionUID = 1L;
	SparkSession spark = null;
	static String TICKER_VAR = "$Ticker";
	Properties connectionProperties = null;
	static transient Logger sifsLogger = LogManager.getLogger(ComplaintsPersistence.class);
	
	Map<String, String> properties = null;

	public ComplaintsPersistence(SparkSession spark) {
		this.spark = spark;
		this.connectionProperties = new Properties();
		this.connectionProperties.put("user", spark.conf().get("db2user"));
		this.connectionProperties.put("password", spark.conf().get("db2password"));

	}

	public Dataset<Row> persistToComplaintFeaturesToHDFSAndDB(Dataset<Row> analyzedComplaintsDS) {

		Dataset<Row> results = analyzedComplaintsDS.drop(new String[] { "COMPLAINT_TEXT", "SUBJECT", "FROM_MAILID","TO_MAILID" });

		// explode yields one output row per element of CATEGORY, and rows whose array is null or
		// empty produce none.
		results = results.withColumn("THEME", functions.explode(analyzedComplaintsDS.col("CATEGORY")));
		results = results.drop(results.col("CATEGORY"));
		results = results.drop(results.col("CHUNKS"));
		
		// Category strings are split in this order: for "Billing#0.87:Late fee", SUB_THEME takes
		// the text after the last colon ("Late fee") and THEME keeps the text before the first
		// colon ("Billing#0.87"). The confidence is then taken after the last "#" ("0.87"), and
		// THEME is cut to "Billing". A value with no colon becomes its own SUB_THEME.
		results = results.withColumn("SUB_THEME", functions.substring_index(results.col("THEME"), ":", -1));
		results = results.withColumn("THEME", functions.substring_index(results.col("THEME"), ":", 1));
		results = results.withColumn("THEME_CONFIDENCE_SCORE", functions.substring_index(results.col("THEME"), "#", -1));
		results = results.withColumn("THEME", functions.substring_index(results.col("THEME"), "#", 1));

		String comPath = spark.conf().get("HDFSFilePath") + spark.conf().get("HDFSComplaintsPath")
				+ spark.conf().get("outputfilename");
		// Overwrite replaces any earlier output at the same path, and this file holds
		// non-complaint rows too.
		results.write().mode("overwrite").option("header", "true").csv(comPath);

		// The count logged below runs a separate Spark job before the JDBC append.
		Dataset<Row> filteredComplaintsDS = results.filter(results.col("IS_COMPLAINT").equalTo(true));
		sifsLogger.info("filteredComplaintsDS "+filteredComplaintsDS.count());
		filteredComplaintsDS.write().mode("append").jdbc(spark.conf().get("db2jdbcurl"), "complaint_features", connectionProperties);

		sifsLogger.info("Complaints Features persisted!!");
		return filteredComplaintsDS;
	}

	public Dataset<Row> persistComplaintsToRelationalDB(Dataset<Row> complaintDS) {

		// The mapped rows are encoded with this schema, so the 17 values built below follow its
		// field order.
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintDBSchema());

		Dataset<Row> dbDataSet = complaintDS.map(new MapFunction<Row, Row>() {

			public Row call(Row r) {

				// partyid stays 0 when column 5 is null or does not match the numeric pattern; a
				// decimal such as 12.5 keeps its whole part.
				long partyid = 0l;
				String customerId = r.getString(5);
				if (customerId != null) {
					customerId = customerId.trim();
				}
				if ((customerId != null) &&  (customerId.matches("[-+]?\\d*\\.?\\d+"))){
					partyid = new BigDecimal(customerId).longValue();
				}

				// A null, empty or purely alphabetic value in column 3 is replaced by a fixed
				// timestamp, so the output column always has a value.
				String datetime = r.getString(3);
				if(datetime == null || datetime.equals("") || datetime.matches("[a-zA-Z]+")) {
					datetime = "2050-09-09 00:00:00";
				}
				
				String taglist = "";

				String categories = "";
				// Elements after the first are prepended, so ["a","b","c"] becomes "c,b,a". An
				// empty list leaves the empty string.
				List categoryList = r.getList(25);
				if (categoryList.size() > 0) {
					categories = (String) categoryList.get(0);
				}
				for (int k = 1; k < categoryList.size(); ++k) {
					categories =  categoryList.get(k) +","+ categories;
				}

				return RowFactory.create(new Object[] { r.getLong(1), r.getString(2), datetime, r.getString(19),
						r.getString(20), r.getString(21), r.getString(17), taglist, r.getString(22), partyid,
						r.getLong(4), r.getString(22), r.getString(24), r.getDouble(14), categories, r.getString(10),
						r.getString(26) });
			}

		}, encoder);

		// Append keeps rows already in the table from earlier runs.
		dbDataSet.write().mode("append").jdbc(spark.conf().get("db2jdbcurl"), "complaint", connectionProperties);

		return dbDataSet;
	}


	/**
	 * Looks up the id of a communication type by passing a subquery to the database as the dbtable
	 * option. It returns the first column of the first row, or -1 when no row matches.
	 */
	public long getCommTypeId(String commType) {
		// quotes are doubled so the value stays inside the SQL literal
		String dbtable = "(select comm_type_id from sifs.comm_type_master where comm_type='"
				+ String.valueOf(commType).replace("'", "''") + "')";

		Dataset<Row> commTypeMaster = spark.read().format("jdbc").option("url", spark.conf().get("db2jdbcurl"))
				.option("dbtable", dbtable).option("user", spark.conf().get("db2user"))
				.option("password", spark.conf().get("db2password")).load();

		// takeAsList(1) fetches at most one row, so if comm_type repeats, the id comes from
		// whichever row the database returns first.
		List<Row> firstRows = commTypeMaster.takeAsList(1);
		if (!firstRows.isEmpty() && firstRows.get(0) != null) {
			return firstRows.get(0).getLong(0);

		}

		return -1;

	}
}
