/*
 * Imports one or more CSV files into database tables through a background job, started from an
 * explorer-view action. run shows a file chooser and then a preview dialog. The preview's checkbox
 * and config button change the shared doTruncate and csvConfig fields. Only after OK does run
 * build the job from those fields, firstName and the view's selected connection. The job's done
 * callback passes a PopUp to Application.exec to report success or failure. Enabling follows the
 * selected connection: selectionChanged and the connect/disconnect callbacks registered in init
 * all call update, which enables the action only when a connected connection is selected.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog;
import hiro.yoshioka.job.ImportTableFromCSVJob;
import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ImportTableAction implements IViewActionDelegate, SqlBasicListener {
	private ExplorerView fView;
	
	/**
	 * CSV Config
	 */
	private CSVConfigDialog.MyCsvConfig csvConfig = new CSVConfigDialog.MyCsvConfig(CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB);
	
	
	/**
	 * TRUNCATE?
	 */
	boolean doTruncate = true;

	/**
	 * first line has names?
	 */
	boolean firstName = true;
	
	/**
	 * init
	 */
	public void init(IViewPart view) {
		// The cast requires the action to be contributed to an ExplorerView. Registering as a
		// listener is what later triggers connected and disconnected, and through them update.
		this.fView = (ExplorerView) view;
		SQLServerThread.getSQLServer().addConnectionListner(this);//自分をConnectionListenerに追加
	}

	/**
	 * キックされるよ
	 */
	public void run(IAction action) {
		try {			
			FileDialog dialog = new FileDialog(org.eclipse.swt.widgets.Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.MULTI);
			String[] ext = new String[1];
			ext[0] = "*.csv";
			dialog.setFilterExtensions(ext);
			
			IFolder folder= ResourceMarker.getFolder(null,ResourceMarker.csvFolder);

			// The chooser starts in the CSV resource folder, converted to a filesystem path so the
			// native dialog can open it.
			dialog.setFilterPath(ResourceMarker.cnvFile(folder).getAbsolutePath());//select folder
			dialog.setText("CHOOSE IMPORT FILES <TABLE_NAME>.csv....");

			if (null == dialog.open()) return;//cancelled
			
			//取り込みファイルを探す
			String dir=dialog.getFilterPath(); 
			// getFileNames returns bare names relative to getFilterPath, so each one is joined
			// with that directory to get a full File.
			String[] files = dialog.getFileNames();
			File[] inputFiles = new File[files.length];
			for(int i=0;i<inputFiles.length;i++){
				inputFiles[i]=new File(dir,files[i]);
			}
			MyDialog md=new MyDialog(Display.getCurrent().getActiveShell(),inputFiles);//イメージプレビュー
			// Cancelling here still keeps any truncate or CSV config change made in the preview,
			// because those are written straight into this action's fields.
			if (md.open() == Dialog.CANCEL) return;//cancelled
			
			/**
			 * kick job!
			 */
			ImportTableFromCSVJob job = new ImportTableFromCSVJob(inputFiles, csvConfig, doTruncate, firstName);
			// The connection is read from the view at the moment OK is pressed, not when the
			// action was enabled.
			job.setConnectionProperties(fView.getSelectedConnectionProperties());
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// The job's result status decides whether PopUp shows an information dialog or
					// an error dialog.
					Application.exec(new PopUp(event.getResult().isOK()));
				}
			});
			job.setUser(true);//show ui
			job.schedule();

		} catch (RuntimeException re) {
			// Runtime failures while preparing the dialogs or the job are only printed, so nothing
			// is shown to the user.
			re.printStackTrace();
		}
	}

	/**
	 * 
	 * CSVインポートの事前チェックイメージ
	 *
	 */
	public class MyDialog extends Dialog  {
		File[] selectedFiles;
		CTabFolder tabFolder;
		/**
		 * Index of the tab the user last picked. -1 means none yet; refreshTables falls back to
		 * the first tab when the value is out of range.
		 */
		int latestSelection = -1;
		public MyDialog(Shell parent,File[] files) {
			super(parent);
			selectedFiles = files;
		}

		protected Point getInitialSize() {
			return new Point(680, 350);
		}
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("CSV Import Image");
		}
	
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);

			CLabel label = new CLabel(composite, SWT.NONE);
			label.setText("SHOW 30 ROWS FROM FIRST");
			label.setBackground(new Color[] {
					Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE), Display.getCurrent().getSystemColor(SWT.COLOR_BLUE),
					Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) }, new int[] { 50, 100 });
			label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			
			Composite up = new Composite(composite, SWT.NONE);
			// Four columns put the truncate label, its checkbox, the config label and the Set up
			// button in one row.
			up.setLayout(new GridLayout(4, false));
			
			Label l = new Label(up, SWT.NONE);
			l.setText("May i TRUNCATE TABLE before INSERT?");

			final Button truncButton = new Button(up, SWT.CHECK);
			// Starts from the current doTruncate value.
			truncButton.setSelection(doTruncate);
			// Writes the outer doTruncate directly, so the choice survives a later cancel and
			// carries into the next run.
			truncButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					doTruncate = truncButton.getSelection();
				}			
			});
			
			//Button
			Label l2 = new Label(up, SWT.NONE);
			l2.setText("CSV Confing");

			Button cfgButton = new Button(up, SWT.PUSH);
			cfgButton.setText("Set up");
			cfgButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The config dialog starts from the current csvConfig. Only on OK is the field
					// replaced and every preview re-parsed with the new settings.
					CSVConfigDialog cDialog = new CSVConfigDialog(MyDialog.this.getShell(),csvConfig);
					if(cDialog.open()!=Dialog.OK)return;
					//OKなら取得
					csvConfig = cDialog.getConfig();
					
					//再描画
					refreshTables();
				}			
			});

			up.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.H_SCROLL);
			tabFolder.setSimple(false);
			
			tabFolder.setSelectionBackground(new Color[] {
				Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND),Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT)},new int[]{90},true);
			tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

			//選択中のタブを記憶
			tabFolder.setFocus();
			// Remembering the selected index lets refreshTables reselect the same tab after it
			// rebuilds all tabs.
			tabFolder.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					latestSelection = tabFolder.getSelectionIndex();
				}			
			});
			
			refreshTables();
			return composite;
		}
		
		
		/**
		 * Rebuilds every tab from scratch. It disposes the old tabs with their tables, then
		 * re-reads each file with the current csvConfig. A file that fails to read or parse is
		 * only printed, and its tab, created before parsing, stays with a name but no table.
		 */
		private void refreshTables(){
			CTabItem[]  items = tabFolder.getItems();
			for(CTabItem item:items){
				if(item.getControl()!=null)item.getControl().dispose();
				item.dispose();				
				item=null;
			}				
			
			for(int i=0;i<selectedFiles.length;i++){
				try{
				final CTabItem tabItem1 = new CTabItem(tabFolder, SWT.NONE);
				tabItem1.setText(selectedFiles[i].getName());
				String[][] datum = CSVUtil.split(selectedFiles[i],csvConfig.getEncoding(),csvConfig);
				RDHTableViewer table =   new RDHTableViewer(tabFolder);
				ResultSetDataHolder rdh = new ResultSetDataHolder(datum[0]);
			
				// 先頭30行だけ表示
				for(int ii=1;(ii<31 &&ii<datum.length); ii++){
					rdh.addRow(datum[ii]);
				}
			
				table.setInputAdjustDatum(rdh);
				table.getTable().setHeaderVisible(true);
				tabItem1.setControl(table.getTable());
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			
			if(tabFolder.getItemCount()>0){					
				// Falls back to the first tab when nothing was picked yet (-1) or the index is
				// past the end, for example 3 with only 3 tabs.
				if(latestSelection<0||tabFolder.getItemCount()<=latestSelection) latestSelection =0;
				tabFolder.setSelection(latestSelection);
			}
		
			
		}
		
	}
	
	/**
	 * Wraps update so the connection callbacks can run it through Application.exec.
	 */
	class MyUpdate implements Runnable{
		public void run() {
			update();
		}	
	}
	
	/**
	 * Carries the job outcome to the dialog shown after the import ends.
	 */
	class PopUp implements Runnable{

		boolean result;
		public PopUp(boolean result) {
			super();
			this.result = result;
		}
		public void run() {
			if(result){
				MessageDialog.openInformation(
					fView.getTreeViewer().getTree().getShell(),
					"done CSV Import",
					"Job completed successfully");
			}else{
				MessageDialog.openError(
					fView.getTreeViewer().getTree().getShell(),
					"done CSV Import",
					"Job did not complete successfully");
			}
		}
	
	}
	/*-------------------------------------------------------------------
	 * Action Methods
	 */
	IAction fAction;

	/**
	 * Keeps the action so later connection events can re-evaluate it. Until the first call fAction
	 * is null, and update does nothing.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fAction = action;
		update();
	}

	private void update() {
		// CONNECTIONを選択している場合のみアクティブ
		if (fAction != null) {
			ConnectionProperties p = this.fView.getSelectedConnectionProperties();
			if (p != null && p.isConnected()) {
				fAction.setEnabled(true);//connected時だけにする。
			}else{
				fAction.setEnabled(false);
			}
		}
	}
	
	/**
	 * Connecting or disconnecting may change whether the selected connection is connected, so
	 * enablement is recomputed.
	 */
	public void connected() {
		Application.exec(new MyUpdate());
	}

	public void disconnected() {
		Application.exec(new MyUpdate());
	}

}
