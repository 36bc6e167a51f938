/*
 * Specialises the generic SQL class for HSQLDB by reading metadata from INFORMATION_SCHEMA system
 * views through prepared queries. setTableColumns fills a table with its columns and then flags
 * primary-key columns from a second query. getSequence builds sequences for each schema with a
 * non-empty name, honouring a schema-only request and cancellation. existsTable counts matching
 * tables, and getDiffInfoOf returns column rows for schema comparison. executeBatUpdate runs
 * statements one by one and reports each result, and getSupportToken derives the parser's keyword
 * list.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBSequence;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;

import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HSQLDBの基本クラス
 *
 */
public class HSQL extends GeneralSQL {

  /**
   * getDefaultSchemaName returns this name.
   */
  static final String DEFAULT_SCHEMA_NAME = "PUBLIC";
  static final String SQL_EXISTS_SCHEMA = "SELECT COUNT(*) CNT FROM INFORMATION_SCHEMA.SYSTEM_SCHEMAS WHERE UPPER(TABLE_SCHEM) = ?";
  static final String SQL_CREATE_SCHEMA_PRE = "CREATE SCHEMA ";
  static final String SQL_CREATE_SCHEMA_POST = " AUTHORIZATION DBA";
  /**
   * Keeps only rows of type TABLE and matches the schema case-insensitively on both sides.
   */
  static final String SQL_SELECT_TABLES = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES "
      + " WHERE TABLE_TYPE='TABLE' AND upper(TABLE_SCHEM) = UPPER(?)";
  /**
   * Only the stored names are wrapped in UPPER, so callers must pass upper-case values, as
   * existsTable does.
   */
  static final String SQL_EXISTS_TABLE = "SELECT COUNT(*) CNT FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE upper(TABLE_SCHEM) = ? AND UPPER(TABLE_NAME) =?";
  static final String SQL_DROP_TABLE = "DROP TABLE ";

  /** Table Column */
  static final String _SQL_COLUMN_DEF = "SELECT "
      + "   TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME "
      + " ,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE "
      + " ,REMARKS,SQL_DATA_TYPE,CHAR_OCTET_LENGTH "
      + " ,ORDINAL_POSITION,IS_NULLABLE "
      + " FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS  "
      + " WHERE TABLE_SCHEM = ? AND TABLE_NAME=? ORDER BY TABLE_SCHEM,TABLE_NAME,ORDINAL_POSITION";

  /** Table Diff生成 */
  static final String _SELECT_DIFF_TABLE = " SELECT                                                                             TABLE_NAME,            NULL AS TABLE_COMMENT,                                    COLUMN_NAME,           TYPE_NAME,                                                COLUMN_SIZE AS COLUMN_LENGTH,                                                    NULL AS FLOATPART,                                                               CASE NULLABLE WHEN 1 THEN NULL ELSE 'NN' END not_null,                           NULL AS PRI_KEY,                                                                 NULL AS uniq_KEY,                                                                ORDINAL_POSITION AS COLUMN_NUMBER,                                                REMARKS AS COLUMN_COMMENT                                                       FROM                                                                               INFORMATION_SCHEMA.SYSTEM_COLUMNS                                              WHERE                                                                              UPPER(TABLE_SCHEM) = UPPER(?)                                           ";

  /** Column PK */
  static final String _SQL_COLUMN_PK = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_PRIMARYKEYS  "
      + " WHERE TABLE_SCHEM = ? AND TABLE_NAME=?";

  /**
   * The MAX, MIN and CYCLE aliases set the column names that setResourceProperties reads back from
   * each row. DTD_IDENTIFIER is HSQLDB 2's DATA_TYPE, read through TRIM since the driver names a
   * plain column by itself rather than by its alias.
   */
  static final String _SELECT_ALL_SEQUENCE = "SELECT "
      + "   SEQUENCE_SCHEMA, "
      + "  SEQUENCE_NAME, "
      + "  TRIM(DATA_TYPE) DTD_IDENTIFIER, "
      + "  MAXIMUM_VALUE \"MAX\", "
      + "  MINIMUM_VALUE \"MIN\", "
      + "  INCREMENT, "
      + "  CYCLE_OPTION CYCLE, "
      + "  START_WITH "
      + " FROM INFORMATION_SCHEMA.SYSTEM_SEQUENCES  "
      + " WHERE SEQUENCE_SCHEMA = ? ";
  /**
   * Matches both schema and sequence name case-insensitively, so one row with CNT 0 or more comes
   * back.
   */
  static final String _SELECT_SEQUENCE_CNT = "SELECT COUNT(*) AS \"CNT\" FROM INFORMATION_SCHEMA.SYSTEM_SEQUENCES WHERE UPPER(SEQUENCE_SCHEMA) = UPPER(?) AND UPPER(SEQUENCE_NAME) =UPPER(?)";

