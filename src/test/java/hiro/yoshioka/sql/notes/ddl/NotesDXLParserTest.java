package hiro.yoshioka.sql.notes.ddl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

/**
 * The DDL capture of a Notes database exports the design as DXL and keeps only the forms that the
 * captured tables name (by form name or alias).
 */
public class NotesDXLParserTest {

	/**
	 * Two forms and one view. The alias attribute holds two aliases separated by '|'.
	 */
	static final String DXL = "<?xml version='1.0'?>\n"
			+ "<!DOCTYPE database SYSTEM 'xmlschemas/domino_8_5_3.dtd'>\n"
			+ "<database xmlns='http://www.lotus.com/dxl' title='Contacts'>"
			+ "<form name='Contact' alias='C|Person'><body><richtext>"
			+ "<par def='1'>Name: <field type='text' kind='editable' name='FullName'/></par>"
			+ "</richtext></body></form>"
			+ "<form name='Memo'><body><richtext><par>x</par></richtext></body></form>"
			+ "<view name='All'/></database>";

	@Test
	public void onlyFormsNamedByTheTablesAreRead() throws Exception {
		// Only Person is a wanted name. It matches Contact through its alias, so Memo is never
		// read.
		Database db = NotesDXLParser.parseDxl(DXL, new LinkedHashSet<String>(Arrays.asList("Person", "")));
		// Lookup ignores case and works by alias or by name, returning the same Form.
		Form contact = db.getFrom("person");
		assertEquals("Contact", contact.getName());
		assertEquals(Arrays.asList("C", "Person"), contact.getAliases());
		assertSame(contact, db.getFrom("Contact"));
		assertNull(db.getFrom("Memo"));
	}
}
