/*
 * Runs a YAML SQL test file from a dialog. okPressed checks the chosen file, parses it into an
 * Entry, looks up the connection named by its setup, remembers the file in the preferences and
 * schedules a ScenarioJob. The job calls runEntry, which connects if needed and runs each case
 * through runCase, either one after another or on parallel threads. Each case yields one result
 * row, and a final total row follows. The collected ResultSetDataHolder2 is shown in a result view
 * named after the test's title.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.ast.sql.oracle.util.WolfParserUtil;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.yaml.bean.Case;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.sql.yaml.bean.ExecuteTimingType;
import hiro.yoshioka.sql.yaml.bean.ResultExpect;
import hiro.yoshioka.sql.yaml.bean.TestPatternType;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;
import hiro.yoshioka.yaml.dom.YamlParser;

import java.io.File;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * YAMLテスト(YamlTestWizardが yaml/&lt;題名&gt;.yaml に書くEntry)を実行するダイアログです。<br>
 * setupの接続(use_con_disp)で、ケースを実行の時機(順に/同時に)に従って実行し、ケースごとに結果の期待
 * (Result validation)、又は実行時間と全体の制限時間(Performance measurement)で合否を出します。合否、
 * 見つかった値、時間はテストの題名の結果ビューに出します。<br>
 * 最後に使ったファイルは設定 LAST_SCENARIO_FILE に残します。
 */
public class SQTExecutionDialog extends TitleAreaDialog {

	/**
	 * Preference key holding the absolute path of the last file that was run successfully.
	 */
	static final String KEY = "LAST_SCENARIO_FILE"; //$NON-NLS-1$

