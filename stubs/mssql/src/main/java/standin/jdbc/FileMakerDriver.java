/*
 * Stand-in JDBC driver for FileMaker (stubs/mssql): an embedded HSQLDB database in its plain mode.
 * URL: jdbc:filemaker://localhost/<HSQLDB database, e.g. mem:sales>.
 */
package standin.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * FileMaker stand-in on plain HSQLDB. The server's sequence dictionary names a sequence's data type
 * DTD_IDENTIFIER, where HSQLDB 2 has DATA_TYPE: statements are handed on with that column named so.
 */
public class FileMakerDriver extends HsqlStandInDriver {

	public FileMakerDriver() {
		super("^jdbc:filemaker://[^/]+/(.+)", "");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		final Connection con = super.connect(url, info);
		if (con == null) {
			return null;
		}
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (args != null && args.length > 0 && args[0] instanceof String) {
						args[0] = ((String) args[0]).replace("DTD_IDENTIFIER", "DATA_TYPE DTD_IDENTIFIER");
					}
					try {
						return method.invoke(con, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
