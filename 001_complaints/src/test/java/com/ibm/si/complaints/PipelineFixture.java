/*
 * Sets up, once per JVM, the environment every test runs against. It loads an in-memory H2
 * database from db/schema.sql and starts an HTTP server from StandInServer on a free port, which
 * serves the service paths. It fills a properties map that points each service key at that server
 * and builds a local SparkSession carrying database and model settings in its runtime conf.
 * spark() does the setup, and properties() and get() call it first, so any of the three can be the
 * first call made.
 */
package com.ibm.si.complaints;

import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.h2.tools.RunScript;

import com.sun.net.httpserver.HttpServer;

import stubs.StandInServer;

/**
 * Shared by all tests: one local SparkSession, a test database made from db/schema.sql and the
 * stand-in server on a free port, set up as SISamplePipeline sets them.
 */
public class PipelineFixture {

	/**
	 * H2 runs in DB2 mode. DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection
	 * closes, so the schema loaded once stays for every later connection that uses this URL.
	 */
	public static final String DB_URL = "jdbc:h2:mem:complaints;MODE=DB2;DB_CLOSE_DELAY=-1";
	static SparkSession spark;
	static HashMap<String, String> properties = new HashMap<>();
	static String base;

	public static synchronized SparkSession spark() throws Exception {
		// Synchronized, so concurrent first calls still set up only once. The schema path is
		// relative, so tests must run from the module directory for the sibling db folder to be
		// found.
		if (spark == null) {
			try (Connection c = DriverManager.getConnection(DB_URL, "sa", "")) {
				RunScript.execute(c, new FileReader("../db/schema.sql"));
			}
			// Port 0 lets the system pick a free port; base is built from the port actually bound,
			// so every service URL below follows it.
			HttpServer server = StandInServer.start(0, DB_URL);
			base = "http://localhost:" + server.getAddress().getPort();
			properties.put("ComplaintsClassifierREST", base + "/nlc/complaints");
			properties.put("ThemeClassifierREST", base + "/nlc/themes");
			properties.put("WatsonNLUREST", base + "/nlu");
			properties.put("WatsonToneAnalyzerREST", base + "/tone");
			properties.put("keywordsServiceUrl", base + "/keywords");
			// commit=true is part of the update URL, so each loader call that posts here asks for
			// a commit along with the data.
			properties.put("SolrREST", base + "/solr/complaints/update?commit=true");
			properties.put("NLUModelID", "model");
			properties.put("NLUAuth", "");
			properties.put("NLCAuth", "");
			properties.put("TAAuth", "");
			properties.put("ComplaintThreshold", "0.6");
			// Two local threads, no web UI and two shuffle partitions keep the small test frames
			// cheap to process.
			spark = SparkSession.builder().master("local[2]").appName("test")
					.config("spark.ui.enabled", "false").config("spark.sql.shuffle.partitions", "2").getOrCreate();
			spark.conf().set("db2jdbcurl", DB_URL);
			spark.conf().set("db2user", "sa");
			spark.conf().set("db2password", "");
			spark.conf().set("commType", "Web");
			spark.conf().set("ComplaintSentenceModel", "target/models/opennlp-en-ud-ewt-sentence-1.3-2.5.4.bin");
		}
		return spark;
	}

	public static HashMap<String, String> properties() throws Exception {
		// Ensures the map has been filled before it is handed out.
		spark();
		return properties;
	}

	/** Input rows as the CSV gives them: REFERENCE_ID, COMPLAINT_DATE, CUSTOMER_ID, PRODUCT, SUB_PRODUCT, GEO, COMPLAINT_TEXT. */
	public static Dataset<Row> input(String[]... rows) throws Exception {
		StructType schema = new StructType();
		for (String c : "REFERENCE_ID,COMPLAINT_DATE,CUSTOMER_ID,PRODUCT,SUB_PRODUCT,GEO,COMPLAINT_TEXT".split(","))
			schema = schema.add(c, DataTypes.StringType);
		List<Row> list = new ArrayList<>();
		for (String[] r : rows)
			list.add(RowFactory.create((Object[]) r));
		return spark().createDataFrame(list, schema);
	}

	/** Rows of a query, each as a list of its values. */
	public static List<List<Object>> query(String sql, Object... params) throws Exception {
		// Opens a new connection per call and binds params from index 1. Every column is read with
		// getString, so numbers come back as text, for example COUNT(*) as "2" and a decimal score
		// as "1.0".
		List<List<Object>> result = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(DB_URL, "sa", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] values = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < values.length; i++)
						values[i] = rs.getString(i + 1);
					result.add(Arrays.asList(values));
				}
			}
		}
		return result;
	}

	/** The stand-in server's answer to a GET on a path. */
	public static String get(String path) throws Exception {
		// Calls spark() so base is set before the URL is built; the whole body is then decoded as
		// UTF-8.
		spark();
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