  /**
   * 接続URLの候補
   *
   * @return 利用できるURL
   */
  public static String getSuggestURL() {
    // Returns a fixed local server URL as the connection template.
    return "jdbc:hsqldb:hsql://127.0.0.1:9003/hsql_db_yon;shutdown=true";
  }

  /**
   * The driver is passed up to the base classes, which use it to connect.
   */
  protected HSQL(Driver ds) {
    super(ds);
  }

  /**
   * {@inheritDoc}
   */
  protected boolean createSchema(String schemaName, Properties prop) throws SQLException {
    // The schema name is inserted into the SQL text as given, without quoting. The method returns
    // true unless execution throws.
    String sql = String.format("CREATE SCHEMA %s AUTHORIZATION DBA", schemaName);
    executePrepare(sql, EMPTY);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDefaultSchemaName() {
    return DEFAULT_SCHEMA_NAME;
  }

  /** {@inheritDoc} */
  @Override
  public boolean existsTable(String schemaName, String tableName) throws SQLException {
    // Both names are upper-cased to match the UPPER() columns in the query. The count is read from
    // row 0.
    ResultSetDataHolder rdh = executePrepareQuery(SQL_EXISTS_TABLE, new String[] { schemaName.toUpperCase(), tableName.toUpperCase() });
    // A missing or null CNT counts as 0, so the method returns false.
    if (rdh.getIntDataDefaultZero(0, "CNT") > 0) {
      return true;
    }
    return false;
  }

  /**
   * テーブルの削除。
   * @param schemaName スキーマ名
   * @param table table
   * @param cascade drop table cascade constrains option
   * @param quoteTableName テーブル名を引用符で囲むか否か
   * @throws SQLException 例外
   */
  @Override
  protected boolean dropTable(String schemaName, IDBTable table, boolean cascade, boolean quoteTableName) throws SQLException {
    // Delegates unchanged, so HSQLDB uses the inherited DROP behaviour.
    return super.dropTable(schemaName, table, cascade, quoteTableName);
  }

  /**
   * {@inheritDoc} <br>
   */
  @Override
  public void setTableColumns(String schema, IDBTable table) throws SQLException {
    ResultSetDataHolder rdh = null;
    // The column query below runs with the schema argument, not schemas[i]. It runs once for each
    // root schema that has a non-empty name.
    IDBSchema[] schemas = getRoot().getSchemas();
    for (int i = 0; i < schemas.length; i++) {
      if (schemas[i].getName().length() != 0) {
        // Matches schema and table names exactly, with no UPPER, so their case must match what
        // HSQLDB stores.
        rdh = executePrepareQuery(_SQL_COLUMN_DEF, new String[] { schema, table.getName() });
        for (int j = 0; j < rdh.getRowCount(); j++) {
          DBColumn col = new DBColumn(table);
          col.setName(rdh.getStringData(j, "COLUMN_NAME"));
          // The JDBC type code is mapped with SQLDataType.parse; a null code becomes 0 first.
          col.setDataType(SQLDataType.parse(rdh.getIntDataDefaultZero(j, "DATA_TYPE")));
          col.setSize(rdh.getIntDataDefaultZero(j, "COLUMN_SIZE"));
          col.setDecimalDigits(rdh.getIntDataDefaultZero(j, "DECIMAL_DIGITS"));
          // Only an IS_NULLABLE of "NO" (any case) marks NOT NULL. "YES", empty or null leave the
          // column nullable.
          col.setNotNull("NO".equalsIgnoreCase(rdh.getStringData(j, "IS_NULLABLE")));
          col.setDataTypeString(rdh.getStringData(j, "TYPE_NAME"));
          col.setMaxColumnNameLength(SQLUtil.getMaxColumnNameBytes(_con));
          // Columns are keyed by getUName, so putting a column with the same name again replaces
          // the entry.
          table.putResource(col.getUName(), col);
        }
        // Must run after the column loop, because primary-key flags are set on the columns stored
        // above.
        rdh = executePrepareQuery(_SQL_COLUMN_PK, new String[] { schema, table.getName() });
        for (int j = 0; j < rdh.getRowCount(); j++) {
          // The lookup uses the raw COLUMN_NAME. A name with no matching column is skipped.
          IDBResource res = table.getResource(rdh.getStringData(j, "COLUMN_NAME"));
          if (res != null) {
            ((IDBColumn) res).setPKey(true);
          }
        }
      }
    }
  }

  /** {@inheritDoc} */
  protected void getSequence(GettingResourceRequest request) throws SQLException {
    ResultSetDataHolder rdh = null;
    IDBSchema[] schemas = getRoot().getSchemas();
    for (int i = 0; i < schemas.length; i++) {
      if (schemas[i].getName().length() != 0) {
        // If the request targets only a schema, only the selected schema is read. Otherwise every
        // schema with a non-empty name is read.
        if (!request.targetType.isOnlySchema() || schemas[i].equals(request.selectionResource)) {
          rdh = executePrepareQuery(_SELECT_ALL_SEQUENCE, new String[] { schemas[i].getName() });
          DBSequence sequence = null;
          for (int j = 0; j < rdh.getRowCount(); j++) {
            // A new sequence is created for each row and put into the schema under the name read
            // next.
            sequence = new DBSequence(schemas[i]);
            String name = rdh.getStringData(j, "SEQUENCE_NAME");
            sequence.setName(name);
            if (rdh.getRowCount() > 0) {
              // Copies the aliased MAX, MIN, CYCLE and other columns of row j into the sequence.
              setResourceProperties(sequence, j, rdh);
            }
            schemas[i].putSequence(sequence);
          }
          // Cancellation is checked only after a schema's sequences have been stored. Those
          // sequences stay, and later schemas are skipped.
          if (request.canceld()) { //キャンセル時は即座に終了
            return;
          }
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  protected String getSupportToken() {
    StringBuffer buffer = new StringBuffer();
    // Only token images that are a double-quoted word match. For example, "\"SELECT\"" yields
    // SELECT, while "\"(\"" and "<EOF>" are skipped.
    Pattern pattern = Pattern.compile("\"(\\w+)\"");
    String[] tokenImages = WolfSQLParserConstants.tokenImage;
    for (int i = 0; i < tokenImages.length; i++) {
      Matcher matcher = pattern.matcher(tokenImages[i]);
      if (matcher.matches()) {
        buffer.append(matcher.group(1)).append(",");
      }
    }
    // Removes the trailing comma; the images "\"SELECT\"", "<EOF>" and "\"FROM\"" give
    // "SELECT,FROM". No match leaves an empty string.
    if (buffer.length() > 0) {
      buffer.setLength(buffer.length() - 1);
    }
    return buffer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ResultSetDataHolder2 executeBatUpdate(String[] sqls) throws SQLException {
    Statement statement = null;
    ResultSetDataHolder2 sdh = null;
    // With no connection, nothing is executed and null is returned.
    if (_con == null) {
      return sdh;
    }
    try {
      boolean[] ret = new boolean[sqls.length];
      // The measured time covers only the execution loop, not building the result holder.
      long time = System.currentTimeMillis();
      for (int i = 0; i < ret.length; i++) {
        // Statements run in array order. An SQLException stops the remaining statements and
        // propagates with no holder returned.
        ret[i] = execute(sqls[i]);
      }
      time = System.currentTimeMillis() - time;
      // Each statement gets one row with its boolean result as text in the first column and its
      // SQL in the second.
      sdh = super.createRdh2(new String[] { "Returns", "Statement" }, null);
      for (int i = 0; i < ret.length; i++) {
        sdh.addRow(new String[] { String.valueOf(ret[i]), sqls[i] });
      }
      sdh.setWrapTime(time);
    } finally {
      // Runs whether the loop completed or threw, so the transaction time is always updated.
      setTransactionTime(true);
      if (statement != null) {
        statement.close();
      }
    }
    return sdh;
  }

  /** {@inheritDoc} */
  public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType, String schemaName, boolean withValue) {
    ResultSetDataHolder2 ret = null;
    try {
      // Only TABLE produces rows; any other type leaves ret null.
      switch (resourceType) {
        case TABLE:
          ret = super.executePrepareQuery(_SELECT_DIFF_TABLE, new String[] { schemaName });
          break;
        default:
          break;
      }
    } catch (SQLException e) {
      // The exception is logged and not rethrown, so a query failure also yields null.
      fLogger.error("", e);
    }
    //基本を調整(diff用)
    if (ret != null) {
      // Names the holder for diffing; for example, schema PUBLIC and type TABLE give
      // "DEF_PUBLIC_TABLE".
      ret.setTableNameE(String.format("DEF_%s_%s", schemaName, resourceType.name()));
    }
    fLogger.debug("[" + _info.getDisplayString() + "] ret:[" + ret + "]");
    return ret;
  }

}
