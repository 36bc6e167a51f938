/*
 * Two from-clause assist tests that differ only in fixture and position: row 5, column 17 versus
 * row 5, column 12. Each requires type code 100 and a non-empty proposal array, then prints each
 * proposal's name and parent.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTProposalableAssist;
import hiro.yoshioka.sql.resource.IDBResource;

public class TestAssistFromTester extends TestAbsAssistTester {

	@SuppressWarnings("BOXING")
	public void testFrom01() {
		read("testFrom01.txt");
		fUtil.setRowColumn(new RowColumn(5, 17));

		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------");
		// Only the code 100 and the actual type decide the result; the message text appears only
		// when the assertion fails.
		assertEquals("\ufffdA\ufffdV\ufffdX\ufffdg\ufffd^\ufffdC\ufffdv\ufffd\u0343e\ufffd[\ufffdu\ufffd\ufffd\ufffdH",
				100, assist.getType());
		IDBResource[] list = assist.proposalDBResources();
		assertTrue("\ufffd\ufffd\u20aa\ufffd\ufffd\ufffd\ufffd\u05c2\ufffd", list.length > 0);
		for (int i = 0; i < list.length; i++) {
			System.out.println("[" + i + "]=" + list[i].getName() + "/" + list[i].getParent());
		}

	}

	@SuppressWarnings("BOXING")
	public void testFrom02() {
		read("testFrom02.txt");
		fUtil.setRowColumn(new RowColumn(5, 12));

		ASTProposalableAssist assist = fUtil.getASTProposalableAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------");
		assertEquals("\ufffdA\ufffdV\ufffdX\ufffdg\ufffd^\ufffdC\ufffdv\ufffd\u0343e\ufffd[\ufffdu\ufffd\ufffd\ufffdH",
				100, assist.getType());
		IDBResource[] list = assist.proposalDBResources();
		// An empty array fails this assertion, while a null array would throw on the length access
		// instead.
		assertTrue("\ufffd\ufffd\u20aa\ufffd\ufffd\ufffd\ufffd\u05c2\ufffd", list.length > 0);
		for (int i = 0; i < list.length; i++) {
			System.out.println("[" + i + "]=" + list[i].getName() + "/" + list[i].getParent());
		}

	}

}
