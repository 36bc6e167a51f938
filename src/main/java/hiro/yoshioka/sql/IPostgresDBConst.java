/*
 * Holds the SQL text that reads PostgreSQL catalog and information_schema data: tables, columns,
 * triggers, sequences, views, functions, sessions and settings. Most strings carry positional ?
 * markers for a schema name, sometimes followed by an object name, and are meant to be bound
 * through a prepared statement. Filters written with ILIKE match without regard to case. Filters
 * that compare UPPER(column) to a bare ? match only when the bound value is already upper case.
 * _SELECT_SEQUENCE_BODY ends at FROM and needs a relation name appended, and
 * _SELECT_DIFF_A_SEQUENCE_INFO has a %s slot meant for String.format.
 */
package hiro.yoshioka.sql;

/**
 * In _SELECT_DIFF_TABLE the pg_type join picks the array type of each column, whose name is the
 * element name with a leading underscore. column_type strips that underscore, and the CASE
 * branches test the underscored names. Length comes from PostgreSQL's atttypmod: varchar(20)
 * stores 24, so 24 - 4 gives 20. numeric(10,2) stores (10 * 65536 + 2) + 4 = 655366, so (655366 -
 * 4) / 65536 gives 10 for column_length and (655366 - 4) % 65536 gives 2 for floatPart. Other
 * types fall back to attlen.
 */
public interface IPostgresDBConst {
	
	
	
	// PostgreSQLのJDBCURLの例
	public static final String JDBC_URL_EXAMPLE = "jdbc:postgresql://localhost/database";

	
	
	//PostggreSQLの情報取得系クエリ
	
	
	// DBのTableの一覧を取得するクエリ
	public static final String _SELECT_TAB_COMMENTS = 
			   "select "+
			"\t  ns.nspname AS OWNER "
			+"\t  ,a.relname AS TABLE_NAME "
			+"\t  ,des.description AS COMMENTS "
			+"\tfrom "
			+"\t  pg_catalog.pg_class a  "
			+"\t  inner join pg_catalog.pg_namespace ns on (a.relnamespace = ns.oid) "
			+"\t  left  join pg_catalog.pg_description des on (a.oid=des.objoid and des.objsubid=0) "
			+"\twhere "
			+"\t    a.relkind IN ('r', 'v') "
			+"\tand ns.nspname =? "
			+"\torder by ns.oid ,a.oid ";

	
	
	// ログインロールの一覧を取得するクエリ
	public static final String _SELECT_LOGIN_ROLE =
			   " SELECT usename FROM pg_user";
	
	
	
	// VIEW表のカラム一覧を取得するクエリ
	public static final String _SELECT_COL_OF_VIEW =
			   " SELECT                                                                             "
			+"table_schema,    table_name,                                                     "
			+"column_name,     is_nullable,                                                    "
			+"data_type,       ordinal_position                                              " 
			+"FROM                                                                               " 
			+"information_schema.columns  sc                                                   " 
			+"INNER JOIN pg_views pv ON ( pv.schemaname = sc.table_schema and pv.viewname= sc.table_name ) "
			+"WHERE                                                                              " 
			+"UPPER(table_schema) = ?                                                          "
			+"AND UPPER(table_name) = ?                                                      " 
			+"ORDER BY                                                                           " 
			+"table_name,      ordinal_position                                             ";
	
	
	// カラム一覧を取得するクエリ
	public static final String _SELECT_TAB_COL_COMMENTS =
			   "SELECT \t"
			+"sut.schemaname AS OWNER, sut.relname AS TABLE_NAME,     "
			+"att.attname AS COLUMN_NAME,     "
			+"com.description AS COMMENTS  "
			+"FROM pg_attribute att  "
			+"INNER JOIN pg_stat_user_tables sut ON (att.attrelid = sut.relid)  "
			+"INNER JOIN pg_description com ON ( att.attrelid = com.objoid AND att.attnum = com.objsubid)  "
			+"WHERE att.attnum > 0 AND sut.schemaname=?   "
			+"ORDER BY att.attnum";
	
	
	
	// トリガーの一覧を取得するクエリ
	public static final String _SELECT_TRIGGER =
			   "select "
			+"    ns.nspname AS OWNER,"
			+"    a.relname AS TABLE_NAME,"
			+"    tr.tgname AS TRIGGER_NAME,"
			+"    tr.tgfoid AS tgfoid,"
			+"    tr.tgtype AS tgtype,"
			+"    tr.tgenabled AS tgenabled,"
			+"    tr.tgfoid AS tgconstrrelid,"
			+"    tr.tgfoid AS tgconstrindid,"
			+"    tr.tgfoid AS tgconstraint"

