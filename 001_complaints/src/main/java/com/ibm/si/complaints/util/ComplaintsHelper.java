/*
 * Loads one properties file into a shared map of named settings for the complaints job, and
 * defines two Spark row schemas. The settings cover database connection, service endpoints and
 * credentials, Kafka consumer settings, HDFS paths and thresholds. getSparkProperties fills the
 * static fields configProp and allPropertiesMap on its first call that gets past creating the map,
 * and later calls return that same map without touching any file. The two schema methods share no
 * state and build a new StructType on every call.
 */
package com.ibm.si.complaints.util;

import com.ibm.fci.security.PasswordEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;

public class ComplaintsHelper {

	 /**
	  * Holds the Properties parsed on the latest load attempt; it is replaced before load runs, so
	  * after a parse failure it holds whatever was read before the error.
	  */
	 static Properties configProp = null;
     
     /**
      * Acts both as the cache and as the loaded flag: while null, each getSparkProperties call
      * reads the file again; once set, no call reads a file again.
      */
     static HashMap<String, String> allPropertiesMap=null;

     /**
      * Static, so every call and every thread in one JVM shares this single logger.
      */
     static transient Logger sifsLogger = LogManager.getLogger(ComplaintsHelper.class);
     
     /**
      * Reads a Java properties file and copies a fixed set of keys into a map. A key missing from
      * the file is stored with a null value, because Properties.getProperty returns null and
      * HashMap accepts null values. The map is kept for later calls. Any failure while opening or
      * parsing the file is logged, and the method then returns the static allPropertiesMap field.
      */
     public static HashMap<String, String> getSparkProperties(String filePath) {
             // Only the first call that gets past this check uses filePath; a later call with a
             // different path still receives the map built from the first file.
             if (allPropertiesMap == null) {
                             
                             File file = new File(filePath);
                             // try-with-resources closes the stream on both the normal return and
                             // the exception path. A missing file raises FileNotFoundException,
                             // which the catch below logs, leaving the map null so the next call
                             // tries again.
                             try (InputStream  in = new FileInputStream(file)) {
                             configProp = new Properties();
                             configProp.load(in);
                             // The map is created only after load succeeds, so a parse error
                             // leaves the cache null. An exception thrown by a later put or decode
                             // leaves a non-null map holding only the keys stored so far, and that
                             // map is then cached.
                             allPropertiesMap = new HashMap<String, String>();
              
                             allPropertiesMap.put("db2jdbcurl", configProp
                                             .getProperty("db2jdbcurl"));
                             allPropertiesMap.put("db2user", configProp
                                             .getProperty("db2user"));
                             // Credential values are passed through PasswordEncoding.decode before
                             // storage, so callers read the decoded result, not the raw file text.
                             allPropertiesMap.put("db2password", PasswordEncoding
                                             .decode(configProp.getProperty("db2password")));
                             allPropertiesMap.put("db2TrustStore", configProp
                                             .getProperty("db2TrustStore"));
                             allPropertiesMap.put("db2TrustStorePassword", PasswordEncoding
                                             .decode(configProp.getProperty("db2TrustStorePassword")));
                             allPropertiesMap.put("solrUrl", configProp
                                             .getProperty("solrUrl"));
                             allPropertiesMap.put("kafkaDuration", configProp
                                             .getProperty("kafkaDuration"));
                             
                             allPropertiesMap.put("CreateEvidenceREST", configProp
                                             .getProperty("CreateEvidenceREST"));
                             allPropertiesMap.put("UpdateAlertREST", configProp
                                             .getProperty("UpdateAlertREST"));
                             allPropertiesMap.put("CreateAlertREST", configProp
                                             .getProperty("CreateAlertREST"));
                             allPropertiesMap.put("InferenceREST", configProp
                                             .getProperty("InferenceREST"));
                       
                             // Here the map key differs from the property name in the file;
                             // callers must use the map key. The same renaming applies to
                             // ThemeClassifierREST, the four *Auth keys and NLUModelID.
                             allPropertiesMap.put("ComplaintsClassifierREST", configProp
                            		 .getProperty("WatsonNLCComplaintsClassifierREST"));
                             
                             allPropertiesMap.put("ThemeClassifierREST", configProp
                            		 .getProperty("WatsonNLCThemeClassifierREST"));
                             
                             allPropertiesMap.put("WatsonNLUREST", configProp
                            		 .getProperty("WatsonNLUREST"));
                             
                             allPropertiesMap.put("WatsonToneAnalyzerREST", configProp
                            		 .getProperty("WatsonToneAnalyzerREST"));
                             
                             allPropertiesMap.put("WatsonCSREST", configProp
                            		 .getProperty("WatsonCSREST"));
                             
                             allPropertiesMap.put("SolrREST", configProp
                            		 .getProperty("SolrREST"));
                             
                             
                             // Each of these four credentials is read under a different property
                             // name, then decoded and stored under a short key such as "NLUAuth".
                             allPropertiesMap.put("NLUAuth", PasswordEncoding
                                             .decode(configProp.getProperty("WatsonNLUCredentials")));
                     
                             allPropertiesMap.put("NLCAuth", PasswordEncoding
                                             .decode(configProp.getProperty("WatsonNLCCredentials")));
                     
                             allPropertiesMap.put("WCSAuth", PasswordEncoding
                                             .decode(configProp.getProperty("WatsonCSCredentials")));
                     
                             allPropertiesMap.put("TAAuth", PasswordEncoding
                                             .decode(configProp.getProperty("WatsonToneAnalyzerCredentials")));
                             
                             allPropertiesMap.put("NLUModelID", configProp
                            		 .getProperty("WatsonNLUModelID"));
                             allPropertiesMap.put("WCSThresholds", configProp
                            		 .getProperty("WCSThresholds"));
                             
                             allPropertiesMap.put("KafkaSSLEnabled", configProp
                            		 .getProperty("KafkaSSLEnabled"));
                             allPropertiesMap.put("KafkaEncryptionEnabled", configProp
                            		 .getProperty("KafkaEncryptionEnabled"));

                             // From here on the keys use Kafka client setting names.
                             allPropertiesMap.put("metadata.broker.list", configProp
                                             .getProperty("metadata.broker.list"));
                             
                 			allPropertiesMap.put("bootstrap.servers", configProp
                 					.getProperty("bootstrap.servers"));
                 			// Both deserializer class names are fixed in code, not read from the
                 			// file: record keys come out as strings and values stay as raw byte
                 			// arrays.
                 			allPropertiesMap.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
                 			allPropertiesMap.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
                 			allPropertiesMap.put("group.id", configProp
                 					.getProperty("group.id"));
                 			allPropertiesMap.put("auto.offset.reset", configProp
                 					.getProperty("auto.offset.reset"));
                 			
                 			// The SSL passwords below are copied as they appear in the file,
                 			// without decode, unlike db2password and db2TrustStorePassword.
                 			allPropertiesMap.put("security.protocol", configProp
                 					.getProperty("security.protocol"));
                 			allPropertiesMap.put("ssl.truststore.location", configProp
                 					.getProperty("ssl.truststore.location"));
                 			allPropertiesMap.put("ssl.truststore.password", configProp
                 					.getProperty("ssl.truststore.password"));
                 			allPropertiesMap.put("ssl.keystore.location", configProp
                 					.getProperty("ssl.keystore.location"));
                 			allPropertiesMap.put("ssl.keystore.password", configProp
                 					.getProperty("ssl.keystore.password"));
                 			allPropertiesMap.put("ssl.key.password", configProp
                 					.getProperty("ssl.key.password"));
                 			

                             allPropertiesMap.put("tradeEvidenceTopic", configProp
                                             .getProperty("tradeEvidenceTopic"));
                             
                             allPropertiesMap.put("HDFSComplaintsPath", configProp
                                             .getProperty("HDFSComplaintsPath"));
                             
                             allPropertiesMap.put("HDFSFilePath", configProp
                                             .getProperty("HDFSFilePath"));
                             
                             allPropertiesMap.put("ComplaintThreshold",configProp
                            		 .getProperty("ComplaintThreshold"));
                             allPropertiesMap.put("ComplaintSentenceModel", configProp
                            		 .getProperty("ComplaintSentenceModel"));
                             
                             allPropertiesMap.put("keywordsServiceUrl", configProp
                                     .getProperty("keywordsServiceUrl"));
                             
     						
                             // The only return of a freshly built map; every other path ends at
                             // the final return below.
                             return allPropertiesMap;
                             
							} catch (Exception e) {
								// Only the message is logged; the stack trace goes to standard
								// error through printStackTrace.
								sifsLogger
								.error("Error trying to load the spark properties "
										+ e.getMessage());
								e.printStackTrace();
							}
             }
             // Reached when the cache was already set or after a caught failure. It returns null
             // if the failure came before the map was created.
             return allPropertiesMap;
     }
	
