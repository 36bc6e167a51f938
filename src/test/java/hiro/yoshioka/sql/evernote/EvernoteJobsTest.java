/*
 * Starts one local HTTPS note service for the whole class from a tab-separated data file, makes
 * HttpsURLConnection trust the certificate that the service writes under its keys directory, and
 * starts the local database server. Tests build registered connection definitions with define and
 * drive connect, capture, notebook query, count and notebook creation through requests. The
 * failure test stops the service and restarts it in finally, because the static service field and
 * the default socket factory are shared by every test in the class.
 */
package hiro.yoshioka.sql.evernote;

import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.evernote.EvernoteDBSchema;
import hiro.yoshioka.sql.util.LocalDatabases;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.evernote.EvernoteService;

/**
 * The Evernote jobs (connect, capture notebooks and tags, open a notebook, create a notebook, count
 * report) driven through SQLServerThread and EverNoteSQL against the local stand-in service, which
 * listens on https://localhost:8443, the host that the program accepts.
 */
public class EvernoteJobsTest {

	/**
	 * Shared by all tests; it is replaced when aWrongPasswordOrNoServiceDoesNotConnect restarts
	 * the service.
	 */
	static EvernoteService service;

	@BeforeClass
	public static void startService() throws Exception {
		File dir = Files.createTempDirectory("e_evernote").toFile();
		File data = new File(dir, "data.txt");
		// Each line is tab-separated with its kind first; Travel gets two notes and Work one,
		// which the query and count assertions expect.
		Files.write(data.toPath(), ("user\tann\tpw1\nnotebook\tann\tTravel\nnotebook\tann\tWork\n"
				+ "note\tann\tTravel\tPacking\ttrip,list\tPassport and tickets\nnote\tann\tTravel\tHotels\ttrip\tTwo nights\n"
				+ "note\tann\tWork\tPlan\t\tQ3 goals\n").getBytes(StandardCharsets.UTF_8));
		service = new EvernoteService(data, 8443, new File(dir, "keys"));
		// The truststore is read from the keys directory just handed to the service, so the
		// service has to be constructed first.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "keys/truststore.p12"))) {
			trust.load(in, EvernoteService.PASSWORD.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		// This replaces the process-wide default, so the program's own HTTPS calls accept the
		// local certificate, and so does every later HTTPS connection in the JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		LocalDatabases.startServer();
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	/**
	 * The driver name selects the note-store handling; the host localhost:8443 is where the local
	 * service listens.
	 */
	static ConnectionProperties define(String display, String user, String pass) throws Exception {
		ConnectionProperties p = new ConnectionProperties();
		p.setDisplayString(display);
		p.setDriverName("com.evernote.edam.notestore.NoteStore");
		p.setHost("localhost:8443");
		p.setAuthenticate(null, user, pass);
		LocalDatabases.register(p);
		return p;
	}

	@Test
	public void notebooksTagsNotesAndCounts() throws Exception {
		ConnectionProperties p = define("EN_ann", "ann", "pw1");
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		assertTrue(run(new GettingResourceRequest(p)));
		EvernoteDBSchema tags = (EvernoteDBSchema) p.getDBRootResource().getSchema("Tags");
		assertNotNull(tags);
		IDBTable travel = p.getDBRootResource().getTable("NoteBook", "Travel");
		IDBTable work = p.getDBRootResource().getTable("NoteBook", "Work");

		// Opening a notebook is a prepared query on its table; Travel's two notes come back with
		// Packing first.
		TransactionRequest open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, travel);
		run(open);
		ResultSetDataHolder2 rdh = open.getRdh();
		assertEquals(2, rdh.getRowCount());
		assertEquals("Packing", rdh.getStringData(0, "title"));

		// One row per given table, in the order given: Travel 2, Work 1.
		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { travel, work });
		run(counts);
		assertEquals("2", counts.getRdh().getStringData(0, "CNT"));
		assertEquals("1", counts.getRdh().getStringData(1, "CNT"));

		// The notebook name comes from setPartName, not from the empty string array; a new capture
		// has to run before the notebook shows up as a table.
		TransactionRequest create = new TransactionRequest(SQLOperationType.CREATE_DATABASE, p, new String[0]);
		create.setPartName("Recipes");
		assertTrue(run(create));
		assertTrue(run(new GettingResourceRequest(p)));
		assertNotNull(p.getDBRootResource().getTable("NoteBook", "Recipes"));
	}

	@Test
	public void aWrongPasswordOrNoServiceDoesNotConnect() throws Exception {
		Request wrong = new Request(SQLOperationType.CONNECT, define("EN_wrong", "ann", "nope"));
		run(wrong);
		assertFalse(wrong.result);
		// the sandbox host, where no service listens once the stand-in has stopped
		ConnectionProperties down = define("EN_down", "ann", "pw1");
		// Only the host differs from a working definition, so the failure comes from the missing
		// listener and not from the credentials.
		down.setHost("127.0.0.1:8443");
		service.stop();
		try {
			Request connect = new Request(SQLOperationType.CONNECT, down);
			run(connect);
			assertFalse(connect.result);
		} finally {
			// Restarting rebuilds the data file, keys and default socket factory so that later
			// tests find a running service; @AfterClass then stops this new instance.
			startService();
		}
	}
}
