/*
 * Opens a two-column SWT window for sending requests to a configured connection. The first column
 * holds a resource tree with a search box next to a table viewer, and the second holds a panel of
 * buttons. Work goes to SQLServerThread as Request objects. Their listeners build a
 * ResultSetDataHolder and pass it to the viewer through display.asyncExec, which runs the update
 * on the UI thread. Double-clicking a connection node connects, and double-clicking a table opens
 * a SelectTableDialog. The server and the display are disposed once the shell closes.
 */
import hiro.yoshioka.sdh.CDHTableViewer;
import hiro.yoshioka.sdh.CSVRecordDataHolder;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceCompositeMaker;
import hiro.yoshioka.sql.resource.view.DBResourceTreeViewer;
import hiro.yoshioka.sql.resource.view.IDBResourceTreeViewerListener;
import hiro.yoshioka.sql.util.SelectTableDialog;
import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MongoTest {
	Display display;

	/**
	 * Static and assigned in doWork; the request listeners use it, and it is disposed after the
	 * event loop ends.
	 */
	static SQLServerThread server;

	DBResourceTreeViewer treeViewer;

	Text treeSearchText;

	/**
	 * Table viewer that shows every request result; the save and adjust buttons also read from and
	 * write to it.
	 */
	CDHTableViewer v;

	public static void main(String[] args) {
		new MongoTest().doWork();

	}

	/*
	 * ウィンドウの表示
	 */
	private void doWork() {
		server = SQLServerThread.getSQLServer();
		File configDir = new File("config");
		// mkdir returns false when the directory already exists, so the printed value only tells
		// whether it was created now; init runs either way.
		System.out.println("dir=" + configDir.mkdir());

		server.init(configDir);
		display = new Display();
		Shell shell = new Shell(display);
		Composite top = new Composite(shell, SWT.NONE);
		top.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Two columns: the tree/table composite fills the first and grows in both directions, and
		// the button panel takes the second.
		shell.setLayout(new GridLayout(2, false));

		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		final DBResourceCompositeMaker maker = DBResourceCompositeMaker.getInstance(false);
		maker.createControl(top);
		treeViewer = maker.getTreeViewer();
		treeSearchText = maker.getSearchText();
		v = new CDHTableViewer(top);

		// Handles double-clicks by the type of the clicked node. Other node types are ignored, and
		// selection changes do nothing.
		treeViewer.addDBResourceTreeViewerListener(new IDBResourceTreeViewerListener() {

			@Override
			public void fireDoubleClick(ConnectionProperties connectionProperties, Object selection) {
				if (selection instanceof ConnectionProperties) {
					connect(connectionProperties);
				} else if (selection instanceof IDBTable) {
					// The dialog is parented to the currently active shell. Pressing OK only
					// prints a message; nothing is read back from the dialog.
					SelectTableDialog dialog = new SelectTableDialog(connectionProperties, display.getActiveShell(),
							(IDBTable) selection, null);
					if (dialog.open() == Dialog.OK) {
						System.out.println("return o.k.");
					}
				}
			}

			@Override
			public void fireSelectionChanged(ConnectionProperties connectionProperties, Object selection) {
			}
		});

		Composite btnPanel = new Composite(shell, 1024);
		btnPanel.setLayout(new FillLayout(SWT.VERTICAL));

		Button delBtn = new Button(btnPanel, SWT.BORDER);
		delBtn.setText("1. connect");
		// The tree is filled once from the server's connection list, after init has read the
		// config directory; connections are opened by double-clicking a node.
		treeViewer.setInput(server.getConnectionList());

		Button insBtn = new Button(btnPanel, SWT.BORDER);
		insBtn.setText("2. show colletions");
		insBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Targets the connection last selected in the tree. called_done looks that
				// selection up again to read the DBRoot that was fetched.
				final GettingResourceRequest request = new GettingResourceRequest(
						treeViewer.getLatestSelectedConnectionProperties());
				SQLServerThread.putRequest(request);
				request.addListener(treeViewer);//treeviewerで通知がうけとられます。
				request.addListener(new RequestAdaptor() {

					@Override
					public void beginTask(String taskName, int row) {
						System.out.println("begin[" + taskName + "] row=" + row);
					}

					@Override
					public void called_done(Request request, SQLOperationType operation,
							ConnectionProperties properties, Object o) {
						System.out.println("done");
						DBRoot root = SQLServerThread.getSQLServer()
								.getTransactionSQL(treeViewer.getLatestSelectedConnectionProperties()).getRoot();
						System.out.println("root=" + root);
						// Builds a table with the columns DB and Collection. When
						// root.hasChildren() is false, every table of every schema gets its own
						// row; otherwise each schema gets one row with an empty collection. For
						// example, two schemas with hasChildren() true give two rows.
						final ResultSetDataHolder rdh = new ResultSetDataHolder(new String[] { "DB", "Collection" });
						for (IDBSchema schema : root.getSchemas()) {
							if (root.hasChildren() == false) {
								for (IDBTable table : schema.getTableOrViews()) {
									rdh.addRow(new String[] { schema.getName(), table.getName() });
								}
							} else {
								rdh.addRow(new String[] { schema.getName(), "" });
							}
						}
						// The update runs through asyncExec so it happens on the UI thread; rdh is
						// final so the Runnable can capture it.
						display.asyncExec(new Runnable() {

							@Override
							public void run() {
								v.setInputAdjustArea(rdh);
							}
						});
					}
				});
			}
		});
		Button delSave = new Button(btnPanel, SWT.BORDER);
		delSave.setText("save");
		delSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CSVRecordDataHolder rdh = v.getCDH();
				// Writes the viewer's current data to hoge.csv in the working directory, in UTF-8,
				// using CSVUtil's double-quote, tab-separated format constant.
				rdh.saveCSV(new File("hoge.csv"), "Utf-8", CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB, false);
			}
		});
		Button adjustDatum = new Button(btnPanel, SWT.BORDER);
		adjustDatum.setText("adjustDatum");
		adjustDatum.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CSVRecordDataHolder rdh = v.getCDH();
				// Feeds the viewer's own current data back through the datum-based adjustment;
				// adjustArea below does the same with the area-based one.
				v.setInputAdjustDatum(rdh);
			}
		});
		Button adjustArea = new Button(btnPanel, SWT.BORDER);
		adjustArea.setText("adjustArea");
		adjustArea.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CSVRecordDataHolder rdh = v.getCDH();
				v.setInputAdjustArea(rdh);
			}
		});

		adjustDatum.setImage(ImageUtil.getImage("action/82error.gif"));
		adjustArea.setImage(ImageUtil.getImage("action/43go.gif"));

		shell.setSize(800, 480);
		shell.open();
		// SWT event loop: it dispatches events until the shell is disposed and sleeps whenever the
		// queue is empty. Only after that are the server and the display released.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		server.dispose();
		display.dispose();
	}

	private void connect(ConnectionProperties connectionProperties) {
		// The tree viewer is added as a listener before the request is queued. A second listener
		// is added afterwards to show the outcome in the table.
		Request request = new Request(SQLOperationType.CONNECT, connectionProperties);
		request.addListener(treeViewer);
		SQLServerThread.putRequest(request);
		request.addListener(new RequestAdaptor() {
			@Override
			public void called_done(Request request, SQLOperationType operation, ConnectionProperties properties,
					Object o) {
				// Produces one row: the request's result as text, plus the exception's stack
				// trace, or an empty string when getException() is null.
				final ResultSetDataHolder rdh = new ResultSetDataHolder(new String[] { "result", "exceptins" });
				if (request.getException() == null) {
					rdh.addRow(new String[] { String.valueOf(request.result), "" });
				} else {
					rdh.addRow(new String[] { String.valueOf(request.result),
							StringUtil.getStackTraceString(request.getException()) });
				}

				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						v.setInputAdjustArea(rdh);
					}

				});
			}
		});
	}
}
