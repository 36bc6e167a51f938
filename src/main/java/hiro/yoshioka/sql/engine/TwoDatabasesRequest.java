/*
 * Holds the settings for an operation that reads from one database (the request's own properties)
 * and writes to a second (targetConnectionProperties). The settings are schema-to-schema mappings,
 * per-schema lists of tables or views to mirror, optional column renames, a row limit and a cancel
 * flag. The target connection is opened lazily on the first getMirroringToSql call and then
 * cached. The source connection must be set through setMirroringFromSql before
 * MirroringTableInfo.getMappingFromDBTable reads columns through it. A sentinel target schema name
 * stands for the target's default schema; it is resolved at lookup time and hidden from the name
 * listings.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ２つのデータベースにアクセスを要求する命令を表すクラスです.<br/>
 */
public class TwoDatabasesRequest extends Request {

	/** 接続先のデフォルトスキーマへマッピングする場合に、マッピング先スキーマ名として設定する定数。 */
	final static String USING_CONNECTED_SCHEMA = "~~USING_CONNECTED_SCHEMA~~";

	/** 処理のキャンセルフラグ */
	private boolean canceled;
	/** 継続フラグ */
	public boolean continuing;

	/** 最大行数 */
	public int maxRowNum = Integer.MAX_VALUE;

	/** データベースへのログイン情報等 */
	final ConnectionProperties targetConnectionProperties;

	/** ミラー元スキーマ名をキーに、ミラー先スキーマ名を入れる */
	private Map<String, String> schemaMapping = new LinkedHashMap<String, String>();

	/** スキーマをキーにミラーリングするテーブルを指定する */
	private Map<String, Set<MirroringTableInfo>> tableMapping = new LinkedHashMap<String, Set<MirroringTableInfo>>();

	/** ミラー元のDataBaseConnection */
	private ITransactionSQL mirroring_from_sql;

	/** ミラー先のDataBaseConnection */
	private ITransactionSQL mirroring_to_sql;
	
	/** ミラー先の列名の読み替えを行う。キーは、大文字・ミラー元の列名となる。nullの場合、置き換えの処理を行わない。 */
	private Map<String, String> columnNameSubstitutionMap;
	
	/**
	 * 
	 * @param operationType
	 *            操作タイプ
	 * @param originalConnectionProperties
	 */
	public TwoDatabasesRequest(SQLOperationType operationType, ConnectionProperties originalConnectionProperties,
			ConnectionProperties targetConnectionProperties) {
		super(operationType, originalConnectionProperties);
		this.targetConnectionProperties = targetConnectionProperties;
	}

	@Override
	public String toString() {
		// Returns the fixed text "PATTERN [S/T/P] []"; no field of the request is included.
		StringBuffer buf = new StringBuffer();
		buf.append("PATTERN [S/T/P] [");
		buf.append("]");
		return buf.toString();
	}

	
	@Override
	protected void endOperation(boolean operationResult) {
		super.endOperation(operationResult);
		
		// 接続先スキーマ等の情報を更新する。
		if (operationResult) {
			// Only on success, the source connection's current root from the SQL server thread
			// replaces the DB root in properties, so later users see the updated schema
			// information.
			this.properties.setDBRoot(SQLServerThread.getSQLServer().getTransactionSQL(properties).getRoot());
		}
		
	}
	
	/**
	 * 処理完了時に通知するオブジェクト
	 */
	@Override
	protected Object getDoneArgObject() {
		// The done notification carries the source connection's current root object, fetched anew
		// on each call.
		return SQLServerThread.getSQLServer().getTransactionSQL(properties).getRoot();
	}
	
	/**
	 * 列名の読み替えを行う。指定の列名に対して、読み替え後の列名がある場合、その列名を返す。
	 * @param sourceColumnName 読み替え対象の列名。ミラー元が File Maker の場合、読み替え後の列名に"を付与して返す。
	 * @return 読み替え文字列。読み替え対象の列名が無い場合、
	 *         および読み替えマップが未設定の場合、nullを返す。
	 */
	public String getSubsutituteColumnName(String sourceColumnName) {
		// Until putColumnNameSubstitution has been called, every lookup yields null and callers
		// keep the original name.
		if (columnNameSubstitutionMap == null) {
			return null;
		}
		
			
		// Keys are stored upper-cased, so the lookup ignores case: "empNo" and "EMPNO" both match
		// the key "EMPNO".
		if (columnNameSubstitutionMap.containsKey(sourceColumnName.toUpperCase())) {
			// For a FileMaker source the replacement is wrapped in double quotes, e.g. a stored
			// FULL NAME is returned as "FULL NAME" with the quotes.
			if (getMirroringFromDatabaseType().isFileMaker()) {
				return String.format("\"%s\"", columnNameSubstitutionMap.get(sourceColumnName.toUpperCase()));
			} else
				return columnNameSubstitutionMap.get(sourceColumnName.toUpperCase());
		} else {
			return null;
		}
	}
	