			+"  from"
			+"    pg_catalog.pg_class a"
			+"    inner join pg_catalog.pg_namespace ns on (a.relnamespace = ns.oid)"
			+"    inner join pg_trigger tr on (a.oid=tr.tgrelid )"
			+"  where"
			+"    a.relkind IN ('r') and ns.nspname=?";
	
	
	// スキーマの数を取得するクエリ
	public static final String _SELECT_SCHEMA_CNT = 
			   "SELECT COUNT(*) AS \"CNT\" FROM information_schema.schemata "
			+"WHERE schema_name ILIKE ?";
	
	
	
	// テーブルの数を取得するクエリ
	public static final String _SELECT_TABLE_CNT =
			   "SELECT COUNT(*) AS \"CNT\" "
			+"FROM information_schema.tables "
			+"WHERE table_schema ILIKE ? "
			+"AND table_name ILIKE ?";
	
	
	
	// シーケンス一覧を取得するクエリ
	public static final String _SELECT_ALL_SEQUENCE = 
			   "SELECT SEQUENCE_NAME AS \"NAME\" "
			+  "FROM information_schema.sequences "
			+  "WHERE sequence_schema ILIKE ?";
	
	
	
	// シーケンスの存在を確認するクエリ
	public static final String _SELECT_SEQUENCE_CNT = 
			   "SELECT COUNT(*) AS \"CNT\" "
			+  "FROM information_schema.sequences "
			+  "WHERE sequence_schema ILIKE ? "
			+  "AND sequence_name ILIKE ?";
	
	
	
	
	/**
	 * Selecting from the sequence relation itself returns a single row of its settings. The quoted
	 * upper-case aliases, including the spelling CASHE_SIZE, fix the column labels that readers of
	 * the result must use.
	 */
	public static final String _SELECT_SEQUENCE_BODY =
			   "SELECT sequence_name AS \"SEQUENCE_NAME\","
			+  " last_value AS \"LAST_NUMBER\","
			+  " max_value AS \"MAX_VALUE\","
			+  " min_value AS \"MIN_VALUE\","
			+  " increment_by AS \"INCREMENT_BY\","
			+  " cache_value AS \"CASHE_SIZE\","
			+  " is_cycled AS \"CYCLE_FLAG\""
			+  "  FROM ";	//シーケンスの情報を取得するクエリ（末尾にシーケンス名を付ける）
	
	
	//VIEWの数を取得するクエリ
	public static final String _SELECT_VIEW_CNT =
			"SELECT COUNT(*) AS \"CNT\" "
			+"FROM information_schema.views "
			+" WHERE table_schema ILIKE ? "
			+"AND table_name ILIKE ? ";
	
	
	
	//VIEWを取得するクエリ
	public static final String _SELECT_VIEW_TEXT = 
			  "SELECT view_definition AS \"TEXT\" "
			 +"FROM information_schema.views "
			 +"WHERE table_schema ILIKE ? "
			 +"AND table_name ILIKE ? ";
	
	
		
	
	
	// プロセス一覧を取得するクエリ
	public static final String _SELECT_SESSION =
					"select * from pg_stat_activity ";
	
	
	// 参照制約の数を取得するクエリ
	public static final String _SELECT_INDEX_CNT = 
			"SELECT COUNT(*) AS \"CNT\" "
			+"FROM information_schema.referential_constraints  "
			+"WHERE constraint_schema ILIKE ? "
			+"AND constraint_name ILIKE ? ";
	
	
	
	// FUNCTIONを取得するクエリ
	public static final String _SELECT_FUNCTION_TEXT = 
			  "SELECT pg_get_functiondef(p.oid) as TEXT "
			  +" FROM pg_proc p join pg_namespace ns on (p.pronamespace = ns.oid) "
			  +" WHERE ns.nspname ilike ? and proname ilike ?";
	
	
	
	
	
	// 差分を取るためのテーブル・カラム情報を取得するクエリ
	public static final String _SELECT_DIFF_TABLE = " select                                                                              "
			+ "a.relname        as table_name,                                                  "
			+ "des.description  as table_comment,                                               "
			+ "attr.attname     as column_name,                                                 "
			+ "CASE substr(type.typname,1,1)                                                       "
			+ "WHEN '_' THEN substr(type.typname,2)                                              "
			+ "ELSE type.typname                                                               "
			+ "END AS column_type,                                                               "
			+ "CASE type.typname                                                                   "
			+ "WHEN '_bpchar' THEN attr.atttypmod - 4                                             "
			+ "WHEN '_varchar' THEN attr.atttypmod - 4                                            "
			+ "WHEN '_numeric' THEN (attr.atttypmod - 4) / 65536                                  "
			+ "WHEN '_date'      THEN attr.attlen                                                 "
			+ "WHEN '_timestamp' THEN attr.attlen                                                 "
			+ "ELSE attr.attlen                                                                 "
			+ "END AS column_length,                                                             "
			+ "CASE type.typname                                                                   "
			+ "WHEN '_numeric' THEN (attr.atttypmod - 4) % 65536 ELSE 0                         "
			+ "END AS floatPart,                                                                 "
			+ "CASE attr.attnotnull                                                                     "
			+ "WHEN 't' THEN 'NN'                                                                "
			+ "WHEN 'f' THEN NULL                                                          "
			+ "END AS not_null,                                                                  "
			+ "CASE con_p.contype                                                                  "
			+ "WHEN 'p' THEN 'pri' ELSE NULL                                                   "
			+ "END AS pri_key,                                                                   "
			+ "CASE con_u.contype                                                                  "
			+ "WHEN 'u' THEN 'uni' ELSE NULL                                                   "
			+ "END AS uniq_key,                                                                    "
			+ "attr.attnum      as column_Number,                                                "
			+ "des2.description as column_Comment                                             "