	/** 結果ビューの列 */
	static final String[] RESULT_KEYS = { "CASE", "RESULT", "FOUND", "EXPECTED", "TIME_MS" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * PASSED and FAILED are written into the RESULT column, and runEntry counts PASSED to compute
	 * the total.
	 */
	static final String PASSED = "OK"; //$NON-NLS-1$

	static final String FAILED = "NG"; //$NON-NLS-1$

	private Text fFile;

	public SQTExecutionDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText("Scenario Runner"); //$NON-NLS-1$
		setTitle("Scenario Runner"); //$NON-NLS-1$
		setMessage("Run the cases of a YAML SQL test on the connection of its setup"); //$NON-NLS-1$
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(3, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(c, SWT.NONE).setText("YAML test"); //$NON-NLS-1$
		fFile = new Text(c, SWT.BORDER);
		fFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The field starts with the last file run, taken from the preference under KEY.
		fFile.setText(PreferenceUtil.getString(KEY));
		Button browse = new Button(c, SWT.PUSH);
		browse.setText("..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.yaml;*.yml", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
				// The file chooser opens in the workspace's YAML folder.
				dialog.setFilterPath(ResourceMarker.getFolder(null, ResourceMarker.yamlFolder).getLocation().toOSString());
				String file = dialog.open();
				if (file != null) {
					fFile.setText(file);
				}
			}
		});
		return area;
	}

	@Override
	protected void okPressed() {
		File file = new File(fFile.getText().trim());
		// isFile is false for a blank path, a missing file and a directory, so all three give the
		// same message.
		if (!file.isFile()) {
			setErrorMessage("Select a YAML test file"); //$NON-NLS-1$
			return;
		}
		Entry entry;
		try {
			entry = YamlParser.parseByType(FileUtil.getText(file, "UTF-8"), "UTF-8", Entry.class); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			setErrorMessage("Not a YAML test: " + e.getMessage()); //$NON-NLS-1$
			return;
		}
		// A null Entry (e.g. an empty document) is treated like an unknown connection name and
		// gets the same error.
		ConnectionProperties p = entry == null ? null : SQLServerThread.getConnectionProperties(entry.getSetup().getUse_con_disp());
		if (p == null) {
			setErrorMessage("No connection named by the setup (use_con_disp)"); //$NON-NLS-1$
			return;
		}
		// The path is remembered only after the file parsed and its connection was found.
		PreferenceUtil.setString(KEY, file.getAbsolutePath());
		// The cases run in a background job, so the dialog closes at once without waiting for
		// results.
		new ScenarioJob(file.getName(), entry, p).schedule();
		super.okPressed();
	}

	/**
	 * setupの接続で(未接続なら接続してから)全ケースを実行の時機に従って実行する。
	 * 
	 * @return ケースごと(RESULT_KEYSの列)と最後に全体の行。全体の合否は全ケースの合格と、性能測定なら
	 *         全体の時間が制限時間以内であること
	 * @throws IllegalStateException
	 *             接続できない場合
	 */
	static ResultSetDataHolder2 runEntry(final Entry entry, final ConnectionProperties p) {
		// Connects synchronously before running any case. If the connection still fails, an
		// IllegalStateException carries the connect request's exception as its cause, and
		// ScenarioJob shows that cause.
		if (!p.isConnected()) {
			Request connect = new Request(SQLOperationType.CONNECT, p);
			SQLServerThread.runNowThisRequest(connect);
			if (!p.isConnected()) {
				throw new IllegalStateException("Cannot connect " + p.getDisplayString(), connect.getException()); //$NON-NLS-1$
			}
		}
		final Case[] cases = entry.getCases();
		// Each case writes only its own slot rows[n], so parallel threads never share an element
		// and the row order always follows the case order.
		final String[][] rows = new String[cases.length][];
		Thread[] threads = new Thread[cases.length];
		long time = System.currentTimeMillis();
		for (int i = 0; i < cases.length; i++) {
			final int n = i;
			threads[i] = new Thread(new Runnable() {
				public void run() {
					rows[n] = runCase(entry, cases[n], p);
				}
			});
			// In Parallel timing every case thread is started. Otherwise run() executes the case
			// on the current thread, so the cases run strictly in file order.
			if (entry.getExecuteTimingType() == ExecuteTimingType.Parallel) {
				threads[i].start();
			} else {
				threads[i].run();
			}
		}
		// join returns at once for threads that were never started, so this loop only waits in
		// Parallel mode. An interrupt restores the flag and moves on to the next thread.
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Elapsed wall-clock time for all cases: roughly the sum of the case times when run in
		// order, or roughly the slowest case when run in parallel.
		time = System.currentTimeMillis() - time;
		ResultSetDataHolder2 rdh = new ResultSetDataHolder2(RESULT_KEYS, null, p.getDatabaseType());
		int passed = 0;
		for (String[] row : rows) {
			rdh.addRow(row);
			// Only rows whose RESULT column is OK count as passed.
			passed += PASSED.equals(row[1]) ? 1 : 0;
		}
		boolean performance = entry.testPattern == TestPatternType.Performance;
		// For example, 3 of 3 passed with a Performance limit of 1000 and a total time of 1200
		// gives NG, while a Result validation test passes on 3 of 3 regardless of time.
		boolean ok = passed == cases.length && (!performance || time <= entry.totalTimeLimit);
		// The total row reuses the five columns: "(total)", the overall verdict, "n/m passed", the
		// limit (Performance only) and the total milliseconds.
		rdh.addRow(new String[] { "(total)", ok ? PASSED : FAILED, String.format("%d/%d passed", passed, cases.length), //$NON-NLS-1$ //$NON-NLS-2$
				performance ? "<= " + entry.totalTimeLimit : "", String.valueOf(time) }); //$NON-NLS-1$ //$NON-NLS-2$
		rdh.setWrapTime(time);
		return rdh;
	}

	/**
	 * @return 1ケースの行(題名、合否、見つかった値、期待、時間)。失敗した文は見つかった値にエラーを出す
	 */
	static String[] runCase(Entry entry, Case caze, ConnectionProperties p) {
		String sql = caze.getSqlStatement().trim();
		// WolfParserUtil decides from the SQL text whether the statement is a query, which selects
		// PREPARED_EXECUTE_QUERY; any other statement uses PREPARED_EXECUTE.
		TransactionRequest request = new TransactionRequest(new WolfParserUtil(sql).doQuery() ? SQLOperationType.PREPARED_EXECUTE_QUERY
				: SQLOperationType.PREPARED_EXECUTE, p, sql);
		// Only the request itself is timed, not the parsing done above.
		long time = System.currentTimeMillis();
		SQLServerThread.runNowThisRequest(request);
		time = System.currentTimeMillis() - time;
		// A row starts as passed with empty FOUND and EXPECTED; the checks below can only turn it
		// to NG.
		String[] row = { caze.getTitle(), PASSED, "", "", String.valueOf(time) }; //$NON-NLS-1$ //$NON-NLS-2$
		// No result holder counts as a failure. FOUND shows the request's exception message, or
		// "no result" when there is none.
		if (request.getRdh() == null) {
			row[1] = FAILED;
			row[2] = request.getException() == null ? "no result" : request.getException().getMessage(); //$NON-NLS-1$
		} else if (entry.testPattern == TestPatternType.Performance) {
			// Performance tests report the returned row count as FOUND and judge by elapsed time.
			row[2] = request.getRdh().getRowCount() + " rows"; //$NON-NLS-1$
			row[3] = "<= " + entry.totalTimeLimit; //$NON-NLS-1$
			row[1] = time <= entry.totalTimeLimit ? PASSED : FAILED;
		} else {
			// A case without result_expects has nothing to check, so it passes whenever the
			// statement returned a result.
			for (ResultExpect expect : caze.result_expects == null ? new ResultExpect[0] : caze.result_expects) {
				// Expectations whose validator type is None are skipped and appear neither in
				// FOUND nor in EXPECTED.
				if (expect.getResultSetValidatorType().isNone()) {
					continue;
				}
				String found = expect.find(request.getRdh());
				// FOUND and EXPECTED collect one comma-separated entry per checked expectation,
				// e.g. FOUND "5, abc". Every expectation is listed even after an earlier one
				// failed.
				row[2] += (row[2].length() > 0 ? ", " : "") + found; //$NON-NLS-1$ //$NON-NLS-2$
				row[3] += String.format("%s%s %s %s", row[3].length() > 0 ? ", " : "", expect.getResultSetValidatorType().getMessage(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						expect.getOperatorType().getTypeString(), expect.getValue());
				// Any single failing comparison makes the whole case NG.
				if (!expect.getOperatorType().test(found, expect.getValue())) {
					row[1] = FAILED;
				}
			}
		}
		return row;
	}

	/**
	 * YAMLテストを実行し、結果をテストの題名の結果ビューに出すジョブ
	 */
	static class ScenarioJob extends Job {
		final Entry fEntry;
		final ConnectionProperties fProperties;

		ScenarioJob(String name, Entry entry, ConnectionProperties p) {
			super("Scenario [" + name + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			fEntry = entry;
			fProperties = p;
			// Marked as a user job, so the workbench shows its progress to the user.
			setUser(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
			final ResultSetDataHolder2 rdh;
			try {
				rdh = runEntry(fEntry, fProperties);
			} catch (IllegalStateException e) {
				Application.openErrorDialog(null, getName(), e.getCause() == null ? e : e.getCause());
				return Status.CANCEL_STATUS;
			}
			final String title = String.format("Scenario %s", fEntry.title); //$NON-NLS-1$
			// The view update is handed to Application.exec as a Runnable instead of touching the
			// view from the job thread.
			Application.exec(new Runnable() {
				public void run() {
					ResultSetView view = Application.showAndCreateRstView(title);
					// If no view could be shown, the results are dropped, but the job still
					// reports done.
					if (view != null) {
						view.setInput(rdh, fProperties);
						view.setPartName(title);
					}
				}
			});
			Application.setStatus(getName() + " done"); //$NON-NLS-1$
			return Status.OK_STATUS;
		}
	}
}
