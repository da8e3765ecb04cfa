/*
 * Forwards search and update requests to a Solr server whose base URL is read from the JNDI value
 * SOLR_SERVER_COMPLAINTS_URL, and keeps complaint tags in step between the database and the Solr
 * index. The two REST endpoints, search and update, pass Solr's own status and JSON body back to
 * the client. The two helper methods do the same work but wrap the status and body in a JSONObject
 * under "solrresponseCode" and "solrresponse". The updatetags endpoint first writes the tags to
 * the database. It then finds the complaint in Solr with getIndexedObjectId and sends an atomic
 * "set" update with updateIndexDocument. When the Solr step fails it writes back the complaint's
 * previous other-tags value. Each path is appended to the base URL with no separator, so a base
 * ending in "/" gives, for example, ".../select?q=...".
 */
package com.ibm.si.complaints.services.resource;

import com.ibm.si.complaints.services.dao.ComplaintFeaturesDBService;
import com.ibm.si.complaints.services.dao.ComplaintsDBService;
import com.ibm.si.complaints.services.pojo.ComplaintFeatures;
import com.ibm.si.complaints.services.util.ComplaintsUtil;
import com.ibm.sifs.services.common.util.SIDB2Connection;
import com.ibm.sifs.services.common.util.SIDBUtil;
import com.ibm.sifs.services.common.util.SIJNDIManager;
import com.ibm.sifs.services.common.util.SIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every endpoint lives under this path, for example GET
 * .../surveillanceui/v1/index/search/{searchparams} and POST .../update.
 */
@Path("/surveillanceui/v1/index")
public class IndexResource {
	private final static String CLASS_NAME = IndexResource.class.getName();
	private final static Logger LOG = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Requests data from Solr Installation as per the given 'searchparams' param value
	 * 
	 *  @param searchParams - This will contain @NotNullor@NotEmpty
	 *  
	 *  @return JSON data representing the server response
	 */
	@GET
	@Path("/search/{searchparams}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIndexedObjects(@PathParam("searchparams") String searchParams) {
		
		JSONObject responseObject = null;
		HttpURLConnection conn = null;
		// Starts at 500 so that a failure before Solr answers returns 500 with the empty body
		// below.
		int responseCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		String response = "";
		try {
			//Todo --> Validate the searchParams
			
			String solrURLString = SIJNDIManager.getValue(
					"SOLR_SERVER_COMPLAINTS_URL").trim() +
					"select?" + searchParams;
			
			// Only spaces are percent-encoded, and java.net.URL does no other encoding. The caller
			// must therefore send an already formed query string such as "q=id_s:137016&wt=json".
			URL solrUrl = new URL(solrURLString.replace(" ", "%20"));
			// The scheme is chosen from the configured string. HttpsURLConnection extends
			// HttpURLConnection, so both branches can store into conn.
			if (solrURLString.startsWith("https")) {
				conn = (HttpsURLConnection) solrUrl
						.openConnection();
			} else {
				conn = (HttpURLConnection) solrUrl.openConnection();
			}
			
			conn.setRequestMethod("GET");
			conn.setRequestProperty("content-type", MediaType.APPLICATION_JSON);
			conn.setDoOutput(true);
			conn.connect();
			// getResponseCode sends the request and reads the status. For a status of 400 or
			// above, getInputStream on the next lines throws IOException, which routes control to
			// the catch that reads Solr's error body.
			responseCode = conn.getResponseCode();
			
			
			LOG.log(Level.FINE, "Received Response Message from solr");
			
			//Get valid reponse stream from Solr server
			InputStream responseStream = conn.getInputStream();
			//Retrieve the data
			String responseStr = SIUtil.getStringFromInputStream(responseStream);
			//Convert it JSONObject type
			
			responseObject = new JSONObject(responseStr);
			
			// Parsing and then serialising again turns a reply that is not JSON into a
			// JSONException. The generic catch handles that and answers 500 with an empty body.
			response = responseObject.toString();
			
		} catch (IOException e) {
			// If Solr answered with an error status, its status and error body are passed on to
			// the client. With no error stream, the default 500 and the empty body remain.
			LOG.log(Level.SEVERE, "IOException while processing Indexing request.", e);
			
			//Get error stream from Solr server
			InputStream errorStream = conn.getErrorStream();
			if(errorStream != null) {
				try {
					//Retrieve the data
					String responseStr = SIUtil.getStringFromInputStream(errorStream);
					
					// Re-reads the status so the client gets Solr's own code, for example 400 for
					// a malformed query, rather than 500.
					responseCode = conn.getResponseCode();	
					//Convert it JSONObject type					
					
					responseObject = new JSONObject(responseStr);
					response = responseObject.toString();
				} catch (IOException e1) {
					// If the error body cannot be read, the entity stays empty and responseCode
					// keeps whatever value it already had.
					LOG.log(Level.SEVERE, "Could not process the Error data from Server. Response Code is "+responseCode+". Error message:"+e1.getMessage(), e1);					
				}
			}
			
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while processing Indexing request.", e);
			// Forces 500 even when Solr returned 200 but the body failed to parse as JSON.
			responseCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		}
		
		return Response.status(responseCode).type(MediaType.APPLICATION_JSON).entity(response).build();
	}

