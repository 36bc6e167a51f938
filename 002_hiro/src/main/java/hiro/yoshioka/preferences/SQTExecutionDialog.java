package hiro.yoshioka.preferences;

import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * シナリオ(SQL文を ; で区切って並べたファイル)を、選んだ接続で先頭から順に実行するダイアログです。<br>
 * 検索(SELECT/WITH)の結果はシナリオの番号ごとのResultSetViewに出し、失敗した文で止めます。<br>
 * 最後に使ったファイルは設定 LAST_SCENARIO_FILE に残します。
 */
public class SQTExecutionDialog extends TitleAreaDialog {

	static final String KEY = "LAST_SCENARIO_FILE"; //$NON-NLS-1$

	/** 行末の ; で文を区切る */
	static final Pattern DELIMITER = Pattern.compile(";\\s*$", Pattern.MULTILINE); //$NON-NLS-1$

	static final Pattern QUERY = Pattern.compile("^(?i)(select|with)\\b.*", Pattern.DOTALL); //$NON-NLS-1$

	private Text fFile;

	private Combo fConnection;

	public SQTExecutionDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText("Scenario Runner"); //$NON-NLS-1$
		setTitle("Scenario Runner"); //$NON-NLS-1$
		setMessage("Run the SQL statements of a scenario file in order"); //$NON-NLS-1$
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(3, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(c, SWT.NONE).setText("Scenario"); //$NON-NLS-1$
		fFile = new Text(c, SWT.BORDER);
		fFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fFile.setText(PreferenceUtil.getString(KEY));
		Button browse = new Button(c, SWT.PUSH);
		browse.setText("..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.sql", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				String file = dialog.open();
				if (file != null) {
					fFile.setText(file);
				}
			}
		});

		new Label(c, SWT.NONE).setText("Connection"); //$NON-NLS-1$
		fConnection = new Combo(c, SWT.READ_ONLY);
		fConnection.setItems(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings());
		fConnection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ConnectionProperties active = Application.getActiveSQLEditorConnectionProperties();
		if (active != null) {
			fConnection.setText(active.getDisplayString());
		}
		return area;
	}

	/**
	 * @return ファイルの文(空の文は除く)
	 */
	static String[] split(String text) {
		List<String> list = new ArrayList<String>();
		for (String s : DELIMITER.split(text)) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	protected void okPressed() {
		File file = new File(fFile.getText().trim());
		ConnectionProperties p = SQLServerThread.getConnectionProperties(fConnection.getText());
		if (!file.isFile()) {
			setErrorMessage("Select a scenario file"); //$NON-NLS-1$
			return;
		}
		if (p == null || !p.isConnected()) {
			setErrorMessage("Select a connected connection"); //$NON-NLS-1$
			return;
		}
		final String[] statements;
		try {
			statements = split(FileUtil.getText(file, "UTF-8")); //$NON-NLS-1$
		} catch (Exception e) {
			setErrorMessage(e.toString());
			return;
		}
		PreferenceUtil.setString(KEY, file.getAbsolutePath());
		new ScenarioJob(file.getName(), p, statements).schedule();
		super.okPressed();
	}

	/**
	 * 文を一つずつ実行するジョブ
	 */
	static class ScenarioJob extends Job {
		final ConnectionProperties fProperties;
		final String[] fStatements;

		ScenarioJob(String name, ConnectionProperties p, String[] statements) {
			super("Scenario [" + name + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			fProperties = p;
			fStatements = statements;
			setUser(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(getName(), fStatements.length);
			for (int i = 0; i < fStatements.length && !monitor.isCanceled(); i++) {
				boolean query = QUERY.matcher(fStatements[i]).matches();
				final TransactionRequest request = new TransactionRequest(
						query ? SQLOperationType.PREPARED_EXECUTE_QUERY : SQLOperationType.PREPARED_EXECUTE,
						fProperties, fStatements[i]);
				monitor.subTask(fStatements[i]);
				SQLServerThread.runNowThisRequest(request);
				if (request.getException() != null) {
					Application.openErrorDialog(null, String.format("Scenario step %d", i + 1), request.getException()); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				}
				final String title = String.format("Scenario %d", i + 1); //$NON-NLS-1$
				if (query && request.getRdh() != null) {
					Application.exec(new Runnable() {
						public void run() {
							ResultSetView view = Application.showAndCreateRstView(title);
							if (view != null) {
								view.setInput(request);
								view.setPartName(title);
							}
						}
					});
				}
				monitor.worked(1);
			}
			Application.setStatus(getName() + " done"); //$NON-NLS-1$
			return Status.OK_STATUS;
		}
	}
}
