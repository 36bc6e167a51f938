/*
 * Extends the base result holder with the executed statement, its binds, the timing, table and
 * schema naming, and tracking of rows added for insertion, so that edited cells can be written
 * back. Rows added with null are remembered by array identity in fInsertRows. reflect turns those
 * rows into INSERTs and turns other changed rows into UPDATEs keyed on the primary key's original
 * values. reflect and generateInsertPreparedStatement build the target name from the physical
 * table and schema names, which start as empty strings.
 */
package hiro.yoshioka.sdh2;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.ResultSetMetaCopy.MetaInfo;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sql.resource.INameFamily;
import hiro.yoshioka.util.StringUtil;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLの実行結果。実行した文、バインド値、対象テーブルの名前と主キーを持ち、編集された行を
 * INSERT / UPDATE 文にして反映できます。
 */
public class ResultSetDataHolder2 extends ResultSetDataHolder {

	private static final long serialVersionUID = 1L;

	private String fSqlStatement;

	/** バインド値(BindInfo は直列化できないため保存しない) */
	private transient Object[] fBinds;

	private String fConnectionDisplayString;

	/** 実行にかかった時間(ミリ秒) */
	private long fWrapTime;

	/** テーブルの論理名(コメント) */
	private String fTableName = "";

	/** テーブルの物理名 */
	private String fTableNameE = "";

	/** スキーマ名 */
	private String fSchemaNameE = "";

	/** addRow((StringRecordData[]) null) で追加した、挿入用の行 */
	private final Set<StringRecordData[]> fInsertRows = Collections
			.newSetFromMap(new IdentityHashMap<StringRecordData[], Boolean>());

	/**
	 * @param keys
	 *            列名(行番号列を含まない)
	 * @param meta
	 *            列のメタデータ。null 可
	 */
	public ResultSetDataHolder2(String[] keys, ResultSetMetaData meta, DatabaseType databaseType) {
		super(keys, meta, databaseType);
	}

	/**
	 * 行を追加します。null の場合は、reflect で INSERT される空の行になります。
	 */
	@Override
	public void addRow(StringRecordData[] records) {
		super.addRow(records);
		if (records == null) {
			// Relies on the base addRow appending at the end, so the last row is the one just
			// created from null.
			fInsertRows.add(fRows.get(fRows.size() - 1));
		}
	}

	/**
	 * 末尾に列を追加します。既存の行には NULL 値が入ります。
	 * 
	 * @param info
	 *            列のメタデータ。null 可(メタデータを持つ場合のみ使います)
	 */
	public void addColumn(String columnName, MetaInfo info) {
		// Insert rows are found by index and removed from the identity set before appendColumn,
		// and the arrays now at those indexes are added back afterwards. This keeps them marked
		// even if appendColumn puts new arrays into fRows.
		List<Integer> insertRows = new ArrayList<Integer>();
		for (int i = 0; i < fRows.size(); i++) {
			if (fInsertRows.remove(fRows.get(i))) {
				insertRows.add(i);
			}
		}
		appendColumn(columnName);
		for (int i : insertRows) {
			fInsertRows.add(fRows.get(i));
		}
		// The metadata list grows only when this holder already has metadata and info is given.
		if (fMeta != null && info != null) {
			fMeta.add(info);
		}
	}

	public String getSqlStatement() {
		return fSqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		fSqlStatement = sqlStatement;
	}

	public Object[] getBinds() {
		return fBinds;
	}

	public void setBinds(Object[] binds) {
		fBinds = binds;
	}

	public String getConnectionDisplayString() {
		return fConnectionDisplayString;
	}

	public void setConnectionDisplayString(String displayString) {
		fConnectionDisplayString = displayString;
	}

	public void setWrapTime(long millis) {
		fWrapTime = millis;
	}

	/** 実行時間(秒、小数3桁) */
	public String getFormattedWrapTime() {
		// For example, 1234 ms gives 1.234. The default locale is used, so the decimal separator
		// can differ.
		return String.format("%.3f", fWrapTime / 1000.0);
	}

	public String getTableName() {
		return fTableName;
	}

	public void setTableName(String tableName) {
		fTableName = StringUtil.nvl(tableName);
	}

	public String getTableNameE() {
		return fTableNameE;
	}

	public void setTableNameE(String tableNameE) {
		fTableNameE = StringUtil.nvl(tableNameE);
	}

