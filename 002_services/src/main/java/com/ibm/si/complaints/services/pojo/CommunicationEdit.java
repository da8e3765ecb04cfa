/*
 * Holds one reviewer's edit to a communication: the reviewer, a numeric review status, an entity
 * JSON object and a last-update time. Setters fill the fields, and getJSON turns them into a
 * JSONObject. getJSON reads the fields as they are at call time, so every setter should run before
 * it.
 */
package com.ibm.si.complaints.services.pojo;

import com.ibm.sifs.services.common.util.SIDBUtil;

import java.sql.Timestamp;
import java.text.ParseException;

import org.json.JSONObject;

/**
 * CommunicationEdit object
 *
 */

public class CommunicationEdit {
	
	private String communicationId;
	private String reviewerId;
	private Long reviewStatus;
	private JSONObject entityJSON;
	private Timestamp lastUpdatedTimestamp;
	
	public String getCommunicationId() {
		return communicationId;
	}
	public void setCommunicationId(String communicationId) {
		this.communicationId = communicationId;
	}
	public String getReviewerId() {
		return reviewerId;
	}
	public void setReviewerId(String reviewerId) {
		this.reviewerId = reviewerId;
	}
	public Long getReviewStatus() {
		return reviewStatus;
	}
	public void setReviewStatus(Long reviewStatus) {
		this.reviewStatus = reviewStatus;
	}
	public JSONObject getEntityJSON() {
		return entityJSON;
	}
	public void setEntityJSON(JSONObject entityJSON) {
		this.entityJSON = entityJSON;
	}
	public Timestamp getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}
	public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}
	
	/**
	 * Function to get jsonObject for CommunicationEdit object
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		// org.json's put removes the key when the value is null, so an unset reviewer, status or
		// entity JSON is left out of the result. The keys keep their exact spellings:
		// communicationId in camel case and the rest in lower case.
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("communicationId", getCommunicationId());
		jsonObject.put("reviewerid", getReviewerId());
		jsonObject.put("reviewstatus", getReviewStatus());
		jsonObject.put("entityjson", getEntityJSON());
		jsonObject.put("lastupdatedtimestamp", SIDBUtil.formatToTimestamp((getLastUpdatedTimestamp())));
		
		return jsonObject;
	}
}
