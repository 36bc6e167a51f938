/*
 * Checks the CSV import job end to end against a PostgreSQL definition from LocalDatabases: a
 * table with ID and NAME is created, a file with the same base name is written into the directory
 * that startServer returns, the job imports it with the comma and the double quote as its
 * settings, and the committed names are read back. The finally block drops the table and closes
 * the connection, so a failed assertion leaves no table behind.
 */
package hiro.yoshioka.job;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog.MyCsvConfig;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.orangesignal.csv.CsvConfig;

/**
 * A comma-separated file is imported into the table named after it, with the CSV settings
 * the user chose in the import preview.
 */
public class ImportTableFromCSVJobTest {

	@Test
	public void commaFileIsImportedWithTheChosenSettings() throws Exception {
		File dir = LocalDatabases.startServer();
		ConnectionProperties p = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_CSV"), true);
		LocalDatabases.register(p);
		run(new Request(SQLOperationType.CONNECT, p));
		String table = LocalDatabases.uniqueName("e_imp");
		execute(p, "CREATE TABLE " + table + " (ID INTEGER, NAME VARCHAR(20))");
		try {
			File csv = new File(dir, table + ".csv");
			// The header line names the columns, and the second data row quotes "t,wo", so the
			// comma inside it must stay in the value instead of starting a third field.
			Files.write(csv.toPath(), "ID,NAME\n1,one\n2,\"t,wo\"\n".getBytes("UTF-8"));
			ImportTableFromCSVJob job = new ImportTableFromCSVJob(new File[] { csv }, new MyCsvConfig(new CsvConfig(',', '"', '"')), true, true);
			job.setConnectionProperties(p);
			assertTrue(job.run(new NullProgressMonitor()).isOK());
			// STRING_AGG ordered by ID joins all rows into one string, so this single comparison
			// checks the number of rows, their order and the quoted comma at once.
			assertEquals("one|t,wo", readCommitted(p, "SELECT STRING_AGG(NAME, '|' ORDER BY ID) FROM " + table));
		} finally {
			execute(p, "DROP TABLE " + table);
			run(new Request(SQLOperationType.CLOSE, p));
		}
	}
}
