package com.ibm.si.complaints.services;

import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.plus.jndi.EnvEntry;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.h2.tools.RunScript;

import stubs.StandInServer;

/**
 * The web app as Jetty runs it from src/main/webapp (web.xml, its env-entries), started once per
 * test run over an in-memory H2 database made from db/schema.sql and the stand-in server on a
 * free port: env-entry values at localhost:8990 are pointed at that port, jdbc urls at DB_URL.
 */
public final class TestWebApp {

	public static final String DB_URL = "jdbc:h2:mem:sifstest;MODE=DB2;DB_CLOSE_DELAY=-1";
	private static final Pattern ENV_ENTRY = Pattern.compile(
			"<env-entry-name>(.*?)</env-entry-name>\\s*<env-entry-type>.*?</env-entry-type>\\s*<env-entry-value>(.*?)</env-entry-value>");
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static String base;
	public static int standInPort;

	private TestWebApp() {
	}

	/** @return the base URL of the running web app, e.g. http://localhost:41234 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			try (Connection c = db(); FileReader schema = new FileReader("../db/schema.sql")) {
				RunScript.execute(c, schema);
			}
			standInPort = StandInServer.start(0, DB_URL).getAddress().getPort();
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			app.setParentLoaderPriority(true);
			app.addOverrideDescriptor("../stubs/src/main/java/stubs/signin/override-web.xml");
			app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
					new EnvConfiguration(), new PlusConfiguration() });
			Matcher entry = ENV_ENTRY.matcher(Files.readString(Path.of("src/main/webapp/WEB-INF/web.xml")));
			while (entry.find()) {
				String value = entry.group(2).startsWith("jdbc:h2:") ? DB_URL
						: entry.group(2).replace("localhost:8990", "localhost:" + standInPort);
				new EnvEntry(app, entry.group(1), value, true);
			}
			Server server = new Server(new InetSocketAddress("localhost", 0));
			server.setHandler(app);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** A new connection to the test database. */
	public static Connection db() throws SQLException {
		return DriverManager.getConnection(DB_URL, "sa", "");
	}

	/** Sends a request to the web app; body and token (sent as "Authorization: Bearer …") may be null. */
	public static HttpResponse<String> call(String method, String path, String body, String token) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
