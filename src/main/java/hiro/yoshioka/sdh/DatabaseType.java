/*
 * Identifies the kind of database behind a connection from its driver class name and answers
 * per-kind questions used elsewhere, such as the keep-alive SQL, commit mode, filtering options
 * and identifier quoting. Each constant holds a default driver name, an optional keep-alive
 * statement and the keywords that parse looks for. The quoting helpers share the PLAIN_NAME rule
 * for identifiers that need no quotes.
 */
package hiro.yoshioka.sdh;

import java.util.regex.Pattern;

/**
 * 接続先データベースの種別。接続設定のドライバ名から判定します。
 */
public enum DatabaseType {
	ORACLE("oracle.jdbc.driver.OracleDriver", "SELECT 1 FROM DUAL", "oracle"),
	MYSQL("com.mysql.jdbc.Driver", "SELECT 1", "mysql", "mariadb"),
	POSTGRES("org.postgresql.Driver", "SELECT 1", "postgresql"),
	MS_SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", "SELECT 1", "sqlserver", "jtds"),
	SQLITE("org.sqlite.JDBC", "SELECT 1", "sqlite"),
	HSQL("org.hsqldb.jdbcDriver", "VALUES (1)", "hsqldb"),
	FILE_MAKER("com.filemaker.jdbc.Driver", null, "filemaker"),
	SYBASE("com.sybase.jdbc4.jdbc.SybDriver", "SELECT 1", "sybase"),
	ODBC("sun.jdbc.odbc.JdbcOdbcDriver", null, "odbc"),
	DOMINO("lotus.domino.NotesFactory", null, "lotus.domino"),
	MS_ACCESS_JACKCESS("com.healthmarketscience.jackcess.Database", null, "jackcess"),
	MONGO("com.mongodb.Mongo", null, "mongodb"),
	CASSANDRA("com.datastax.driver.core.Cluster", null, "cassandra"),
	EVERNOTE("com.evernote.edam.notestore.NoteStore", null, "evernote"),
	TWITTER("twitter4j.Twitter", null, "twitter4j"),
	RSS("RSS", null),
	UNKNOWN("", null);

	/** ユーザーがJarファイルを指定しなくても使える種別 */
	public static final DatabaseType[] INTERNAL_JARS = { HSQL, MS_ACCESS_JACKCESS, MONGO, CASSANDRA,
			EVERNOTE, TWITTER, ODBC };

	/**
	 * Identifiers that start with a letter or underscore followed by letters, digits, _, $ or #;
	 * names such as "1abc" or "order date" fail and are quoted.
	 */
	private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

	private final String fDriverName;

	private final String fKeepAliveStatement;

	/**
	 * Lower-case fragments that parse searches for in a lower-cased driver name when the exact
	 * name does not match.
	 */
	private final String[] fKeywords;

	private DatabaseType(String driverName, String keepAliveStatement, String... keywords) {
		fDriverName = driverName;
		fKeepAliveStatement = keepAliveStatement;
		fKeywords = keywords;
	}

