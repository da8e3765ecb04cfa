/*
 * Gathers the string keys shared by the complaints services: JSON attribute names for requests and
 * responses, Solr response and field names, the separators, tags and prefixes used to parse query
 * strings and build tag objects, review lock statuses and event names, and lexicon keys. Every
 * member is a public static final constant that callers read directly, and the private constructor
 * keeps the class from being instantiated. Several differently named constants hold the same
 * value, so editing one of them leaves the others unchanged.
 */
package com.ibm.si.complaints.services.util;

/**
 * 
 * Holds constants used across the different classes of Complaints services
 *
 */
public class ComplaintsConstants {
	
	//Starts - JSON ATTRIBUTES
	public static final String NA = "n/a";
	
	/**
	 * Request and response keys are lower case with no separators, and any change here must match
	 * the JSON that clients send and expect.
	 */
	public static final String START_DATE = "startdate";
	public static final String END_DATE = "enddate";
	public static final String GEO = "geo";
	public static final String COMM_TYPE_ID = "commtypeid";
	public static final String PARTY_ID = "partyid";
	public static final String PRODUCT = "product";
	public static final String MENTIONED = "mentioned";
	
	/**
	 * ComplaintsUtil also checks that this text appears inside the key of the second query-string
	 * segment. The check looks for it anywhere in the key, so a key such as othertags passes as
	 * well.
	 */
	public static final String TAGS = "tags";
	
	public static final String ENTITIES = "entities";
	public static final String TO = "to";
	public static final String FROM = "from";
	public static final String SUBJECT = "subject";
	/**
	 * Holds the same value as REFERENCEID further down.
	 */
	public static final String REFERENCE_ID = "referenceid";
	
	
	/**
	 * Holds the same value as COMPLAINTID in the query Url section.
	 */
	public static final String COMPLAINT_ID = "complaintid";	
	public static final String THEMESCORE = "themescore";
		
	public static final String TREND_ATTRIBUTES="trendattributes";
	/**
	 * COMPLIANT_COUNT below holds this same value.
	 */
	public static final String COMPLAINT_COUNT= "complaintcount";
	public static final String RISK_SCORE="riskscore";
	public static final String TREND_START_DATE= "trendstartdate";
	
	public static final String TIME_PERIOD ="timeperiod";
	
	public static final String TREND_TYPE_ID ="trendtypeid";
	public static final String DESCRIPTION="description";
	
	public static final String THEME="theme";
	public static final String COMPLIANT_COUNT="complaintcount";
	public static final String UPDATE_DATE_TIME="updatedatetime";
	
	public static final String COMPLAINT_TRENDS="complainttrends";
	public static final String DATES="dates";
	public static final String DATE="date";
	public static final String ACTUAL_COUNT="actualcount";
	public static final String SMOOTH_COUNT="smoothcount";
	
	/**
	 * These keys begin with a digit, so no Java field or bean property can share their exact name;
	 * they can only be used as string keys.
	 */
	public static final String SEVEN_DAYAVG="7dayavg";
	public static final String THIRTY_DAYAVG="30dayavg";
	public static final String SIXTY_DAYAVG="60dayavg";
	public static final String NINTY_DAYAVG="90dayavg";
	/**
	 * EARLYTREND and SMOOTHCOUNT further down hold the same values as EARLY_TREND and
	 * SMOOTH_COUNT.
	 */
	public static final String EARLY_TREND="earlytrend";
	public static final String NAME="name";
	public static final String VALUE="value";
	public static final String COMPLAINTS="complaints";
	public static final String TRENDING_TOPICS="trendingtopics";
	public static final String TYPE="type";
	
	public static final String SCORE="score";
	
	public static final String NOOFCOMPLAINTS="numberofcomplaints";
	public static final String DIRECTION	= "direction";
	
	public static final String CHANNELS = "channels";
	/**
	 * MAXAGE and MINAGE are the lower-case keys, while MAXAGECAPS and MAXAGE_CAPS below hold the
	 * upper-case forms with an underscore.
	 */
	public static final String MAXAGE	= "maxage";
	public static final String MINAGE	= "minage";
	public static final String MAXINCOME = "maxincome";
	public static final String MININCOME = "minincome";
	
