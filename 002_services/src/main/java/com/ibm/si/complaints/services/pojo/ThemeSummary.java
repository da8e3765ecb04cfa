/*
 * Holds a stored trend summary with its update time and start date, and builds a JSONObject in
 * which the summary, kept as JSON text, becomes a nested object.
 */
package com.ibm.si.complaints.services.pojo;

import com.ibm.sifs.services.common.util.SIDBUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;

import org.json.JSONObject;

/**
 * ThemeSummary object
 *
 */
public class ThemeSummary {

	private String trendSummary;
	private Timestamp updateDateTime;
	private Date startDate;
	
	public String getTrendSummary() {
		return trendSummary;
	}

	public void setTrendSummary(String trendSummary) {
		this.trendSummary = trendSummary;
	}

	public Timestamp getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(Timestamp updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("updatedatetime", SIDBUtil.formatToTimestamp(getUpdateDateTime()));
		jsonObject.put("startdate", SIDBUtil.formatToDate(getStartDate()));
		
		// A null summary leaves trendsummary out. Non-null text is parsed, so it must be a JSON
		// object literal, or the JSONObject constructor throws a JSONException out of getJSON.
		if(getTrendSummary() != null){
			jsonObject.put("trendsummary", new JSONObject(getTrendSummary()));
		}
		return jsonObject;
	}
	
}
