/*
 * Turns query strings of the form complaint=<id>&tags=<tag,tag> into a complaint id, a tag key and
 * tag values. It also turns category, process and product tag lists into JSON objects or
 * comma-separated strings, using the Process_ and Complaint_ prefixes and the general defaults
 * from ComplaintsConstants. The id is read from the first ampersand segment and the tags from the
 * second. Besides the parsers, it formats a customer percentage and builds a list of ?
 * placeholders, and all methods are static with no state but the logger.
 */
package com.ibm.si.complaints.services.util;

import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides utility methods for Complaints services
 * 
 */
public class ComplaintsUtil {
	private static final String CLASS_NAME = ComplaintsUtil.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	private ComplaintsUtil() {
	}

	/**
	 * Extracts Complaint Id from the Complaint Tag in the format
	 * complaint=&lt;COMPLAINT_ID&gt;
	 * 
	 * @param inputString
	 * @return complaintId, 0 if not present, or null if invalid
	 */
	public static Long getComplaintIdFromString(String inputString) {
		// Starts at 0, so input without an ampersand, or whose first segment has no equals sign,
		// returns 0. Only a malformed first segment gives null, and a null input throws from
		// contains.
		Long complaintId = 0L;
		if (inputString.contains(ComplaintsConstants.AMPERSAND)) {
			String[] data = inputString.split(ComplaintsConstants.AMPERSAND);
			if (data[0].contains(ComplaintsConstants.EQUALTO)) {
				String[] complaintKeyValue = data[0].split(ComplaintsConstants.EQUALTO);
				// For example, complaint=42 splits into complaint and 42 and returns 42.
				// complaint= splits into one part because split drops trailing empty strings, and
				// complaint=abc fails the digit match, so both return null. A digit string beyond
				// the long range makes parseLong throw NumberFormatException.
				if (complaintKeyValue.length == 2 && complaintKeyValue[0].equals(ComplaintsConstants.COMPLAINTTAG)
						&& complaintKeyValue[1].matches(ComplaintsConstants.DIGITREGEX)) {
					complaintId = Long.parseLong(complaintKeyValue[1]);
				} else {
					complaintId = null;
					LOG.log(Level.INFO, "ComplaintId is Invalid!");
				}
			}
		}
		return complaintId;
	}

	/**
	 * Extracts Other Tag Type from the input String in the format tags=&lt;CATEGORY,PROCESS&gt;
	 * 
	 * @param inputString
	 * @return tagType or "empty"
	 */
	public static String getTagTypeFromString(String inputString) {
		// Returns the key, not the value, of the second segment, so complaint=1&tags=A gives tags.
		// The result stays null when there is no ampersand or the second segment lacks an equals
		// sign. It becomes empty when that segment is only tags= or its key lacks tags.
		String tagType = null;
		if (inputString.contains(ComplaintsConstants.AMPERSAND)) {
			// The -1 limit keeps trailing empty parts, so complaint=1& still yields a data[1], an
			// empty string that then fails the equals check. Without the limit, that input would
			// split into one part and data[1] would throw.
			String[] data = inputString.split(ComplaintsConstants.AMPERSAND, -1);
			if (data[1].contains(ComplaintsConstants.EQUALTO)) {
				String[] tagsKeyValue = data[1].split(ComplaintsConstants.EQUALTO);
				if (tagsKeyValue.length == 2 && tagsKeyValue[0].contains(ComplaintsConstants.TAGS)) {
					tagType = tagsKeyValue[0];
				} else {
					tagType = "";
					LOG.log(Level.INFO, "Tags are empty!");
				}
			}
		}
		return tagType;
	}

