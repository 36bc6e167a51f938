/*
 * Builds a small SCOTT metadata tree with EMP, DEPT and a foreign key, then drops both tables into
 * a diagram Schema through TableAddCommand. From there it works the diagram through the same
 * commands and edit policies the editor uses. Joins are drawn column to column with connection
 * requests, and condition and order-by text is set on Table models. The tests compare the SELECT
 * the EMP table produces and run its CSV form against an in-memory SQLite. They round-trip the
 * diagram through SchemaDiagramEditor's write and read of a .lst file, and delete a table and undo
 * it to see its joins go and come back.
 */
package hiro.yoshioka.gef.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.gef.command.TableAddCommand;
import hiro.yoshioka.gef.model.ArrowConnectionModel;
import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.FkConnectionModel;
import hiro.yoshioka.gef.model.LineConnectionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.part.ColumnPart;
import hiro.yoshioka.gef.part.TablePart;
import hiro.yoshioka.gef.policy.ColumnNodeEditPolicy;
import hiro.yoshioka.gef.policy.TableEditPolicy;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.SQLDataType;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query-builder diagram (.lst): tables dropped from the explorer, joins drawn between columns,
 * the SELECT built from it, and the file it is saved to.
 */
public class SchemaDiagramTest {

	/**
	 * A fresh folder per test, removed afterwards, holds the .lst files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The platform line separator; the expected SQL uses it after the FROM table, while its other
	 * breaks are "\r\n".
	 */
	private static final String N = String.format("%n");

	/** SCOTT: EMP(EMPNO pk, ENAME, DEPTNO) and DEPT(DEPTNO pk, DNAME), FK_DEPT EMP.DEPTNO -> DEPT.DEPTNO */
	private Schema dropEmpAndDept() {
		DBRoot root = new DBRoot("scott");
		DBSchema scott = new DBSchema(root);
		scott.setName("SCOTT");
		root.putResource(scott.getName(), scott);
		DBTable emp = table(scott, "EMP", "EMPNO", "ENAME", "DEPTNO");
		DBTable dept = table(scott, "DEPT", "DEPTNO", "DNAME");
		// The foreign key is registered on the root's index root with DEPT.DEPTNO as key column
		// and EMP.DEPTNO as referring column.
		DBCrossRefference cross = new DBCrossRefference(root.getDBIndexRoot());
		cross.setName("FK_DEPT");
		cross.putPkColumn((DBColumn) dept.getResource("DEPTNO"));
		cross.putFkColumn((DBColumn) emp.getResource("DEPTNO"));
		root.getDBIndexRoot().putResource(cross.getName(), cross);

		// as DataElementFactory and SchemaContainerEditPolicy do on a drop
		Schema schema = new Schema();
		Table[] tables = new Table[2];
		DBTable[] dropped = { emp, dept };
		for (int i = 0; i < 2; i++) {
			// DBTableValue wraps the metadata table for the diagram; the Table takes its
			// cross-references, from which the FK connection is drawn on the drop.
			DBTableValue val = new DBTableValue(dropped[i]);
			tables[i] = new Table(val, schema);
			tables[i].setCrossRefference(val.getCrossRefferenceValue());
			// X steps by 70 and y by 50 per table, so DEPT is placed at 80,70, as checked after
			// reloading.
			tables[i].setBounds(new Rectangle(10 + i * 70, 20 + i * 50, -1, -1));
		}
		TableAddCommand add = new TableAddCommand();
		add.setSchema(schema);
		add.setTable(tables);
		// The tables belong to the schema only once the command executes.
		add.execute();
		return schema;
	}

	private static DBTable table(DBSchema scm, String name, String... cols) {
		DBTable t = new DBTable(scm);
		t.setName(name);
		t.setTableType("TABLE");
		for (int i = 0; i < cols.length; i++) {
			DBColumn c = new DBColumn(t);
			c.setName(cols[i]);
			// The first column is a numeric primary key and the rest are VARCHAR, each stored
			// under its getUName.
			c.setDataType(i == 0 ? SQLDataType.NUMERIC : SQLDataType.VARCHAR);
			c.setPKey(i == 0);
			t.putResource(c.getUName(), c);
		}
		scm.putTable(t);
		return t;
	}

	private static Column column(Schema schema, int table, int col) {
		// Positions follow drop and column order: table 0 is EMP and 1 is DEPT, and EMP column 2
		// is DEPTNO.
		return schema.getTables().get(table).getColumns().get(col);
	}

