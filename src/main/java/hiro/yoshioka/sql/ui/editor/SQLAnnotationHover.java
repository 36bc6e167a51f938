/*
 * Builds ruler hover text from the error nodes the active SQLEditor reports for the hovered line,
 * one error string per line.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * ルーラ上の行にマウスを当てると、アクティブなSQLエディタの最新のパースで、その行から始まるエラーを表示する。
 */
public class SQLAnnotationHover implements IAnnotationHover {

	protected static Log fLogger = LogFactory.getLog(SQLAnnotationHover.class);

	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		// The active SQL editor is used, not the viewer passed in.
		SQLEditor editor = Application.getActiveSQLEditor();
		if (editor == null) {
			return null;
		}
		try {
			List<AbsSimpleNode> list = editor.getErrorAtLine(lineNumber);
			StringBuilder buf = new StringBuilder();
			for (AbsSimpleNode node : list) {
				if (buf.length() > 0) {
					buf.append("\n");
				}
				buf.append(node.getErrorString());
			}
			// Null rather than an empty string, so lines without errors show no hover.
			return buf.length() == 0 ? null : buf.toString();
		} catch (RuntimeException e) {
			// まだパースしていない(エラーノードが無い)
			fLogger.trace("", e);
			return null;
		}
	}
}
