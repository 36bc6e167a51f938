/*
 * Connects to a Cassandra cluster through the DataStax driver and answers the generic requests of
 * AbsNoSQL. doOperation switches on the operation type and routes each request to connect, close,
 * metadata capture, table reads, parameterized queries or row counts. connect parses the URL into
 * host, keyspace and port and builds the Cluster kept in the cluster field, which close,
 * getMetaData, query and count all read, so connect must run first. Each query or count opens a
 * short-lived Session on that cluster, closes it in a finally block and returns string rows or a
 * number.
 */
package hiro.yoshioka.sql.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.TypeCodec;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.AbsNoSQL;
import hiro.yoshioka.sql.SQLExecutionStatus;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CassandraSQL extends AbsNoSQL {
	/**
	 * Built by connect and null until then; close shuts it down.
	 */
	Cluster cluster;

	String host;
	/**
	 * Reset to 9042 on every connect, so a port from an earlier URL never carries over.
	 */
	int port = 9042;
	/**
	 * Set only when the URL matches host:keyspace:port; while null, sessions open without a
	 * keyspace.
	 */
	String keyspace_nm;
	
	public CassandraSQL() {
	}

	public DatabaseType getDatabaseType() {
		return DatabaseType.CASSANDRA;
	}
	
	// Connect
	public boolean connect( ConnectionProperties properties ) throws SQLException {
		// Stored first so that close and query can later read the display string and set the
		// connected flag.
		_info = properties;
		
		boolean ret = false;

		host = properties.getURLString();
		// Cleared so that a URL without a keyspace does not reuse the one from an earlier connect.
		keyspace_nm = null;
		String ss;

		// host:keyspace:port
		Pattern P = Pattern.compile("([a-zA-Z0-9\\._-]+):([a-zA-Z0-9\\._-]+):([0-9]+)");
		// Example: "node1:shop:9043" gives host node1, keyspace shop and port 9043. A plain
		// "node1" fails the full match, so the whole string becomes the contact point, with port
		// 9042 and no keyspace.
		Matcher m = P.matcher(host);
		port = 9042;
		if( m.matches() ) {
			host = m.group(1);
			keyspace_nm = m.group(2);
			ss = m.group(3);
			port = Integer.parseInt(ss, 10);
		}
		
		// ret becomes true as soon as build returns, so listeners and the connected flag follow
		// the built Cluster rather than a tested session.
		cluster = Cluster.builder().withPort(port).addContactPoints( host ).build();
		ret = true;
		
		if( ret && fConnectionListenerList != null ) {
			for( SqlBasicListener listener : fConnectionListenerList ) {
				listener.connected();
			}
		}

		properties.setConnected( ret );
		return ret;
	}

	public boolean close() throws SQLException {
		boolean ret = true;

		// Needs a prior connect; the method returns true unless this or a listener throws.
		cluster.close();

		if( fConnectionListenerList != null ) {
			for( SqlBasicListener listener : fConnectionListenerList ) {
				listener.disconnected();
			}
		}

		_info.setConnected( false );
		return ret;
	}

	/**
	 * Before dispatching, the blob flag and, for a TransactionRequest, the row limit are stored on
	 * the shared state. treq stays null for other request types, so every branch that reads treq
	 * needs a TransactionRequest.
	 */
	public boolean doOperation( SQLOperationType operation, Request request ) throws SQLException {
		TransactionRequest  treq = null;

		setMakeBlobData( request.makeBlob);
		if( request instanceof TransactionRequest ) {
			treq = (TransactionRequest)request;
			setMaxRowNum( treq.getMaxRownum() );
		}

		ConnectionProperties prop = request.getConnectionProperties();
		long time0 = System.currentTimeMillis();
		boolean retCode = true;

		try {
			switch( operation ) {
			// CONNECT and CLOSE return their own result directly and skip retCode.
			case CONNECT:
				return connect(prop);
			case CLOSE:
				return close();
			case RESOURCE_MIRRORING: {
				// The cast requires the caller to pass a MirroringRequest for this operation.
				MirroringRequest mirroring_request = (MirroringRequest)request;
				retCode = createMirroredTableTo(mirroring_request);
			}
				break;
			case PREPARED_EXECUTE:
			case PREPARED_EXECUTE_QUERY:
				notifyExecute( SQLExecutionStatus.BEFORE_EXECUTE );
				
				// The request's bind objects become the positional values of the prepared
				// statement.
				treq.setRDH( query( treq.getMaxRownum(), treq.getSQLStatement(), treq.getBindObjects() ) );
				
				break;
			case UNID_EXECUTE_QUERY:
				notifyExecute( SQLExecutionStatus.BEFORE_EXECUTE );
		
				// Same path as SELECT_ALL: a full read of the table, capped by the request's row
				// limit.
				treq.setRDH( getAllData2(treq.getIDBTable(), treq) );

				break;
			case RESOURCE_CAPTION: {
				getMetaData((GettingResourceRequest)request);
				
				break;
			}
			// These operations do nothing here, so doOperation returns true for them.
			case EXPLAIN_PLAN:
				break;
			case CHECK_VALIDATION:
				break;
			case CREATE_TRIG_FNC_PROC:
				break;
			case SELECT_ALL:
				notifyExecute( SQLExecutionStatus.BEFORE_EXECUTE );
				treq.setRDH( getAllData2(treq.getIDBTable(), treq) );
				break;
			case COUNT:
				int retCount = 0;
				treq.setResultCount( count(treq.getIDBTable()) );
				break;
			case COUNTS:
				// Builds a one-column CNT result with one row per table, in the order given; a
				// table whose count fails shows "0".
				ResultSetDataHolder2 counts = new ResultSetDataHolder2( new String[]{"CNT"}, null, DatabaseType.CASSANDRA );
				for( IDBTable table : treq.getIDBTables() ) {
					counts.addRow( new String[]{ String.valueOf( count(table) ) } );
				}
				treq.setRDH( counts );
				break;
			case SELECT_SESSION:
				break;
			case SELECT_LOCK:
				break;
			case WORST_SQL:
				
				break;
					
			default:
				// Unknown operations are only printed, and the method still returns true.
				System.out.println( "what's this operation ? " + operation );
				break;
			}
		}
		catch( Exception e ) {
			// Listeners hear the failure message before the exception is rethrown as an
			// SQLException.
			notifyExecute( SQLExecutionStatus.EXCEPTION, e.getMessage() );
			throw cnvSQLException(e);
		}

		return retCode;
	}

	/**
	 * Unwraps only an ExecutionException whose cause is an InvocationTargetException, reporting
	 * that target; any other throwable is wrapped as is, with its message in brackets.
	 */
	static SQLException cnvSQLException( Throwable e ) {
		if( e instanceof ExecutionException ) {
			Throwable c = e.getCause();
			if( c instanceof InvocationTargetException ) {
				InvocationTargetException iv = ( InvocationTargetException ) c;
				e = iv.getTargetException();
			}
		}
		return new SQLException( "CassandraSQLException[" + e.getLocalizedMessage() + "]", "", e );
	}
	
	protected DBRoot getMetaData(GettingResourceRequest request) {
	        IDBSchema schema = null;
		DBRoot root = getRoot();
		try {
			// Set for the whole capture and cleared in the finally block, even after an early
			// return or a failure.
			capturing = true;
			if(request.canceld()) {
				return null;
			}
			// A table-only request returns the existing root without rebuilding it.
			if( request.targetType.isOnlyTable() ) {
				return root;
			}
			
			// The new root replaces the old one before any keyspace is read, so a failure partway
			// leaves a partial tree in place.
			root = new DBRoot( "Cassandra" );
			setRoot( root );
			root.setPropertyValue("DatabaseProductName", "Cassandra");
			fLogger.info("new DBRoot");

			root.setPropertyValue("ClusterName", cluster.getClusterName());
			root.setPropertyValue("DriverVersion", Cluster.getDriverVersion() );
			
			 
			Metadata clu_meta = cluster.getMetadata();
			// Each keyspace becomes a DBSchema. Because default and current are set on every pass,
			// the last keyspace listed ends up as both.
			for(KeyspaceMetadata key_meta :clu_meta.getKeyspaces() ) {
			    schema = new DBSchema( root );
			    schema.setName(key_meta.getName());
			    schema.setComment(key_meta.getClass().getSimpleName());
			    root.putResource( schema.getName(), schema);
			    //
			    // スキーマを新規に追加したら デフォルト・カレントに設定する
			    //
			    root.setDefaultSchema(schema);
			    root.setCurrentSchema(schema);

			    
			    System.out.println("------------------------------------------------");
			    System.out.println("Replication : [" + key_meta.getReplication() + "]" );
			    System.out.println("DurableWrites : [" + key_meta.isDurableWrites() + "]" );
			    System.out.println("CQL : [" + key_meta.asCQLQuery() + "]" );
			       
			    // Each table of the keyspace is added under its schema with type TABLE; columns
			    // are read only for tables that doCaptureColumn selects.
			    for(TableMetadata tbl_meta : key_meta.getTables()) {
				DBTable table = new DBTable( schema );
				table.setName(tbl_meta.getName());
				table.setComment(tbl_meta.getClass().getSimpleName());
				table.setTableType( "TABLE" );
				schema.putTable(table);
		
				System.out.println("  Tbl-Id : [" + tbl_meta.getId() + "] " + table.getName());
		
				if(doCaptureColumn(root,table, request)==true) {
				   System.out.println("cap");
				   setTableColumns( schema.getName(), (IDBTable) table );
				}
			    }
			}
		}  catch(Throwable e) {
			// Any throwable is logged and null is returned instead of the root.
			fLogger.error("", e);
			return null;
		} finally {
		    capturing = false;
		}
		return root;
	}
	
	/**
	 * Columns are captured when the connection asks for column info, or when the table was
	 * recently used in the request's previous root or in the new one. It returns false when no
	 * connection properties are stored.
	 */
	boolean doCaptureColumn(DBRoot root, IDBTable dbTable, Request request) {
		if(_info==null) return false;
		if(  _info.isCaptureWithColumnInfo() ) return true;
		
		DBRoot old = request.getConnectionProperties().getDBRootResource();
		if( old!=null && old.isRecentryUsed(dbTable) )  return true;
		if(  root!=null && root.isRecentryUsed(dbTable) )  return true; 
		return false;
	}

	/**
	 * Exact, case-sensitive name match over the cluster's keyspaces; returns null when none
	 * matches.
	 */
	private KeyspaceMetadata findKeyspaceMetadata(String keyspace) {
	    for( KeyspaceMetadata meta : cluster.getMetadata().getKeyspaces()) {
		if( meta.getName().equals(keyspace)) {
		    return meta;
		}
	    }
	    return null;
	    
	}
	
	/**
	 * Exact, case-sensitive name match over the keyspace's tables; returns null when none matches.
	 */
	private TableMetadata findTableMetadata(KeyspaceMetadata key_meta, String table) {
	    for( TableMetadata tbl_meta : key_meta.getTables()) {
		if( tbl_meta.getName().equals(table)) {
		    return tbl_meta;
		}
	    }
	    return null;
	    
	}
	//
	// テーブルのカラム定義を取得する
	//
	public void setTableColumns( String schema, IDBTable table ) throws SQLException {
	    // The keyspace and table must exist under exactly these names, since the lookups return
	    // null otherwise.
	    KeyspaceMetadata key_meta = findKeyspaceMetadata(schema);
	    TableMetadata tbl_meta = findTableMetadata(key_meta, table.getName());
	   
	    for( ColumnMetadata col_meta : tbl_meta.getColumns() ) {
		DBColumn column = new DBColumn( table );
		column.setName(col_meta.getName());
		column.setComment(col_meta.getClass().getSimpleName());
		
		// The driver's type enum name, such as TEXT or INT, is parsed into an SQLDataType, and the
		// raw name is kept as the type string.
		SQLDataType data_type = SQLDataType.parse( col_meta.getType().getName().name());
		column.setDataType( data_type);
		column.setDataTypeString( col_meta.getType().getName().name());
		column.setSize( 0 ); // 桁数の概念がない
		table.putResource( column.getName(), column);
	    }
	}
		
	// Select Data of Table
	public ResultSetDataHolder2 getAllData2( IDBTable table, Request request ) throws SQLException {
		String sql_statement = null;
		// Quoting keeps identifiers case-sensitive: schema ks and table Users give SELECT * FROM
		// "ks"."Users".
		sql_statement  = String.format("SELECT * FROM \"%s\".\"%s\"", table.getParent().getName(), table.getName());
		fLogger.info( sql_statement );
		// Only a TransactionRequest supplies a row limit; any other request reads with 0, meaning
		// all rows.
		ResultSetDataHolder2 rdh2 = query( request instanceof TransactionRequest ? ((TransactionRequest)request).getMaxRownum() : 0, sql_statement );
		rdh2.setTableNameE( table.getName() );
		return rdh2;
	}
	
	/**
	 * Reads at most maxRowNum rows (0: all); the driver fetches the rows page by page.
	 */
	private ResultSetDataHolder2 query( int maxRowNum, String select_query, Object... binds ) throws SQLException {
		ResultSetDataHolder2 rdh2 = null;
		Session session = null;
		try {
		    // The keyspace is quoted so its name is taken case-sensitively; if connect found no
		    // host:keyspace:port match, keyspace_nm is null and the session opens with no
		    // keyspace.
		    session = keyspace_nm == null ? cluster.connect() : cluster.connect( String.format("\"%s\"",keyspace_nm));
		    // With no binds the text is executed as is; otherwise it is prepared and filled in the
		    // loop below.
		    BoundStatement bound = binds.length == 0 ? null : session.prepare( select_query ).bind();
		    // Each value is bound as its text, parsed by the codec of its column's type.
		    for( int j=0; j<binds.length; j++ ) {
			String v = String.valueOf( binds[j] );
			TypeCodec<Object> codec = cluster.getConfiguration().getCodecRegistry().codecFor( bound.preparedStatement().getVariables().getType(j) );
			// A codec that accepts a String, as for text columns, takes the value directly; any
			// other codec parses the text into its own Java type first.
			bound.set( j, codec.accepts( v ) ? v : codec.parse( v ), codec );
		    }
		    ResultSet rs = bound == null ? session.execute( select_query ) : session.execute( bound );
		    
		    String[] columns = null;
		    int colsize;
		    List<ColumnDefinitions.Definition> def_list = rs.getColumnDefinitions().asList();
		    colsize = def_list.size();
		    columns = new String[colsize];
		    int[]colSize = new int[colsize];
		    int i=0;
		    for( ColumnDefinitions.Definition def : def_list ) {
			columns[i]=def.getName();
			i++;
		    }
		    rdh2 = new ResultSetDataHolder2( columns, null, DatabaseType.CASSANDRA );
		    				
		    for( Row rrow : rs ) {
			// Checked before each row is built: with maxRowNum 100, iteration stops when a 101st
			// row would be added.
			if( maxRowNum > 0 && rdh2.getRowCount() >= maxRowNum ) break;
			String[] row = new String[colsize];
			for( i=0; i<colsize; i++ ) {
			    // SQL nulls stay null rather than becoming the string "null"; other values use the
			    // driver object's string form.
			    row[i]= rrow.isNull(i) ? null : String.valueOf( rrow.getObject(i) );
			}
			rdh2.addRow(row);
		    }
		    rdh2.setSqlStatement( select_query );
		    rdh2.setConnectionDisplayString( _info.getDisplayString() );
		    return rdh2;
		} catch(Exception e) {
			throw cnvSQLException(e);
		} finally {
		    // The session is closed on both success and failure, while the cluster stays open.
		    if(session!=null  ) {
			session.close();
		    }
		}
	}
	
	//
	// 行数を数えて返す
	//
	public long count(IDBTable table) throws SQLException {

		// A null table counts as 0 rows.
		if( table==null ) return 0;
		long sum = 0;
		KeyspaceMetadata key_meta = findKeyspaceMetadata(table.getParent().getName());
		TableMetadata tbl_meta = findTableMetadata(key_meta, table.getName());
		Session session = null;
		try {
		    session = keyspace_nm == null ? cluster.connect() : cluster.connect( String.format("\"%s\"",keyspace_nm));
		    ResultSet rs = session.execute( String.format("SELECT COUNT(*) FROM \"%s\".\"%s\"", table.getParent().getName(), table.getName()) );
		    // COUNT(*) returns a single row whose first column holds a long.
		    sum = rs.one().getLong(0);
		} catch(Exception e) {
			// Errors are printed and swallowed, so a failed count returns 0, just like an empty
			// table.
			e.printStackTrace();
		} finally {
		    if(session!=null  ) {
			session.close();
		    }
		}
		return sum;
	}
	
	
}