	/**
	 * Builds the schema of a processed complaint row. IS_COMPLAINT is the only non-nullable field;
	 * CATEGORY and CHUNKS are string arrays, and every other field is a scalar. Any code reading
	 * rows by position depends on this field order.
	 */
	public static StructType getComplaintSchema()	{
		
		// StructType.add returns a new StructType and leaves the receiver unchanged, so every add
		// must be reassigned or its field is lost.
		StructType structType = new StructType();
		structType = structType.add("IS_COMPLAINT", DataTypes.BooleanType, false);

		structType = structType.add("ID", DataTypes.LongType, true);
		structType = structType.add("REFERENCE_ID", DataTypes.StringType, true);
		structType = structType.add("COMPLAINT_DATE", DataTypes.StringType, true);
		structType = structType.add("CHANNEL", DataTypes.LongType, true);
		
		structType = structType.add("CUSTOMER_ID", DataTypes.StringType, true);
		structType = structType.add("CUSTOMER_AGE", DataTypes.IntegerType, true);
		structType = structType.add("GENDER", DataTypes.StringType, true);
		structType = structType.add("RACE", DataTypes.StringType, true);
		
		structType = structType.add("THEME", DataTypes.StringType, true);
		structType = structType.add("SUB_THEME", DataTypes.StringType, true);
		structType = structType.add("PRODUCT", DataTypes.StringType, true);
		structType = structType.add("SUB_PRODUCT", DataTypes.StringType, true);
		structType = structType.add("GEO", DataTypes.StringType, true);
		structType = structType.add("THEME_CONFIDENCE_SCORE", DataTypes.DoubleType, true);
		structType = structType.add("COMPLAINT_CONFIDENCE_SCORE", DataTypes.DoubleType, true);
		structType = structType.add("COMPLAINT_TEXT", DataTypes.StringType, true);
		structType = structType.add("NLU_RESPONSE", DataTypes.StringType, true);
		structType = structType.add("TONEANALYZER_RESPONSE", DataTypes.StringType, true);
		
		structType = structType.add("SUBJECT", DataTypes.StringType, true);
		structType = structType.add("FROM_MAILID", DataTypes.StringType, true);
		structType = structType.add("TO_MAILID", DataTypes.StringType, true);
		structType = structType.add("PRODUCT_REF", DataTypes.StringType, true);
		structType = structType.add("SUB_PRODUCT_REF", DataTypes.StringType, true);
		structType = structType.add("GEO_REF", DataTypes.StringType, true);
		// CATEGORY holds several category strings per complaint, not a single joined string.
		structType = structType.add("CATEGORY",  DataTypes.createArrayType(DataTypes.StringType), true);
		structType = structType.add("SOURCE",  DataTypes.StringType, true);
		structType = structType.add("CHUNKS",  DataTypes.createArrayType(DataTypes.StringType), true);
		structType = structType.add("KEYWORDS",  DataTypes.StringType, true);
		
		
		return structType;
	}
	
