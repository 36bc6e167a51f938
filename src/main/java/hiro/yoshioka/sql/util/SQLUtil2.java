/*
 * Builds SQL text used when mirroring one database into another: JDBC call strings for procedures
 * and functions, a column definition translated for the target database, and CREATE TABLE
 * statements. It also has helpers that read and write objects as bean XML or Java serialization.
 * createTableAtMirroring drives the main path: for each column it calls getTypeString with the
 * request's source type, target type, conversion-mode set and substitute column name, then adds a
 * PRIMARY KEY clause. All methods are static and keep no state between calls apart from the logger
 * and a constant set.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.MirroringRequest.SQL_TYPES_CONVERT_MODE;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.notes.NotesDBColumn;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLUtil2 {
	private static final Log fLogger = LogFactory.getLog(SQLUtil2.class
			.getClass());

	/**
	 * Procedure, functionをパラメータ付き(ストアド)として呼び出すSQL文を取得します。
	 *
	 * @param dbTable
	 * @return SQL
	 */
	public final static String createCallableSql(IDBTable dbTable) {
		StringBuilder sql = new StringBuilder();
		IDBColumn cols[] = dbTable.getColumns();
		// A function whose first column is its return value gets the "? =" output slot, and that
		// column is skipped when placeholders are counted below. Example: function F in parent PKG
		// with an empty catalog, a return column and two parameters gives "{ ? = call PKG.F(?,?)
		// }".
		if (dbTable.isFunction() && cols.length > 0 && cols[0].isColumnReturn()) {
			sql.append("{ ? = call ");
		} else {
			sql.append("{ call ");
		}
		if (dbTable.getParent() != null
				&& dbTable.getParent().getName().length() > 0) {
			sql.append(dbTable.getParent().getName()).append(".");
		}
		if (dbTable.getCatalog().length() > 0) {
			sql.append(dbTable.getCatalog()).append(".");
		}
		sql.append(dbTable.getName()).append("(");
		boolean existsParam = false;
		// Each non-return column adds "?,", so the buffer always ends with a character that the
		// next step drops.
		for (int i = 0; i < cols.length; i++) {
			if (!cols[i].isColumnReturn()) {
				sql.append("?,");
				existsParam = true;
			}
		}
		// Drops either the trailing comma or, with no parameters, the "(" itself. A procedure P
		// with no parameters therefore yields "{ call P }" and not "{ call P() }".
		sql.setLength(sql.length() - 1);
		if (existsParam) {
			sql.append(") }");
		} else {
			sql.append(" }");
		}
		return sql.toString();
	}

	/**
	 * 引数のtypeに一致する型種別の文字列表現を返却します。
	 *
	 * @param type int
	 * @return String
	 */
	public static String getTypeString(int type) {
		SQLDataType ret = SQLDataType.parse(type);
		if (ret == null) {
			// Codes that SQLDataType cannot parse are still shown, with the raw number, for
			// example "UnKnown[-999]".
			return new StringBuilder("UnKnown[").append(type).append("]").toString();
		}
		return ret.getMessage();
	}

	/**
	 * Builds the column definition (name, type and NOT NULL) for the mapping-to database.
	 *
	 * @return String
	 */
	public static String getTypeString(DatabaseType mappingFrom,
			DatabaseType mappingTo, IDBColumn column, Set<SQL_TYPES_CONVERT_MODE> sqlTypesConvertSet, String substitutionColumnName) {
		StringBuilder buf = new StringBuilder();
		String colName = null;
		// A non-empty substitute name wins over the source name. FileMaker source names are
		// wrapped in double quotes before the target database quotes them.
		if(StringUtil.isEmpty(substitutionColumnName)){
			if(mappingFrom.isFileMaker()) {
				colName = String.format("\"%s\"", column.getName());
			} else {
				colName = column.getName();
			}
		} else {
			colName = substitutionColumnName;
		}
		buf.append(String.format("%s ", mappingTo.getQuotedColumnName(colName, null)));
		int size = column.getSize();
		// A missing or non-positive size is treated as unlimited, so a VARCHAR column of size 0
		// mapped to a default target becomes VARCHAR(2147483647).
		if (size <= 0) {
			size = Integer.MAX_VALUE;
		}
		// This cap runs before the type switch, so it applies to every size-based type of a MySQL
		// key column. A VARCHAR(1000) key becomes VARCHAR(255).
		if(mappingTo.isMySQL() && column.isPkey() && size>255) {
			// for MySQL database system constraints.. Key max size = 767byte, utf-8 use 3byte 255*3= 765
			fLogger.warn("for MySQL database system constraints.. Key max size = 767byte, utf-8 use 3byte 255*3= 765");
			size = 255;
		}
		switch (column.getDataType()) {

		case TINYINT:
			switch (mappingTo) {
			case ORACLE:
				buf.append(String.format("NUMBER(%d)", size));
				break;
			default:
				buf.append(SQLDataType.TINYINT.name());
				break;
			}
			break;
		case SMALLINT:
			switch (mappingTo) {
			case ORACLE:
				buf.append(String.format("NUMBER(%d)", size));
				break;
			default:
				buf.append(SQLDataType.SMALLINT.name());
				break;
			}
			break;
		case INTEGER:
			switch (mappingTo) {
			case ORACLE:
				buf.append(String.format("NUMBER(%d)", size));
				break;
			default:
				buf.append("INTEGER");
				break;
			}
			break;
		case BIGINT:
			switch (mappingTo) {
			case ORACLE:
				// The Oracle DDL for BIGINT is a shared constant in SQLUtil and is not built here.
				buf.append(SQLUtil.BIGINT_TO_NUMBER);
				break;
			default:
				buf.append("BIGINT");
				break;
			}
			break;
		case FLOAT:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BINARY_FLOAT");
				break;
			case POSTGRES:
				buf.append("REAL");
				break;
			default:
				buf.append("FLOAT");
				break;
			}
			break;
		case REAL:
			switch (mappingTo) {
			case ORACLE:
				buf.append(String.format("NUMBER(%d)", size));
				break;
			default:
				buf.append("REAL");
				break;
			}
			break;
		case DOUBLE:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BINARY_DOUBLE");
				break;
			case MS_SQLSERVER:
				buf.append("FLOAT");
				break;
			case POSTGRES:
				buf.append("DOUBLE PRECISION");
				break;
			default:
				buf.append("DOUBLE");
				break;
			}
			break;

		case NUMERIC:
			switch (mappingTo) {
			case ORACLE:
				buf.append(String.format("NUMBER(%d)", size));
				break;
			default:
				// With no decimal digits, the format has one placeholder and String.format ignores
				// the extra argument. Size 10 with 2 digits gives NUMERIC(10,2); size 10 alone
				// gives NUMERIC(10).
				buf.append(String.format(column.hasDecimalDigits() ? "NUMERIC(%d,%d)" : "NUMERIC(%d)", size, column.getDecimalDigits()));
				break;
			}
			break;
		case DECIMAL:
			switch (mappingTo) {
			case ORACLE:
				if(column.hasDecimalDigits()){
					buf.append(String.format("NUMBER(%d,%d)", size, column.getDecimalDigits()));
				}else{
					buf.append(String.format("NUMBER(%d)", size));
				}
				break;
			default:
				buf.append(String.format(column.hasDecimalDigits() ? "DECIMAL(%d,%d)" : "DECIMAL(%d)", size, column.getDecimalDigits()));
				break;
			}
			break;

		case CHAR:
		case NCHAR:
			// SQL Server CHAR and NCHAR columns mapped to Oracle always become VARCHAR2(4000),
			// whatever their size. In every other case NCHAR is written as plain CHAR.
			if (mappingFrom.isSQLServer()) {
				switch (mappingTo) {
				case ORACLE:
					// SQL Server の CHAR は Oracle では VARCHAR2(4000) にする。
					buf.append("VARCHAR2(4000)");
					break;
				default:
					buf.append(String.format("CHAR(%d)", size));
					break;
				}
			} else {
				buf.append(String.format("CHAR(%d)", size));
			}
			break;

		case VARCHAR:
		case NVARCHAR:
			switch (mappingTo) {
			case ORACLE:
				// This branch reads column.getSize() directly, so neither the unlimited
				// substitution nor the MySQL key cap applies to it.
				if (mappingFrom.isSQLServer()) {
					buf.append("VARCHAR2(4000)");
				} else {
					buf.append(String.format("VARCHAR2(%d)", column.getSize()));
				}
				break;
			case MYSQL:
				// A Domino source column longer than 255 becomes LONGTEXT on MySQL rather than a
				// long VARCHAR.
				if(mappingFrom.isDomino() && size>255) {
					// The Domino value-column for MySQL database system constraints.. Key max size = 767byte, utf-8 use 3byte 255*3= 765
					buf.append("LONGTEXT");
				} else {
					buf.append(String.format("VARCHAR(%d)", size));
				}
				break;
			default:
				buf.append(String.format("VARCHAR(%d)", size));
				break;
			}
			break;

		case LONGVARCHAR:
		case CLOB:
			switch (mappingTo) {
			case MYSQL:
				buf.append("LONGTEXT");
				break;
			case HSQL:
				// HSQL has no CLOB branch here; it receives the widest VARCHAR.
				buf.append(String.format("VARCHAR(%d)", Integer.MAX_VALUE));
				break;
			case MS_SQLSERVER:
				buf.append("TEXT");
				break;
			case POSTGRES:
				buf.append("TEXT");
				break;
			default:
				buf.append("CLOB");
				break;
			}
			break;

		case LONGNVARCHAR:
		case NCLOB:
			switch (mappingTo) {
			case MYSQL:
				buf.append("LONGTEXT");
				break;
			case HSQL:
				buf.append(String.format("VARCHAR(%d)", Integer.MAX_VALUE));
				break;
			case MS_SQLSERVER:
				buf.append("NTEXT");
				break;
			case POSTGRES:
				buf.append("TEXT");
				break;
			default:
				buf.append("NCLOB");
				break;
			}
			break;

		case DATE:
			switch (mappingTo) {
			case MS_SQLSERVER:
				buf.append("DATETIME");
				break;
			default:
				buf.append("DATE");
				break;
			}
			break;

		case TIME:
			switch (mappingTo) {
			case ORACLE:
				buf.append("DATE");
				break;
			case MS_SQLSERVER:
				buf.append("DATETIME");
				break;
			default:
				buf.append("TIME");
				break;
			}
			break;

		case TIMESTAMP:
			switch (mappingTo) {
			case MS_SQLSERVER:
				buf.append("DATETIME");
				break;
			default:
				buf.append("TIMESTAMP");
				break;
			}
			break;

		case BINARY:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BLOB");
				break;
			case MYSQL:
				buf.append("LONGBLOB");
				break;
			case HSQL:
				buf.append(String.format("VARBINARY(%d)", size));
				break;
			case POSTGRES:
				buf.append("BYTEA");
				break;
			default:
				buf.append(String.format("VARBINARY(%d)", size));
				break;
			}
			break;

		case VARBINARY:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BLOB");
				break;
			case MYSQL:
				buf.append("LONGBLOB");
				break;
			case HSQL:
				buf.append(String.format("VARBINARY(%d)", Integer.MAX_VALUE));
				break;
			case POSTGRES:
				buf.append("BYTEA");
				break;
			default:
				buf.append(String.format("VARBINARY(%d)", Integer.MAX_VALUE));
				break;
			}
			break;

		case LONGVARBINARY:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BLOB");
				break;
			case HSQL:
				buf.append(String.format("VARBINARY(%d)", Integer.MAX_VALUE));
				break;
			case MS_SQLSERVER:
				buf.append("IMAGE");
				break;
			case POSTGRES:
				buf.append("BYTEA");
				break;
			default:
				buf.append("LONGVARBINARY");
				break;
			}
			break;

		case BLOB:
			switch (mappingTo) {
			case MYSQL:
				buf.append("LONGBLOB");
				break;
			case HSQL:
				buf.append(String.format("VARBINARY(%d)", Integer.MAX_VALUE));
				break;
			case MS_SQLSERVER:
				buf.append("IMAGE");
				break;
			case POSTGRES:
				buf.append("BYTEA");
				break;
			default:
				buf.append("BLOB");
				break;
			}
			break;

		case BIT:

			switch (mappingTo) {
			case ORACLE:
				// For Oracle, the column type comes from the boolean conversion mode that
				// getBooleanCnv picks from the request's conversion set.
				buf.append(SQL_TYPES_CONVERT_MODE.getBooleanCnv(sqlTypesConvertSet).getColumnTypeDdl());
				break;
			default:
				buf.append("BIT");
				break;
			}
			break;

		case BOOLEAN:

			switch (mappingTo) {
			case ORACLE:
				buf.append(SQL_TYPES_CONVERT_MODE.getBooleanCnv(sqlTypesConvertSet).getColumnTypeDdl());
				break;
			case MS_SQLSERVER:
				// BOOLEAN_TO_NUMBER の場合は NUMERIC(1)、それ以外は変換モードの型にする
				SQL_TYPES_CONVERT_MODE mode = SQL_TYPES_CONVERT_MODE.getBooleanCnv(sqlTypesConvertSet);
				// SQL Server maps the number mode to NUMERIC(1); any other mode uses that mode's
				// own DDL.
				if (SQL_TYPES_CONVERT_MODE.BOOLEAN_TO_NUMBER.equals(mode)) {
					buf.append("NUMERIC(1)");
				} else {
					buf.append(mode.getColumnTypeDdl());
				}
				break;
			default:
				buf.append("BOOLEAN");
				break;
			}
			break;

		case STRUCT:
			switch (mappingTo) {
			case ORACLE:
				buf.append("VARCHAR2(4000)");
				break;
			default:
				buf.append("VARCHAR(4000)");
				break;
			}
			break;

		case BINARY_FLOAT:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BINARY_FLOAT");
				break;
			default:
				buf.append("FLOAT");
				break;
			}
			break;

		case BINARY_DOUBLE:
			switch (mappingTo) {
			case ORACLE:
				buf.append("BINARY_DOUBLE");
				break;
			default:
				buf.append("FLOAT");
				break;
			}
			break;

		default:
			// Unknown types are only logged, so the result holds just the quoted name, plus NOT
			// NULL if it applies.
			fLogger.fatal(String.format(
					"what is this column? name[%s] type[%s] typeString[%s]",
					column.getName(), column.getDataType(), column.getDataTypeString()));
			break;
		}
		// Key columns never get NOT NULL here. createTableAtMirroring declares them in a separate
		// PRIMARY KEY clause.
		if (column.isNotNull() && !column.isPkey()) {
			buf.append(" NOT NULL");
		}
		return buf.toString();
	}

	private static final Set<String> BOOLEAN_TRUE_SET = new HashSet<>();
	static {
		BOOLEAN_TRUE_SET.add("t");
		BOOLEAN_TRUE_SET.add("true");
		BOOLEAN_TRUE_SET.add("ON");
		BOOLEAN_TRUE_SET.add("○");
	}

	public static void main(String[] args) {
		DBTable table = new DBTable((IDBSchema) null);
		DBColumn column = new DBColumn(table);
		table.putResource(column.getName(), column);
		column.setName("DATA");
		column.setDataType(SQLDataType.BLOB);

	}

	public static Object readObjectXML(File file) {
		XMLDecoder decoder = null;
		try {
			// Only a file that cannot be opened is caught and gives null. Other failures from
			// readObject propagate, with the decoder still closed in finally.
			decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
			return decoder.readObject();
		} catch (FileNotFoundException e) {
			fLogger.error(e);
		} finally {
			if (decoder != null) {
				decoder.close();
			}
		}
		return null;
	}

	public static boolean saveXML(File file, Object saveObject) {

		XMLEncoder encoder = null;
		try {
			// Any Throwable is logged and turned into false. True is returned only after close has
			// flushed the XML.
			fLogger.info(new StringBuilder("save file->").append(file).toString());
			encoder = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(file)));

			encoder.writeObject(saveObject);
			encoder.close();
			return true;
		} catch (Throwable e) {
			fLogger.error(e);
			return false;
		}
	}

	public static Object readObject(File file) {
		ObjectInputStream in = null;
		try {
			// A null, missing or non-regular file is logged at info level and gives null before
			// any stream is opened.
			if (file == null) {
				fLogger.info("File is not defined");
				return null;
			}
			if (!file.exists() || !file.isFile()) {
				fLogger.info(new StringBuilder("File Not Found or Not File [")
						.append(file.getAbsolutePath()).append("]").toString());
				return null;
			}
			in = new ObjectInputStream(new FileInputStream(file));
			// Any read or class failure is logged and gives null, so callers cannot tell a failure
			// from a stored null.
			return in.readObject();
		} catch (Throwable e) {
			fLogger.error("Deserialize error", e);
			return null;
		} finally {
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					// A failing close returns null from finally, which replaces the object already
					// read.
					return null;
				}
			}
		}
	}

	/**
	 *
	 * @param schemaName 作成先のスキーマ名
	 * @param mappingFromTable MappingFromDatabaseのテーブル
	 * @param request ミラーリング要求
	 * @return CREATE TABLE
	 */
	public static String createTableAtMirroring(String schemaName, IDBTable mappingFromTable, MirroringRequest request) {
		StringBuilder buf = new StringBuilder();

		// Only real tables are rebuilt column by column. Views, functions and other objects reuse
		// their stored DDL text.
		if (mappingFromTable.isTable()) {
			buf.append("CREATE TABLE ");
			// A FileMaker source name is quoted and written without the schema prefix.
			if(request.getMirroringFromDatabaseType().isFileMaker()){
				buf.append(String.format("\"%s\"", mappingFromTable.getName()));
			}else{
				if (schemaName.length() > 0) {
					buf.append(schemaName).append(".");
				}
				buf.append(mappingFromTable.getName());
			}
			buf.append(" ( ").append(StringUtil.LINE_SEPARATOR);

			IDBColumn columns[] = mappingFromTable.getColumns();
			fLogger.info(new StringBuilder(
					"columns.length = ").append(columns.length).toString());
			for (int j = 0; j < columns.length; j++) {
				// The separator goes before every column except the first, so the column list
				// never ends with a comma.
				if (j > 0) {
					buf.append(",").append(StringUtil.LINE_SEPARATOR);
				}
				buf.append("  ").append(getTypeString(request.getMirroringFromDatabaseType(), request.getMirroringToDatabaseType(),
						columns[j], request.getSqlTypesConvertSet(), request.getSubsutituteColumnName(columns[j].getName())));
				// When blobs are requested, each Notes rich-text column gets an extra <name>_ATT
				// column of 512 characters, as VARCHAR2 on targets that support it. The %n adds a
				// platform line break after it.
				if(request.makeBlob && (columns[j] instanceof NotesDBColumn)) {
					NotesDBColumn nc = (NotesDBColumn)columns[j];
					if(nc.isRichText()) {
						if(request.getMirroringToDatabaseType().supportVarchar2()) {
							buf.append(String.format("  ,%s_ATT VARCHAR2(512) %n", columns[j].getName()));
						}else {
							buf.append(String.format("  ,%s_ATT VARCHAR(512) %n", columns[j].getName()));
						}
					}
				}
			}
			buf.append(StringUtil.LINE_SEPARATOR);
			// The PRIMARY KEY clause starts with its own comma because the column loop leaves
			// none. getPkPositions indexes into getColumns().
			if (mappingFromTable.hasPk()) {
				buf.append("  ,PRIMARY KEY (");
				int[] pk = mappingFromTable.getPkPositions();
				for (int j = 0; j < pk.length; j++) {
					if (j > 0) {
						buf.append(",");
					}
					String pkName = mappingFromTable.getColumns()[pk[j]].getName();
					String subName = request.getSubsutituteColumnName(pkName);
					// A substituted key name is quoted by the target database, in the same way
					// getTypeString quotes it. An original name is written unquoted.
					buf.append(StringUtil.isEmpty(subName) ? pkName : request.getMirroringToDatabaseType().getQuotedColumnName(subName, null));
				}
				buf.append(")").append(StringUtil.LINE_SEPARATOR);
			}
			buf.append(")");

		} else {
			// ファンクションやVIEWはMIRROR_TOのDBMSに自身がもっているテキスト(DDL)をそのまま転記する。
			if(StringUtil.nvl(mappingFromTable.getText()).length() == 0){
				return buf.toString();
			}
			// 最初に登場する名前の修飾部分がトリムされる。
			// ([\"a-zA-Z_]+[.])?         => 修飾部分 (schema.)
			// \"?([a-zA-Z_]+)\"?         => 名前
			// *[(]                       => (
			String vt = mappingFromTable.getText().replaceFirst("([\"a-zA-Z_]+[.])?\"?([a-zA-Z_]+)\"? *[(]", "$2 (");
			buf.append(vt);
			buf.append(StringUtil.LINE_SEPARATOR);
		}
		// Both branches that produce text log the final statement before returning it.
		fLogger.info("=== CREATE TABLE ===");
		fLogger.info(buf.toString());
		return buf.toString();
	}
}
