/*
 * Reuses WolfParserUtil's parsing and swaps in WolfNotesSQLParser through the two createParser
 * factories, one for SQL text read from a string and one for a file stream.
 */
package hiro.yoshioka.ast.sql.notes.util;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.oracle.util.WolfParserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;

/**
 * Notes(Domino)向けのパーサ。文法はWolfNotesSQLParser(Oracle文法と同じ)。
 */
public class WolfNotesParserUtil extends WolfParserUtil {

	public WolfNotesParserUtil(String sql) {
		super(sql);
	}

	public WolfNotesParserUtil(File file) throws FileNotFoundException {
		super(file);
	}

	public AbsSQLParser createParser(StringReader reader) {
		return new WolfNotesSQLParser(reader);
	}

	public AbsSQLParser createParser(FileInputStream is) {
		return new WolfNotesSQLParser(is);
	}
}
