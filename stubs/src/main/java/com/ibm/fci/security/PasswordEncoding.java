// Stand-in for the password decoder the pipeline calls on the passwords and credentials of its
// settings. It decodes nothing: decode returns its argument unchanged, and null stays null.
package com.ibm.fci.security;

public class PasswordEncoding {

	public static String decode(String value) {
		return value;
	}
}
