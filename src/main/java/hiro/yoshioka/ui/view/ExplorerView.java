/*
 * Shows the database explorer as a workbench view. It builds a tree of connections with their
 * schemas, tables and columns through DBResourceCompositeMaker, feeds it the shared SQL server's
 * connection list, and filters the tree by the search box when Enter is pressed. A double click
 * connects, loads a schema, opens the select-table dialog or runs a function. Schemas and tables
 * are reloaded by requests run at once on SQLServerThread before their tree nodes are refreshed.
 * Copy and Select All are global handlers whose target, the search box or the tree, depends on
 * action_for_filter, which follows the search box's focus.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sql.ResourceSorter;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.DBResourceTransfer;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBSequence;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceCompositeMaker;
import hiro.yoshioka.sql.resource.view.DBResourceTreeViewer;
import hiro.yoshioka.sql.resource.view.DBTreeFilter;
import hiro.yoshioka.sql.resource.view.IDBResourceTreeViewerListener;
import hiro.yoshioka.sql.resource.view.action.FunctionExecuteAction;
import hiro.yoshioka.ui.action.ConnectAction;
import hiro.yoshioka.ui.util.IPressEnterListener;
import hiro.yoshioka.ui.view.internal.ExplorerMenu;
import hiro.yoshioka.ui.view.internal.WolfSelectTableDialog;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Util;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class ExplorerView extends ViewPart implements IPressEnterListener {

	protected transient Log fLogger = LogFactory.getLog(getClass());


	/**
	 * Gives the property sheet a new PropertySheetPage on each request; every other adapter type
	 * is left to ViewPart.
	 */
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(IPropertySheetPage.class)) {
			return new PropertySheetPage();
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void pressEnter() {
		// Called through IPressEnterListener, so pressing Enter re-applies the search text as the
		// tree filter.
		refreshExplorer();
	}

	public DBTreeFilter getFilter() {
		return fFilter;
	}


	/**
	 * An empty search box sets the pattern to null instead of an empty string; the viewer refresh
	 * then runs the tree again through the updated filter.
	 */
	public void refreshExplorer() {
		if ( fSearchText.getText().length() > 0 ) {
			fFilter.setPattern(fSearchText.getText());
		}else {
			fFilter.setPattern(null);
		}
		viewer.refresh();
	}

	public final static String ID = "ExplorerID";

	private DBResourceTreeViewer viewer;
	private Text fSearchText;
	ResourceSorter fResourceSorter = new ResourceSorter();
	DBTreeFilter fFilter = new DBTreeFilter();

	static final GridLayout RootGridLayout = new GridLayout();

	/**
	 * Creation order matters: the viewer must exist before makeActions and contributeToActionBars,
	 * because MyAction's constructor registers itself on the viewer. Any Throwable is only
	 * printed, so a failure part way leaves the view partly built.
	 */
	public void createPartControl(final Composite parent) {

		try {


			// A single column with no spacing or margins stacks the tree composite above the
			// status composite, with no gaps.
			GridLayout gl = new GridLayout(1, false);
			gl.horizontalSpacing= 0;
			gl.verticalSpacing= 0;
			gl.marginRight= 0;
			gl.marginLeft= 0;
			gl.marginWidth= 0;
			gl.marginBottom= 0;
			gl.marginTop= 0;
			parent.setLayout(gl);


			DBResourceCompositeMaker maker = DBResourceCompositeMaker.getInstance(true);
			Composite c = maker.createControl(parent);
			c.setLayoutData(new GridData(GridData.FILL_BOTH));
			viewer = maker.getTreeViewer();
			viewer.setDBResourceTreeViewerContextMenuListener(new ExplorerMenu(this));
			fSearchText = maker.getSearchText();


			// While the search box has focus, Copy and Select All act on its text instead of on
			// the tree selection.
			fSearchText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					action_for_filter = true;
				}

				@Override
				public void focusLost(FocusEvent e) {
					action_for_filter = false;
				}
			});


			viewer.setInput(SQLServerThread.getSQLServer().getConnectionList());
			viewer.refresh();

			// Added after the tree, so the one-column grid puts it below; it fills only
			// horizontally while the tree takes the remaining space. It is registered for request
			// events at the end of this method.
			final ConnectionStatusComposite cc = new ConnectionStatusComposite(parent, SWT.NONE);
			cc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			makeActions();

			hookDoubleClickAction();

			contributeToActionBars();

			SQLServerThread.getSQLServer().addRequestListner(cc);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public DBResourceTreeViewer getTreeViewer() {
		return viewer;
	}

	public void setSortMode(int mode) {
		fResourceSorter.setMode(mode);
		refreshExplorer();
	}

	private void contributeToActionBars() {

		IActionBars bars = getViewSite().getActionBars();


		// Old handlers are cleared first, so only COPY and SELECT_ALL are active for this view.
		bars.clearGlobalActionHandlers();


		bars.setGlobalActionHandler(ActionFactory.COPY.getId() , new MyAction(ActionFactory.COPY.getId()));

		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId() , new MyAction(ActionFactory.SELECT_ALL.getId()));

	}

	Action action1 = null;

	public void makeActions() {

		try {
			makeMirrorAction();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public ConnectionProperties getSelectedConnectionProperties() {
		return viewer.getLatestSelectedConnectionProperties();
	}



	/**
	 * Walks the resource tree depth first and adds every descendant's getUName to the set. The
	 * TreeSet keeps the names sorted and merges duplicates.
	 */
	private void setNames(TreeSet<String> set, IDBResource res) {
		IDBResource[] children = res.listArrayResources();
		for (int i = 0; i < children.length; i++) {
			set.add(children[i].getUName());
			setNames(set, children[i]);
		}
	}

	/**
	 * Flattens one level: it returns the direct children of all given items, in order. Applied
	 * twice to the top-level items it yields their grandchildren, which MyAction treats as schema
	 * items.
	 */
	private TreeItem[] childItems(TreeItem[] items) {
		ArrayList<TreeItem> list = new ArrayList<TreeItem>();
		for (int i = 0; i < items.length; i++) {
			TreeItem[] children = items[i].getItems();
			for (int j = 0; j < children.length; j++) {
				list.add(children[j]);
			}
		}
		return list.toArray(new TreeItem[0]);
	}

	/**
	 * Besides focusing the tree, it binds the help context SQLBrowserHelp.ExplorerView to the tree
	 * control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
		getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().setHelp(viewer.getControl(),"SQLBrowserHelp.ExplorerView");
	}


	private void makeMirrorAction() {
	}







	/**
	 * Builds an ONLY_TABLE request for this table and runs it at once through
	 * SQLServerThread.runNowThisRequest. It then refreshes the same node and scrolls it into view.
	 * Errors are printed, and the table passed in is returned in every case.
	 */
	public IDBTable refreshTableOnTree(ConnectionProperties connectionProperties, IDBTable tbl) {

		GettingResourceRequest req = new GettingResourceRequest(connectionProperties);
		req.targetType = hiro.yoshioka.sql.engine.GettingResourceRequest.GettingTarget.ONLY_TABLE;
		req.selectionResource = tbl;

		try {
			SQLServerThread.runNowThisRequest(req);
			System.out.println(req.selectionResource + "/" + req.selectionResource.childrenNum());
			System.out.println(tbl+"/"+tbl.childrenNum());
			viewer.refreshResourceLazy(tbl);
			viewer.reveal(tbl);
			System.out.println("refreshedd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tbl;
	}


	/**
	 * Same as refreshTableOnTree but with an ONLY_SCHEMA request. Errors are printed and the given
	 * schema is always returned.
	 */
	public IDBSchema refreshSchemaOnTree(ConnectionProperties connectionProperties, IDBSchema schema) {

		GettingResourceRequest req = new GettingResourceRequest(connectionProperties);
		req.targetType = hiro.yoshioka.sql.engine.GettingResourceRequest.GettingTarget.ONLY_SCHEMA;
		req.selectionResource = schema;

		try {
			SQLServerThread.runNowThisRequest(req);
			viewer.refreshResourceLazy(schema);
			viewer.reveal(schema);
		}catch(Exception ee) {
			ee.printStackTrace();
		}
		return schema;

	}

	private void hookDoubleClickAction() {

		viewer.addDBResourceTreeViewerListener(new IDBResourceTreeViewerListener() {

			public void fireDoubleClick(
					ConnectionProperties connectionProperties,
					Object selection) {

				if (selection instanceof ConnectionProperties) {
					// A double click on a connection only connects it; one that is already
					// connected is left alone.
					if (!connectionProperties.isConnected()) {
						ConnectAction c = new ConnectAction(ExplorerView.this, connectionProperties);
						c.run();
					}

				}

				else if (selection instanceof IDBSchema) {

					IDBSchema schema = (IDBSchema) selection;
					// A schema is loaded only while it has no children, so later double clicks on
					// a loaded schema do nothing.
					if (schema.childrenNum() == 0) {
						schema = refreshSchemaOnTree(connectionProperties, schema);
					}
				}

				else if (selection instanceof IDBTable) {
					IDBTable tbl = (IDBTable) selection;

					if (tbl.isTable() || tbl.isView() || tbl.isFunction() || tbl.isProcudeure()) {
						// Columns are refreshed for tables, views, functions and procedures, and
						// the table returned here is used in the steps below.
						tbl = viewer.refreshTableColumnsOnTree(tbl, false);
					}

					if (tbl.isTable() || tbl.isView()) {

						// The dialog starts at the size saved in preferences. Afterwards the
						// latest width and height it reports are written back, so the next dialog
						// opens at that size.
						WolfSelectTableDialog dialog = new WolfSelectTableDialog(
								connectionProperties,
								getTreeViewer().getTree().getShell(),
								tbl,
								PreferenceUtil.getInt("SELECT_DIALOG_WINDOW_WIDTH"),
								PreferenceUtil.getInt("SELECT_DIALOG_WINDOW_HEIGHT"));

						dialog.open();

						PreferenceUtil.setInt("SELECT_DIALOG_WINDOW_WIDTH", dialog.getLatest_width());
						PreferenceUtil.setInt("SELECT_DIALOG_WINDOW_HEIGHT", dialog.getLatest_height());

					}

					else if (tbl.isProcudeure() || tbl.isFunction()) {
						new FunctionExecuteAction(getTreeViewer(), tbl).run();
					}


				}


			}

			public void fireSelectionChanged(
					ConnectionProperties connectionProperties,
					Object selection) {}});

	}

	public void openConfigDialog() {
		viewer.openConfigDialog();
	}

	/**
	 * True only while the search box has focus; set by the focus listener in createPartControl and
	 * read by MyAction.
	 */
	private boolean action_for_filter = false;

	/**
	 * One class serves several global action ids, with fMode choosing the branch in run and
	 * selectionChanged. The constructor registers the action with the viewer, so enablement
	 * follows each selection change.
	 */
	class MyAction extends Action implements ISelectionChangedListener {

		private String fMode;



		public MyAction(String mode) {
			fMode = mode;
			viewer.addSelectionChangedListener(this);
		}


		public void run() {

			try {

				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();

				if (ActionFactory.COPY.getId().equals(fMode)) {

					StringBuffer buf = new StringBuffer();

					// Selected items are joined with commas: connections by display string, all
					// others by resource name. The last comma is then removed, so tables A and B
					// copy as "A,B".
					if (!action_for_filter) {
						Iterator ite = sel.iterator();

						while(ite.hasNext()) {
							Object o = ite.next();
							if (o instanceof ConnectionProperties) {
								buf.append(String.format("%s,",((ConnectionProperties)o).getDisplayString()));
							}else {
								// Every selected element that is not a connection must be a
								// DBResource for this cast.
								buf.append(String.format("%s,",((DBResource)o).getName()));
							}
						}

						if (buf.length() > 0) {
							buf.setLength(buf.length()-1);
						}

					}else {
						// With the search box focused, only its selected text is copied.
						buf.append(fSearchText.getSelectionText());
					}


					setContents(buf.toString());
				}




				else if (ActionFactory.PASTE.getId().equals(fMode)) {

				}

				else if (ActionFactory.SELECT_ALL.getId().equals(fMode)) {

					// In the search box, Select All selects the whole text when there is any.
					if (action_for_filter) {
						if (fSearchText.getText().length() > 0)
							fSearchText.setSelection(0, fSearchText.getText().length());

					}else {
						// In the tree, Select All widens the first selected element to its
						// siblings. A DBRoot selects every tree item, a column all columns of its
						// table, a table all tables and views of its schema, and a schema all
						// schemas of its root.
						if (sel != null) {
							Object root = sel.getFirstElement();
							if (root instanceof DBRoot) {
								viewer.getTree().selectAll();
								return;
							}else
								if (root instanceof DBColumn) {
									DBColumn column = (DBColumn) root;
									IDBColumn[] columns = ((IDBTable)column.getParent()).getColumns();
									TreeItem[] root_items = viewer.getTree().getItems();

									ArrayList<TreeItem> retList = new ArrayList<TreeItem>();

									for (int i = 0; i < columns.length; i++) {
										// The schemas under every connection's root are
										// searched. Items match when their data equals the
										// resource, and the break keeps at most one match per
										// table.
										TreeItem[] schema_items = childItems(childItems(root_items));
										for (int j = 0; j < schema_items.length; j++) {
											TreeItem[] table_items = schema_items[j].getItems();
											for (int k = 0; k < table_items.length; k++) {
												TreeItem[] column_items = table_items[k].getItems();
												for (int l = 0; l < column_items.length; l++) {

													if (columns[i].equals(column_items[l].getData())) {
														retList.add(column_items[l]);
														break;
													}
												}
											}
										}
									}

									// setSelection replaces the tree selection with the matches.
									// Only items that exist in the tree widget can be matched.
									viewer.getTree().setSelection(retList.toArray(new TreeItem[0]));

									return;

								}else
									if (root instanceof DBTable) {
										DBTable table = (DBTable) root;
										// The table's parent is cast to IDBSchema, and its tables
										// and views are the siblings to select.
										IDBTable[] tables = ((IDBSchema)table.getParent()).getTableOrViews();

										TreeItem[] root_items = viewer.getTree().getItems();

										ArrayList<TreeItem> retList = new ArrayList<TreeItem>();

										for (int i = 0; i < tables.length; i++) {
											// Schema items sit two levels below the top-level
											// items; each table item whose data equals a sibling
											// table is selected.
											TreeItem[] schema_items = childItems(childItems(root_items));
											for (int j = 0; j < schema_items.length; j++) {
												TreeItem[] table_items = schema_items[j].getItems();
												for (int k = 0; k < table_items.length; k++) {
													if (tables[i].equals(table_items[k].getData())) {
														retList.add(table_items[k]);
														break;
													}
												}
											}
										}


										viewer.getTree().setSelection(retList.toArray(new TreeItem[0]));
										return;
									}else
										if (root instanceof DBSchema) {
											DBSchema scheme = (DBSchema) root;
											// The schema's parent is cast to DBRoot to get the
											// sibling schemas.
											IDBSchema[] schemas = ((DBRoot)scheme.getParent()).getSchemas();

											TreeItem[] root_items = viewer.getTree().getItems();
											ArrayList<TreeItem> retList = new ArrayList<TreeItem>();
											for (int i = 0; i < schemas.length; i++) {
												TreeItem[] schema_items = childItems(childItems(root_items));
												for (int k = 0; k < schema_items.length; k++) {
													if (schemas[i].equals(schema_items[k].getData())) {
														retList.add(schema_items[k]);
														break;
													}
												}
											}

											viewer.getTree().setSelection(retList.toArray(new TreeItem[0]));


										}
						}
					}

				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		/**
		 * Copy is enabled for any non-empty selection. Select All is enabled only for exactly one
		 * element, because it widens from that element. A DBRoot or DBSequence as the first
		 * element also opens the Property Sheet and passes it the selection; failures are only
		 * logged as warnings.
		 */
		public void selectionChanged(SelectionChangedEvent event) {

			IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();

			if (ActionFactory.COPY.getId().equals(fMode)) {
				setEnabled(sel.size() > 0);
			}else if (ActionFactory.SELECT_ALL.getId().equals(fMode)) {
				setEnabled(sel.size() == 1);
			}


			Object osel = sel.getFirstElement();
			if (osel instanceof DBRoot || osel instanceof DBSequence) {
				try {
					PropertySheet sheet = (PropertySheet)Application.getWorkbenchPage().showView("org.eclipse.ui.views.PropertySheet");
					sheet.selectionChanged(ExplorerView.this, sel);
				}catch(Exception e) {
					fLogger.warn(e);
				}
			}


		}


		protected void setContents(String copyTo) {

			try {
				// Text that StringUtil.isEmpty reports as empty is not written, so the clipboard
				// keeps its old contents.
				if (StringUtil.isEmpty(copyTo)) {
					return;
				}

				System.out.println("to=["+copyTo+"]");

				// The string is put on the clipboard as plain text only.
				Util.getClipboard().setContents(new Object[] { copyTo }, new Transfer[] { TextTransfer.getInstance() } );

			} catch (RuntimeException e) {
				fLogger.warn("", e); //$NON-NLS-1$
			}

		}

	}





	/**
	 * On drag, the selected tree items' data are gathered as DBResources, so every item's data
	 * must be one. A DBResourceTransfer receives the whole array, while a text transfer receives
	 * only the first item's name with its comment.
	 */
	private class DragSourceAdapterImpl extends DragSourceAdapter {

		private TreeViewer viewer = null;


		public DragSourceAdapterImpl(TreeViewer viewer) {
			this.viewer = viewer;
		}

		public void dragSetData(DragSourceEvent event) {

			fLogger.warn("dragSetData(DragSourceEvent) - start"); //$NON-NLS-1$

			TreeItem[] items = viewer.getTree().getSelection();
			DBResource[] sels = new DBResource[items.length];
			for (int i = 0; i < sels.length; i++) {
				sels[i] = (DBResource) items[i].getData();
			}

			if (DBResourceTransfer.getInstance().isSupportedType(event.dataType)) {
				fLogger.warn("DBResourceTransfer event.dataType"); //$NON-NLS-1$
				event.data = sels;
			}else
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					fLogger.warn("TextTransfer event.dataType"); //$NON-NLS-1$
					event.data = sels[0].getNameWithComment();
				}

			fLogger.warn(event.toString());
			fLogger.warn("dragSetData(DragSourceEvent) - end"); //$NON-NLS-1$

		}

	}




}
