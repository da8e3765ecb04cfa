package com.ibm.sifs.services.common.util;

/**
 * Checked exception of the services: a message and the cause.
 */
public class SIException extends Exception {

	private static final long serialVersionUID = 1L;

	public SIException(String message, Throwable cause) {
		super(message, cause);
	}
}