	/** Draws a connection from one column to another with the palette tool's requests. */
	private static Command connect(Column from, Column to, Class<?> type) {
		CreateConnectionRequest req = new CreateConnectionRequest();
		req.setFactory(new SimpleFactory(type));
		// The request goes first to the source column's policy as a connection start, then to the
		// target's as the end. Only the end command is returned, and the tests expect null when
		// the connection is refused.
		req.setType(RequestConstants.REQ_CONNECTION_START);
		policyOn(from).getCommand(req);
		req.setType(RequestConstants.REQ_CONNECTION_END);
		return policyOn(to).getCommand(req);
	}

	private static ColumnNodeEditPolicy policyOn(Column c) {
		// A bare ColumnPart with only its model set hosts the policy.
		ColumnPart part = new ColumnPart();
		part.setModel(c);
		ColumnNodeEditPolicy policy = new ColumnNodeEditPolicy();
		policy.setHost(part);
		return policy;
	}

	@Test
	public void joinedSelectIsBuiltFromTheDiagramAndKeptInTheLstFile() throws Exception {
		Schema schema = dropEmpAndDept();
		Table emp = schema.getTables().get(0);
		Table dept = schema.getTables().get(1);
		// the foreign key is drawn from EMP.DEPTNO to DEPT, but is not a join
		assertTrue(column(schema, 0, 2).getSourceConnectionList().get(0) instanceof FkConnectionModel);
		assertEquals(dept, column(schema, 0, 2).getSourceConnectionList().get(0).getTarget().getParent());
		assertNull(column(schema, 0, 2).getSConnectedResource());

		// An arrow connection gives an INNER JOIN, and DEPT's own condition goes inside its ON
		// clause.
		connect(column(schema, 0, 2), column(schema, 1, 0), ArrowConnectionModel.class).execute();
		emp.setConditionValue("ENAME = 'A'");
		emp.setOrderByValue("EMPNO");
		dept.setConditionValue("DNAME like 'S%'");
		// Two common conditions are added, yet the expected WHERE holds only "DEPTNO = 10", as
		// T0.DEPTNO; the HIREDATE one is absent.
		CommonConditionModel common = new CommonConditionModel();
		common.setConditionText("DEPTNO = 10");
		schema.addCommonConditionModel(common);
		CommonConditionModel other = new CommonConditionModel();
		other.setConditionText("HIREDATE > SYSDATE - 1");
		schema.addCommonConditionModel(other);

		// Tables are aliased T0 and T1 in drop order, and each column is qualified by its alias.
		String sql = "SELECT T0.EMPNO,T0.ENAME,T0.DEPTNO\r\nFROM SCOTT.EMP T0 " + N
				+ "  INNER JOIN SCOTT.DEPT T1 ON (T0.DEPTNO=T1.DEPTNO AND ( T1.DNAME like 'S%'))\r\n"
				+ "\r\nWHERE  T0.ENAME = 'A'\r\n AND ( (T0.DEPTNO = 10)) \r\nORDER BY   T0.EMPNO";
		assertEquals(sql, emp.getSelectStatement(DatabaseType.ORACLE));
		assertEquals("SCOTT", schema.getName());

		File lst = folder.newFile("s__1.lst");
		// A new empty file reads as a schema with no tables.
		assertEquals(0, SchemaDiagramEditor.readSchema(lst).getTables().size());
		assertTrue(SchemaDiagramEditor.writeSchema(lst, schema));
		Schema loaded = SchemaDiagramEditor.readSchema(lst);
		Table emp2 = loaded.getTables().get(0);
		assertEquals(sql, emp2.getSelectStatement(DatabaseType.ORACLE));
		assertEquals(new Rectangle(80, 70, -1, -1), loaded.getTables().get(1).getBounds());
		assertEquals(2, loaded.getCommonConditionModels().size());
		// After reading, the FK connection is second in EMP.DEPTNO's source list. It still carries
		// FK_DEPT and ends on DEPT.DEPTNO.
		FkConnectionModel fk = (FkConnectionModel) column(loaded, 0, 2).getSourceConnectionList().get(1);
		assertEquals("FK_DEPT", fk.crossRefferenceVale.getName());
		assertEquals(column(loaded, 1, 0), fk.getTarget());
		assertEquals(loaded, emp2.getSchema());
	}

