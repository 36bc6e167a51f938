/*
 * Runs operations against a Domino (Notes) data source by handing each piece of work to a runner
 * on a freshly created single-thread executor and blocking on its Future, so every public call is
 * synchronous. doOperation is the dispatcher: CONNECT and CLOSE are handled directly, while reads,
 * counts, UNID lookups and ACL queries are wrapped in BEFORE_EXECUTE and AFTER_EXECUTE
 * notifications that report a row count and elapsed milliseconds. Failures coming out of the
 * executor go through cnvSQLException, so callers see a SQLException with one fixed state string.
 * Write-side operations (schema create and drop, migration, table mirroring) only log and return
 * false, because the database is treated as read only. connect stores the connection properties in
 * _info, and close and setTableColumns later rely on them, so connect must run first.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.DominoTransactionRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.notes.NotesRunnerAcl;
import hiro.yoshioka.sql.notes.NotesRunnerConnectCheck;
import hiro.yoshioka.sql.notes.NotesRunnerCount;
import hiro.yoshioka.sql.notes.NotesRunnerMeta;
import hiro.yoshioka.sql.notes.NotesRunnerSelection;
import hiro.yoshioka.sql.notes.ddl.ACL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * AbsNoSQLを継承したNotes環境へのアクセスの基点となるクラスです..
 */
public class DominoSQL extends AbsNoSQL {

  /**
   * SQL state string given to every SQLException built by cnvSQLException, so callers can tell
   * these errors apart from driver errors.
   */
  public static final String DOMINO_SQL_EXCEPTION_STAUS = "DOMINO_SQL_EXCEPTION_STAUS";

  boolean needsAuth;

  String host;

  /**
   * Credentials keyed by database name, kept in insertion order; adding a second entry for the
   * same database replaces the first.
   */
  Map<String, DBUserPass> dbPassWordMap = new LinkedHashMap<String, DBUserPass>();

  /**
   * Key that hasAdminAuthenticate looks up to decide whether an admin credential was supplied.
   */
  private static final String ADMIN = "admin";

  /**
   * デフォルトのコンストラクタ
   *
   * @param classManager singletone class manager
   */
  public DominoSQL (ClassManager classManager) {
    super(classManager);
  }

  /**
   * DominoをDatabaseTypeを返します
   */
  public DatabaseType getDatabaseType() {
    return DatabaseType.DOMINO;
  }

  /**
   * データベースのDBRootを取得します
   *
   * <p>
   * この処理は、別スレッドで実行します。
   * <p>
   *
   *
   * @param request 取得要求
   * @throws InterruptedException         スレッドの終了が予期せぬものであった可能性があります
   * @throws ExecutionException           何らかのエラーが予測されます
   */
  protected DBRoot getMetaData(GettingResourceRequest request) throws InterruptedException, ExecutionException {
    // The capturing flag is raised after the cancel check, because the finally block that clears
    // it is not yet entered on the early return for a cancelled request.
    if (request.canceld()) {
      return null;
    }
    capturing = true;
    // The metadata runner runs on this executor while the current thread waits in get, so the
    // method only returns once the read has finished.
    ExecutorService ex = Executors.newSingleThreadExecutor();
    try {
      Future<DBRoot> future = null;
      // ONLY_SCHEMA and ONLY_TABLE cast selectionResource to the matching type, so it must hold
      // that type; any other target type reads the whole metadata tree.
      switch (request.targetType) {
        case ONLY_SCHEMA:
          IDBSchema schema = (IDBSchema) request.selectionResource;
          future = ex.submit(new NotesRunnerMeta(classManager, request, schema));
          break;
        case ONLY_TABLE:
          IDBTable table = (IDBTable) request.selectionResource;
          future = ex.submit(new NotesRunnerMeta(classManager, request, table));
          break;
        default:
          future = ex.submit(new NotesRunnerMeta(classManager, request));
          break;
      }

      // If the runner fails, get throws ExecutionException and setRoot is skipped.
      DBRoot root = future.get();
      setRoot(root);
      return root;
    }
    finally {
      // Shutting down lets the worker thread end, and clearing the flag here resets it whether the
      // read succeeded or threw.
      ex.shutdown();
      capturing = false;
    }
  }

