/*
 * Base implementation of ITransactionSQL for back ends that are not driven through JDBC; many
 * operations return false, null, zero or an empty set, or log at fatal level, and subclasses
 * override what their store supports. It owns the state subclasses share: the connection
 * properties whose DBRoot tree holds the schema model, listener sets created on first
 * registration, a ResultSetUtil carrying blob and build-stamp settings, and the time of the latest
 * request. A few methods build on others: existsSchema reads getSchemas, getAllData2 for a table
 * delegates to the name-based overload, getCopyRoot deep-copies getRoot by serialization, and
 * createMirroredTableTo connects the target and then runs its schema phase and table phase in that
 * order.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.INameFamily;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.orangesignal.csv.CsvWriter;
import com.orangesignal.csv.handlers.ResultSetHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbsNoSQL implements ITransactionSQL {

	/**
	 * Created from getClass() at run time, so log lines carry the concrete subclass name rather
	 * than AbsNoSQL.
	 */
	protected Log fLogger = LogFactory.getLog(getClass());

	/**
	 * Reported by isCapturing; this class never assigns it, so it stays false unless a subclass
	 * sets it.
	 */
	protected boolean capturing;

	/**
	 * getRoot and setRoot go through this object, so it must be set before either is called; while
	 * it is null both throw NullPointerException.
	 */
	protected ConnectionProperties _info;

	protected ClassManager classManager;

	/**
	 * Both listener sets start null and are created by the first add; every reader checks for null
	 * first. Being HashSets, registering the same listener twice keeps one entry, so it is
	 * notified once.
	 */
	protected Set<SqlTransactionListener> fTransactionListenerList;
	protected Set<SqlBasicListener> fConnectionListenerList;

	/**
	 * Receives the blob flag and build stamp/date forwarded by the setters below; those settings
	 * live here, not in fields of this class.
	 */
	protected ResultSetUtil rsUtil = new ResultSetUtil();

	/**
	 * Stays null until isAlive or updateLatestRequestTime runs, so getLatestRequestTime can return
	 * null.
	 */
	private Date latestOperationTime;

	public AbsNoSQL() {

	}

	/**
	 * The no-argument constructor leaves classManager null; this constructor is the one that sets
	 * it.
	 */
	public AbsNoSQL(ClassManager classManager) {
		this.classManager = classManager;

	}

	@Override
	public Boolean isAlive(ConnectionProperties p) throws SQLException {
		latestOperationTime = new Date();
		return null;
	}

	@Override
	public boolean load(File file) {
		return false;
	}

	@Override
	public boolean save(File file) throws IOException {
		return false;
	}

	@Override
	public void setMakeBlobData(boolean makeblob) {
		rsUtil.setMakeBlobData(makeblob);
	}

	@Override
	public boolean isMakeBlobData() {
		return rsUtil.isMakeBlobData();
	}
	@Override
	public boolean connect(ConnectionProperties p) throws SQLException {
		return false;
	}

	@Override
	public boolean close() throws SQLException {
		return false;
	}

	@Override
	public final void addConnectionListner(SqlBasicListener listner) {
		if (listner == null) {
			return;
		}
		if (fConnectionListenerList == null) {
			fConnectionListenerList = new HashSet<SqlBasicListener>();
		}
		fConnectionListenerList.add(listner);
	}

	@Override
	public final void addTracsactionListner(SqlTransactionListener listener) {
		if (listener == null) {
			return;
		}
		if (fTransactionListenerList == null) {
			fTransactionListenerList = new HashSet<SqlTransactionListener>();
		}
		fTransactionListenerList.add(listener);
	}

	@Override
	public void removeConnetionListener(SqlBasicListener listner) {
		if (fConnectionListenerList == null) {
			return;
		}
		fConnectionListenerList.remove(listner);
	}

	@Override
	public void removeTracsactionListner(SqlTransactionListener listener) {
		if (fTransactionListenerList == null) {
			return;
		}
		fTransactionListenerList.remove(listener);
	}

	/**
	 * For AFTER_EXECUTE exactly two params are expected; any other count only prints a message to
	 * stderr and listeners are still notified. Each listener call sits in its own try, so one
	 * listener that throws does not stop the rest; the boolean passed along is always false.
	 */
	protected void notifyExecute(SQLExecutionStatus status, String... params) {
		if (fTransactionListenerList == null) {
			return;
		}
		switch (status) {
		case AFTER_EXECUTE:
			if (params.length != 2) {
				System.err.println("Argments count is must be 2!");
			}
			break;
		default:
			break;
		}
		for (SqlTransactionListener listener : fTransactionListenerList) {
			try {
				listener.executionStatus(status, false, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ResultSetDataHolder renameField(IDBColumn before, String afterName) throws SQLException {
		return null;
	}

	/**
	 * Final, so every subclass reads the schema tree from the connection properties rather than
	 * keeping its own.
	 */
	@Override
	public final DBRoot getRoot() {
		return _info.getDBRootResource();
	}

	@Override
	public String getDefaultSchemaName() {
		return null;
	}

	@Override
	public boolean createDatabase(String name, Properties extra_properties) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean dropDatabase(String name) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean createLoginRole(String name, Properties extra_properties) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean createUser(String name, Properties extra_properties) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean dropUser(String name) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public void setRoot(DBRoot object) {
		_info.setDBRoot(object);
	}

	@Override
	public DBRoot getCopyRoot() {
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
		DBRoot newObject = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bout);
			out.writeObject(getRoot());
			// Closing here flushes the object stream's buffer into bout before toByteArray reads
			// it; reading first could yield incomplete bytes.
			out.close();

			// serialize された変数の複製
			byte[] bytes = bout.toByteArray();
			in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			newObject = (DBRoot) in.readObject();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the case where an exception skipped the closes above; closing a
			// byte-array-backed stream a second time has no further effect.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newObject;
	}

	@Override
	public Set<String> getSchemas() {
		fLogger.error("getSchemas always return EMPTY_SET");
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<String> getLoginRoles() {
		fLogger.error("getLoginRoles always return EMPTY_SET");
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<String> getTables(String schema) {
		fLogger.error("getTables always return EMPTY_SET");
		return Collections.EMPTY_SET;
	}

	@Override
	public ResultSetDataHolder getProcedures(String schema) {
		return null;
	}

	@Override
	public boolean isCapturing() {
		return capturing;
	}

	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		switch (operation) {
		case CREATE_DATABASE:
		case DROP_DATABASE:

			return false;
		default:
			return false;
		}
	}

	@Override
	public void setBuildTimeStamp(String timeStamp) {
		rsUtil.setBuildTimeStamp(timeStamp);
	}

	@Override
	public void setBuildDate(String buildDate) {
		rsUtil.setBuildDate(buildDate);
	}

	@Override
	public boolean supportResultSet() {
		return false;
	}

	@Override
	public boolean existsSchema(String schema) throws SQLException {
		boolean ret = false;
		Set<String> nameSet = getSchemas();
		if (!nameSet.contains(schema)) {
			for (String name : nameSet) {
				if (name.equalsIgnoreCase(schema)) {
					ret = true;
					break;
				}
			}
		} else {
			ret = true;
		}
		fLogger.info(String.format(" schema exists [%b] ", ret));
		return ret;
	}

	@Override
	public void updateLatestRequestTime() {
		latestOperationTime = new Date();
	}

	@Override
	public Date getLatestRequestTime() {
		return latestOperationTime;
	}

	@Override
	public boolean doOperation(SQLOperationType operation, Request request) throws SQLException {
		fLogger.fatal("what's this operation ? " + operation);
		return false;
	}

	@Override
	public List<String> getTablePrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return null;
	}

	@Override
	public ResultSet getAllData(IDBTable table) throws SQLException {
		return null;
	}

	@Override
	public ResultSetDataHolder2 getAllData2(String schemaName, String tableName, Request request) throws SQLException {
		return null;
	}

	@Override
	public ResultSetDataHolder2 getAllData2(IDBTable table, Request request) throws SQLException {
		INameFamily schema = table.getParent();
		ResultSetDataHolder2 ret = getAllData2(schema.getName(), table.getName(), request);
		if (ret != null) {
			ret.setTableName(table.getComment());
		}
		return ret;
	}

	@Override
	public int count(String string) throws SQLException {
		return 0;
	}

	@Override
	public ResultSetDataHolder2 counts(String[] sqls) throws SQLException {
		return null;
	}

	@Override
	public boolean execute(ReflectionPreparedStatement pst) throws SQLException {
		return false;
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		return false;
	}

	@Override
	public void executePrepareQueryByLine(String string, LineListener dataHolder) throws SQLException {

	}

	@Override
	public boolean execute(String prepare_sql, String[] params) throws SQLException {
		return false;
	}

	@Override
	public ResultSetDataHolder2 executePrepare(String prepare_sql, Object[] params) throws SQLException {
		return null;
	}

	@Override
	public ResultSetDataHolder2 executePrepareQuery(String prepare_sql, Object[] params) throws SQLException {
		return null;
	}

	@Override
	public void setMaxRowNum(int max) {

	}

	@Override
	public boolean saveCsv(String sql, ResultSetHandler handler, CsvWriter wr) throws SQLException {
		return false;
	}

	@Override
	public boolean cansel() throws SQLException {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public boolean rollback() {
		return false;
	}

	@Override
	public boolean trunsactionTime() {
		return false;
	}

	@Override
	public ResultSetMetaCopy getTableMetaCopy(String tableName) {
		return null;
	}

	@Override
	public ResultSetMetaCopy getTableMetaCopy(String tableName, String[] dialectTypes) {
		return null;
	}

	@Override
	public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType, String schemaName, boolean isView) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean createMirroredTableTo(MirroringRequest mirroring_request) throws SQLException {

		// from
		mirroring_request.setMirroringFromSql(this);

		// to
		ITransactionSQL mirroring_to_sql = mirroring_request.getMirroringToSql();

		boolean retCode = true;

		try {

			ConnectionProperties targetConnectionProperties = mirroring_request.getTargetConnectionProperties();
			{
				String text = String
						.format("DB Migraion Connecting[%s]", targetConnectionProperties.getDisplayString());
				// Progress is two units: one before connecting and one after the connection
				// returns.
				mirroring_request.beginTask(text, 2);
				mirroring_request.worked(1);
				mirroring_to_sql.connect(targetConnectionProperties);
				mirroring_request.worked(1);
				text = String.format("DB Migraion Connect Success[%s]", targetConnectionProperties.getDisplayString());
				mirroring_request.subTask(text);
			}

			// Read after connecting, when the target's properties should hold its schema tree; if
			// it is missing, a failure row is added to the request and both phases are skipped.
			DBRoot targetRoot = targetConnectionProperties.getDBRootResource();
			if (targetRoot == null) {
				fLogger.fatal("☆☆☆");
				String message = String.format("☆☆☆ Missing DBRoot Resourceon [%s]",
						targetConnectionProperties.getDisplayString());
				fLogger.fatal(message);
				mirroring_request.setThrowable(new IllegalStateException(message));
				mirroring_request.addResultRecord(new String[] { "CHECK", "-",
						targetConnectionProperties.getDisplayString(), "", "×", "-", "Missing DBRoot Resourceon", });
				return false;
			}

			// Both phases run even when the schema phase fails; retCode ends false if either
			// returns false. The base phase methods only log and return false, so the target class
			// must override them for mirroring to succeed.
			if (!mirroring_to_sql.createMirroredTableTo_FaseOnSchema(mirroring_request)) {
				retCode = false;
			}
			if (!mirroring_to_sql.createMirroredTableTo_FaseOnTable(mirroring_request)) {
				retCode = false;
			}

		} catch (Throwable e) {
			fLogger.error("", e);
			retCode = false;
		}

		return retCode;
	}

	@Override
	public boolean createMirroredTableTo_FaseOnSchema(MirroringRequest mirroring_request) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean createMirroredTableTo_FaseOnTable(MirroringRequest mirroring_request) throws SQLException {
		fLogger.fatal("=========================================");
		fLogger.fatal("Not support yet");
		fLogger.fatal("=========================================");

		return false;
	}

	@Override
	public boolean migration(ITransactionSQL osql, DBCrossRefference original, boolean noDataMode, boolean addschema)
			throws SQLException {
		return false;
	}

	@Override
	public boolean migration(ITransactionSQL osql, IDBSequence original, boolean noDataMode, boolean addschema,
			boolean source_is_hsql_project) throws SQLException {
		return false;
	}

}
