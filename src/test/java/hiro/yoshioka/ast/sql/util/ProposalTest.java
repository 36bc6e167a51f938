/*
 * Exercises content assist as the editor does. A parser util is made by driver name with mock
 * metadata, parsed, given a cursor position, and asked for an ASTProposalableAssist. The tests
 * read the assist type, the names of the proposed resources and the keywords for the word before
 * the cursor. They also read the text each proposal yields when applied to a copy of the
 * statement.
 */
package hiro.yoshioka.ast.sql.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.junit.Test;

/**
 * Content assist as the SQL editor asks for it: factory by driver, parse, cursor, assist.
 */
public class ProposalTest {

	static DBRoot root() throws Exception {
		// The metadata comes from a class named MockGenerator in the default package, loaded
		// reflectively; its static generateDBRoot is invoked with no target object.
		return (DBRoot) Class.forName("MockGenerator").getMethod("generateDBRoot").invoke(null);
	}

	static IProposalableParserUtil util(String sql, int row, int column) throws Exception {
		IProposalableParserUtil util = ProposalParserFactory.createFactory(
				DatabaseType.ORACLE.getDriverName()).createParserUtil(sql, root());
		util.parse();
		// The cursor is set only after parsing; rows and columns count from 1.
		util.setRowColumn(new RowColumn(row, column));
		return util;
	}

	/** cursor at the end of a one-line statement */
	static IProposalableParserUtil util(String sql) throws Exception {
		// For "SEL" this gives row 1, column 4, just past the last letter.
		return util(sql, 1, sql.length() + 1);
	}

	static List<String> names(ASTProposalableAssist assist) {
		List<String> list = new ArrayList<String>();
		for (IDBResource r : assist.proposalDBResources()) {
			list.add(r.getName());
		}
		return list;
	}

	/** the texts the proposals turn the statement into */
	static List<String> applied(String sql, ASTProposalableAssist assist) {
		// Each proposal is applied to its own new Document, so the texts do not build on one
		// another.
		List<String> list = new ArrayList<String>();
		for (CompletionProposal p : assist.getProposalList()) {
			Document doc = new Document(sql);
			p.apply(doc);
			list.add(doc.get());
		}
		return list;
	}

	@Test
	public void columnsOfTheAliasBeforeTheDot() throws Exception {
		String sql = "SELECT E. FROM EMP E";
		// Column 10 is just after "E.", since "SELECT E." is nine characters long.
		ASTProposalableAssist assist = util(sql, 1, 10).getASTProposalableAssist();
		assertEquals(ASTAssist.COLUMN, assist.getType());
		assertTrue(names(assist).containsAll(Arrays.asList("EMPNO", "ENAME", "DEPTNO")));
		assertFalse(names(assist).contains("DNAME"));
		// The proposal inserts the name with a trailing blank, hence the two blanks before FROM.
		assertTrue(applied(sql, assist).contains("SELECT E.ENAME  FROM EMP E"));
		// with two tables only the qualifier's table
		assist = util("SELECT * FROM EMP E, DEPT D WHERE E.DEPTNO = D.").getASTProposalableAssist();
		assertTrue(names(assist).contains("DNAME"));
		assertFalse(names(assist).contains("ENAME"));
	}

	@Test
	public void keywordsAfterACompleteCondition() throws Exception {
		IProposalableParserUtil util = util("SELECT * FROM EMP WHERE DEPTNO = 1 ");
		ASTProposalableAssist assist = util.getASTProposalableAssist();
		// The keywords are chosen for the word before the cursor as getBackWord reports it.
		List<String> keys = Arrays.asList(assist.getKeyWords(util.getBackWord()));
		assertTrue(keys.toString(), keys.containsAll(Arrays.asList("AND", "OR", "GROUP BY", "ORDER BY")));
		// Applying the AND proposal appends "AND " after the trailing blank.
		assertTrue(applied("SELECT * FROM EMP WHERE DEPTNO = 1 ", assist).contains(
				"SELECT * FROM EMP WHERE DEPTNO = 1 AND "));
	}

	@Test
	public void statementKeywordsForAnUnknownStatement() throws Exception {
		IProposalableParserUtil util = util("SEL");
		// "SEL" alone matches only SELECT.
		assertEquals(Arrays.asList("SELECT"),
				Arrays.asList(util.getASTProposalableAssist().getKeyWords(util.getBackWord())));
	}

	@Test
	public void tablesAfterFrom() throws Exception {
		ASTProposalableAssist assist = util("SELECT * FROM ").getASTProposalableAssist();
		assertEquals(ASTAssist.TABLE, assist.getType());
		assertTrue(names(assist).containsAll(Arrays.asList("EMP", "DEPT")));
		// The table name is inserted with a trailing blank.
		assertTrue(applied("SELECT * FROM ", assist).contains("SELECT * FROM EMP "));
		// Inside the subquery the typed "D" narrows the tables to DEPT alone.
		assist = util("SELECT * FROM EMP WHERE DEPTNO IN (SELECT DEPTNO FROM D").getASTProposalableAssist();
		assertEquals(Arrays.asList("DEPT"), names(assist));
	}

	/** The list shows the proposals themselves, not the resources' debug text */
	@Test
	public void proposalsAreListedByName() throws Exception {
		List<String> labels = new ArrayList<String>();
		for (CompletionProposal p : util("SELECT * FROM EMP E WHERE E.EN").getASTProposalableAssist().getProposalList()) {
			// The display string is trimmed before comparing, so padding is allowed but no other
			// text.
			labels.add(p.getDisplayString().trim());
		}
		assertEquals(Arrays.asList("ENAME"), labels);
	}

	@Test
	public void columnsOfTheStatementTable() throws Exception {
		// After UPDATE ... SET the columns come from the statement's table only.
		ASTProposalableAssist assist = util("UPDATE EMP SET ").getASTProposalableAssist();
		assertEquals(ASTAssist.COLUMN, assist.getType());
		assertTrue(names(assist).containsAll(Arrays.asList("EMPNO", "ENAME", "DEPTNO")));
		assertFalse(names(assist).contains("DNAME"));
		// the typed prefix narrows the columns
		assist = util("SELECT * FROM EMP WHERE EN").getASTProposalableAssist();
		assertEquals(Arrays.asList("ENAME"), names(assist));
		// with two tables the columns are qualified by the alias
		String sql = "SELECT  FROM EMP E, DEPT D";
		List<String> texts = applied(sql, util(sql, 1, 8).getASTProposalableAssist());
		// With two tables each proposed column is prefixed by its table's alias.
		assertTrue(texts.toString(), texts.contains("SELECT E.ENAME  FROM EMP E, DEPT D"));
		assertTrue(texts.contains("SELECT D.DNAME  FROM EMP E, DEPT D"));
	}
}
