/*
 * Shows one row per table column, with a show checkbox, a condition field and a sort combo. Any
 * change calls generate(), which rebuilds the statement text and the bind conditions, the Mongo
 * query, fields and sort, and the search string, all from scratch. Select and Select for update
 * call execute(). It reads the values from the last generate(), chooses the Mongo, Domino or plain
 * TransactionRequest by database type, queues the request on SQLServerThread and closes. Rows are
 * matched to columns by index, so the three widget lists follow getColumns() order.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.engine.DominoTransactionRequest;
import hiro.yoshioka.sql.engine.MongoTransactionRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

/**
 * テーブル・ビューのレコード選択ダイアログです。列毎に表示するか・条件の値・並び順を選ぶと、SELECT 文
 * (MongoDB では検索条件、Domino では検索式)を組み立てて表示します。条件の値はバインド値になり、% を
 * 含む値は LIKE で比べます。「Select」「Select for update」で要求を実行します。
 */
public class SelectTableDialog extends TitleAreaDialog {

	protected Log fLogger = LogFactory.getLog(getClass());

	/**
	 * Handled in buttonPressed(); any other id falls through to the dialog's own handling.
	 */
	private static final int SELECT_ID = 700, SELECT_FOR_UPDATE_ID = 701;

	/**
	 * Sort choices for every column; index 0, the empty string, means the column is not sorted.
	 */
	private static final String[] ORDERS = { "", "ASC", "DESC" };

	protected final ConnectionProperties connectionProperties;

	protected final IDBTable fIDBTable;

	private final IRequestListener fListener;

	protected Text sqlText;

	protected String sqlStatementString;

	protected Combo fScriptSelection;

	protected Button btMakeBlob;

	protected Spinner fMaxRowsFromDB;

	protected Button unidUsingButton;

	/** 条件(列名→値)、入力した列の順 */
	protected Map<String, BindObject> fCondMap = new LinkedHashMap<String, BindObject>();

	/** 表示する列。全列なら空 */
	protected List<String> selectColumnList = new ArrayList<String>();

	/**
	 * Rebuilt by each generate() and read by execute(). Only the Mongo request uses this and the
	 * next two fields, and only the Domino request uses the search string.
	 */
	protected DBObject queryUsesedToSearch;

	/**
	 * Null when every column is checked, which means all fields are returned.
	 */
	protected DBObject returnFields;

	/**
	 * Null when no column has a sort order.
	 */
	protected DBObject orderBy;

	protected String dominoSearchQuery;

	/**
	 * Parallel to getColumns(): entry i here, in fCondTexts and in fOrderCombos belongs to column
	 * i.
	 */
	private final List<Button> fSelectButtons = new ArrayList<Button>();

	private final List<Text> fCondTexts = new ArrayList<Text>();

	private final List<Combo> fOrderCombos = new ArrayList<Combo>();

