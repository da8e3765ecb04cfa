// Stands in for the lexicon service: GET /lexicon lists the entity types of the ENTITY_TYPE_MASTER
// table of the database the stand-in server is pointed at, so its ids agree with the annotations
// the pipeline writes.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

class LexiconService implements HttpHandler {

	private static final String SQL = "SELECT ENTITY_TYPE_ID, ENTITY_TYPE_NAME, ENTITY_TYPE_DESC, ENTITY_COLOR_CODE,"
			+ " ENTITY_TYPE_CATEGORY FROM ENTITY_TYPE_MASTER ORDER BY ENTITY_TYPE_ID";

	private final String jdbcUrl;

	LexiconService(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONArray models = new JSONArray();
		try (Connection connection = DriverManager.getConnection(jdbcUrl, "sa", "");
				PreparedStatement statement = connection.prepareStatement(SQL);
				ResultSet rs = statement.executeQuery()) {
			while (rs.next())
				models.put(new JSONObject()
						.put("entitytypeid", rs.getInt(1))
						.put("entitytypename", text(rs.getString(2)))
						.put("entitytypedesc", text(rs.getString(3)))
						.put("entitycolorcode", text(rs.getString(4)))
						.put("entitytypecategory", text(rs.getString(5))));
		} catch (SQLException e) {
			StandInServer.send(exchange, 500, StandInServer.error(500, e.getMessage()));
			return;
		}
		StandInServer.send(exchange, 200, new JSONObject().put("models", models));
	}

	/** An empty column is sent as "", since the caller reads every field as a string. */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
