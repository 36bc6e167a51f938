package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Oracle stand-in ({@link OracleStandInDriver}): one user session. Its connection and
 * statements hand every call on to HSQLDB, taking in on the way what HSQLDB in Oracle syntax
 * mode refuses of what the program sends: identifiers holding $ or #, bare dictionary view names
 * (they live in schema SYS), an anonymous block of one call <code>begin call; end;</code>,
 * <code>dbms_application_info.set_client_info</code>, <code>dbms_metadata.get_ddl</code> (read from
 * the stand-in's DDL view), <code>EXPLAIN PLAN ... INTO PLAN_TABLE FOR</code> with the CONNECT BY
 * query over PLAN_TABLE,
 * <code>ALTER SYSTEM KILL SESSION</code>, <code>CREATE USER ... IDENTIFIED BY</code>, a function call
 * <code>{ ? = call f(...) }</code> (with the return value listed first among the function's columns)
 * and a CREATE PROCEDURE/FUNCTION/TRIGGER that does not
 * compile (its error goes to USER_ERRORS). It records each statement's execution for V$SQL and
 * each table changed in an open transaction for V$LOCK.
 */
final class OracleStandInSession implements InvocationHandler {

	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*begin\\s+(.*?)\\s*end\\s*;?\\s*");

	private static final Pattern CALL = Pattern.compile("(?s)[A-Za-z_][\\w$#.]*\\s*\\(.*\\)");

	private static final Pattern CLIENT_INFO = Pattern.compile("(?is)dbms_application_info\\.set_client_info\\s*\\((.*)\\)");

	private static final Pattern KILL = Pattern.compile("(?is)\\s*ALTER\\s+SYSTEM\\s+KILL\\s+SESSION\\s+'(\\d+),\\s*\\d+'.*");

	private static final Pattern RETURN_CALL = Pattern.compile("(?is)\\s*\\{\\s*\\?\\s*=\\s*call\\s+(.*?)\\s*}\\s*");

	private static final Pattern USER = Pattern.compile("(?is)\\s*CREATE\\s+USER\\s+(\\w+)\\s+IDENTIFIED\\s+BY\\s+(\\w+)\\b.*");

	private static final Pattern EXPLAIN = Pattern.compile(
			"(?is)\\s*EXPLAIN\\s+PLAN\\s+(?:SET\\s+STATEMENT_ID\\s*=\\s*'([^']*)'\\s+)?(?:INTO\\s+\\S+\\s+)?FOR\\s+(.*)");

	private static final Pattern CONNECT_BY = Pattern.compile(
			"(?is)(.*\\bPLAN_TABLE)\\s+START\\s+WITH\\s+ID\\s*=\\s*0\\s+AND\\s+(.*?)\\s+CONNECT\\s+BY\\s+PRIOR\\s+ID\\s*=\\s*PARENT_ID\\s+AND\\s+(.*)");

	private static final Pattern CODE = Pattern.compile(
			"(?is)\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(PROCEDURE|FUNCTION|TRIGGER)\\s+(?:(\\w+)\\.)?(\\w+).*");

	private static final Pattern DML = Pattern.compile(
			"(?is)\\s*(?:INSERT\\s+INTO|UPDATE|DELETE\\s+FROM|DELETE|MERGE\\s+INTO|LOCK\\s+TABLE)\\s+(?:(\\w+)\\.)?(\\w+).*");

	private static final Pattern END_TRANSACTION = Pattern.compile("(?is)\\s*(COMMIT|ROLLBACK)\\b.*");

	private static final Pattern GET_DDL = Pattern.compile(
			"(?is)\\s*SELECT\\s+dbms_metadata\\.get_ddl\\s*\\(\\s*\\?\\s*,\\s*\\?\\s*,\\s*\\?\\s*\\)\\s+(\\w+)\\s+from\\s+dual\\s*");

	private final OracleStandInDriver.Database fDb;

	private final Connection fCon;

	private final long fSid;

	private final String fSchema;

	private Connection fProxy;

	private OracleStandInSession(OracleStandInDriver.Database db, Connection con, long sid, String schema) {
		fDb = db;
		fCon = con;
		fSid = sid;
		fSchema = schema;
	}

	static Connection wrap(OracleStandInDriver.Database db, Connection con, long sid, String schema) {
		OracleStandInSession s = new OracleStandInSession(db, con, sid, schema);
		s.fProxy = (Connection) proxy(Connection.class, s);
		return s.fProxy;
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInSession.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		if (name.equals("createStatement")) {
			return proxy(Statement.class, new Stmt((Statement) call(fCon, m, args), null));
		}
		if (name.equals("prepareStatement") || name.equals("prepareCall")) {
			String sql = (String) args[0];
			Object target;
			if (special(sql, null) != null) {
				target = fCon.createStatement();
			} else {
				Object[] a = args.clone();
				a[0] = rewrite(sql);
				target = call(fCon, m, a);
			}
			Stmt s = new Stmt((Statement) target, sql);
			return proxy(name.equals("prepareCall") ? CallableStatement.class : PreparedStatement.class, s);
		}
		if (name.equals("getMetaData")) {
			DatabaseMetaData meta = fCon.getMetaData();
			return proxy(DatabaseMetaData.class, (p, mm, a) -> mm.getName().equals("getFunctionColumns")
					? functionColumns((String) a[1], (String) a[2]) : call(meta, mm, a));
		}
		if (name.equals("nativeSQL")) {
			return rewrite((String) args[0]);
		}
		if (name.equals("close")) {
			fDb.update("DELETE FROM STANDIN.SESSION_INFO WHERE SID = ?", fSid);
		}
		Object ret = call(fCon, m, args);
		if (name.equals("commit") || name.equals("rollback") || name.equals("close")
				|| (name.equals("setAutoCommit") && (Boolean) args[0])) {
			fDb.update("DELETE FROM STANDIN.TM_LOCKS WHERE SID = ?", fSid);
		}
		return ret;
	}

	/**
	 * The columns of the functions as Oracle lists them: the return value (no name, functionReturn)
	 * first, then the parameters.
	 */
	private ResultSet functionColumns(String schema, String function) throws SQLException {
		PreparedStatement ps = fCon.prepareStatement("SELECT * FROM (SELECT R.ROUTINE_SCHEMA FUNCTION_SCHEM, R.ROUTINE_NAME"
				+ " FUNCTION_NAME, CAST(NULL AS VARCHAR(128)) COLUMN_NAME, 4 COLUMN_TYPE, T.DATA_TYPE, R.DATA_TYPE TYPE_NAME,"
				+ " COALESCE(R.NUMERIC_PRECISION, R.CHARACTER_MAXIMUM_LENGTH) PRECISION, R.NUMERIC_SCALE SCALE, 1 NULLABLE,"
				+ " CAST(NULL AS VARCHAR(1)) REMARKS, 0 ORDINAL_POSITION, R.SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES R"
				+ " JOIN INFORMATION_SCHEMA.SYSTEM_TYPEINFO T ON T.TYPE_NAME = R.DATA_TYPE WHERE R.ROUTINE_TYPE = 'FUNCTION'"
				+ " UNION ALL SELECT PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME, COLUMN_TYPE, DATA_TYPE, TYPE_NAME, PRECISION,"
				+ " SCALE, NULLABLE, REMARKS, ORDINAL_POSITION, SPECIFIC_NAME FROM INFORMATION_SCHEMA.SYSTEM_PROCEDURECOLUMNS)"
				+ " WHERE FUNCTION_SCHEM LIKE COALESCE(?, '%') AND FUNCTION_NAME LIKE ? ORDER BY SPECIFIC_NAME, ORDINAL_POSITION");
		ps.setString(1, schema);
		ps.setString(2, function);
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	/**
	 * The statement as HSQLDB takes it: a kill becomes ALTER SESSION n CLOSE, get_ddl reads the
	 * stand-in's DDL view, a block of one call and a function call { ? = call f(...) } become CALL,
	 * the CONNECT BY over PLAN_TABLE reads its rows in the order the stand-in wrote them, words
	 * holding $ or # are quoted in upper case and bare dictionary names get SYS.
	 */
	private String rewrite(String sql) {
		Matcher m = KILL.matcher(sql);
		if (m.matches()) {
			// The serial number is not checked here, whereas Oracle kills only the session whose
			// SID and serial both match.
			return "ALTER SESSION " + m.group(1) + " CLOSE";
		}
		m = GET_DDL.matcher(sql);
		if (m.matches()) {
			return "SELECT TEXT " + m.group(1) + " FROM STANDIN.DDL WHERE OBJECT_TYPE = ? AND NAME = ? AND OWNER = ?";
		}
		m = RETURN_CALL.matcher(sql);
		if (m.matches()) {
			sql = "CALL " + m.group(1);
		}
		m = BLOCK.matcher(sql);
		if (m.matches()) {
			List<String> body = split(m.group(1));
			if (body.size() == 1) {
				sql = asCall(body.get(0));
			}
		}
		m = CONNECT_BY.matcher(sql);
		if (m.matches()) {
			sql = (m.group(1) + " WHERE " + m.group(2) + " AND " + m.group(3) + " ORDER BY ID").replaceAll("(?i)\\bLEVEL\\b", "DEPTH");
		}
		StringBuilder out = new StringBuilder();
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			int j = i + 1;
			if (c == '\'' || c == '"') {
				while (j < n && sql.charAt(j) != c) {
					j++;
				}
				j = Math.min(j + 1, n);
				out.append(sql, i, j);
			} else if (c == '-' && j < n && sql.charAt(j) == '-') {
				j = sql.indexOf('\n', j);
				j = j < 0 ? n : j;
				out.append(sql, i, j);
			} else if (Character.isLetter(c) || c == '_') {
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#".indexOf(sql.charAt(j)) >= 0)) {
					j++;
				}
				String word = sql.substring(i, j);
				String upper = word.toUpperCase();
				if (word.indexOf('$') >= 0 || word.indexOf('#') >= 0) {
					word = '"' + upper + '"';
				}
				// In Oracle a table of the user's own with a dictionary name hides the public
				// synonym; here the SYS name always wins for a bare word.
				if (!out.toString().trim().endsWith(".") && fDb.fDictionary.contains(upper)) {
					word = "SYS." + word;
				}
				out.append(word);
			} else if (Character.isDigit(c)) {
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
					j++;
				}
				out.append(sql, i, j);
			} else {
				out.append(c);
			}
			i = j;
		}
		return out.toString();
	}

	/** a bare procedure call of a block as CALL, any other statement as it is */
	private static String asCall(String statement) {
		return CALL.matcher(statement).matches() ? "CALL " + statement : statement;
	}

	/** the statements of a block body: split at semicolons outside quotes */
	private static List<String> split(String body) {
		List<String> list = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= body.length(); i++) {
			char c = i < body.length() ? body.charAt(i) : ';';
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == ';' && !quoted) {
				String s = body.substring(start, i).trim();
				if (s.length() > 0) {
					list.add(s);
				}
				start = i + 1;
			}
		}
		return list;
	}

	/**
	 * Runs a statement that is not one HSQLDB statement, on st; returns null (and runs nothing)
	 * when sql is not one of them, or when st is null.
	 */
	private Boolean special(String sql, Statement st) throws SQLException {
		Matcher m = BLOCK.matcher(sql);
		if (m.matches()) {
			List<String> body = split(m.group(1));
			Matcher info = CLIENT_INFO.matcher(body.size() == 1 ? body.get(0) : "");
			if (info.matches()) {
				if (st != null) {
					ResultSet rs = st.executeQuery("SELECT " + info.group(1) + " FROM DUAL");
					rs.next();
					fDb.update("UPDATE STANDIN.SESSION_INFO SET CLIENT_INFO = ? WHERE SID = ?", rs.getString(1), fSid);
				}
				return Boolean.FALSE;
			}
			return null;
		}
		m = EXPLAIN.matcher(sql);
		if (m.matches()) {
			if (st != null) {
				explain(st, m.group(1), m.group(2));
			}
			return Boolean.FALSE;
		}
		m = USER.matcher(sql);
		if (m.matches()) {
			if (st != null) {
				// The new user gets ADMIN and a schema at once, whereas a user made by Oracle's
				// CREATE USER has no privileges and cannot even log on.
				st.execute("CREATE USER " + m.group(1) + " PASSWORD '" + m.group(2) + "' ADMIN");
				st.execute("CREATE SCHEMA " + m.group(1) + " AUTHORIZATION DBA");
			}
			return Boolean.FALSE;
		}
		m = CODE.matcher(sql);
		if (m.matches()) {
			if (st != null) {
				compile(st, sql, m.group(1).toUpperCase(), m.group(2) == null ? fSchema : m.group(2).toUpperCase(),
						m.group(3).toUpperCase());
			}
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * Creates a procedure, function or trigger. Where HSQLDB refuses it, the error goes to
	 * USER_ERRORS (at the line and position of the token the message names) instead of failing,
	 * as a definition with compilation errors does.
	 */
	private void compile(Statement st, String sql, String type, String owner, String name) throws SQLException {
		fDb.update("DELETE FROM STANDIN.ERRORS WHERE OWNER = ? AND NAME = ?", owner, name);
		try {
			st.execute(rewrite(sql));
		} catch (SQLException e) {
			String message = e.getMessage();
			Matcher t = Pattern.compile(": (\\S+)").matcher(message);
			int at = t.find() ? sql.toUpperCase().indexOf(t.group(1).toUpperCase()) : -1;
			int line = 1;
			int position = 1;
			for (int i = 0; i < at; i++) {
				position++;
				if (sql.charAt(i) == '\n') {
					line++;
					position = 1;
				}
			}
			// Only the one error HSQLDB reports is written (sequence 1), and the object is not
			// created, whereas Oracle keeps an invalid object and lists every error.
			fDb.update("INSERT INTO STANDIN.ERRORS VALUES (?, ?, ?, 1, ?, ?, ?)", owner, name, type, line, position, message);
		}
	}

	/**
	 * Writes HSQLDB's plan of the statement into PLAN_TABLE: the statement as row 0 and each
	 * table it reads (HSQLDB's range variables) as a child row with its access and cardinality.
	 */
	private void explain(Statement st, String id, String sql) throws SQLException {
		ResultSet rs = st.executeQuery("EXPLAIN PLAN FOR " + rewrite(sql));
		PreparedStatement insert = fCon.prepareStatement("INSERT INTO SYS.PLAN_TABLE (STATEMENT_ID, ID, PARENT_ID, DEPTH,"
				+ " OPERATION, OPTIONS, OBJECT_NAME, POSITION, CARDINALITY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		String operation = sql.trim().split("\\s+")[0].toUpperCase() + " STATEMENT";
		Object[] row = { id, 0, null, 1, operation, null, null, 0, null };
		int rows = 0;
		Pattern item = Pattern.compile("\\s*(table|access|cardinality)=(.*)");
		while (true) {
			String line = rs.next() ? rs.getString(1) : null;
			if (line == null || line.contains("[range variable")) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.executeUpdate();
				if (line == null) {
					break;
				}
				rows++;
				row = new Object[] { id, rows, 0, 2, "TABLE ACCESS", null, null, rows, null };
			}
			Matcher m = item.matcher(line);
			if (rows > 0 && m.matches()) {
				int column = m.group(1).equals("access") ? 5 : m.group(1).equals("table") ? 6 : 8;
				row[column] = m.group(2).trim();
			}
		}
		insert.close();
		rs.close();
	}

	/**
	 * A statement of the session. For a prepared one, sql is the statement as the program gave it;
	 * its target is then an HSQLDB prepared statement of the rewritten text or a plain statement that
	 * runs the special statement.
	 */
	private class Stmt implements InvocationHandler {
		private final Statement fTarget;

		private final String fSql;

		/** the statement run last, whose result set getResultSet hands out */
		private String fLastSql;

		/** the statements added to the batch: run one by one, each recorded as a statement is */
		private final List<String> fBatch = new ArrayList<String>();

		/** a function call { ? = call f(...) }: its parameter 1 is the one row of HSQLDB's CALL */
		private final boolean fReturns;

		private ResultSet fReturned;

		Stmt(Statement target, String sql) {
			fTarget = target;
			fSql = sql;
			fReturns = sql != null && RETURN_CALL.matcher(sql).matches();
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("getConnection")) {
				return fProxy;
			}
			if (fReturns && args != null && args[0] instanceof Integer && m.getDeclaringClass() != Statement.class) {
				if ((Integer) args[0] == 1) {
					// Setting parameter 1 of a function call does nothing here,
					// registerOutParameter included; only its getters answer, from the CALL's row.
					return name.startsWith("get") ? call(fReturned, ResultSet.class.getMethod(name, m.getParameterTypes()), args) : null;
				}
				args = args.clone();
				args[0] = (Integer) args[0] - 1;
			}
			if (name.equals("addBatch") && args != null) {
				fBatch.add((String) args[0]);
				return null;
			}
			if (name.equals("clearBatch")) {
				fBatch.clear();
				return null;
			}
			if (name.equals("executeBatch") && !fBatch.isEmpty()) {
				int[] counts = new int[fBatch.size()];
				for (int i = 0; i < counts.length; i++) {
					execute(fBatch.get(i), Statement.class.getMethod("execute", String.class), new Object[] { rewrite(fBatch.get(i)) });
					counts[i] = Math.max(fTarget.getUpdateCount(), 0);
				}
				fBatch.clear();
				return counts;
			}
			if (name.equals("getResultSet")) {
				return fetched(fLastSql, (ResultSet) call(fTarget, m, args));
			}
			if (!name.startsWith("execute") || name.endsWith("Batch")) {
				return call(fTarget, m, args);
			}
			String sql = fSql;
			Object[] a = args;
			if (args != null && args.length > 0 && args[0] instanceof String) {
				sql = (String) args[0];
				a = args.clone();
				a[0] = rewrite(sql);
			}
			return execute(sql, m, a);
		}

		/**
		 * The result set of a query; the rows read from it are added to the statement's rows in
		 * V$SQL when it is read to its end.
		 */
		private ResultSet fetched(final String sql, final ResultSet rs) {
			if (rs == null) {
				return null;
			}
			return (ResultSet) proxy(ResultSet.class, new InvocationHandler() {
				private int fRows;

				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					Object ret = call(rs, m, args);
					if (m.getName().equals("next") && (Boolean) ret) {
						fRows++;
					} else if (m.getName().equals("next") && fRows > 0) {
						fDb.update("UPDATE STANDIN.SQL_STATS SET ROWS_PROCESSED = ROWS_PROCESSED + ? WHERE HASH_VALUE = ?"
								+ " AND PARSING_SCHEMA_NAME = ?", fRows, sql.hashCode(), fSchema);
						fRows = 0;
					}
					return ret;
				}
			});
		}

		/**
		 * Runs the statement (a special one on the plain target), records it for V$SQL and its
		 * table for V$LOCK.
		 */
		private Object execute(String sql, Method m, Object[] a) throws Throwable {
			String name = m.getName();
			long time = System.nanoTime();
			Object ret;
			Boolean special = special(sql, fTarget);
			if (special != null) {
				ret = name.equals("execute") ? special : (Object) Integer.valueOf(0);
			} else {
				ret = call(fTarget, m, a);
			}
			if (fReturns) {
				fReturned = fTarget.getResultSet();
				fReturned.next();
			}
			long micros = (System.nanoTime() - time) / 1000;
			fLastSql = sql;
			if (ret instanceof ResultSet) {
				ret = fetched(sql, (ResultSet) ret);
			}
			int count = ret instanceof Number ? ((Number) ret).intValue() : ret instanceof Boolean && !(Boolean) ret ? fTarget.getUpdateCount() : 0;
			// HASH_VALUE is Java's hashCode of the text as given, not Oracle's hash, so two texts
			// with equal hashCodes in one schema share a row.
			fDb.record(fSchema, sql, micros, Math.max(count, 0));
			Matcher dml = DML.matcher(sql);
			if (dml.matches() && !fCon.getAutoCommit()) {
				fDb.update("MERGE INTO STANDIN.TM_LOCKS L USING (VALUES (CAST(? AS BIGINT), CAST(? AS VARCHAR(128)), CAST(? AS VARCHAR(128))))"
						+ " AS N(S, O, T) ON L.SID = N.S AND L.OWNER = N.O AND L.NAME = N.T"
						+ " WHEN NOT MATCHED THEN INSERT VALUES (N.S, N.O, N.T, LOCALTIMESTAMP)", fSid,
						dml.group(1) == null ? fSchema : dml.group(1).toUpperCase(), dml.group(2).toUpperCase());
			} else if (END_TRANSACTION.matcher(sql).matches()) {
				fDb.update("DELETE FROM STANDIN.TM_LOCKS WHERE SID = ?", fSid);
			}
			return ret;
		}
	}
}
