/*
 * Shows the connections as a single-selection list whose index i maps to fConnections.get(i),
 * since resetList adds the items in list order. In transaction mode the caller reads the return
 * code and getSelectedConnectionProperties. In config mode openConfig runs the dialog and, on OK,
 * hands the edited list, the SSH definitions and the accumulated change type to the server. Add,
 * clone and delete change only the dialog's list until then, while chosen driver jars are added to
 * the bean's path set at once.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.params.PropetiesChangeType;
import hiro.yoshioka.sql.params.SSHProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 接続の一覧から1つを選ぶダイアログです。
 * <ul>
 * <li>MODE_TRANSACTION: 選んだ接続をコミット(戻り値 500)又はロールバック(600)します。</li>
 * <li>MODE_CONFIG: 接続の定義を追加・編集・複製・削除します(DBConfigDialog)。OK で一覧と SSH 定義を
 * getConnectionList / getSSHProperties で返します。ドライバの jar は「Driver jars...」で加えます。</li>
 * </ul>
 */
public class ConnectionSettingDialog extends Dialog {

	protected static Log fLogger = LogFactory.getLog(ConnectionSettingDialog.class);

	public static final int MODE_CONFIG = 1;

	public static final int MODE_TRANSACTION = 2;

	/** コミットの戻り値 */
	public static final int COMMIT_ID = 500;

	/** ロールバックの戻り値 */
	public static final int ROLLBACK_ID = 600;

	private static final int ADD_ID = 1001, EDIT_ID = 1002, CLONE_ID = 1003, DELETE_ID = 1004, JAR_ID = 1005;

	/**
	 * A copy of the caller's collection, so adding and removing here never changes it; the
	 * ConnectionProperties objects themselves are the same.
	 */
	private final List<ConnectionProperties> fConnections;

	/**
	 * Null means no selection; resetList sets it to null when it is no longer in the list.
	 */
	private ConnectionProperties fSelected;

	private final int fMode;

	/**
	 * Set only in config mode, so it stays null in transaction mode.
	 */
	private Collection<SSHProperties> fSSHProperties;

	/**
	 * Starts as CHANGE; the first add or clone makes it ADD and delete always makes it DELETE,
	 * e.g. add then delete reports DELETE, and delete then add stays DELETE.
	 */
	private PropetiesChangeType fChangeType = PropetiesChangeType.CHANGE;

	private org.eclipse.swt.widgets.List fList;