			+ "from                                                                               "
			+ "pg_class a                                                                     "
			+ "inner join pg_namespace   ns   on a.relnamespace = ns.oid                        "
			+ "left  join pg_description des                                                      "
			+ "on (a.oid = des.objoid and des.objsubid   = 0)                                 "
			+ "inner join pg_attribute attr                                                       "
			+ "on (a.oid = attr.attrelid and attr.attnum > 0 AND attr.atttypid!=0)       "
			+ "INNER JOIN pg_type type ON attr.atttypid = type.typelem                           "
			+ "AND type.oid = (SELECT t.typarray FROM pg_type t WHERE t.oid = attr.atttypid)     "
			+ "LEFT JOIN pg_constraint con_u ON con_u.conkey[1] = attr.attnum                       "
			+ "AND con_u.contype = 'u' AND con_u.conrelid = a.oid                            "
			+ "LEFT JOIN pg_constraint con_p ON attr.attnum = ANY (con_p.conkey)                    "
			+ "AND con_p.contype = 'p' AND con_p.conrelid = a.oid                            "
			+ "left  join pg_description des2                                                     "
			+ "on (a.oid = des2.objoid and attr.attnum    = des2.objsubid)                    "

			+ "where                                                                                "
			+ "a.relkind IN ('r' )                                                          "
			+ "and ns.nspname ILIKE ?                                                           "
			+ "order by                                                                             "
			+ "1,3                                                                 ";
	
	
	
	
	// 差分を取るためのテーブル・VIEW・カラム情報を取得するクエリ
	public static final String _SELECT_DIFF_VIEW = " SELECT     "
			+ "table_name,      "
			+ "column_name,                                                    "
			+ "data_type,       ordinal_position,                                               "
			+ "CASE WHEN ordinal_position = 1 THEN definition ELSE NULL END AS definition     "
			+ "FROM                                                                               "
			+ "information_schema.columns  sc                                                   "
			+ "INNER JOIN pg_views pv ON ( "
			+ "pv.schemaname = sc.table_schema AND                  "
			+ "pv.viewname= sc.table_name )                                                   "
			+ "WHERE                                                                              "
			+ "UPPER(table_schema) = UPPER(?)                                          "

			+ "ORDER BY                                                                           "
			+ "table_name,      ordinal_position                                             ";
	
	
	
	// 差分を取るためのシーケンス情報を取得するselect情報の配列
	public static final String[] _SELECT_DIFF_A_SEQUENCE_INFO_COLUMNS = {"sequence_name", "start_value", "increment_by", 
																		 "max_value", "min_value", "cache_value", "is_cycled"};
	
	
	// 差分を取るためのシーケンス情報を取得するクエリ
	public static final String _SELECT_DIFF_A_SEQUENCE_INFO = " SELECT sequence_name, start_value, increment_by,"
			                                                  +"max_value,       min_value,   cache_value, is_cycled  FROM %s ";
	
	
	// 差分を取るためのProceedure情報を取得するクエリ
	public static final String _SELECT_DIFF_FNCTIONS = " SELECT                                                                             "
			+ "p.proname, oidvectortypes(p.proargtypes) as types, proargnames, prosrc         "
			+ "FROM pg_proc p                                                                       "
			+ "LEFT JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace                "
			+ "WHERE p.prorettype <> 'pg_catalog.cstring'::pg_catalog.regtype                        "
			+ "AND p.proargtypes[0] <> 'pg_catalog.cstring'::pg_catalog.regtype                 "
			+ "AND NOT p.proisagg                                                               "
			+ "and nspname ilike ?                                                         "
			+ "ORDER BY 1,2                                                                    ";
	
	
	
	// 最大接続数を取得するクエリ
	public static final String _MAX_CONNECTION_INFO = 
						" SELECT setting as max_connections  FROM pg_settings "
						+ "  WHERE name='max_connections'  ";


}