	@Test
	public void columnToColumnConditionKeepsItsOperatorAndRedoAddsNoColumns() throws Exception {
		Schema schema = dropEmpAndDept();
		Table emp = schema.getTables().get(0);
		emp.setConditionValue("EMPNO = DEPTNO");
		// Both sides of the column-to-column condition get the T0 qualifier and the "=" is kept.
		assertTrue(emp.getSelectStatement(DatabaseType.ORACLE).endsWith("WHERE  T0.EMPNO= T0.DEPTNO"));

		// A second Table for the same metadata table is added, undone and redone.
		Table again = new Table(emp.getDBTable(), schema);
		again.setCrossRefference(emp.getCrossRefference());
		TableAddCommand add = new TableAddCommand();
		add.setSchema(schema);
		add.setTable(again);
		add.execute();
		add.undo();
		add.redo();
		// EMP has three columns, so redo does not add the columns a second time.
		assertEquals(3, again.getColumns().size());
	}

	/** The CSV dump of a joined table runs, its columns and order taken from the table's own alias. */
	@Test
	public void csvDumpOfAJoinedTableRuns() throws Exception {
		Schema schema = dropEmpAndDept();
		connect(column(schema, 0, 2), column(schema, 1, 0), ArrowConnectionModel.class).execute();
		Table emp = schema.getTables().get(0);
		emp.setOrderByValue("DEPTNO");
		Connection con = DriverManager.getConnection("jdbc:sqlite::memory:");
		try {
			Statement st = con.createStatement();
			// A second in-memory database attached as SCOTT lets the SCOTT-qualified names in the
			// generated statement resolve.
			st.execute("ATTACH DATABASE ':memory:' AS SCOTT");
			st.execute("CREATE TABLE SCOTT.DEPT (DEPTNO INT PRIMARY KEY, DNAME VARCHAR(10))");
			st.execute("CREATE TABLE SCOTT.EMP (EMPNO INT PRIMARY KEY, ENAME VARCHAR(10), DEPTNO INT)");
			st.execute("INSERT INTO SCOTT.DEPT VALUES (10, 'X')");
			st.execute("INSERT INTO SCOTT.EMP VALUES (1, 'A', 10)");
			// The CSV statement is generated for SQLite and must run; the single joined row comes
			// back with ENAME A.
			ResultSet rs = st.executeQuery(emp.getCSVSelectStatement(DatabaseType.SQLITE));
			assertTrue(rs.next());
			assertEquals("A", rs.getString("ENAME"));
		} finally {
			con.close();
		}
	}

	@Test
	public void joinsCannotLoopAndGoAwayWithADeletedTable() throws Exception {
		Schema schema = dropEmpAndDept();
		Table emp = schema.getTables().get(0);
		// A connection between two columns of the same table is refused.
		assertNull(connect(column(schema, 0, 0), column(schema, 0, 2), LineConnectionModel.class));
		// A line connection gives a LEFT JOIN.
		connect(column(schema, 0, 2), column(schema, 1, 0), LineConnectionModel.class).execute();
		// Once EMP joins DEPT, a connection from DEPT back to EMP would close a loop and is
		// refused.
		assertNull(connect(column(schema, 1, 1), column(schema, 0, 1), LineConnectionModel.class));
		assertTrue(emp.getSelectStatement(DatabaseType.ORACLE).contains("LEFT JOIN SCOTT.DEPT T1 ON (T0.DEPTNO=T1.DEPTNO)"));
		// the outer-joined table's columns are selected too
		assertTrue(emp.getSelectStatement(DatabaseType.ORACLE).startsWith("SELECT T0.EMPNO,T0.ENAME,T0.DEPTNO,T1.DEPTNO,T1.DNAME\r\n"));

		TablePart part = new TablePart();
		part.setModel(schema.getTables().get(1));
		TableEditPolicy policy = new TableEditPolicy();
		policy.setHost(part);
		// Deletes DEPT through TableEditPolicy, hosted on a bare TablePart whose model is DEPT.
		Command delete = policy.getCommand(new GroupRequest(RequestConstants.REQ_DELETE));
		delete.execute();
		assertEquals(1, schema.getTables().size());
		// Deleting DEPT also removes both connections from EMP.DEPTNO, the FK and the join, so no
		// JOIN remains.
		assertEquals(0, column(schema, 0, 2).getSourceConnectionList().size());
		assertTrue(!emp.getSelectStatement(DatabaseType.ORACLE).contains("JOIN"));
		delete.undo();
		// Undo restores the table together with both connections.
		assertEquals(2, column(schema, 0, 2).getSourceConnectionList().size());
		assertTrue(emp.getSelectStatement(DatabaseType.ORACLE).contains("LEFT JOIN SCOTT.DEPT T1"));

		File bad = folder.newFile("bad.lst");
		FileWriter w = new FileWriter(bad);
		w.write("not a diagram");
		w.close();
		// A file that is not a diagram reads as an empty schema.
		assertEquals(0, SchemaDiagramEditor.readSchema(bad).getTables().size());
	}
}
