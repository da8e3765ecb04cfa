/*
 * Serves REST endpoints that manage a review lock and a list of annotations for one communication,
 * all keyed by the communicationid path value. Each write endpoint takes the caller's id from the
 * request attribute "id" and reads the stored review row through CommunicationEditDBService. A
 * missing row counts as unlocked. Only createreviewlock may act on an unlocked communication; the
 * status and annotation endpoints go on only when the caller holds the lock. Annotations are
 * stored as one JSON object with an "annotations" array that is read, changed and written back
 * whole. The Solr lexicon field changes only when the first annotation of an entity type is added
 * or the last one is removed.
 */
package com.ibm.si.complaints.services.resource;

import com.ibm.si.complaints.services.dao.CommunicationEditDBService;
import com.ibm.si.complaints.services.pojo.CommunicationEdit;
import com.ibm.si.complaints.services.util.ComplaintsConstants;
import com.ibm.si.complaints.services.util.SIFSSolrUtil;
import com.ibm.sifs.services.common.util.SIDB2Connection;
import com.ibm.sifs.services.common.util.SIException;
import com.ibm.sifs.services.common.util.ServiceResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The path template binds communicationid for every endpoint below. The class keeps no state apart
 * from its static logger, so each request works only from the database row and its own body.
 */
@Path("/communicationservice/v1/communication/{communicationid}")
public class CommunicationEditServices {

