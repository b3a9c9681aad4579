package uk.gov.ralvavo.chris.utils.resoucehandler;

import static org.junit.Assert.assertNotNull;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Binds a PostgreSQL DataSource, set from CHRIS_TEST_JDBC_URL, into the naming stand-in and
 * creates the tables a test needs. Statements must be idempotent: tests share one database.
 */
public class TestDatabase {

    public static final String DATASOURCE = "jdbc/ChRISDatabaseTestDS";

    public static void bind(String... ddl) throws Exception {
        String url = System.getenv("CHRIS_TEST_JDBC_URL");
        assertNotNull("CHRIS_TEST_JDBC_URL must give the test database", url);
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(url);
        new InitialContext().rebind(DATASOURCE, dataSource);
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : ddl) {
                statement.execute(sql);
            }
        }
    }
}
