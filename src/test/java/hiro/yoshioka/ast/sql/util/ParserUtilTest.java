/*
 * Drives ParserUtil and its proposal variant on Oracle statements and checks what a parse yields.
 * This covers statement splitting, statement kind, the column each bind is tied to, the first
 * table, the TransactionRequest built for execution, and error nodes for a comparison with NULL.
 * The plain util helper drops the result of parse, so those tests check only the derived values.
 * The proposal-based tests use the mock metadata root from ProposalTest, so their tables resolve
 * to that root's objects.
 */
package hiro.yoshioka.ast.sql.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.Arrays;

import org.junit.Test;

/**
 * What the execution of an editor statement asks the parser: statements, kind, binds, first table,
 * and the NULL comparison marker.
 */
public class ParserUtilTest {

	static ParserUtil util(String sql) {
		ParserUtil util = ParserFactory.createFactory(DatabaseType.ORACLE.getDriverName())
				.createParserUtil(sql);
		util.parse();
		return util;
	}

	/**
	 * Collects getTarget of each bind in order, giving the name each ? is tied to.
	 */
	static String[] targets(BindInfo[] binds) {
		String[] ret = new String[binds.length];
		for (int i = 0; i < binds.length; i++) {
			ret[i] = binds[i].getTarget();
		}
		return ret;
	}

	@Test
	public void statementsAndTheirKind() {
		// Three statements, split at the ";" after dual and at the "/" alone on its line. The ";"
		// inside the string, the line comment and the block comment do not split.
		ParserUtil util = util("select 1 from dual;\nupdate emp set ename = 'a;b' -- ;\n"
				+ "/* ; */ where empno = 1\n/\ndelete from emp");
		// The terminators are dropped but the comments inside the UPDATE are kept.
		assertArrayEquals(new String[] { "select 1 from dual",
				"update emp set ename = 'a;b' -- ;\n/* ; */ where empno = 1", "delete from emp" },
				util.getSQLStatements());
		// Batch execution needs more than one statement; a single SELECT gives false.
		assertTrue(util.canDoBatchExecute());
		assertFalse(util("select 1 from dual").canDoBatchExecute());
		// The leading line comment is skipped before CREATE OR REPLACE PROCEDURE is recognised;
		// CREATE TABLE does not count.
		assertTrue(util("-- c\nCREATE OR REPLACE PROCEDURE P IS BEGIN NULL; END;").startsWithTrigFncProc());
		assertFalse(util("CREATE TABLE T (A NUMBER)").startsWithTrigFncProc());
		assertTrue(util("/* q */ SELECT * FROM EMP").doQuery());
		assertFalse(util("UPDATE EMP SET ENAME = 'X'").doQuery());
	}

	@Test
	public void executionRequest() throws Exception {
		ProposalableParserUtil util = (ProposalableParserUtil) new WolfProposalParserFactory()
				.createParserUtil("SELECT E.ENAME, SAL FROM EMP E ORDER BY SAL DESC, 1",
						ProposalTest.root());
		util.parse();
		// One SELECT becomes a prepared query. Its table is the first FROM table, its select
		// columns drop the alias qualifier, and its order-by items keep DESC.
		TransactionRequest request = util.createTransactionRequest(new ConnectionProperties());
		assertEquals(SQLOperationType.PREPARED_EXECUTE_QUERY, request.operation);
		assertEquals("EMP", request.getIDBTable().getName());
		assertEquals(Arrays.asList("ENAME", "SAL"), request.getSelectColumnList());
		assertFalse(request.isSelectAllColumns());
		assertEquals("[SAL DESC, 1]", request.getOrderbyColumnList().toString());

		util = (ProposalableParserUtil) new WolfProposalParserFactory().createParserUtil(
				"DELETE FROM EMP;\nSELECT * FROM EMP", ProposalTest.root());
		util.parse();
		request = util.createTransactionRequest(new ConnectionProperties());
		// Two statements become a batch request carrying both.
		assertEquals(SQLOperationType.EXECUTE_BAT, request.operation);
		assertEquals(2, request.getSQLStatements().length);
	}

