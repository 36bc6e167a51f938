/*
 * Shows a tree of database connections, each with its DBRoot and that root's resources beneath it,
 * built by ResourceContentProvider from a collection set as input. On construction the viewer
 * registers with the shared SQLServerThread as both request listener and connection-change
 * listener, and it unregisters when the tree is disposed. Those callbacks do not touch the tree
 * directly: each one schedules a refresh or a new input on the UI thread with asyncExec and checks
 * for disposal first. Double-click and selection events are resolved to the owning connection
 * through getConnectionPropertiesOf and passed to a snapshot of the registered listeners. The
 * context menu is rebuilt every time it is shown, and dragging exports the selected DBResource
 * objects.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.params.IConnectionPropertiesChangeListener;
import hiro.yoshioka.sql.params.PropetiesChangeType;
import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.DBResourceTransfer;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.ConnectionSettingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * 接続(ConnectionProperties)とその DB資源の木です。入力は接続のコレクションで、接続の下に DBRoot、
 * その下にスキーマ等が並びます。要求の完了や接続設定の変更で表示を更新し、ダブルクリック・選択・
 * コンテキストメニューをリスナーへ渡します。資源はドラッグで DBResourceTransfer と名前の文字列になります。
 */
public class DBResourceTreeViewer extends TreeViewer implements IRequestListener,
		IConnectionPropertiesChangeListener {

	/**
	 * Used only by refreshTableColumnsOnTree, to log a failed column load.
	 */
	protected static Log fLogger = LogFactory.getLog(DBResourceTreeViewer.class);

	/** 列名(資源・コメント・備考) */
	public static final String[] HEADER_NAME = { "Resource", "Comment", "Remarks" };

	/**
	 * Pixel widths, matched by index to HEADER_NAME, so both arrays must keep the same length and
	 * order.
	 */
	private static final int[] HEADER_WIDTH = { 260, 160, 120 };

	/**
	 * A LinkedHashSet keeps listeners in registration order and ignores a second registration of
	 * the same listener; it is read and written only inside synchronized methods.
	 */
	private final Set<IDBResourceTreeViewerListener> fListeners = new LinkedHashSet<IDBResourceTreeViewerListener>();

	/**
	 * While this is null, fillContextMenu adds nothing, so the menu opens empty.
	 */
	private IDBResourceTreeViewerContextMenuListener fMenuListener;

	/**
	 * Changes only when a selection resolves to a connection, so selecting a node with no owning
	 * connection keeps the previous value.
	 */
	private ConnectionProperties fLatestSelectedConnectionProperties;

	/**
	 * @param withColumns
	 *            true ならコメント・備考の列と見出しも表示します
	 */
	public DBResourceTreeViewer(Composite parent, int style, boolean withColumns) {
		super(parent, style);
		getTree().setHeaderVisible(withColumns);
		getTree().setLinesVisible(withColumns);
		// Without columns the loop bound is 1, so only the "Resource" column is created; with
		// columns all three are created.
		for (int i = 0; i < (withColumns ? HEADER_NAME.length : 1); i++) {
			TreeViewerColumn c = new TreeViewerColumn(this, SWT.NONE);
			c.getColumn().setText(HEADER_NAME[i]);
			c.getColumn().setWidth(HEADER_WIDTH[i]);
			c.getColumn().setResizable(true);
			// Each label provider is keyed by its header name, which decides which text it gives
			// for an element.
			c.setLabelProvider(new DBTreeLabelProvider(HEADER_NAME[i]));
		}
		setContentProvider(new ResourceContentProvider());
		setUseHashlookup(false);

		addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Only the first element of a multi-selection is reported.
				Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (o == null) {
					return;
				}
				// This is null for nodes that are neither a connection nor a resource with a
				// matching root; listeners still get the call with a null connection.
				ConnectionProperties p = getConnectionPropertiesOf(o);
				for (IDBResourceTreeViewerListener l : listeners()) {
					l.fireDoubleClick(p, o);
				}
			}
		});
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (o == null) {
					return;
				}
				ConnectionProperties p = getConnectionPropertiesOf(o);
				if (p != null) {
					fLatestSelectedConnectionProperties = p;
				}
				for (IDBResourceTreeViewerListener l : listeners()) {
					l.fireSelectionChanged(p, o);
				}
			}
		});

		MenuManager menu = new MenuManager();
		// Clearing all items before each show lets fillContextMenu build a fresh menu for the
		// current selection instead of adding to the old one.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		getTree().setMenu(menu.createContextMenu(getTree()));

		addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
				new Transfer[] { DBResourceTransfer.getInstance(), TextTransfer.getInstance() }, new DragSourceAdapter() {
					@Override
					public void dragStart(DragSourceEvent event) {
						// The drag is cancelled when the selection holds no DBResource, for
						// example when only connection nodes are selected.
						event.doit = selectedResources().length > 0;
					}

					@Override
					public void dragSetData(DragSourceEvent event) {
						DBResource[] sels = selectedResources();
						// The resource transfer gets the whole selected array, while plain text
						// gets only the first resource's name with its comment.
						if (DBResourceTransfer.getInstance().isSupportedType(event.dataType)) {
							event.data = sels;
						} else if (TextTransfer.getInstance().isSupportedType(event.dataType) && sels.length > 0) {
							event.data = sels[0].getNameWithComment();
						}
					}
				});

		// The server is captured in a final local so that the dispose listener unregisters from
		// the same instance it registered with.
		final SQLServerThread server = SQLServerThread.getSQLServer();
		server.addRequestListner(this);
		server.addConnectionPropertiesChangedListener(this);
		// Unregistering on dispose keeps the server from calling back into a viewer whose tree is
		// gone.
		getTree().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				server.removeRequestListner(DBResourceTreeViewer.this);
				server.removeConnectionPropertiesChangedListener(DBResourceTreeViewer.this);
			}
		});
	}

	/**
	 * Returns a copy, so callers iterate without holding the lock, and a listener added during a
	 * callback cannot break the iteration.
	 */
	private synchronized List<IDBResourceTreeViewerListener> listeners() {
		return new ArrayList<IDBResourceTreeViewerListener>(fListeners);
	}

	public synchronized void addDBResourceTreeViewerListener(IDBResourceTreeViewerListener listener) {
		fListeners.add(listener);
	}

	public void setDBResourceTreeViewerContextMenuListener(IDBResourceTreeViewerContextMenuListener listener) {
		fMenuListener = listener;
	}

	/**
	 * Connections and other non-DBResource elements are skipped; the result is an empty array when
	 * nothing qualifies.
	 */
	private DBResource[] selectedResources() {
		List<DBResource> ret = new ArrayList<DBResource>();
		for (Object o : ((IStructuredSelection) getSelection()).toArray()) {
			if (o instanceof DBResource) {
				ret.add((DBResource) o);
			}
		}
		return ret.toArray(new DBResource[ret.size()]);
	}

	/**
	 * 接続のノードにはそのメニュー、資源のノードには資源のメニューを、エディタのメニューの後に加えます。
	 */
	private void fillContextMenu(IMenuManager manager) {
		// The manager was already cleared by setRemoveAllWhenShown, so returning here leaves the
		// menu empty.
		if (fMenuListener == null) {
			return;
		}
		IStructuredSelection sel = (IStructuredSelection) getSelection();
		Object o = sel.getFirstElement();
		ConnectionProperties p = o == null ? null : getConnectionPropertiesOf(o);
		if (fMenuListener.hasEditorMenu()) {
			fMenuListener.createEditorContextMenuShow(manager);
			manager.add(new Separator());
		}
		// For a connection node, p is that node itself, so it is never null here. A resource whose
		// connection cannot be found gets only the editor menu.
		if (o instanceof ConnectionProperties) {
			fMenuListener.createConnectionMenuShow(manager, p.getDatabaseType(), p);
		} else if (o instanceof IDBResource && p != null) {
			fMenuListener.createResourceOfDBMenuShow(getTree().getShell(), manager, p.getDatabaseType(), p,
					new DBResourceTreeSelection(sel));
		}
	}

	/**
	 * 最後に選択されたノードの接続。まだ選択が無ければ null
	 */
	public ConnectionProperties getLatestSelectedConnectionProperties() {
		return fLatestSelectedConnectionProperties;
	}

	/**
	 * ノードが属する接続。接続のノードはその接続、資源は同じ DBRoot を持つ接続です。
	 */
	public ConnectionProperties getConnectionPropertiesOf(Object element) {
		if (element instanceof ConnectionProperties) {
			return (ConnectionProperties) element;
		}
		if (!(element instanceof IDBResource)) {
			return null;
		}
		// Roots are matched by identity against each connection's DBRootResource. A resource with
		// a null root never matches and gives null.
		DBRoot root = ((IDBResource) element).getRoot();
		for (ConnectionProperties p : connections()) {
			if (root != null && p.getDBRootResource() == root) {
				return p;
			}
		}
		return null;
	}

	private Collection<ConnectionProperties> connections() {
		Object input = getInput();
		// When the input is not a Collection (for example before setInput), the server's full
		// connection list is searched instead.
		if (input instanceof Collection) {
			List<ConnectionProperties> ret = new ArrayList<ConnectionProperties>();
			for (Object o : (Collection<?>) input) {
				if (o instanceof ConnectionProperties) {
					ret.add((ConnectionProperties) o);
				}
			}
			return ret;
		}
		return SQLServerThread.getSQLServer().getConnectionList();
	}

	/**
	 * 資源の表示を UI スレッドで後から更新し、開きます。
	 */
	public void refreshResourceLazy(final IDBResource resource) {
		final Tree tree = getTree();
		if (tree.isDisposed()) {
			return;
		}
		// Disposal is checked again inside the runnable, because the tree can be disposed between
		// scheduling and running.
		tree.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!tree.isDisposed()) {
					// The recursive refresh relabels the node and reloads its children before the
					// node is expanded.
					refresh(resource, true);
					setExpandedState(resource, true);
				}
			}
		});
	}

	/**
	 * テーブル(又はプロシージャ)の列を取り込み、木を更新します。
	 * 
	 * @param force
	 *            false なら列が既にある場合は取り込みません
	 * @return 引数のテーブル
	 */
	public IDBTable refreshTableColumnsOnTree(IDBTable table, boolean force) {
		// With force false, a table that already has columns is returned untouched; a table with
		// zero columns still triggers a load.
		if (!force && table.getColumns().length > 0) {
			return table;
		}
		ConnectionProperties p = getConnectionPropertiesOf(table);
		if (p == null) {
			return table;
		}
		// ONLY_TABLE aimed at selectionResource limits the request to this one table. The refresh
		// and reveal run right after runNowThisRequest returns, so they show whatever columns it
		// loaded.
		GettingResourceRequest req = new GettingResourceRequest(p);
		req.targetType = GettingResourceRequest.GettingTarget.ONLY_TABLE;
		req.selectionResource = table;
		try {
			SQLServerThread.runNowThisRequest(req);
			refresh(table, true);
			reveal(table);
		} catch (RuntimeException e) {
			fLogger.warn("", e);
		}
		return table;
	}

	public void openConfigDialog() {
		// Passes null when nothing has been selected yet.
		openConfigDialog(fLatestSelectedConnectionProperties);
	}

	/**
	 * 接続の設定ダイアログを開き、変更を保存して木を作り直します。
	 * 
	 * @param selected
	 *            最初に選んでおく接続。null 可
	 */
	public void openConfigDialog(ConnectionProperties selected) {
		ConnectionSettingDialog.openConfig(getTree().getShell(), selected);
	}

	/**
	 * 接続のノード(null なら木全体)を UI スレッドで後から更新します。
	 */
	private void refreshLater(final ConnectionProperties used, final boolean withChildren) {
		final Tree tree = getTree();
		if (tree.isDisposed()) {
			return;
		}
		tree.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (tree.isDisposed()) {
					return;
				}
				// When testFindItem gives null, the connection has no item in the tree (for
				// example a newly added one), so the whole tree is refreshed. withChildren true
				// refreshes its subtree; false only relabels the connection node.
				if (used == null || testFindItem(used) == null) {
					refresh(true);
				} else if (withChildren) {
					refresh(used, true);
				} else {
					update(used, null);
				}
			}
		});
	}

	/**
	 * pChangeType is ignored: every change replaces the input with the bean's connection list and
	 * rebuilds the whole tree.
	 */
	public void changed(PropetiesChangeType pChangeType, final ConnectionSettingBean bean) {
		final Tree tree = getTree();
		if (tree.isDisposed()) {
			return;
		}
		tree.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!tree.isDisposed()) {
					setInput(bean.getConnectionList());
				}
			}
		});
	}

	public void called_pre(Request request, SQLOperationType operation) {
		// Before a request runs, only the connection's own label is updated (withChildren false).
		refreshLater(request.getConnectionProperties(), false);
	}

	/**
	 * Progress callbacks are accepted and ignored.
	 */
	public void beginTask(String taskName, int totalWork) {
	}

	public void subTask(String subTaskName) {
	}

	public void worked(int progressSize) {
	}

	public void called_done(Request request, SQLOperationType type, ConnectionProperties used, Object result) {
		// After a request, the subtree of the connection passed as used is reloaded, which can
		// differ from the request's own connection.
		refreshLater(used, true);
	}

	/**
	 * 接続 → DBRoot → DBRoot の子(最近使用したノードを先頭に)→ … の木。
	 */
	class ResourceContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			// Any input that is not a Collection gives an empty tree.
			return input instanceof Collection ? ((Collection<?>) input).toArray() : new Object[0];
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof ConnectionProperties) {
				DBRoot root = ((ConnectionProperties) parent).getDBRootResource();
				// A connection has at most one child, its DBRoot, and none while the root is null.
				return root == null ? new Object[0] : new Object[] { root };
			}
			if (parent instanceof DBRoot) {
				return ((DBRoot) parent).listArrayResourcesWithMisc();
			}
			if (parent instanceof IDBResource) {
				return ((IDBResource) parent).listArrayResources();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			// The parent of a DBRoot is found by searching the connections for an identity match
			// on the root; the tree needs this to reveal or expand nodes by element.
			if (element instanceof DBRoot) {
				return getConnectionPropertiesOf(element);
			}
			return element instanceof IDBResource ? ((IDBResource) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof ConnectionProperties) {
				return ((ConnectionProperties) element).getDBRootResource() != null;
			}
			// A DBRoot is always reported as expandable, even before it has children; other
			// resources need childrenNum above zero.
			return element instanceof DBRoot || (element instanceof IDBResource && ((IDBResource) element).childrenNum() > 0);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
