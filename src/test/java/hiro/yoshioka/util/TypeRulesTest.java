/*
 * Calls the static parsers of SQLDataType, SQLUtil and FileExtentionType directly with literal
 * inputs. No database or connection is involved.
 */
package hiro.yoshioka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/**
 * Rules the back ends rest on: column types from vendor type names, dates typed into cells and binds,
 * and the file type of BLOB contents written by ResultSetUtil.
 */
public class TypeRulesTest {

	@Test
	public void vendorTypeNames() {
		// Size and precision suffixes are dropped, and vendor spellings in any case map to the
		// generic type.
		assertEquals(SQLDataType.VARCHAR, SQLDataType.parse("VARCHAR2(20 BYTE)"));
		assertEquals(SQLDataType.NUMERIC, SQLDataType.parse("NUMBER(10,2)"));
		assertEquals(SQLDataType.TIMESTAMP, SQLDataType.parse("timestamp without time zone"));
		assertEquals(SQLDataType.TIMESTAMP_WITH_TIMEZONE, SQLDataType.parse("TIMESTAMP(6) WITH TIME ZONE"));
		assertEquals(SQLDataType.VARCHAR, SQLDataType.parse("character varying"));
		assertEquals(SQLDataType.INTEGER, SQLDataType.parse("int4"));
		// An unrecognised type name yields UNKNOWN instead of an exception.
		assertEquals(SQLDataType.UNKNOWN, SQLDataType.parse("geometry"));
		assertEquals(SQLDataType.BINARY_DOUBLE, SQLDataType.parse(101));
		// A type code with no mapping also yields UNKNOWN.
		assertEquals(SQLDataType.UNKNOWN, SQLDataType.parse(Types.REF_CURSOR));
	}

	@Test
	public void datesTypedByUsers() {
		// Slash separators, single-digit month, day and hour, and fractional seconds are all
		// accepted.
		assertEquals(Timestamp.valueOf("2020-01-05 09:03:07.5"), SQLUtil.getTimeStamp("2020/1/5 9:03:07.5"));
		// A date without a time becomes midnight of that day.
		assertEquals(Timestamp.valueOf("2020-01-05 00:00:00"), SQLUtil.getTimeStamp("2020-01-05"));
		// getDate drops the time part of a full timestamp.
		assertEquals("2020-01-05", SQLUtil.getDate("2020-01-05 23:59:59").toString());
		// Hours and minutes alone get zero seconds.
		assertEquals("09:03:00", SQLUtil.getTime("9:03").toString());
		// Blank input gives null instead of an exception.
		assertNull(SQLUtil.getTimeStamp(" "));
		try {
			// A dot-separated, day-first date is rejected with IllegalArgumentException.
			SQLUtil.getTimeStamp("05.01.2020");
			org.junit.Assert.fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void blobFileTypeFromMangledHead() {
		// ResultSetUtil decodes the first bytes with the platform charset, so non-ASCII bytes are lost
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0 };
		byte[] jpg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0 };
		// Decoding as UTF-8 turns the leading non-ASCII bytes into replacement characters, so
		// parse must recognise the head from the characters that survive.
		assertEquals(FileExtentionType.PNG, FileExtentionType.parse(new String(png, StandardCharsets.UTF_8)));
		assertEquals("jpg", FileExtentionType.parse(new String(jpg, StandardCharsets.UTF_8)).getName());
		assertEquals(FileExtentionType.PDF, FileExtentionType.parse("%PDF-1.4"));
		// Text whose start matches no known head gives null.
		assertNull(FileExtentionType.parse("hello BM"));
	}
}
