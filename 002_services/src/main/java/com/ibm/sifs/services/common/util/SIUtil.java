package com.ibm.sifs.services.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * Small helpers of the services: stream reading, date text conversion, the caller's token.
 */
public class SIUtil {

	private static final String BEARER = "Bearer ";

	private SIUtil() {
	}

	public static String getStringFromInputStream(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Rewrites a date text from one SimpleDateFormat pattern to another, e.g. 2024-03-01 from
	 * yyyy-MM-dd to MM/dd/yyyy gives 03/01/2024.
	 */
	public static String dashDateToDateconvert(String fromFormat, String toFormat, String value) throws ParseException {
		return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(value));
	}

	/**
	 * @return the bearer token of the Authorization header, or null when there is none
	 */
	public static String getJWTToken(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
			return null;
		}
		return header.substring(BEARER.length()).trim();
	}
}
