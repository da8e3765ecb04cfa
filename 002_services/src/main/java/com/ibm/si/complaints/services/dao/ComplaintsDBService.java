/*
 * Static data-access helpers for complaint records. Each public method fetches a named SQL text
 * from ComplaintsQueryManager and binds parameters by position. It then maps the result into a
 * Complaint, a single value, a list or a JSONArray. Every method except updateComplaintTags opens
 * and closes its own connection from SIDB2Connection; updateComplaintTags runs on a connection
 * passed in by the caller. The count methods take a comma-separated filter string and, when it
 * holds more than one value, rewrite the query so it has one placeholder per value before binding
 * the values in order. The per-group methods turn each group's count into a percentage of a
 * caller-supplied overall unique customer count, such as the value getUniqueCustomerCount returns.
 */
package com.ibm.si.complaints.services.dao;

import com.ibm.si.complaints.services.pojo.Complaint;
import com.ibm.si.complaints.services.util.ComplaintsQueryManager;
import com.ibm.si.complaints.services.util.ComplaintsUtil;
import com.ibm.sifs.services.common.util.SIDB2Connection;
import com.ibm.sifs.services.common.util.SIDBUtil;
import com.ibm.sifs.services.common.util.SIException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DB service class for Complaints
 * 
 */
public class ComplaintsDBService {
	
	/** Class variable CLASS_NAME. */
	private static final String CLASS_NAME = ComplaintsDBService.class.getName();
	