	/**
	 * Queries Solr with the given parameters.
	 * 
	 * @param searchParams
	 * @return JSONObject holding the Solr response code and response body, or null on failure
	 */
	public JSONObject getIndexedObjectId(String searchParams) {
		
		JSONObject responseObject = null;
		HttpURLConnection conn = null;
		// -1 means no status has been read yet.
		int responseCode = -1;
		
		// On success this holds, for example, {"solrresponseCode":200,"solrresponse":"{...}"}. The
		// body is stored as a string, so callers parse it again, as updateComplaintCategoryTag
		// does.
		JSONObject returnResponse = new JSONObject();
		
		try {
			//Todo --> Validate the searchParams
			
			String solrURLString = SIJNDIManager.getValue(
					"SOLR_SERVER_COMPLAINTS_URL").trim() +
					"select?" + searchParams;
			
			URL solrUrl = new URL(solrURLString.replace(" ", "%20"));
			if (solrURLString.startsWith("https")) {
				conn = (HttpsURLConnection) solrUrl
						.openConnection();
			} else {
				conn = (HttpURLConnection) solrUrl.openConnection();
			}
			
			conn.setRequestMethod("GET");
			conn.setRequestProperty("content-type", MediaType.APPLICATION_JSON);
			conn.setDoOutput(true);
			conn.connect();
			responseCode = conn.getResponseCode();
			
			
			LOG.log(Level.FINE, "Received Response Message from solr");
			
			//Get valid reponse stream from Solr server
			InputStream responseStream = conn.getInputStream();
			//Retrieve the data
			String responseStr = SIUtil.getStringFromInputStream(responseStream);
			//Convert it JSONObject type
			
			responseObject = new JSONObject(responseStr);			
			// The code is stored as an int, so callers cast get("solrresponseCode") back to int.
			returnResponse.put("solrresponseCode", responseCode);
			returnResponse.put("solrresponse",responseObject.toString());
			
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "IOException while processing Indexing request.", e);
			
			//Get error stream from Solr server
			InputStream errorStream = conn.getErrorStream();
			// When there is no error stream, the empty object is returned. It has neither key, so
			// the caller's getString("solrresponse") throws.
			if(errorStream != null) {
				try {
					//Retrieve the data
					String responseStr = SIUtil.getStringFromInputStream(errorStream);
					
					responseCode = conn.getResponseCode();	
					//Convert it JSONObject type					
					
					responseObject = new JSONObject(responseStr);
					
				} catch (IOException e1) {
					LOG.log(Level.SEVERE, "Could not process the Error data from Server. Response Code is "+responseCode+". Error message:"+e1.getMessage(), e1);
					// Null tells callers that Solr's error body could not be read.
					return null;
				}
				// A non-200 status, for example 404, is returned together with Solr's error body.
				// Callers must check the code as well as checking for null.
				returnResponse.put("solrresponseCode", responseCode);
				returnResponse.put("solrresponse",responseObject.toString());
			}
			
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while processing Indexing request.", e);
			// Null is returned for failures that are not IO errors, such as a reply that is not
			// JSON.
			return null;
		}
		
