/*
 * Reads complaint text, complaint trends and complaint counts from a Phoenix store over JDBC,
 * using static methods only behind a private constructor. Every method looks up its SQL by key in
 * ComplaintsPheonixQueryManager, opens a connection from SIPheonixConnection, and binds its
 * parameters. It then maps result columns by position onto ComplaintTopic or ComplaintTrends
 * objects, or onto a count. Connection, statement and result set are closed through
 * try-with-resources. No state is shared between calls beyond the static logger and query keys.
 */
package com.ibm.si.complaints.services.dao;

import com.ibm.si.complaints.services.pojo.ComplaintTopic;
import com.ibm.si.complaints.services.pojo.ComplaintTrends;
import com.ibm.si.complaints.services.util.ComplaintsPheonixQueryManager;
import com.ibm.sifs.services.common.util.SIException;
import com.ibm.sifs.services.common.util.SIPheonixConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;

public class ComplaintTopicsPhoenixService {

	private static final String CLASS_NAME = ComplaintTopicsPhoenixService.class
			.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	/**
	 * These constants are lookup keys for ComplaintsPheonixQueryManager, not SQL text themselves.
	 */
	private static final String Q_GET_COMPLAINTTEXT_BYCOMPLAINTID = "Q_GET_COMPLAINTTEXT_BYCOMPLAINTID";
	private static final String Q_GET_EVIDENCE_MENTIONED = "Q_GET_EVIDENCE_MENTIONED";
	private static final String Q_GET_ALL_COMPLAINT_TRENDS_BY_TRENDID = "Q_GET_ALL_COMPLAINT_TRENDS_BY_TRENDID";
	private static final String Q_GET_ALL_COMPLAINT_TRENDS_BY_LASTUPDATEDATE = "Q_GET_ALL_COMPLAINT_TRENDS_BY_LASTUPDATEDATE";
	private static final String Q_GET_COMPLAINT_COUNT = "Q_GET_COMPLAINT_COUNT";

	private ComplaintTopicsPhoenixService() {
	}

	/**
	 * Returns one ComplaintTopic per row matched by any of the given ids, with the id from column
	 * 1 and the text from column 2, in the order the query yields them.
	 */
	public static List<ComplaintTopic> getComplaintTextByComplaintId(
			String[] complaintIdArray) throws SQLException {

		LOG.entering(CLASS_NAME, "getComplaintTextByComplaintId");
		String sql = ComplaintsPheonixQueryManager.getInstance().getQuery(
				Q_GET_COMPLAINTTEXT_BYCOMPLAINTID);
		// builds a string for number of '?' to be in the query based on
		// complaintIdArray length
		String noOfPlaceholders = "?";
		int noofcomplaints = complaintIdArray.length;
		for (int i = 1; i < noofcomplaints; i++) {
			noOfPlaceholders = noOfPlaceholders.concat(",").concat("?");
		}
		// Every '?' in the stored query is replaced, so the query is expected to hold a single
		// placeholder for the id list; three ids turn '?' into '?,?,?'.
		sql = sql.replace("?", noOfPlaceholders);
		List<ComplaintTopic> cts = new ArrayList<ComplaintTopic>();
		try (Connection connection = SIPheonixConnection.getPheonixConnection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			int i = 0;
			// JDBC parameters are 1-based, so parameter i takes array element i-1.
			for (i = 1; i <= noofcomplaints; i++) {
				ps.setString(i, complaintIdArray[i - 1]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ComplaintTopic ct = new ComplaintTopic();
					ct.setComplaintId(rs.getString(1));
					ct.setComplaintText(rs.getString(2));
					cts.add(ct);
				}

			}
		}
		return cts;
	}

