/*
 * Adds complaint categories to rows already flagged as complaints in column 0 by posting their
 * text (column 16) to a natural-language-understanding REST service with a custom entity and
 * relation model, whose endpoint, credential and model id come from the Spark session conf. Entity
 * types starting with Complaint or Process, linked by ComplaintToProcess relations, become
 * CATEGORY entries of the form complaint#1:process. Rows not flagged keep NOT_A_COMPLAINT and the
 * text NLU skipped. Columns 0, 15 and 27 are read as a boolean, a double and a list, as the
 * classifier stage writes them. Failures pass the row through unchanged, and the result is
 * persisted.
 */
package com.ibm.si.complaints.transformer;

import com.ibm.si.complaints.util.ComplaintsHelper;
import com.ibm.si.complaints.util.RESTClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintsNLUStage extends Transformer{

	static transient Logger sifsLogger = LogManager.getLogger(ComplaintsNLUStage.class);

	private static final long serialVersionUID = 1L;
	private String uid;
	private String WatsonNLUREST;
	private String NLUAuth;
	private String NLUModelID;
	private int totalCount;
	private int count;


	public ComplaintsNLUStage() {
		uid = "ComplaintsNLUStage"+UUID.randomUUID().toString();
	}
	public String uid() {
		return uid;
	}

	@Override
	public Transformer copy(ParamMap paramMap) {
		return null;
	}

	public Dataset<Row> transform(Dataset<?> complaintsDS) {
		ExpressionEncoder<Row> encoder = RowEncoder.apply(ComplaintsHelper.getComplaintSchema());
		sifsLogger.debug("Running NLU Transform");
		Dataset<Row> complaintsDF = complaintsDS.toDF();
		WatsonNLUREST = complaintsDS.sparkSession().conf().get("WatsonNLUREST");
		NLUAuth = complaintsDS.sparkSession().conf().get("NLUAuth");
		NLUModelID = complaintsDS.sparkSession().conf().get("NLUModelID");

		count = 0;
		Dataset<Row> complaintRows = complaintsDF.map(new MapFunction<Row, Row>() {

			@Override
			public Row call(Row row) throws Exception {
				try {
					sifsLogger.debug("NLU Running");
					String NLU_RESPONSE = "NLU skipped";
					String[] CATEGORY = {"NOT_A_COMPLAINT"};
					String SUB_THEME = "";
					boolean IS_COMPLAINT = row.getBoolean(0);
					if (row.getBoolean(0)){
						// Complaints start from this default, which survives an empty reply or a
						// reply with no Complaint or Process entities, where categoryCount is 0.
						CATEGORY[0]  = "Complaint_General#1:Process_General";
						JSONObject features = new JSONObject();
						JSONObject entities = new JSONObject();
						entities.put("limit", 15);
						entities.put("model", NLUModelID);
						entities.put("sentiment", false);
						entities.put("emotion", false);
						JSONObject relations = new JSONObject();
						relations.put("model", NLUModelID);
						features.put("entities", entities);
						features.put("relations", relations);
						JSONObject request = new JSONObject();
						request.put("text", row.getString(16));
						request.put("features",  features);
						request.put("return_analyzed_text",  false);
						sifsLogger.debug(request.toString());
						
						NLU_RESPONSE = RESTClient.callREST(WatsonNLUREST, request.toString(),NLUAuth);
						sifsLogger.debug("NLU response for  "+row.getString(2)+" "+NLU_RESPONSE);
						if (NLU_RESPONSE == null || NLU_RESPONSE.equals("")){
							sifsLogger.debug("Error invokin NLU service for "+row.getString(2) );
							NLU_RESPONSE = "";
						} else {
							// Line breaks are stripped before parsing, and the stripped text is
							// what lands in NLU_RESPONSE.
							NLU_RESPONSE = NLU_RESPONSE.replace("\n","").replace("\r","");
							JSONObject response = new JSONObject(NLU_RESPONSE);
							JSONArray entityList =  response.getJSONArray("entities");
							HashMap<String, String> entMap = new HashMap<String, String>();
							List<String> processList = new ArrayList<String>();
							// Each Complaint entity type is mapped to a Process_General
							// placeholder; Process types are collected once each as candidates not
							// yet tied to a complaint.
							for (int k=0; k< entityList.length();k++){
								String complType = (String)entityList.getJSONObject(k).get("type");
								if (complType.startsWith("Complaint"))
									entMap.put( complType, "Process_General");
								if (complType.startsWith("Process")){
									if (!processList.contains(complType))
										processList.add(complType);
								}
							}
							
							JSONArray relationList =  response.getJSONArray("relations");
							for(int q =0; q < relationList.length(); q++){
								
								JSONObject relation =  relationList.getJSONObject(q);
								String relType = (String)relation.get("type");
								// Only ComplaintToProcess relations count: the first entity of
								// argument 0 is taken as the complaint type and that of argument 1
								// as the process, and a later relation for the same complaint
								// overwrites an earlier one.
								if (!relType.equals("ComplaintToProcess"))
									continue;
								JSONArray relArguments =  relation.getJSONArray("arguments");
								
								String ent1 =(String) relArguments.getJSONObject(0).getJSONArray("entities").getJSONObject(0).get("type");
								String ent2 =(String) relArguments.getJSONObject(1).getJSONArray("entities").getJSONObject(0).get("type");
								sifsLogger.debug("Entities : "+ent1+" "+ent2);
								// A linked process is removed from processList so it is not listed
								// a second time under Complaint_General.
								if (entMap.containsKey(ent1)){
									entMap.replace(ent1, ent2);
									processList.remove(ent2);
								}
							}
							
							if (entMap.size() > 1 || (entMap.size() ==1 && processList.size()>0))
								sifsLogger.debug("Bingoo "+row.getLong(1));
							int p =0;
							// Example: entities Complaint_A, Process_X and Process_Y with one
							// relation from Complaint_A to Process_X give entMap {Complaint_A:
							// Process_X} and processList [Process_Y], so CATEGORY becomes
							// Complaint_A#1:Process_X and Complaint_General#1:Process_Y.
							int categoryCount = entMap.size()+ processList.size();
							if (categoryCount  >0)
								CATEGORY = new String[categoryCount];
							
							if (entMap.size()>0){
								// HashMap iteration order is unspecified, so complaint entries may
								// come in any order; general process entries always follow them.
								for(String key:entMap.keySet()) {
									CATEGORY[p++]= key+"#1:"+entMap.get(key);
								}
							}
							for (int z =0; z < processList.size(); z++)
								CATEGORY[p++]="Complaint_General#1:"+processList.get(z);
							
							for(int g =0; g < CATEGORY.length; g++)
								sifsLogger.debug("Final Category List from NLU "+CATEGORY[g]);
						}
					}
					long ID = row.getLong(1);
					String REFERENCE_ID = row.getString(2);
					String COMPLAINT_DATE = row.getString(3);
					long CHANNEL = row.getLong(4);
					String CUSTOMER_ID = row.getString(5);
					int CUSTOMER_AGE = row.getInt(6);
					String GENDER = row.getString(7);
					String RACE = row.getString(8);
					String THEME = row.getString(9);
					String PRODUCT = row.getString(11);
					String SUB_PRODUCT = row.getString(12);
					String GEO = row.getString(13);
					// THEME is copied from the input, SUB_THEME is set to an empty string, and the
					// theme confidence is fixed at 1.0.
					double THEME_CONFIDENCE_SCORE = 1.0;
					double COMPLAINT_CONFIDENCE_SCORE =  row.getDouble(15);
					String COMPLAINT_TEXT = row.getString(16);
					String TONEANALYZER_RESPONSE = row.getString(18);
					String SUBJECT = row.getString(19);
					String FROM_MAILID = row.getString(20);
					String TO_MAILID = row.getString(21);
					String PRODUCT_REF = row.getString(22);
					String SUB_PRODUCT_REF = row.getString(23);
					String GEO_REF = row.getString(24);
					String SOURCE_REF = row.getString(26);
					
					// Column 27 arrives as a list and is copied into a String array for the row; a
					// null there throws, and the catch returns the row unchanged.
					List chunkList = row.getList(27);
					String [] CHUNKS = {};
					if (chunkList.size() > 0){
						CHUNKS = new String[chunkList.size()];

						
						for(int u = 0; u < chunkList.size(); u++)
							CHUNKS[u] = (String)chunkList.get(u);
					}
					
					String KEYWORDS = "";
					return RowFactory.create(IS_COMPLAINT, ID, REFERENCE_ID, COMPLAINT_DATE, CHANNEL, CUSTOMER_ID,
							CUSTOMER_AGE, GENDER, RACE, THEME, SUB_THEME, PRODUCT, SUB_PRODUCT, GEO,
							THEME_CONFIDENCE_SCORE,COMPLAINT_CONFIDENCE_SCORE,COMPLAINT_TEXT, NLU_RESPONSE,TONEANALYZER_RESPONSE,SUBJECT,FROM_MAILID,TO_MAILID,
							PRODUCT_REF,SUB_PRODUCT_REF,GEO_REF,CATEGORY,SOURCE_REF, CHUNKS,KEYWORDS);
				}catch(Exception e){
					// Any exception, including a reply without entities or relations arrays,
					// returns the input row as is, keeping the classifier's values.
					sifsLogger.error("Exception in NLU call method  for reference id "+row.getString(2)+" "+e.getMessage(),e);
					return row;
				}

			}


		},encoder);
		// Persisted so later actions reuse the results instead of calling the service again.
		complaintRows.persist(StorageLevel.MEMORY_AND_DISK());
		return complaintRows;
	}

	@Override
	public StructType transformSchema(StructType schema) {
		return null;
	}

}
