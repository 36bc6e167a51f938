/*
 * Feeds a JFace tree viewer from a parse tree of AbsSimpleNode. The root's children are the
 * top-level elements, and children, parent and hasChildren come straight from the node links.
 * Input that is not a node yields no elements, while the other methods cast, so every element must
 * be an AbsSimpleNode.
 */
package hiro.yoshioka.ast.sql.view;

import hiro.yoshioka.ast.sql.AbsSimpleNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * アウトラインに解析木を出す。入力は根のノードで、その子を最上位に表示する（ビューアは入力の子を
 * getElements で求めるので、根そのものを返すと同じ根が無限に入れ子になる）。
 */
public class ASTTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AbsSimpleNode) {
			return ((AbsSimpleNode) inputElement).getChildren();
		}
		return new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return ((AbsSimpleNode) parentElement).getChildren();
	}

	public Object getParent(Object element) {
		return ((AbsSimpleNode) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return ((AbsSimpleNode) element).getChildren().length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
