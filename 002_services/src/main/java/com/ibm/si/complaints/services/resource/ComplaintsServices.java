/*
 * Exposes four JAX-RS endpoints under /surveillance/v1/complaint that turn a JSON body or a path
 * parameter into a JSON response. They build that response from the static ComplaintsDBService and
 * ComplaintTopicsPhoenixService helpers. The insights endpoint passes the three tag arrays it is
 * given to the DB service as joined strings. The detail, dashboard and trend-detail endpoints read
 * complaint and trend records and reshape them, parsing JSON text that is stored inside trend
 * fields. The only shared state is the static logger, so each request is independent and needs no
 * call order. Every endpoint catches any exception and answers 500 with the exception's toString()
 * as the body.
 */
package com.ibm.si.complaints.services.resource;

import com.ibm.si.complaints.services.dao.ComplaintTopicsPhoenixService;
import com.ibm.si.complaints.services.dao.ComplaintsDBService;
import com.ibm.si.complaints.services.pojo.ComplaintTopic;
import com.ibm.si.complaints.services.pojo.ComplaintTrends;
import com.ibm.si.complaints.services.util.ComplaintsUtil;
import com.ibm.sifs.services.common.util.SIDBUtil;
import com.ibm.sifs.services.common.util.SIUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("/surveillance/v1/complaint")
public class ComplaintsServices {
    /**
     * Serves both as the logger's name and as the source class passed to LOG.entering.
     */
    private static final String CLASS_NAME = ComplaintsServices.class.getName();
    private static final Logger LOG = Logger.getLogger(CLASS_NAME);
   
