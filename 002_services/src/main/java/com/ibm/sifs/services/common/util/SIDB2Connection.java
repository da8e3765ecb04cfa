package com.ibm.sifs.services.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new connection to the relational database named by the JNDI settings db2jdbcurl,
 * db2user and db2password. Each call gives a new connection; closing it is the caller's part.
 */
public class SIDB2Connection {

	private SIDB2Connection() {
	}

	public static Connection getConnection() throws SQLException, SIException {
		String url = SIJNDIManager.getValue("db2jdbcurl");
		if (url == null) {
			throw new SIException("JNDI setting db2jdbcurl is missing", null);
		}
		return DriverManager.getConnection(url, SIJNDIManager.getValue("db2user"), SIJNDIManager.getValue("db2password"));
	}
}
