package uk.gov.ralvavo.chris.utils.resoucehandler;

import static org.junit.Assert.assertNotNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.postgresql.ds.PGSimpleDataSource;

import uk.gov.ralvavo.chris.utils.JNDIUsage.JNDIUsage;
import weblogic.transaction.TransactionalDataSource;

/**
 * Binds a PostgreSQL DataSource, set from CHRIS_TEST_JDBC_URL, into the naming stand-in through the
 * connection pool stand-in, as the server would, and creates the tables a test needs. Statements
 * must be idempotent: tests share one database.
 */
public class TestDatabase {

    public static final String DATASOURCE = "jdbc/ChRISDatabaseTestDS";

    public static void bind(String... ddl) throws Exception {
        String url = System.getenv("CHRIS_TEST_JDBC_URL");
        assertNotNull("CHRIS_TEST_JDBC_URL must give the test database", url);
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(url);
        new InitialContext().rebind(DATASOURCE, new TransactionalDataSource(dataSource));
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : ddl) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Counts the rows where the column has the value, on a connection of its own.
     */
    public static int count(String table, String column, String value) throws Exception {
        try (Connection other = JNDIUsage.getInstance().getConnection(null, DATASOURCE);
                PreparedStatement select = other.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?")) {
            select.setString(1, value);
            ResultSet rs = select.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }
}
