/*
 * Runs a JFace wizard that gathers sample rows for a table and then one column-format page per
 * column. The first constructor builds a ColumnGenerateFormat for each column, and addPages turns
 * these into a choice page, a sampling page and one ColumnDefPage each. The second constructor
 * shows only a ColumnDefPage for the given format. The choice page either loads saved rows from a
 * file or sets the database-select flag, and getNextPage uses that flag to make the sampling page
 * run a query or reuse the loaded rows. The rows live in the shared rdh field, which the sampling
 * page pushes to every following ColumnDefPage.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.formatter.ColumnGenerateFormat;
import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * CustomizedRDHからの呼び出しの場合は、
 * 一覧表を表示するページは実行しない
 */
public class RDHCustomizedWizard extends Wizard {

	/**
	 * Sample rows shared by the pages. A successful file load or database query sets them, and
	 * they are reset to null when a query cannot run or fails.
	 */
	public ResultSetDataHolder2 rdh;

	private ChoiceRowsPage choiceRowsPage;
	TableDefPage tableDefPage;
	ColumnDefPage columnDefPage;

	/**
	 * One format per table column, in column order, filled only by the first constructor. In the
	 * single-page mode it stays empty, so getFormats then returns an empty array.
	 */
	List<ColumnGenerateFormat> list = new ArrayList<ColumnGenerateFormat>();
	private DBTableValue tbl;
	/**
	 * True only for the single-format constructor, where addPages adds nothing but one
	 * ColumnDefPage.
	 */
	private boolean pageOneFlg;
	/**
	 * Set by the choice page when its table-selection radio is on. It decides whether the sampling
	 * page queries the database or reuses rows read from a file, and whether the row spinner is
	 * enabled.
	 */
	boolean doTableSelectFlg;
	private int colIdx;
	public ColumnGenerateFormat fColumnGenerateFormat;

	private ConnectionProperties connectionProperties;

	public RDHCustomizedWizard(DBTableValue tbl,ConnectionProperties props) {
		connectionProperties = props;

		this.setNeedsProgressMonitor(true);
		this.tbl = tbl;
		this.pageOneFlg = false;
		this.doTableSelectFlg = false;
		DBColumnValue[] columns = tbl.getColumns();
		for (int i = 0; i < columns.length; i++) {
			ColumnGenerateFormat data = new ColumnGenerateFormat(columns[i]);;
			list.add(data);
		}
	}

	public RDHCustomizedWizard(DBTableValue tbl,
			ColumnGenerateFormat columnGenerateFormat) {

		this.doTableSelectFlg = false;
		this.setNeedsProgressMonitor(true);
		this.tbl = tbl;
		fColumnGenerateFormat = columnGenerateFormat;
		this.pageOneFlg = true;
	}

	public ColumnGenerateFormat[] getFormats() {
		return list.toArray(new ColumnGenerateFormat[list.size()]);
	}

