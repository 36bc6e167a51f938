/*
 * Update-statement assist tests. testu00 requires type code 100 at row 1, column 9. test02
 * requires 1000 at row 3, column 27 and then checks the keywords against OR and AND through
 * checkkey.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTAssist;

public class UAssistTester extends TestAbsAssistTester {

	public void testu00() {
		read("utest00.txt");
		fUtil.setRowColumn(new RowColumn(1, 9));
		ASTAssist assist = fUtil.getASTAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------");
		// The two values are compared for equality, so their order only changes the wording of the
		// failure message.
		assertEquals("\ufffde\ufffd[\ufffdu\ufffd\ufffd\ufffdA\ufffdV\ufffdX\ufffdg", assist.getType(), 100);
	}

	public void test02() {
		read("utest02.txt");
		fUtil.setRowColumn(new RowColumn(3, 27));
		ASTAssist assist = fUtil.getASTAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------utest02");
		fUtil.dump();
		assertEquals("\ufffdL\ufffd[\ufffd\ufffd\ufffd[\ufffdh\ufffdA\ufffdV\ufffdX\ufffdg", 1000, assist.getType());
		checkkey(new String[] { "OR", "AND" }, assist.getKeyWords());
	}

}
