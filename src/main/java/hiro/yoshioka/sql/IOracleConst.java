package hiro.yoshioka.sql;

/**
 * Oracleの定数を定義する。
 */
public interface IOracleConst {

	/** 全体のメタ情報取得時に読み飛ばす、Oracle自身が持つスキーマ名 */
	public static final String[] SKIP_SCHEMA_NAMES_AT_GET_ALL_META_DATA = { "SYS", "SYSTEM", "OUTLN", "DBSNMP", "MDSYS",
			"ORDSYS", "ORDPLUGINS", "CTXSYS", "XDB", "WMSYS", "EXFSYS", "DMSYS", "OLAPSYS", "SYSMAN", "MGMT_VIEW", "ANONYMOUS",
			"SI_INFORMTN_SCHEMA", "TSMSYS", "APPQOSSYS", "ORACLE_OCM", "DIP", "XS$NULL", "APEX_PUBLIC_USER", "FLOWS_FILES" };
}