	/**
	 * Builds the schema for complaint rows in the database layout. PARTY_ID is the only
	 * non-nullable field. Several columns carry different names from getComplaintSchema, for
	 * example COMPLAINT_ID rather than ID, DATE_TIME rather than COMPLAINT_DATE and THEME_SCORE
	 * rather than THEME_CONFIDENCE_SCORE.
	 */
	public static StructType getComplaintDBSchema()	{
		
		StructType structType = new StructType();

		structType = structType.add("COMPLAINT_ID", DataTypes.LongType, true);
		structType = structType.add("REFERENCE_ID", DataTypes.StringType, true);
		structType = structType.add("DATE_TIME", DataTypes.StringType, true);
		structType = structType.add("SUBJECT", DataTypes.StringType, true);
		structType = structType.add("FROM", DataTypes.StringType, true);
		structType = structType.add("TO", DataTypes.StringType, true);
		structType = structType.add("ENTITIES", DataTypes.StringType, true);
		structType = structType.add("TAGS", DataTypes.StringType, true);
		structType = structType.add("MENTIONED", DataTypes.StringType, true);
		// Declared non-nullable, so a row with a null PARTY_ID does not fit this schema.
		structType = structType.add("PARTY_ID", DataTypes.LongType, false);
		structType = structType.add("COMM_TYPE_ID", DataTypes.LongType, true);
		structType = structType.add("PRODUCT", DataTypes.StringType, true);
		structType = structType.add("GEO", DataTypes.StringType, true);
		structType = structType.add("THEME_SCORE", DataTypes.DoubleType, true);
		structType = structType.add("THEME", DataTypes.StringType, true);
		structType = structType.add("PROCESS", DataTypes.StringType, true);
		structType = structType.add("SOURCE", DataTypes.StringType, true);
		
		return structType;
	}

}