  public void addAuthenticate (String dbName, String user, String pass) {
    addAuthenticate(new DBUserPass(dbName, user, pass));
  }

  /**
   * A null argument is only logged, so connect can pass credentials that may be absent.
   */
  public void addAuthenticate (DBUserPass dup) {
    if (dup == null) {
      fLogger.warn("Nothing authenticate informain...");
    }
    else {
      dbPassWordMap.put(dup.db, dup);
    }
  }

  /**
   * True only when a credential was registered under the database name "admin".
   */
  private boolean hasAdminAuthenticate () {

    System.out.println(dbPassWordMap);

    return dbPassWordMap.containsKey(ADMIN);
  }

  public void addUser (String dbname, String username, String passwd) {
  }

  public void init () throws SQLException {
    init(null);
  }

  /**
   * Only logs the host; no session is opened here.
   */
  public void init (String host) throws SQLException {
    fLogger.info("host:" + host);
    System.out.println("========================");
  }

  @Override
  public boolean canDoOperation (SQLOperationType operation) {
    // Reports false for every operation type.
    return false;
  }

  @Override
  public boolean doOperation (SQLOperationType operation, Request request) throws SQLException {
    TransactionRequest treq = null;

    // Set first so that every runner created below picks up the flag through isMakeBlobData.
    setMakeBlobData(request.makeBlob);

    // Only transaction requests carry a row limit; for other requests the limit is not touched
    // here.
    if (request instanceof TransactionRequest) {
      treq = (TransactionRequest) request;
      // 最大取得行数を設定します。
      setMaxRowNum(treq.getMaxRownum());
    }

    DominoTransactionRequest dreq = null;
    // dreq stays null for any other request type, so the branches that read it need a
    // DominoTransactionRequest.
    if (request instanceof DominoTransactionRequest) {
      dreq = (DominoTransactionRequest) request;
      System.out.println("domino accept DominoTransactionRequest [" + operation + "] dreq[" + dreq + "] ");
    }

    ExecutorService ex = null;
    boolean retCode = true;

    System.out.println("domino accept request [" + operation + "] req[" + request + "] ");

    // CONNECT and CLOSE return before the executor and timer exist, so they send no execution
    // notifications.
    if (SQLOperationType.CONNECT == operation) {
      ConnectionProperties prop = request.getConnectionProperties();
      return connect(prop);
    }

    if (SQLOperationType.CLOSE == operation) {
      request.getConnectionProperties();
      return close();
    }
    // One single-thread executor serves the whole switch. Each branch shuts it down in its own
    // finally, so only one branch submits to it (the count report one task per table).
    ex = Executors.newSingleThreadExecutor();
    // Each finally block below turns this into elapsed milliseconds; for example, a start of 1000
    // and an end of 1250 report "250".
    long time = System.currentTimeMillis();
    try {
      switch (operation) {
        case RESOURCE_MIRRORING:
          MirroringRequest mirroring_request = (MirroringRequest) request;
          // retCode changes only here; every other branch returns true unless it throws.
          retCode = createMirroredTableTo(mirroring_request);
          break;
        case RESOURCE_CAPTION:
          getMetaData((GettingResourceRequest) request);
          break;
        // 以下がまだ
        case CHECK_VALIDATION:
        case PREPARED_EXECUTE:
        case CREATE_TRIG_FNC_PROC:
        case SELECT_SESSION:
        case SELECT_LOCK:
        case EXPLAIN_PLAN:
        case WORST_SQL:
          break;
        case PREPARED_EXECUTE_QUERY:
          // Sent before the inner try, so if submit throws, only the outer catch's EXCEPTION
          // notification follows.
          notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
          try {
            // Search query and row limit both come from dreq; the final two arguments are the blob
            // flag and false.
            Future<ResultSetDataHolder2> future = ex.submit(
                    new NotesRunnerSelection(classManager, dreq, dreq.getConnectionProperties(), dreq.getIDBTable(), dreq.getDominoSearchQuery(), dreq.getMaxRownum(),
                            isMakeBlobData(), false));
            dreq.setRDH(future.get());
          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(treq.getReturnedRowCount()), String.valueOf(time));
          }
          break;
        case COUNT:
          int retCount = 0;
          try {
            notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
            Future<Integer> futurec = ex
                    .submit(new NotesRunnerCount(classManager, request.getConnectionProperties(), treq.getIDBTable()));
            retCount = futurec.get().intValue();
            // The count is stored on the request, while AFTER_EXECUTE reports
            // treq.getReturnedRowCount rather than retCount.
            treq.setResultCount(retCount);
          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(treq.getReturnedRowCount()), String.valueOf(time));
          }
          break;
        case COUNTS:
          // The count report: one row (column CNT) per table, in the order of the tables.
          try {
            notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
            // Report holder with the single column CNT.
            ResultSetDataHolder2 counts = new ResultSetDataHolder2(new String[]{"CNT"}, null, getDatabaseType());
            for (IDBTable table : treq.getIDBTables()) {
              // Each count is submitted and awaited before the next starts, so row i belongs to
              // the i-th table; tables A and B holding 3 and 5 documents give rows "3" and "5". A
              // failing count ends the loop before setRDH.
              counts.addRow(new String[]{String.valueOf(ex.submit(new NotesRunnerCount(classManager, request.getConnectionProperties(), table)).get())});
            }
            treq.setRDH(counts);
          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(treq.getReturnedRowCount()), String.valueOf(time));
          }
          break;
        case SELECT_ALL:
          notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
          Future<ResultSetDataHolder2> future = ex
                  .submit(new NotesRunnerSelection(classManager, dreq, request.getConnectionProperties(), dreq.getIDBTable(), dreq.getDominoSearchQuery(), dreq.getMaxRownum(),
                          isMakeBlobData(), false));
          try {
            dreq.setRDH(future.get());
          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(treq.getReturnedRowCount()), String.valueOf(time));
          }
          break;
        case UNID_EXECUTE_QUERY:
          notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
          // Drops blank UNIDs and merges duplicates, keeping first-seen order without trimming;
          // "a", " ", "a", "b" yields {a, b}.
          Set<String> s = new LinkedHashSet<String>();
          for (String unid : dreq.getSQLStatements()) {
            if (unid.trim().length() > 0) {
              s.add(unid);
            }
          }
          Future<ResultSetDataHolder2> future2 = ex
                  .submit(new NotesRunnerSelection(classManager, dreq, request.getConnectionProperties(), dreq.getIDBTable(), s, isMakeBlobData(), false));
          try {
            dreq.setRDH(future2.get());
          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            // Unlike the other branches, the row count here is read from dreq.
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(dreq.getReturnedRowCount()), String.valueOf(time));
          }
          break;
        case SHOW_ACL:
          notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
          try {
            Future<ACL> futureAcl = ex
                    .submit(new NotesRunnerAcl(classManager, dreq.getConnectionProperties(), dreq.getSchema()));
            dreq.setAcl(futureAcl.get());

          }
          finally {
            ex.shutdown();
            time = System.currentTimeMillis() - time;
            // An ACL read has no rows, so the count is always reported as "0".
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, "0", String.valueOf(time));
          }
          break;
        default:
          // Unknown types are only printed and fall through to return true.
          System.out.println("what's this operation ? " + operation);
          break;
      }

      return retCode;
    }
    catch (Exception e) {
      notifyExecute(SQLExecutionStatus.EXCEPTION, e.getMessage());
      throw cnvSQLException(e);
    }
  }

  /**
   * Domoinの場合は、ResultSetではなく、ResultSetDataHolder2を採用しています。
   */
  @Override
  public ResultSetDataHolder2 getAllData2 (IDBTable table, Request request) throws SQLException {
    final ExecutorService ex = Executors.newSingleThreadExecutor();
    // Without a MirroringRequest there is no row limit.
    int maxRow = Integer.MAX_VALUE;
    // キャンセルしない限りは最後まで取得
    if (request != null && request instanceof MirroringRequest) {
      final MirroringRequest mreq = (MirroringRequest) request;
      maxRow = mreq.maxRowNum;
    }

    notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);

    Future<ResultSetDataHolder2> future = ex
            .submit(new NotesRunnerSelection(classManager, request, request.getConnectionProperties(), table, "", maxRow, isMakeBlobData(), false));
    // Timing starts after submit, so it measures the wait for the result.
    long time = System.currentTimeMillis();
    long count = 0;
    try {
      final ResultSetDataHolder2 rdh = future.get();
      count = rdh.getRowCount();
      if (rdh != null) {
        // The table's comment becomes the table name, and its name becomes the TableNameE value.
        rdh.setTableName(table.getComment());
        rdh.setTableNameE(table.getName());
      }
      return rdh;
    }
    catch (final InterruptedException e) {
      e.printStackTrace();
      return null;
    }
    catch (final ExecutionException e) {
      e.printStackTrace();
      return null;
    }
    finally {
      ex.shutdown();
      time = System.currentTimeMillis() - time;
      notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(count), String.valueOf(time));
    }

  }

  /**
   * 非同期ExecutorService内で起こるエラーは通常のSQLExceptionではないため、 クライアントにわかりやすい例外の流儀を合わせます
   *
   * @param e トランザクション中の例外
   * @return SQL例外
   */
  static SQLException cnvSQLException (Throwable e) {
    // Only an ExecutionException whose cause is an InvocationTargetException is unwrapped, down to
    // the target; any other exception is wrapped as it is. A target IllegalStateException("x")
    // becomes "DominoSQLException[x]" with that exception as the cause.
    if (e instanceof ExecutionException) {
      final Throwable c = e.getCause();
      if (c instanceof InvocationTargetException) {
        final InvocationTargetException iv = (InvocationTargetException) c;
        e = iv.getTargetException();
      }
    }

    return new SQLException("DominoSQLException[" + e.getLocalizedMessage() + "]",
            DominoSQL.DOMINO_SQL_EXCEPTION_STAUS, e);
  }

  @Override
  public boolean connect (ConnectionProperties properties) throws SQLException {
    // Kept so that close and setTableColumns can reuse these properties later.
    _info = properties;

    // Admin and regular credentials are both registered; null ones are skipped by addAuthenticate.
    addAuthenticate(properties.getAdminAuthenticate());
    addAuthenticate(properties.getAuthenticate());

    init(properties.getHost());

    final ExecutorService ex = Executors.newSingleThreadExecutor();

    // The check's Boolean result is ignored; only a thrown failure stops the connect.
    Future<Boolean> futurec = ex.submit(new NotesRunnerConnectCheck(classManager, properties));

    try {
      futurec.get();
    }
    catch (final Exception e) {
      // On failure, listeners are not notified and the properties are not marked connected.
      throw cnvSQLException(e);
    }
    finally {
      ex.shutdown();
    }

    if (fConnectionListenerList != null) {
      // Listeners hear about the connection only after the check has passed.
      for (final SqlBasicListener listener : fConnectionListenerList) {
        listener.connected();
      }
    }
    properties.setConnected(true);
    return true;
  }

  @Override
  public boolean close () throws SQLException {
    // Needs a prior connect, since _info is set there; the method always returns false.
    if (fConnectionListenerList != null) {
      for (final SqlBasicListener listener : fConnectionListenerList) {
        listener.disconnected();
      }
    }
    _info.setConnected(false);
    return false;
  }

  @Override
  public boolean supportResultSet () {
    // Dominoの行データはResultSetとしては提供しない
    return false;
  }

  @Override
  public boolean createMirroredTableTo_FaseOnSchema (MirroringRequest mirroring_request) throws SQLException {
    fLogger.info("start.");
    final Collection<String> schemaCollection = mirroring_request.getMappingToSchemaNames();

    // worked(1) runs twice per schema, once before the existence check and once in finally.
    mirroring_request.beginTask("Schema Migraion Start", schemaCollection.size());
    int cnt = 0;
    boolean retCode = true;
    for (final String schemaName : schemaCollection) {

      try {
        int dropCnt = 0;
        int createCnt = 0;
        cnt++;
        String text = String.format("DB Migtaion NOW %s.%s [%d/%d]",
                mirroring_request.getConnectionProperties().getDisplayString(), schemaName, cnt,
                schemaCollection.size());
        mirroring_request.subTask(text);

        // Cancellation is checked once per schema and returns false at once, adding no further
        // result records.
        if (mirroring_request.isCanceled()) {
          return false;
        }

        mirroring_request.worked(1);

        // In this class existsSchema always answers false, so the drop branch is skipped and
        // createSchema runs for every schema, logging and returning false without error; each
        // schema therefore gets a "○" record with C:1 D:0.
        boolean existsSchema = existsSchema(schemaName);

        mirroring_request.subTask(String.format("Exists Schema Check... exists[%b]", existsSchema));

        if (existsSchema && mirroring_request.dropSchema) {
          mirroring_request.subTask(String.format("Drop Schema [%s]", schemaName));
          dropSchema(schemaName, mirroring_request.cascade);
          fLogger.info(String.format("Schema droped"));
          dropCnt++;
        }
        // 新規か、ドロップの場合、生成する。
        if (!existsSchema || mirroring_request.dropSchema) {
          mirroring_request.subTask(String.format("CREATE Schema [%s]", schemaName));
          createSchema(schemaName);
          fLogger.info(String.format("schema created"));
          createCnt++;
        }
        mirroring_request.addResultRecord(
                new String[]{"SCHEMA", "-", schemaName, "", "\u25cb", String.format("C:%d D:%d", createCnt, dropCnt), "-"});
      }
      catch (final SQLException e) {
        // A failed schema gets a "×" record carrying the error message; continuing decides whether
        // to move on to the next schema or rethrow, and the finally block still counts progress.
        retCode = false;
        mirroring_request.addResultRecord(new String[]{"SCHEMA", "-", schemaName, "", "×", "-", e.getMessage()});

        if (!mirroring_request.continuing) {
          throw e;
        }
      }
      finally {
        mirroring_request.worked(1);
      }
    }
    System.out.println(mirroring_request.getRdh());
    fLogger.info("end. retCode=" + retCode);
    return retCode;
  }

  @Override
  public boolean createMirroredTableTo_FaseOnTable (MirroringRequest mirroring_request) throws SQLException {
    // The table phase of mirroring does nothing and reports failure, because the database is read
    // only.
    fLogger.fatal("domino database is read only...");
    return false;
  }

  protected boolean createSchema (String schemaName) throws SQLException {
    fLogger.fatal("domino database is read only...");
    return false;
  }

  protected boolean dropSchema (String schemaName, boolean cascade) throws SQLException {
    fLogger.fatal("domino database is read only...");
    return false;
  }

  /**
   * Dominoにはデフォルトのスキーマがありません
   *
   * @return 常に空文字
   */
  @Override
  public String getDefaultSchemaName () {
    fLogger.fatal("domino database has nothing default schema...");
    // The empty string stands for the absence of a default schema.
    return "";
  }

  @Override
  public boolean migration (ITransactionSQL osql, DBCrossRefference original, boolean drop, boolean cascade) throws SQLException {
    fLogger.fatal("domino database is read only...");
    return false;
  }

  public boolean existsTable (String schemaName, String tableName) throws SQLException {
    // Always answers false after printing to stderr.
    System.err.println("do override!!!!!!!!!!!");
    return false;
  }

  @Override
  public boolean migration (ITransactionSQL osql, IDBSequence original, boolean drop, boolean cascade, boolean noSchema) throws SQLException {
    fLogger.fatal("domino database is read only...");
    return false;
  }

  @Override
  public boolean existsSchema (String name) throws SQLException {
    // "エラーではないので、Dominoスキーマは常に存在しない"として返す
    return false;
  }

  @Override
  public void setTableColumns (String schema, IDBTable table) throws SQLException {
    // Reads the table's metadata with the properties saved by connect; the schema argument is not
    // passed on.
    NotesRunnerMeta meta = new NotesRunnerMeta(classManager, _info, table);
    ExecutorService ex = Executors.newSingleThreadExecutor();
    Future<DBRoot> future = ex.submit(meta);
    try {
      // The returned root is discarded, and errors are printed and swallowed, so callers get no
      // exception.
      future.get();
    }
    catch (Exception e) {
      e.printStackTrace();
      return;
    }
    finally {
      ex.shutdown();
    }
  }
}
