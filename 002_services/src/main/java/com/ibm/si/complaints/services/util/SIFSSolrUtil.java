package com.ibm.si.complaints.services.util;

import com.ibm.sifs.services.common.util.SIJNDIManager;
import com.ibm.sifs.solr.SolrService;

import java.util.logging.Logger;

/**
 * Provides Solr access for Complaints services
 * 
 */
public class SIFSSolrUtil {
	private static final String CLASS_NAME = SIFSSolrUtil.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);
	/**
	 * Both values are read from JNDI once, at class load. A failure here fails class
	 * initialisation, and later changes to the entries are not seen.
	 */
	private static final SolrService sifsSolrService = new SolrService(SIJNDIManager.getValue("SOLR_PROXY_URL"));
	private static final String SOLR_URL = SIJNDIManager.getValue("SOLR_SERVER_URL").trim();

	private SIFSSolrUtil() {
	}

	/**
	 * This Method updates Lexicons in Solr
	 * 
	 * @param json
	 * @throws Exception
	 */
	public static void updateLexiconsInSolr(String json) throws Exception {
		// Exceptions from the Solr service reach the caller unchanged.
		sifsSolrService.updateComplaintsLexiconsInSolr(json);	
	}
	
	/**
	 * This Method removes Lexicons in Solr
	 * 
	 * @param json
	 * @throws Exception
	 */
	public static void removeLexiconsInSolr(String json) throws Exception {
		sifsSolrService.removeLexiconsInSolr(json);	
	}
	
}
