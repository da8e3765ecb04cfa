/*
 * Describes one detected complaint trend (geography, product, theme, attributes, complaint count,
 * risk score and level, start date, time period, trend type, description and id) and converts it
 * to a JSONObject. Setters fill the fields, and getJSON reads them once. getJSON formats the two
 * date values through SIDBUtil: the update time as a timestamp and the start date as a date.
 */
package com.ibm.si.complaints.services.pojo;

import com.ibm.sifs.services.common.util.SIDBUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;

import org.json.JSONObject;

/**
 * ComplaintTrends object
 *
 */
public class ComplaintTrends {

	private String geo;
	private String product;
	private String trendAttributes;
	/**
	 * Stored and written as a String, so complaintcount reaches readers as text rather than as a
	 * number.
	 */
	private String complaintCount;
	/**
	 * A primitive float, so riskscore is always written and reads 0.0 when never set. The risk
	 * field below holds the textual level, which is written under the key risklevel.
	 */
	private float riskScore;
	private Timestamp updateDateTime;
	private Date trendStartDate;
	private int timePeriod;
	private long trendTypeId;
	private String description;
	/**
	 * The capitalised name is internal only. getTrendId and setTrendId read and write it, and the
	 * output key is trendid.
	 */
	private String TrendId;
	private String theme;
	private String risk;

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}
	
	public String getRisk() {
		return risk;
	}

	public void setRisk(String risk) {
		this.risk = risk;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getTrendAttributes() {
		return trendAttributes;
	}

	public void setTrendAttributes(String trendAttributes) {
		this.trendAttributes = trendAttributes;
	}

	public String getComplaintCount() {
		return complaintCount;
	}

	public void setComplaintCount(String complaintCount) {
		this.complaintCount = complaintCount;
	}

	public float getRiskScore() {
		return riskScore;
	}

	public void setRiskScore(float riskScore) {
		this.riskScore = riskScore;
	}

	public Timestamp getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(Timestamp updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

	public Date getTrendStartDate() {
		return trendStartDate;
	}

	public void setTrendStartDate(Date trendStartDate) {
		this.trendStartDate = trendStartDate;
	}

	public int getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public long getTrendTypeId() {
		return trendTypeId;
	}

	public void setTrendTypeId(long trendTypeId) {
		this.trendTypeId = trendTypeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTrendId() {
		return TrendId;
	}

	public void setTrendId(String trendId) {
		TrendId = trendId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("geo", getGeo());
		jsonObject.put("product", getProduct());
		jsonObject.put("trendattributes", getTrendAttributes());
		jsonObject.put("complaintcount", getComplaintCount());
		jsonObject.put("riskscore", getRiskScore());
		// updateDateTime goes through formatToTimestamp and the java.sql.Date start date through
		// formatToDate, giving two differently formatted date entries.
		jsonObject.put("updatedatetime", SIDBUtil.formatToTimestamp(getUpdateDateTime()));
		jsonObject.put("trendstartdate", SIDBUtil.formatToDate(getTrendStartDate()));
		jsonObject.put("timeperiod", getTimePeriod());
		jsonObject.put("trendtypeid", getTrendTypeId());
		jsonObject.put("description", getDescription());
		jsonObject.put("theme", getTheme());
		jsonObject.put("risklevel", getRisk());
		jsonObject.put("trendid",getTrendId());
		return jsonObject;
	}
}
