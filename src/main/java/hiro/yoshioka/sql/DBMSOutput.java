/*
 * Turns on Oracle DBMS_OUTPUT for one connection when constructed, then lets getLines drain the
 * server-side buffer over that same connection. The connection is held for the object's life, so
 * output is only readable from the session that enabled it. Each getLines call reuses one prepared
 * get_line call until the status says the buffer is empty.
 */
package hiro.yoshioka.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OracleのDBMS_OUTPUT.PUT_LINEの出力を接続から読み出す。
 */
public class DBMSOutput {
	protected static Log fLogger = LogFactory.getLog(DBMSOutput.class);

	/**
	 * Kept because DBMS_OUTPUT buffers per session, so reading must use the connection that was
	 * enabled.
	 */
	private final Connection fConnection;

	/**
	 * 接続のDBMS_OUTPUTを有効にする(バッファ無制限)。
	 */
	public DBMSOutput(Connection connection) throws SQLException {
		fConnection = connection;
		// Runs once at construction; if it fails the constructor throws and no object exists.
		CallableStatement st = connection.prepareCall("begin dbms_output.enable(null); end;");
		try {
			st.execute();
		} finally {
			st.close();
		}
	}

	/**
	 * バッファに溜まった行を全て取り出す。取り出した行はバッファから消える。
	 */
	public String[] getLines() {
		// Collects lines in read order; returns an empty array if nothing was printed.
		List<String> lines = new ArrayList<String>();
		CallableStatement st = null;
		try {
			// Prepared once and executed repeatedly, one line per execution, so the loop costs one
			// round trip per line.
			st = fConnection.prepareCall("begin dbms_output.get_line(?,?); end;");
			st.registerOutParameter(1, Types.VARCHAR);
			st.registerOutParameter(2, Types.INTEGER);
			// status 0 means a line was returned, 1 means the buffer is empty.
			while (true) {
				st.execute();
				if (st.getInt(2) != 0) {
					break;
				}
				String line = st.getString(1);
				// A null line is stored as an empty string so the returned array holds no nulls.
				lines.add(line == null ? "" : line);
			}
		} catch (SQLException e) {
			// Errors are only logged; the lines read before the failure are still returned.
			fLogger.warn(e.getMessage());
		} finally {
			if (st != null) {
				try {
					// A failure while closing is swallowed so it cannot hide the lines already
					// read.
					st.close();
				} catch (SQLException e) {
				}
			}
		}
		return lines.toArray(new String[lines.size()]);
	}
}
