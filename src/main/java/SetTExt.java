/*
 * Collects the tables of the first mock schema into a list, then appends tables 0, 2, 1 and 0
 * again and prints the list. An ArrayList keeps every duplicate in insertion order, so each of
 * these tables appears more than once. The first schema needs at least three tables, or the index
 * access throws.
 */
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;

public class SetTExt {

	@SuppressWarnings("unused")
	public static void main(String[] args) {
		ArrayList<IDBTable> set = new ArrayList<IDBTable>();
		DBRoot root = MockGenerator.generateDBRoot();
		IDBSchema[] schemas = root.getSchemas();
		IDBTable[] tables = schemas[0].getTableOrViews();
		for (IDBTable table : tables) {
			set.add(table);
		}
		set.add(tables[0]);
		set.add(tables[2]);
		set.add(tables[1]);
		set.add(tables[0]);
		System.out.println(set);
	}
}
