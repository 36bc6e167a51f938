/*
 * Asks for a flashback time in minutes and caps the spinner by the database's undo_retention
 * parameter, read from V$PARAMETER through the connection's transaction SQL. createDialogArea runs
 * that query; on failure it shows an error row and sets okEnable, which createButtonBar then uses
 * to disable OK. The chosen value is kept only when OK is pressed, and getMinuite reads it back.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.gef.action.GEFFlashBackAction;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class RetentionDialog extends Dialog {

	Spinner fSpinner;
	/**
	 * Stays 0 until okPressed stores the spinner value.
	 */
	private int minute;
	/**
	 * Set only when the query fails. JFace builds the dialog area before the button bar, so the
	 * flag is already known in createButtonBar.
	 */
	private boolean okEnable;
	final static String TIME = "SELECT VALUE FROM V$PARAMETER WHERE LOWER(NAME) = 'undo_retention'"; //$NON-NLS-1$
	ConnectionProperties properties;
	public RetentionDialog(final Shell shell, final ConnectionProperties properties) {
		super(shell);
		this.properties  = properties;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		final ScrolledForm root = toolkit.createScrolledForm(parent);
		root.setText("FlashBack Time");
		root.getBody().setLayout(new GridLayout(1, false));

		final Section section = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText("FlashBack Time (MINUTE)");
		section.setDescription("MAXIMUN TIME DEFINED AT SYSTEM PARAMETER, CHANGE BY ALTER STATEMENTE!");
		final Composite inner = toolkit.createComposite(section);
		final GridLayout layout = new GridLayout();
		inner.setLayout(layout);
		layout.numColumns = 3;
		toolkit.createLabel(inner, "Time(minute)");
		toolkit.createLabel(inner, ":");
		fSpinner = new Spinner(inner, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		fSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSpinner.setSelection(10);
		fSpinner.setMinimum(1);


		final ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(properties);
		try {
			final ResultSetDataHolder rdh = sql.executePrepareQuery(TIME, GEFFlashBackAction.EMPTY);
			// undo_retention is in seconds, and integer division gives whole minutes: 900 gives
			// 15, and 1000 gives 16.
			final int max = rdh.getIntData(0, "VALUE").intValue() / 60;
			fSpinner.setMaximum(max);
			// Starts five minutes below the limit when that stays positive: a max of 15 selects
			// 10, while a max of 5 or less selects max itself.
			if(max - 5 > 0){
				fSpinner.setSelection(max - 5);
			}else{
				fSpinner.setSelection(max);
			}
			toolkit.createLabel(inner, "Maxmum Time");
			toolkit.createLabel(inner, ":");
			// %tT prints hours:minutes:seconds of now minus max minutes; for example, 15 minutes
			// back from 10:30:00 shows 10:15:00.
			final String message = "%d  TRANSACTION CAN CANCEL FROM [%tT]";
			final Calendar cal = GregorianCalendar.getInstance();
			final int d = -max;
			cal.add(Calendar.MINUTE, d);
			toolkit.createLabel(inner, String.format(message, max, cal.getTime()), SWT.BORDER);
		} catch (final SQLException e) {
			toolkit.createLabel(inner, "Exception");
			toolkit.createLabel(inner, ":");
			toolkit.createLabel(inner, "Cant Get Value Of [undo_retention] FROM V$PARAMETER, CHANGE USER SYSDBA", SWT.BORDER);
			e.printStackTrace();
			okEnable = true;
		}

		section.setClient(inner);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		return root;
	}
	/**
	 * super creates the OK button, so it can be disabled only after that call.
	 */
	@Override
	protected Control createButtonBar(final Composite parent) {
		final Control c = super.createButtonBar(parent);
		if(okEnable){
			getOKButton().setEnabled(false);
		}
		return c;
	}

	public int getMinuite(){
		return minute;
	}

	/**
	 * Reads the spinner before super.okPressed closes the dialog and disposes its widgets. If a
	 * RuntimeException occurs, it is printed and the dialog stays open.
	 */
	@Override
	protected void okPressed() {
		try {
			minute = fSpinner.getSelection();
			super.okPressed();
		} catch (final RuntimeException e) {
			e.printStackTrace();
		}
	}
}