	/**
	 * ドライバ名から種別を判定します。既定のドライバ名と一致しない場合は、名前に含まれる製品名
	 * (例: org.mariadb.jdbc.Driver は MYSQL)で判定し、判定できなければ UNKNOWN を返します。
	 */
	public static DatabaseType parse(String driverName) {
		// Null, empty or blank names give UNKNOWN.
		if (driverName == null || driverName.trim().length() == 0) {
			return UNKNOWN;
		}
		String name = driverName.trim();
		for (DatabaseType type : values()) {
			// Exact match first, ignoring case. Empty driver names are skipped, so UNKNOWN is
			// never matched here.
			if (type.fDriverName.length() > 0 && type.fDriverName.equalsIgnoreCase(name)) {
				return type;
			}
		}
		String lower = name.toLowerCase();
		// Keywords are tried in declaration order and the first hit wins. RSS has no keywords, so
		// it is found only by the exact name "RSS".
		for (DatabaseType type : values()) {
			for (String keyword : type.fKeywords) {
				if (lower.indexOf(keyword) >= 0) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	public String getDriverName() {
		return fDriverName;
	}

	/**
	 * 接続確認に使うSQL。対応しない種別は null
	 */
	public String getKeepAliveStatement() {
		return fKeepAliveStatement;
	}

	public boolean enableKeepAlive() {
		// True exactly when a keep-alive statement is defined, as for ORACLE, MYSQL, POSTGRES,
		// MS_SQLSERVER, SQLITE, HSQL and SYBASE.
		return fKeepAliveStatement != null;
	}

	public boolean isOracle() {
		return this == ORACLE;
	}

	public boolean isMySQL() {
		return this == MYSQL;
	}

	public boolean isSQLServer() {
		return this == MS_SQLSERVER;
	}

	public boolean isSQLite() {
		return this == SQLITE;
	}

	public boolean isFileMaker() {
		return this == FILE_MAKER;
	}

	public boolean isDomino() {
		return this == DOMINO;
	}

	public boolean isEvernote() {
		return this == EVERNOTE;
	}

	public boolean supportVarchar2() {
		return this == ORACLE;
	}

	/** スキーマ(Oracle)またはカテゴリ(Domino)で取り込み対象を絞り込めるか */
	public boolean enableCategoryFilter() {
		return this == ORACLE || this == DOMINO;
	}

	/** NSFファイルのパスで取り込み対象を絞り込めるか */
	public boolean enableNsaFilePathFilter() {
		return this == DOMINO;
	}

	/** 項目の入れ子を辿る深さを指定できるか */
	public boolean enableRecursiveSearch() {
		return this == MONGO || this == DOMINO;
	}

	/** 接続設定でデータベース名が必要か */
	public boolean needsDatabaseNameDefine() {
		return this == MONGO;
	}

	/** トランザクションを持たない種別(commit/rollbackが何もしないSQLite, SQL Serverも)は常に自動コミット */
	public boolean forceAutoCommitTrue() {
		switch (this) {
		case SQLITE:
		case MS_SQLSERVER:
		case DOMINO:
		case MS_ACCESS_JACKCESS:
		case MONGO:
		case CASSANDRA:
		case EVERNOTE:
		case TWITTER:
		case RSS:
			return true;
		default:
			return false;
		}
	}

	public boolean isAutoCommitRecommended() {
		switch (this) {
		case MYSQL:
		case POSTGRES:
		case SQLITE:
		case HSQL:
		case FILE_MAKER:
			return true;
		default:
			// Every type forced to auto-commit is also reported as recommended.
			return forceAutoCommitTrue();
		}
	}

	/** テーブル名を二重引用符で囲む必要があるか */
	public boolean needsTableNameQuote() {
		return this == FILE_MAKER;
	}

	/**
	 * カラム名を二重引用符で囲む必要があるか。FileMaker は常に、MySQL は二重引用符を使えないので
	 * 囲まず、その他は英数字と _ $ # 以外を含む名前を囲みます。
	 */
	public boolean needsColumnNameQuote(String columnName) {
		switch (this) {
		case FILE_MAKER:
			return true;
		case MYSQL:
			return false;
		default:
			// A null column name is never reported as needing quotes.
			return columnName != null && !PLAIN_NAME.matcher(columnName).matches();
		}
	}

	/**
	 * この種別に書き込む際のカラム名。引用済みの名前はそのまま返し、移行元(mappingFrom)または
	 * この種別で引用が必要な名前は、この種別の引用符(MySQL は `)で囲みます。
	 */
	public String getQuotedColumnName(String columnName, DatabaseType mappingFrom) {
		// Names that already start with a double quote or a backtick are returned unchanged.
		if (columnName == null || columnName.startsWith("\"") || columnName.startsWith("`")) {
			return columnName;
		}
		// Quotes when the name is not plain, when this type requires it, or when the source type
		// required it. For example, "name" copied from FILE_MAKER into MYSQL becomes `name`, and
		// "order date" into POSTGRES becomes "order date" in double quotes.
		boolean quote = !PLAIN_NAME.matcher(columnName).matches() || needsColumnNameQuote(columnName)
				|| (mappingFrom != null && mappingFrom.needsColumnNameQuote(columnName));
		if (!quote) {
			return columnName;
		}
		if (this == MYSQL) {
			return "`" + columnName + "`";
		}
		return "\"" + columnName + "\"";
	}
}
