package uk.gov.ralvavo.chris.utils.posties.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uk.gov.ralvavo.chris.utils.posties.PostieException;
import uk.gov.ralvavo.chris.utils.resoucehandler.ConnectionHandler;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;

/**
 * Writes a stream into a blob column of a row keyed by a string. Table and column names go into
 * the SQL as text; only the key is bound.
 */
public class JDBCPostie {

    private String datasource;
    private String tableDataColumn;
    private String tableKeyColumn;
    private String tableName;


    public void send(InputStream data, String tableKeyValue) {

        try {
            byte[] byteArray = new byte[1024];
            int bytesRead = 0;
            ConnectionHandler connectionHandler = ResourceForman.getInstance().getConnectionHandler();
            // insert the key with an empty blob, then lock that row and stream the data into its blob
            String sqlQuery =
                    "INSERT INTO " + tableName + "(" + tableKeyColumn + "," + tableDataColumn + ") values("
                            + "?,empty_blob())";
            PreparedStatement preparedStatement = connectionHandler.getPreparedStatement(sqlQuery, datasource);
            preparedStatement.setString(1, tableKeyValue);
            // A duplicate key fails here with an SQLException, which reaches the caller as a
            // PostieException.
            preparedStatement.execute();

            sqlQuery = "SELECT " + tableDataColumn + " FROM " + tableName + " WHERE " + tableKeyColumn
                    + " = ? FOR UPDATE";
            preparedStatement = connectionHandler.getPreparedStatement(sqlQuery, datasource);
            preparedStatement.setString(1, tableKeyValue);
            ResultSet resultSet = preparedStatement.executeQuery();
            resultSet.next();
            Blob blob = resultSet.getBlob(tableDataColumn);
            // Blob positions start at 1, so this writes from the first byte.
            OutputStream outputStream = blob.setBinaryStream(1);

            // Copies in 1024-byte chunks until the input stream returns -1.
            try {
                while ((bytesRead = data.read(byteArray)) != -1) {
                    outputStream.write(byteArray, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }

        } catch (SQLException e) {
            // SQL and IO failures reach the caller as PostieException, so a failed write is never
            // taken for a stored one.
            throw new PostieException("SQLException thrown while executing the Query " + e.getMessage(), e);
        } catch (IOException e) {
            throw new PostieException("IOException while reading Data " + e.getMessage(), e);
        }

    }

    /**
     * Posties constructor
     * 
     * @param tableName The name of the ORACLE table to post data into.
     * @param tableKeyColumn The name of the Column to post the key into.
     * @param tableDataColumn The name of the Column to post the data into.
     */
    public JDBCPostie(String tableName, String tableKeyColumn, String tableDataColumn, String datasource) {
        this.tableName = tableName;
        this.tableKeyColumn = tableKeyColumn;
        this.tableDataColumn = tableDataColumn;
        this.datasource = datasource;
    }
}
