/*
 * Builds a dialog that copies the selected schemas, tables and views from one connection to
 * another connected one. Choosing a target connection refills one combo per source schema with the
 * target's schema names. validate() keeps the Execute button disabled until a target and every
 * schema mapping are chosen. Pressing Execute copies the checkbox options, the schema mapping and
 * the selected tables into a MirroringRequest. mirroring() then runs that request on a background
 * thread, and its listener posts progress and the final result back to the UI thread through
 * Display.asyncExec.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.MirroringRequest.SQL_TYPES_CONVERT_MODE;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 選択したスキーマ・テーブルを、接続中の別の接続へ複製(ミラーリング)するダイアログです。複製先の接続と
 * スキーマの対応、削除・型の読み替えの指定から MirroringRequest を作り、mirroring() で実行します。
 */
public class DefaultMirroringDialog extends TitleAreaDialog {

	protected Log fLogger = LogFactory.getLog(getClass());

	/**
	 * Button id for Execute. validate() finds the button by this id, and buttonPressed() passes
	 * every other id to the normal dialog handling.
	 */
	private static final int BTN_ID_EXECUTE = 5600;

	/**
	 * Placeholder kept at index 0 of each schema combo. validate() compares a combo's text with
	 * it, so a mapping still showing this text counts as unset.
	 */
	private static final String DEF_SELECT_TARGET_SCHEMA = "-- select target schema --";

	final ConnectionProperties originalConnectionProperties;

	private final DBResourceTreeSelection fSelection;

	/**
	 * Stays null until a real connection is picked. The placeholder item has no data attached, so
	 * picking it again sets this back to null.
	 */
	private ConnectionProperties targetConnectionProperties;

	/**
	 * Maps each source schema name to its target combo, in the order the rows were built.
	 * validate() walks this order to report the first unset schema.
	 */
	private final Map<String, Combo> fSchemaMapping = new LinkedHashMap<String, Combo>();

	private Button btDropTable, btDropSchema, btCascade, btRichText, btBooleanToChar;

	/**
	 * The bar and the label are both null when showProgressSection() returns false, and the
	 * progress runnable checks for that before touching either.
	 */
	private ProgressBar progressBar;

	private Label taskLabel;

	/**
	 * Built anew on each Execute press and shared with the background thread started by
	 * mirroring().
	 */
	protected MirroringRequest mirroring_request;

