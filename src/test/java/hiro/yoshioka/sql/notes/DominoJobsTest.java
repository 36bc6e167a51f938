/*
 * Exercises the Domino jobs against a data file of sample databases, which is set as the
 * connection's host, with the driver jar built under target/stubs. Once per class a definition is
 * connected and captured, and the Customers schema is kept for all tests. The tests query a view,
 * query a form with a search formula and fetch documents by universal ID. They also count
 * documents, read the ACL through a request listener, and check that a wrong password is refused.
 */
package hiro.yoshioka.sql.notes;

import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.DominoTransactionRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.notes.ddl.ACL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.notes.ItemType;
import hiro.yoshioka.sql.resource.notes.NotesDBColumn;
import hiro.yoshioka.sql.resource.notes.NotesDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.util.StringUtil;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Domino jobs, driven through SQLServerThread and DominoSQL as the program drives them, against the
 * lotus.domino stand-in jar that the build makes (target/stubs/domino/NCSO.jar, named as the connection's driver
 * jar) and the data file domino-jobs.xml (named as the connection's host).
 */
public class DominoJobsTest {

	/**
	 * The connection captured once in connectAndCapture() and shared by all tests.
	 */
	private static ConnectionProperties p;

	/**
	 * Schema node of the Customers database, read once after capture; table() looks forms and
	 * views up in it.
	 */
	private static IDBSchema customers;

	/**
	 * Package-visible builder of a definition for the given login; the host is the XML data file
	 * found beside this class on the classpath, and callers register and connect the result
	 * themselves.
	 */
	static ConnectionProperties definition(String user, String password) throws Exception {
		ConnectionProperties d = new ConnectionProperties();
		d.setDisplayString(LocalDatabases.uniqueName("domino"));
		d.setDriverName(DatabaseType.DOMINO.getDriverName());
		d.setDriverFilePath(new File("target/stubs/domino/NCSO.jar").getAbsolutePath());
		// Converting the resource URL through a URI to a File requires the resource to be a plain
		// file, not an entry inside a jar.
		d.setHost(new File(DominoJobsTest.class.getResource("domino-jobs.xml").toURI()).getPath());
		d.setAuthenticate(null, user, password);
		d.setCaptureWithTableInfo(true);
		d.setCaptureWithColumnInfo(true);
		d.setCaptureWithViewInfo(true);
		d.setCaptureWithDDL(true);
		return d;
	}

	/** connect, and capture databases (schemas), forms (tables) and views with their fields */
	@BeforeClass
	public static void connectAndCapture() throws Exception {
		LocalDatabases.startServer();
		p = definition("Hanako Sato", "pw1");
		LocalDatabases.register(p);
		run(new Request(SQLOperationType.CONNECT, p));
		assertTrue(p.isConnected());
		run(new GettingResourceRequest(p));
		customers = (IDBSchema) p.getDBRootResource().getResource("Customers");
	}

	private IDBTable table(String name) {
		return customers.getTableResource(name);
	}

	@Test
	public void connectRefusesAWrongPassword() throws Exception {
		ConnectionProperties wrong = definition("Hanako Sato", "pw2");
		LocalDatabases.register(wrong);
		Request req = new Request(SQLOperationType.CONNECT, wrong);
		// Run directly so the connect failure stays on the request; its message must name the bad
		// credentials and the definition must stay disconnected.
		SQLServerThread.runNowThisRequest(req);
		assertTrue(String.valueOf(req.getException()), req.getException().getMessage().contains("Wrong user name or password"));
		assertFalse(wrong.isConnected());
	}

	@Test
	public void captureHoldsDatabasesFormsViewsAndFields() {
		// A database is a schema whose filePath property holds its file path.
		assertEquals("sales/customers.nsf", customers.getPropertyValue("filePath"));
		NotesDBTable customer = (NotesDBTable) table("Customer");
		assertEquals("Cust", customer.getAlias());
		assertEquals(ItemType.NUMBERS, ((NotesDBColumn) customer.getResource("Age")).getItemType());
		// The form answers to its alias Cust as well as its name.
		assertTrue(customer.getForm().isNamed("Cust"));
		IDBTable view = table("By Name");
		assertTrue(view.isView());
		assertNotNull(view.getResource("Tags"));
		// The Secret database is still captured, with a comment that begins Out:.
		assertTrue(((IDBSchema) p.getDBRootResource().getResource("Secret")).getComment().startsWith("Out:"));
	}

	@Test
	public void viewAndFormulaQuery() {
		// A view query returns the view's rows, here Acme first and Zeta Ltd second.
		DominoTransactionRequest req = new DominoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				table("By Name"));
		run(req);
		ResultSetDataHolder2 rdh = req.getRdh();
		assertEquals(2, rdh.getRowCount());
		assertEquals("Acme", rdh.getStringData(0, "Name"));
		assertEquals("Zeta Ltd", rdh.getStringData(1, "Name"));
		// an item that the first document lacks still gets its column
		assertEquals("east" + StringUtil.LINE_SEPARATOR + "gold", rdh.getStringData(1, "Tags"));

		// Multi-value items come back joined by the line separator, as east and gold above; the
		// next query targets the Customer form.
		req = new DominoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, table("Customer"));
		// Of the Customer documents, only the one with universal ID ...0001 satisfies this
		// formula.
		req.setDominoSearchQuery("Age > 20 | Name = \"acme\" & Tags = \"gold\"");
		// A cap of 100 rows is more than the form holds.
		req.setMaxRownum(100);
		run(req);
		rdh = req.getRdh();
		assertEquals(1, rdh.getRowCount());
		assertEquals("C0000000000000000000000000000001", rdh.getStringData(0, "UniversalID"));

		// a formula that does not parse is reported, not shown as an empty result
		req = new DominoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, table("Customer"));
		req.setDominoSearchQuery("Age >");
		// Run directly so the parse failure of the incomplete formula is read from the request.
		SQLServerThread.runNowThisRequest(req);
		assertNotNull(req.getException());
	}

	@Test
	public void queryByUnid() {
		// Documents come back in the order of the IDs; the empty ID yields no row, so three IDs
		// give two rows, ...0003 first and ...0002 second.
		DominoTransactionRequest req = new DominoTransactionRequest(SQLOperationType.UNID_EXECUTE_QUERY, p,
				new String[] { "C0000000000000000000000000000003", "", "C0000000000000000000000000000002" });
		req.setTable(table("Customer"));
		run(req);
		ResultSetDataHolder2 rdh = req.getRdh();
		assertEquals(2, rdh.getRowCount());
		assertEquals("Visit Acme", rdh.getStringData(0, "Subject"));
		assertEquals("Acme", rdh.getStringData(1, "Name"));
	}

	@Test
	public void queryByUnidWithBlobsKeepsTheAttachmentColumnOfALaterRichTextItem() {
		DominoTransactionRequest req = new DominoTransactionRequest(SQLOperationType.UNID_EXECUTE_QUERY, p,
				new String[] { "C0000000000000000000000000000002", "C0000000000000000000000000000003" });
		req.setTable(table("Customer"));
		// With makeBlob set, the rich text item Body comes back as its text plus a Body_att column
		// of attachment paths, even though the first document listed lacks that item.
		req.makeBlob = true;
		run(req);
		ResultSetDataHolder2 rdh = req.getRdh();
		assertEquals("first line", rdh.getStringData(1, "Body"));
		// the memo has no attachment: an empty list of paths, in a column of its own
		assertEquals("", rdh.getStringData(1, "Body_att"));
	}

	@Test
	public void countReport() {
		// Counts in the given order: two Customer documents, one Memo, two rows in the By Name
		// view.
		TransactionRequest req = new TransactionRequest(SQLOperationType.COUNTS, p,
				new IDBTable[] { table("Customer"), table("Memo"), table("By Name") });
		run(req);
		ResultSetDataHolder2 rdh = req.getRdh();
		assertEquals("2", rdh.getStringData(0, "CNT"));
		assertEquals("1", rdh.getStringData(1, "CNT"));
		assertEquals("2", rdh.getStringData(2, "CNT"));
	}

	@Test
	public void showAcl() {
		// The ACL is read from the result passed to called_done; the one-slot final array lets the
		// anonymous listener store it.
		DominoTransactionRequest req = new DominoTransactionRequest(SQLOperationType.SHOW_ACL, p, (IDBTable) null);
		// The ACL is that of the database set as the schema, so no table is given.
		req.setSchema(customers);
		final Object[] done = new Object[1];
		req.addListener(new RequestAdaptor() {
			@Override
			public void called_done(Request request, SQLOperationType operation, ConnectionProperties used, Object result) {
				done[0] = result;
			}
		});
		run(req);
		ACL acl = (ACL) done[0];
		// Roles print each in brackets, in the order the ACL holds them.
		assertEquals("[[Admin], [Sales]]", acl.getRoles().toString());
		assertEquals("[-Default- 読者(指定なし) [], Hanako Sato 管理者(ユーザー) [[Admin], [Sales]]]", acl.getEntries().toString());
	}
}
