/*
 * Builds database access objects and dialect-specific SQL fragments from a driver class name.
 * createSQL parses the name into a DatabaseType. HSQL and the non-JDBC back ends return at once.
 * Other types load the driver class from the given JAR through ClassManager, cache the instance in
 * a shared static map keyed by driver name, and wrap it in a type-specific AbsTransactionSQL. The
 * other static helpers switch on the database type to return formatting expressions, suggested
 * URLs, limit strings, date binding placeholders and truncate support.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.access.MsAccessWithJackcessSQL;
import hiro.yoshioka.sql.cassandra.CassandraSQL;
import hiro.yoshioka.sql.evernote.EverNoteSQL;
import hiro.yoshioka.sql.mongo.MongoSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBConnectionInitialItem;
import hiro.yoshioka.sql.twitter.TwitterSQL;
import hiro.yoshioka.util.SQLDataType;

import java.io.File;
import java.sql.Driver;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataBaseFactory
{
  protected static Log fLogger = LogFactory.getLog(
      DataBaseFactory.class.getClass());

  /**
   * Holds loaded Driver instances keyed by driver class name, and is filled only when loading
   * succeeds. A later call with the same name reuses the cached driver without opening the JAR,
   * even if a different JAR path is passed.
   */
  static HashMap<String, Driver> driverMap = new HashMap<String, Driver>();

  /**
   * Hsqlを作成する
   *
   * @return 作成したHSQL
   */
  public static HSQL createHSQL()
  {
    // Uses the bundled hsqldb driver, so no JAR path is involved.
    return new HSQL(new org.hsqldb.jdbcDriver());
  }

  /**
   * ローカルHSQL用の接続設定を作成する
   *
   * @return 作成したConnectionProperties
   */
  public static final ConnectionProperties createHSQLInistialItem()
  {
    ConnectionProperties ret = new ConnectionProperties();
    // Logs in as user sa with an empty password; the first argument is passed as null.
    ret.setAuthenticate(null, "sa", "");
    ret.setDisplayString("LocalHsqlDB");
    ret.setDriverName(DatabaseType.HSQL.getDriverName());
    return ret;
  }

  /**
   * JarFileのパスとドライバ名からITransactionSQLを作り出す
   *
   * @param prop
   *            JARファイルのパスとドライバ名をしめすConnectionPropertiesをいれる
   * @return JarFileのパスとドライバ名からITransactionSQLを作り出す
   */
  public static ITransactionSQL createSQL(final ConnectionProperties prop)
  {
    return createSQL(prop.getDriverFilePath(), prop.getDriverName());
  }

  /**
   * JarFileのパスとドライバ名からITransactionSQLを作り出す
   *
   * @param item
   *            JARファイルのパスとドライバ名をしめすDBConnectionInitialItemをいれる
   * @return JarFileのパスとドライバ名からITransactionSQLを作り出す
   */
  public static ITransactionSQL createSQL(final DBConnectionInitialItem item)
  {
    return createSQL(item.fDriverFilePath, item.fDriverName);
  }

  /**
   * JarFileのパスとドライバ名からITransactionSQLを作り出す
   *
   * @param jarfile
   *            jarfileのパス
   * @param driverName
   *            ドライバ名
   * @return iTransactionSQL
   */
  public static ITransactionSQL createSQL(final String jarfile, String driverName)
  {
    try
    {
      ClassManager class_manager = null;
      // The File is built before the type is known, but only the Domino case and the JDBC loading
      // path below use it.
      File jarF = new File(jarfile);
      fLogger.info("JARFILE=" + jarfile + " DriverName=" + driverName);
      AbsTransactionSQL sql = null;
      DatabaseType dbType = DatabaseType.parse(driverName);

      Driver driver = null;
      // Handles types that need no JDBC driver from the JAR and returns directly. UNKNOWN and any
      // unlisted type break out to the loading step. Label order does not affect matching, so the
      // default placed mid-switch still catches only unlisted types.
      switch (dbType)
      {
        case HSQL:
          return createHSQL();
        case UNKNOWN:
        default:
          break;
        case TWITTER:
          return new TwitterSQL();
        case DOMINO:
          class_manager = new ClassManager();
          class_manager.add_lib(jarF);
          return new DominoSQL(class_manager);
        case ODBC:
          return new ODBCSQL(null);
        case MS_ACCESS_JACKCESS:
          return new MsAccessWithJackcessSQL();
        case EVERNOTE:
          return new EverNoteSQL();
        case MONGO:
          return new MongoSQL();
        case CASSANDRA:
          return new CassandraSQL();
      }
      // A cache hit skips class loading entirely.
      driver = driverMap.get(driverName);
      if (driver == null)
      {
        class_manager = new ClassManager();
        class_manager.add_lib(jarF);
        // If getClassForName yields null, driver stays null, nothing is cached, and the
        // type-specific constructor below receives null.
        Class cls = class_manager.getClassForName(driverName);
        fLogger.info("cls=" + cls);
        if (cls != null)
        {
          // newInstance needs an accessible no-argument constructor. Any failure here is caught
          // below and turns into a null result.
          driver = (Driver) cls.newInstance();
          fLogger.info("driver=" + driver);
        }
        if (driver != null)
          driverMap.put(driverName, driver);
      }
      // Wraps the loaded driver for the parsed type. Types not listed reach default and leave sql
      // null, so the method returns null for them.
      switch (dbType)
      {
        case ORACLE:
          // OracleSQL is the only wrapper that also receives the JAR file.
          sql = new OracleSQL(driver, jarF);
          break;
        case MYSQL:
          sql = new MySQL(driver);
          break;
        case HSQL:
          sql = new HSQL(new org.hsqldb.jdbcDriver());
          break;
        case SYBASE:
          sql = new SybaseSQL(driver);
          break;
        case MS_SQLSERVER:
          sql = new SQLServerSQL(driver);
          break;
        case POSTGRES:
          sql = new PostgresSQL(driver);
          break;
        case SQLITE:
          sql = new SQLiteSQL(driver);
          break;
        case FILE_MAKER:
          sql = new FileMakerSQL(driver);
          break;
        case UNKNOWN:
          // An unrecognised driver name still gets a GeneralSQL around whatever driver class was
          // loaded.
          sql = new GeneralSQL(driver);
          break;
        default:
          // 対応していない種別はnullを返す
          break;
      }
      return sql;
    } catch (Exception e)
    {
      // Every exception in the method is logged as fatal and yields null, so callers must expect
      // null as well as a usable object.
      DataBaseFactory.fLogger.fatal("", e);
    }
    return null;
  }

  /**
   * 文字列を取得する(時間周辺) ドライバよって違うので統一フォーマットで取り出す
   *
   * @param databaseType
   *            DatabaseType
   * @param colname
   *            colname
   * @return String
   */
  public static final String getStringFormatHH24MI(DatabaseType databaseType,
      String colname)
  {
    StringBuilder buf = new StringBuilder();
    // Oracle uses TO_CHAR and MySQL uses DATE_FORMAT; for example colname T.START on MySQL gives
    // DATE_FORMAT(T.START,'%H:%i'). HSQL builds a CASE expression, and every other type falls
    // through to the Oracle form.
    switch (databaseType)
    {
      case ORACLE:
        return "TO_CHAR(" + colname + ",'HH24:MI')";
      case MYSQL:
        return "DATE_FORMAT(" + colname + ",'%H:%i')";
      case HSQL:
        // The HSQL expression chooses between two TO_CHAR patterns depending on whether
        // HOUR(colname) is below 10.
        buf.append("CASE WHEN HOUR(").append(colname).append(")<10 ");
        buf.append("THEN TO_CHAR(").append(colname).append(",'hh:mm') ");
        buf.append("ELSE TO_CHAR(").append(colname).append(",'HH24:mm') END ");
        return buf.toString();
      default:
        break;
    }
    return "TO_CHAR(" + colname + ",'HH24:MI')";
  }

  /**
   * 文字列を取得する(日時) ドライバよって違うので統一フォーマットで取り出す
   *
   * @param sqlType
   *            SQLDataType
   * @param databaseType
   *            DatabaseType
   * @param colname
   *            colname
   * @return String
   */
  public static final String getStringFormat(SQLDataType sqlType,
      DatabaseType databaseType, String colname)
  {
    StringBuilder buf = new StringBuilder();
    switch (databaseType)
    {
      case ORACLE:
        return "TO_CHAR(" + colname + ",'YYYY/MM/DD HH24:MI:SS')";
      case MYSQL:
        return "DATE_FORMAT(" + colname + ",'%Y/%m/%d %T')";
      case HSQL:
        // For a DATE column the time part is fixed as the literal 00:00:00 rather than read from
        // the value.
        if (SQLDataType.DATE == sqlType)
        {
          buf.append("TO_CHAR(").append(colname)
              .append(",'yyyy/MM/dd 00:00:00') ");
        } else
        {
          // Other HSQL types choose the pattern by whether the hour is below 10, as in
          // getStringFormatHH24MI.
          buf.append("CASE WHEN HOUR(").append(colname).append(")<10 ");
          buf.append("THEN TO_CHAR(").append(colname).append(
              ",'yyyy/MM/dd hh:mm:ss') ");
          buf.append("ELSE TO_CHAR(").append(colname).append(
              ",'yyyy/MM/dd HH24:mm:ss') END ");
        }
        return buf.toString();
      default:
        break;
    }
    // Databases without their own case get the Oracle-style TO_CHAR expression.
    return "TO_CHAR(" + colname + ",'YYYY/MM/DD HH24:MI:SS')";
  }

  /**
   * サポートするデータベースのデフォルトのパスを取得する
   *
   * @param type
   *            DatabaseType
   * @return String
   */
  public static final String getSuggestURL(final DatabaseType type)
  {
    // Most types delegate to their implementation class. Cassandra is a fixed local host and port,
    // and any other type gets an empty string.
    switch (type)
    {
      case ORACLE:
        return OracleSQL.getSuggestURL();
      case SQLITE:
        return SQLiteSQL.getSuggestURL();
      case MYSQL:
        return MySQL.getSuggestURL();
      case MS_SQLSERVER:
        return SQLServerSQL.getSuggestURL();
      case HSQL:
        return HSQL.getSuggestURL();
      case CASSANDRA:
        return "127.0.0.1:9042";
      case EVERNOTE:
        return EverNoteSQL.getHostString();
      case FILE_MAKER:
        return FileMakerSQL.getSuggestURL();
      case POSTGRES:
        return PostgresSQL.getSuggestURL();
      case ODBC:
        return ODBCSQL.getSuggestURL();
      default:
        return "";
    }
  }

  /**
   * Gets the limit.
   *
   * @param driverName
   *            the driver name
   * @return the limit
   */
  public static String getLimit(String driverName)
  {
    // Only Oracle and MySQL supply a limit string; every other type, including UNKNOWN, gets an
    // empty string.
    switch (DatabaseType.parse(driverName))
    {
      case ORACLE:
        return OracleSQL.getLimitString();
      case MYSQL:
        return MySQL.getLimitString();
      default:
        return "";
    }
  }

  /**
   * Gets the date binding format.
   *
   * @param driverName
   *            the driver name
   * @return the date binding format
   */
  public static String getToDateBindingFormat(String driverName)
  {
    // Oracle wraps the placeholder in TO_DATE with a fixed pattern and HSQL binds a bare
    // placeholder. Other types get an empty string, which contains no placeholder at all.
    switch (DatabaseType.parse(driverName))
    {
      case ORACLE:
        return "TO_DATE(?,'YYYY-MM-DD HH24:MI:SS')";
      case HSQL:
        return "?";
      default:
        return "";
    }
  }

  /**
   * Support ttuncate.
   *
   * @param driverName
   *            the driver name
   * @return true, if successful
   */
  public static boolean supportTtuncate(String driverName)
  {
    // Only HSQL and SQLite report false. Every other parsed type, UNKNOWN included, reports true.
    switch (DatabaseType.parse(driverName))
    {
      case HSQL:
        return false;
      case SQLITE:
        return false;
      default:
        return true;
    }
  }
}