	public DefaultMirroringDialog(Shell parentShell, ConnectionProperties connectionProperties,
			DBResourceTreeSelection selection) {
		super(parentShell);
		originalConnectionProperties = connectionProperties;
		fSelection = selection;
		// Shell style must be set before the shell exists, so it is added here rather than in
		// create().
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** false なら進捗の表示を作りません。 */
	protected boolean showProgressSection() {
		return true;
	}

	@Override
	public void create() {
		super.create();
		// validate() needs the button bar, which super.create() builds. Calling it here disables
		// Execute from the start, because no target is set yet.
		validate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText("Mirroring Dialog");
		setTitle("Mirroring from " + originalConnectionProperties.getDisplayString());
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(c, SWT.NONE).setText("Target connection:");
		final Combo target = new Combo(c, SWT.READ_ONLY);
		target.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		target.add("-- select connection --");
		// Offers only connections that are currently connected, and never the source itself. Each
		// item's display string is also the key under which its ConnectionProperties is stored as
		// combo data.
		for (ConnectionProperties p : SQLServerThread.getSQLServer().getConnectionSettingBean()
				.getConnectedConnectionSet()) {
			if (!p.equals(originalConnectionProperties)) {
				target.add(p.getDisplayString());
				target.setData(p.getDisplayString(), p);
			}
		}
		// Index 0 is the placeholder, so the dialog starts with no target chosen.
		target.select(0);
		target.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Looks the connection up by the selected text. The placeholder text has no data,
				// so it yields null.
				targetConnectionProperties = (ConnectionProperties) target.getData(target.getText());
				resetTargetSchemas();
			}
		});

		// Builds one label and combo row for each schema in the selection. Each combo holds only
		// the placeholder until a target connection is chosen.
		for (IDBSchema schema : fSelection.getSchemaSet(true)) {
			new Label(c, SWT.NONE).setText(schema.getName() + " -> ");
			Combo combo = new Combo(c, SWT.READ_ONLY);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			combo.add(DEF_SELECT_TARGET_SCHEMA);
			combo.select(0);
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					validate();
				}
			});
			fSchemaMapping.put(schema.getName(), combo);
		}

		Group opt = new Group(c, SWT.NONE);
		opt.setText("Options");
		opt.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		opt.setLayoutData(gd);
		btDropTable = check(opt, "Drop the table on the target if it exists");
		btDropSchema = check(opt, "Drop the schema on the target if it exists");
		btCascade = check(opt, "Drop with CASCADE");
		btRichText = check(opt, "Convert Domino rich text to HTML");
		btBooleanToChar = check(opt, "Boolean to CHAR(1) (default NUMBER(1))");

		// Subclasses that return false get neither a progress bar nor a task label. The listener
		// in mirroring() then skips every progress update.
		if (showProgressSection()) {
			progressBar = new ProgressBar(c, SWT.SMOOTH);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			progressBar.setLayoutData(gd);
			taskLabel = new Label(c, SWT.NONE);
			taskLabel.setLayoutData(gd);
		}
		return area;
	}

	private static Button check(Composite parent, String text) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(text);
		return b;
	}

	/**
	 * Clears every mapping combo back to the placeholder. If a target is set, it lists the
	 * target's schemas and preselects a name equal to the source schema, ignoring case; for
	 * example, source scott preselects target SCOTT. Each match moves the selection, so if several
	 * names match, the last one wins. With no target, every combo keeps only the placeholder. The
	 * method ends with validate() so the button state follows the new choices.
	 */
	private void resetTargetSchemas() {
		ITransactionSQL sql = targetConnectionProperties == null ? null : SQLServerThread.getSQLServer()
				.getTransactionSQL(targetConnectionProperties);
		for (Map.Entry<String, Combo> e : fSchemaMapping.entrySet()) {
			Combo combo = e.getValue();
			combo.removeAll();
			combo.add(DEF_SELECT_TARGET_SCHEMA);
			combo.select(0);
			if (sql == null) {
				continue;
			}
			for (String name : sql.getSchemas()) {
				combo.add(name);
				if (name.equalsIgnoreCase(e.getKey())) {
					combo.select(combo.getItemCount() - 1);
				}
			}
		}
		validate();
	}

	/**
	 * Shows the first problem found in the title area, or clears it with null. Execute is enabled
	 * only when there is no problem. getButton returns null before the button bar exists, hence
	 * the check.
	 */
	private void validate() {
		String message = null;
		if (targetConnectionProperties == null) {
			message = "Set target Connection.";
		} else {
			for (Map.Entry<String, Combo> e : fSchemaMapping.entrySet()) {
				// With no schemas in the selection this loop finds nothing, and only the target
				// connection is required.
				if (e.getValue().getText().equals(DEF_SELECT_TARGET_SCHEMA)) {
					message = "Schema Mapping is nothing. [" + e.getKey() + "]";
					break;
				}
			}
		}
		setErrorMessage(message);
		Button b = getButton(BTN_ID_EXECUTE);
		if (b != null) {
			b.setEnabled(message == null);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BTN_ID_EXECUTE, "Execute Mirroring", false);
		// Cancel is the default button, so pressing Enter does not start a run.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Any other id, such as Cancel, gets the normal handling, which closes the dialog.
		if (buttonId != BTN_ID_EXECUTE) {
			super.buttonPressed(buttonId);
			return;
		}
		mirroring_request = new MirroringRequest(originalConnectionProperties, targetConnectionProperties);
		mirroring_request.dropTable = btDropTable.getSelection();
		mirroring_request.dropSchema = btDropSchema.getSelection();
		mirroring_request.cascade = btCascade.getSelection();
		mirroring_request.richTextConvertHtml = btRichText.getSelection();
		// Exactly one boolean conversion mode is added: CHAR when the box is checked, NUMBER
		// otherwise.
		mirroring_request.getSqlTypesConvertSet().add(
				btBooleanToChar.getSelection() ? SQL_TYPES_CONVERT_MODE.BOOLEAN_TO_CHAR
						: SQL_TYPES_CONVERT_MODE.BOOLEAN_TO_NUMBER);
		for (Map.Entry<String, Combo> e : fSchemaMapping.entrySet()) {
			// Each source schema maps to the text its combo shows. validate() has ensured this is
			// not the placeholder, since Execute is only enabled then.
			mirroring_request.putSchemaMapping(e.getKey(), e.getValue().getText());
		}
		for (IDBTable table : fSelection.getTableAndViewSet(true)) {
			// Each table or view is registered under its parent schema's name, together with the
			// flag from isTable().
			mirroring_request.putMirroringTable(table.getParent().getName(), table.getName(), table.isTable());
		}
		mirroring();
	}

	/**
	 * 要求を別スレッドで実行し、進捗を表示します。終わると結果を知らせます。
	 */
	protected void mirroring() {
		// Disabled first so a second press cannot start another run while this one is going.
		getButton(BTN_ID_EXECUTE).setEnabled(false);
		// Captured here on the UI thread. The listener callbacks arrive on the worker thread and
		// must reach the widgets through this Display.
		final Display display = getShell().getDisplay();
		mirroring_request.addListener(new RequestAdaptor() {
			@Override
			public void beginTask(final String taskName, final int totalWork) {
				// A worked value of -1 is ignored, because a non-null task takes the reset branch
				// in show().
				show(taskName, totalWork, -1);
			}

			@Override
			public void worked(final int i) {
				show(null, -1, i);
			}

			// Posts the update asynchronously. A non-null task starts a new phase: it sets the
			// label and resets the bar, with a maximum of at least 1. A null task adds worked to
			// the current position. For example, beginTask("copy", 0) gives a maximum of 1, and
			// worked(1) then fills the bar.
			private void show(final String task, final int total, final int worked) {
				display.asyncExec(new Runnable() {
					public void run() {
						// By the time this runs, the dialog may already be closed, or the bar may
						// never have been created.
						if (progressBar == null || progressBar.isDisposed()) {
							return;
						}
						if (task != null) {
							taskLabel.setText(task);
							progressBar.setMaximum(Math.max(1, total));
							progressBar.setSelection(0);
						} else {
							progressBar.setSelection(progressBar.getSelection() + worked);
						}
					}
				});
			}

			@Override
			public void called_done(final Request request, SQLOperationType operation,
					ConnectionProperties properties, Object o) {
				// Shows either success or the exception's text, then closes the dialog, all on the
				// UI thread.
				display.asyncExec(new Runnable() {
					public void run() {
						Shell shell = getShell();
						if (request.getException() == null) {
							MessageDialog.openInformation(shell, "Mirroring", "Mirroring done.");
						} else {
							MessageDialog.openError(shell, "Mirroring", String.valueOf(request.getException()));
						}
						close();
					}
				});
			}
		});
		// Runs the request off the UI thread so the dialog keeps repainting and the progress
		// updates can show.
		new Thread(new Runnable() {
			public void run() {
				mirroring_request.execute();
			}
		}, "Mirroring").start();
	}
}
