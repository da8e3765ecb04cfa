/*
 * Fetches lexicon entity types from a REST endpoint and groups them by category. The URL is looked
 * up under GET_LEXICON_ALL, and the call carries the JWT token taken from the incoming servlet
 * request. Each entry of the response's models array becomes one Lexicon.
 */
package com.ibm.si.complaints.services.dao;

import com.ibm.si.complaints.services.pojo.Lexicon;
import com.ibm.sifs.services.client.SIFSRestClient;
import com.ibm.sifs.services.common.integration.IntegrationURIManager;
import com.ibm.sifs.services.common.util.SIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RMSService {
	private static final String CLASS_NAME = RMSService.class.getName();
	private static final Logger LOG = Logger.getLogger(CLASS_NAME);

	
	public static Map<String,List<Lexicon>> getAllLexicons(HttpServletRequest request){
		LOG.entering(CLASS_NAME, "getAllLexicons");
		Map<String,List<Lexicon>> lexiconMap = new HashMap<String,List<Lexicon>>();
		String url = IntegrationURIManager.getValue("GET_LEXICON_ALL");
		if(url != null){
			// A missing URL or a null response both yield an empty map rather than an error.
			String response = SIFSRestClient.invokeGET(SIUtil.getJWTToken(request), url.trim(), null);
			if(response!=null){
				List<Lexicon> lexiconList = null;
				JSONObject jsonObject = new JSONObject(response);
				JSONArray lexiconJSONArray = jsonObject.getJSONArray("models");
				for (int i = 0; i < lexiconJSONArray.length(); i++) {
					JSONObject lexiconJSON = lexiconJSONArray.getJSONObject(i);
					Lexicon lexicon = new Lexicon();
					// The cast needs entitytypeid to parse as a JSON integer; a value parsed as
					// another number type throws ClassCastException.
					lexicon.setId(Long.valueOf((Integer)lexiconJSON.get("entitytypeid")));
					lexicon.setName(lexiconJSON.getString("entitytypename"));
					lexicon.setDescription(lexiconJSON.getString("entitytypedesc"));
					lexicon.setColorCode(lexiconJSON.getString("entitycolorcode"));
					lexicon.setCategory(lexiconJSON.getString("entitytypecategory"));
					// Each category gets its own list, created the first time it appears; for a
					// category already present, put stores the same list again.
					if(lexiconMap.containsKey(lexicon.getCategory())){
						lexiconList = lexiconMap.get(lexicon.getCategory());
					}else{
						lexiconList = new ArrayList<Lexicon>();
					}
					lexiconList.add(lexicon);
					lexiconMap.put(lexicon.getCategory(), lexiconList);
				}
			}
		}
		return lexiconMap;
	}
}
