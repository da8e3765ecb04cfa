package com.ibm.sifs.services.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Reads the web app's JNDI settings (env-entries of web.xml, under java:comp/env).
 */
public class SIJNDIManager {
	private static final String CLASS_NAME = SIJNDIManager.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	private SIJNDIManager() {
	}

	/**
	 * @return the value of the setting, or null when it is not bound
	 */
	public static String getValue(String name) {
		try {
			return (String) new InitialContext().lookup("java:comp/env/" + name);
		} catch (NamingException e) {
			LOG.log(Level.WARNING, "JNDI setting not found: " + name);
			return null;
		}
	}
}
