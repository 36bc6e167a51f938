/*
 * Collects the name, remarks and type-specific options for creating a database, schema or login
 * role, and turns them into a TransactionRequest for the given operation. createDialogArea asks
 * CreateDBResourceHelper which properties apply to the connection's database type and the resource
 * type, builds one widget per property, and records each widget in fControls. okPressed then reads
 * fControls in the same order, validates the values and copies them into the request as extra
 * properties. The request is stored in fRequest only when every check passes, so getRequest
 * returns null until the dialog has been closed with a valid OK.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.sql.util.CreateDBResourceHelper;
import hiro.yoshioka.sql.util.CreateDBResourceHelper.TypedProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * データベース・スキーマ・ログインロールを作る要求を入力するダイアログです。<br>
 * 名前と備考(remarks)のほか、接続の種類ごとの項目(CreateDBResourceHelper)を入力します。
 */
public class ModifyDBResourceDialog extends TitleAreaDialog {

	private final ConnectionProperties fConnectionProperties;

	private final SQLOperationType fOperation;

	private final DBResourceType fResourceType;

	private String fDialogTitle;

	private Text fName;

	private Text fRemarks;

	/**
	 * A LinkedHashMap keeps the properties in the order the helper returned them, so okPressed
	 * reports the first invalid field and adds extra properties in on-screen order.
	 */
	private final Map<TypedProperty, Control> fControls = new LinkedHashMap<TypedProperty, Control>();

	/**
	 * Stays null when the dialog is cancelled or validation fails.
	 */
	private TransactionRequest fRequest;

	public ModifyDBResourceDialog(Shell shell, ConnectionProperties prop, SQLOperationType opType,
			DBResourceTreeSelection selection, DBResourceType dType) {
		super(shell);
		fConnectionProperties = prop;
		fOperation = opType;
		fResourceType = dType;
	}

	public void setDialogTitle(String title) {
		// Must be called before the dialog is opened, because createDialogArea reads fDialogTitle
		// for the shell text and the title area.
		fDialogTitle = title;
	}

	/**
	 * @return OK で閉じた場合の要求(名前は getTitle、項目は extra properties)
	 */
	public Request getRequest() {
		return fRequest;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText(fDialogTitle);
		setTitle(fDialogTitle);
		setMessage(fConnectionProperties.getDisplayString());
		Composite c = new Composite(area, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		fName = createText(c, "Name", SWT.BORDER); //$NON-NLS-1$
		for (TypedProperty property : CreateDBResourceHelper.getCreateProperties(
				fConnectionProperties.getDatabaseType(), fResourceType)) {
			Object def = property.getDefault_value();
			// Boolean properties get an empty label in the first grid column, so the checkbox sits
			// under the text fields in the second column. The box starts checked only when the
			// default is Boolean.TRUE; a default string "true" leaves it unchecked.
			if (property.getType().isBooleanClazz()) {
				new Label(c, SWT.NONE);
				Button check = new Button(c, SWT.CHECK);
				check.setText(property.getType().getTitle());
				check.setSelection(Boolean.TRUE.equals(def));
				fControls.put(property, check);
			} else {
				// Password-type properties are masked, and required properties get " *" after
				// their label, e.g. "Password *".
				int style = property.getType().isPassword() ? SWT.BORDER | SWT.PASSWORD : SWT.BORDER;
				Text text = createText(c, property.getType().getTitle() + (property.isRequired() ? " *" : ""), style); //$NON-NLS-1$ //$NON-NLS-2$
				if (def != null) {
					text.setText(def.toString());
				}
				fControls.put(property, text);
			}
		}
		fRemarks = createText(c, "Remarks", SWT.BORDER); //$NON-NLS-1$
		return area;
	}

	/**
	 * Adds one row to the two-column grid: a label on the left and a text field that fills the
	 * remaining width.
	 */
	private Text createText(Composite c, String label, int style) {
		new Label(c, SWT.NONE).setText(label);
		Text text = new Text(c, style);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	@Override
	protected void okPressed() {
		// The trimmed name is mandatory; on failure the error is shown in the title area and the
		// dialog stays open because super.okPressed is not reached.
		String name = fName.getText().trim();
		if (name.length() == 0) {
			setErrorMessage("Input the name"); //$NON-NLS-1$
			return;
		}
		// No SQL text is passed; the object name travels as the part name and everything else as
		// extra properties.
		TransactionRequest request = new TransactionRequest(fOperation, fConnectionProperties, new String[0]);
		request.setPartName(name);
		for (Map.Entry<TypedProperty, Control> e : fControls.entrySet()) {
			TypedProperty property = e.getKey();
			String value;
			if (e.getValue() instanceof Button) {
				// A checkbox always contributes a value, "true" or "false", so boolean options are
				// sent even when unchanged.
				value = String.valueOf(((Button) e.getValue()).getSelection());
			} else {
				value = ((Text) e.getValue()).getText().trim();
				// A blank optional field is left out of the request entirely rather than being
				// sent as an empty string.
				if (value.length() == 0) {
					if (property.isRequired()) {
						setErrorMessage("Input " + property.getType().getTitle()); //$NON-NLS-1$
						return;
					}
					continue;
				}
				// Integer properties accept digits only, so "42" passes while "-1", "1.5" or
				// "1,000" are rejected.
				if (property.getType().isIntegerClazz() && !value.matches("\\d+")) { //$NON-NLS-1$
					setErrorMessage(property.getType().getTitle() + " must be a number"); //$NON-NLS-1$
					return;
				}
			}
			// Each value is keyed by the name() of its property type, not by its display title.
			request.addExtra_Property(property.getType().name(), value);
		}
		if (fRemarks.getText().trim().length() > 0) {
			// Remarks are added under the fixed key "remarks" and only when not blank.
			request.addExtra_Property("remarks", fRemarks.getText().trim()); //$NON-NLS-1$
		}
		// The request is published before super.okPressed closes the dialog, so callers see it
		// once open returns.
		fRequest = request;
		super.okPressed();
	}
}