    /**
     * Expects {"complaintinsights":{"category":[...],"process":[...],"product":[...]}}.
     * getJSONArray throws if any of the three keys is missing, which ends in the catch block as a
     * 500. For each non-empty array it first fetches a unique count, then passes that count with
     * the joined tags to the per-item query.
     */
    @POST
    @Path("/getuniquecustomerinsights")
    @Consumes("application/json")
    @Produces("application/json")
    public Response getUniqueCustomerInsightDetails(String jsonContent){

        LOG.entering(CLASS_NAME, "getUniqueCustomerInsightDetails","Get Unique Customer Insight Details");
        JSONObject complaintInsights = new JSONObject();
        
        JSONObject response = new JSONObject();
        
        try{
        	// These three strings are replaced only when the matching array has entries, and all
        	// three are handed to the total-customer query at the end.
        	String categories= "";
        	String processes= "";
        	String products= "";
        	//Parse the request body
        	JSONObject inputInsightsJSON = new JSONObject(jsonContent);
        	JSONObject complaintsInsightsInput = inputInsightsJSON.getJSONObject("complaintinsights");
          
          	
            JSONArray categoryArray = complaintsInsightsInput.getJSONArray("category");
            JSONArray categoryArrayResponse = new JSONArray();
            
            //Get List of each category and their unique customer count
            if(categoryArray.length() != 0){
            	// The helper folds the category array into a single string keyed by "category",
            	// which is the form the DB service methods take.
            	categories = ComplaintsUtil.getStringFromTagsJSONArray(categoryArray,"category");
            	
            	//Get unique category count(include category name as well)
            	Long categoryUniqueCount = ComplaintsDBService.getUniqueCategoryCount(categories);
            	
            	// for each category get unique customer count
            	categoryArrayResponse = ComplaintsDBService.getUniqueCustomerCountForEachCategories(categories,categoryUniqueCount);
            	
            	complaintInsights.put("category",categoryArrayResponse);
            	
            }else{
            	// An empty request array still yields the key with an empty array, so the response
            	// always has category, process and product.
            	complaintInsights.put("category", categoryArrayResponse);
            }
            
            JSONArray processArray = complaintsInsightsInput.getJSONArray("process");
            JSONArray processArrayResponse = new JSONArray();
            
            //Get List of each process and their unique customer count
            if(processArray.length() != 0){
            	// Follows the same two-step pattern as the category block: a unique count first,
            	// then that count fed into the per-process query.
            	processes = ComplaintsUtil.getStringFromTagsJSONArray(processArray, "process");
            	
            	//Get unique process count(Eg for retail category we will get count for basic, reward accounts etc )
            	Long processUniqueCount = ComplaintsDBService.getUniqueProcessCount(processes);
            	
            	processArrayResponse = ComplaintsDBService.getUniqueCustomerCountForEachProcess(processes,processUniqueCount);
            	
            	complaintInsights.put("process",processArrayResponse);
            	
            }else{
            	complaintInsights.put("process", processArrayResponse);
            }
            
            JSONArray productArray = complaintsInsightsInput.getJSONArray("product");
            JSONArray productArrayResponse = new JSONArray();
            
            //Get List of each product and their unique customer count
            if(productArray.length() != 0){
            	// Uses the same pattern for products: the joined string feeds both the
            	// unique-count query and the per-product query.
            	products = ComplaintsUtil.getStringFromTagsJSONArray(productArray, "product");
            	
            	//Get unique product count
            	Long productUniqueCount = ComplaintsDBService.getUniqueProductCount(products);
            	
            	productArrayResponse = ComplaintsDBService.getUniqueCustomerCountForEachProduct(products,productUniqueCount);
            	complaintInsights.put("product", productArrayResponse);
            }else{
            	complaintInsights.put("product",productArrayResponse);
            }
            
            
            // Computed once, after all three sections, because it needs every joined string
            // together.
            Long customerUniqueCount = ComplaintsDBService.getUniqueCustomerCount(categories,processes,products);
                                
            complaintInsights.put("totalcustomers",customerUniqueCount);
            
            
            // Wraps the result under the same "complaintinsights" key that the request used.
            response.put("complaintinsights", complaintInsights);
            
            //Send back the Json object
            return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response.toString()).build();
            
        }	catch (Exception e) {
        	response.put("message", "unable to retrive unique customer counts insights");
            LOG.log(Level.SEVERE, "Error in getthemesummarydetails :", e);
            // The 500 body is the exception's toString(), so clients see exception text rather
            // than the JSON object built above.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON).entity(e.toString()).build();
        }
    }
    
    
    /**
     * Expects {"complaintids":[...]} and returns each matching complaint topic's JSON under one
     * array.
     */
    @POST
    @Path("/getcomplaintdetail")
	@Produces("application/json")
	@Consumes("application/json")
    public Response getComplaintDetails(String jsonContent) {
        LOG.entering(CLASS_NAME, "getComplaintDetails", "Get complaint details");
        JSONObject response = new JSONObject();
        try {
        	//Parse the request body
        	JSONObject inputInsightsJSON = new JSONObject(jsonContent);
			//get complaint id from input
        	JSONObject complaintDetailsJSON = new JSONObject();
            JSONArray complaintIdArray = inputInsightsJSON.getJSONArray("complaintids");
            // The ids are copied into a String array because that is what the Phoenix lookup
            // takes; with an empty input the loop does not run.
            String[] ComplaintArr = new String[complaintIdArray.length()];
            for(int i=0;i<complaintIdArray.length();i++){
            	ComplaintArr[i] = complaintIdArray.getString(i);
            }
            
            // No ids is not an error: the caller gets 200 with an explanatory message.
            if(complaintIdArray.length()<=0){
                LOG.log(Level.FINE, "complaintids not present");
                response.put("message", "no complaint ids given as input!");
                return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response.toString()).build();
            }
            //get Complaint Details
            List<ComplaintTopic> ctlist = ComplaintTopicsPhoenixService.getComplaintTextByComplaintId(ComplaintArr);
            //complaint details json array
            JSONArray ctArray = new JSONArray();
            	            
            // Both a null and an empty lookup result lead to 200 with "no entries found!" rather
            // than an empty array.
            if (ctlist!= null && !ctlist.isEmpty()){
            	for (ComplaintTopic ct : ctlist ) {
	                // fill the response with the values
	            	JSONObject ctJson = ct.getJSON();
	            	// Each topic serializes itself through its own getJSON(), so the field names
	            	// come from ComplaintTopic.
	            	ctArray.put(ctJson);
	            }
            }else {
                LOG.log(Level.FINE, "Couldn't find the details for given input");
                response.put("message", "no entries found!");
                return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response.toString()).build();
            }
            //fill the final object and send back the response
            complaintDetailsJSON.put("complaintttopic", ctArray);
            
            // Clients read the topic array under the key exactly as written above.
            return Response.status(Response.Status.OK)
                    .type(MediaType.APPLICATION_JSON).entity(complaintDetailsJSON.toString())
                    .build();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error in getthemesummarydetails :", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON)
                        .entity(e.toString()).build();
        }
    }
   
    /**
     * Builds the dashboard list of trending topics, keeping every HIGH trend but at most 10 MEDIUM
     * and 10 LOW ones, in the order the Phoenix service returns them.
     */
    @GET
    @Path("/trendDashboard")

    @Produces("application/json")
    
    
    public Response getTrendDashboard() {

    	LOG.entering(CLASS_NAME, "getcomplaintDashboard", "Get ComplaintDashbaord details for last updatedatetime and all timeperiods");	
        
    	
        try {

        	//using this serivce we will get the records for trending topics > 4, for all timeperiods
        	List<ComplaintTrends> complaint_trendlist = ComplaintTopicsPhoenixService.getCompliantTrends_Lastupdatedatetime();

        	JSONObject complaintDashboardJSON = new JSONObject();
        	JSONObject trendingTopicJSONS = new JSONObject(); 
        	
        	JSONArray trendingTopicArray = new JSONArray();
        	
        // With no trends, control falls to the tail after the else, which still returns 200 with
        // an empty trendingtopics array.
        if(complaint_trendlist != null && !complaint_trendlist.isEmpty()){
        
        	// These counters count every MEDIUM or LOW trend seen, including those past the cap of
        	// 10, and they drive both the cap and the early exit below.
        	Integer medium_counter = 0;
        	Integer low_counter =0;
        	
        	
        	for (ComplaintTrends	complaint_trend : complaint_trendlist){
        		JSONObject complaintTrendResponse = complaint_trend.getJSON();
        		JSONObject trendingTopicJSON = new JSONObject();
        		trendingTopicJSON.put("score", complaintTrendResponse.get("riskscore"));
        		String theme = complaintTrendResponse.getString("theme");
                String riskLevel = complaintTrendResponse.getString("risklevel");
        		trendingTopicJSON.put("risklevel", riskLevel);
        		String CategoryName = theme.replaceAll("_"," ");
        		String ComplaintCountJsontext  = complaintTrendResponse.getString("complaintcount");
        		// The complaintcount field holds JSON text, so it is parsed into an object before
        		// its dates and trending flags can be read.
        		JSONObject complaintCountJson = new JSONObject(ComplaintCountJsontext);	
        		
        		// numberofcomplaints is set only when dates exist, using the first and last
        		// entries as the range for the count query; an empty dates array throws at
        		// getJSONObject(0) and yields a 500.
        		if (complaintCountJson.has("dates")) {
        			JSONArray datesArray = complaintCountJson.getJSONArray("dates");
        				String startDate = datesArray.getJSONObject(0).getString("date");
        				String endDate = datesArray.getJSONObject(datesArray.length()-1).getString("date");
        				
        				Long actualCount=ComplaintTopicsPhoenixService.getComplaintCount(complaintTrendResponse.getString("trendattributes"),startDate,endDate);
        				trendingTopicJSON.put("numberofcomplaints", actualCount);               
                    
                }
        		trendingTopicJSON.put("direction", complaintTrendResponse.get("trendtypeid"));
        		trendingTopicJSON.put("trendid", complaintTrendResponse.get("trendid"));
        		trendingTopicJSON.put("startdate", complaintTrendResponse.getString("trendstartdate"));
        		
        		String trendAttrsJsonText = complaintTrendResponse.getString("trendattributes");
        		// trendattributes is JSON array text of attribute objects; when a key appears in
        		// several of them, the last one read wins.
        		JSONArray trendAttrArray = new JSONArray(trendAttrsJsonText);
        		
        		Long maxAge = null;
        		Long minAge = null;
        		String processName = null;
        		for (int i = 0; i < trendAttrArray.length(); i++) {
        		      // read each single trend attribute
        		      JSONObject trendAttr = trendAttrArray.getJSONObject(i);
        		      if (trendAttr.has("MAX_AGE")) 
        				  maxAge = trendAttr.getLong("MAX_AGE");
        		      
        		      if (trendAttr.has("MIN_AGE")) 
        				  minAge = trendAttr.getLong("MIN_AGE");
        		      
        		      if (trendAttr.has("PROCESS")) 
        		    	  processName =  trendAttr.getString("PROCESS");
        		      
        		    }
                // In org.json, put with a null value removes the key, so maxage and minage are
                // left out when the attributes have no MAX_AGE or MIN_AGE.
                trendingTopicJSON.put("maxage", maxAge);    
                trendingTopicJSON.put("minage", minAge);
                trendingTopicJSON.put("maxincome", 50000);
                trendingTopicJSON.put("minincome", 30000);
                trendingTopicJSON.put("race", "abc NA");
                trendingTopicJSON.put("timeperiod", complaintTrendResponse.get("timeperiod"));
                trendingTopicJSON.put("description", complaintTrendResponse.get("description"));		
        		String geoList = complaintTrendResponse.get("geo").toString();
        		// geo is a comma-separated string, split into a JSON array for the response, while
        		// geoList is kept whole for the label below.
        		String[] geoArray = geoList.split(",");
        		JSONArray geoJsonArray = new JSONArray();
        		for (String geo : geoArray) {
				geoJsonArray.put(geo);
        		}
        		trendingTopicJSON.put("geo", geoJsonArray );	
        		trendingTopicJSON.put("product", complaintTrendResponse.get("product"));	                    		
        		
        		// Builds the "type" label. Example: theme "card_fees", PROCESS "late_payment", geo
        		// "NY,NJ", ages 30 and 40 gives "card fees for late payment in NY,NJ ( Age Group:
        		// 30-40 )". process_general and geo "all" add nothing, and age is added only when
        		// both bounds were found.
        		if (processName != null && !processName.equalsIgnoreCase("process_general") ){
        			processName = processName.replaceAll("_"," ");
        			CategoryName = CategoryName +  " for "+ processName;
        		}
        			
        		if (geoList != null && !geoList.equalsIgnoreCase("all") ){
        			
        			CategoryName = CategoryName +  " in "+ geoList;
        		}
        			
        		
        		if (minAge != null && maxAge != null ){
        			
        			CategoryName = CategoryName +  " ( Age Group: "+ minAge +"-" + maxAge + " )" ;
        		}
        			
        		
        		trendingTopicJSON.put("type",CategoryName);
        		trendingTopicJSON.put("trendinglast7days",complaintCountJson.get("trendinglast7days"));
				trendingTopicJSON.put("trendinglast30days",complaintCountJson.get("trendinglast30days"));


				// Once 10 MEDIUM and 10 LOW trends have been seen, the next LOW or MEDIUM trend
				// stops the loop, so any trends after it, including HIGH ones, are not read.
				if (riskLevel != null && !riskLevel.isEmpty() && (riskLevel.equalsIgnoreCase("LOW") || riskLevel.equalsIgnoreCase("MEDIUM"))  
						&& medium_counter >= 10 && low_counter >= 10
						){
					break;
				}
				
				// HIGH trends are always added. Example: with 12 MEDIUM trends, the first 10 are
				// added and the counter ends at 12.
				if (riskLevel != null && !riskLevel.isEmpty() && riskLevel.equalsIgnoreCase("HIGH")){
					trendingTopicArray.put(trendingTopicJSON);
				} else if (riskLevel != null && !riskLevel.isEmpty() && riskLevel.equalsIgnoreCase("MEDIUM") && medium_counter < 10){
					medium_counter = medium_counter + 1;
					trendingTopicArray.put(trendingTopicJSON);
				}else if (riskLevel != null && !riskLevel.isEmpty() && riskLevel.equalsIgnoreCase("MEDIUM") && medium_counter >= 10){
					medium_counter = medium_counter + 1;
				}

				// This check is a separate if rather than an else branch; it is still exclusive
				// because each trend has only one risk level.
				if (riskLevel != null && !riskLevel.isEmpty() && riskLevel.equalsIgnoreCase("LOW") && low_counter < 10){
					low_counter = low_counter + 1;
					trendingTopicArray.put(trendingTopicJSON);
				} else if (riskLevel != null && !riskLevel.isEmpty() && riskLevel.equalsIgnoreCase("LOW") && low_counter >= 10){
					low_counter = low_counter + 1;
				}

    			 
        	
	        } 
	        // This return is the normal exit for a non-empty list, so the tail after the else runs
	        // only when there are no trends.
	        trendingTopicJSONS.put("trendingtopics", trendingTopicArray);
	        complaintDashboardJSON.put("complaints", trendingTopicJSONS);
	        return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(complaintDashboardJSON.toString()).build();
        	} else {
        			LOG.log(Level.FINE, "Couldn't find the details for given input");
        		}
        		 //Fill the final json object and send back the response
        	trendingTopicJSONS.put("trendingtopics", trendingTopicArray);
        	complaintDashboardJSON.put("complaints", trendingTopicJSONS);
        	return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(complaintDashboardJSON.toString()).build();
        }catch (Exception e) {
            LOG.log(Level.SEVERE, "Error in getcomplaintdashbaord() :", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON)
                        .entity(e.toString()).build();
        }
        
    }
    
    /**
     * Returns one trend's details: its daily series, early-trend point, age group, composed theme
     * label and a single source entry.
     */
    @GET
    @Path("/trenddetails/{trendid}")

    @Produces("application/json")
    public Response getTrendDetails(@PathParam("trendid") String trendId) {


        LOG.entering(CLASS_NAME, "gettrendetails", "Get Theme details for : trendId " + trendId);
        

        JSONObject response = new JSONObject();
        
        try {
        	// A missing trend id is answered with 200 and a message, not with an error status.
        	if (trendId == null){
        		response.put("message", "Given TrendId parameter is null!");
        		return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response.toString()).build();
        	}
        	
        	ComplaintTrends complaint_trend = ComplaintTopicsPhoenixService.getCompliantTrends_byTrendId(trendId);
        	
        	if (complaint_trend != null){
        		JSONObject complainttrendJson = complaint_trend.getJSON();
        		
        		JSONObject themeDetailsResponse = new JSONObject();
        		JSONObject themeDetailsJSON = new JSONObject();
        		
        		
        		// Converts the stored start date through SIDBUtil before it reaches the response.
        		themeDetailsJSON.put("trendstart", SIDBUtil.formatToDate(complaint_trend.getTrendStartDate()));
        		
        		String product = complaint_trend.getProduct();
        		themeDetailsJSON.put("product", product );    		        		        		        		
        		// The top geography is the first entry of the comma-separated geo list.
        		themeDetailsJSON.put("topgeography", complaint_trend.getGeo().split(",")[0]);

        		String theme = complaint_trend.getTheme();

        		String riskLevel = complaint_trend.getRisk();
                themeDetailsJSON.put("risklevel",riskLevel);
        		String CategoryName = theme.replaceAll("_"," ");
        		String geoList = complaint_trend.getGeo();
      
        		themeDetailsJSON.put("description", complaint_trend.getDescription());
        		themeDetailsJSON.put("trendid", trendId);
			    themeDetailsJSON.put("score", complaint_trend.getRiskScore());
        		JSONArray trendAnalysisJSONArray = new JSONArray();
				JSONObject trendAnalysisJSON ;
				JSONObject earlyTrendJSON=new JSONObject();
				
				
				// Unlike the dashboard, this path requires a dates key; without it getJSONArray
				// throws and the request ends in a 500.
				String complaintCountJsonText = complainttrendJson.getString("complaintcount");
				JSONObject complaintCountJson = new JSONObject(complaintCountJsonText);
				JSONArray datesArray = complaintCountJson.getJSONArray("dates");
				themeDetailsJSON.put("trendinglast7days", complaintCountJson.get("trendinglast7days"));
				themeDetailsJSON.put("trendinglast30days", complaintCountJson.get("trendinglast30days"));
				String startDate = datesArray.getJSONObject(0).getString("date");
				String endDate = datesArray.getJSONObject(datesArray.length()-1).getString("date");
				// totalComplaints stays 0 only if the loop never runs; the found flag and
				// defaultSmoothCount support the early-trend fallback after the loop.
				Long totalComplaints=0l;
				int found=0;
				Double defaultSmoothCount=null;
				for(int i=0,size=datesArray.length();i<size;i++)
				{
					        trendAnalysisJSON = new JSONObject();
				            JSONObject jsonobject = datesArray.getJSONObject(i);
							// The arguments are the same on every pass, so the value left after
							// the loop is the count for the whole first-to-last date span.
							totalComplaints=ComplaintTopicsPhoenixService.getComplaintCount(complaint_trend.getTrendAttributes(),startDate,endDate);
				            String date = SIUtil.dashDateToDateconvert("yyyy-MM-dd", "MM/dd/yyyy", jsonobject.getString("date"));
				            // Both dates are turned from yyyy-MM-dd into MM/dd/yyyy, so the
				            // equality test below compares strings in the same format.
				            String earlyTrendDate = SIUtil.dashDateToDateconvert("yyyy-MM-dd", "MM/dd/yyyy",complaintCountJson.getString("earlytrend"));
				            trendAnalysisJSON.put("date", date);
				            // Any number is read (org.json gives decimals as BigDecimal). Any other
				            // value type leaves the smooth count at 0.
				            Object smoothObj = jsonobject.get("smoothcount");
				            double smoothCount = 0;
				            if (smoothObj != null) {
							    if (smoothObj instanceof Integer) {
                                smoothCount=((Integer) smoothObj).doubleValue();
							    }else if (smoothObj instanceof Long) {
                                smoothCount=((Long) smoothObj).doubleValue();
							    }else if (smoothObj instanceof Number) {
                                smoothCount=((Number) smoothObj).doubleValue();
							    }
							}
								
// Keeps the first day's smooth count as the early-trend value in case no date matches earlytrend.
if(i==0)
defaultSmoothCount=smoothCount;

// Only the first day that matches the early-trend date is recorded; the found flag stops later
// matches from overwriting it.
if(date.equals(earlyTrendDate)&& found==0)
{
	found=1;
	earlyTrendJSON.put("date", date);
	earlyTrendJSON.put("complaintscount", smoothCount);
}
				            // complaintscount carries the raw actualcount value as stored, while
				            // smoothcount carries the parsed double.
				            trendAnalysisJSON.put("complaintscount", jsonobject.get("actualcount"));
				            trendAnalysisJSON.put("smoothcount", smoothCount);				            
				            trendAnalysisJSONArray.put(trendAnalysisJSON);                
				        }
// Fallback when no day matched: the early trend becomes the first day. Example: earlytrend outside
// the dates gives the first day's MM/dd/yyyy date and its smooth count.
if(found==0)
{
JSONObject objectInArray = trendAnalysisJSONArray.getJSONObject(0);
	
	earlyTrendJSON.put("date", objectInArray.get("date"));
	earlyTrendJSON.put("complaintscount", defaultSmoothCount);
	}
        		themeDetailsJSON.put("totalcomplaints", totalComplaints);
				themeDetailsJSON.put("trendanalysis", trendAnalysisJSONArray);		

				themeDetailsJSON.put("earlytrend", earlyTrendJSON);		
    			/*to get the process name in the trend attributes*/
				
        		String trendAttrsJsonText = complaint_trend.getTrendAttributes();
        		JSONArray trendAttrArray = new JSONArray(trendAttrsJsonText);
        		
        		String geo = null;
        		String processName = null;
        		// 100 and 0 act as "not set" markers, so only the first MAX_AGE and MIN_AGE found
        		// are kept, and ageExistsInTrend records whether either was seen.
        		Long maxAge = 100l;
        		Long minAge = 0l;
        		boolean ageExistsInTrend =false;
        		for (int i = 0; i < trendAttrArray.length(); i++) {
        		      // read each single trend attribute
        		      JSONObject trendAttr = trendAttrArray.getJSONObject(i);
        		      if (trendAttr.has("PROCESS")) 
        		    	  processName =  trendAttr.getString("PROCESS");
        		      
        		      if (geo == null && trendAttr.has("GEO")){
        		    	  geo =  trendAttr.getString("GEO");
        		      }
        		      if (maxAge == 100 && trendAttr.has("MAX_AGE")){
        				  maxAge = trendAttr.getLong("MAX_AGE");
        				  ageExistsInTrend = true;
        		      }
        		      if (minAge == 0 && trendAttr.has("MIN_AGE")){
        				  minAge = trendAttr.getLong("MIN_AGE");
        				  ageExistsInTrend = true;
        		      }
        		    }
                //getting the ageGroup based on the min age and max age
        		  if (minAge == 0 && maxAge == 100) {
        			  themeDetailsJSON.put("agegroup","n/a");
        		  }else if (maxAge < 30 ) {
        			themeDetailsJSON.put("agegroup","<30");
        		} else if (minAge >= 30  && maxAge <=40) {
        			themeDetailsJSON.put("agegroup","30-40");
        		}else if (minAge >= 40 && maxAge <= 50) {
        			themeDetailsJSON.put("agegroup","40-50");
        		}else if (minAge >= 50 && maxAge <= 60) {
        			themeDetailsJSON.put("agegroup","50-60");
        		}else if (minAge > 60 ){
        			themeDetailsJSON.put("agegroup",">60");
        		} else {
        			themeDetailsJSON.put("agegroup","n/a");
        		}
        		  	

				// The raw process name with underscores goes into "process", while the label gets
				// the spaced form.
				if (processName != null && !processName.equalsIgnoreCase("process_general") ){
        			themeDetailsJSON.put("process", processName);
        			processName = processName.replaceAll("_"," ");
        			CategoryName = CategoryName +  " for "+ processName;
        		}
        			

				
				if (geoList != null && !geoList.equalsIgnoreCase("all") ){
        			
        			CategoryName = CategoryName +  " in "+ geoList;
        		}
				 

				// The bounds here are never null because of their defaults, so ageExistsInTrend
				// decides this case. Example: only MIN_AGE 50 gives "( Age Group: 50-100 )".
				if (minAge != null && maxAge != null && ageExistsInTrend){
        			
        			CategoryName = CategoryName +  " ( Age Group: "+ minAge +"-" + maxAge + " )" ;
        		}
        					
				themeDetailsJSON.put("theme", CategoryName);
				
				
				// Sources always holds one entry named "web", whose count is the total from the
				// count query.
				JSONArray sourcesJSONArray = new JSONArray();				
				JSONObject commTypeIdCountJSON =  new JSONObject();
				commTypeIdCountJSON.put("name", "web");
				commTypeIdCountJSON.put("count", totalComplaints);
				sourcesJSONArray.put(commTypeIdCountJSON);
				themeDetailsJSON.put("sources", sourcesJSONArray);
				
				themeDetailsResponse.put("themedetails", themeDetailsJSON);	
				
				return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(themeDetailsResponse.toString()).build();
        		
        	} else {
        		// An unknown trend id returns 200 with a message rather than 404.
        		response.put("message", "TrendId not found");
        		LOG.log(Level.FINE, "Couldn't find the details for given trendId");
        		return Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response.toString()).build();
        	}  

        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error in getthemedetails :", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON)
                    .entity(e.toString()).build();
        }
    }
}