	public ConnectionSettingDialog(Shell parent, Collection<ConnectionProperties> connections,
			ConnectionProperties selected, int mode) {
		super(parent);
		fConnections = new ArrayList<ConnectionProperties>(connections);
		fSelected = selected;
		fMode = mode;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * 接続の定義のダイアログを開き、OK なら定義を保存して接続の変更を通知します。
	 */
	public static void openConfig(Shell shell, ConnectionProperties selected) {
		SQLServerThread server = SQLServerThread.getSQLServer();
		ConnectionSettingDialog dialog = new ConnectionSettingDialog(shell, server.getConnectionSettingBean()
				.getConnectionList(), selected, MODE_CONFIG);
		// Cancel discards all edits; nothing reaches the server.
		if (dialog.open() != Window.OK) {
			return;
		}
		try {
			server.changeConnectionProperties(dialog.fChangeType, dialog.getConnectionList(),
					dialog.getSSHProperties());
		} catch (IOException e) {
			fLogger.error("", e);
			MessageDialog.openError(shell, "Save connections", e.getMessage());
		}
	}

	public ConnectionProperties getSelectedConnectionProperties() {
		return fSelected;
	}

	public List<ConnectionProperties> getConnectionList() {
		return fConnections;
	}

	public Collection<SSHProperties> getSSHProperties() {
		return fSSHProperties;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fMode == MODE_TRANSACTION ? "Transaction" : "Connections");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(fMode == MODE_CONFIG ? 2 : 1, false));
		Label l = new Label(c, SWT.NONE);
		l.setText(fMode == MODE_TRANSACTION ? "Commit or rollback the connection:" : "Connections:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = fMode == MODE_CONFIG ? 2 : 1;
		l.setLayoutData(gd);

		fList = new org.eclipse.swt.widgets.List(c, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 360;
		gd.heightHint = 200;
		fList.setLayoutData(gd);
		fList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = fList.getSelectionIndex();
				fSelected = i < 0 ? null : fConnections.get(i);
				updateButtons();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double click opens the editor for the selection, in config mode only.
				if (fMode == MODE_CONFIG && fSelected != null) {
					buttonPressed(EDIT_ID);
				}
			}
		});

		if (fMode == MODE_CONFIG) {
			Composite buttons = new Composite(c, SWT.NONE);
			buttons.setLayout(new GridLayout(1, true));
			buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
			createButton(buttons, ADD_ID, "Add...", false);
			createButton(buttons, EDIT_ID, "Edit...", false);
			createButton(buttons, CLONE_ID, "Clone...", false);
			createButton(buttons, DELETE_ID, "Delete", false);
			createButton(buttons, JAR_ID, "Driver jars...", false);
			((GridLayout) buttons.getLayout()).numColumns = 1;
			// SSH definitions are cloned so DBConfigDialog works on copies; if cloning fails an
			// empty list is used.
			try {
				fSSHProperties = SQLServerThread.getSQLServer().getConnectionSettingBean().getCloneSSHSet();
			} catch (CloneNotSupportedException e) {
				fLogger.warn("", e);
				fSSHProperties = new ArrayList<SSHProperties>();
			}
		}
		// Commit and Rollback do not exist yet here, which enable tolerates by skipping missing
		// buttons; createButtonsForButtonBar calls updateButtons again.
		resetList();
		return c;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (fMode == MODE_TRANSACTION) {
			// Commit is the default button in transaction mode; config mode keeps the standard OK
			// and Cancel.
			createButton(parent, COMMIT_ID, "Commit", true);
			createButton(parent, ROLLBACK_ID, "Rollback", false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			super.createButtonsForButtonBar(parent);
		}
		updateButtons();
	}

	private void resetList() {
		fList.removeAll();
		for (ConnectionProperties p : fConnections) {
			fList.add(String.format("%s%s", p.getDisplayString(), p.isConnected() ? " (connected)" : ""));
		}
		// A selection that is gone, e.g. just deleted, is cleared so the buttons that need one
		// disable.
		int i = fConnections.indexOf(fSelected);
		if (i >= 0) {
			fList.select(i);
		} else {
			fSelected = null;
		}
		updateButtons();
	}

	private void enable(int id, boolean enabled) {
		Button b = getButton(id);
		if (b != null) {
			b.setEnabled(enabled);
		}
	}

	private void updateButtons() {
		boolean sel = fSelected != null;
		enable(COMMIT_ID, sel);
		enable(ROLLBACK_ID, sel);
		enable(EDIT_ID, sel);
		enable(CLONE_ID, sel);
		// A connected connection cannot be deleted.
		enable(DELETE_ID, sel && !fSelected.isConnected());
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case COMMIT_ID:
		case ROLLBACK_ID:
			// Commit and rollback close the dialog with 500 or 600 as the result of open().
			setReturnCode(buttonId);
			close();
			return;
		case ADD_ID:
			// Add edits a new ConnectionProperties and clone a copy without the DBRoot; both
			// report ADD.
			edit(new ConnectionProperties(), DBConfigDialog.MODE.ADD, PropetiesChangeType.ADD);
			return;
		case EDIT_ID:
			edit(fSelected, DBConfigDialog.MODE.EDIT, PropetiesChangeType.CHANGE);
			return;
		case CLONE_ID:
			edit((ConnectionProperties) fSelected.cloneWithoutDBRoot(), DBConfigDialog.MODE.CLONE,
					PropetiesChangeType.ADD);
			return;
		case DELETE_ID:
			// Removal happens only after confirmation, and the rebuilt list then clears the
			// selection.
			if (MessageDialog.openConfirm(getShell(), "Delete", "Delete [" + fSelected.getDisplayString() + "] ?")) {
				fConnections.remove(fSelected);
				fChangeType = PropetiesChangeType.DELETE;
				resetList();
			}
			return;
		case JAR_ID:
			// Several jar or zip files can be chosen; each full path joins the filter path and
			// file name and is added to the bean's driver path set right away, whether or not the
			// dialog later ends with OK.
			FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
			fd.setFilterExtensions(new String[] { "*.jar;*.zip", "*.*" });
			if (fd.open() != null) {
				for (String n : fd.getFileNames()) {
					SQLServerThread.getSQLServer().getConnectionSettingBean().getJdbcDriverFilePathSet()
							.add(new File(fd.getFilterPath(), n).getPath());
				}
			}
			return;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * 接続の定義を DBConfigDialog で編集し、OK なら一覧に加えます(編集は同じ定義を書き換えます)。
	 */
	private void edit(ConnectionProperties target, DBConfigDialog.MODE mode, PropetiesChangeType type) {
		ConnectionSettingBean bean = SQLServerThread.getSQLServer().getConnectionSettingBean();
		DBConfigDialog dialog = new DBConfigDialog(getShell(), bean.getJdbcDriverFilePathSet().toArray(new String[0]),
				target, fSSHProperties, mode);
		if (dialog.open() != Window.OK) {
			return;
		}
		// An edited connection is already in the list and is not added twice; new and cloned ones
		// are appended.
		if (!fConnections.contains(dialog.getConnectionProperties())) {
			fConnections.add(dialog.getConnectionProperties());
		}
		// The edited connection becomes the selection, so resetList highlights it.
		fSelected = dialog.getConnectionProperties();
		// Only a change from CHANGE is recorded; an earlier ADD or DELETE is kept.
		if (fChangeType == PropetiesChangeType.CHANGE) {
			fChangeType = type;
		}
		resetList();
	}
}
