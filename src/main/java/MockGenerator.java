/*
 * Builds an in-memory DBRoot with one schema, SCOTT, which is made the default schema and holds
 * the tables DEPT, EMP and SALGRADE, so table and column lookups can run without a database. Each
 * table is created against the schema and registered with putTable. It is then filled from a name
 * array by a loop that gives every column the same metadata: VARCHAR type shown as VARCHAR2, size
 * 10, no decimals, nullable, primary key, and a numbered comment.
 */
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.util.SQLDataType;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * テスト用のDBRoot。本体は DBResourceUtil.generateJavaCodeForTest が出力したもの
 * (スキーマSCOTTのEMP, DEPT, SALGRADE。setDataTypeはDBColumnに合わせてSQLDataTypeで渡す)。
 */
public class MockGenerator {

	@SuppressWarnings("unused")
	public static DBRoot generateDBRoot() {
		DBRoot root = new DBRoot();
		// These four locals are reused for every table, so each block overwrites the previous
		// table and column list.
		IDBSchema mschema = null;
		DBTable table = null;
		IDBColumn column = null;
		String[] columns = null;
		mschema = new DBSchema(root);
		mschema.setName("SCOTT");
		// The schema is registered under its own name before any table is added to it.
		root.putResource(mschema.getName(), mschema);
		root.setDefaultSchema(mschema);
		table = new DBTable(mschema);
		table.setName("DEPT");
		table.setTableType("TABLE");
		mschema.putTable(table);
		columns = new String[]{"DEPTNO","DNAME","LOC"};
		for (int i = 0; i < columns.length; i++) {
			DBColumn col = new DBColumn(table);
			col.setName(columns[i]);
			// The index restarts at 0 for each table, so DEPTNO, EMPNO and GRADE all get
			// "comment_0", and LOC gets "comment_2".
			col.setComment("comment_" + i);
			col.setDataType(SQLDataType.parse(Types.VARCHAR));
			col.setDataTypeString("VARCHAR2");
			col.setSize(10);
			col.setDecimalDigits(0);
			col.setNullable(DatabaseMetaData.attributeNullable);
			col.setPKey(true);
			// Columns are keyed by getUName() rather than by the plain name passed to setName.
			table.putResource(col.getUName(), col);
		}
		table = new DBTable(mschema);
		table.setName("EMP");
		table.setTableType("TABLE");
		mschema.putTable(table);
		columns = new String[]{"EMPNO","ENAME","JOB","SAL","DEPTNO"};
		for (int i = 0; i < columns.length; i++) {
			DBColumn col = new DBColumn(table);
			col.setName(columns[i]);
			col.setComment("comment_" + i);
			col.setDataType(SQLDataType.parse(Types.VARCHAR));
			col.setDataTypeString("VARCHAR2");
			col.setSize(10);
			col.setDecimalDigits(0);
			col.setNullable(DatabaseMetaData.attributeNullable);
			col.setPKey(true);
			table.putResource(col.getUName(), col);
		}
		table = new DBTable(mschema);
		table.setName("SALGRADE");
		table.setTableType("TABLE");
		mschema.putTable(table);
		columns = new String[]{"GRADE","LOSAL","HISAL"};
		for (int i = 0; i < columns.length; i++) {
			DBColumn col = new DBColumn(table);
			col.setName(columns[i]);
			col.setComment("comment_" + i);
			col.setDataType(SQLDataType.parse(Types.VARCHAR));
			col.setDataTypeString("VARCHAR2");
			col.setSize(10);
			col.setDecimalDigits(0);
			col.setNullable(DatabaseMetaData.attributeNullable);
			col.setPKey(true);
			table.putResource(col.getUName(), col);
		}
		return root;
	}
}
