/*
 * Gives one shared QueryFileManager over the complaintsSQL resource bundle, built eagerly when the
 * class loads; callers reach it only through getInstance.
 */
package com.ibm.si.complaints.services.util;

import com.ibm.sifs.services.common.util.QueryFileManager;

import java.util.ResourceBundle;

public class ComplaintsQueryManager extends QueryFileManager {
	
	private static ComplaintsQueryManager SINGLE_INSTANCE = new ComplaintsQueryManager();
	
	private ComplaintsQueryManager() {
		super(ResourceBundle.getBundle("com.ibm.sifs.complaints.services.util.complaintsSQL"));
	}

	public static ComplaintsQueryManager getInstance() {
		return SINGLE_INSTANCE;
	}
	

}