	/**
	 * Returns null when no row matches; when several rows match, each overwrites the previous
	 * object, so the last row's values are returned. Unlike the list method, the trend id is not
	 * read back here.
	 */
	@SuppressWarnings("resource")
	public static ComplaintTrends getCompliantTrends_byTrendId(String trendId)
			throws SQLException, SIException {

		LOG.entering(CLASS_NAME, "getAllComplaintTrends_byTrendId");
		ComplaintTrends complaintTrend = null;
		String sql = ComplaintsPheonixQueryManager.getInstance().getQuery(
				Q_GET_ALL_COMPLAINT_TRENDS_BY_TRENDID);

		try (Connection connection = SIPheonixConnection.getPheonixConnection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, trendId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					complaintTrend = new ComplaintTrends();
					complaintTrend.setTheme(rs.getString(1));
					complaintTrend.setDescription(rs.getString(2));
					complaintTrend.setTrendTypeId(rs.getLong(3));
					complaintTrend.setTimePeriod(rs.getInt(4));
					complaintTrend.setTrendStartDate(rs.getDate(5));
					complaintTrend.setUpdateDateTime(rs.getTimestamp(6));
					complaintTrend.setRiskScore(rs.getFloat(7));
					complaintTrend.setComplaintCount(rs.getString(8));
					complaintTrend.setTrendAttributes(rs.getString(9));
					complaintTrend.setProduct(rs.getString(10));
					complaintTrend.setGeo(rs.getString(11));
					complaintTrend.setRisk(rs.getString(12));
				}
			}

		}
		return complaintTrend;
	}

	/**
	 * The query takes no parameters, so the result set can be opened in the same try header. Each
	 * row maps columns 1 to 12 as in the single-trend lookup, plus the trend id from column 13. An
	 * empty result gives an empty list.
	 */
	public static List<ComplaintTrends> getCompliantTrends_Lastupdatedatetime()
			throws SQLException, SIException {
		LOG.entering(CLASS_NAME, "getAllComplaintTrends");
		List<ComplaintTrends> complaintTrendList = new ArrayList<ComplaintTrends>();
		String sql = ComplaintsPheonixQueryManager.getInstance().getQuery(
				Q_GET_ALL_COMPLAINT_TRENDS_BY_LASTUPDATEDATE);

		try (
				Connection connection = SIPheonixConnection.getPheonixConnection();
				PreparedStatement ps = connection.prepareStatement(sql);
				ResultSet rs = ps.executeQuery()
			) 
        {
          
			while (rs.next()) {
                ComplaintTrends complaintTrend = new ComplaintTrends();
                complaintTrend.setTheme(rs.getString(1));
                complaintTrend.setDescription(rs.getString(2));
                complaintTrend.setTrendTypeId(rs.getLong(3));
                complaintTrend.setTimePeriod(rs.getInt(4));
                complaintTrend.setTrendStartDate(rs.getDate(5));
                complaintTrend.setUpdateDateTime(rs.getTimestamp(6));
                complaintTrend.setRiskScore(rs.getFloat(7));
                complaintTrend.setComplaintCount(rs.getString(8));
                complaintTrend.setTrendAttributes(rs.getString(9));
                complaintTrend.setProduct(rs.getString(10));
                complaintTrend.setGeo(rs.getString(11));
                complaintTrend.setRisk(rs.getString(12));
                complaintTrend.setTrendId(rs.getString(13));
                complaintTrendList.add(complaintTrend);
            }
		}
		return complaintTrendList;

	}

	/**
	 * Counts complaints between the two dates that also match every attribute in a JSON array of
	 * single-key objects. The base query supplies the date placeholders as parameters 1 and 2, and
	 * attribute values follow from parameter 3.
	 */
	public static long getComplaintCount(String attributes, String startDate,
			String endDate) throws SQLException {
		LOG.entering(CLASS_NAME, "getComplaintCount");

		// Each attribute becomes an extra "NAME=?" condition appended to the
		// base query; GEO is stored in the STATE column
		JSONArray attrJSON = new JSONArray(attributes);
		String name = "";
		String value = "";
		String query = " AND ";
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < attrJSON.length(); i++) {
			// Only the first key of each object is used, so each object is expected to hold one
			// name/value pair.
			name = attrJSON.getJSONObject(i).names().getString(0);
			value = attrJSON.getJSONObject(i).getString(name);
			query = query + name + "=? AND ";
			values.add(value);

		}
		// Cuts the trailing 'AND '. For example, [{"PRODUCT":"Card"},{"GEO":"NY"}] builds ' AND
		// PRODUCT=? AND GEO=? AND ', which is trimmed to ' AND PRODUCT=? AND GEO=? '. The next
		// line renames GEO to STATE, and Card is bound at parameter 3 and NY at 4. An empty array
		// leaves a single space.
		query = query.substring(0, query.lastIndexOf("AND"));
		query = query.replace("GEO", "STATE");

		String sql = ComplaintsPheonixQueryManager.getInstance().getQuery(
				Q_GET_COMPLAINT_COUNT)
				+ query;

		long count = 0;

		try (
				Connection connection = SIPheonixConnection.getPheonixConnection();
				PreparedStatement ps = connection.prepareStatement(sql);) {
			ps.setString(1, startDate);
			ps.setString(2, endDate);
			for (int i = 0; i < values.size(); i++) {
				ps.setString(i + 3, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// If several rows come back, the last row's value is kept. The int is widened
					// as unsigned, so a negative value maps above Integer.MAX_VALUE.
					count = Integer.toUnsignedLong(rs.getInt(1));
				}
			}
		}
		return count;

	}

}
