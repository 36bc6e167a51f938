package hiro.yoshioka.sql;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * ResourceのデータとSQLの実行部分を定義する。
 */
interface IAbsBasicSQL extends ISQLOpetaionTarget {

  /**
   * ファイルから読み込む。
   * <p>
   * @param file ファイル
   * @return 成功の場合はtrue
   */
  boolean load(File file);

  /**
   * ファイルに保存する。
   * <p>
   * @param file ファイル
   * @return 成功の場合はtrue
   * @throws IOException IOExceptionが発生した場合
   */
  boolean save(File file) throws IOException;

  /**
   * テーブルの値をバッファに格納するか否かを設定する。
   * @param mode 指定したフラグ
   */
  void setMakeBlobData(boolean mode);

  /**
   * テーブルの値をバッファに格納するか否かを返す。
   * @return true は格納する
   */
  boolean isMakeBlobData();

  /**
   * DB接続を行う。
   * <p>
   * @param info 接続に必要な情報
   * @return 成功の場合はtrue
   * @throws SQLException SQLExceptionが発生した場合
   */
  boolean connect(ConnectionProperties info) throws SQLException;

  /**
   * DB接続を切断する。
   * <p>
   * @return 成功の場合はtrue
   * @throws SQLException SQLExceptionが発生した場合
   */
  boolean close() throws SQLException;

  /**
   * DB操作の最新使用時間を返す。
   * <p>
   * @return 最新使用時間
   */
  Date getLatestRequestTime();

  /**
   * 接続状態を変えるリスナーを追加する。
   *
   * @param l リスナー
   */
  void addConnectionListner(SqlBasicListener l);

  /**
   * 接続状態を変えるリスナーを削除する。
   *
   * @param l リスナー
   */
  void removeConnetionListener(SqlBasicListener l);

  /**
   * トランザクション状態を変えるリスナーを追加する。
   *
   * @param l リスナー
   */
  void addTracsactionListner(SqlTransactionListener l);

  /**
   * トランザクション状態を変えるリスナーを削除する。
   *
   * @param l リスナー
   */
  void removeTracsactionListner(SqlTransactionListener l);

  /**
   * Columnの名前を変更する。<p>
   *
   * @param column Column for modify
   * @param name 新しい名前
   * @return 結果
   * @throws SQLException
   *           例外
   */
  ResultSetDataHolder renameField(IDBColumn column, String name) throws SQLException;

  /**
   * ROOTを返す。
   * @return 基本情報
   */
  DBRoot getRoot();

  /**
   * 基本のスキーマ名を返す。
   * @return 基本のスキーマ名
   */
  String getDefaultSchemaName();

  /**
   * Databaseを作成する。
   * <p/>
   * @param databaseName database名
   * @param info 追加の情報
   * @return 結果
   * @throws SQLException SQLException
   */
  boolean createDatabase(String databaseName, Properties info) throws SQLException;

  /**
   * Databaseを削除する。
   * @param databaseName database名
   * @return 結果
   * @throws SQLException sql文が発行される場合の例外
   */
  boolean dropDatabase(String databaseName) throws SQLException;

  /**
   * Userを作成する。
   * <p/>
   * @param userName ユーザ名
   * @param info 追加の情報
   * @return 結果
   * @throws SQLException SQLException
   */
  boolean createUser(String userName, Properties info) throws SQLException;

  /**
   * Userを削除する。
   * <p/>
   * @param userName ユーザ名
   * @return 結果
   * @throws SQLException SQLException
   */
  boolean dropUser(String userName) throws SQLException;

  /** root node instance */
  void setRoot(DBRoot root);

  /** root node instance */
  DBRoot getCopyRoot();

  /**
   * スキーマ一覧を返す。
   * @return Schema
   */
  Set<String> getSchemas();

  /**
   * スキーマのテーブル一覧を返す。
   * @param schemaName schema名
   * @return table name
   */
  Set<String> getTables(String schemaName);

  /**
   * テーブルの主キーを返す。
   *
   * @param catalog
   *          名
   * @param schemaName
   *          名
   * @param tableName
   *          名
   * @return キー情報
   * @throws SQLException
   *           例外
   */
  List<String> getTablePrimaryKeys(String catalog, String schemaName, String tableName) throws SQLException;

  /**
   * スキーマのプロシジャ一覧を返す。
   *
   * @param schemaName
   *          schema名
   * @return procedure name
   */
  ResultSetDataHolder getProcedures(String schemaName);

  /**
   * 記録中か否かを返す。
   * <P>
   * @return true は記録中
   */
  boolean isCapturing();

  /**
   * 当該のSQL操作を行うことができるか判定して、その結果を返す。
   * <P>
   * @param target 対象の操作
   * @return true は操作可能
   */
  boolean canDoOperation(SQLOperationType target);

  /**
   * ビルドが行われた日付を設定する。
   * <P>
   * @param buildDate ビルド日付
   */
  void setBuildDate(String buildDate);

  /**
   * ビルドが行われた時刻を設定する。
   * <P>
   * @param buildTimeStamp ビルド時刻
   */
  void setBuildTimeStamp(String buildTimeStamp);

  /**
   * ResultSetに対応しているか否かを返す。
   * @return true は対応
   */
  boolean supportResultSet();

  /**
   * スキーマが存在するか否かを返す。
   * @param schemaName schema名
   * @return true は存在する
   * @throws SQLException 例外
   */
  boolean existsSchema(String schemaName) throws SQLException;

  /**
   * テーブルのカラム情報を設定する。
   * @param schemaName schema名
   * @param table テーブル
   * @throws SQLException 例外
   */
  void setTableColumns(String schemaName, IDBTable table) throws SQLException;

  /**
   * ロールを返す。
   * @return ロール
   */
  Set<String> getLoginRoles();

}