	public static final String RACE ="race";

	
	public static final String TRENDINGLAST7DAYS ="trendinglast7days";	
	public static final String TRENDINGLAST30DAYS ="trendinglast30days";
	public static final String TRENDINGLAST60DAYS ="trendinglast60days";
	public static final String TRENDINGLAST90DAYS ="trendinglast90days";
	
	public static final String THEMEDETAILS= "themedetails";
	
	public static final String TOTALCOMPLAINTS ="totalcomplaints";
	public static final String TOPGEOGRAPHY="topgeography";
	public static final String TRENDID="trendid";
	public static final String TRENDSTART="trendstart";
	
	public static final String SOURCES="sources";
	public static final String COMPLAINTSCOUNT="complaintscount";

	public static final String TRENDANALYSIS = "trendanalysis";
	public static final String EARLYTREND = "earlytrend";
	public static final String SMOOTHCOUNT = "smoothcount";
	
	public static final String ID = "id";
	public static final String COUNT = "count";
	public static final String PROCESS = "process";
	
	public static final String PARTYNAME = "partyname";
	public static final String AGE = "age";
	public static final String COMPLAINTCATEGORY = "complaintcategory";
	public static final String CUSTOMERINFO = "customerinfo";
	public static final String WEIGHT = "weight";
	public static final String INVOLVEDEMPLOYEE ="involvedemployee";
	public static final String COMPLAINTDETAILS ="complaintdetails";
	public static final String EVIDENCEDETAILS ="evidencedetails";
	public static final String COMPLAINT = "complaint";
	
	public static final String CONTENT = "content";
	
	/**
	 * Unlike the other keys, this one contains an underscore and the three after it are upper
	 * case, so each must be matched exactly as written.
	 */
	public static final String BIRTHYEAR = "birth_year";
	public static final String GEOCAPS = "GEO";
	/**
	 * MAXAGE_CAPS and MINAGE_CAPS below hold these same values.
	 */
	public static final String MAXAGECAPS = "MAX_AGE";
	public static final String MINAGECAPS = "MIN_AGE";
	
	public static final String ALL = "all";
	
	//ENDS - JSON ATTRIBUTES
	
	//STARTS - CONSTANTS FOR SOLR RESPONSE PARSING
	public static final String RESPONSE = "response";
	/**
	 * RESPONSE and DOCS form the nested path to the document list in a Solr JSON response:
	 * response first, then docs inside it.
	 */
	public static final String DOCS = "docs";
	public static final String SET = "set";
	public static final String TAGS_S = "tags_s";
	
	public static final String SOLRRESPONSECODE = "solrresponseCode";
	public static final String SOLRRESPONSE = "solrresponse";
	
	//ENDS - CONSTANTS FOR SOLR RESPONSE PARSING
	
	public static final String THEMESUMMARY ="themesummary";
	public static final String TRENDSUMMARY ="trendsummary";
	
	public static final String PROCESS_CAPS = "PROCESS";

	public static final String RISK_LEVEL="risklevel";	
	public static final String MAXAGE_CAPS="MAX_AGE";
	public static final String MINAGE_CAPS="MIN_AGE";
	public static final String SOURCE = "source";
	public static final String AGEGROUP = "agegroup";
	public static final String ISCOMPLAINT = "iscomplaint";
	public static final String REFERENCEID = "referenceid";
	public static final String COMPLAINTDATE = "complaintdate";
	public static final String CHANNEL = "channel";
	public static final String CUSTOMERID = "customerid";
	public static final String CUSTOMERAGE = "customerage";
	public static final String GENDER = "gender";
	public static final String SUBTHEME = "subtheme";
	public static final String SUBPRODUCT = "subproduct";
	public static final String THEMECONFIDENCESCORE = "themeconfidencescore";
	public static final String COMPLAINTCONFIDENCESCORE = "complaintconfidencescore";
	public static final String NLURESPONSE = "nluresponse";
	public static final String TONEANALYZERRESPONSE = "toneanalyzerresponse";
	public static final String PRODUCTREF = "productref";
	public static final String SUBPRODUCTREF = "subproductref";
	public static final String GEOREF = "georef";
	public static final String KEYWORDS = "keywords";
		
