/*
 * Calls a text service once per row and stores its raw reply in a chosen column, leaving every
 * other column as it was. The input column, output column and service URL are Params set through
 * the chained setters and resolved by name inside the mapped function, so they must be set before
 * transform runs. The encoder uses the complaint schema, so input rows must already match it; the
 * result is not persisted.
 */
package com.ibm.si.complaints.transformer;

import com.ibm.si.complaints.util.ComplaintsHelper;
import com.ibm.si.complaints.util.RESTClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.function.MapFunction;
import org.apache.spark.ml.Transformer;
import org.apache.spark.ml.param.Param;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.catalyst.encoders.ExpressionEncoder;
import org.apache.spark.sql.catalyst.encoders.RowEncoder;
import org.apache.spark.sql.types.StructType;
import org.json.JSONObject;

public class KeywordExtractor extends Transformer {

	static transient Logger sifsLogger = LogManager.getLogger(KeywordExtractor.class);
	 private static final long serialVersionUID = 1L;

	 private String uid = "KeywordExtractor"+UUID.randomUUID().toString();
	 private Param inputCol;
	 private Param outputCol;
	 private Param serviceUrl;

	 public KeywordExtractor(){
		 inputCol = new Param(this,"inputCol","Input Column");
		 outputCol = new Param(this,"outputCol","Output Column");
		 serviceUrl = new Param(this,"serviceUrl","Service url");
	 }

	@Override
	public String uid() {
		return uid;
	}

	@Override
	public Transformer copy(ParamMap paramMap) {
		return null;
	}


	@Override
	public Dataset<Row> transform(Dataset<?> complaintsDS) {

		sifsLogger.debug("Running Keyword Extractor ");
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		Dataset<Row> complaintsDF = complaintsDS.toDF();

		Dataset<Row> complaintRows = complaintsDF.map(new MapFunction<Row,Row>() {

			@Override
			public Row call(Row row) throws Exception {
				// All values are copied first so that, if anything below fails, the row is rebuilt
				// unchanged.
				List<Object> dataList = new ArrayList<>();

				for(int i=0;i<row.length();i++){
					dataList.add(row.get(i));
				}

				try{
					// An unset Param makes $ throw, and an output column missing from the schema
					// makes fieldIndex throw; both are caught here, leaving the row unchanged.
					String text = row.getAs(getInputCol());
					JSONObject requestObj = new JSONObject();
					requestObj.put("text",text);
					sifsLogger.info("Keywords to be called for "+text);
					// The service is called with a null credential.
					String response = RESTClient.callREST(getServiceUrl(), requestObj.toString(),null);
					sifsLogger.info("Keywords detected "+response);
					dataList.set(row.fieldIndex(getOutputCol()), response);

				}
				catch(Exception e){
					sifsLogger.error("Error in KeywordExtractor ", e);
				}

				return RowFactory.create(dataList.toArray());
			}

		},encoder);

		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}

	////////////////////////////////////////////////////////////////////////////
	//getter setters
	////////////////////////////////////////////////////////////////////////////

	public Param inputCol() { return inputCol; }

	/**
	 * set returns the general Params type, so the cast lets calls chain, as in
	 * setInputCol(a).setOutputCol(b).setServiceUrl(url).
	 */
	public KeywordExtractor setInputCol(String inputColumn) {
		return (KeywordExtractor) this.set(this.inputCol(), inputColumn);
	}

	public String getInputCol(){
		return (String) this.$(inputCol());
	}

	public Param outputCol() { return outputCol; }

	public KeywordExtractor setOutputCol(String outputColumn) {
		return (KeywordExtractor) this.set(this.outputCol(), outputColumn);
	}

	public String getOutputCol(){
		return (String) this.$(outputCol());
	}

	public Param serviceUrl() { return serviceUrl; }

	public KeywordExtractor setServiceUrl(String url) {
		return (KeywordExtractor) this.set(this.serviceUrl(), url);
	}

	public String getServiceUrl(){
		return (String) this.$(serviceUrl());
	}
}