	@Override
	public boolean performFinish() {
		// Finishing does no extra work; the formats given to the column pages stay reachable
		// through getFormats.
		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Only the step into the sampling page is intercepted. Any error is printed, and
		// navigation still moves to the page that super returned.
		IWizardPage nextPage = super.getNextPage(page);
		try {
			if (nextPage instanceof TableDefPage) {
				TableDefPage npage = (TableDefPage) nextPage;
				// With a database select the rows are fetched now, using the spinner count;
				// otherwise rows already read from a file are shown again.
				if (this.doTableSelectFlg) {
					// DBに接続する
					npage.resetRdh();
				} else {
					npage.resetPages();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nextPage;
	}

	@Override
	public void addPages() {
		try {
			// Order matters here. TableDefPage.resetPages casts every page after the sampling page
			// to ColumnDefPage, so only column pages may follow it.
			if (!pageOneFlg) {
				choiceRowsPage = new ChoiceRowsPage(tbl);
				this.addPage(choiceRowsPage);
				tableDefPage = new TableDefPage(tbl);
				this.addPage(tableDefPage);
				for (int i = 0; i < list.size(); ++i) {
					columnDefPage = new ColumnDefPage(list.get(i));
					this.addPage(columnDefPage);
				}
			} else {
				columnDefPage = new ColumnDefPage(this.fColumnGenerateFormat );
				this.addPage(columnDefPage);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	class ChoiceRowsPage extends WizardPage implements SelectionListener {

		private static final String MSG_TITLE = "Choice ResultSetData";
		private static final String MSG_WELCOME_MESSAGE = "Which one?";
		private static final String MSG_USING_RST = "Using file";
		private static final String MSG_OPEN_FILE = "Open...";
		private static final String MSG_SELECTION_RST = "Selection table";
		private static final String MSG_DISCONNECED   = "_[Now Disconnected on DB]";
		private DBTableValue tbl;

		private Button btSelect;

		private org.eclipse.swt.widgets.Button btFile;

		RDHTableViewer table;

		private org.eclipse.swt.widgets.Button btOpenFile;

		protected ChoiceRowsPage(DBTableValue tbl) {
			super(MSG_TITLE);
			this.tbl = tbl;
			this.setMessage(MSG_WELCOME_MESSAGE);
		}

		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NULL);
			c.setLayout(new GridLayout(2, false));
			btFile= new Button(c, SWT.RADIO);
			btFile.setText(MSG_USING_RST);
			btFile.addSelectionListener(this);
			btOpenFile = new Button(c, SWT.PUSH);
			btOpenFile.setText(MSG_OPEN_FILE);
			btOpenFile.addSelectionListener(this);
			btSelect = new Button(c, SWT.RADIO);
			btSelect.addSelectionListener(this);
			// Without a live connection the table-selection radio is disabled and its label gets
			// the disconnected suffix, leaving only the file route.
			if(connectionProperties==null || !connectionProperties.isConnected()){
				btSelect.setEnabled(false);
				btSelect.setText( MSG_SELECTION_RST+ MSG_DISCONNECED);
			}else{
				btSelect.setText( MSG_SELECTION_RST);
			}
			this.setControl(c);


		}

		public void widgetDefaultSelected(SelectionEvent e) {

		}

		/**
		 * Runs for both radios and for the Open push button. Each event first resets the flag and
		 * the page completion, so the page ends complete only when the table-selection radio is on
		 * or a file has just been read and matched.
		 */
		public void widgetSelected(SelectionEvent e) {
			btOpenFile.setEnabled(this.btFile.getSelection());
			RDHCustomizedWizard wiz = (RDHCustomizedWizard) this.getWizard();
			wiz.doTableSelectFlg = false;
			setPageComplete(false);
			if(this.btSelect.getSelection()){
				wiz.doTableSelectFlg = true;
				setPageComplete(true);
			}
			Button bt = (Button) e.widget;
			if(bt.getText().equals(MSG_OPEN_FILE)){
				FileDialog openDialog = new FileDialog(ChoiceRowsPage.this.getShell(),SWT.OPEN);
				// The dialog starts in the folder named by ResourceMarker.rstFolder, uses that
				// same name as the extension filter, and offers all files as a second filter.
				IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.rstFolder);
				openDialog.setFilterPath(ResourceMarker.cnvFile(folder).getAbsolutePath());
				openDialog.setFilterExtensions(
						new String[]{"*."+ResourceMarker.rstFolder,"*.*"});
				String filePath = openDialog.open();
				setErrorMessage(null);

				if(!StringUtil.isEmpty(filePath)){
					// FileOpen
					ResultSetDataHolder2 rdh=
						(ResultSetDataHolder2)PreferenceUtil.readObject(
								new File(filePath));
					if(rdh==null){
						// 読めない
						setErrorMessage("Read Error ["+filePath+"]");
						setPageComplete(false);
						return ;
					}
					// Table names are compared ignoring case, so a file saved for "emp" is
					// accepted for table "EMP".
					if(!tbl.getName().equalsIgnoreCase(rdh.getTableNameE())){
						// テーブルが違う
						setErrorMessage("Different Table ["+
								tbl.getName()+"/"+rdh.getTableNameE()+"]");
						setPageComplete(false);
						return ;
					}
					DBColumnValue[] columns = tbl.getColumns();
					String[] keys = rdh.getKey();
					// The key array holds one leading entry before the column names, so keys[i+1]
					// pairs with column i. A table with 3 columns needs 4 keys, and the names must
					// match in order, ignoring case.
					if(columns.length!=keys.length-1){
						// カラム数が違う
						setErrorMessage("Different column count ["+
								columns.length+"/"+(keys.length-1)+"]");
						setPageComplete(false);
						return ;
					}
					for(int i=0;i<columns.length;i++){
						if(!columns[i].getName().equalsIgnoreCase(keys[i+1])){
							// カラムが違う
							setErrorMessage("Different column ["+
									columns[i].getName()+"/"+keys[i+1]+"]");
							setPageComplete(false);
							return ;
						}
					}
					// Only a fully matching file is stored. Open stays disabled until a radio
					// event re-enables it while the file radio is selected.
					wiz.rdh = rdh;
					btOpenFile.setEnabled(false);
					this.setMessage("Read Complete...");
					setPageComplete(true);
				}
			}
		}

	}

	class TableDefPage extends WizardPage{

		private org.eclipse.swt.widgets.Spinner fSpinner;
		private DBTableValue tbl;
		RDHTableViewer table;

		protected TableDefPage(DBTableValue tbl) {
			super(Messages.getString("RDHCustomizedWizard.SamplingRecords")); //$NON-NLS-1$
			this.tbl = tbl;
			this.setTitle(Messages.getString("RDHCustomizedWizard.SamplingRecords")); //$NON-NLS-1$
			this.setMessage(Messages.getString("RDHCustomizedWizard.HowManyRecords")); //$NON-NLS-1$
		}

		/**
		 * Pushes the current rows into the viewer and into every following column page. It does
		 * nothing while no rows are held.
		 */
		void resetPages() {
			RDHCustomizedWizard wiz = (RDHCustomizedWizard) this.getWizard();

			if(wiz.rdh==null){
				return ;
			}
			if(this.table!=null){
				this.table.setInputAdjustDatum(wiz.rdh );
			}
			// The row count only matters for a database select, so the spinner is disabled when
			// the rows came from a file.
			fSpinner.setEnabled(wiz.doTableSelectFlg);
			if(wiz.rdh.getRowCount()!=0){
				IWizardPage nextPage = wiz.getNextPage(this);
				while(nextPage!= null){
					ColumnDefPage nextPage2 = (ColumnDefPage)nextPage;
					nextPage2.refreshTable(true);
					nextPage = nextPage2.getNextPage();
				}
			}else {
				this.setErrorMessage(Messages.getString("RDHCustomizedWizard.ErrorNoRecord")); //$NON-NLS-1$
			}


		}



		/**
		 * Replaces the shared rows with a fresh SELECT_ALL of the table, capped at the spinner
		 * value (5 rows by default), then refreshes the pages.
		 */
		void resetRdh(){
			RDHCustomizedWizard wiz = (RDHCustomizedWizard) this.getWizard();
			// Without a connection the rows are dropped and the page is marked incomplete, so the
			// wizard cannot go on with stale rows.
			if(connectionProperties==null || !connectionProperties.isConnected()){
				wiz.rdh = null;
				this.setErrorMessage(Messages.getString("RDHCustomizedWizard.ClosingDBConnection")); //$NON-NLS-1$
				setPageComplete(false);
				return ;
			}else{
				try {
					SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties);
					TransactionRequest request = new TransactionRequest(
							SQLOperationType.SELECT_ALL,
							connectionProperties,
							tbl);
					request.setMaxRownum(fSpinner.getSelection());
					request.execute();

					wiz.rdh = request.getRdh();
					this.setErrorMessage(null);
					this.setPageComplete(true);
					resetPages();

				} catch (Throwable e) {
					wiz.rdh = null;
					this.setPageComplete(false);
					this.setErrorMessage(
							Messages.getString("RDHCustomizedWizard.7") //$NON-NLS-1$
							+e.getLocalizedMessage()+
							Messages.getString("RDHCustomizedWizard.8") //$NON-NLS-1$
							);
					e.printStackTrace();
				}
			}


		}


		public void createControl(Composite parent) {
			RDHCustomizedWizard wizard = (RDHCustomizedWizard) this.getWizard();
			Composite c = new Composite(parent, SWT.NULL);
			c.setLayout(new GridLayout(2, false));

			Label l = new Label(c, SWT.NONE);
			l.setText(Messages.getString("RDHCustomizedWizard.SelectionRecordsLabel")); //$NON-NLS-1$
			this.fSpinner = new org.eclipse.swt.widgets.Spinner(c, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fSpinner.setLayoutData(gd);
			// Starts at 5 rows and allows 1 to 100, in steps of 1 and pages of 5, with no
			// decimals.
			fSpinner.setValues(5, 1, 100, 0, 1, 5);
			// Each change of the count runs a new query through resetRdh. Clicking up from 5 to 8
			// therefore runs three queries.
			fSpinner.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					resetRdh();
				}
			});


			this.table = new RDHTableViewer(c);

			this.table.getTable().setHeaderVisible(true);
			gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			table.getTable().setLayoutData(gd);
			this.setControl(c);

		}

		private void updateStatus(String message) {
			this.setErrorMessage(message);
		}

	}
}
