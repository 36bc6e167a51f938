/*
 * Turns the rows of the result view's data holders into INSERT statements with literal values and
 * opens the text in a new SQL editor. run walks each holder row by row and asks the holder for a
 * prepared INSERT with ? placeholders and bind values. toScript splices those values into the
 * statement text, and run drops any row whose values are all null.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.ui.view.IResultSetView;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * 結果の行を INSERT 文(値はリテラル)にして新しいSQLエディタに出すアクションです。<br>
 * 値がすべて NULL の行(入力用の空行)は出しません。
 */
public class ResultSet2InsertScriptAction implements IViewActionDelegate {

	public static final String ID = "ResultSet2InsertScriptID";

	/**
	 * Set by init, which casts the view, so a view that is not an IResultSetView fails there with
	 * a ClassCastException.
	 */
	private IResultSetView fView;

	public void init(IViewPart view) {
		fView = (IResultSetView) view;
	}

	public void run(IAction action) {
		StringBuilder buf = new StringBuilder();
		for (ResultSetDataHolder2 rdh : fView.getResultSetDataHolders()) {
			// A null holder is skipped because the check sits in the loop condition, which then
			// gives zero rows.
			for (int row = 0; rdh != null && row < rdh.getRowCount(); row++) {
				ReflectionPreparedStatement st = rdh.generateInsertPreparedStatement(row, null, rdh.getSchemaNameE());
				String script = toScript(st);
				if (script != null) {
					buf.append(script).append(";").append(StringUtil.LINE_SEPARATOR); //$NON-NLS-1$
				}
			}
		}
		// The editor is opened even when no row produced a statement, and in that case it gets
		// empty text.
		SQLEditor editor = Application.openNewSQLEditor(null, fView.getConnectionPropertiesDisplay());
		if (editor != null) {
			editor.setText(buf.toString());
		}
	}

	/**
	 * @return ? を値のリテラルに置き換えた文。値がすべて NULL なら null
	 */
	static String toScript(ReflectionPreparedStatement st) {
		String statement = st.getStatement();
		StringBuilder buf = new StringBuilder();
		int from = 0;
		boolean hasValue = false;
		// Binds are consumed in map order, and each takes the next ? after the previous one, so
		// the map order must match the placeholder order. Example: INSERT INTO T (A, B) VALUES (?,
		// ?) with A=1 (numeric) and B=it's gives VALUES (1, 'it''s').
		for (BindObject bind : st.getInsertValuesMap().values()) {
			int at = statement.indexOf('?', from);
			buf.append(statement, from, at);
			if (bind.target == null) {
				buf.append("NULL"); //$NON-NLS-1$
			} else {
				hasValue = true;
				String value = bind.target.toString();
				// Numeric types are written bare; every other value, including one with a null
				// type, is quoted with its quotes doubled.
				if (bind.type != null && bind.type.isNumerics()) {
					buf.append(value);
				} else {
					buf.append('\'').append(value.replace("'", "''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			from = at + 1;
		}
		buf.append(statement.substring(from));
		return hasValue ? buf.toString() : null;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