	public void putColumnNameSubstitution(IDBColumn column, String substitutedName) {
		
		// The column's getUName value becomes the lookup key.
		putColumnNameSubstitution(column.getUName(), substitutedName);
	}

	public void putColumnNameSubstitution(String sourceColumnName, String substitutedName) {
		// The map is created on first use; an empty map is also replaced, which loses nothing. A
		// repeated upper-cased source name overwrites its earlier replacement.
		if (columnNameSubstitutionMap == null || columnNameSubstitutionMap.size() ==0) {
			columnNameSubstitutionMap = new HashMap<String, String>();
		}
		columnNameSubstitutionMap.put(sourceColumnName.toUpperCase(), substitutedName);
	}

	/**
	 * sourceNameに対して、targetNameへマッピングを行う。
	 * 
	 * @param sourceName
	 *            ミラーリング元スキーマ
	 * @param targetName
	 *            ミラーリング先スキーマ。空の場合、IllegalArgumentExceptionとなる。
	 */
	public void putSchemaMapping(String sourceName, String targetName) {
		// An empty target name is refused with IllegalArgumentException; a repeated source name
		// replaces its earlier target, and insertion order is kept for the listings.
		if (StringUtil.isEmpty(targetName))
			throw new IllegalArgumentException("mapping to schemaName must be not null.");
		schemaMapping.put(sourceName, targetName);
	}

	/**
	 * 列名の読み替えマップを取得する。
	 * 
	 * @return 列名の読み替えマップ。キーはミラー元の列名（大文字）。
	 */
	public Map<String ,String> getcolumnNameSubstitutionMap() {
		// Returns the live map, or null if no substitution was ever added.
		return columnNameSubstitutionMap;
	}
	
	/**
	 * デフォルトスキーマへマップを行う。
	 * 
	 * @param sourceName スキーマ名
	 */
	public void mapToDefaultSchema(String sourceName) {
		// Stores the sentinel instead of a real name; getMappingToSchemaName turns it into the
		// target connection's default schema at lookup time.
		putSchemaMapping(sourceName, USING_CONNECTED_SCHEMA);
	}

	/**
	 * 結果行の追加
	 * 
	 * @param rowInfo
	 */
	public void addResultRecord(String... rowInfo) {
		// Appends one row of string values to the result holder fRdh inherited from Request.
		this.fRdh.addRow(rowInfo);
	}

	/**
	 * Schemaへのマッピングを保持するマップを取得する。
	 * 
	 * @return
	 */
	private Map<String, String> getSchemaMapping() {
		return schemaMapping;
	}

	/**
	 * mappingFromに対するマッピング先のスキーマ名を取得する。
	 * 
	 * @param mappingFrom
	 *            マッピングしたいスキーマ名
	 * @return マッピング先のスキーマ名。マッピングが無い場合、nullを返す。
	 * @throws SQLException
	 */
	public String getMappingToSchemaName(String mappingFrom) throws SQLException {
		{
			// A source schema with no mapping yields null.
			String mappedSchemaName = schemaMapping.get(mappingFrom);
			if (USING_CONNECTED_SCHEMA.equals(mappedSchemaName)) {
				// Resolving the sentinel may open the target connection through getMirroringToSql,
				// which is why this method declares SQLException.
				return getMirroringToSql().getDefaultSchemaName();
			} else {
				return mappedSchemaName;
			}
		}
	}

	/**
	 * ミラーリング元スキーマ名
	 * 
	 * @return
	 */
	public Collection<String> getMappingFromSchemaNames() {
		// keySet is a live view; a filtered copy in insertion order is built only when the
		// sentinel itself was used as a source name.
		Collection<String> names = schemaMapping.keySet();
		if (names.contains(USING_CONNECTED_SCHEMA)) {
			// 無理やりの対応ですが、含まれていた場合、これを除去します。
			Set<String> filtered = new LinkedHashSet<String>();
			filtered.addAll(names);
			filtered.remove(USING_CONNECTED_SCHEMA);
			return filtered;
		} else {
			return names;
		}
	}

	/**
	 * ミラーリング先スキーマ名
	 * 
	 * @return
	 */
	public Collection<String> getMappingToSchemaNames() {
		// values() keeps duplicates, but the filtered branch drops them through the set: with
		// A->X, B->X and C->sentinel the result is [X], while with only A->X and B->X it is [X,
		// X].
		Collection<String> names = schemaMapping.values();
		if (names.contains(USING_CONNECTED_SCHEMA)) {
			// 無理やりの対応ですが、含まれていた場合、これを除去します。
			Set<String> filtered = new LinkedHashSet<String>();
			filtered.addAll(names);
			filtered.remove(USING_CONNECTED_SCHEMA);
			return filtered;
		} else {
			return names;
		}
	}

