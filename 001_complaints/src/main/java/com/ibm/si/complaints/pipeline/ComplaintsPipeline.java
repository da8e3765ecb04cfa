/*
 * Holds an ordered list of Spark ML transformers and runs them as one Pipeline over a complaints
 * dataset. The constructor copies service endpoints, credentials, the NLU model id and the
 * complaint threshold from the properties map into the session conf, where code holding the
 * session can read them. addStage appends stages, and run fits and applies them in the order they
 * were added.
 */
package com.ibm.si.complaints.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.ml.Pipeline;
import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.PipelineStage;
import org.apache.spark.ml.Transformer;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SparkSession;

public class ComplaintsPipeline {

	static transient Logger sifsLogger = LogManager.getLogger(ComplaintsPipeline.class);
	HashMap<String, String> allPropertiesMap;
	SparkSession spark;
	List<PipelineStage> stages =new ArrayList<>();

	public ComplaintsPipeline(SparkSession spark, HashMap<String, String> propertiesMap) {

		this.allPropertiesMap = propertiesMap;
		this.spark = spark;
		spark.conf().set("WatsonNLUREST", allPropertiesMap.get("WatsonNLUREST"));
		spark.conf().set("ComplaintsClassifierREST", allPropertiesMap.get("ComplaintsClassifierREST"));
		spark.conf().set("ThemeClassifierREST", allPropertiesMap.get("ThemeClassifierREST"));
		// The conf key ToneAnalyzerREST is filled from the property WatsonToneAnalyzerREST, while
		// the other keys share their property's name.
		spark.conf().set("ToneAnalyzerREST", allPropertiesMap.get("WatsonToneAnalyzerREST"));

		spark.conf().set("NLUAuth", allPropertiesMap.get("NLUAuth"));
		spark.conf().set("NLCAuth", allPropertiesMap.get("NLCAuth"));
		spark.conf().set("TAAuth", allPropertiesMap.get("TAAuth"));
		spark.conf().set("NLUModelID", allPropertiesMap.get("NLUModelID"));
		spark.conf().set("ComplaintThreshold", allPropertiesMap.get("ComplaintThreshold"));

		sifsLogger.debug("Complaints Pipeline Initialized");
	}

	public Dataset<Row> run(Dataset<Row> complaintsDS) {
		PipelineStage[] complaintsPipelineStages = new PipelineStage[stages.size()];
		// Since only Transformers can be added, fit has nothing to train and yields a model that
		// applies each stage in turn. The stage list is kept, so later calls to run use any stages
		// added since.
		Pipeline complaintsPipeline = new Pipeline().setStages(stages.toArray(complaintsPipelineStages));
		PipelineModel complaintsModel = complaintsPipeline.fit(complaintsDS);
		return complaintsModel.transform(complaintsDS);
	}
	
	/**
	 * Always returns true. Duplicates are kept, so a stage added twice runs twice.
	 */
	public boolean addStage(Transformer pipelineStage){
		stages.add(pipelineStage);
		return true;
	}

}
