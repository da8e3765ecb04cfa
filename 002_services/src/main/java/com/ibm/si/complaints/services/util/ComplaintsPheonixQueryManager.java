/*
 * Gives one shared QueryFileManager over the complaintsPheonixSQL resource bundle, built when the
 * class loads, so a missing bundle fails class initialization rather than the first query.
 */
package com.ibm.si.complaints.services.util;

import com.ibm.sifs.services.common.util.QueryFileManager;

import java.util.ResourceBundle;

public class ComplaintsPheonixQueryManager extends QueryFileManager {
	
	private static ComplaintsPheonixQueryManager SINGLE_INSTANCE = new ComplaintsPheonixQueryManager();
	
	private ComplaintsPheonixQueryManager() {
		super(ResourceBundle.getBundle("com.ibm.sifs.complaints.services.util.complaintsPheonixSQL"));
	}

	public static ComplaintsPheonixQueryManager getInstance() {
		return SINGLE_INSTANCE;
	}
	

}
