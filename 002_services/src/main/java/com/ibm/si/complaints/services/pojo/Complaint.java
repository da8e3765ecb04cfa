/*
 * Carries one complaint record (party, channel type, product, geography, message headers, tags and
 * entities, and a theme with its score) and flattens it into a JSONObject with lower-case keys.
 * Values arrive only through setters. getJSON reads them back and passes the single datetime field
 * through three SIDBUtil helpers, so one Timestamp yields epoch, time and date entries. getJSON
 * declares ParseException, so callers must catch it or pass it on.
 */
package com.ibm.si.complaints.services.pojo;

import com.ibm.sifs.services.common.util.SIDBUtil;

import java.sql.Timestamp;
import java.text.ParseException;

import org.json.JSONObject;

/**
 * Complaint object
 *
 */

public class Complaint {

	private String geo;
	/**
	 * Primitive ids default to 0 when never set, so commtypeid, partyid and complaintid always
	 * appear in the getJSON output, unlike the String and Double fields.
	 */
	private long commTypeId;
	private long partyId;
	private String product;
	private String mentioned;
	private String tags;
	private String entities;
	private String to;
	private String from;
	private String subject;
	private String referenceId;
	private long complaintId;
	private Timestamp datetime;
	/**
	 * Boxed so that a missing score can stay null. org.json's put removes the key for a null
	 * value, so themescore is then left out rather than written as null.
	 */
	private Double themescore;
	private String theme;
	private String source;
    private String process;
	

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public long getCommTypeId() {
		return commTypeId;
	}

	public void setCommTypeId(long commTypeId) {
		this.commTypeId = commTypeId;
	}

	public long getPartyId() {
		return partyId;
	}

	public void setPartyId(long partyId) {
		this.partyId = partyId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getMentioned() {
		return mentioned;
	}

	public void setMentioned(String mentioned) {
		this.mentioned = mentioned;
	}


	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getEntities() {
		return entities;
	}

	public void setEntities(String entities) {
		this.entities = entities;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public long getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(long complaintId) {
		this.complaintId = complaintId;
	}

	public Timestamp getDatetime() {
		return datetime;
	}

	public void setDatetime(Timestamp datetime) {
		this.datetime = datetime;
	}

	public Double getThemescore() {
		return themescore;
	}

	public void setThemescore(Double themescore) {
		this.themescore = themescore;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("geo", getGeo());
		jsonObject.put("commtypeid", getCommTypeId());
		jsonObject.put("partyid", getPartyId());
		jsonObject.put("product", getProduct());
		jsonObject.put("mentioned", getMentioned());
		jsonObject.put("tags", getTags());
		jsonObject.put("entities", getEntities());
		jsonObject.put("to", getTo());
		jsonObject.put("from", getFrom());
		jsonObject.put("subject", getSubject());
		jsonObject.put("referenceid", getReferenceId());
		jsonObject.put("complaintid", getComplaintId());
		// All three date entries come from the same datetime value, so they stay in step. What
		// happens for a null datetime depends on SIDBUtil.
		jsonObject.put("epochtime", SIDBUtil.getEpochTime(getDatetime()));
		jsonObject.put("time", SIDBUtil.formatToTime(getDatetime()));
		jsonObject.put("date",SIDBUtil.formatToDate(getDatetime()));
		jsonObject.put("themescore", getThemescore());
		jsonObject.put("theme", getTheme());
		jsonObject.put("source", getSource());
		return jsonObject;
	}
}
