/*
 * Factory returning a WolfProposalParserUtil for text or for a file. For a file that cannot be
 * opened, it prints the stack trace and returns null, so callers must check.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.DBRoot;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Oracle文法(既定)の補完パーサを作るFactory
 */
public class WolfProposalParserFactory extends ProposalParserFactory {

	public IProposalableParserUtil createParserUtil(String sql, DBRoot root) {
		return new WolfProposalParserUtil(sql, root);
	}

	/**
	 * ファイルが開けなければnull
	 */
	public IProposalableParserUtil createParserUtil(File file, DBRoot root) {
		try {
			return new WolfProposalParserUtil(file, root);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
