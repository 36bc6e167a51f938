package hiro.yoshioka.ast.sql.view;

import hiro.yoshioka.ast.sql.AbsSimpleNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * アウトラインに解析木を出す。入力は根のノードで、根そのものを最上位に表示する。
 */
public class ASTTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AbsSimpleNode) {
			return new Object[] { inputElement };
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
