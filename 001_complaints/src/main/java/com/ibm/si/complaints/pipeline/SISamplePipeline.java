/*
 * Command-line entry point that runs the complaints analysis end to end. It loads properties,
 * copies database, storage and Solr settings into the Spark session conf, reads a CSV with a
 * header from the storage path and optionally limits the row count. It then runs four stages in
 * sequence: transformation, complaint classification, NLU and keyword extraction. Results go in
 * turn to the feature CSV and table, the complaint table, the annotations table and Solr. The
 * database conf values are set first because the ComplaintsPersistence constructor reads the
 * credentials.
 */
package com.ibm.si.complaints.pipeline;

import com.ibm.si.complaints.peristence.ComplaintsPersistence;
import com.ibm.si.complaints.peristence.EntityPersistence;
import com.ibm.si.complaints.transformer.ComplaintsClassifierStage;
import com.ibm.si.complaints.transformer.ComplaintsNLUStage;
import com.ibm.si.complaints.transformer.KeywordExtractor;
import com.ibm.si.complaints.transformer.SITransformationStage;
import com.ibm.si.complaints.util.ComplaintsHelper;
import com.ibm.si.complaints.util.ComplaintsSolrDataLoader;

import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;

public class SISamplePipeline {

	static transient Logger sifsLogger = LogManager.getLogger(SISamplePipeline.class);

	public static void main(String[] args) {

		//args 0 property file
		//args 1 input csv file
		//args 2 comm type 
		//args 3 number of rows, or "all"
		//args 4 output csv file

		HashMap<String, String> allPropertiesMap= ComplaintsHelper.getSparkProperties(args[0]);
		String currentDate= "";
		String dataSource = args[2];

		SparkSession spark = SparkSession.builder().appName("SIComplaintsPipeline").getOrCreate();
		spark.conf().set("db2jdbcurl", allPropertiesMap.get("db2jdbcurl"));
		spark.conf().set("db2user", allPropertiesMap.get("db2user"));
		spark.conf().set("db2password", allPropertiesMap.get("db2password"));
		spark.conf().set("commType", dataSource);

		spark.conf().set("HDFSFilePath", allPropertiesMap.get("HDFSFilePath"));
		spark.conf().set("HDFSComplaintsPath", allPropertiesMap.get("HDFSComplaintsPath"));


		spark.conf().set("SolrREST", allPropertiesMap.get("SolrREST"));

		spark.conf().set("outputfilename", args[4]);

		spark.conf().set("ComplaintSentenceModel", allPropertiesMap.get("ComplaintSentenceModel"));

		String source = args[1];
		// The path is plain concatenation, so the configured parts must carry their own
		// separators: "hdfs:/data" + "/complaints/" + "in.csv" gives
		// "hdfs:/data/complaints/in.csv".
		String filepath = spark.conf().get("HDFSFilePath") + spark.conf().get("HDFSComplaintsPath") + source;
		sifsLogger.debug("Attempting to read complaints from : " + filepath );
		Dataset<Row> complaintsDS = spark.read().option("header", "true").csv(filepath);

		// Any value other than "all" goes into a LIMIT clause, so "100" keeps 100 rows.
		if(!args[3].equals("all")) {
			complaintsDS.createOrReplaceTempView("complaints");
			complaintsDS  = spark.sql("select * from complaints limit "+args[3]);
		}

		ComplaintsPipeline pipeline = new ComplaintsPipeline(spark, allPropertiesMap);

		pipeline.addStage(new SITransformationStage());

		pipeline.addStage(new ComplaintsClassifierStage());

		pipeline.addStage(new ComplaintsNLUStage());
		
		KeywordExtractor keywordExtractor = new KeywordExtractor()
				.setInputCol("COMPLAINT_TEXT")
				.setOutputCol("KEYWORDS")
				.setServiceUrl(allPropertiesMap.get("keywordsServiceUrl"));
		
		pipeline.addStage(keywordExtractor);
			
		Dataset<Row> analyzedComplaintsDS = pipeline.run(complaintsDS);	
		sifsLogger.debug("Ready to persist results : ");
		ComplaintsPersistence persistence = new ComplaintsPersistence(spark);
		// The filtered rows are cached because the annotation step runs several Spark actions over
		// them.
		Dataset<Row> filteredComplaintDs = persistence.persistToComplaintFeaturesToHDFSAndDB(analyzedComplaintsDS);
		if(filteredComplaintDs!=null) {
			filteredComplaintDs.cache();
		}
		// The relational write receives the full analyzed dataset rather than the filtered one, so
		// non-complaint rows also reach the complaint table.
		persistence.persistComplaintsToRelationalDB(analyzedComplaintsDS);
		EntityPersistence.persistAnnotations(spark,filteredComplaintDs);
		sifsLogger.debug("Updating Solr");
		// analyzedComplaintsDS is not cached, so each consumer of it, this Solr load included,
		// starts its own job over the pipeline output.
		ComplaintsSolrDataLoader.persistToSolr(analyzedComplaintsDS, allPropertiesMap.get("SolrREST"));

		filepath = spark.conf().get("HDFSFilePath") + spark.conf().get("HDFSComplaintsPath") + "/output/complaints_features.csv";

	}

}
