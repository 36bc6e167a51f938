/*
 * Builds a proposal parser over a mock DBRoot for a statement that begins with trancate, replacing
 * the inherited fUtil. It prints the parse result, the error tokens and the node dump without
 * asserting anything.
 */
import hiro.yoshioka.ast.sql.util.ProposalParserFactory;
import hiro.yoshioka.ast.sql.util.WolfProposalParserFactory;
import hiro.yoshioka.sql.resource.DBRoot;

public class TypoTester extends TestAbsAssistTester {

	public void testFrom000() {
		ProposalParserFactory ff = new WolfProposalParserFactory();
		DBRoot root = MockGenerator.generateDBRoot();
		fUtil = ff.createParserUtil("trancate table hoge", root);
		System.out.println("parse=" + fUtil.parse());
		System.out.println("parse=" + fUtil.getAllErrorTokens());
		fUtil.dumpNodes();
		System.out.println("==================================");
	}

}
