/*
 * Builds two schemas whose tables are of type TABLE, VIEW and PROCEDURE, wraps a mixed selection
 * in DBResourceTreeSelection, and checks what each query returns. The boolean argument of
 * getSchemaSet and getTableAndViewSet switches between items picked directly and items also
 * reached through the selection.
 */
package hiro.yoshioka.sql.resource.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * The compare and mirroring dialogs take their schemas and tables from the explorer
 * selection.
 */
public class DBResourceTreeSelectionTest {

	/**
	 * Registers the table in its schema, so the schema-wide queries with true can find it through
	 * the schema.
	 */
	private static DBTable table(DBSchema schema, String name, String type) {
		DBTable t = new DBTable(schema);
		t.setTableType(type);
		t.setName(name);
		schema.putTable(t);
		return t;
	}

	@Test
	public void schemasAndTablesOfTheSelection() {
		DBSchema sales = new DBSchema(null);
		sales.setName("SALES");
		DBTable orders = table(sales, "ORDERS", "TABLE");
		DBTable items = table(sales, "ITEMS", "VIEW");
		table(sales, "CALC", "PROCEDURE");
		DBSchema hr = new DBSchema(null);
		hr.setName("HR");
		DBTable emp = table(hr, "EMP", "TABLE");
		DBTable proc = table(hr, "RAISE", "PROCEDURE");

		// a connection node and a procedure are selected along with a table and a schema
		DBResourceTreeSelection sel = new DBResourceTreeSelection(new StructuredSelection(Arrays.asList(
				new ConnectionProperties(), emp, proc, sales)));
		// The connection node comes first in the list but is no DB resource, so the first resource
		// is emp.
		assertEquals(emp, sel.getFirstDBResource());
		assertTrue(sel.hasMultiResource());

		assertEquals(Arrays.<IDBSchema> asList(sales), Arrays.asList(sel.getSchemaSet(false).toArray()));
		// HR appears only with true, reached through the selected emp and proc.
		assertEquals(Arrays.<IDBSchema> asList(hr, sales), Arrays.asList(sel.getSchemaSet(true).toArray()));

		assertEquals(Arrays.<IDBTable> asList(emp), Arrays.asList(sel.getTableAndViewSet(false).toArray()));
		// SALES adds ORDERS and ITEMS to emp, while the procedures CALC and RAISE are left out, so
		// the count is 3.
		assertEquals(3, sel.getTableAndViewSet(true).size());
		assertTrue(sel.getTableAndViewSet(true).containsAll(Arrays.asList(emp, orders, items)));

		// A selection of one table is not a multiple selection.
		assertFalse(new DBResourceTreeSelection(new StructuredSelection(orders)).hasMultiResource());
	}
}