		return returnResponse;
	}
		
	/**
	 * Indexing REST service
	 * 
	 * Indexes the passed-in JSONObject into Solr. If the
	 * document is already present in Solr repository, the document 
	 * is replaced
	 * 
	 * @param bodyContent
	 * 
	 * @return HttpResponse
	 */
	@POST
	@Path("/update")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response IndexDocument(String bodyContent) {

		// responseCode starts at 500, so any failure before Solr answers yields 500 with an empty
		// body.
		JSONObject responseObject = null;
		String response = "";
		HttpURLConnection conn = null;
		int responseCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		try {
			
			String solrURLString = SIJNDIManager.getValue(
					"SOLR_SERVER_COMPLAINTS_URL").trim();
			
			// Solr's JSON document endpoint. The request body is indexed as JSON documents, and
			// commit=true makes them searchable once the request completes.
			URL solrUrl = new URL(solrURLString + "update/json/docs?commit=true");
			
			if (solrURLString.startsWith("https")) {
				conn = (HttpsURLConnection) solrUrl.openConnection();
			} else {
				conn = (HttpURLConnection) solrUrl.openConnection();
			}

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", MediaType.APPLICATION_JSON);
			conn.setDoInput(true);
			// setDoOutput(true) is needed before getOutputStream can be called for the request
			// body.
			conn.setDoOutput(true);
			conn.connect();
			
			OutputStream outStr = conn.getOutputStream();            
			// The body must be written before getResponseCode below, because reading the status
			// ends the request. UTF-8 bytes match the JSON content type.
			outStr.write(bodyContent.getBytes(StandardCharsets.UTF_8));
			
			LOG.log(Level.FINE, "Received Response Message from solr");
			// Reading the status here sends the request. For an error status, getInputStream then
			// throws and control moves to the catch below.
			responseCode = conn.getResponseCode();	
			
			//Get valid reponse stream from Solr server
			InputStream responseStream = conn.getInputStream();
			//Retrieve the data
			String responseStr = SIUtil.getStringFromInputStream(responseStream);
			//Convert it JSONObject type
			
			responseObject = new JSONObject(responseStr);
			
			response = responseObject.toString();
			
		} catch (IOException e) {
			// Passes on Solr's error status and body when there is an error stream. Otherwise the
			// 500 default and the empty body stay.
			LOG.log(Level.SEVERE, "IOException while processing Indexing request. Error message:"+e.getMessage(), e);
			
			//Get error stream from Solr server
			InputStream errorStream = conn.getErrorStream();
			if(errorStream != null) {
				try {
					//Retrieve the data
					String responseStr = SIUtil.getStringFromInputStream(errorStream);
					
					// Replaces the 500 default with Solr's actual error status.
					responseCode = conn.getResponseCode();	
					//Convert it JSONObject type					
					
					responseObject = new JSONObject(responseStr);
					response = responseObject.toString();
				} catch (IOException e1) {
					LOG.log(Level.SEVERE, "Could not process the Error data from Server. Response Code is "+responseCode+". Error message:"+e1.getMessage(), e1);					
				}
			}
			
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while processing Request." + e.getMessage(), e);
			// Also covers a reply that is not JSON: the status becomes 500 and the body stays
			// empty.
			responseCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		}
		return Response.status(responseCode).type(MediaType.APPLICATION_JSON).entity(response).build();
	}
	
	/**
	 * Posts bodyContent to Solr's update handler with commit=true and returns the same
	 * status-and-body wrapper as getIndexedObjectId. updateComplaintCategoryTag uses it to send an
	 * array of atomic-update documents.
	 */
	public JSONObject updateIndexDocument(String bodyContent) {

		JSONObject responseObject = null;
		String response = "";
		HttpURLConnection conn = null;
		JSONObject returnResponse = new JSONObject();
		int responseCode = -1;
		try {
			
			String solrURLString = SIJNDIManager.getValue(
					"SOLR_SERVER_COMPLAINTS_URL").trim();
			
			// The general update handler applies a JSON array of documents, including atomic ones
			// whose fields are {"set": value}, and commits in the same request.
			URL solrUrl = new URL(solrURLString + "update?commit=true");
			
			if (solrURLString.startsWith("https")) {
				conn = (HttpsURLConnection) solrUrl.openConnection();
			} else {
				conn = (HttpURLConnection) solrUrl.openConnection();
			}

			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", MediaType.APPLICATION_JSON);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			
			OutputStream outStr = conn.getOutputStream();            
			// The body is written before the status is read on the next lines, because
			// getResponseCode completes the request.
			outStr.write(bodyContent.getBytes(StandardCharsets.UTF_8));
			
			LOG.log(Level.FINE, "Received Response Message from solr");
			responseCode = conn.getResponseCode();	
			
			//Get valid reponse stream from Solr server
			InputStream responseStream = conn.getInputStream();
			//Retrieve the data
			String responseStr = SIUtil.getStringFromInputStream(responseStream);
			//Convert it JSONObject type
			
			responseObject = new JSONObject(responseStr);
			
			// The success wrapper, for example
			// {"solrresponseCode":200,"solrresponse":"{\"responseHeader\":{...}}"}.
			returnResponse.put("solrresponseCode", responseCode);
			returnResponse.put("solrresponse",responseObject.toString());
			
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "IOException while processing Indexing request. Error message:"+e.getMessage(), e);
			
			//Get error stream from Solr server
			InputStream errorStream = conn.getErrorStream();
			if(errorStream != null) {
				try {
					//Retrieve the data
					String responseStr = SIUtil.getStringFromInputStream(errorStream);
					
					responseCode = conn.getResponseCode();	
					//Convert it JSONObject type					
					
					responseObject = new JSONObject(responseStr);
					
				} catch (IOException e1) {
					LOG.log(Level.SEVERE, "Could not process the Error data from Server. Response Code is "+responseCode+". Error message:"+e1.getMessage(), e1);					
					return null;
				}
				// An error status is wrapped just like a success, so the caller has to check that
				// it is 200.
				returnResponse.put("solrresponseCode", responseCode);
				returnResponse.put("solrresponse",responseObject.toString());
				return returnResponse;
			}
			
			// When an IO failure leaves no error body, this method returns null.
			// getIndexedObjectId returns an empty object in the same case.
			return null;
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Exception while processing Request." + e.getMessage(), e);
			return null;
		}
		// Reached only when the try block completes, that is, after a successful exchange with
		// Solr.
		return returnResponse;
	}
	
	/**
	 * REST API to update tags (Category,process, product, othertags) for given complaintID
	 *  @param jsonContent - This will contain complaint Features Details which we get as below
	 *  complaintfeatures {
		 *	id: "137016",
		 *	customerid: 62280620,
		 *	channel: 1,
		 *	livechat: false,
		 *	complaintdate: "2018-05-31 00:00:00",
		 *	customerage: 23,
		 *	gender: 1,
		 *	referenceid: "",
		 *	category: [{
		 *		category: "Customer Escalation/Abusive Language/Verbal Abuse",
		 *		process: "Customer Escalation/Abusive Language/Verbal Abuse"
		 *	}],
		 *	process: [],
		 *	product: ["Customer Feedback - E-Bill"],
		 *	persona: [],
		 *	subchannel: "5",
		 *	geo: [508],
		 *	othertags: []
		 *	}
	 *  
	 *  @return JSONObject representing the server response
	 */
	
	@POST
	@Path("/updatetags")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateComplaintCategoryTag(String jsonContent) {
		LOG.entering(CLASS_NAME, "updateComplaintCategoryTag", "Update category tags for complaint");
		
		
		// Every reply from this endpoint carries a single "message" field, apart from the outer
		// catch, which returns the exception text.
		JSONObject response = new JSONObject();
		try
		{
			
			Long complaintId = 0L;
			// A null or empty body skips all work and ends at the 400 "complaint features are
			// empty" reply at the bottom.
			if(null == jsonContent || jsonContent.isEmpty()) {
				
			}
			else
			{
				// getJSONObject and getJSONArray throw when a key is missing or has the wrong
				// type. All four arrays are therefore required, even if empty, and a missing one
				// leads to the outer catch and a 500.
				JSONObject complaintFeaturesJSON = new JSONObject (jsonContent);
				JSONObject complaintFeatureJSON = complaintFeaturesJSON.getJSONObject("complaintfeatures");
				JSONArray categoryTagsArray = complaintFeatureJSON.getJSONArray("category");
				JSONArray processTagsArray = complaintFeatureJSON.getJSONArray("process");
				JSONArray productTagsArray = complaintFeatureJSON.getJSONArray("product");
				JSONArray otherTagsArray = complaintFeatureJSON.getJSONArray("othertags");
				// The combined entries are later read as objects with optional "category",
				// "process" and "product" strings.
				JSONArray tagsArray = ComplaintsUtil.getFeaturesTagsArray(categoryTagsArray, processTagsArray,
						productTagsArray);
				// optLong returns 0 when "complaintid" is absent or not numeric, so both cases get
				// the 404 below.
				complaintId = complaintFeatureJSON.optLong("complaintid", 0);
				
				String oldTags = null;
				String otherTags = null;
				//Check complaintId is valid or not
				if(complaintId == 0) {
					response.put("message", "complaint id is Invalid");
					return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
							.entity(response.toString()).build();
				}
				
				// try-with-resources closes the connection on every return path in this block.
				// Only updateComplaintTags receives it; the other database calls take no
				// connection argument.
				try (Connection connection = SIDB2Connection.getConnection();) {
					int noOfRowsUpdated = 0;
					//First DB2 update then do Solr update, Revert back to Old tags incase of solr update fails
					//soalr update fails if this complaintId is not found in solr.
					boolean skip = false;
					ComplaintsDBService.getCompliants_byComplaintId(complaintId);
					//Delete all the records from sigt_complaintfeatures for the given complaintId, delete all the tags for this complaintId
					if(tagsArray.length() == 0){
						// An empty combined list deletes every feature row of the complaint.
						// skip=true then bypasses the matching and inserting loops.
						ComplaintFeaturesDBService.deleteComplaintFeature_ByComplaintId(complaintId);
						skip = true;
					}
					if(otherTagsArray.length() !=0) {
						//Update complaint For other tags, in sigt_complaints
						oldTags = ComplaintsDBService.getComplaintTags(complaintId);
						// join gives quoted items, for example ["vip","fraud"] becomes
						// "\"vip\",\"fraud\"". Removing the quotes leaves "vip,fraud".
						otherTags = otherTagsArray.join(",").replaceAll("\"", "");
						int rowsUpdated = ComplaintsDBService.updateComplaintTags(connection, complaintId, otherTags);
						// Zero rows means the complaint row does not exist. The method returns
						// before feature rows or Solr are touched.
						if(rowsUpdated == 0) {
							response.put("message", " complaint id not found");
							return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
									.entity(response.toString()).build();
						}	
					}
					// The stored rows are read before any inserts, so the delete pass compares
					// only against what existed before this request.
					List<ComplaintFeatures> existingFeatures = ComplaintFeaturesDBService.getCompliantFeatures_byComplaintId(complaintId);
					if(!skip) {
						// Delete pass: each stored row whose theme, subtheme and product do not
						// exactly match some requested triple is removed. Example: with stored
						// (A,P1,X) and (C,P3,Z) and requested [(A,P1,X)], only (C,P3,Z) is
						// deleted.
						for(ComplaintFeatures existingFeature: existingFeatures) {
							JSONObject existingFeaturesTags = new JSONObject();
							// Theme maps to category, subtheme to process and product to product.
							// Putting a null value removes the key in org.json, so a null column
							// reads back as "" through optString.
							existingFeaturesTags.put("category", existingFeature.getTheme());
							existingFeaturesTags.put("process", existingFeature.getSubTheme());
							existingFeaturesTags.put("product", existingFeature.getProduct());
							boolean deleteTag = true;
							for(int i = 0; i < tagsArray.length(); i++) {
								// Missing keys compare as "", so an entry without "product"
								// matches a stored row whose product is null or empty.
								String categoryTag = tagsArray.getJSONObject(i).optString("category", "");
								String processTag = tagsArray.getJSONObject(i).optString("process", "");
								String productTag = tagsArray.getJSONObject(i).optString("product", "");
								if((categoryTag.equals(existingFeaturesTags.optString("category", ""))) && 
										(processTag.equals(existingFeaturesTags.optString("process", "")))
										&& (productTag.equals(existingFeaturesTags.optString("product", "")))) {
									deleteTag = false;
									break;
								}}
							if(deleteTag)
							{
								ComplaintFeaturesDBService.deleteComplaintFeature_ByComplaintId_Tags(complaintId,
										existingFeaturesTags.optString("category", ""),
										existingFeaturesTags.optString("process", ""),
										existingFeaturesTags.optString("product", ""));
							}
						}
						//Update the SIGT_ComplaintFeatures
						for(int i = 0; i < tagsArray.length(); i++) {
							String categoryTag = tagsArray.getJSONObject(i).optString("category", "");
							String processTag = tagsArray.getJSONObject(i).optString("process", "");
							String productTag = tagsArray.getJSONObject(i).optString("product", "");
							// For each requested triple, rows already holding that exact triple
							// are fetched. An empty result means a new row is inserted.
							List<ComplaintFeatures> complaintFeatures = ComplaintFeaturesDBService.getComplaintFeatures_By_ComplaintId_Tags(complaintId, categoryTag, processTag, productTag);
							if(complaintFeatures.isEmpty())
							{
								// The new row takes its fields from the request's top level.
								// getLong and getString make channel, complaintid, complaintdate
								// and customerid required, and only the first element of "geo" is
								// used.
								ComplaintFeatures complaintFeature = new ComplaintFeatures();
								complaintFeature.setChannel(complaintFeatureJSON.getLong("channel"));
								complaintFeature.setId(complaintFeatureJSON.getLong("complaintid"));
								complaintFeature.setComplaintDate(SIDBUtil.parseToTimestamp(complaintFeatureJSON.getString("complaintdate")));
								complaintFeature.setCustomerId(complaintFeatureJSON.getLong("customerid"));
								// The default applies only when "referenceid" is absent. The
								// sample's "" stays "".
								complaintFeature.setReferenceId(complaintFeatureJSON.optString("referenceid", "service_created"));
								// optString turns a numeric gender, such as 1, into "1".
								complaintFeature.setGender(complaintFeatureJSON.optString("gender", ""));
								if (complaintFeatureJSON.has("customerage") && !complaintFeatureJSON.isNull("customerage")) {
									// An absent or null age is stored as 0. Larger values are
									// narrowed by the short cast.
									complaintFeature.setCustomerAge((short)complaintFeatureJSON.getInt("customerage"));
								}else {
									complaintFeature.setCustomerAge((short)0);
								}
								complaintFeature.setGeo(complaintFeatureJSON.getJSONArray("geo").getString(0));
								ComplaintFeaturesDBService.insertComplaintFeatureWithNewTags(complaintFeature, categoryTag, processTag, productTag);
							}else {
								for(ComplaintFeatures complaintFeature: complaintFeatures) {
									JSONObject existingFeaturesTags = new JSONObject();
									existingFeaturesTags.put("category", complaintFeature.getTheme());
									existingFeaturesTags.put("process", complaintFeature.getSubTheme());
									existingFeaturesTags.put("product", complaintFeature.getProduct());
									// The row already holds this triple, so it is rewritten with
									// the same old and new values. When no row is updated, the
									// fetched row is inserted again with the triple.
									noOfRowsUpdated = ComplaintFeaturesDBService.updateComplaintFeatureWithNewTags_ByComplaintId_Tags(complaintId, 
											categoryTag, processTag, productTag, existingFeaturesTags.optString("category", ""), 
											existingFeaturesTags.optString("process", ""), existingFeaturesTags.optString("product", ""));
									if(noOfRowsUpdated == 0) {
										ComplaintFeaturesDBService.insertComplaintFeatureWithNewTags(complaintFeature, categoryTag, processTag, productTag);
									}}	
							}
						}}
					// Builds a query for the Solr document whose id_s equals the complaint id, for
					// example "q=id_s:137016&wt=json".
					String solrParams = "q=id_s:<complaintid>&wt=json";
					String updatedsolrParams = solrParams.replaceAll("<complaintid>", complaintId.toString());
					JSONObject SolrResponse = getIndexedObjectId(updatedsolrParams);
					//If we get null then there is an issue with Solr Please check logs
					if(SolrResponse == null) {
						response.put("message", "Solr update issue please check logs, so reverted db2 update tags as well");
						return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
								.entity(response.toString()).build();
					}
					JSONObject solrSearchJSON = new JSONObject(SolrResponse.getString("solrresponse"));
					// The status was stored as an int by getIndexedObjectId, so the cast is
					// needed.
					int responseCode = (int) SolrResponse.get("solrresponseCode")  ;
					//Check HTTP respone code and that the complaint is in Solr, if not then update old tags
					if (responseCode != 200 || solrSearchJSON.getJSONObject("response").getJSONArray("docs").length() == 0) {
						response.put("message", "Solr update issue please check logs, reverted db changes back!");
						if(otherTagsArray.length() != 0) {
							noOfRowsUpdated = ComplaintsDBService.updateComplaintTags(connection, complaintId, oldTags);
							if(noOfRowsUpdated==0) {
								response.put("message", " complaint id not found");
								return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
										.entity(response.toString()).build();
							}
						}
						return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
								.entity(response.toString()).build();
					}
					JSONObject solrSearchResponseJSON = solrSearchJSON.getJSONObject("response");
					JSONArray complaintsDocsArray = solrSearchResponseJSON.getJSONArray("docs");
					
					// The first match's "id" is Solr's document key used by the atomic update, as
					// distinct from the id_s field that was searched.
					JSONObject solrResponseJSON = complaintsDocsArray.getJSONObject(0);
					String solrId = solrResponseJSON.getString("id");
					JSONArray SolrUpdateJSONArray = new JSONArray();
					JSONObject SolrUpdateTagsJSON = new JSONObject();
					JSONObject SolrUpdateTagSetJSON = new JSONObject();
					JSONObject SolrUpdateProductJSON = new JSONObject();
					JSONObject SolrUpdateOtherTagJSON = new JSONObject();

					//Update the Tags with list of category+process
					JSONArray complaintTagsArray = ComplaintsUtil.getComplaintTagsArray(categoryTagsArray, processTagsArray);
					JSONArray solrComplaintTags = new JSONArray();
					for(int i = 0; i < complaintTagsArray.length(); i++) {
						// Each pair becomes "category process", for example
						// {"category":"Billing","process":"Refund"} gives "Billing Refund".
						// getString requires both keys in every entry.
						String categories_tm = complaintTagsArray.getJSONObject(i).getString("category").concat(" ").concat(complaintTagsArray.getJSONObject(i).getString("process"));
						solrComplaintTags.put(categories_tm);
					}
					// Only the first product is sent, or "" when the product array is empty.
					String product_ref = productTagsArray.optString(0, "");
					//Frame Solr Update
					SolrUpdateTagSetJSON.put("set", solrComplaintTags);
					SolrUpdateProductJSON.put("set", product_ref);
					// When othertags was empty, otherTags is null. Putting null removes the key,
					// so this field becomes "tags_s":{}.
					SolrUpdateOtherTagJSON.put("set", otherTags);
					SolrUpdateTagsJSON.put("id", solrId);
					SolrUpdateTagsJSON.put("category_tm", SolrUpdateTagSetJSON);
					SolrUpdateTagsJSON.put("product_ref_s", SolrUpdateProductJSON);
					SolrUpdateTagsJSON.put("tags_s", SolrUpdateOtherTagJSON);
					// The payload looks like [{"id":"...","category_tm":{"set":["Billing
					// Refund"]},"product_ref_s":{"set":"E-Bill"},"tags_s":{"set":"vip,fraud"}}].
					// Each "set" replaces only that field in the stored document.
					SolrUpdateJSONArray.put(SolrUpdateTagsJSON);

					JSONObject SolrUpdResponse = updateIndexDocument(SolrUpdateJSONArray.toString());
					//If we get null then there is an issue with Solr Please check logs, Revert back to previous tag update
					if(SolrUpdResponse == null) {
						if(otherTagsArray.length() != 0) {
							noOfRowsUpdated = ComplaintsDBService.updateComplaintTags(connection, complaintId, oldTags);
							if(noOfRowsUpdated==0) {
								response.put("message", " complaint id not updated in Solr, Reverted DB2 updatetags as well");
								return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
										.entity(response.toString()).build();
							}
						}
						response.put("message", "Solr update issue please check logs, reverted db changes back!");
						return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
								.entity(response.toString()).build();
					}
					int solrresponseCode = (int) SolrUpdResponse.get("solrresponseCode")  ;
					//Check HTTP respone code to see if the Solr update went through
					if (solrresponseCode != 200) {
						response.put("message", "Solr update issue please check logs, db2 update is successfull");
						return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON)
								.entity(response.toString()).build();
					}
					response.put("message", " updated tags for given complaintId in DB2 & Solr Successfully");
					return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).
							entity(response.toString()).build();
				}
				catch (Exception e) {
					// Any failure after parsing, such as a database or JSON error, gives 500
					// "Failed". The connection is closed by try-with-resources before the reply
					// leaves.
					response.put("message", "Failed");
					LOG.log(Level.SEVERE, "Error while updating tags",e );
					return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON)
							.entity(response.toString()).build();
				}
			}
		}
		catch(Exception e) {
			// Catches failures from parsing the body, or from getting the connection. The entity
			// is the exception's toString rather than a JSON object.
			LOG.log(Level.SEVERE, "Error in updateTags",e );
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON)
					.entity(e.toString()).build();
		}
		// Reached only for a null or empty body, because every other path returns inside the try.
		response.put("message", "complaint features are empty");
		return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON)
				.entity(response.toString()).build();
	}
	

}
