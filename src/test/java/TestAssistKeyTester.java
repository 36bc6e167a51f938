/*
 * Requests keyword assist at row 14, column 1 of test00.txt and prints each keyword. It then
 * passes the expected OR, AND, GROUP BY and ORDER BY, together with the actual keywords, to the
 * inherited checkkey.
 */
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTAssist;

public class TestAssistKeyTester extends TestAbsAssistTester {

	public void test00() {
		read("test00.txt");
		fUtil.setRowColumn(new RowColumn(14, 1));
		ASTAssist assist = fUtil.getASTAssist();
		System.out.println(assist);
		System.out.println("----------------------------------------test00");
		String[] keys = assist.getKeyWords();
		for (String key : keys) {
			System.out.println("kekka[" + key + "]");
		}

		checkkey(new String[] { "OR", "AND", "GROUP BY", "ORDER BY" }, keys);
	}

}
