/*
 * Plugs WolfNotesSQLParser into the WolfProposalParserUtil completion machinery by overriding both
 * createParser methods; everything else is inherited. The base constructors call createParser, so
 * this grammar is in effect from construction on.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.notes.util.WolfNotesSQLParser;
import hiro.yoshioka.sql.resource.DBRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;

/**
 * Notes(Domino)のエディタ向け補完パーサ。文法はWolfNotesSQLParser。
 */
public class WolfNotesProposalParserUtil extends WolfProposalParserUtil {

	public WolfNotesProposalParserUtil(String sql, DBRoot root) {
		super(sql, root);
	}

	public WolfNotesProposalParserUtil(File file, DBRoot root) throws FileNotFoundException {
		super(file, root);
	}

	public AbsSQLParser createParser(StringReader reader) {
		return new WolfNotesSQLParser(reader);
	}

	public AbsSQLParser createParser(FileInputStream is) {
		return new WolfNotesSQLParser(is);
	}
}