	public ConnectionProperties getTargetConnectionProperties() {
		return targetConnectionProperties;
	}

	/**
	 * 処理をキャンセルします.
	 */
	synchronized public void cancel() {
		// Synchronized with isCanceled so a flag set from another thread is seen by the worker.
		this.canceled = true;
	}

	public synchronized boolean isCanceled() {
		return this.canceled;
	}

	public ITransactionSQL getMirroringToSql() throws SQLException {
		// The first call reuses a transaction SQL already held by the SQL server thread for the
		// target, or else creates one through the factory, and connects it either way. The result
		// is cached so later calls do not reconnect; a null result is not cached, and the next
		// call tries again.
		if (mirroring_to_sql == null) {
			mirroring_to_sql = SQLServerThread.getSQLServer().getTransactionSQL(targetConnectionProperties);
			if (mirroring_to_sql == null) {
				mirroring_to_sql = DataBaseFactory.createSQL(targetConnectionProperties);
			}
			if (mirroring_to_sql != null) {
				mirroring_to_sql.connect(targetConnectionProperties);
			}
		}
		return mirroring_to_sql;
	}

	/**
	 * Must be set before any MirroringTableInfo.getMappingFromDBTable call, which reads columns
	 * through this connection.
	 */
	public void setMirroringFromSql(ITransactionSQL sql) {
		mirroring_from_sql = sql;
	}
	

	public ITransactionSQL getMirroringFromSql() {
		return mirroring_from_sql;
	}

	public Map<String, Set<MirroringTableInfo>> getTableMapping() {
		return tableMapping;
	}

	public void putMirroringTable(String schemaName, String tableName, boolean isTable) {
		// Tables are grouped per schema in insertion order. MirroringTableInfo defines no equals,
		// so adding the same name twice gives two entries.
		Set<MirroringTableInfo> set = tableMapping.get(schemaName);
		if (set == null) {
			set = new LinkedHashSet<MirroringTableInfo>();
			tableMapping.put(schemaName, set);
		}
		set.add(new MirroringTableInfo(tableName, isTable));
	}

	/**
	 * ミラーリング対象情報を格納する
	 */
	public class MirroringTableInfo {
		/** 名前 */
		public String name;
		/** table は true */
		public boolean isTable;
		/** ミラーリング元のDB上のテーブル情報 */
		public IDBTable tableResource;

		/**
		 * @param tableName
		 * @param isTable
		 */
		public MirroringTableInfo(String tableName, boolean isTable) {
			this.name = tableName;
			this.isTable = isTable;
		}

		/**
		 * 読み込み時にまだテーブルのカラム等の情報を読み込んでいない為、遅延ロードする。
		 * 
		 * @param schemaName
		 * @return
		 * @throws SQLException
		 */
		public IDBTable getMappingFromDBTable(String schemaName) throws SQLException {
			// The first call builds a standalone table description: a new schema named schemaName,
			// a DBTable typed TABLE or VIEW by isTable and columns filled from the source
			// connection. Later calls return this cached object whatever schemaName is passed.
			if (tableResource == null) {
				IDBSchema schema = new DBSchema(null);
				schema.setName(schemaName);

				tableResource = new DBTable(schema);
				((DBTable)tableResource).setTableType(this.isTable ? "TABLE" : "VIEW");
				 tableResource.setName(name);
				
				mirroring_from_sql.setTableColumns(schemaName, tableResource);
				schema.putTable(tableResource);
			}
			return tableResource;
		}
	}

	/**
	 * マッピング先にデフォルトスキーマへのマッピングが含まれている場合、 trueを返す。
	 * @return trueの場合、デフォルトスキーマへのマッピングがある。
	 */
	public boolean hasUsingConnectedSchemaMapping() {
		// True when at least one source was mapped through mapToDefaultSchema.
		Collection<String> ret = schemaMapping.values();
		if (ret.contains(USING_CONNECTED_SCHEMA)) {
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * ミラー元データベースのデータベース種類
	 * @return
	 */
	public DatabaseType getMirroringFromDatabaseType() {
		// The source type comes from the request's own properties, not from the target.
		return this.properties.getDatabaseType();
	}

	/**
	 * ミラー先データベースのデータベース種類。
	 * @return
	 */
	public DatabaseType getMirroringToDatabaseType() {
		return this.targetConnectionProperties.getDatabaseType();
	}
}
