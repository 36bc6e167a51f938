/*
 * Gives the same flat list of open result-set views as an outline page, using the page's own tree
 * viewer. createControl installs a content provider that treats an array of views as the root
 * elements and a label provider built from each view's title and image. It then registers the tree
 * as the site's selection provider. reset hands this page to Application.exec as a Runnable, and
 * run rebuilds the list only when Application.activeOutline() returns true.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.wolfdbmanager.Application;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class ResultSetOutLine extends ContentOutlinePage implements Runnable {

	@Override
	public void createControl(Composite parent) {
		// super.createControl must run first because it creates the tree viewer used below.
		super.createControl(parent);
		getTreeViewer().setContentProvider(new ITreeContentProvider() {

			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof SingleResultSetView[]) {
					return (SingleResultSetView[]) parentElement;
				}
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}

			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		getTreeViewer().setLabelProvider(new LabelProvider() {

			public String getText(Object element) {
				if (element instanceof ResultSetView) {
					// Unlike the list view, the label here is the title alone, with no time added.
					return ((SingleResultSetView) element).getTitle();
				}
				return element.toString();
			}

			public Image getImage(Object element) {
				if (element instanceof ResultSetView) {
					return ((SingleResultSetView) element).getTitleImage();
				}
				return null;
			}
		});
		getSite().setSelectionProvider(getTreeViewer());
		resetResultSet();
	}

	public void setFocus() {
	}

	public void resetResultSet() {
		IViewReference[] ref = Application.findActiveViews(ResultSetView.ID);
		// When no active views are returned, the tree keeps its previous input.
		if (ref == null)
			return;
		SingleResultSetView[] input = new SingleResultSetView[ref.length];
		for (int i = 0; i < ref.length; i++) {
			input[i] = (SingleResultSetView) ref[i].getView(true);
		}
		getTreeViewer().setInput(input);
	}

	/**
	 * Requires at least two selected elements and returns only the first two.
	 */
	public SingleResultSetView[] getSelectedResultSetView() {
		List list = ((IStructuredSelection) getTreeViewer().getSelection())
				.toList();
		SingleResultSetView first = (SingleResultSetView) list.get(0);
		SingleResultSetView second = (SingleResultSetView) list.get(1);

		return new SingleResultSetView[] { first, second };
	}

	public void reset() {
		// Refreshing is handed to Application.exec rather than done inline.
		Application.exec(this);
	}

	@Override
	public void run() {
		if (Application.activeOutline()) {
			resetResultSet();
		}
	}
}