	public String getSchemaNameE() {
		return fSchemaNameE;
	}

	public void setSchemaNameE(String schemaNameE) {
		fSchemaNameE = StringUtil.nvl(schemaNameE);
	}

	/**
	 * テーブルの物理名、論理名(コメント)とスキーマ名を設定します。
	 */
	public void setNamedInformationFromIDBTable(INameFamily table, String schemaName) {
		setTableNameE(table.getName());
		setTableName(table.getComment());
		setSchemaNameE(schemaName);
	}

	private String getQualifiedTableName() {
		// The name is schema-qualified only when a schema is set: SCOTT and EMP give SCOTT.EMP,
		// and an empty schema gives just EMP.
		return fSchemaNameE.length() > 0 ? fSchemaNameE + "." + fTableNameE : fTableNameE;
	}

	private BindObject bindOf(StringRecordData data, int column) {
		// A cell flagged as null becomes a null bind target instead of its text; the SQL type
		// comes from the column metadata.
		return new BindObject(data.isNullValue() ? null : data.getString(), getSQLDataType(column));
	}

	/**
	 * 編集された行を反映する文を作ります。挿入用の行は値を入力した列の INSERT、その他の行は変更した列の
	 * UPDATE(条件は主キー列の取得時の値)になります。
	 * 
	 * @throws IllegalStateException
	 *             主キーの無い結果の行が変更されている場合
	 */
	public ReflectionPreparedStatement[] reflect() {
		List<ReflectionPreparedStatement> ret = new ArrayList<ReflectionPreparedStatement>();
		for (StringRecordData[] row : fRows) {
			Map<String, BindObject> values = new LinkedHashMap<String, BindObject>();
			// Index 0 is not treated as a data column, and only cells marked changed are
			// collected.
			for (int i = 1; i < row.length; i++) {
				if (row[i].isChanged()) {
					values.put(fKeys[i], bindOf(row[i], i));
				}
			}
			// Rows with no changed cell produce no statement, so an insert row left untouched is
			// not inserted.
			if (values.isEmpty()) {
				continue;
			}
			// Insert rows are matched by array identity and become an INSERT of only the entered
			// columns, with no condition.
			if (fInsertRows.contains(row)) {
				ret.add(new ReflectionPreparedStatement(fDatabaseType, getQualifiedTableName(), values, null, null,
						null));
				continue;
			}
			// The check runs only when a changed existing row is reached; the exception then
			// discards every statement built so far.
			if (fPkPositions.length == 0) {
				throw new IllegalStateException("No primary key in [" + getQualifiedTableName() + "]");
			}
			Map<String, BindObject> conditions = new LinkedHashMap<String, BindObject>();
			for (int pk : fPkPositions) {
				// Primary key positions count data columns from 0, so + 1 aligns them with fKeys
				// and the row arrays. The original string is used so that an edited key column
				// still matches the stored row.
				conditions.put(fKeys[pk + 1], new BindObject(row[pk + 1].getOriginalString(), getSQLDataType(pk + 1)));
			}
			ret.add(new ReflectionPreparedStatement(fDatabaseType, getQualifiedTableName(), null, values, conditions,
					null));
		}
		return ret.toArray(new ReflectionPreparedStatement[ret.size()]);
	}

	/**
	 * row 行目の全列を挿入する INSERT 文を作ります(ミラーリング用)。
	 * 
	 * @param columnNameSubstitutionMap
	 *            挿入先の列名の置き換え(大文字の元の列名がキー)。null 可
	 * @param schemaName
	 *            挿入先のスキーマ。空の場合はテーブル名のみ
	 */
	public ReflectionPreparedStatement generateInsertPreparedStatement(int row,
			Map<String, String> columnNameSubstitutionMap, String schemaName) {
		StringRecordData[] records = fRows.get(row);
		Map<String, BindObject> values = new LinkedHashMap<String, BindObject>();
		// Every column is included, whether changed or not.
		for (int i = 1; i < records.length; i++) {
			values.put(fKeys[i], bindOf(records[i], i));
		}
		// Unlike reflect, the schema comes from the argument and not from fSchemaNameE.
		String table = StringUtil.isEmpty(schemaName) ? fTableNameE : schemaName + "." + fTableNameE;
		return new ReflectionPreparedStatement(fDatabaseType, table, values, null, null, columnNameSubstitutionMap);
	}
}