	/**
	 * Passed as the source class to LOG.entering, so each endpoint's entry trace names this
	 * resource.
	 */
	private static final String CLASS_NAME = CommunicationEditServices.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Returns review_lock_created true when the caller ends up holding the lock: by inserting a
	 * new row, by taking over an unlocked row, or because the caller already holds it. The request
	 * body is accepted but never read.
	 */
	@POST
	@Path("/createreviewlock")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createReviewLock(@Context HttpServletRequest request, 
			@PathParam("communicationid") String communicationId, String requestJson)	{
		
		LOG.entering(CLASS_NAME, "createReviewLock");
		
		ServiceResponse response = new ServiceResponse();
		
		try {
			// A null id means the caller has no identity, so the request is refused before the
			// database is touched. Refusals use the same status that ServiceResponse supplies, and
			// only the boolean in the body marks the failure.
			String reviewerIdRequiresLock = (String) request.getAttribute("id");
			
			if(reviewerIdRequiresLock == null)	{
				
				response.setMessage("failed to get user id, cannot get review lock");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_created", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}

			// A null result means no review row exists yet for this communication.
			JSONObject commReviewDetailsObjectFromDB = CommunicationEditDBService.getReviewDetailsForACommunication(SIDB2Connection.getConnection(), communicationId);
			
			if(commReviewDetailsObjectFromDB == null)	{
				
				// The first lock on a communication creates the row, already LOCKED and owned by
				// the caller.
				long updateCommReviewStatus = ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_LOCKED;
				
				CommunicationEditDBService.insertCommEditFeatures(SIDB2Connection.getConnection(),
						communicationId, reviewerIdRequiresLock, updateCommReviewStatus);
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_created", true);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
				
			}
			
			String reviewerIdFromDB = commReviewDetailsObjectFromDB.getString("reviewerid");
			Long revieweStatusFromDB = commReviewDetailsObjectFromDB.getLong("reviewstatus");
			
			// An unlocked row may be claimed by any reviewer. The update writes both the reviewer
			// id and the LOCKED status, so ownership passes to the caller.
			if(revieweStatusFromDB == ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED)	{
				
				Long requiredReviewStatusToBeUpdated = ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_LOCKED;
				
				CommunicationEditDBService.updateReviewStatusReviewerId(SIDB2Connection.getConnection(),
						communicationId, reviewerIdRequiresLock, requiredReviewStatusToBeUpdated);
				
				response.setMessage("lock acquired");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_created", true);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}

			// The UNLOCKED case has already returned, so here only the reviewer comparison
			// decides. For example, stored reviewer "r1" with caller "r2" is refused.
			if(revieweStatusFromDB != ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED &&
					!reviewerIdFromDB.equals(reviewerIdRequiresLock))	{
				
				response.setMessage("communication is already locked by other user");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_created", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}

			// This is reached when the same reviewer already holds the lock, with any stored
			// status other than UNLOCKED. It reports success without writing.
			response.setMessage("lock is already acquired by the same user");
			
			JSONObject responseJSON = response.getJSON();
			
			responseJSON.put("review_lock_created", true);

			return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
					entity(responseJSON.toString()).build();
		}
		catch(SQLException | SIException e)	{
			// Only SQLException and SIException become a 500 response, with the exception text as
			// the body. A JSONException from getString or getLong on the row is not in this list.
			LOG.log(Level.SEVERE, "Error in creating review lock", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.toString()).type(MediaType.APPLICATION_JSON).build();
		}
	}

	
	/**
	 * Writes a status sent by the client, but only when the caller holds the lock. The value is
	 * passed to updateReviewStatus without being checked against the review status constants.
	 */
	@POST
	@Path("/updatereviewstatus")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateReviewStatus(@Context HttpServletRequest request, 
			@PathParam("communicationid") String communicationId, String requestJson)	{
		
		LOG.entering(CLASS_NAME, "updateReviewStatus");
		
		ServiceResponse response = new ServiceResponse();
		
		try {
			String reviewerIdRequiresLock = (String) request.getAttribute("id");
			
			if(reviewerIdRequiresLock == null)	{
				
				response.setMessage("failed to get user id, cannot update review status");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_updated", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			// The body is parsed before the database lookup. A missing or non-numeric reviewstatus
			// throws a JSONException, which the catch below does not list.
			JSONObject jsonObject = new JSONObject(requestJson);
			
			long revieweStatusToBeUpdated = jsonObject.getLong("reviewstatus");
			
			JSONObject commReviewDetailsObjectFromDB = CommunicationEditDBService.getReviewDetailsForACommunication(SIDB2Connection.getConnection(), communicationId);
			
			// A missing row maps to UNLOCKED, so the next branch rejects it. This keeps the null
			// reviewerIdFromDB from ever reaching equals.
			String reviewerIdFromDB = commReviewDetailsObjectFromDB == null ? null : commReviewDetailsObjectFromDB.getString("reviewerid");
			Long revieweStatusFromDB = commReviewDetailsObjectFromDB == null ? ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED : commReviewDetailsObjectFromDB.getLong("reviewstatus");
			
			if(revieweStatusFromDB == ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED)	{
				
				response.setMessage("communication is not locked, review status cannot be updated");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_updated", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			if(revieweStatusFromDB != ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED &&
					!reviewerIdFromDB.equals(reviewerIdRequiresLock))	{
				
				response.setMessage("communication is already locked by other user, hence review status cannot be updated");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("review_lock_updated", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			// Example: stored row {reviewerid "r1", LOCKED}, caller "r1", body {"reviewstatus":
			// 5}. Both checks pass and 5 is passed on. The same body from "r2" stops at the
			// previous branch.
			CommunicationEditDBService.updateReviewStatus(SIDB2Connection.getConnection(),
					communicationId, reviewerIdRequiresLock, revieweStatusToBeUpdated);
			
			response.setMessage("review status updated");
			
			JSONObject responseJSON = response.getJSON();
			
			responseJSON.put("review_lock_updated", true);

			return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
					entity(responseJSON.toString()).build();
		}
		catch(SQLException | SIException e)	{
			LOG.log(Level.SEVERE, "Error in update review status", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.toString()).type(MediaType.APPLICATION_JSON).build();
		}
	}

	
	/**
	 * Adds one annotation for the lock holder and writes it to the database. It then adds the
	 * entity type's name to Solr, but only when no stored annotation already has that type.
	 */
	@POST
	@Path("/createcommunicationannotations")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createCommunicationAnnotations(@Context HttpServletRequest request, 
			@PathParam("communicationid") String communicationId, String requestJson) throws Exception {
		
		LOG.entering(CLASS_NAME, "createCommunicationAnnotations");
		
		ServiceResponse response = new ServiceResponse();
		
		try {
			
			String reviewerIdUpdatingAnnotation = (String) request.getAttribute("id");
			
			if(reviewerIdUpdatingAnnotation == null)	{
				
				response.setMessage("failed to get user id, cannot create annotation");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_created", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			JSONObject jsonObject = new JSONObject(requestJson);
			
			// The entityjson object is stored as sent. It must carry entitytypeid, which the
			// duplicate scan reads and compares as a string.
			JSONObject entityJson = jsonObject.getJSONObject("entityjson");
			
			JSONObject commReviewDetailsObjectFromDB = CommunicationEditDBService.getReviewDetailsForACommunication(SIDB2Connection.getConnection(), communicationId);
			
			String reviewerIdFromDB = commReviewDetailsObjectFromDB == null ? null : commReviewDetailsObjectFromDB.getString("reviewerid");
			Long revieweStatusFromDB = commReviewDetailsObjectFromDB == null ? ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED : commReviewDetailsObjectFromDB.getLong("reviewstatus");
			// Starts true and becomes false once an existing annotation shares the new entity
			// type.
			boolean isLexiconCreatinInSolrRequired = true;
			if(revieweStatusFromDB == ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED)	{
				
				response.setMessage("no lock acquired on communication, annotation can not be created");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_created", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			if(revieweStatusFromDB != ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED &&
					!reviewerIdFromDB.equals(reviewerIdUpdatingAnnotation))	{
				
				response.setMessage("communication is already locked by other user, cannot create annotation");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_created", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			// Null means nothing is stored yet. Otherwise the whole annotations object is changed
			// in memory and written back in one update.
			JSONObject entityJsonObject = CommunicationEditDBService.getExistingAnnotationsOfACommunication(SIDB2Connection.getConnection(), communicationId);
			
			if(entityJsonObject != null)	{
			
				JSONArray annotationsArray = entityJsonObject.getJSONArray("annotations");
				String entityTypeId =  entityJson.getString("entitytypeid");
				// The scan compares only entitytypeid. For example, existing types ["3","5"] with
				// a new type "3" clear the flag, so Solr is not called. A new type "7" leaves the
				// flag true.
				for (int i=0; i < annotationsArray.length(); i++) {
					JSONObject individualAnnotationObject = annotationsArray.getJSONObject(i);
					String individualAnnotationObjectEntityTypeID = individualAnnotationObject.getString("entitytypeid");
					if(individualAnnotationObjectEntityTypeID.equals(entityTypeId)){
						isLexiconCreatinInSolrRequired =false;
					}
				}	
				// The new annotation is appended whether or not it matches. Sending the same
				// annotation twice stores it twice.
				annotationsArray.put(entityJson);
				
				entityJsonObject.put("annotations", annotationsArray);
				
			}
			else	{
				// The first annotation builds the structure {"annotations":[entityJson]} that
				// later reads expect.
				entityJsonObject = new JSONObject();
				
				JSONArray annotationsArray = new JSONArray();
				
				annotationsArray.put(entityJson);
				
				entityJsonObject.put("annotations", annotationsArray);	
			}
			
			
			// The database is written before Solr. If the lexicon update then throws, the
			// annotation is already stored. Exceptions outside the catch list leave the method
			// through its throws clause.
			CommunicationEditDBService.updateCommEditFeatures(SIDB2Connection.getConnection(),
					communicationId, reviewerIdUpdatingAnnotation, entityJsonObject.toString());
			
			if(isLexiconCreatinInSolrRequired){
				createLexiconInSolr(communicationId, entityJson, request);
			}
			
			response.setMessage("annotation created");
			
			JSONObject responseJSON = response.getJSON();
			
			responseJSON.put("annotation_created", true);

			return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
					entity(responseJSON.toString()).build();
		}
		catch(SQLException | SIException | IOException e)	{
			LOG.log(Level.SEVERE, "Error in create communication annotations", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.toString()).type(MediaType.APPLICATION_JSON).build();
		}
	}
	
	/**
	 * Read-only: there is no user id or lock check. The "communication" field holds either the
	 * edit object's JSON or a plain message string.
	 */
	@GET
	@Path("/getallcommunicationedits")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllEditsOfACommunication(@PathParam("communicationid") String communicationId) {
		
		LOG.entering(CLASS_NAME, "getAllEditsOfACommunication");
		
		try {	
			
			CommunicationEdit commEditObject =
					CommunicationEditDBService.getAllEditsOfACommunication(SIDB2Connection.getConnection(), communicationId);
			
			JSONObject responseObject = new JSONObject();
			if(commEditObject == null)	{
				
				LOG.log(Level.WARNING, "Couldn't find the communication details for given communication id");
				
				// Not-found still returns 200 OK. Clients can tell it apart from a result only by
				// the field being a string rather than an object.
				responseObject.put("communication", "no communication details found");
				
			}	else	{
				
				responseObject.put("communication", commEditObject.getJSON());
				
			}
			
			LOG.log(Level.FINE, "Response for getAllEditsOfACommunication: " + responseObject);
			
			return Response.status(Response.Status.OK).type(
					MediaType.APPLICATION_JSON).entity(responseObject.toString()).build();
		
		} catch (SQLException | SIException | IOException | ParseException e) {
			LOG.log(Level.SEVERE, "Error in get all edits of a communication", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.toString()).type(MediaType.APPLICATION_JSON).build();
		}

	}
	
	/**
	 * Removes every stored annotation that matches both the entity type id and the text. It writes
	 * the remaining list back and drops the type from the Solr lexicon once no annotation of that
	 * type remains.
	 */
	@DELETE
	@Path("/removecommunicationannotations")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeCommunicationAnnotations(@Context HttpServletRequest request, 
			@PathParam("communicationid") String communicationId, String requestJson) throws Exception {
		
		LOG.entering(CLASS_NAME, "removeCommunicationAnnotations");
		
		ServiceResponse response = new ServiceResponse();
		
		try {
			
			String reviewerIdUpdatingAnnotation = (String) request.getAttribute("id");
			
			if(reviewerIdUpdatingAnnotation == null)	{
				
				response.setMessage("failed to get user id, cannot remove annotation");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_removed", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			JSONObject jsonObject = new JSONObject(requestJson);
			
			JSONObject entityJson = jsonObject.getJSONObject("entityjson");
			
			// Removal matches on type id and text together, but the Solr decision below looks at
			// the type id alone.
			String entityTypeId =  entityJson.getString("entitytypeid");
			
			String entityTypeText =  entityJson.getString("entitytext");
			
			JSONObject commReviewDetailsObjectFromDB = CommunicationEditDBService.getReviewDetailsForACommunication(SIDB2Connection.getConnection(), communicationId);
			
			String reviewerIdFromDB = commReviewDetailsObjectFromDB == null ? null : commReviewDetailsObjectFromDB.getString("reviewerid");
			Long revieweStatusFromDB = commReviewDetailsObjectFromDB == null ? ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED : commReviewDetailsObjectFromDB.getLong("reviewstatus");
			boolean isLexiconRemovalFromSolrRequired = true;
			if(revieweStatusFromDB == ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED)	{
				
				response.setMessage("no lock acquired on communication, annotation can not be removed");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_removed", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			if(revieweStatusFromDB != ComplaintsConstants.COMMUNICATION_REVIEW_STATUS_UNLOCKED &&
					!reviewerIdFromDB.equals(reviewerIdUpdatingAnnotation))	{
				
				response.setMessage("communication is already locked by other user, cannot remove annotation");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_removed", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			JSONObject entityJsonObject = CommunicationEditDBService.getExistingAnnotationsOfACommunication(SIDB2Connection.getConnection(), communicationId);
			
			// With nothing stored, the request is refused before any write.
			if(entityJsonObject == null)	{
				
				response.setMessage("no annotations found for the removal");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_removed", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			JSONArray annotationsArray = entityJsonObject.getJSONArray("annotations");
			boolean noAnnotationFound = true;
			
			// Example: stored [{3,"x"},{3,"x"},{5,"y"}] with a request for type 3 and text "x". At
			// i=0 the first entry is removed and i returns to 0, where the second entry has
			// shifted and is also removed. Then {5,"y"} is checked, so [{5,"y"}] remains.
			for (int i=0; i < annotationsArray.length(); i++) {
				JSONObject individualAnnotationObject = annotationsArray.getJSONObject(i);
				String individualAnnotationObjectEntityTypeID = individualAnnotationObject.getString("entitytypeid");
				String individualAnnotationObjectEntityText = individualAnnotationObject.getString("entitytext");
				if(individualAnnotationObjectEntityTypeID.equals(entityTypeId) && individualAnnotationObjectEntityText.equals(entityTypeText))	{
					noAnnotationFound = false;
					
					annotationsArray.remove(i);
					// remove(i) shifts later entries left. Stepping back makes the loop look again
					// at the entry now at index i instead of skipping it.
					i--;
				}
				
			}
			//Check for lexicon removal
		for (int i=0; i < annotationsArray.length(); i++) {
			// This runs on the array after removal. An annotation of the same type with different
			// text keeps the lexicon entry in Solr.
			JSONObject individualAnnotationObject = annotationsArray.getJSONObject(i);
			String individualAnnotationObjectEntityTypeID = individualAnnotationObject.getString("entitytypeid");
			if(individualAnnotationObjectEntityTypeID.equals(entityTypeId)){
				isLexiconRemovalFromSolrRequired =false;
			}
		}	
			// With no match, the method returns before any write, so neither the database nor Solr
			// changes.
			if(noAnnotationFound)	{
				
				response.setMessage("no annotations found for the removal");
				
				JSONObject responseJSON = response.getJSON();
				
				responseJSON.put("annotation_removed", false);
				
				return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
						entity(responseJSON.toString()).build();
			}
			
			entityJsonObject.put("annotations", annotationsArray);
			
			// The trimmed list is written back even when it is now empty. The Solr removal comes
			// after the database write.
			CommunicationEditDBService.updateCommEditFeatures(SIDB2Connection.getConnection(),
					communicationId, reviewerIdUpdatingAnnotation, entityJsonObject.toString());
			
			if(isLexiconRemovalFromSolrRequired){
				removeLexiconFromSolr(communicationId, entityJson, request);
			}
			
			response.setMessage("annotation removed");
			
			JSONObject responseJSON = response.getJSON();
			
			responseJSON.put("annotation_removed", true);

			return Response.status(response.getStatus()).type(MediaType.APPLICATION_JSON).
					entity(responseJSON.toString()).build();
		}
		catch(SQLException | SIException | IOException e)	{
			LOG.log(Level.SEVERE, "Error in remove communication annotations", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.toString()).type(MediaType.APPLICATION_JSON).build();
		}
	}
	
	/*helper method */
	
	private String getEntityType(JSONObject entityJsonObj, HttpServletRequest request) throws SIException{
		// Reads entitytypeid as a long and looks up its name through CommunicationEditDBService.
		// Any failure is wrapped in an SIException naming the id. If the read itself failed, the
		// message shows 0.
		String entityType = null;
		long entityTypeId =0;
		try{		
			entityTypeId = entityJsonObj.getLong("entitytypeid");
			 entityType = CommunicationEditDBService.getEntityTypeName(entityTypeId,request);
			return  entityType;
		}
		catch(Exception ex){
			throw new SIException("entity type is not found for entityid: "+entityTypeId,ex);
		}
	}
	/**
	 * Sends {"commid": id, "lexicon_ss": type name} to SIFSSolrUtil.removeLexiconsInSolr. The name
	 * lookup runs first, so a failed lookup stops the call before Solr is reached.
	 */
	private void removeLexiconFromSolr(String communicationId,JSONObject entityJson, HttpServletRequest request) throws Exception{
		LOG.log(Level.FINE, "Starting Solr Update for lexicon removal");
		JSONObject jsonObjectSolr = new JSONObject();
		
		jsonObjectSolr.put("commid", communicationId);
		
		String entityType =  getEntityType(entityJson,request);
		
		jsonObjectSolr.put("lexicon_ss", entityType);
					
		String solrUpdationJSON = jsonObjectSolr.toString();
		
		LOG.log(Level.FINE, "JSON for lexocon updation:" + solrUpdationJSON);
		
		SIFSSolrUtil.removeLexiconsInSolr(solrUpdationJSON);
		
		LOG.log(Level.FINE, "Completed Solr Update for lexicon removal");
		
	}
	
	/**
	 * Builds the same payload as the removal helper but passes it to updateLexiconsInSolr. The
	 * create endpoint calls it only for the first annotation of an entity type.
	 */
	private void createLexiconInSolr(String communicationId,JSONObject entityJson, HttpServletRequest request) throws Exception{
		
		LOG.log(Level.FINE, "Starting Solr Update for lexicon");
		JSONObject jsonObjectSolr = new JSONObject();
		
		jsonObjectSolr.put("commid", communicationId);
		
		String entityType =  getEntityType(entityJson,request);
		
		jsonObjectSolr.put("lexicon_ss", entityType);
					
		String solrUpdationJSON = jsonObjectSolr.toString();
		
		LOG.log(Level.FINE, "JSON for lexocon updation:" + solrUpdationJSON);
		
		SIFSSolrUtil.updateLexiconsInSolr(solrUpdationJSON);
		
		LOG.log(Level.FINE, "Completed Solr Update for lexicon");
	}
}
