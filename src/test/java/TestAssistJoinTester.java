/*
 * Reads the join fixture and asks for the assist at row 2, column 47. It prints the assist and
 * each proposed resource and asserts nothing, so it fails only if a call throws.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTProposalableAssist;
import hiro.yoshioka.sql.resource.IDBResource;

public class TestAssistJoinTester extends TestAbsAssistTester {
	
	@SuppressWarnings("boxing")
	public void testJoin00() {
		read("testJoin00.txt");
		fUtil.setRowColumn(new RowColumn(2, 47));
		
		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------");
		for (IDBResource proposal : assist.proposalDBResources()) {
			System.out.println(proposal);
		}
	}

}
