/*
 * Models a table-like catalog entry whose kind is held in one TableType field and whose inherited
 * children map holds its columns or parameters. The kind can be set directly or from a JDBC
 * TABLE_TYPE string through TableType.parse, and every is* kind check reads that one field.
 * getColumns filters the children map on each call, and getPkPositions returns indexes into that
 * filtered array, so the positions match only while the column set is unchanged. getProposal reads
 * the typed qualifier and decides whether completion should offer this table's columns, the table
 * itself, or nothing.
 */
package hiro.yoshioka.sql.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * テーブル、ビュー、シノニム、プロシージャ、ファンクションを表すリソースです<br>
 * 子リソースはカラム(プロシージャの場合はパラメータ)です。
 */
public class DBTable extends DBResource implements IDBTable {
	private static final long serialVersionUID = 9999774512056L;

	private TableType fTableType = TableType.TABLE;

	private ProcedureType fProcedureType = ProcedureType.ResultUnknown;

	/** DDLやソースなどのテキスト */
	private String fText;

	/** パッケージ名(プロシージャ・ファンクション) */
	private String fCatalog = "";

	/** 一時選択用のテーブルか(TmpSelectionDBTable) */
	protected boolean fTmpSelection;

	public DBTable(IDBSchema schema) {
		super(schema);
	}

	/**
	 * 辞書ビューとして生成します
	 */
	public DBTable(DBDictionaryRoot dictionaryRoot) {
		super(dictionaryRoot);
	}

	public TableType getTableType() {
		return fTableType;
	}

	public void setTableType(TableType type) {
		fTableType = type;
	}

	/**
	 * JDBCのTABLE_TYPE文字列から種別を設定します
	 */
	public void setTableType(String type) {
		fTableType = TableType.parse(type);
	}

	public ProcedureType getProcedureType() {
		return fProcedureType;
	}

	public void setProcedureType(ProcedureType type) {
		fProcedureType = type;
	}

	/**
	 * システムテーブルもテーブルとして扱います
	 */
	public boolean isTable() {
		// TABLE_SET holds both TABLE and SYSTEM_TABLE, so a system table is also a table here,
		// while isSystem is true only for SYSTEM_TABLE.
		return TableType.TABLE_SET.contains(fTableType);
	}

	public boolean isView() {
		return fTableType == TableType.VIEW;
	}

	public boolean isSynonym() {
		return fTableType == TableType.SYNONYM;
	}

	public boolean isProcudeure() {
		return fTableType == TableType.PROCEDURE;
	}

	public boolean isFunction() {
		return fTableType == TableType.FUNCTION;
	}

	public boolean isSystem() {
		return fTableType == TableType.SYSTEM_TABLE;
	}

	public boolean isDictionary() {
		// Dictionary views are built with the DBDictionaryRoot constructor, so the type of the
		// parent is what tells them apart from schema tables.
		return getParent() instanceof DBDictionaryRoot;
	}

	public String getCatalog() {
		// A catalog set to null reads back as "", so getUCatalog never has to guard against null.
		return fCatalog == null ? "" : fCatalog;
	}

	public String getUCatalog() {
		return getCatalog().toUpperCase();
	}

	public void setCatalog(String catalog) {
		fCatalog = catalog;
	}

	public boolean hasText() {
		return fText != null && fText.length() > 0;
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	public IDBColumn[] getColumns() {
		List<IDBColumn> list = new ArrayList<IDBColumn>();
		// The order follows the iteration order of _children, and non-column children are skipped,
		// so the array can be shorter than the number of children.
		for (IDBResource child : _children.values()) {
			if (child instanceof IDBColumn) {
				list.add((IDBColumn) child);
			}
		}
		return list.toArray(new IDBColumn[list.size()]);
	}

	public void removeAllColumns() {
		// Removing through the iterator avoids a ConcurrentModificationException and leaves
		// non-column children in place.
		for (Iterator<IDBResource> ite = _children.values().iterator(); ite.hasNext();) {
			if (ite.next() instanceof IDBColumn) {
				ite.remove();
			}
		}
	}

	public boolean hasPk() {
		return getPkPositions().length > 0;
	}

	public int[] getPkPositions() {
		IDBColumn[] columns = getColumns();
		// pos is sized for the case where every column is a key. For columns A, B(pk), C, D(pk),
		// pos gets 1 and 3 with n=2, and the trimmed copy is {1, 3}.
		int[] pos = new int[columns.length];
		int n = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isPkey()) {
				pos[n++] = i;
			}
		}
		int[] ret = new int[n];
		System.arraycopy(pos, 0, ret, 0, n);
		return ret;
	}

	/**
	 * 名前かコメント、またはいずれかのカラムが検索文字列を含むか
	 */
	public boolean contain(String pattern) {
		// Only the name and comment check gets the upper-cased pattern; the children receive the
		// pattern as typed.
		if (containKeyInNameOrComment(pattern.toUpperCase())) {
			return true;
		}
		for (IDBResource child : _children.values()) {
			if (child.contain(pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 入力中の修飾子(スキーマ.テーブル、テーブル、エイリアス)がこのテーブルを指す場合にカラムの補完候補を返す。
	 * 修飾子がこのテーブルのスキーマ名だけの場合は、テーブル自身を候補とする。
	 */
	public List getProposal(IDBSchema another, String schemaString, String tableNameString, String columnString,
			Set<String> aliasSet) {
		// With two qualifier parts, such as SCOTT.EMP, both the parent's name and this table's
		// name must match, ignoring case.
		if (schemaString.length() > 0) {
			boolean mine = false;
			if (tableNameString.length() > 0) {
				mine = getParent() != null && getParent().getName().equalsIgnoreCase(schemaString)
						&& getName().equalsIgnoreCase(tableNameString);
			} else {
				// A single qualifier may be this table's name or any alias in aliasSet. The loop
				// keeps going after a hit, but the result is the same.
				mine = getName().equalsIgnoreCase(schemaString);
				for (String alias : aliasSet) {
					if (alias.equalsIgnoreCase(schemaString)) {
						mine = true;
					}
				}
				// When the single qualifier is the parent schema's name instead, the table itself
				// is the only candidate, so typing "SCOTT." offers EMP rather than EMP's columns.
				if (!mine && getParent() != null && getParent().getName().equalsIgnoreCase(schemaString)) {
					List list = new ArrayList();
					list.add(this);
					return list;
				}
			}
			if (!mine) {
				return Collections.EMPTY_LIST;
			}
		}
		// With no schema qualifier, every table qualifies. An empty column prefix returns all
		// children; otherwise only children whose names start with columnString are returned.
		if (columnString.length() == 0) {
			return listResources();
		}
		return startsWithResourceLists(columnString);
	}
}