	/**
	 * Extracts Other Tag Values array from the input String in the format tags=&lt;CATEGORYTAGS,PROCESSTAGS&gt;
	 * 
	 * @param inputString
	 * @return TagsArray of categories and process 
	 */
	public static String[] getTagsArrayFromString(String inputString) {
		// Parses the tag value the same way as getTagsFromString, then splits it on commas, so
		// complaint=1&tags=A,B gives [A, B]. When the value is missing or empty, the result is
		// null rather than an empty array.
		String Tags = null;
		if (inputString.contains(ComplaintsConstants.AMPERSAND)) {
			String[] data = inputString.split(ComplaintsConstants.AMPERSAND, -1);
			if (data[1].contains(ComplaintsConstants.EQUALTO)) {
				String[] tagsKeyValue = data[1].split(ComplaintsConstants.EQUALTO);
				if (tagsKeyValue.length == 2 && tagsKeyValue[0].contains(ComplaintsConstants.TAGS)) {
					Tags = tagsKeyValue[1];
				} else {
					Tags = "";
					LOG.log(Level.INFO, "Tags are empty!");
				}
			}
		}
		String[] TagsArray = null;
		if (Tags != null && !Tags.isEmpty()) {
			// Split drops trailing empty items, so A,B, gives two elements, while the empty middle
			// item in A,,B stays as an empty string.
			TagsArray = new String[Tags.split(ComplaintsConstants.COMMA).length];
			for (int i = 0; i < TagsArray.length; i++) {
				TagsArray[i] = Tags.split(ComplaintsConstants.COMMA)[i];
			}
		}
		return TagsArray;
	}
	
	/**
	 * Extracts Other Tag Values string from the input String in the format tags=&lt;CATEGORYTAGS,PROCESSTAGS&gt;
	 * 
	 * @param inputString
	 * @return Tags
	 */
	public static String getTagsFromString(String inputString){
		// Returns null when there is no second key-value segment and an empty string for tags= or
		// a key lacking tags. Otherwise it returns the raw text after the equals sign. A value
		// that itself contains an equals sign splits into more than two parts and also yields an
		// empty string.
		String Tags = null;
		if (inputString.contains(ComplaintsConstants.AMPERSAND)) {
			String[] data = inputString.split(ComplaintsConstants.AMPERSAND, -1);
			if (data[1].contains(ComplaintsConstants.EQUALTO)) {
				String[] tagsKeyValue = data[1].split(ComplaintsConstants.EQUALTO);
				if (tagsKeyValue.length == 2 && tagsKeyValue[0].contains(ComplaintsConstants.TAGS)) {
					Tags = tagsKeyValue[1];
				} else {
					Tags = "";
					LOG.log(Level.INFO, "Tags are empty!");
				}
			}
		}
		return Tags;
	}
	