	//STARTS - Constants to be used in query Url
	public static final String COMPLAINTTAG = "complaint";
	public static final String CATEGORYTAG = "category";
	public static final String PROCESSTAG = "process";
	public static final String PRODUCTTAG = "product";
	/**
	 * Matches zero or more digits, so an empty id would also match. ComplaintsUtil rejects
	 * complaint= only because splitting it leaves one part rather than two.
	 */
	public static final String DIGITREGEX = "\\d*";
	
	/**
	 * These separators are passed to String.split, which treats its argument as a regular
	 * expression. None of the three is a regex metacharacter, so each splits literally; a value
	 * such as | or . would change the parsing.
	 */
	public static final String EQUALTO = "=";
	public static final String AMPERSAND = "&";
	public static final String COMMA = ",";
	/**
	 * Defaults written when a complaint has no process tags or no category tags. They already
	 * carry the prefixes that ComplaintsUtil adds to real tags.
	 */
	public static final String PROCESSGENERAL = "Process_General";
	public static final String COMPLAINTGENERAL = "Complaint_General";
	
	public static final String COMPLAINTFEATURES = "complaintfeatures";
	public static final String COMPLAINTTAGS = "complainttags";
	public static final String OTHERTAGS = "othertags";
	
	/**
	 * Same value as COMPLAINT_ID above.
	 */
	public static final String COMPLAINTID = "complaintid";
	public static final String COMPLAINTIDS = "complaintids";
	public static final String COMPLAINTTEXT = "complaintnarrative";
	public static final String COMPLAINTTOPIC = "complaintttopic";
	
	//Ends - Constants to be used in query Url
	
	public static final String PROCESSPREFIX = "Process_";
	public static final String CATEGORYPREFIX = "Complaint_";
	
	public static final String SOLRCATEGORYKEY = "category_tm";
	public static final String SOLRPRODUCTKEY = "product_ref_s";
	
	
	//COMPLAINT INSIGHTS
	public static final String COMPLAINTINSIGHTS = "complaintinsights";
	public static final String UNIQUECOUNT = "uniquecount";
	public static final String PERCENTAGE = "percentage";
	/**
	 * Starts with a space, so appending it to a formatted number such as 37.5 gives 37.5 %.
	 */
	public static final String PERCENTILE = " %";
	public static final String TOTALCUSTOMERS = "totalcustomers";
		
	//REVIEW COMPLAINTS	
	public static final String REVIEWER_ID = "reviewerid";
	public static final String REVIEW_STATUS = "reviewstatus";
	public static final String ENTITY_JSON = "entityjson";
	public static final String ENTITY_ANNOTATIONS = "annotations";
	
	/**
	 * These review status codes are Long objects, so compare them with equals, because == on boxed
	 * values tests identity.
	 */
	public static final Long COMMUNICATION_REVIEW_STATUS_LOCKED = 0L;
	public static final Long COMMUNICATION_REVIEW_STATUS_UNLOCKED = 1L;
	
	public static final String REVIEW_LOCK_CREATED = "review_lock_created";
	public static final String REVIEW_LOCK_UPDATED = "review_lock_updated";
	public static final String ANNOTATION_CREATED = "annotation_created";
	public static final String ANNOTATION_REMOVED = "annotation_removed";
	
	/**
	 * Keys for the type id, text and colour code of one entity annotation.
	 */
	public static final String ENTITY_ANNOTATIONS_KEY_ENTITY_TYPE_ID ="entitytypeid";
	public static final String ENTITY_ANNOTATIONS_KEY_ENTITY_TEXT = "entitytext";
	public static final String ENTITY_ANNOTATIONS_KEY_ENTITY_COLOR_CODE = "entitycolorcode";
	
	//LEXICONS
	public static final String COMMUNICATION = "communication";
	public static final String COMMID = "commid";
	/**
	 * LEXICONS holds a name with an underscore suffix, like the Solr field names above, and
	 * COMMUNICATION_ID is camel case unlike the other keys, so both must be matched exactly.
	 */
	public static final String LEXICONS = "lexicon_ss";
	public static final String COMMUNICATION_ID = "communicationId";
	public static final String LAST_UPDATED_TIMESTAMP = "lastupdatedtimestamp";
	
	
	/**
	 * Private, so the class only holds constants and cannot be instantiated from outside.
	 */
	private ComplaintsConstants() {
		super();
	}

}
