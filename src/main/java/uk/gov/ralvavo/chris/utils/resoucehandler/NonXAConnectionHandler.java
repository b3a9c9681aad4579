/*
 * Connection handler that remembers the datasource of the most recently requested connection, so
 * commit and rollback can finish that connection's work and close it. getConnection must have been
 * called before either of them.
 */
package uk.gov.ralvavo.chris.utils.resoucehandler;

import java.sql.Connection;

public class NonXAConnectionHandler extends ConnectionHandler {

  private String nonXaDatasource;

  protected Connection getConnection(String datasource) throws ResourceForemanException {
    nonXaDatasource = datasource;
    return super.getConnection(datasource);
  }

  public void commit() throws Exception {
    Connection conn = getConnection(nonXaDatasource);
    conn.commit();
    conn.close();
  }

  public void rollback() throws Exception {
    Connection conn = getConnection(nonXaDatasource);
    conn.rollback();
    conn.close();

  }

}
