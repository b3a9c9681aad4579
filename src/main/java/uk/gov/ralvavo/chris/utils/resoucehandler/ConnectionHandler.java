/*
 * Keeps one JDBC connection per datasource name, opened through JNDIUsage with auto-commit off,
 * and hands out prepared and callable statements on it. Statements for the same datasource share
 * the cached connection, so their work stays uncommitted until something commits that connection.
 * releaseResources closes every cached connection and empties the cache. The package-private
 * constructor leaves creation to classes in this package, such as ResourceForman.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.SystemException;
import uk.gov.ralvavo.chris.utils.JNDIUsage.JNDIUsage;

public class ConnectionHandler {

  /**
   * Maps datasource name to open connection; the synchronized wrapper keeps single get and put
   * calls from different threads from corrupting the map.
   */
  private Map<String, Connection> connections = Collections.synchronizedMap(new HashMap<String, Connection>());

  ConnectionHandler() {
  }

  /**
   * A connection that cannot be obtained becomes SystemException; an SQLException from
   * prepareStatement passes through unchanged.
   */
  public PreparedStatement getPreparedStatement(String sql, String datasource) throws SQLException {
    try {
      return getConnection(datasource).prepareStatement(sql);
    } catch (ResourceForemanException e) {
      throw new SystemException("Unable to get connection to datasource: " + datasource, e);
    }
  }

  public CallableStatement getCallableStatement(String sql, String datasource) throws SQLException {
    try {
      return getConnection(datasource).prepareCall(sql);
    } catch (ResourceForemanException e) {
      throw new SystemException("Unable to get connection to datasource: " + datasource, e);
    }
  }

  /**
   * Returns the cached connection for the datasource, opening one with auto-commit off if none is cached yet.
   */
  protected Connection getConnection(String datasource) throws ResourceForemanException {
    if (connections.containsKey(datasource)) {
      return connections.get(datasource);
    }
    Connection conn = JNDIUsage.getInstance().getConnection(null, datasource);
    try {
      // If this fails the connection is closed, not cached, and the next call asks JNDI again.
      conn.setAutoCommit(false);
    } catch (SQLException e) {
      try {
        conn.close();
      } catch (SQLException closeFailure) {
        e.addSuppressed(closeFailure);
      }
      throw new ResourceForemanException("Unable to set AutoCommit to false for connection on datasource: " + datasource, e);
    }
    // A connection is cached only after auto-commit is off, so every cached connection is in
    // manual-commit mode.
    connections.put(datasource, conn);
    return conn;
  }

  /**
   * Returns "JDBC driver version : " followed by the version and a newline. When the metadata call
   * fails, the failure is logged at info level and an empty string is returned.
   */
  public String getDriverVersion(String datasource) {
    StringBuffer returnData = new StringBuffer();
    try {
      DatabaseMetaData meta = this.getConnection(datasource).getMetaData();
      returnData.append("JDBC driver version : ").append(meta.getDriverVersion()).append("\n");
    } catch (SQLException e) {
      ChRISLogger.info("Could not get the driver version: " + e.getMessage());
    } catch (ResourceForemanException e) {
      throw new SystemException("Unable to get connection to datasource: " + datasource, e);
    }
    return returnData.toString();
  }

  /**
   * Tries to close every cached connection and logs each failure. It empties the cache even when
   * some closes failed, then throws if any did.
   */
  public synchronized void releaseResources() throws ResourceForemanException {
    boolean problemEncountered = false;

    // Release connections
    for (Connection conn : connections.values()) {
      try {
        conn.close();
      } catch (SQLException e) {
        problemEncountered = true;
        ChRISLogger.error("Could not close down connection.  Erorr was: " + e.getMessage());
      }
    }
    this.connections.clear();
    if (problemEncountered) {
      throw new ResourceForemanException("One or more connection had problem closing down.  System in unknown state");
    }
  }

}
