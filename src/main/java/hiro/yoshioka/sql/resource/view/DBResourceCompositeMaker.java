/*
 * Builds a composite with a search field above a DBResourceTreeViewer, with one DBTreeFilter
 * shared between them. Pressing Enter in the field copies its text into the filter and refreshes
 * the tree. Clearing the field does the same at once, so the full tree comes back without pressing
 * Enter. createControl must run first; until then, getTreeViewer and getSearchText return null.
 */
package hiro.yoshioka.sql.resource.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 検索欄と DBResourceTreeViewer を並べた部品を作ります。検索欄で Enter を押すと、名前かコメントに
 * その文字列を含む資源だけを表示します(空にすると全て表示)。
 */
public class DBResourceCompositeMaker {

	private final boolean fWithColumns;

	private DBResourceTreeViewer fTreeViewer;

	private Text fSearchText;

	private final DBTreeFilter fFilter = new DBTreeFilter();

	private DBResourceCompositeMaker(boolean withColumns) {
		fWithColumns = withColumns;
	}

	/**
	 * @param withColumns
	 *            true ならコメント・備考の列と見出しのある木を作ります
	 */
	public static DBResourceCompositeMaker getInstance(boolean withColumns) {
		return new DBResourceCompositeMaker(withColumns);
	}

	public Composite createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 2;
		c.setLayout(gl);

		fSearchText = new Text(c, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		fSearchText.setMessage("filter (Enter)");
		fSearchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fTreeViewer = new DBResourceTreeViewer(c, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER, fWithColumns);
		fTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The filter is attached only once, here; later searches just change its pattern and
		// refresh the tree.
		fTreeViewer.addFilter(fFilter);

		fSearchText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// widgetDefaultSelected fires when Enter is pressed in an SWT text field, so
				// typing alone does not filter again.
				applyFilter();
			}
		});
		fSearchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only a change to an empty field triggers a refresh; any other edit waits for
				// Enter.
				if (fSearchText.getText().length() == 0) {
					applyFilter();
				}
			}
		});
		return c;
	}

	private void applyFilter() {
		String s = fSearchText.getText();
		// An empty field is passed to the filter as null rather than "".
		fFilter.setPattern(s.length() > 0 ? s : null);
		fTreeViewer.refresh();
	}

	public DBResourceTreeViewer getTreeViewer() {
		return fTreeViewer;
	}

	public Text getSearchText() {
		return fSearchText;
	}
}
