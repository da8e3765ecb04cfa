/*
 * Carries the classification result for one candidate complaint. It holds whether the text is a
 * complaint, customer demographics, channel, theme and product with their sub-levels and reference
 * values, confidence scores, the raw NLU and tone analyzer responses, and keywords. Callers fill
 * it through setters and then call getJSON, which writes every field under a lower-case key into
 * one flat JSONObject. Only complaintDate is transformed, into an epoch value through SIDBUtil.
 * Every other field is copied as held.
 */
package com.ibm.si.complaints.services.pojo;

import com.ibm.sifs.services.common.util.SIDBUtil;

import java.sql.Timestamp;
import java.text.ParseException;

import org.json.JSONObject;

/**
 * ComplaintFeatures object for Complaints feature
 *
 */
public class ComplaintFeatures {

	/**
	 * Held as a String rather than a boolean and written unchanged under iscomplaint, so readers
	 * see whatever text the setter received.
	 */
	private String isComplaint;
	private long id;
	private String referenceId;
	private Timestamp complaintDate;
	private long channel;
	private long customerId;
	/**
	 * A boxed Short, so an unknown age can be null, and org.json's put then drops the customerage
	 * key. The primitive id, channel and customerId always appear, as 0 when unset.
	 */
	private Short customerAge;
	private String gender;
	private String race;
	private String theme;
	private String subTheme;
	private String product;
	private String subProduct;
	private String geo;
	/**
	 * Both scores are boxed Doubles. org.json's put rejects NaN and infinite numbers with a
	 * JSONException, so a non-finite score makes getJSON fail instead of writing the value.
	 */
	private Double themeConfidenceScore;
	private Double complaintConfidenceScore;
	/**
	 * The NLU and tone analyzer responses are kept as raw text and written as JSON strings, not
	 * parsed into nested objects, so readers must parse them.
	 */
	private String nluResponse;
	private String toneAnalyzerResponse;
	/**
	 * The Ref fields sit beside product, sub-product and geo and are written under their own keys
	 * (productref, subproductref, georef), so both values reach the output side by side.
	 */
	private String productRef;
	private String subProductRef;
	private String geoRef;
	private String source;
	private String keywords;

	public String getIsComplaint() {
		return isComplaint;
	}

	public void setIsComplaint(String isComplaint) {
		this.isComplaint = isComplaint;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public Timestamp getComplaintDate() {
		return complaintDate;
	}

	public void setComplaintDate(Timestamp complaintDate) {
		this.complaintDate = complaintDate;
	}

	public long getChannel() {
		return channel;
	}

	public void setChannel(long channel) {
		this.channel = channel;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public Short getCustomerAge() {
		return customerAge;
	}

	public void setCustomerAge(Short customerAge) {
		this.customerAge = customerAge;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getSubTheme() {
		return subTheme;
	}

	public void setSubTheme(String subTheme) {
		this.subTheme = subTheme;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSubProduct() {
		return subProduct;
	}

	public void setSubProduct(String subProduct) {
		this.subProduct = subProduct;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public String getNluResponse() {
		return nluResponse;
	}

	public void setNluResponse(String nluResponse) {
		this.nluResponse = nluResponse;
	}

	public String getToneAnalyzerResponse() {
		return toneAnalyzerResponse;
	}

	public void setToneAnalyzerResponse(String toneAnalyzerResponse) {
		this.toneAnalyzerResponse = toneAnalyzerResponse;
	}

	public String getProductRef() {
		return productRef;
	}

	public void setProductRef(String productRef) {
		this.productRef = productRef;
	}

	public String getSubProductRef() {
		return subProductRef;
	}

	public void setSubProductRef(String subProductRef) {
		this.subProductRef = subProductRef;
	}

	public String getGeoRef() {
		return geoRef;
	}

	public void setGeoRef(String geoRef) {
		this.geoRef = geoRef;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Double getThemeConfidenceScore() {
		return themeConfidenceScore;
	}

	public void setThemeConfidenceScore(Double themeConfidenceScore) {
		this.themeConfidenceScore = themeConfidenceScore;
	}

	public Double getComplaintConfidenceScore() {
		return complaintConfidenceScore;
	}

	public void setComplaintConfidenceScore(Double complaintConfidenceScore) {
		this.complaintConfidenceScore = complaintConfidenceScore;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getJSON() throws ParseException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("iscomplaint", getIsComplaint());
		jsonObject.put("id", getId());
		jsonObject.put("referenceid", getReferenceId());
		// Complaint also writes time and date entries, but here only the epoch form of
		// complaintDate is written.
		jsonObject.put("complaintdate", SIDBUtil.getEpochTime(getComplaintDate()));
		jsonObject.put("channel", getChannel());
		jsonObject.put("customerid", getCustomerId());
		jsonObject.put("customerage", getCustomerAge());
		jsonObject.put("gender", getGender());
		jsonObject.put("race", getRace());
		jsonObject.put("theme", getTheme());
		jsonObject.put("subtheme", getSubTheme());
		jsonObject.put("product", getProduct());
		jsonObject.put("subproduct", getSubProduct());
		jsonObject.put("geo", getGeo());
		jsonObject.put("themeconfidencescore", getThemeConfidenceScore());
		jsonObject.put("complaintconfidencescore", getComplaintConfidenceScore());
		jsonObject.put("nluresponse", getNluResponse());
		jsonObject.put("toneanalyzerresponse", getToneAnalyzerResponse());
		jsonObject.put("productref", getProductRef());
		jsonObject.put("subproductref", getSubProductRef());
		jsonObject.put("georef", getGeoRef());
		jsonObject.put("source", getSource());
		jsonObject.put("keywords", getKeywords());
		return jsonObject;
	}
}
