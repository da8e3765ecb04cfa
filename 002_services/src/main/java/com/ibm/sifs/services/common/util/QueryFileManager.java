package com.ibm.sifs.services.common.util;

import java.util.ResourceBundle;

/**
 * Hands out the SQL statements of one resource bundle by key.
 */
public class QueryFileManager {

	private final ResourceBundle queries;

	protected QueryFileManager(ResourceBundle queries) {
		this.queries = queries;
	}

	public String getQuery(String key) {
		return queries.getString(key);
	}
}
