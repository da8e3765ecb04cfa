/*
 * Static converters between database values and service text, each of which passes null through as
 * null. Date output goes through one private helper with the pattern of its kind, and epoch time
 * is in milliseconds.
 */
package com.ibm.sifs.services.common.util;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Conversions between database values and the text the services send: timestamps as
 * yyyy-MM-dd HH:mm:ss, dates as yyyy-MM-dd, times as HH:mm:ss. A null value gives null.
 */
public class SIDBUtil {

	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "HH:mm:ss";

	private SIDBUtil() {
	}

	public static String clobToString(Clob clob) throws SQLException {
		// getSubString counts from 1, so position 1 with the full length reads the whole CLOB; the
		// int cast caps this at Integer.MAX_VALUE characters.
		return clob == null ? null : clob.getSubString(1, (int) clob.length());
	}

	public static JSONObject clobToJSON(Clob clob) throws SQLException, IOException {
		String text = clobToString(clob);
		return text == null ? null : new JSONObject(text);
	}

	public static Timestamp parseToTimestamp(String value) {
		return value == null ? null : Timestamp.valueOf(value);
	}

	public static String formatToTimestamp(Date value) {
		return format(value, TIMESTAMP_FORMAT);
	}

	public static String formatToDate(Date value) {
		return format(value, DATE_FORMAT);
	}

	public static String formatToTime(Date value) {
		return format(value, TIME_FORMAT);
	}

	public static Long getEpochTime(Date value) {
		return value == null ? null : value.getTime();
	}

	private static String format(Date value, String pattern) {
		// A fresh SimpleDateFormat per call, as its instances hold state and can't be shared
		// across threads; the JVM's default time zone applies.
		return value == null ? null : new SimpleDateFormat(pattern).format(value);
	}
}
