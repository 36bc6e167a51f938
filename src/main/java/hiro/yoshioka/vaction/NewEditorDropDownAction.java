/*
 * Creates a new file in the folder named after the extension and opens it in the matching editor:
 * the SQL editor, with the connection's display string, for sql; the schema diagram editor for
 * lst; the default editor for anything else. Until setConnectionProperties supplies a connection,
 * the action is a drop-down whose menu lists each known connection, and pressing the button itself
 * uses the active SQL editor's connection. Once a connection is set, it is a plain push button. In
 * scrap mode the file gets a random name; otherwise a dialog asks for one.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 新しいファイルを作ってエディタ(拡張子 sql/lst など)を開くアクションです。<br>
 * 接続が決まっていない間はドロップダウンで、メニューから接続を選べます。<br>
 * isScrap が true なら使い捨て(s__)のファイルを、false ならファイル名を尋ねてから作ります。
 */
public class NewEditorDropDownAction extends Action implements IMenuCreator {

	private final String fExtension;

	private final boolean fScrap;

	private ConnectionProperties fConnectionProperties;

	private Menu fMenu;

	public NewEditorDropDownAction(String extension, String text, ImageDescriptor image, boolean isScrap) {
		// Actions that are not scrap get "..." because they open a name dialog first; the tooltip
		// keeps the plain text and also titles that dialog.
		super(isScrap ? text : text + "...", image); //$NON-NLS-1$
		fExtension = extension;
		fScrap = isScrap;
		setToolTipText(text);
	}

	public void setConnectionProperties(ConnectionProperties connectionProperties) {
		fConnectionProperties = connectionProperties;
	}

	@Override
	public int getStyle() {
		// The style and the menu creator both depend on whether a connection has been set.
		return fConnectionProperties == null ? AS_DROP_DOWN_MENU : AS_PUSH_BUTTON;
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return fConnectionProperties == null ? this : null;
	}

	/**
	 * 接続が未定ならアクティブなSQLエディタの接続で開きます。
	 */
	@Override
	public void run() {
		ConnectionProperties p = fConnectionProperties;
		if (p == null) {
			// This can still be null when no SQL editor is active; open passes the null on to the
			// editor it opens.
			p = Application.getActiveSQLEditorConnectionProperties();
		}
		open(p);
	}

	void open(ConnectionProperties p) {
		IFolder folder = ResourceMarker.getFolder(null, fExtension);
		IFile file;
		if (fScrap) {
			file = ResourceMarker.createRandomFile(folder, fExtension);
		} else {
			final IFolder dir = folder;
			InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), getToolTipText(),
					"Input File Name", "", new IInputValidator() { //$NON-NLS-1$ //$NON-NLS-2$
						public String isValid(String text) {
							// Blank names are rejected, and so is a name whose file already exists
							// in the folder; the name is trimmed both here and when the file is
							// created, so the check and the creation use the same name.
							if (text.trim().length() == 0) {
								return "Name must not null"; //$NON-NLS-1$
							}
							if (dir.getFile(text.trim() + "." + fExtension).exists()) { //$NON-NLS-1$
								return "Already exists same file"; //$NON-NLS-1$
							}
							return null;
						}
					});
			if (dialog.open() != Window.OK) {
				return;
			}
			file = ResourceMarker.createFile(folder, dialog.getValue().trim() + "." + fExtension); //$NON-NLS-1$
		}
		// The extension also names the folder, so comparing it with sqlFolder and lstFolder
		// chooses the editor.
		if (ResourceMarker.sqlFolder.equals(fExtension)) {
			Application.openNewSQLEditor(file, p == null ? null : p.getDisplayString());
		} else if (ResourceMarker.lstFolder.equals(fExtension)) {
			Application.openNewSchemaDiagramEditor(file, p);
		} else {
			Application.openNewEditor(file);
		}
	}

	public Menu getMenu(Control parent) {
		// Any previous menu is disposed first, so each request builds a fresh list that shows each
		// connection's current state.
		dispose();
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	public Menu getMenu(Menu parent) {
		dispose();
		fMenu = new Menu(parent);
		fillMenu(fMenu);
		return fMenu;
	}

	/**
	 * 接続ごとに一つの項目を作ります。
	 */
	private void fillMenu(Menu menu) {
		// Each item's icon shows whether its connection is connected now; the final p lets the
		// listener open the file with that connection.
		for (final ConnectionProperties p : SQLServerThread.getSQLServer().getConnectionList()) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(p.getDisplayString());
			item.setImage(ImageUtil.getImage(p.isConnected() ? "action/32connect.gif" : "action/33disconnect.gif")); //$NON-NLS-1$ //$NON-NLS-2$
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					open(p);
				}
			});
		}
	}

	public void dispose() {
		// Repeat calls do no harm: a menu that is absent or already disposed is skipped, and the
		// field is cleared either way.
		if (fMenu != null && !fMenu.isDisposed()) {
			fMenu.dispose();
		}
		fMenu = null;
	}
}
