/*
 * Static data access for complaint feature rows. Each public method fetches its SQL text from
 * ComplaintsQueryManager by a key constant, opens its own connection from SIDB2Connection and
 * binds parameters by position. It then closes the statement and connection on exit, so calls
 * share no state and need no order. The two read methods pass their open statement to
 * getComplaintFeatures, which maps result columns to ComplaintFeatures by position. Parameter
 * order and result column order here must match the stored SQL behind each key; changing one side
 * alone shifts values into the wrong columns.
 */
package com.ibm.si.complaints.services.dao;

import com.ibm.si.complaints.services.pojo.ComplaintFeatures;
import com.ibm.si.complaints.services.util.ComplaintsQueryManager;
import com.ibm.sifs.services.common.util.SIDB2Connection;
import com.ibm.sifs.services.common.util.SIException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * DB service class for Complaint Features (category is THEME, process SUB_THEME, product PRODUCT)
 * 
 */
public class ComplaintFeaturesDBService {
	
	/** Class variable CLASS_NAME. */
	private static final String CLASS_NAME = ComplaintFeaturesDBService.class.getName();
	
	/** messages Logger */
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);
	
	/** Delete all features of a complaint */
	private static final String Q_DELETE_FEATURES_BY_COMPLAINTID = "Q_DELETE_FEATURES_BY_COMPLAINTID";
	
	/** Get all features of a complaint */
	private static final String Q_GET_FEATURES_BY_COMPLAINTID = "Q_GET_FEATURES_BY_COMPLAINTID";
	
	/** Delete the features of a complaint with the given tags */
	private static final String Q_DELETE_FEATURES_BY_COMPLAINTID_TAGS = "Q_DELETE_FEATURES_BY_COMPLAINTID_TAGS";
	
	/** Get the features of a complaint with the given tags */
	private static final String Q_GET_FEATURES_BY_COMPLAINTID_TAGS = "Q_GET_FEATURES_BY_COMPLAINTID_TAGS";
	
	/** Insert a feature */
	private static final String Q_INSERT_FEATURE = "Q_INSERT_FEATURE";
	
	/** Update the tags of the features of a complaint with the given tags */
	private static final String Q_UPDATE_FEATURES_TAGS_BY_COMPLAINTID_TAGS = "Q_UPDATE_FEATURES_TAGS_BY_COMPLAINTID_TAGS";

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private ComplaintFeaturesDBService() {
	}

	/**
	 * Returns the number of rows removed, which is 0 when the complaint has no features. setLong
	 * unboxes complaintId, so a null ID throws NullPointerException before the statement runs.
	 */
	public static int deleteComplaintFeature_ByComplaintId(Long complaintId) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"deleteComplaintFeature_ByComplaintId");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_DELETE_FEATURES_BY_COMPLAINTID);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, complaintId);
			return ps.executeUpdate();
		}
	}
	
	/**
	 * The result list is fully built inside the try, before the statement and connection close.
	 */
	public static List<ComplaintFeatures> getCompliantFeatures_byComplaintId(Long complaintId) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getCompliantFeatures_byComplaintId");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_FEATURES_BY_COMPLAINTID);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, complaintId);
			return getComplaintFeatures(ps);
		}
	}
	
	/**
	 * Parameters bind in the order ID, category, process, product. The count returned is 0 when no
	 * feature of the complaint matches the stored query with those values.
	 */
	public static int deleteComplaintFeature_ByComplaintId_Tags(Long complaintId, String category, String process, String product) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"deleteComplaintFeature_ByComplaintId_Tags");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_DELETE_FEATURES_BY_COMPLAINTID_TAGS);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, complaintId);
			ps.setString(2, category);
			ps.setString(3, process);
			ps.setString(4, product);
			return ps.executeUpdate();
		}
	}
	
	public static List<ComplaintFeatures> getComplaintFeatures_By_ComplaintId_Tags(Long complaintId, String category, String process, String product) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"getComplaintFeatures_By_ComplaintId_Tags");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_FEATURES_BY_COMPLAINTID_TAGS);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			ps.setLong(1, complaintId);
			ps.setString(2, category);
			ps.setString(3, process);
			ps.setString(4, product);
			return getComplaintFeatures(ps);
		}
	}
	
	/**
	 * Inserts the feature with the given tags. The table holds complaints only, so the row is
	 * stored as a complaint.
	 */
	public static void insertComplaintFeatureWithNewTags(ComplaintFeatures complaintFeature, String category, String process, String product) throws SQLException, SIException {
		
		// The theme, sub-theme and product held in complaintFeature are not used; the category,
		// process and product passed in are written instead, so one feature's data can be stored
		// again under other tags.
		LOG.entering(CLASS_NAME,"insertComplaintFeatureWithNewTags");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_INSERT_FEATURE);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// Parameter 1 is the complaint flag, so each field binds one position later than its
			// column in the reader. For example, the ID is parameter 2 here but column 1 there.
			ps.setBoolean(1, true);
			ps.setLong(2, complaintFeature.getId());
			ps.setString(3, complaintFeature.getReferenceId());
			ps.setTimestamp(4, complaintFeature.getComplaintDate());
			ps.setLong(5, complaintFeature.getChannel());
			ps.setLong(6, complaintFeature.getCustomerId());
			ps.setObject(7, complaintFeature.getCustomerAge());
			ps.setString(8, complaintFeature.getGender());
			ps.setString(9, complaintFeature.getGeo());
			ps.setString(10, category);
			ps.setString(11, process);
			ps.setString(12, product);
			// Returns nothing; a failed insert surfaces as SQLException.
			ps.execute();
		}
	}
	
	public static int updateComplaintFeatureWithNewTags_ByComplaintId_Tags(Long complaintId, String newCategory, String newProcess, String newProduct,
			String oldCategory, String oldProcess, String oldProduct) throws SQLException, SIException {
		
		LOG.entering(CLASS_NAME,"updateComplaintFeatureWithNewTags_ByComplaintId_Tags");
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_FEATURES_TAGS_BY_COMPLAINTID_TAGS);
		
		try(
			Connection connection = SIDB2Connection.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);)
		{
			// The new tags bind first (1 to 3), then the complaint ID and the old tags (4 to 7),
			// so the stored query must expect them in that order. The return is the number of
			// features retagged, which is 0 when none had the old tags.
			ps.setString(1, newCategory);
			ps.setString(2, newProcess);
			ps.setString(3, newProduct);
			ps.setLong(4, complaintId);
			ps.setString(5, oldCategory);
			ps.setString(6, oldProcess);
			ps.setString(7, oldProduct);
			return ps.executeUpdate();
		}
	}
	
	//Reads the features in the column order of the feature queries
	private static List<ComplaintFeatures> getComplaintFeatures(PreparedStatement ps) throws SQLException {
		
		// Columns are read by position: ID, reference, date, channel, customer ID, age, gender,
		// geo, then theme, sub-theme and product. JDBC getLong and getShort return 0 for SQL NULL,
		// so a missing channel, customer ID or age reads as 0 rather than null. This method closes
		// the result set; the caller owns the statement.
		List<ComplaintFeatures> complaintFeatures = new ArrayList<ComplaintFeatures>();
		
		try(
			ResultSet rs = ps.executeQuery();)
		{
			while(rs.next())
			{
				ComplaintFeatures complaintFeature = new ComplaintFeatures();
				complaintFeature.setId(rs.getLong(1));
				complaintFeature.setReferenceId(rs.getString(2));
				complaintFeature.setComplaintDate(rs.getTimestamp(3));
				complaintFeature.setChannel(rs.getLong(4));
				complaintFeature.setCustomerId(rs.getLong(5));
				complaintFeature.setCustomerAge(rs.getShort(6));
				complaintFeature.setGender(rs.getString(7));
				complaintFeature.setGeo(rs.getString(8));
				complaintFeature.setTheme(rs.getString(9));
				complaintFeature.setSubTheme(rs.getString(10));
				complaintFeature.setProduct(rs.getString(11));
				complaintFeatures.add(complaintFeature);
			}
		}
		
		return complaintFeatures;
	}
}
