package hiro.yoshioka.sql;

import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import com.orangesignal.csv.CsvWriter;
import com.orangesignal.csv.handlers.ResultSetHandler;

/**
 * トランザクションを持つDBコネクション用I/F
 *
 */
public interface ITransactionSQL extends IAbsBasicSQL{
    
	/**
	 * Returns a live ResultSet, so the caller must close it.
	 */
	public ResultSet getAllData(IDBTable table) throws SQLException;
	
	/**
	 * Reads all rows of the table into a holder, using the request for context.
	 */
	public ResultSetDataHolder2 getAllData2(IDBTable table, Request req) throws SQLException;
	
	/**
	 * Same read as above, with the table found by its name and schema.
	 */
	public ResultSetDataHolder2 getAllData2(String tableName, String schemaName, Request req) throws SQLException;
	
    /**
     * Returns the row count of one table.
     */
    public int count(String tableName) throws SQLException;
    
    
    /**
     * 複数のテーブルのカウントを一覧形式で返す。
     * 
     * @param tableNames
     * @throws SQLException
     */
    public ResultSetDataHolder2 counts(String[] tableNames) throws SQLException;
    
    
    /**
     * Runs a statement whose parameters have been bound ahead of time.
     */
    public boolean execute(ReflectionPreparedStatement reflectionStatement) throws SQLException;
    
    
	/**
	 * Runs the SQL as given, with no bind parameters.
	 */
	public boolean execute(String sql) throws SQLException;

	
	
	/**
	 * SQLを実行してLinelistener に 一行読み込み毎にメッセージが飛ぶ
	 * 
	 * @param sql
	 * @throws SQLException
	 */
	public void executePrepareQueryByLine(String sql, LineListener listener) throws SQLException;
	
	
	
	/**
	 * SQLを実行する。
	 * 
	 * @param sql
	 * @return 成功／失敗
	 * @throws SQLException
	 */
	public boolean execute(String sql, String[] nameArgs) throws SQLException;
	
	
	
	/**
	 * SQLを実行する。ワイルドカードに対してインデックスを使うタイプもの。
	 * 
	 * @param sql
	 * @param args
	 * @throws SQLException
	 */
    public ResultSetDataHolder2 executePrepare(String sql, Object[] args) throws SQLException;
    
    
    /**
     * SQLを実行する。
     * 
     * @param sql
     * @param args
     * @throws SQLException
     */
    public ResultSetDataHolder2 executePrepareQuery(String sql, Object[] args) throws SQLException;
    
    
    /**
     * これ以上のレコードを取得しない。例え件数が増えようと取得しない。
     * 
     * @param size
     */
	public void setMaxRowNum(int size);
	
    
    /**
     * Writes the query result to the CSV writer through the handler; returns true when it
     * succeeds.
     */
    public boolean saveCsv(String sql, ResultSetHandler resultSetHandler, CsvWriter csvWriter) throws SQLException; 	
    
    
	/**
	 * Cancels the running statement.
	 */
	public boolean cansel() throws SQLException;
	
	
	/**
	 * コミット
	 * 
	 * @return コミットがうまくいけば true
	 */
	public boolean commit();

	
	
	/**
	 * ロールバック
	 * 
	 * @return ロールバックがうまくいけば true
	 */
	public boolean rollback();
	
	
	
    /**
     * トランザクションの開始をする。
     * 
     * @return 既にトランザクション開始状態でない場合で、開始の処理をする場合に true。
     * 既にトランザクション状態の場合は false。
     */
	public boolean trunsactionTime();
		
	
	
	/**
	 * DB接続が出来ているかどうか?
	 * 
	 * @param param
	 * @return 接続状態であれば true　そうでなければ false
	 * @throws SQLException
	 */
	public Boolean isAlive(ConnectionProperties param) throws SQLException;
	
	
	
	/**
	 * テーブル情報のコピーを取得する。
	 * 
	 * @param tableName
	 * @return 対象テーブルのコピー
	 */
	public ResultSetMetaCopy getTableMetaCopy(String tableName);
	
	
	/**
	 * テーブル情報のコピーを取得する。（テーブルのフィルターを指定可）
	 * 
	 * @param catalogPattern
	 * @param ignoreTableIds
	 * @return 対象テーブルのコピー
	 */
	public ResultSetMetaCopy getTableMetaCopy(String catalogPattern, String[] ignoreTableIds);
	
	
	
	/**
	 * 差分解析の情報を取得する。
	 * 
	 * @param resourceType
	 * @param schema
	 * @param viewTail
	 */
	public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType, String schema, boolean viewTail);
	
	
	
	/**
	 * 疑似テーブル作成
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public boolean createMirroredTableTo(MirroringRequest req) throws SQLException;
	
	
	
	/**
	 * スキーマ単位の疑似テーブルの作成
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public boolean createMirroredTableTo_FaseOnSchema(MirroringRequest req) throws SQLException;
	
	
	/**
	 * テーブル単位の疑似テーブルの作成
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public boolean createMirroredTableTo_FaseOnTable(MirroringRequest req) throws SQLException;
	
	
	
	/**
	 * あるクロスリストを元にして、データのマイグレーションを行う
	 * 
	 * @param other
	 * @param refference
	 * @param copyDDL
	 * @param ddlOnly
	 * @throws SQLException
	 */
	boolean migration(ITransactionSQL other, DBCrossRefference refference, boolean copyDDL, boolean ddlOnly) throws SQLException;




	/**
	 * 
	 * @param tSql
	 * @param tSeq
	 * @param copyDDL
	 * @param ddlOnly
	 * @param chceDroptSequence シーケンスをドロップするかどうか
	 * @throws SQLException
	 */
	boolean migration(ITransactionSQL tSql, IDBSequence tSeq, boolean copyDDL, boolean ddlOnly, boolean chceDroptSequence) throws SQLException;

	
	
	/**
	 * 成功時にヒットさせたい関数
	 */
	public void updateLatestRequestTime();
	
	
	/**
	 * Creates a login role; the properties carry the role options.
	 */
	public boolean createLoginRole(String loginRoleName, Properties properties) throws SQLException;
	
}
