/*
 * Asks for the assist at row 1, column 21 of the insert fixture, dumps the parser state, and
 * requires type code 10.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTAssist;

public class TestInsAssistTester extends TestAbsAssistTester {

	public void testu00() {
		read("itest00.txt");
		fUtil.setRowColumn(new RowColumn(1, 21));
		ASTAssist assist = fUtil.getASTAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------");
		fUtil.dump();
		assertEquals("assist table", 10, assist.getType());

	}

}
