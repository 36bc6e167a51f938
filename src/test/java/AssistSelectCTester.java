/*
 * Select-statement assist tests. Each test reads a fixture, sets a row/column position on the
 * inherited fUtil, and asks it for an ASTProposalableAssist. test_A01 requires type code 10 and at
 * least one proposed resource, then prints their names. test02 requires the same code and prints
 * the completion proposals.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTProposalableAssist;
import hiro.yoshioka.sql.resource.IDBResource;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.contentassist.CompletionProposal;

public class AssistSelectCTester extends TestAbsAssistTester {

	@SuppressWarnings("boxing")
	public void test_A01() {
		read("testSelcA01.txt");
		fUtil.setRowColumn(new RowColumn(2, 17));

		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println("----------------------------------------");
		System.out.println("----------------------------------------");
		assertEquals("Assist type is column\uff1f", 10, assist.getType());
		IDBResource[] list = assist.proposalDBResources();
		assertTrue("must have proposals", list.length > 0);
		for (int i = 0; i < list.length; i++) {
			System.out.println("[" + i + "]=" + list[i].getName());
		}
	}

	@SuppressWarnings("boxing")
	public void test02() {
		read("testSelc02.txt");
		// This sets the level on the global logger's parent, so the change lasts for the rest of
		// the run, not just this test.
		Logger.global.getParent().setLevel(Level.FINER);
		fUtil.setRowColumn(new RowColumn(2, 19));
		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println("----------------------------------------");
		assertEquals("Assist type is column\uff1f", 10, assist.getType());
		List<CompletionProposal> list = assist.getProposalList();
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}
	}

}
