package com.ibm.sifs.services.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new connection to the Phoenix store named by the JNDI settings phoenixjdbcurl,
 * phoenixuser and phoenixpassword. Each call gives a new connection; closing it is the caller's
 * part.
 */
public class SIPheonixConnection {

	private SIPheonixConnection() {
	}

	public static Connection getPheonixConnection() throws SQLException {
		String url = SIJNDIManager.getValue("phoenixjdbcurl");
		if (url == null) {
			throw new SQLException("JNDI setting phoenixjdbcurl is missing");
		}
		return DriverManager.getConnection(url, SIJNDIManager.getValue("phoenixuser"), SIJNDIManager.getValue("phoenixpassword"));
	}
}
