/*
 * Lists every open result-set view in a tree and offers it as the part's selection. The input is a
 * flat array of views found by the ResultSetView ID. The content provider returns that array as
 * the root elements, with no children. resetResultSet rebuilds the array and is also called from
 * outside whenever views are added or removed.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.wolfdbmanager.Application;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.part.ViewPart;

public class ResultListsView extends ViewPart {
	public static final String ID = "ResultListsViewID";

	TreeViewer fResultViewer;

	@Override
	public void createPartControl(Composite parent) {
		createResultSetTree(parent);
		// The tree is registered as the site's selection provider, so other parts and actions see
		// which views are selected.
		getSite().setSelectionProvider(fResultViewer);
	}

	private void createResultSetTree(Composite parent) {
		fResultViewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
		fResultViewer.setContentProvider(new ITreeContentProvider() {

			public Object[] getChildren(Object parentElement) {
				// Only an array of views yields elements; any other input gives no rows.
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

		fResultViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ResultSetView) {
					ResultSetView rv = (ResultSetView) element;
					// Label is the view title plus its creation time, for example "Result-14:05".
					return String.format("%s-%s", rv.getTitle(), rv.gettR());
				}
				return element.toString();
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ResultSetView) {
					return ((SingleResultSetView) element).getTitleImage();
				}
				return null;
			}
		});
		// The tree is filled as soon as it is created, so views that are already open show up.
		resetResultSet();
	}

	@Override
	public void setFocus() {
	}

	public void resetResultSet() {
		IViewReference[] ref = Application.findActiveViews(ResultSetView.ID);
		// When no active views are returned, the old tree input is left as it is.
		if (ref == null)
			return;
		SingleResultSetView[] input = new SingleResultSetView[ref.length];
		for (int i = 0; i < ref.length; i++) {
			// getView(true) restores the view if needed, so every reference becomes a live view
			// object.
			input[i] = (SingleResultSetView) ref[i].getView(true);
		}
		fResultViewer.setInput(input);
	}

	/**
	 * The two selected views (the compare action is enabled for exactly two).
	 */
	public SingleResultSetView[] getSelectedResultSetView() {
		// Requires at least two selected elements; any beyond the second are ignored.
		List list = ((IStructuredSelection) fResultViewer.getSelection())
				.toList();
		SingleResultSetView first = (SingleResultSetView) list.get(0);
		SingleResultSetView second = (SingleResultSetView) list.get(1);

		return new SingleResultSetView[] { first, second };
	}
}
