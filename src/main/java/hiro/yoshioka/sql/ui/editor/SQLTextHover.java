/*
 * Works in two steps: getHoverRegion widens the mouse offset to the surrounding dotted name, and
 * getHoverInfo reads that text and lets describe look it up in the DBRoot of the active editor's
 * connection. Without a connection, a loaded DBRoot or a region, nothing is shown.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

/**
 * マウス位置の名前(TABLE、SCHEMA.TABLE、TABLE.COLUMN、SCHEMA.TABLE.COLUMN)を、アクティブなSQLエディタの
 * 接続で取り込んだDBRootから探し、テーブルなら列の一覧、列なら型とコメントを表示する。
 */
public class SQLTextHover implements ITextHover {

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// ホバーは別スレッドで呼ばれるので、アクティブなエディタはUIスレッドで調べる
		final ConnectionProperties[] active = new ConnectionProperties[1];
		textViewer.getTextWidget().getDisplay().syncExec(new Runnable() {
			public void run() {
				active[0] = Application.getActiveSQLEditorConnectionProperties();
			}
		});
		ConnectionProperties p = active[0];
		if (p == null || p.getDBRootResource() == null || hoverRegion == null) {
			return null;
		}
		try {
			String word = textViewer.getDocument().get(hoverRegion.getOffset(),
					hoverRegion.getLength());
			return describe(p.getDBRootResource(), word);
		} catch (BadLocationException e) {
			return null;
		}
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument doc = textViewer.getDocument();
		int start = offset;
		int end = offset;
		try {
			// Both ends grow over name characters, dots included, so hovering inside EMP in select
			// * from HR.EMP gives the region HR.EMP.
			while (start > 0 && isNameChar(doc.getChar(start - 1))) {
				start--;
			}
			while (end < doc.getLength() && isNameChar(doc.getChar(end))) {
				end++;
			}
		} catch (BadLocationException e) {
			return new Region(offset, 0);
		}
		return new Region(start, end - start);
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$'
				|| c == '#' || c == '.';
	}

	/**
	 * @return 見つからない場合はnull
	 */
	static String describe(DBRoot root, String word) {
		String[] n = word.split("\\.");
		IDBTable table = null;
		IDBColumn column = null;
		// One part is a table looked up without a schema; two parts are tried as schema.table,
		// then as table.column; three parts are schema.table.column; four or more find nothing.
		if (n.length == 1) {
			table = root.getTable(null, n[0]);
		} else if (n.length == 2) {
			table = root.getTable(n[0], n[1]);
			if (table == null) {
				column = root.getColumn(null, n[0], n[1], true);
			}
		} else if (n.length == 3) {
			column = root.getColumn(n[0], n[1], n[2], true);
		}
		// A matched column takes precedence over a table.
		if (column != null) {
			return describe(column);
		}
		if (table == null) {
			return null;
		}
		// A table shows its qualified name, its comment if any, then one indented line per column.
		StringBuilder buf = new StringBuilder(table.getNameWithParentName());
		append(buf, table.getComment());
		for (IDBColumn c : table.getColumns()) {
			buf.append("\n  ").append(describe(c));
		}
		return buf.toString();
	}

	private static String describe(IDBColumn c) {
		StringBuilder buf = new StringBuilder(c.getName()).append(' ').append(
				c.getDataTypeString());
		// Size and scale appear only for a positive size, e.g. ID NUMBER(10,2) PK NOT NULL : key
		// column.
		if (c.getSize() > 0) {
			buf.append('(').append(c.getSize());
			if (c.hasDecimalDigits()) {
				buf.append(',').append(c.getDecimalDigits());
			}
			buf.append(')');
		}
		if (c.isPkey()) {
			buf.append(" PK");
		}
		if (c.isNotNull()) {
			buf.append(" NOT NULL");
		}
		append(buf, c.getComment());
		return buf.toString();
	}

	private static void append(StringBuilder buf, String comment) {
		if (comment != null && comment.length() > 0) {
			buf.append(" : ").append(comment);
		}
	}
}
