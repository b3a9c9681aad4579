package weblogic.transaction;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Plain stand-in for the application server's transactional connection pool, which cannot be had
 * here. The host binds one around the driver's DataSource. A connection handed out while the
 * thread's ThreadUserTransaction is active is enlisted in that transaction, which commits or rolls
 * it back; closing it before the transaction ends puts the physical close off until then, as a
 * pooled server connection behaves. Outside a transaction the driver's connection is handed on as
 * it is.
 */
public class TransactionalDataSource implements DataSource {

    private final DataSource dataSource;

    public TransactionalDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Connection getConnection() throws SQLException {
        return enlist(dataSource.getConnection());
    }

    public Connection getConnection(String username, String password) throws SQLException {
        return enlist(dataSource.getConnection(username, password));
    }

    private static Connection enlist(final Connection connection) throws SQLException {
        if (!ThreadUserTransaction.enlist(connection)) {
            return connection;
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        ThreadUserTransaction.close(connection);
                        return null;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return dataSource.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }
}
