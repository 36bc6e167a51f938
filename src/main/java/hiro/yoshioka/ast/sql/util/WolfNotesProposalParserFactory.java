/*
 * Creates WolfNotesProposalParserUtil instances from SQL text or a file. For a missing file, it
 * prints the stack trace and returns null.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.DBRoot;

import java.io.File;
import java.io.FileNotFoundException;

public class WolfNotesProposalParserFactory extends ProposalParserFactory {

	@Override
	public IProposalableParserUtil createParserUtil(String sql, DBRoot root) {
		return new WolfNotesProposalParserUtil(sql, root);
	}

	@Override
	public IProposalableParserUtil createParserUtil(File file, DBRoot root) {
		try {
			return new WolfNotesProposalParserUtil(file, root);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
