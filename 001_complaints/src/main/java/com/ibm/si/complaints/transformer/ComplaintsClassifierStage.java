/*
 * Flags each row of a complaint dataset as a complaint or not by posting its text (column 16) to a
 * classification REST service and comparing the returned Complaint confidence with a threshold.
 * transform reads the endpoint, credential, threshold and sentence-model path from the Spark
 * session conf on the driver and loads an OpenNLP sentence model. It then maps every row through
 * an anonymous MapFunction that reads the stage's fields, so the whole stage is serialized to the
 * executors with it. Texts of 41 to 1022 characters get one call, longer ones are sent in sentence
 * chunks, and shorter ones stay unclassified; each row is rebuilt in the complaint schema and the
 * result is persisted.
 */
package com.ibm.si.complaints.transformer;

import com.ibm.si.complaints.util.ComplaintsHelper;
import com.ibm.si.complaints.util.RESTClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.UUID;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintsClassifierStage extends Transformer{
	
	 static transient Logger sifsLogger = LogManager.getLogger(ComplaintsClassifierStage.class);
	private static final long serialVersionUID = 1L;
	private String uid;
	String ComplaintsClassifierREST;
	String NLCAuth;
	/**
	 * Default only; transform overwrites it from the ComplaintThreshold conf value before mapping.
	 * A score must be strictly greater to count, so a confidence of exactly 0.7 against 0.7 is not
	 * a complaint.
	 */
	double threshold = 0.7;
	static transient InputStream inputStream;
	// The model travels with the stage to the executors; each task builds its own detector from it.
	SentenceModel model;
	transient SentenceDetectorME detector;
	
	public ComplaintsClassifierStage() {
		uid = "ComplaintsNLCStage"+UUID.randomUUID().toString();
	}

	public String uid(){
		return uid;
	}

	@Override
	public Transformer copy(ParamMap paramMap) {
		return null;
	}

	public Dataset<Row> transform(Dataset<?> complaintsDS) {
		sifsLogger.debug("Running Complaints Classifier");
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		// Endpoint and credential are read on the driver into fields, which the mapped function
		// later reads on each executor through the captured stage.
		ComplaintsClassifierREST = complaintsDS.sparkSession().conf().get("ComplaintsClassifierREST");
		NLCAuth = complaintsDS.sparkSession().conf().get("NLCAuth");
		Dataset<Row> complaintsDF = complaintsDS.toDF();
		threshold = Double.parseDouble(complaintsDS.sparkSession().conf().get("ComplaintThreshold"));
		try {
			// A load failure is only logged. The model then stays null, and rows whose text needs
			// splitting into sentences are returned unclassified.
			inputStream  = new FileInputStream(complaintsDS.sparkSession().conf().get("ComplaintSentenceModel"));
			sifsLogger.debug("Sentence inputStream "+complaintsDS.sparkSession().conf().get("ComplaintSentenceModel"));
			model = new SentenceModel(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			sifsLogger.debug("Sentence detector model file not found "+e1.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			sifsLogger.debug("Sentence model  error"+e.getMessage());
		}
		// count() runs a Spark job over the whole input just to produce this debug figure.
		sifsLogger.debug("Text size "+complaintsDF.count());
		Dataset<Row> complaintRows = complaintsDF.map(new MapFunction<Row,Row>() {

			@Override
			public Row call(Row row) throws Exception {
				try{
					// A null text at index 16 throws here, and the catch returns the row.
					sifsLogger.debug("Text size "+row.getString(16).length());
					double COMPLAINT_CONFIDENCE_SCORE = 0.0;
					boolean IS_COMPLAINT = false;
					String[] CHUNKS = {};
					JSONObject request = new JSONObject();
					String NLCResponse = "";
					String text;
					String[] sentences = {};
					text = row.getString(16);
					sifsLogger.debug("Text size "+text.length());
					// Only texts of 41 to 1022 characters get a single call; 40 characters or
					// fewer skip classification, keeping IS_COMPLAINT false and the score 0.0.
					if(text.length() > 40 && text.length() < 1023){ 
						request.put("text", text);
						sifsLogger.debug(request.toString());
						NLCResponse = RESTClient.callREST(ComplaintsClassifierREST, request.toString(),NLCAuth);
						// A null or empty reply leaves IS_COMPLAINT false and the score 0.0.
						if (NLCResponse == null || NLCResponse.equals("")) {
							sifsLogger.debug(" Error invoking Complaints Classifier for " + row.getLong(1) + " using IS_COMPLAINT=true)");
							NLCResponse = "";
						}
						else {
							sifsLogger.debug(" Complaints Classifier response for " +  row.getLong(1) + " " + NLCResponse.toString());
							JSONObject responseObj = new JSONObject(NLCResponse);
							JSONArray classArray = responseObj.getJSONArray("classes");
							// The Complaint confidence is read from the first class when it is
							// named Complaint, otherwise from the second entry; a reply with fewer
							// than two classes in that case throws, and the row is returned
							// unchanged.
							if (classArray.getJSONObject(0).getString("class_name").equals("Complaint"))
								COMPLAINT_CONFIDENCE_SCORE = classArray.getJSONObject(0).getDouble("confidence");
							else
								COMPLAINT_CONFIDENCE_SCORE = classArray.getJSONObject(1).getDouble("confidence");
							if (COMPLAINT_CONFIDENCE_SCORE > threshold)
								IS_COMPLAINT = true;
						}
					}
					if(text.length() > 1022){
						// Long texts are classified in sentence-based chunks below 1023 characters,
						// stopping at the first chunk judged a complaint
						if (detector == null)
							detector = new SentenceDetectorME(model);
						sentences = detector.sentDetect(text);
						// CHUNKS keeps the detected sentences themselves, not the packed chunks
						// sent to the service.
						CHUNKS = sentences;
						String chunk = "";
						String candidate = "";
						int i =0;
						// i advances only inside the body: each pass packs sentences greedily,
						// joined without separators, until adding the next would reach 1023
						// characters. Example with sentences of 600, 500 and 300 characters: the
						// first chunk is the 600 one (600+500=1100), the second joins 500 and 300
						// into 800 and ends the loop.
						for(i =0; i < sentences.length;){
							chunk="";
							do{
								candidate = chunk+sentences[i];
								if(candidate.length() < 1023){
									chunk = candidate;
								}
								else {
									break;
								}
								i++;
							}while(i<=sentences.length-1);
							// A single sentence of 1023 or more characters gives an empty chunk:
							// its first 1022 characters are sent instead, and the loop goes on.
							if(chunk.length() ==0){
								chunk = sentences[i++].substring(0, 1022);
							}
							sifsLogger.debug(" Invoking Complaints Classifier for chunk size " + chunk.length()+" sentance count "+i);
							request.put("text", chunk);
							NLCResponse = RESTClient.callREST(ComplaintsClassifierREST, request.toString(),NLCAuth);
							if (NLCResponse == null || NLCResponse.equals("")) {
								sifsLogger.debug(" Error invoking Complaints Classifier for " + row.getLong(1));
								NLCResponse = "";
							}
							else {
								sifsLogger.debug(" Complaints Classifier response for " +  row.getLong(1) + " " + NLCResponse.toString());
								JSONObject responseObj = new JSONObject(NLCResponse);
								JSONArray classArray = responseObj.getJSONArray("classes");
								if (classArray.getJSONObject(0).getString("class_name").equals("Complaint"))
									COMPLAINT_CONFIDENCE_SCORE = classArray.getJSONObject(0).getDouble("confidence");
								else
									COMPLAINT_CONFIDENCE_SCORE = classArray.getJSONObject(1).getDouble("confidence");
								if (COMPLAINT_CONFIDENCE_SCORE > threshold)
									IS_COMPLAINT = true;
							}
							// Each chunk overwrites the score, so the stored score is that of the
							// first chunk above the threshold, or of the last chunk sent when none
							// is.
							if(IS_COMPLAINT){
								break;
							}
						}
					}
					sifsLogger.debug(" Complaints Classifier call returning IS_COMPLAINT" + IS_COMPLAINT);

					long ID = row.getLong(1);
					String REFERENCE_ID = row.getString(2);
					String COMPLAINT_DATE = row.getString(3);
					long CHANNEL = row.getLong(4);
					String CUSTOMER_ID = row.getString(5);
					int CUSTOMER_AGE = row.getInt(6);
					String GENDER = row.getString(7);
					String RACE = row.getString(8);
					// Theme, theme confidence and keywords are reset here, and CATEGORY holds one
					// label chosen by the classifier verdict alone.
					String THEME = "";
					String SUB_THEME = row.getString(10);
					String PRODUCT =  row.getString(11);
					String SUB_PRODUCT =  row.getString(12);
					String GEO =  row.getString(13);
					double THEME_CONFIDENCE_SCORE = 0.0;
					String COMPLAINT_TEXT = row.getString(16);
					String NLU_RESPONSE = row.getString(17);
					String TONEANALYZER_RESPONSE = row.getString(18);
					String SUBJECT = row.getString(19);
					String FROM_MAILID = row.getString(20);
					String TO_MAILID = row.getString(21);
					String PRODUCT_REF = row.getString(22);
					String SUB_PRODUCT_REF = row.getString(23);
					String GEO_REF = row.getString(24);
					String[] CATEGORY = {"NOT_A_COMPLAINT"};
					String KEYWORDS = "";
					if(IS_COMPLAINT){
						CATEGORY[0] = "Complaint_Uncategorized";
					}
					String SOURCE_REF =  row.getString(26);

					// Argument order must match the field order of
					// ComplaintsHelper.getComplaintSchema(), which the encoder applies by
					// position; columns 0, 9, 14, 15, 25, 27 and 28 are written by this stage, the
					// rest copied from the input row.
					return RowFactory.create(IS_COMPLAINT, ID, REFERENCE_ID, COMPLAINT_DATE, CHANNEL, CUSTOMER_ID,
							CUSTOMER_AGE, GENDER, RACE, THEME, SUB_THEME, PRODUCT, SUB_PRODUCT, GEO,
							THEME_CONFIDENCE_SCORE,COMPLAINT_CONFIDENCE_SCORE,COMPLAINT_TEXT, NLU_RESPONSE,TONEANALYZER_RESPONSE,SUBJECT,FROM_MAILID,TO_MAILID,
						PRODUCT_REF,SUB_PRODUCT_REF,GEO_REF,CATEGORY,SOURCE_REF,CHUNKS,KEYWORDS);
				}
				catch(Exception e){
					sifsLogger.error("Exception in Complaints Classifier call method  for reference id "+row.getString(2)+" "+e.getMessage(),e);
					// On any failure the input row passes through untouched, so the input must
					// already follow the complaint schema for the encoder to accept it.
					return row;
				}

			}

		},encoder);

		// Persisting keeps later actions from recomputing the map, which would call the
		// classification service again for every row.
		complaintRows.persist(StorageLevel.MEMORY_AND_DISK());
		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}

}
