/*
 * Helpers around the DBRoot resource tree of schemas, tables and columns. A serialization-based
 * deep copy backs onlyPureTable, which trims the copy with slimUp. A reader restores a DBRoot from
 * a serialized file, and a generator emits Java source that rebuilds the tree's schemas, tables
 * and column names. Failures in copying and loading are logged or printed and turned into a null
 * result instead of being thrown.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBResourceUtil {
	static Log fLogger = LogFactory.getLog(DBResourceUtil.class);
	
	/**
	 * slimUp runs on a copy, so the caller's tree is left unchanged. If cloning throws, null is
	 * returned. If slimUp throws, the untrimmed copy is returned. In both cases the stack trace is
	 * printed.
	 */
	public static DBRoot onlyPureTable(DBRoot common) {
		DBRoot root = null;
		try {
			root = clone(common);
			root.slimUp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * ルートから辿れるスキーマ、テーブル、カラムを再構築するJavaコードを生成するメソッド
	 * 
	 * @return String
	 */
	public static String generateJavaCodeForTest(DBRoot root) {
		if(root==null) return "";
		StringBuilder buf = new StringBuilder();

		StringUtil.appendln(buf,"DBRoot root = new DBRoot();");
		// 1. スキーマを取得する
		IDBSchema[] schemas = root.getSchemas();

		StringUtil.appendln(buf,"IDBSchema mschema = null;");
		StringUtil.appendln(buf,"DBTable table = null;");
		StringUtil.appendln(buf,"IDBColumn column = null;");
		StringUtil.appendln(buf,"String[] columns = null;");
		int baseIndex = 0;
		// The generated code reuses the variables declared above, so each schema and table
		// overwrites mschema and table. Schemas and tables are emitted in the order getSchemas and
		// getTableOrViews return them.
		for(IDBSchema schema : schemas) {
			// 2. スキーマを登録する。
			StringUtil.appendln(buf,"mschema = new DBSchema(root);");
			StringUtil.appendln(buf,"mschema.setName(\""+schema.getName()+"\");");
			StringUtil.appendln(buf,"root.putResource(mschema.getName(), mschema);");
			// 3. デフォルトスキーマ
			if(root.getDefaultSchema().equals(schema)) StringUtil.appendln(buf,"root.setDefaultSchema(mschema);");

			IDBTable[] tables = schema.getTableOrViews();

			for(IDBTable table : tables) {
				StringUtil.appendln(buf,"table = new DBTable(mschema);");

				StringUtil.appendln(buf,"table.setName(\""+table.getName()+"\");");
				if(table.isTable()) {
					StringUtil.appendln(buf,"table.setTableType(\"TABLE\");");
				}
				// 4. テーブルを登録する
				StringUtil.appendln(buf,"mschema.putTable(table);");

				// 5. すべてのカラム
				IDBColumn[] columns = table.getColumns();
				StringUtil.append(buf,"columns = new String[]{");

				for(IDBColumn column : columns) {
					StringUtil.append(buf,"\""+column.getName()+"\",");
				}
				// Drops the comma after the last name, so columns A and B give {"A","B"}. With one
				// column the comma stays, as in {"A",}, which a Java array initializer accepts.
				if(columns.length > 1) {
					buf.setLength(buf.length() - 1);
				}
				StringUtil.appendln(buf, "};");

				baseIndex = 1;
				// The generated loop gives every column the same placeholder metadata: VARCHAR2,
				// size 10, nullable and primary key. Its comment is built from the index, such as
				// comment_0, and only the names come from the real columns.
				StringUtil.appendln(buf,baseIndex, "for (int i = 0; i < columns.length; i++) {");
				StringUtil.appendln(buf,baseIndex, "DBColumn col = new DBColumn(table);");
				StringUtil.appendln(buf,baseIndex, "col.setName(columns[i]);");
				StringUtil.appendln(buf,baseIndex, "col.setComment(\"comment_\" + i);");
				StringUtil.appendln(buf,baseIndex, "col.setDataType(Types.VARCHAR);");
				StringUtil.appendln(buf,baseIndex, "col.setDataTypeString(\"VARCHAR2\");");
				StringUtil.appendln(buf,baseIndex, "col.setSize(10);");
				StringUtil.appendln(buf,baseIndex, "col.setDecimalDigits(0);");
				StringUtil.appendln(buf,baseIndex, "col.setNullable(DatabaseMetaData.attributeNullable);");
				StringUtil.appendln(buf,baseIndex, "col.setPKey(true);");
				StringUtil.appendln(buf,baseIndex, "table.putResource(col.getUName(), col);");
				StringUtil.appendln(buf,"}");
				baseIndex = 0;
			}
		}
		return buf.toString();
	}

	/**
	 * オブジェクトファイルを読み込みメモリ上のオブジェクトに変換するメソッド
	 * 
	 * @param aFile
	 *            オブジェクトファイル
	 * @return リソース
	 */
	public static DBRoot loadDBRoot(File aFile) {
		if (fLogger.isInfoEnabled()) {
			fLogger.info("load[" + aFile + "]");
		}
		ObjectInputStream ois = null;
		DBRoot ret = null;
		try {
			// A file holding something other than a DBRoot fails the cast, which is caught by the
			// generic Exception branch and yields null.
			ois = new ObjectInputStream(new FileInputStream(aFile));
			ret = (DBRoot) ois.readObject();
			if (fLogger.isInfoEnabled()) {
				fLogger.info("ret[" + ret + "]");
			}
		} catch (InvalidClassException ical) {
			fLogger.fatal("", ical);
			return null;
		} catch (Exception e) {
			fLogger.fatal("", e);
			return null;
		} finally {
			// The return inside the finally block's catch replaces any pending result, so a failed
			// close yields null even after a successful read.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					fLogger.fatal("", e);
					return null;
				}
			}
		}
		return ret;
	}

	/**
	 * シリアライズを利用した複製メソッド
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static DBRoot clone(DBRoot aRoot) throws IOException, ClassNotFoundException {
		// Deep-copies the tree by writing it to an in-memory byte array and reading it back. Every
		// object reachable from aRoot must be Serializable, or a NotSerializableException reaches
		// the caller.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(aRoot);
			// Pushes buffered block data into bos before toByteArray is called; without this step
			// the copied bytes could be incomplete.
			oos.flush();

			ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (DBRoot) ois.readObject();
		} finally {
			if (ois != null)
				ois.close();
			if (oos != null) {
				oos.close();
			}
		}
	}

}