	/** messages Logger */
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);
	
	/** Get commtypeids within a date range */
	private static final String Q_GET_COMM_TYPE_ID = "Q_GET_COMM_TYPE_ID";
	
	/** Get details of complaint given the complaintId */
	private static final String Q_GET_COMPLAINT_BY_COMPLAINTID = "Q_GET_COMPLAINT_BY_COMPLAINTID";
	
	/** Get commtype name given the commtype id */
	private static final String Q_GET_COMM_TYPE_NAMES = "Q_GET_COMM_TYPE_NAMES";
	
	/** Get list of tags by complaintId */
	private static final String Q_GET_TAGS_COMPLAINT = "Q_GET_TAGS_COMPLAINT";
	
	/** Update tags in Complaints table */
	private static final String Q_UPDATE_TAGS_COMPLAINT = "Q_UPDATE_TAGS_COMPLAINT";
	
	/** Insert Complaints */
	private static final String Q_INSERT_COMPLAINT = "Q_INSERT_COMPLAINT";
	
	/** Get unique customer counts per category */
	private static final String Q_GET_UNIQUECUSTOMER_CATEGORY = "Q_GET_UNIQUECUSTOMER_CATEGORY";
	
	/** Get unique customer counts per Product */
	private static final String Q_GET_UNIQUECUSTOMER_PRODUCT = "Q_GET_UNIQUECUSTOMER_PRODUCT";
	
	/** Get unique customer counts per Process */
	private static final String Q_GET_UNIQUECUSTOMER_PROCESS = "Q_GET_UNIQUECUSTOMER_PROCESS";
	
	/** Get overall unique customer count */
	private static final String Q_GET_UNIQUECUSTOMER_COUNT = "Q_GET_UNIQUECUSTOMER_COUNT";
	
	/** Get unique count for the given categories */
	private static final String Q_GET_UNIQUECATEGORY_COUNT = "Q_GET_UNIQUECATEGORY_COUNT";
	
	/** Get unique count for the given processes */
	private static final String Q_GET_UNIQUEPROCESS_COUNT = "Q_GET_UNIQUEPROCESS_COUNT";
	
	/** Get unique count for the given products */
	private static final String Q_GET_UNIQUEPRODUCT_COUNT = "Q_GET_UNIQUEPRODUCT_COUNT";

	/**
	 * The private constructor stops instantiation, since every member is static.
	 */
	private ComplaintsDBService() {
	}

	/**
	 * Writes one complaint using the 17 positional parameters that the stored Q_INSERT_COMPLAINT
	 * text expects, so the binding order here must match the column order in that query.
	 */
	public static void insertComplaint(Complaint complaint) throws SQLException, SIException {
		LOG.entering(CLASS_NAME,"insertComplaint");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_INSERT_COMPLAINT);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);)
		{
			ps.setString(1, complaint.getReferenceId());
			ps.setTimestamp(2, complaint.getDatetime());
			ps.setString(3, complaint.getSubject());
			ps.setString(4, complaint.getFrom());
			ps.setString(5, complaint.getTo());
			// Positions 6 to 8 are always bound as SQL NULL of CLOB type, so those columns are
			// never filled by an insert.
			ps.setNull(6, Types.CLOB);
			ps.setNull(7, Types.CLOB);
			ps.setNull(8, Types.CLOB);
			ps.setLong(9, complaint.getPartyId());
			ps.setLong(10, complaint.getCommTypeId());	
			ps.setString(11, complaint.getProduct());
			ps.setString(12, complaint.getGeo());
			// Position 13 is always bound as a null string rather than a value from the complaint.
			ps.setString(13, null);
			ps.setString(14, complaint.getTheme());
			ps.setString(15, complaint.getProcess());
			ps.setString(16, complaint.getSource());
			// The complaint id is not generated here: the caller supplies it through the
			// Complaint, and it is bound last.
			ps.setLong(17, complaint.getComplaintId());
			
			ps.execute();
			
		}
	}


	//Get the complaint with the given complaintId
	public static Complaint getCompliants_byComplaintId( Long complaintId) throws SQLException, SIException {
		
		// Returns null when no row matches the id, so callers must check for null before use.
		LOG.entering(CLASS_NAME,"getCompliants_byComplaintId");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_COMPLAINT_BY_COMPLAINTID);
		
		Complaint complaint = null;
		 
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// The Long id is auto-unboxed here, so a null id throws NullPointerException before
			// any query runs.
			ps.setLong(1,complaintId);
			
			try(
				ResultSet rs = ps.executeQuery();)
			{
				// Each row replaces the previous Complaint, so if several rows match, only the
				// last one is returned.
				while(rs.next())
				{
					complaint = new Complaint();
					complaint.setGeo(rs.getString(1));
					complaint.setProduct(rs.getString(2));
					complaint.setCommTypeId(rs.getLong(3));
					complaint.setPartyId(rs.getLong(4));
					// Result columns 5 to 7 are CLOBs and are converted to Strings through
					// SIDBUtil.clobToString rather than read with getString.
					complaint.setMentioned(SIDBUtil.clobToString(rs.getClob(5)));
					complaint.setTags(SIDBUtil.clobToString(rs.getClob(6)));
					complaint.setEntities(SIDBUtil.clobToString(rs.getClob(7)));
					
					complaint.setTo(rs.getString(8));
					complaint.setFrom(rs.getString(9));
					complaint.setSubject(rs.getString(10));
					complaint.setDatetime(rs.getTimestamp(11));
					
					complaint.setReferenceId(rs.getString(12));
					complaint.setComplaintId(rs.getLong(13));
					// Under JDBC, getDouble and getLong return 0 for SQL NULL, so a missing theme
					// score or id reads as 0 rather than null.
					complaint.setThemescore(rs.getDouble(14));
					complaint.setTheme(rs.getString(15));
					complaint.setSource(rs.getString(16));
					complaint.setProcess(rs.getString(17));
				}
			}
		}
		
		return complaint;
	}	
	
	
	//Get list of commtypeids between the two dates
	public static List<Long> getCommTypeIds(Date trendStartDate, Date updateDateTime) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getCommTypeIds");
		
		// The list gets one entry per result row in result order; any de-duplication has to come
		// from the query itself.
		List<Long> commTypeIdUniqueList = new ArrayList<Long>();
		
		Long commTypeId = 0L;
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_COMM_TYPE_ID);
		
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// The start date is bound to the first placeholder and the second date to the second,
			// so the query's range condition depends on this order.
			ps.setDate(1,trendStartDate);
			ps.setDate(2,updateDateTime);
			
			
			try(
				ResultSet rs = ps.executeQuery();)
			{
				while(rs.next())
				{
					commTypeId = rs.getLong(1);
					commTypeIdUniqueList.add(commTypeId);
				}
			}
		}
		
		return commTypeIdUniqueList;
	}	
	
	public static String getCommTypeName_byCommTypeId(Long commTypeId) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getPartyName_byCommTypeId");
		
		String commTypeName = null;
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_COMM_TYPE_NAMES);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, commTypeId);
			
			try(
				ResultSet rs = ps.executeQuery();)
			{
				// If several rows come back, the last name read wins; with no rows the method
				// returns null.
				while(rs.next())
				{
					commTypeName = rs.getString(1);
				}
			}
		}
		
		return commTypeName;
	}
	
	public static String getComplaintTags(Long complaintId) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getCompalintTags");
		
		String complaint_tags = null;
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_TAGS_COMPLAINT);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, complaintId);
			
			try(
				ResultSet rs = ps.executeQuery();)
			{
				// Only the first column of the last row is kept; null is returned when the
				// complaint id matches nothing.
				while(rs.next())
				{
					complaint_tags = rs.getString(1);
				}
			}
			
		}
		
		return complaint_tags;
	}
	
	/**
	 * Runs the update on the caller's connection and does not close it, so the caller owns commit,
	 * rollback and closing. This lets the update share a transaction with other statements.
	 */
	public static int updateComplaintTags(Connection connection, Long complaintId, String newTags) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"updateComplaintTags");
		
		int updateCount = 0;
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_TAGS_COMPLAINT);
		
		String finaltags = "";
		/*
		 * Tags parameters are comma separated values, so following loop is to avoid any duplicates.
		 * */
		if(newTags != null && !newTags.isEmpty()){
			
			// The split does not trim, so "a, a" yields "a" and " a", and both are kept as
			// different tags.
			String[] tags = newTags.split(",");
			
			// Keeps the first occurrence of each tag in input order and rejoins them with commas,
			// so "abc,ab,abc" keeps "abc,ab". Empty or null input stores an empty string.
			for(String tag : tags){
				// Wrapping both sides in commas makes the check match whole tags only. For
				// example, with finaltags "abc", the tag "ab" becomes ",ab," and is not found in
				// ",abc,", so it is added.
				if(!(",".concat(finaltags).concat(",")).contains(",".concat(tag).concat(","))){
					if(!finaltags.isEmpty() && !finaltags.equals("")){
						finaltags = finaltags.concat(",").concat(tag);
					}else{
						finaltags = finaltags.concat(tag);
					}
				}
			}
		}
		
		
			try(
				PreparedStatement ps = connection.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);)
			{
				// With null or empty input, finaltags is still the empty string here, so the
				// stored tags are cleared rather than left unchanged.
				ps.setString(1, finaltags);
				ps.setLong(2, complaintId);
				
				// The result is the affected row count, which is 0 when no complaint has the given
				// id.
				updateCount = ps.executeUpdate();
			}

		
		return updateCount;
	}
	
	//Get list of unique customer counts for each category
	public static JSONArray getUniqueCustomerCountForEachCategories(String categories, Long customerUniqueCount) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueCustomerCountForEachCategories");
		String sql = null;
		
		/*To build the query for categories*/
		String[] splitArray  =  categories.split(",");
		// When there is more than one value, the stored query is cut at "?" and the placeholder
		// text built by ComplaintsUtil.getNumberOfPlaceHolders for that many values is inserted
		// between the two halves. Only the first two pieces are kept, so the stored query must
		// contain exactly one "?".
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_CATEGORY).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			// A single value uses the stored query unchanged, with its one "?". A null categories
			// string fails at the split above, while an empty string splits into one empty value
			// and is bound as "".
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_CATEGORY);
		}
		JSONArray categoryJsonArray = new JSONArray();
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// JDBC parameter indexes start at 1, so value i-1 of the split array goes to
			// placeholder i. For "A,B,C", indexes 1 to 3 get A, B and C.
			for(int i=1; i <= splitArray.length; i++)
			{
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					JSONObject categoryJson = new JSONObject();
					categoryJson.put("name", rs.getString(1));
					categoryJson.put("uniquecount", rs.getLong(2));
					// The percentage text comes from ComplaintsUtil using the caller's overall
					// count as the base, and " %" is appended to it.
					categoryJson.put("percentage", ComplaintsUtil.getPercentageFromUniqueCount(customerUniqueCount, rs.getLong(2)).concat(" %"));
					categoryJsonArray.put(categoryJson);
				}
			}
		}
		
		return categoryJsonArray;
	}

	
	//Get list of unique customer counts for each process
	public static JSONArray getUniqueCustomerCountForEachProcess(String processes, Long customerUniqueCount) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueCustomerCountForEachProcess");
		String sql = null;
		
		/*To build the query for Processes*/
		String[] splitArray  =  processes.split(",");
		// Same placeholder rewrite as the category method, applied to the process query; the
		// stored text must again hold exactly one "?".
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_PROCESS).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_PROCESS);
		}
		
		JSONArray processJsonArray = new JSONArray();
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// Binds each process value to consecutive placeholders starting at 1.
			for(int i=1; i <= splitArray.length; i++)
			{
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					JSONObject processJson = new JSONObject();
					processJson.put("name", rs.getString(1));
					processJson.put("uniquecount", rs.getLong(2));
					// Each process row becomes a JSON object with its name, its unique count and
					// that count as a percentage of customerUniqueCount.
					processJson.put("percentage", ComplaintsUtil.getPercentageFromUniqueCount(customerUniqueCount, rs.getLong(2)).concat(" %"));
					processJsonArray.put(processJson);
				}
			}
		}
		
		return processJsonArray;
	}

	
	//Get list of unique customer counts for all products
	public static JSONArray getUniqueCustomerCountForEachProduct(String products,Long customerUniqueCount) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueCustomerCountForEachProduct");
		String sql = null;
		
		/*To build the query for products*/
		String[] splitArray  =  products.split(",");
		// Same rewrite for the product query: a list of several products expands the single "?"
		// into one placeholder per product.
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_PRODUCT).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_PRODUCT);
		}
		
		
		JSONArray productJsonArray = new JSONArray();
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			for(int i=1; i <= splitArray.length; i++)
			{
				// Binds each product value to consecutive placeholders starting at 1.
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					JSONObject productJson = new JSONObject();
					productJson.put("name", rs.getString(1));
					productJson.put("uniquecount", rs.getLong(2));
					// The base for the percentage is the customerUniqueCount passed in, not a
					// count computed here.
					productJson.put("percentage", ComplaintsUtil.getPercentageFromUniqueCount(customerUniqueCount, rs.getLong(2)).concat(" %"));
					productJsonArray.put(productJson);
				}
			}
		}
		
		return productJsonArray;
	}	
	
	
	//Get over all unique customer counts for all parameters
	public static Long getUniqueCustomerCount(String categories, String processes, String products) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueCustomerCount");
		String sql;
		// The stored query is only a prefix; the filter built below is appended directly, so the
		// stored text must end where a condition can follow.
		sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECUSTOMER_COUNT);
		
		String taggedSql = "";
		// Each fragment starts with a space and the later ones with " or ", so plain concatenation
		// gives theme in (...) or sub_theme in (...) or product in (...).
		String categoryCondition = " theme in ( ? )";
		String processCondition = " or sub_theme in ( ? )";
		String productCondition = " or product in ( ? )";	
		
		/*To build the query for categories*/
		String[] splitCategoryArray  =  categories.split(",");
		if(splitCategoryArray.length>1){
			String[] newsql = categoryCondition.split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitCategoryArray.length)+newsql[1];
			taggedSql = taggedSql.concat(updatedSQL);
		}else{	
			taggedSql = taggedSql.concat(categoryCondition);
		}
		
		
		
		/*To build the query for processes*/
		String[] splitProcessArray  =  (processes != null ? processes : categories).split(",");
		if(splitProcessArray.length>1){
			String[] newsql = processCondition.split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitProcessArray.length)+newsql[1];
			taggedSql = taggedSql.concat(updatedSQL);
		}else{	
			taggedSql = taggedSql.concat(processCondition);
		}
		
		
		/*To build the query for products*/
		String[] splitProductArray  =  (products != null ? products : categories).split(",");
		if(splitProductArray.length>1){
			String[] newsql = productCondition.split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitProductArray.length)+newsql[1];
			taggedSql = taggedSql.concat(updatedSQL);
		}else{	
			taggedSql = taggedSql.concat(productCondition);
		}
		
		// Example: categories "A,B", processes null and products "P" give a category list of two
		// placeholders, a process list of two placeholders and one "?" for product, which bind to
		// A, B, A, B and P at indexes 1 to 5.
		sql = sql.concat(taggedSql);
		
		Long uniqueCount = 0L;
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			int i;
			// The index i is not reset between the three loops, so parameter numbers run on from
			// categories to processes to products. Meanwhile j and l count separately within the
			// process and product arrays.
			for( i=1; i <= splitCategoryArray.length; i++){
				ps.setString(i, splitCategoryArray[i-1] );
			}
			int j = 1;
			
			for(; i <= splitProcessArray.length + splitCategoryArray.length; i++){
				
				ps.setString(i,splitProcessArray[j-1] );
				j++;
			}
			
			int l = 1;
			
			for(; i <= splitProductArray.length + splitProcessArray.length + splitCategoryArray.length; i++){
				
				ps.setString(i,splitProductArray[l-1] );
				l++;
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				// Only the last row's first column is kept; with no rows the result stays 0.
				while(rs.next())
				{
					 uniqueCount = rs.getLong(1);
				}
			}
		}
		
		return uniqueCount;
	}
	
		
	public static Long getUniqueCategoryCount(String categories) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueCategoryCount");
		
		String sql = null;
		
		/*To build the query for category*/
		String[] splitArray  =  categories.split(",");
		// Same single-"?" rewrite as above, applied to the category count query.
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECATEGORY_COUNT).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUECATEGORY_COUNT);
		}
		
		// Starts at 0, so an empty result returns 0 rather than null.
		Long uniqueCount = 0L;
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			
			/*Bind each value to its placeholder*/
			for(int i=1; i <= splitArray.length; i++)
			{
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					 uniqueCount = rs.getLong(1);
				}
			}
		}
		
		return uniqueCount;
	}
	
	public static Long getUniqueProcessCount(String processes) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueProcessCount");
		
		String sql = null;
		
		/*To build the query for processes*/
		String[] splitArray  =  processes.split(",");
		// The process count query is rewritten the same way when several processes are given.
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUEPROCESS_COUNT).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUEPROCESS_COUNT);
		}
		
		Long uniqueCount = 0L;
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			
			/*Bind each value to its placeholder*/
			for(int i=1; i <= splitArray.length; i++)
			{
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					 // getLong reads SQL NULL as 0, so a NULL count also comes back as 0.
					 uniqueCount = rs.getLong(1);
				}
			}
		}
		
		return uniqueCount;
	}
	
	public static Long getUniqueProductCount(String products) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getUniqueProductCount");
		
		String sql = null;
		
		/*To build the query for Products*/
		String[] splitArray  =  products.split(",");
		// The product count query is rewritten the same way when several products are given.
		if(splitArray.length>1){
			String[] newsql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUEPRODUCT_COUNT).split("\\?");
			String updatedSQL = newsql[0]+  ComplaintsUtil.getNumberOfPlaceHolders(splitArray.length)+newsql[1];
			sql = updatedSQL;
		}else{	
			sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_UNIQUEPRODUCT_COUNT);
		}
		
		Long uniqueCount = 0L;
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			
			/*Bind each value to its placeholder*/
			for(int i=1; i <= splitArray.length; i++)
			{
				ps.setString(i,splitArray[i-1] );
			}
			
			try(
				ResultSet rs = ps.executeQuery();)
			{				
				while(rs.next())
				{
					 // If the query returns several rows, only the last row's count is returned.
					 uniqueCount = rs.getLong(1);
				}
			}
		}
		
		return uniqueCount;
	}

}
