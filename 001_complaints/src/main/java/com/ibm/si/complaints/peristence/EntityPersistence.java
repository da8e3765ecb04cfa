/*
 * Builds entity annotations from the NLU output of complaint rows and appends them to
 * COMM_ANNOTATIONS. persistAnnotations loads ENTITY_TYPE_MASTER into a map keyed by type name and
 * keeps one row per complaint ID. It turns each row's NLU_RESPONSE JSON into an annotations
 * document holding only entities whose type is in that map. Rows that yield nothing are dropped,
 * and the rest are written with a fixed reviewer and status. An exception from the reads, the JSON
 * parsing or the write is logged and not rethrown, so the caller carries on.
 */
package com.ibm.si.complaints.peristence;

import com.ibm.si.complaints.util.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.json.JSONArray;
import org.json.JSONObject;

public class EntityPersistence {

	static transient Logger sifsLogger = LogManager.getLogger(EntityPersistence.class);

	public static void persistAnnotations(SparkSession spark, Dataset<Row> filteredComplaintsDS) {
		
		try {
			Properties connectionProperties = new Properties();
			connectionProperties.put("user", spark.conf().get("db2user"));
			connectionProperties.put("password", spark.conf().get("db2password"));

			String sql = "(SELECT ENTITY_TYPE_ID,ENTITY_TYPE_NAME,ENTITY_COLOR_CODE FROM ENTITY_TYPE_MASTER)";
			Dataset<Row> entities = spark.read().jdbc(spark.conf().get("db2jdbcurl"), sql, connectionProperties);

			// The whole master table is collected to the driver; the map is then captured by the
			// row function below and sent with it to the executors.
			List<Row> entityList = entities.collectAsList();

			Map<String, Entity> entityMap = new HashMap<String, Entity>();

			for (Row row : entityList) {
				long entityTypeId = row.<Long>getAs("ENTITY_TYPE_ID");
				String entityTypeName = row.<String>getAs("ENTITY_TYPE_NAME");
				String entityColorCode = row.<String>getAs("ENTITY_COLOR_CODE");

				Entity entity = new Entity();
				entity.setEntityTypeId(entityTypeId);
				entity.setEntityTypeName(entityTypeName);
				entity.setEntityColorCode(entityColorCode);

				// The map is keyed by name, so if a name repeats, the row read last wins.
				entityMap.put(entityTypeName, entity);
			}
			// The features dataset has one row per theme, so without this step a complaint with
			// several themes would be annotated once per theme.
			Dataset<Row> uniqueComplaintsDS = filteredComplaintsDS.dropDuplicates("ID");
			sifsLogger.info("uniqueComplaintsDS record size is : " + uniqueComplaintsDS.count());

			JavaRDD<Row> transformedRdd = uniqueComplaintsDS.javaRDD().map(new Function<Row, Row>() {

				@Override
				public Row call(Row row) throws Exception {
					String nluResponse = row.<String>getAs("NLU_RESPONSE");
					sifsLogger.debug("nluResponse  " + nluResponse);
					Object id = row.<Object>getAs("ID");

					// Rows with no response text, or whose JSON has no "entities" key, fall
					// through to return null and are removed by the filter below.
					if (nluResponse != null && nluResponse.length() > 0) {
						JSONObject jsonObject = new JSONObject(nluResponse);
						if (jsonObject.has("entities")) {
							JSONArray inEntityArray = jsonObject.getJSONArray("entities");

							JSONObject resultObject = new JSONObject();
							JSONArray entityArray = new JSONArray();

							resultObject.put("annotations", entityArray);

							for (int i = 0; i < inEntityArray.length(); i++) {
								JSONObject inEntityObj = inEntityArray.getJSONObject(i);

								String entityType = inEntityObj.getString("type");

								// Entities whose type is missing from the master table are
								// skipped. If all of them are skipped, the row still yields an
								// empty annotations array.
								if (!entityMap.containsKey(entityType))
									continue;

								Long entityTypeId = entityMap.get(entityType).getEntityTypeId();

								String text = inEntityObj.getString("text");
								JSONObject entityObj = new JSONObject();
								entityObj.put("entitytypeid", entityTypeId.toString());
								entityObj.put("entitycolorcode", entityMap.get(entityType).getEntityColorCode());
								entityObj.put("entitytext", text);
								entityArray.put(entityObj);

							}
							sifsLogger.debug("JSON is " + resultObject.toString());
							// Each output row is the communication id as text, reviewer "0",
							// status 1 and the annotations JSON, in the order of the schema built
							// below.
							return RowFactory.create(id.toString(), "0", 1l, resultObject.toString());
						}
					}
					return null;
				}
			});

			JavaRDD<Row> filteredRdd = transformedRdd.filter(new Function<Row, Boolean>() {
				@Override
				public Boolean call(Row row) throws Exception {
					if (row != null)
						return true;
					else
						return false;
				}
			});

			// This count, and the one on the created dataset, each rerun the JSON mapping over the
			// deduplicated rows, since neither RDD is cached.
			sifsLogger.info("filtered record size is : " + filteredRdd.count());
			List<StructField> fields = new ArrayList<StructField>();
			StructField field = DataTypes.createStructField("COMMUNICATION_ID", DataTypes.StringType, true);
			fields.add(field);

			field = DataTypes.createStructField("REVIEWER_ID", DataTypes.StringType, true);
			fields.add(field);

			field = DataTypes.createStructField("REVIEW_STATUS", DataTypes.LongType, true);
			fields.add(field);

			field = DataTypes.createStructField("ENTITY_JSON", DataTypes.StringType, true);
			fields.add(field);

			StructType schema = DataTypes.createStructType(fields);

			Dataset<Row> transDataset = spark.createDataFrame(filteredRdd, schema);
			sifsLogger.info("Number of rows inserted to database : " + transDataset.count());

			transDataset.write().mode("append").jdbc(spark.conf().get("db2jdbcurl"), "COMM_ANNOTATIONS",
					connectionProperties);
			sifsLogger.info("Persisted Entities in DB!!");
		} catch (Exception e) {
			sifsLogger.error("Exception while updating comm annotations", e);
		}

	}

}