	/**
	 * Creates complaint features array in the structure [{"category":CATEGORY1,"process":PROCESS1,"product":PRODUCT1}]
	 * 
	 * @param categoryTagsArray
	 * @param processTagsArray
	 * @param productTagsArray
	 * @return tagsArray
	 */
	public static JSONArray getFeaturesTagsArray(JSONArray categoryTagsArray, JSONArray processTagsArray,
			JSONArray productTagsArray) {
		// Pairs every category with every process. Both branches give the same pairs, and the
		// longer list only decides which one drives the outer loop, and so the order. Only the
		// first product is copied into each object. For example, categories [X, Y] and processes
		// [P] give Complaint_X with Process_P, then Complaint_Y with Process_P. An empty side
		// takes its general default, and when both sides are empty the result is a single
		// all-general object if a product exists, otherwise an empty array.
		LOG.entering(CLASS_NAME, "getFeaturesTagsArray");
		JSONArray tagsArray = new JSONArray();
		if (categoryTagsArray.length() > 0 && categoryTagsArray.length() >= processTagsArray.length()) {
			LOG.log(Level.INFO, "CategoryTags Loop");
			for (int i = 0; i < categoryTagsArray.length(); i++) {
				LOG.log(Level.INFO, "Process: " + categoryTagsArray.getString(i));
				if (processTagsArray.length() > 0) {
					LOG.log(Level.INFO, "ProcessTags: " + processTagsArray.toString());
					for (int j = 0; j < processTagsArray.length(); j++) {
						JSONObject featureTag = new JSONObject();
						LOG.log(Level.INFO, "Process: " + processTagsArray.getString(j));
						featureTag.put(ComplaintsConstants.CATEGORYTAG,
								ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(i)));
						featureTag.put(ComplaintsConstants.PROCESSTAG,
								ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(j)));
						if(productTagsArray.length() > 0){
							featureTag.put(ComplaintsConstants.PRODUCTTAG,productTagsArray.getString(0));
						}
						tagsArray.put(featureTag);
					}
				} else {
					JSONObject featureTag = new JSONObject();
					featureTag.put(ComplaintsConstants.CATEGORYTAG,
							ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(i)));
					featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSGENERAL);
					if(productTagsArray.length() > 0){
						featureTag.put(ComplaintsConstants.PRODUCTTAG,productTagsArray.getString(0));
					}
					tagsArray.put(featureTag);
				}
			}
			return tagsArray;
		} else if (processTagsArray.length() > 0 && categoryTagsArray.length() < processTagsArray.length()) {
			LOG.log(Level.INFO, "ProcessTags Loop");
			for (int i = 0; i < processTagsArray.length(); i++) {
				if (categoryTagsArray.length() > 0) {
					for (int j = 0; j < categoryTagsArray.length(); j++) {
						JSONObject featureTag = new JSONObject();
						featureTag.put(ComplaintsConstants.CATEGORYTAG,
								ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(j)));
						featureTag.put(ComplaintsConstants.PROCESSTAG,
								ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(i)));
						if(productTagsArray.length() > 0){
							featureTag.put(ComplaintsConstants.PRODUCTTAG,productTagsArray.getString(0));
						}
						tagsArray.put(featureTag);
					}
				} else {
					JSONObject featureTag = new JSONObject();
					featureTag.put(ComplaintsConstants.CATEGORYTAG, ComplaintsConstants.COMPLAINTGENERAL);
					featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(i)));
					if(productTagsArray.length() > 0){
						featureTag.put(ComplaintsConstants.PRODUCTTAG,productTagsArray.getString(0));
					}
					tagsArray.put(featureTag);
				}
			}
			return tagsArray;
		} else {
			// Only the case where both lists are empty reaches this point, because a non-empty
			// category list always meets one of the two conditions above.
			if (productTagsArray.length() > 0) {
				LOG.log(Level.INFO, "ProductTags Loop");
				JSONObject featureTag = new JSONObject();
				featureTag.put(ComplaintsConstants.PRODUCTTAG,productTagsArray.getString(0));
				featureTag.put(ComplaintsConstants.CATEGORYTAG, ComplaintsConstants.COMPLAINTGENERAL);
				featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSGENERAL);
				tagsArray.put(featureTag);
			}
		}
		return tagsArray;
	}
	
	/**
	 * Creates complaint tags array in the structure [{"category":CATEGORY1,"process":PROCESS1}]
	 * 
	 * @param categoryTagsArray
	 * @param processTagsArray
	 * @return tagsArray
	 */
	public static JSONArray getComplaintTagsArray(JSONArray categoryTagsArray, JSONArray processTagsArray) {
		// Builds the same category and process pairs as getFeaturesTagsArray, but without a
		// product key. Unlike that method, two empty lists still give one object holding
		// Process_General and Complaint_General, which then skips both branches and reaches the
		// final return.
		LOG.entering(CLASS_NAME, "getComplaintTagsArray");
		JSONArray tagsArray = new JSONArray();
		if (categoryTagsArray.length() == 0 && processTagsArray.length() == 0) {
			JSONObject featureTag = new JSONObject();
			featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSGENERAL);
			featureTag.put(ComplaintsConstants.CATEGORYTAG, ComplaintsConstants.COMPLAINTGENERAL);
			tagsArray.put(featureTag);
		}
		if (categoryTagsArray.length() > 0 && categoryTagsArray.length() >= processTagsArray.length()) {
			LOG.log(Level.INFO, "CategoryTags Loop");
			for (int i = 0; i < categoryTagsArray.length(); i++) {
				LOG.log(Level.INFO, "Process: " + categoryTagsArray.getString(i));
				if (processTagsArray.length() > 0) {
					LOG.log(Level.INFO, "ProcessTags: " + processTagsArray.toString());
					for (int j = 0; j < processTagsArray.length(); j++) {
						JSONObject featureTag = new JSONObject();
						LOG.log(Level.INFO, "Process: " + processTagsArray.getString(j));
						featureTag.put(ComplaintsConstants.CATEGORYTAG,
								ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(i)));
						featureTag.put(ComplaintsConstants.PROCESSTAG,
								ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(j)));
						tagsArray.put(featureTag);
					}
				} else {
					JSONObject featureTag = new JSONObject();
					featureTag.put(ComplaintsConstants.CATEGORYTAG,
							ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(i)));
					featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSGENERAL);
					tagsArray.put(featureTag);
				}
			}
			return tagsArray;
		} else if (processTagsArray.length() > 0 && categoryTagsArray.length() < processTagsArray.length()) {
			LOG.log(Level.INFO, "ProcessTags Loop");
			for (int i = 0; i < processTagsArray.length(); i++) {
				if (categoryTagsArray.length() > 0) {
					for (int j = 0; j < categoryTagsArray.length(); j++) {
						JSONObject featureTag = new JSONObject();
						featureTag.put(ComplaintsConstants.CATEGORYTAG,
								ComplaintsConstants.CATEGORYPREFIX.concat(categoryTagsArray.getString(j)));
						featureTag.put(ComplaintsConstants.PROCESSTAG,
								ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(i)));
						tagsArray.put(featureTag);
					}
				} else {
					JSONObject featureTag = new JSONObject();
					featureTag.put(ComplaintsConstants.CATEGORYTAG, ComplaintsConstants.COMPLAINTGENERAL);
					featureTag.put(ComplaintsConstants.PROCESSTAG, ComplaintsConstants.PROCESSPREFIX.concat(processTagsArray.getString(i)));
					tagsArray.put(featureTag);
				}
			}
		}
		return tagsArray;
	}
	
	/**
	 * @param tagsArray
	 * @param type
	 * @return tags
	 */
	public static String getStringFromTagsJSONArray(JSONArray tagsArray,String type){
		// Joins the non-empty entries into one comma-separated string. Category entries get the
		// Complaint_ prefix, process entries get Process_, and product entries stay as they are,
		// so [A, empty, B] with process gives Process_A,Process_B. The result is null for an empty
		// array, for all-empty entries, or for a type matching none of the three tags.
		String tags = null;
		if (tagsArray.length() > 0) {
			LOG.log(Level.INFO, "getStringFromTagsJSONArray Loop");
			for (int i = 0; i < tagsArray.length(); i++) {
				if(type.equals(ComplaintsConstants.CATEGORYTAG) && !(tagsArray.getString(i)).isEmpty()){
						if(tags == null){
							tags = ComplaintsConstants.CATEGORYPREFIX.concat(tagsArray.getString(i));
						}else{
							tags = tags.concat(ComplaintsConstants.COMMA).concat(ComplaintsConstants.CATEGORYPREFIX.concat(tagsArray.getString(i)));
						}
				}
				if(type.equals(ComplaintsConstants.PROCESSTAG) && !(tagsArray.getString(i)).isEmpty()){
					if(tags == null){
						tags = ComplaintsConstants.PROCESSPREFIX.concat(tagsArray.getString(i));
					}else{
						tags = tags.concat(ComplaintsConstants.COMMA).concat(ComplaintsConstants.PROCESSPREFIX.concat(tagsArray.getString(i)));
					}
				}
				if(type.equals(ComplaintsConstants.PRODUCTTAG) && !(tagsArray.getString(i)).isEmpty()){
					if(tags == null){
						tags = tagsArray.getString(i);
					}else{
						tags = tags.concat(ComplaintsConstants.COMMA).concat(tagsArray.getString(i));
					}
				}
			}
		}
		return tags;
	}
	
	/**
	 * @param customerUniqueCount
	 * @param tagUniqueCount
	 * @return percentageValue
	 */
	public static String getPercentageFromUniqueCount(Long customerUniqueCount, Long tagUniqueCount) {		
		// Multiplying by 100.0 makes the division floating point, so 3 of 8 customers gives 37.5
		// instead of a truncated value. A zero customer count gives an infinite or NaN value
		// instead of throwing, and null counts throw when unboxed.
		float percentageValue = (float)((tagUniqueCount * 100.0) / customerUniqueCount);
	    // Keeps at most three decimals and drops trailing zeros. For example, 2 of 3 is 66.666664
	    // as a float and formats as 66.667, while 50 of 100 formats as 50.
	    DecimalFormat df = new DecimalFormat("###.###");
	    return df.format(percentageValue);
	}
	
	/**
	 * @param length
	 * @return placeHolder
	 */
	public static String getNumberOfPlaceHolders(int length) {
		// Builds one ? per value, separated by commas, for binding that many parameters, so 3
		// gives ?,?,?. A length of zero or less returns the empty string.
		String placeHolder = "";
		for(int i =0; i<length; i++){
			if(placeHolder.isEmpty()){
				placeHolder = "?";
			}else{
				placeHolder = placeHolder.concat(ComplaintsConstants.COMMA).concat("?");
			}
		}
		return placeHolder;
	}
}
