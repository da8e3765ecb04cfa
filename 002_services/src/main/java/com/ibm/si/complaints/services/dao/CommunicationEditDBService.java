/*
 * Static JDBC helpers read and write a communication's review status, edit features and annotation
 * JSON, and map lexicon entity type ids to names. Each database method looks up its SQL text by
 * key in ComplaintsQueryManager, binds parameters by position on a PreparedStatement opened from
 * the caller's connection, and closes statement and result set through try-with-resources. No
 * method commits or closes the connection, so transactions stay with the caller. JSON payloads are
 * written as a CLOB created on the same connection, or as SQL NULL, and read back through
 * SIDBUtil.clobToJSON.
 */
package com.ibm.si.complaints.services.dao;

import com.ibm.si.complaints.services.pojo.CommunicationEdit;
import com.ibm.si.complaints.services.pojo.Lexicon;
import com.ibm.si.complaints.services.util.ComplaintsQueryManager;
import com.ibm.sifs.services.common.util.SIDBUtil;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationEditDBService{
	
	private static final String CLASS_NAME = CommunicationEditDBService.class.getName();
	private static final Logger LOG = Logger.getLogger (CLASS_NAME);
	
	//Review status related queries
	private static final String Q_GET_REVIEW_STATUS = "Q_GET_REVIEW_STATUS";
	/**
	 * Each constant is a key into ComplaintsQueryManager, not SQL, so the parameter order each
	 * method binds must match the statement stored under that key.
	 */
	private static final String Q_UPDATE_REVIEW_STATUS = "Q_UPDATE_REVIEW_STATUS";
	private static final String Q_UPDATE_REVIEW_STATUS_REVIEWER_ID = "Q_UPDATE_REVIEW_STATUS_REVIEWER_ID";
	
	//Communication edit feature related queries
	private static final String Q_INSERT_COMM_EDIT_FEATURES = "Q_INSERT_COMM_EDIT_FEATURES";
	private static final String Q_UPDATE_COMM_EDIT_FEATURES = "Q_UPDATE_COMM_EDIT_FEATURES";
	private static final String Q_GET_COMM_EDIT_FEATURES = "Q_GET_COMM_EDIT_FEATURES";
	
	//Annotation related queries
	private static final String Q_GET_EXISTING_ANNOTATIONS = "Q_GET_EXISTING_ANNOTATIONS";
	private static final String Q_INSERT_COMM_ANNOTATIONS = "Q_INSERT_COMM_ANNOTATIONS";
	private static final String Q_UPDATE_COMM_ANNOTATIONS = "Q_UPDATE_COMM_ANNOTATIONS";
    
	/**
	 * Every member is static, so instances are never needed.
	 */
	private CommunicationEditDBService() {
	}
	
	
	/**
	 * Reads column 1 as a long status and column 2 as the reviewer id; returns null when the query
	 * finds no row, so callers must null-check before reading either field.
	 */
	public static JSONObject getReviewDetailsForACommunication(Connection JDBCconn, String communicationId) throws SQLException {
		LOG.entering (CLASS_NAME, "getReviewDetailsForACommunication");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_REVIEW_STATUS);
		JSONObject reviewStatusObj = null;
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			ps.setString(1, communicationId);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					if (reviewStatusObj == null) {
						//only the first row is used when more than one row is found
						reviewStatusObj = new JSONObject();
						reviewStatusObj.put("reviewstatus", rs.getLong(1));
						reviewStatusObj.put("reviewerid", rs.getString(2));
					}
				}
			}
		}
		return reviewStatusObj;
	}
	
	
	/**
	 * Binds status, reviewer id, then communication id, unlike updateReviewStatus, which binds
	 * communication id second and reviewer id third; a result of 0 means no row matched.
	 */
	public static int updateReviewStatusReviewerId(Connection JDBCconn, String communicationId, String reviewerId, long updatedReviewStatus) throws SQLException {
		LOG.entering (CLASS_NAME, "updateReviewStatusReviewerId");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_REVIEW_STATUS_REVIEWER_ID);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			ps.setLong(1, updatedReviewStatus);
			ps.setString(2, reviewerId);
			ps.setString(3, communicationId);
			return ps.executeUpdate(); //will return number of rows updated
		}
	}
	
	/**
	 * Rebuilds the whole id-to-name map from RMSService on every call; the long id is boxed to
	 * Long for the lookup, and null comes back when the id is absent or no lexicons were returned.
	 */
	public static String getEntityTypeName(long entityTypeId, HttpServletRequest request) throws SQLException {
		LOG.entering(CLASS_NAME, "getEntityType");
		
		String entityTypeName = null;
		Map<Long, String> lexiconHashMap = new HashMap<>();
		createEntityMap(lexiconHashMap, request);

		if(lexiconHashMap.containsKey(entityTypeId)) {
			entityTypeName = lexiconHashMap.get(entityTypeId);
		}
		return entityTypeName;
	}
	
	
	/**
	 * Fills the caller's map rather than returning one; a null or empty lexicon map leaves it
	 * untouched.
	 */
	public static void createEntityMap(Map<Long, String> lexiconHashMap, HttpServletRequest request) {
		Map<String, List<Lexicon>> lexiconMap = RMSService.getAllLexicons(request);
		
		if(lexiconMap==null || lexiconMap.isEmpty()) {
			LOG.log(Level.FINE, "Couldn't find entity details for given input");
		} else {
			for (Map.Entry<String, List<Lexicon>> pair : lexiconMap.entrySet()) {
				String category = pair.getKey();
				List<Lexicon> lexiconList = pair.getValue();
				JSONArray lexiconJSONArray = new JSONArray();
				for (Lexicon lexicon : lexiconList) {
					lexiconJSONArray.put(lexicon.getJSON());
					Long entityTypeId = lexicon.getId();
					String entityTypeName = lexicon.getName();
					// Logs at INFO once per lexicon entry, so a large lexicon produces one log
					// line per entry on every lookup.
					LOG.log(Level.INFO, "entityTypeId: "+entityTypeId+ "  entityTypeName: "+entityTypeName);
					// Ids are flattened across all categories, so an id seen twice keeps the name
					// from whichever entry the iteration reaches last.
					lexiconHashMap.put(entityTypeId, entityTypeName);
				}
			}
		}
	}

	
	/**
	 * The returned count tells the caller whether a row for this communication and reviewer
	 * existed, e.g. 0 when none matched.
	 */
	public static int updateReviewStatus(Connection JDBCconn, String communicationId, String reviewerId, long updatedReviewStatus) throws SQLException {
		LOG.entering (CLASS_NAME, "updateReviewStatus");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_REVIEW_STATUS);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			ps.setLong(1, updatedReviewStatus);
			ps.setString(2, communicationId);
			ps.setString(3, reviewerId);
			return ps.executeUpdate(); //will return number of rows updated
		}
	}

	
	/**
	 * Creates the feature row with only id, reviewer and status; the entity JSON is left for
	 * updateCommEditFeatures to set.
	 */
	public static void insertCommEditFeatures(Connection JDBCconn, String communicationId, String reviewerId, long reviewStatus) throws SQLException {
		LOG.entering (CLASS_NAME, "insertCommEditFeatures");

		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_INSERT_COMM_EDIT_FEATURES);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			ps.setString(1, communicationId);
			ps.setString(2, reviewerId);
			ps.setLong(3, reviewStatus);
			ps.execute();
		}	
	}
	
	
	/**
	 * Parameter 1 is the JSON, then the communication id and reviewer id that select the row.
	 */
	public static int updateCommEditFeatures(Connection JDBCconn, String communicationId, String reviewerId, String entityJson) throws SQLException {
		LOG.entering (CLASS_NAME, "updateCommEditFeatures");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_COMM_EDIT_FEATURES);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			
			// A null entityJson writes SQL NULL, clearing any JSON stored before rather than
			// keeping it.
			if(entityJson != null) {
				Clob modelJSON = JDBCconn.createClob();
				modelJSON.setString(1, entityJson);			
				ps.setClob(1, modelJSON);
			} else {
				ps.setNull(1, java.sql.Types.CLOB);
			}
			
			ps.setString(2, communicationId);
			ps.setString(3, reviewerId);
			return ps.executeUpdate(); //will return number of rows updated
		}
	}


	/**
	 * Returns null when no row exists; columns 1 to 5 are read as id, reviewer, status, JSON CLOB
	 * and timestamp.
	 */
	public static CommunicationEdit getAllEditsOfACommunication(Connection JDBCconn, String communicationId) throws SQLException, IOException {
		LOG.entering (CLASS_NAME, "getAllEditsOfACommunication");

		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_COMM_EDIT_FEATURES);
		CommunicationEdit commEditObj = null; 
		try (PreparedStatement ps = JDBCconn.prepareStatement(sql)) {
			ps.setString(1, communicationId);
			try (ResultSet rs = ps.executeQuery();) {
				while (rs.next()) {
					// A fresh object is made per row, so with several rows the last one read is
					// returned, unlike getReviewDetailsForACommunication, which keeps the first.
					commEditObj = new CommunicationEdit();
					commEditObj.setCommunicationId(rs.getString(1));
					commEditObj.setReviewerId(rs.getString(2));
					commEditObj.setReviewStatus(rs.getLong(3));
					commEditObj.setEntityJSON(SIDBUtil.clobToJSON(rs.getClob(4)));
					commEditObj.setLastUpdatedTimestamp(rs.getTimestamp(5));
				}
			}
		}
		return commEditObj;
	}

	
	/**
	 * Only the first row's CLOB in column 1 is converted; a query with no rows yields null rather
	 * than an empty object.
	 */
	public static JSONObject getExistingAnnotationsOfACommunication(Connection connection, String communicationId) throws SQLException, IOException {
		LOG.entering (CLASS_NAME, "getExistingAnnotationsOfACommunication");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_GET_EXISTING_ANNOTATIONS);
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, communicationId);
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					return SIDBUtil.clobToJSON(rs.getClob(1));
				} else {
					return null;
				}
			}
		}
	}
	
	
	/**
	 * Unlike insertCommEditFeatures, this insert carries the JSON as parameter 4, stored as SQL
	 * NULL when entityJson is null.
	 */
	public static void insertAnnotations(Connection JDBCconn, String communicationId, String reviewerId, long reviewStatus, String entityJson) throws SQLException {
		LOG.entering (CLASS_NAME, "insertAnnotations");

		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_INSERT_COMM_ANNOTATIONS);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			ps.setString(1, communicationId);
			ps.setString(2, reviewerId);
			ps.setLong(3, reviewStatus);

			if(entityJson != null) {
				Clob modelJSON = JDBCconn.createClob();
				modelJSON.setString(1, entityJson);			
				ps.setClob(4, modelJSON);
			} else {
				ps.setNull(4, java.sql.Types.CLOB);
			}
			
			ps.execute();
		}
	}


	/**
	 * Binds JSON first, then status and reviewer id, with the communication id last as the row
	 * selector; a null entityJson stores SQL NULL, and 0 returned means no annotation row existed
	 * to update.
	 */
	public static int updateAnnotations(Connection JDBCconn, String communicationId, String reviewerId, long reviewStatus, String entityJson) throws SQLException {
		LOG.entering (CLASS_NAME, "updateAnnotations");
		
		String sql = ComplaintsQueryManager.getInstance().getQuery(Q_UPDATE_COMM_ANNOTATIONS);
		try ( PreparedStatement ps = JDBCconn.prepareStatement(sql); ) {
			
			if(entityJson != null) {
				Clob modelJSON = JDBCconn.createClob();
				modelJSON.setString(1, entityJson);			
				ps.setClob(1, modelJSON);
			} else {
				ps.setNull(1, java.sql.Types.CLOB);
			}
			
			ps.setLong(2, reviewStatus);
			ps.setString(3, reviewerId);
			ps.setString(4, communicationId);
			return ps.executeUpdate(); //will return number of rows updated
		}
	}

}
