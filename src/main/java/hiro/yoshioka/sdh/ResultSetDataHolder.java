/*
 * Adds database context to a CSVRecordDataHolder: an optional column-metadata copy, the database
 * type, primary key positions and an update flag. Data column i, counting the row number column as
 * 0, maps to JDBC metadata column i, so getSQLDataType passes indexes straight through. The
 * integer getters parse cell text as BigDecimal, so decimals and exponents are accepted.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * 検索結果を保持します。列の型情報(メタデータ)を持つ場合は、列インデックス i(行番号列を含めた
 * インデックス)がメタデータの i 列目に対応します。
 */
public class ResultSetDataHolder extends CSVRecordDataHolder {

	private static final long serialVersionUID = 1L;

	/** 作成日時 */
	public Date createTime = new Date();

	/**
	 * Never null, because setDatabaseType maps null to UNKNOWN.
	 */
	protected DatabaseType fDatabaseType = DatabaseType.UNKNOWN;

	/**
	 * Null when no metadata was given or copying failed.
	 */
	protected ResultSetMetaCopy fMeta;

	/** 主キー列の位置(行番号列を除いた 0 始まり) */
	protected int[] fPkPositions = new int[0];

	protected boolean fForUpdate;

	public ResultSetDataHolder(String[] keys) {
		super(keys);
	}

	/**
	 * @param meta
	 *            null 可。ResultSetMetaCopy 以外は写しを取ります。
	 */
	public ResultSetDataHolder(String[] keys, ResultSetMetaData meta, DatabaseType databaseType) {
		super(keys);
		setMeta(meta);
		setDatabaseType(databaseType);
	}

	public void setMeta(ResultSetMetaData meta) {
		try {
			// Metadata that is already a copy is kept as the same object; live metadata is copied
			// so it outlives its ResultSet.
			fMeta = meta == null || meta instanceof ResultSetMetaCopy ? (ResultSetMetaCopy) meta
					: new ResultSetMetaCopy(meta);
		} catch (SQLException e) {
			// A failed copy is logged and leaves the holder without metadata, so every type reads
			// as UNKNOWN.
			fLogger.warn("", e);
			fMeta = null;
		}
	}

	public boolean hasResultSetMetaData() {
		return fMeta != null;
	}

	public DatabaseType getDatabaseType() {
		return fDatabaseType;
	}

	public void setDatabaseType(DatabaseType databaseType) {
		fDatabaseType = databaseType == null ? DatabaseType.UNKNOWN : databaseType;
	}

	public int[] getPkPositions() {
		return fPkPositions;
	}

	public void setPkPositions(int[] pkPositions) {
		// Null is stored as an empty array, so callers can loop without checks.
		fPkPositions = pkPositions == null ? new int[0] : pkPositions;
	}

	public boolean isForUpdate() {
		return fForUpdate;
	}

	public void setForUpdate(boolean forUpdate) {
		fForUpdate = forUpdate;
	}

	/**
	 * 列の型。メタデータが無い場合は UNKNOWN
	 * 
	 * @param column
	 *            行番号列を含めたインデックス
	 */
	protected SQLDataType getSQLDataType(int column) {
		// Index 0 (the row number column), indexes past the metadata and any metadata read error
		// all give UNKNOWN.
		if (fMeta == null || column < 1 || column > fMeta.getColumnCount()) {
			return SQLDataType.UNKNOWN;
		}
		try {
			return SQLDataType.parse(fMeta.getColumnType(column));
		} catch (SQLException e) {
			return SQLDataType.UNKNOWN;
		}
	}

	public boolean isBinaly(int column) {
		return getSQLDataType(column).isBinary();
	}

	public boolean isBlob(int column) {
		return getSQLDataType(column).isBlob();
	}

	/**
	 * @return 整数値。NULL値または数値でない場合は null
	 */
	public Integer getIntData(int row, String columnName) {
		String s = getStringData(row, columnName);
		if (StringUtil.isEmpty(s)) {
			return null;
		}
		try {
			// intValue drops the fraction: "3.7" gives 3 and "1e2" gives 100.
			return Integer.valueOf(new BigDecimal(s.trim()).intValue());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return 整数値。NULL値または数値でない場合は 0
	 */
	public int getIntDataDefaultZero(int row, String columnName) {
		Integer i = getIntData(row, columnName);
		return i == null ? 0 : i.intValue();
	}
}
