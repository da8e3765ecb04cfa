/*
 * Pairs a complaint id with the complaint's text and turns them into a two-key JSONObject through
 * getJSON.
 */
package com.ibm.si.complaints.services.pojo;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * ComplaintTopic object for Complaint Topic feature
 *
 */
public class ComplaintTopic {

	private String complaintText;
	private String complaintId;

	public String getComplaintText() {
		return complaintText;
	}

	public void setComplaintText(String complaintText) {
		this.complaintText = complaintText;
	}

	public String getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(String complaintId) {
		this.complaintId = complaintId;
	}

	/**
	 * Function to get jsonObject for ComplaintTopic object
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("complaintid", getComplaintId());
		// The text is written under complaintnarrative, a name that does not match the field. A
		// null text or id leaves its key out, because org.json's put removes keys for null values.
		jsonObject.put("complaintnarrative", getComplaintText());
		return jsonObject;
	}
}
