/*
 * Walks the tree in pre-order, noting each statement node with a non-empty table list that starts
 * before the position in data, and among those the ones that contain it.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.ITableAssistDL;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置(カーソル直前の文字)の文が参照するテーブル一覧を探すVisitor。<br>
 * 位置を含む文(副問合せを含め内側から順)のテーブル一覧を返す。含む文がないとき(文末など)、又は
 * forceClipDMLのときは、位置より前で始まる最後の文のもの。結果のノードはvに入る。
 */
public class TableListFindSQLNodeVisitor extends DefaultSQLNodeVisitor {

	/**
	 * 位置を含むかに関わらず、位置より前で始まる最後の文を使う(解析が途中で切れたとき)
	 */
	public boolean forceClipDML;

	List<SimpleNode> fInside = new ArrayList<SimpleNode>();

	SimpleNode fLastStarted;

	int fDepth;

	public Object doJob(SimpleNode node, Object data) {
		RowColumn rc = (RowColumn) data;
		if (node instanceof ITableAssistDL && node.getFirstToken() != null) {
			ASTEditorTableListHolder holder = ((ITableAssistDL) node).getEditorTableListHolder();
			if (holder != null && holder.size() > 0 && rc.isAfter(node.getFirstToken())) {
				// In pre-order, this ends up as the last such statement to start.
				fLastStarted = node;
				if (rc.isInside(node.getFirstToken(), node.getLastToken())) {
					// Outer statements are visited before inner ones, so inserting at the front
					// leaves the innermost first.
					fInside.add(0, node);
				}
			}
		}
		fDepth++;
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		fDepth--;
		// Only the outermost call picks the result, after every node has been seen.
		if (fDepth == 0) {
			if (!forceClipDML && !fInside.isEmpty()) {
				v.addAll(fInside);
			} else if (fLastStarted != null) {
				v.add(fLastStarted);
			}
		}
		return v;
	}

	public List<ASTEditorTableListHolder> getTableListHolder() {
		List<ASTEditorTableListHolder> list = new ArrayList<ASTEditorTableListHolder>();
		for (Object node : v) {
			list.add(((ITableAssistDL) node).getEditorTableListHolder());
		}
		return list;
	}
}
