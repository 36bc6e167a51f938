package hiro.yoshioka.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The CSV import reads tab-separated files; an empty line (the final line break) is no record. */
public class CSVUtilTest {

	@Test
	public void trailingLineBreakGivesNoEmptyRecord() throws Exception {
		File f = File.createTempFile("T3_IMPORT", ".csv");
		f.deleteOnExit();
		// Row 1 quotes a tab, which stays inside the field; row 2 ends in a tab, which gives an
		// empty last field.
		Files.write(f.toPath(), "ID\tNAME\n1\t\"a\tb\"\n2\t\n".getBytes(StandardCharsets.UTF_8));
		String[][] rows = CSVUtil.splitByTAB_quoteDouble(f, "UTF-8");
		assertEquals(3, rows.length);
		assertArrayEquals(new String[] { "1", "a\tb" }, rows[1]);
		assertArrayEquals(new String[] { "2", "" }, rows[2]);
	}
}
