package com.ibm.sifs.services.common.integration;

import com.ibm.sifs.services.common.util.SIJNDIManager;

/**
 * Gives the URLs of the services this program calls (such as the lexicon service under
 * GET_LEXICON_ALL), read from the JNDI settings of the same name.
 */
public class IntegrationURIManager {

	private IntegrationURIManager() {
	}

	public static String getValue(String key) {
		return SIJNDIManager.getValue(key);
	}
}