	/**
	 * @param listener
	 *            実行した要求に加えるリスナー。null 可
	 */
	public SelectTableDialog(ConnectionProperties connectionProperties, Shell parent, IDBTable dbTable,
			IRequestListener listener) {
		super(parent);
		this.connectionProperties = connectionProperties;
		fIDBTable = dbTable;
		fListener = listener;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected boolean isMongo() {
		return connectionProperties.getDatabaseType() == DatabaseType.MONGO;
	}

	protected boolean isDomino() {
		return connectionProperties.getDatabaseType().isDomino();
	}

	public String getSqlStatementString() {
		return sqlStatementString;
	}

	/** スクリプト(インターセプター)の選択肢を設定します。 */
	protected void createScriptItems() {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText("Record selection dialog");
		setTitle(fIDBTable.getNameWithComment());
		setMessage("Check the columns, input the conditions and the order.");

		ScrolledComposite sc = new ScrolledComposite(area, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sc.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite cols = new Composite(sc, SWT.NONE);
		cols.setLayout(new GridLayout(4, false));
		// Both listeners only rebuild, and generate() reads every widget, so any single change is
		// reflected in full.
		ModifyListener regenerate = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				generate();
			}
		};
		SelectionAdapter regenerateSel = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				generate();
			}
		};
		for (IDBColumn col : fIDBTable.getColumns()) {
			Button b = new Button(cols, SWT.CHECK);
			b.setText(col.getName());
			// Every column starts checked, which generate() turns into SELECT *.
			b.setSelection(true);
			b.addSelectionListener(regenerateSel);
			fSelectButtons.add(b);
			new Label(cols, SWT.NONE).setText(StringUtil.nvl(col.getDataTypeString()) + " " + StringUtil.nvl(col.getComment()));
			Text t = new Text(cols, SWT.BORDER);
			t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			t.addModifyListener(regenerate);
			fCondTexts.add(t);
			Combo o = new Combo(cols, SWT.READ_ONLY);
			o.setItems(ORDERS);
			o.select(0);
			o.addSelectionListener(regenerateSel);
			fOrderCombos.add(o);
		}
		sc.setContent(cols);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// The minimum size is set after all rows exist, so a long column list scrolls instead of
		// being squeezed.
		sc.setMinSize(cols.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Composite opt = new Composite(area, SWT.NONE);
		opt.setLayout(new GridLayout(6, false));
		opt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(opt, SWT.NONE).setText("Max rows:");
		fMaxRowsFromDB = new Spinner(opt, SWT.BORDER);
		// Starts at 1000, with a range of 0 to Integer.MAX_VALUE, no decimal digits, a step of 100
		// and a page step of 1000.
		fMaxRowsFromDB.setValues(1000, 0, Integer.MAX_VALUE, 0, 100, 1000);
		btMakeBlob = new Button(opt, SWT.CHECK);
		btMakeBlob.setText("Read BLOB");
		unidUsingButton = new Button(opt, SWT.CHECK);
		unidUsingButton.setText("UNID (one per line)");
		// The checkbox is created for every connection but visible only when isDomino() is true.
		unidUsingButton.setVisible(isDomino());
		new Label(opt, SWT.NONE).setText("Interceptor:");
		fScriptSelection = new Combo(opt, SWT.READ_ONLY);
		createScriptItems();
		fScriptSelection.addSelectionListener(regenerateSel);

		sqlText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 90;
		sqlText.setLayoutData(gd);
		// Runs once sqlText and fScriptSelection exist, because generate() writes to the first and
		// reads from the second.
		generate();
		return area;
	}

	/**
	 * 選択から文・条件・並び順を組み立て、文の欄に表示します。
	 */
	protected void generate() {
		DatabaseType type = connectionProperties.getDatabaseType();
		IDBColumn[] columns = fIDBTable.getColumns();
		// Fresh collections each time, so a condition whose text was cleared disappears from the
		// binds.
		fCondMap = new LinkedHashMap<String, BindObject>();
		selectColumnList = new ArrayList<String>();
		List<String> orders = new ArrayList<String>();
		BasicDBObject query = new BasicDBObject(), fields = new BasicDBObject(), order = new BasicDBObject();
		StringBuilder where = new StringBuilder(), domino = new StringBuilder();
		boolean all = true;
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i].getName();
			String quoted = type.getQuotedColumnName(name, null);
			// A checked column is added to the list. A single unchecked column sets all to false,
			// which replaces * with an explicit column list.
			if (fSelectButtons.get(i).getSelection()) {
				selectColumnList.add(name);
				fields.put(name, 1);
			} else {
				all = false;
			}
			String value = fCondTexts.get(i).getText();
			// Empty text means no condition for this column. A value containing % compares with
			// LIKE ?, any other with = ?. For example, NAME 'A%' and ID '7' give WHERE NAME LIKE ?
			// AND ID = ?, with each name quoted as the type requires and the binds in that order.
			if (value.length() > 0) {
				fCondMap.put(name, new BindObject(value, columns[i].getDataType()));
				query.put(name, value);
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(quoted)
						.append(value.contains("%") ? " LIKE ?" : " = ?");
				// The search string joins terms with & and escapes double quotes with a backslash;
				// for example, the value a"b becomes NAME = "a\"b".
				domino.append(domino.length() == 0 ? "" : " & ").append(name).append(" = \"")
						.append(value.replace("\"", "\\\"")).append("\"");
			}
			String o = fOrderCombos.get(i).getText();
			if (o.length() > 0) {
				orders.add(quoted + " " + o);
				// ASC becomes 1 and DESC becomes -1 in the sort document.
				order.put(name, "ASC".equals(o) ? 1 : -1);
			}
		}
		if (all) {
			// With every column checked the list is emptied, since an empty list stands for all
			// columns.
			selectColumnList.clear();
		}
		queryUsesedToSearch = query;
		returnFields = all ? null : fields;
		orderBy = order.isEmpty() ? null : order;
		dominoSearchQuery = domino.toString();

		StringBuilder buf = new StringBuilder();
		// Index -1 means no script is chosen, and then no interceptor line is written.
		if (fScriptSelection.getSelectionIndex() >= 0) {
			buf.append("-- @interceptor ").append(fScriptSelection.getText()).append('\n');
		}
		if (isMongo()) {
			// Produces parent.table.find(query) and appends the field document only when some
			// column is unchecked. The sort call is appended only when some column is sorted.
			buf.append(String.format("%s.%s.find(%s%s)%s", fIDBTable.getParent().getName(), fIDBTable.getName(), query,
					all ? "" : ", " + fields, orderBy == null ? "" : ".sort(" + order + ")"));
		} else {
			// A table without a parent gets no schema prefix.
			String schema = fIDBTable.getParent() == null ? "" : fIDBTable.getParent().getName();
			String table = fIDBTable.getName();
			// Only the table name is quoted here; column names are quoted through
			// getQuotedColumnName.
			if (type.needsTableNameQuote()) {
				table = "\"" + table + "\"";
			}
			buf.append("SELECT ");
			buf.append(all ? "*" : StringUtil.join(quotedList(type), ", "));
			buf.append(" FROM ").append(StringUtil.isEmpty(schema) ? "" : schema + ".").append(table);
			buf.append(where);
			if (!orders.isEmpty()) {
				buf.append(" ORDER BY ").append(StringUtil.join(orders, ", "));
			}
		}
		sqlText.setText(buf.toString());
	}

	private List<String> quotedList(DatabaseType type) {
		List<String> ret = new ArrayList<String>();
		for (String s : selectColumnList) {
			ret.add(type.getQuotedColumnName(s, null));
		}
		return ret;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, SELECT_ID, "Select", true);
		// Updatable selection is offered only when the connection is neither Mongo nor Domino.
		createButton(parent, SELECT_FOR_UPDATE_ID, "Select for update", false).setEnabled(!isMongo() && !isDomino());
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == SELECT_ID || buttonId == SELECT_FOR_UPDATE_ID) {
			// OK is set before execute() closes the dialog, so open() returns OK for both select
			// buttons.
			setReturnCode(OK);
			execute(buttonId == SELECT_FOR_UPDATE_ID);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * 組み立てた文で検索の要求を実行し、ダイアログを閉じます。
	 * 
	 * @param upd
	 *            更新用に検索するなら true
	 */
	protected void execute(boolean upd) {
		// Uses the statement field as it stands, which may have been edited after generate(). The
		// conditions, query and search values still come from the last generate().
		sqlStatementString = sqlText.getText();
		TransactionRequest req;
		if (isMongo()) {
			MongoTransactionRequest mreq = new MongoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY,
					connectionProperties, fIDBTable);
			mreq.setQueryUsesedToSearch(queryUsesedToSearch);
			mreq.setReturnFields(returnFields);
			mreq.setOrderBy(orderBy);
			mreq.addSqlStatement(sqlStatementString);
			req = mreq;
		} else if (isDomino()) {
			if (unidUsingButton.getSelection()) {
				req = new DominoTransactionRequest(SQLOperationType.UNID_EXECUTE_QUERY, connectionProperties,
						sqlStatementString.split("\r\n|\r|\n"));
				req.setTable(fIDBTable);
			} else {
				req = new DominoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, connectionProperties,
						fIDBTable);
			}
			((DominoTransactionRequest) req).setDominoSearchQuery(dominoSearchQuery);
			// The shown text is added as the statement in both Domino cases, alongside the search
			// string.
			req.addSqlStatement(sqlStatementString);
		} else {
			req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, connectionProperties,
					sqlStatementString, fCondMap.isEmpty() ? null : fCondMap.values().toArray(), fIDBTable);
		}
		// Conditions are also added by column name, for every request type.
		for (Map.Entry<String, BindObject> e : fCondMap.entrySet()) {
			req.addWhereCondition(e.getKey(), e.getValue());
		}
		req.makeBlob = btMakeBlob.getSelection();
		req.requestForUpdatable = upd;
		req.setSelectColumnList(selectColumnList);
		req.setMaxRownum(fMaxRowsFromDB.getSelection());
		if (fListener != null) {
			req.addListener(fListener);
		}
		// The request is queued, and the dialog closes without waiting. The result reaches the
		// caller only through fListener.
		SQLServerThread.putRequest(req);
		close();
	}
}
