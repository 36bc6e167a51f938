/*
 * Parses sample Oracle SQL and PL/SQL with WolfSQLParser and checks the resulting node tree: which
 * node types appear, how many children they have, and which tokens they span. Each test parses
 * through parse, which checks the success flag and that a tree exists even when parsing fails. all
 * and first search that tree in pre-order, and text reduces a node to its first and last token
 * images. Further tests cover the alias records kept against a DBRoot, error nodes and recovery on
 * broken input, trees for every prefix of a script, and comment tokens.
 */
package hiro.yoshioka.ast.sql.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IDML;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Statement families parse into the node shapes the visitors and the completion read.
 */
public class WolfSQLParserTest {

	/**
	 * Replaced on each parse; tests read the exception list and expected tokens from it after
	 * parsing.
	 */
	private WolfSQLParser fParser;

	private ASTStart parse(String sql, boolean ok) {
		fParser = new WolfSQLParser(new StringReader(sql));
		// parse(null) parses without a catalog, and the returned flag must equal ok, so broken
		// input is asserted to fail.
		assertEquals(sql, ok, fParser.parse(null));
		// A tree must exist even when parsing failed.
		assertTrue(fParser.nodeCreated());
		return (ASTStart) fParser.getRoot();
	}

	/**
	 * Depth-first pre-order: a node is listed before its children and siblings keep source order,
	 * so index 0 is the outermost, leftmost match.
	 */
	private static <T> List<T> all(AbsSimpleNode node, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(node)) {
			list.add(type.cast(node));
		}
		for (AbsSimpleNode c : node.getChildren()) {
			list.addAll(all(c, type));
		}
		return list;
	}

	private static <T> T first(AbsSimpleNode node, Class<T> type) {
		List<T> list = all(node, type);
		// Fails with the type name instead of an index error when no node matches.
		assertFalse("no " + type.getSimpleName(), list.isEmpty());
		return list.get(0);
	}

	private static String text(AbsSimpleNode node) {
		// Example: a node covering ORDER BY 1 DESC gives ORDER..DESC.
		return node.getFirstToken().getImage() + ".." + node.getLastToken().getImage();
	}

	@Test
	public void query() {
		// Combines a hint, an outer join, an inline view, a hierarchical query, grouping, a union,
		// ordering and row locking in one SELECT.
		ASTStart root = parse("SELECT /*+ FULL(e) */ DISTINCT e.ENAME n, d.* FROM SCOTT.EMP e"
				+ " LEFT OUTER JOIN DEPT d ON e.DEPTNO = d.DEPTNO, (SELECT 1 X FROM DUAL) v"
				+ " WHERE e.SAL > 1 START WITH e.MGR IS NULL CONNECT BY PRIOR e.EMPNO = e.MGR"
				+ " GROUP BY e.ENAME HAVING COUNT(*) > 1"
				+ " UNION ALL SELECT 1, 2 FROM DUAL ORDER BY 1 DESC FOR UPDATE OF e.SAL NOWAIT", true);
		ASTSelectBase select = first(root, ASTSelectBase.class);
		assertTrue(select.isSelectStatement());
		// UNION ALL yields two branches under the union node.
		assertEquals(2, first(select, ASTSelectBaseAndUnion.class).jjtGetNumChildren());
		assertNotNull(first(select, ASTHint.class));
		// Two select items: e.ENAME n and d.*.
		assertEquals(2, first(select, ASTSelectColumns.class).jjtGetNumChildren());
		List<ASTQueryTableExpressionClause> tables = all(first(select, ASTFrom.class),
				ASTQueryTableExpressionClause.class);
		// infomation gives schema.table AS alias, or table AS alias when there is no schema; the
		// inline view v is not checked.
		assertEquals("SCOTT.EMP AS e", tables.get(0).infomation());
		assertEquals("DEPT AS d", tables.get(1).infomation());
		assertEquals("LEFT..OUTER", text(first(select, ASTJoinType.class)));
		assertEquals(WolfSQLParserTreeConstants.JJTSUBQUERY, first(select, ASTSubquery.class).getID());
		// The hierarchical clause runs from START through the last token of the CONNECT BY
		// condition, e.MGR.
		assertEquals("START..MGR", text(first(select, ASTHierarchicalQueryClause.class)));
		// The GROUP BY node also spans the HAVING part and ends at its literal 1.
		assertEquals("GROUP..1", text(first(select, ASTGroupByClause.class)));
		assertEquals("ORDER..DESC", text(first(select, ASTOrderByClause.class)));
		assertEquals("FOR..NOWAIT", text(first(select, ASTForUpdateClause.class)));
		ASTFlashBackClause flashBack = first(parse(
				"SELECT * FROM EMP VERSIONS BETWEEN SCN MINVALUE AND MAXVALUE", true), ASTFlashBackClause.class);
		// VERSIONS BETWEEN SCN MINVALUE AND MAXVALUE sets all four flags on the flashback node.
		assertTrue(flashBack.isVersion && flashBack.isScan && flashBack.isMin && flashBack.isMax);
	}

	@Test
	public void conditions() {
		ASTStart root = parse("SELECT 1 FROM T WHERE A = ? AND B LIKE ? AND NOT (C IN (1, 2) OR D IS NOT NULL)"
				+ " AND E NOT BETWEEN 1 AND 2 AND EXISTS (SELECT 1 FROM U) AND F > ANY (SELECT G FROM U)"
				+ " AND (H, I) IN ((1, 2), (3, 4)) AND (J + 1) * 2 = 3", true);
		List<ASTConditionElement> elements = all(root, ASTConditionElement.class);
		// Counts every condition element in pre-order; an element that contains others is listed
		// before them.
		assertEquals(10, elements.size());
		ASTConditionElement bind = elements.get(0);
		// A comparison element has a left side and a right side, and for A = ? the right side
		// holds the bind marker.
		assertEquals(2, bind.jjtGetNumChildren());
		// A ? is parsed as a column-like node flagged by isQuestion.
		assertTrue(first(bind.getChildren()[1], ASTSchemaTableColumn.class).isQuestion());
		assertEquals(WolfSQLParserConstants.QUESTIONMARK,
				first(root, ASTLIKECondition.class).getLastToken().getKind());
		// The OR inside NOT (...) gives a node holding its two operands.
		assertEquals(2, first(root, ASTConditionR1.class).jjtGetNumChildren());
		assertNotNull(first(root, ASTConditionR3.class));
		assertNotNull(first(root, ASTCompoundCondition.class));
		assertNotNull(first(root, ASTMembershipCondition.class));
		assertNotNull(first(root, ASTNULLCondition.class));
		assertNotNull(first(root, ASTRangeCondition.class));
		assertNotNull(first(root, ASTEXISTSCondition.class));
		// ANY spans a single token.
		assertEquals("ANY..ANY", text(first(root, ASTAnySomeAll.class)));
		// ((1, 2), (3, 4)) gives a list of two members.
		assertEquals(2, first(root, ASTMembershipConditionList.class).jjtGetNumChildren());
		// Takes the ninth element in pre-order and checks that its first compound expression spans
		// from ( to ).
		assertEquals("(..)", text(first(elements.get(8), ASTCompoundExpression.class)));
	}

	@Test
	public void expressions() {
		ASTStart root = parse("SELECT CASE WHEN A = 1 THEN 'x' ELSE 'y' END, DECODE(A, 1, 2), NVL(A, 0),"
				+ " COUNT(DISTINCT A) OVER (PARTITION BY B ORDER BY C ROWS UNBOUNDED PRECEDING),"
				+ " PKG.FN(A, ?), TO_CHAR(SYSDATE, 'YYYY'), SUBSTR(A, 1), ABS(-1), 'a' || B, T.*, KEY"
				+ " FROM T", true);
		List<ASTSelectColumnsElement> columns = all(root, ASTSelectColumnsElement.class);
		// Eleven select items in source order; each index below matches one item of the SQL above.
		assertEquals(11, columns.size());
		assertNotNull(first(columns.get(0), ASTCaseExression.class));
		assertNotNull(first(columns.get(1), ASTDecodeExpression.class));
		assertNotNull(first(columns.get(2), ASTNvl.class));
		assertNotNull(first(columns.get(3), ASTWindowingClause.class));
		ASTUserFunction function = first(columns.get(4), ASTUserFunction.class);
		// A package-qualified call spans from the package name to its closing parenthesis, with
		// both arguments in one expression list.
		assertEquals("PKG..)", text(function));
		assertEquals(2, first(function, ASTExpressionList.class).jjtGetNumChildren());
		assertNotNull(first(columns.get(5), ASTConvertFunction.class));
		assertNotNull(first(columns.get(6), ASTCharactorFunction.class));
		assertNotNull(first(columns.get(7), ASTExprComp.class));
		assertEquals("||..||", text(first(columns.get(8), ASTOperator.class)));
		ASTSchemaTableColumn star = first(columns.get(9), ASTSchemaTableColumn.class);
		// For T.* the qualifier comes back as the schema string and * as the column string.
		assertEquals("T", star.getSchemaString());
		assertEquals("*", star.getColumnString());
		// KEY is still read as an ordinary column name.
		assertEquals("KEY", first(columns.get(10), ASTSchemaTableColumn.class).getColumnString());
	}

	@Test
	public void dml() {
		ASTUpdateStatement update = first(parse(
				"UPDATE SCOTT.EMP e SET e.SAL = ?, COMM = COMM + 1 WHERE EMPNO = ?", true), ASTUpdateStatement.class);
		ASTQueryTableExpressionClause table = first(update, ASTQueryTableExpressionClause.class);
		assertEquals("SCOTT.EMP AS e", table.infomation());
		// The alias e is the second child of the table clause and is an identifier node.
		assertTrue(table.getChildren()[1] instanceof ASTIdentifier);
		ASTSetClause set = first(update, ASTSetClause.class);
		assertEquals(2, set.jjtGetNumChildren());
		// The first child of the second SET item is the target column COMM, as a table identifier.
		assertTrue(set.getChildren()[1].getChildren()[0] instanceof ASTtableIdentifier);

		ASTInsertStatement insert = first(parse("INSERT INTO EMP (EMPNO, ENAME) VALUES (?, 'x')", true),
				ASTInsertStatement.class);
		assertTrue(insert.getChildren()[0] instanceof ASTQueryTableExpressionClause);
		// The column list EMPNO, ENAME yields two identifier nodes.
		assertEquals(2, all(first(insert, ASTInsertColumns.class), ASTtableIdentifier.class).size());
		assertEquals(2, first(first(insert, ASTValueClauses.class), ASTExpressionList.class).jjtGetNumChildren());
		// An INSERT fed by a query contains a SELECT node.
		assertNotNull(first(parse("INSERT INTO EMP SELECT * FROM EMP2", true), ASTSelectBase.class));

		ASTDeleteStatement delete = first(parse("DELETE FROM EMP WHERE EMPNO = ?", true), ASTDeleteStatement.class);
		// getTableNameString gives the bare table name, here EMP.
		assertEquals("EMP", first(delete, ASTQueryTableExpressionClause.class).getTableNameString());
		assertNotNull(first(delete, ASTWhereClause.class));
	}

	@Test
	public void ddlAndDol() {
		// Each case holds the statement, the node type it must produce, and an optional inner node
		// type; null skips the second check.
		Object[][] cases = {
				{ "CREATE TABLE HOGE (ID NUMBER(10) NOT NULL PRIMARY KEY, NAME VARCHAR2(20) DEFAULT 'x',"
						+ " CONSTRAINT FK FOREIGN KEY (NAME) REFERENCES X (N), CHECK (ID > 0))"
						+ " TABLESPACE USERS PCTFREE 10 STORAGE (INITIAL 64K NEXT 1M) NOLOGGING",
						ASTCreateTable.class, ASTStorageClause.class },
				{ "CREATE USER SCOTT IDENTIFIED BY TIGER DEFAULT TABLESPACE USERS", ASTCreateUser.class, null },
				{ "ALTER TABLE HOGE ADD (C NUMBER, D DATE)", ASTAlterTable.class, ASTRelationalListWithIO.class },
				{ "ALTER TABLE HOGE MODIFY C NUMBER(5) NOT NULL", ASTAlterTable.class, ASTModifyColumnOptionsSub.class },
				{ "ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY'", ASTAlterSession.class, ASTAlterSessionSetClause.class },
				{ "DROP TABLE HOGE CASCADE CONSTRAINTS", ASTDrop.class, ASTtableIdentifier.class },
				{ "TRUNCATE TABLE HOGE", ASTTruncate.class, null },
				{ "COMMENT ON COLUMN HOGE.ID IS 'id'", ASTComment.class, ASTSchemaTableColumn.class },
				{ "ANALYZE TABLE HOGE COMPUTE STATISTICS", ASTAnalyze.class, null },
				{ "GRANT SELECT, INSERT ON HOGE TO SCOTT", ASTGrant.class, ASTDOL.class },
				{ "REVOKE SELECT ON HOGE FROM SCOTT", ASTRevoke.class, ASTDOL.class },
				{ "EXPLAIN PLAN FOR SELECT * FROM HOGE", ASTExplainPlan.class, ASTSelectBase.class }, };
		for (Object[] c : cases) {
			ASTStart root = parse((String) c[0], true);
			// Each string holds a single statement, so the root has exactly one child.
			assertEquals(1, root.jjtGetNumChildren());
			assertNotNull(first(root, (Class<?>) c[1]));
			if (c[2] != null) {
				assertNotNull(first(root, (Class<?>) c[2]));
			}
		}
		// Two columns plus two table constraints give four entries in the relational list.
		assertEquals(4, first(parse("CREATE TABLE T (A INT, B INT, PRIMARY KEY (A), UNIQUE (B))", true),
				ASTRelationalList.class).jjtGetNumChildren());
	}

	@Test
	public void plsqlBodiesAndScripts() {
		// A script of five statements: a / on its own line ends a PL/SQL unit, a ; ends a plain
		// statement, and the last statement needs no terminator.
		ASTStart root = parse("CREATE OR REPLACE FUNCTION F (P IN NUMBER) RETURN NUMBER IS\n"
				+ "  V NUMBER := 0;\n  CURSOR C IS SELECT 1 FROM DUAL;\nBEGIN\n"
				+ "  SELECT COUNT(*) INTO V FROM EMP WHERE ID = P;\n"
				+ "  IF V > 0 THEN V := V + 1; ELSIF V < 0 THEN NULL; ELSE RETURN 0; END IF;\n"
				+ "  FOR I IN 1..10 LOOP DBMS_OUTPUT.PUT_LINE(I); END LOOP;\n"
				+ "  RETURN V;\nEXCEPTION\n  WHEN NO_DATA_FOUND THEN RETURN -1;\nEND F;\n/\n"
				+ "CREATE TRIGGER TRG BEFORE INSERT OR UPDATE OF SAL ON EMP FOR EACH ROW\n"
				+ "BEGIN :NEW.SAL := 1; END;\n/\n"
				+ "SELECT 1 FROM DUAL;\nUPDATE EMP SET SAL = 1; DROP TABLE HOGE", true);
		AbsSimpleNode[] statements = root.getChildren();
		assertEquals(5, statements.length);
		ASTSub_program_body body = first(first(statements[0], ASTCreateFunction.class), ASTSub_program_body.class);
		int count = 0;
		// Only direct children of the body are counted, not statements found deeper in the tree.
		for (AbsSimpleNode n : body.getChildren()) {
			count += (n instanceof ASTPLSQLStatement) ? 1 : 0;
		}
		assertEquals(5, count);
		assertNotNull(first(body, ASTLoopStatement.class));
		assertNotNull(first(body, ASTAssignmentStatementSub.class));
		// INSERT OR UPDATE OF SAL gives one event unit per event.
		assertEquals(2, all(first(statements[1], ASTDml_eventClause.class), ASTDml_eventClauseUnit1.class).size());
		// Statement nodes end before the terminating ; so the text stops at the last real token.
		assertEquals("SELECT..DUAL", text(statements[2]));
		assertEquals("UPDATE..1", text(statements[3]));
		assertEquals("DROP..HOGE", text(statements[4]));
	}

	@Test
	public void tablesAndAliasesAreRecorded() {
		// Minimal catalog: schema SCOTT, set as default, holding the table EMP.
		DBRoot root = new DBRoot();
		DBSchema schema = new DBSchema(root);
		schema.setName("SCOTT");
		root.putResource(schema.getName(), schema);
		root.setDefaultSchema(schema);
		DBTable emp = new DBTable(schema);
		emp.setName("EMP");
		schema.putTable(emp);
		// NOTHERE is not in the catalog; the asserts below use it as the unknown table.
		fParser = new WolfSQLParser(new StringReader("SELECT e.ENAME FROM EMP e, EMP f WHERE e.SAL IN (SELECT SAL FROM NOTHERE)"));
		// With a root given, parsing also records the aliases of each known table.
		assertTrue(fParser.parse(root));
		// Both aliases of EMP are kept in the order they appear.
		assertEquals("[e, f]", fParser.getTableAliasSet(emp).toString());
		assertEquals("e", fParser.getFirstTableAlias(emp));
		// A lookup by the lower-case name still finds EMP.
		assertTrue(fParser.hasTableAliasSet("emp"));
		assertFalse(fParser.hasTableAliasSet("NOTHERE"));
		IDML dml = first(fParser.getRoot(), ASTSelectBase.class);
		// EMP appears twice but is listed once, and the unknown table is left out.
		assertEquals(1, dml.getEditorTableListHolder().size());
		assertSame(emp, dml.getEditorTableListHolder().iterator().next());
	}

	@Test
	public void halfTypedStatementsGiveErrorNodes() {
		// A dot with no column name after it: the parse fails but still builds the column node,
		// flagged with an error.
		ASTStart root = parse("SELECT e. FROM EMP e", false);
		ASTSchemaTableColumn column = first(root, ASTSchemaTableColumn.class);
		assertTrue(column.containErrorNode);
		assertEquals("e", column.getSchemaString());
		// The missing column reads as an empty string.
		assertEquals("", column.getColumnString());
		assertNull(column.fASTAssist);
		// Parsing continues after the error, so the FROM clause is still recorded.
		assertEquals("EMP AS e", first(root, ASTQueryTableExpressionClause.class).infomation());

		root = parse("SELECT * FROM ", false);
		assertTrue(first(root, ASTFrom.class).containErrorNode);

		root = parse("SELECT * FROM EMP WHERE A = 1 ORDR BY A;\nSELECT 1 FROM DUAL", false);
		// After the typo the parser resumes at the next statement, giving two statement nodes.
		assertEquals(2, root.jjtGetNumChildren());
		ASTWhereClause where = first(root, ASTWhereClause.class);
		assertTrue(where.containErrorNode);
		// The WHERE node ends at the last token before the unexpected one.
		assertEquals("WHERE..A", text(where));
		// The unexpected token ORDR is recorded on the WHERE node's assist object.
		assertEquals("ORDR", where.fASTAssist.getErrorToken().getImage());
		assertNotNull(where.getErrorString());
		List<Object> expected = new ArrayList<Object>();
		for (Iterator<?> it = fParser.getExpectedTokens(); it.hasNext();) {
			expected.add(it.next());
		}
		// After A = 1 the parser would have accepted AND or OR, among others.
		assertTrue(expected.toString(), expected.contains("AND") && expected.contains("OR"));
		// One exception for the failed statement; the second statement parses cleanly.
		assertEquals(1, fParser.getExceptions().size());

		root = parse("SELEC * FROM X; UPDATE EMP SET ", false);
		assertTrue(((SimpleNode) root.getChildren()[0]).containErrorNode);
		assertTrue(first(root.getChildren()[1], ASTSetClauseElement.class).containErrorNode);
		// Both statements fail, which gives two exceptions.
		assertEquals(2, fParser.getExceptions().size());

		// An unclosed string literal must make the parse fail without throwing.
		parse("SELECT * FROM EMP WHERE A = 'abc", false);
	}

	/** Every prefix of a statement (as typed in the editor) still gives a tree. */
	@Test
	public void everyPrefixGivesATree() {
		String sql = "SELECT /*+ X */ a, (SELECT MAX(b) FROM u WHERE u.c = t.c) m FROM t JOIN v ON (t.id = v.id)"
				+ " WHERE a IN (1, 2) AND CASE WHEN b LIKE 'x%' THEN 1 END = 1 GROUP BY a ORDER BY 1;"
				+ " UPDATE t SET a = DECODE(b, 1, 2) WHERE c = ?; BEGIN IF x > 1 THEN y := 2; END IF; END;";
		// i runs to sql.length() inclusive, so both the empty string and the full script are
		// parsed; the success flag is ignored.
		for (int i = 0; i <= sql.length(); i++) {
			fParser = new WolfSQLParser(new StringReader(sql.substring(0, i)));
			fParser.parse(null);
			assertTrue(sql.substring(0, i), fParser.getRoot() instanceof ASTStart);
		}
	}

	@Test
	public void commentsAreSpecialTokens() {
		ASTStart root = parse("-- head\nSELECT /* cols */ A FROM T", true);
		// A line comment ahead of the statement is attached to the first token as special text,
		// and the expected text ends with the system line separator.
		assertEquals("-- head" + System.getProperty("line.separator", "\n"),
				((Token) root.getFirstToken()).getSpecialTokensImage());
		// The root and its first statement share the same first token object.
		assertSame(root.getChildren()[0].getFirstToken(), root.getFirstToken());
		// A block comment is kept as the special token of the next real token, here A.
		assertEquals("/* cols */", first(root, ASTSelectColumns.class).getFirstToken().getSpecialToken().getImage());
	}
}
