package com.ibm.sifs.services.common.util;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The reply of a service: its HTTP status and a message, as JSON {"message": ...}.
 */
public class ServiceResponse {

	private int status = Response.Status.OK.getStatusCode();
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		json.put("message", message);
		return json;
	}
}
