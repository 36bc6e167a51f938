/*
 * Describes copying schemas, tables and data from one connection to another. Options are public
 * flags read by the mirroring code, and type conversions are held in a live set. The constructor
 * prepares a result table with RESULT_COLUMNS, labelled with the source connection, into which
 * each schema or table's outcome is written as one row.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * あるDBのスキーマ・テーブル(とデータ)を別のDBへ複製(ミラーリング)する要求。
 * <p>
 * 結果はスキーマ・テーブル毎に1行の表(getRdh)に記録される。
 */
public class MirroringRequest extends TwoDatabasesRequest {

	/** 結果の表の列 */
	static final String[] RESULT_COLUMNS = { "KIND", "OWNER", "NAME", "REMARKS", "RESULT", "COUNT", "MESSAGE" };

	/**
	 * 複製先で型を読み替える方法。
	 */
	public static enum SQL_TYPES_CONVERT_MODE {
		/** 真偽値を数値(1/0)の列にする */
		BOOLEAN_TO_NUMBER("NUMBER(1)"),
		/** 真偽値を1文字の列にする */
		BOOLEAN_TO_CHAR("CHAR(1)");

		private final String columnTypeDdl;

		private SQL_TYPES_CONVERT_MODE(String columnTypeDdl) {
			this.columnTypeDdl = columnTypeDdl;
		}

		/**
		 * CREATE TABLEで使う列の型。
		 */
		public String getColumnTypeDdl() {
			return columnTypeDdl;
		}

		/**
		 * 指定の中の真偽値の読み替え方法。指定が無ければBOOLEAN_TO_NUMBER。
		 */
		public static SQL_TYPES_CONVERT_MODE getBooleanCnv(Set<SQL_TYPES_CONVERT_MODE> modeSet) {
			// BOOLEAN_TO_CHAR wins whenever present, so a set holding both modes gives
			// BOOLEAN_TO_CHAR; null or empty gives BOOLEAN_TO_NUMBER.
			if (modeSet != null && modeSet.contains(BOOLEAN_TO_CHAR)) {
				return BOOLEAN_TO_CHAR;
			}
			return BOOLEAN_TO_NUMBER;
		}
	}

	/** 複製先に同じテーブルがあれば削除して作り直す */
	public boolean dropTable;

	/** 複製先に同じスキーマがあれば削除して作り直す */
	public boolean dropSchema;

	/** 削除をCASCADEで行う */
	public boolean cascade;

	/** Dominoのリッチテキストを複製時にHTMLにする */
	public boolean richTextConvertHtml;

	private final Set<SQL_TYPES_CONVERT_MODE> sqlTypesConvertSet = new LinkedHashSet<SQL_TYPES_CONVERT_MODE>();

	public MirroringRequest(ConnectionProperties originalConnectionProperties, ConnectionProperties targetConnectionProperties) {
		super(SQLOperationType.RESOURCE_MIRRORING, originalConnectionProperties, targetConnectionProperties);
		// fRdh is the inherited result holder, typed from the source database.
		fRdh = new ResultSetDataHolder2(RESULT_COLUMNS, null, originalConnectionProperties.getDatabaseType());
		fRdh.setConnectionDisplayString(originalConnectionProperties.getDisplayString());
	}

	/**
	 * 型の読み替え方法の集合。変更するとそのまま要求に反映される。
	 */
	public Set<SQL_TYPES_CONVERT_MODE> getSqlTypesConvertSet() {
		// The live set, not a copy; adding or removing modes changes this request.
		return sqlTypesConvertSet;
	}
}
