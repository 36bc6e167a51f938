/*
 * Connects a Cassandra client wrapper to a fixed host and port, requests resource information with
 * column details captured, then closes it. Nothing is asserted, so the test fails only if a call
 * throws.
 */
package sql.cassandra;

import hiro.yoshioka.sql.cassandra.CassandraSQL;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.sql.SQLException;

import junit.framework.TestCase;

import twitter4j.TwitterException;

public class CassandraTest extends TestCase {
	public void testRetweetedByUser() throws TwitterException, SQLException
	{
		CassandraSQL fSQL = new CassandraSQL();
		
		ConnectionProperties prop = new ConnectionProperties();
		prop.setURLString("172.16.100.46:9042");
		prop.setCaptureWithColumnInfo(true);
        
        // 接続処理を行う
        fSQL.connect(prop);
        
        GettingResourceRequest req = new GettingResourceRequest(prop);
        fSQL.doOperation(SQLOperationType.RESOURCE_CAPTION, req);

        fSQL.close();
	}
}
