/*
 * Reads the update fixture, sets the position to row 1, column 9, and requires type code 100 plus
 * at least one proposed resource. Before asserting, it prints diagnostics: a full dump and node
 * dump when the parse succeeded, otherwise the back word that fUtil reports.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTProposalableAssist;
import hiro.yoshioka.sql.resource.IDBResource;

public class AssistUpdateTester extends TestAbsAssistTester {

	@SuppressWarnings("boxing")
	public void testDel01() {
		read("testUpd01.txt");
		RowColumn row_col = new RowColumn(1, 9);
		fUtil.setRowColumn(row_col);

		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println("----------------------------------------");
		if (fUtil.wasParseSuccess()) {
			fUtil.dump();
			fUtil.dumpNodes();
		} else {
			System.out.println("fatal  back word = " + fUtil.getBackWord());
		}
		System.out.println("----------------------------------------");

		assertEquals("assist type is table\uff1f", 100, assist.getType());
		IDBResource[] list = assist.proposalDBResources();
		assertTrue("must have proposals", list.length > 0);
		for (int i = 0; i < list.length; i++) {
			System.out.println("[" + i + "]" + list[i].getNameWithComment() + "/" + list[i].getClass());
		}

	}

}
