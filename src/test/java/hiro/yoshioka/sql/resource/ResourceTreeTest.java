/*
 * Builds a small resource tree in code with createRoot and checks how it is searched and used. The
 * tests cover case-insensitive lookup with fallback to the SCOTT schema, column proposals for each
 * qualifier form, JDBC table-type parsing and primary key positions, the recently used list across
 * a new capture, and saving a table value as XML. Each test builds its own root, so no state is
 * shared between them.
 */
package hiro.yoshioka.sql.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.util.SQLDataType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resource tree as the capture builds it and completion, the explorer and the LST editor read
 * it.
 */
public class ResourceTreeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** SCOTT(default): EMP(EMPNO pk, ENAME), V_EMP(view), P1(procedure); OTHER: DEPT */
	static DBRoot createRoot() {
		DBRoot root = new DBRoot("scott");
		DBSchema scott = new DBSchema(root);
		scott.setName("SCOTT");
		root.putResource(scott.getName(), scott);
		DBSchema other = new DBSchema(root);
		other.setName("OTHER");
		root.putResource(other.getName(), other);

		DBTable emp = new DBTable(scott);
		emp.setName("EMP");
		emp.setTableType("TABLE");
		addColumn(emp, "EMPNO", true);
		addColumn(emp, "ENAME", false);
		addColumn(emp, "SAL", false);
		scott.putTable(emp);
		DBTable view = new DBTable(scott);
		view.setName("V_EMP");
		view.setTableType("VIEW");
		scott.putTable(view);
		DBTable proc = new DBTable(scott);
		proc.setName("P1");
		// A procedure needs both the procedure type and TableType.PROCEDURE, and goes in through
		// putProcedure rather than putTable.
		proc.setProcedureType(ProcedureType.parse("PROCEDURE"));
		proc.setTableType(TableType.PROCEDURE);
		scott.putProcedure(proc);
		DBTable dept = new DBTable(other);
		dept.setName("DEPT");
		// BASE TABLE is the JDBC spelling that parse maps to TABLE.
		dept.setTableType("BASE TABLE");
		other.putTable(dept);
		return root;
	}

	/**
	 * Key columns are NUMERIC with NUMBER as the type string, the rest VARCHAR with VARCHAR2, all
	 * of size 10; each column is stored under getUName.
	 */
	static void addColumn(DBTable table, String name, boolean pk) {
		DBColumn col = new DBColumn(table);
		col.setName(name);
		col.setDataType(pk ? SQLDataType.NUMERIC : SQLDataType.VARCHAR);
		col.setDataTypeString(pk ? "NUMBER" : "VARCHAR2");
		col.setSize(10);
		col.setPKey(pk);
		table.putResource(col.getUName(), col);
	}

	/**
	 * Joins names with single spaces so a list can be compared as one string; an empty list gives
	 * the empty string.
	 */
	private static String names(List<?> list) {
		StringBuilder buf = new StringBuilder();
		for (Object o : list) {
			buf.append(((IDBResource) o).getName()).append(' ');
		}
		return buf.toString().trim();
	}

	@Test
	public void lookupsUsedByCompletion() {
		DBRoot root = createRoot();
		// no or unknown schema: the default schema (the connecting user's) is used
		assertEquals("EMP", root.getTable(null, "emp").getName());
		// An unknown schema and mixed-case names still resolve.
		assertEquals("EMP", root.getTable("nosuch", "Emp").getName());
		assertEquals("DEPT", root.getTable("other", "dept").getName());
		assertEquals("ENAME", root.getColumn("scott", "emp", "ename").getName());
		assertEquals("P1", root.getProcedureOrFunction(null, "p1").getName());

		IDBSchema scott = root.getSchema("SCOTT");
		assertEquals("EMP V_EMP", names(Arrays.asList(scott.getTableOrViews())));
		// The view V_EMP and the procedure P1 are left out here.
		assertEquals("EMP", names(Arrays.asList(scott.getTableOrSystemTables())));
		assertEquals("P1", names(Arrays.asList(scott.getProcedures())));
		assertEquals(0, scott.getFunctions().length);
		// The procedure is still found by getTableResource even though only putProcedure stored
		// it.
		assertTrue(scott.getTableResource("P1").isProcudeure());
	}

	@Test
	public void columnProposalsFollowTheTypedQualifier() {
		IDBTable emp = createRoot().getTable("SCOTT", "EMP");
		IDBSchema current = (IDBSchema) emp.getParent();
		Set<String> aliases = new TreeSet<String>(Collections.singleton("e"));

		// With no qualifier, the prefix e matches EMPNO and ENAME but not SAL.
		assertEquals("EMPNO ENAME SAL", names(emp.getProposal(current, "", "", "", aliases)));
		assertEquals("EMPNO ENAME", names(emp.getProposal(current, "", "", "e", aliases)));
		// alias.  table.  schema.table.
		assertEquals("ENAME", names(emp.getProposal(current, "E", "", "en", aliases)));
		assertEquals("EMPNO ENAME SAL", names(emp.getProposal(current, "emp", "", "", aliases)));
		// With schema scott, table emp and prefix s, only SAL is offered.
		assertEquals("SAL", names(emp.getProposal(current, "scott", "emp", "s", aliases)));
		// schema. alone offers the table itself; another qualifier offers nothing
		assertEquals("EMP", names(emp.getProposal(current, "SCOTT", "", "", aliases)));
		assertEquals("", names(emp.getProposal(current, "dept", "", "", aliases)));
		assertEquals("", names(emp.getProposal(current, "other", "emp", "", aliases)));
	}

	@Test
	public void jdbcTableTypesAndPrimaryKeyPositions() {
		assertSame(TableType.SYSTEM_TABLE, TableType.parse("SYSTEM TABLE"));
		assertSame(TableType.TABLE, TableType.parse("base table"));
		assertSame(TableType.SYNONYM, TableType.parse("ALIAS"));
		assertSame(TableType.VIEW, TableType.parse("SYSTEM VIEW"));
		assertSame(TableType.TABLE, TableType.parse("GLOBAL TEMPORARY"));

		DBTable sys = new DBTable((IDBSchema) null);
		sys.setTableType("SYSTEM TABLE");
		assertTrue(sys.isTable() && sys.isSystem() && !sys.isView());

		DBTable t = new DBTable((IDBSchema) null);
		addColumn(t, "A", false);
		addColumn(t, "ID1", true);
		addColumn(t, "B", false);
		addColumn(t, "ID2", true);
		assertTrue(t.hasPk());
		// Positions are zero-based indexes in column order: ID1 is the second column and ID2 the
		// fourth, which gives 1 and 3.
		assertArrayEquals(new int[] { 1, 3 }, t.getPkPositions());
		t.removeAllColumns();
		assertFalse(t.hasPk());
		assertEquals(0, t.getPkPositions().length);
	}

	@Test
	public void recentlyUsedTablesSurviveARecapture() {
		DBRoot old = createRoot();
		old.addRecentryUsedTable(old.getTable("SCOTT", "EMP"));

		// a new capture builds new objects; the capture asks the old root whether to read columns
		DBRoot fresh = createRoot();
		IDBTable newEmp = fresh.getTable("SCOTT", "EMP");
		// The new EMP is a different object from the one recorded in the old root, so the check
		// does not rely on object identity.
		assertTrue(old.isRecentryUsed(newEmp));
		assertFalse(old.isRecentryUsed(fresh.getTable("OTHER", "DEPT")));

		// Copying the old entries into the fresh root maps them to the fresh objects: the single
		// entry is newEmp itself.
		fresh.getRecentryUsedResource().addAll(old.getRecentryUsedResource());
		RecentryUsedResource recent = fresh.getRecentryUsedResource();
		assertEquals(1, recent.childrenNum());
		assertSame(newEmp, recent.listArrayResources()[0]);
		// The recently used node comes first among the root's children with misc.
		assertSame(recent, fresh.listArrayResourcesWithMisc()[0]);

		// only the latest MAX_SIZE tables are kept, the newest listed first
		for (int i = 0; i < RecentryUsedResource.MAX_SIZE + 1; i++) {
			DBTable t = new DBTable(fresh.getSchema("OTHER"));
			t.setName("T" + i);
			fresh.getSchema("OTHER").putTable(t);
			fresh.addRecentryUsedTable(t);
		}
		assertEquals(RecentryUsedResource.MAX_SIZE, recent.getSizeOfRecentryUsedResources());
		assertFalse(fresh.isRecentryUsed(newEmp));
		assertEquals("T" + RecentryUsedResource.MAX_SIZE, recent.listArrayResources()[0].getName());
		fresh.clearRecentryUsedTable();
		assertEquals(0, recent.childrenNum());
	}

	@Test
	public void tableValueIsSavedAndReadBackAsXml() throws Exception {
		DBTableValue value = new DBTableValue(createRoot().getTable("SCOTT", "EMP"));
		File f = new File(folder.getRoot(), "EMP.gen");
		// The table value is written as XML and read back with readObjectXML.
		assertTrue(SQLUtil2.saveXML(f, value));

		DBTableValue loaded = (DBTableValue) SQLUtil2.readObjectXML(f);
		assertEquals("EMP", loaded.getName());
		assertEquals("SCOTT", loaded.getParent().getName());
		assertTrue(loaded.isType_table() && loaded.isHasPk());
		DBColumnValue[] cols = loaded.getColumns();
		assertEquals(3, cols.length);
		assertEquals("EMPNO", cols[0].getName());
		assertTrue(cols[0].isPkey());
		assertSame(SQLDataType.VARCHAR, cols[1].getType());
		// Each column points back to the loaded table value, so the parent link survives the round
		// trip.
		assertSame(loaded, cols[1].getParent());
		// EMP has no cross references, which gives an empty array rather than null.
		assertEquals(0, loaded.getCrossRefferenceValue().length);
	}
}