	@Test
	public void selectAndOrderByExpressionsKeepTheirText() throws Exception {
		ProposalableParserUtil util = (ProposalableParserUtil) new WolfProposalParserFactory().createParserUtil(
				"SELECT E.ENAME AS N, UPPER(JOB) FROM EMP E ORDER BY LOWER(ENAME) DESC, SAL NULLS LAST",
				ProposalTest.root());
		util.parse();
		TransactionRequest request = util.createTransactionRequest(new ConnectionProperties());
		// The alias AS N and the qualifier E. are dropped and a function call keeps its text.
		// NULLS LAST is not kept in the order-by item.
		assertEquals(Arrays.asList("ENAME", "UPPER(JOB)"), request.getSelectColumnList());
		assertEquals("[LOWER(ENAME) DESC, SAL]", request.getOrderbyColumnList().toString());
	}

	@Test
	public void bindsAreNamedByTheirColumn() {
		// A ? in SET or WHERE takes the column it is assigned to or compared with.
		assertArrayEquals(new String[] { "ENAME", "EMPNO" },
				targets(util("UPDATE EMP SET ENAME = ?, JOB = 'X' WHERE EMPNO = ?").binds()));
		// In INSERT the binds pair with the column list by position: VALUES (1, ?, ?) maps the
		// second and third values to ENAME and JOB.
		assertArrayEquals(new String[] { "ENAME", "JOB" },
				targets(util("INSERT INTO EMP (EMPNO, ENAME, JOB) VALUES (1, ?, ?)").binds()));
		// "? < SAL" takes the column on the other side. The two binds in the IN list are expected
		// as STRING2 and STRING3 rather than DEPTNO.
		assertArrayEquals(new String[] { "SAL", "ENAME", "STRING2", "STRING3" },
				targets(util("SELECT * FROM EMP WHERE ? < SAL AND ENAME LIKE ? AND DEPTNO IN (?, ?)")
						.binds()));
		// A statement with no ? gives an empty array, not null.
		assertEquals(0, util("SELECT * FROM EMP WHERE EMPNO = 1").binds().length);
	}

	@Test
	public void firstTable() throws Exception {
		// Without metadata the first table is built from the statement text, with the schema
		// qualifier as its parent.
		IDBTable table = util("UPDATE SCOTT.EMP SET ENAME = ?").getFirstTable();
		assertEquals("EMP", table.getName());
		assertEquals("SCOTT", table.getParent().getName());
		DBRoot root = ProposalTest.root();
		IProposalableParserUtil util = new WolfProposalParserFactory().createParserUtil(
				"SELECT * FROM DEPT D, EMP E", root);
		util.parse();
		// With metadata the first FROM table, DEPT, resolves to the very object the root holds.
		assertSame(root.getTable("SCOTT", "DEPT"), util.getFirstTable());
	}

	@Test
	public void comparisonWithNullIsMarked() throws Exception {
		IProposalableParserUtil util = new WolfProposalParserFactory().createParserUtil(
				"SELECT * FROM EMP WHERE ENAME = NULL OR JOB IS NULL", ProposalTest.root());
		assertTrue(util.parse());
		// Only "ENAME = NULL" is flagged: its node spans from "=" to "NULL", while IS NULL is not
		// flagged.
		AbsSimpleNode[] errors = util.getErrorNodes(util.getRoot());
		assertEquals(1, errors.length);
		assertEquals("=", errors[0].getFirstToken().getImage());
		assertEquals("NULL", errors[0].getLastToken().getImage());
		util = new WolfProposalParserFactory().createParserUtil("UPDATE EMP SET ENAME = NULL",
				ProposalTest.root());
		assertTrue(util.parse());
		// Assigning NULL in SET is not a comparison and gives no error node.
		assertEquals(0, util.getErrorNodes(util.getRoot()).length);
	}
}
