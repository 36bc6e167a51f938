/*
 * Provides a generic JDBC SQL implementation on top of AbsTransactionSQL. It marks session
 * listing, lock listing and worst-SQL retrieval as unavailable and leaves every other operation
 * check to the superclass. Lock and session info return null. Trigger and comment loading do
 * nothing, and table text and sequence loading only log a fatal message, so subclasses such as
 * HSQL override what their database supports.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;

import java.sql.Driver;
import java.sql.SQLException;

/**
 * 汎用のSQL実装。
 * <p>
 * ＃生成したサブクラス
 * <ul>
 * <li> {@link HSQL} HSQL
 * </ul>
 * </p>
 *
 */
public class GeneralSQL extends AbsTransactionSQL {
  /**
   * デバッグモードのフラグ
   */
  public static boolean MODE_DEBUG = false;
  /** 結果メッセージの列名 */
  public final static String[] RESULT_MESSAGE = { "RESULT" };

  /**
   * コンストラクタ
   *
   * @param drv
   *          connectに使用するDriver
   */
  protected GeneralSQL(Driver drv) {
    super(drv);
  }

  /**
   * {@inheritDoc}<br>
   * セッション、ロック、WORST SQLの取得は行えない。
   */
  @Override
  public boolean canDoOperation(SQLOperationType target) {
    // Every case below assigns bool, so this initial value is never the one returned.
    boolean bool = true;
    switch (target) {
      case SELECT_SESSION:
      case SELECT_LOCK:
      {
        bool = false;
        break;
      }
      case WORST_SQL: {
        bool = false;
        break;
      }
      default:
        // Any operation other than the three rejected above is decided by AbsTransactionSQL.
        bool = super.canDoOperation(target);
    }
    return bool;
  }

  /**
   * 接続URLの候補
   *
   * @return 候補のURL
   */
  public static String getSuggestURL() {
    // No URL can be suggested for an unknown database, so callers get an empty string.
    return "";
  }

  /**
   * 取得件数を制限する条件句を返す。
   *
   * @return 条件句
   */
  public static String getLimitString() {
    // The clause is a fixed string and is not adapted to the connected database.
    return "WHERE ROWNUM < 30";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ResultSetDataHolder2 getLockInfo() throws SQLException {
    // No lock query exists here, so callers must handle a null holder.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ResultSetDataHolder2 getSessionInfo() throws SQLException {
    return null;
  }

  /**
   * Triggerの情報をセットする。本バージョンではまだ対応していないので、セットしない。
   *
   * @param request
   *          リソースの取得用request.
   * @throws SQLException
   *           Exception
   */
  @Override
  protected void getTrigger(GettingResourceRequest request) throws SQLException {
  }

  /**
   * Tableコメントの取得。本バージョンでは何もしない。
   *
   * @param request
   *          request object
   * @throws SQLException
   *           Exception
   */
  @Override
  protected void setComments(GettingResourceRequest request) throws SQLException {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean setTableText(GettingResourceRequest request) throws SQLException {
    // Logs and returns false, so callers receive no table text.
    fLogger.fatal("Not support yet...");
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void getSequence(GettingResourceRequest request) throws SQLException {
    fLogger.fatal("Not support yet...");
  }

  /**
   * Holds owner, name, type and comment for one object. toString shows only the name and comment,
   * for example "N/C [EMP/staff list]".
   */
  class TableComment {
    /** Owner name */
    String _owner;
    /** Object name */
    String _name;
    /** Object Type */
    String _type;
    /* Object comment */
    String _comment;

    public TableComment(String owner, String name, String type, String comment) {
      _owner = owner;
      _name = name;
      _type = type;
      _comment = comment;
    }

    public String toString() {
      return "N/C [" + _name + "/" + _comment + "]";
    }
  }
}
