/*
 * Property section that edits a table's WHERE and ORDER BY text and its AS COMMENT and DISTINCT
 * flags, or the WHERE text of a common-condition box. refresh loads the widgets from the first
 * selected model and offers that table's column names as completions. The two listeners write each
 * edit back into all selected models.
 */
package hiro.yoshioka.gef.tabbedview;

import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.ui.util.MySubjectControlContentAssistant;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * WHERESection
 * 
 */
public class ConditionSection extends AbsBaseSection {

	MySubjectControlContentAssistant assistant;
	MySubjectControlContentAssistant assistant2;

	private Text whereText; 
	private Text orderByText; 
	private Button btDistinct;
	private Button btComment;

	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		try {
			// Composite Layoutの設定
			GridData layoutData = (GridData) parent.getLayoutData();
			// The parent's layout data is set to fill and grab spare space, so the section
			// stretches with the property sheet.
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.verticalAlignment = SWT.FILL;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;

			super.createControls(parent, aTabbedPropertySheetPage);
			// The grid has four columns. Each text field spans three, so a label and its field
			// fill one row, while the two label-and-checkbox pairs share a single row. Both text
			// fields reuse the same GridData.
			GridLayout gl = new GridLayout(4, false);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;

			// 親コンポジットを作成する
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(gl);

			new CLabel(composite, SWT.NONE).setText("WHERE:");
			whereText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			whereText.setLayoutData(gd);
			assistant = new MySubjectControlContentAssistant(whereText);

			new CLabel(composite, SWT.NONE).setText("ORDER BY:");
			orderByText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			orderByText.setLayoutData(gd);
			assistant2 = new MySubjectControlContentAssistant(orderByText);

			new CLabel(composite, SWT.NONE).setText("AS COMMENT:");
			btComment = new Button(composite, SWT.CHECK);

			new CLabel(composite, SWT.NONE).setText("DISTINCT:");
			btDistinct = new Button(composite, SWT.CHECK);
			

			// Loads the current selection into the new widgets and attaches the listeners.
			refresh();
		} catch (Exception e) {
			fLogger.error(e);
		}
	}

	/**
	 * CommonConditionModelかどうか調べるだけ。
	 * 一つでも含まれている場合にはtrue。
	 * 
	 * @return
	 */
	public boolean hasCommonCondition(){
		if (models != null && models.length > 0) {
			for(int i = 0; i< models.length; i++){
				if  (models[i] instanceof CommonConditionModel) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	
	public void refresh() {
		// 現在選択中のSchemaDiagramのDatabaseTypeを取得する
		DatabaseType db_type = Application.getActiveSchemaDiagramDatabaseType();
		whereText.removeModifyListener(listener);
		orderByText.removeModifyListener(listener);
		// With no models the widgets keep their previous values, but the listener and locking
		// steps below still run.
		if (models != null && models.length > 0) {
			// Only the first selected model supplies the shown values, even when several are
			// selected.
			if (models[0] instanceof Table) {
				Table tbl = (Table) models[0];
				// Setting the text here runs before the listeners are added again below. So
				// loading values does not write back into the models.
				whereText.setText(tbl.getConditionValue());
				orderByText.setText(tbl.getOrderByValue());
				
				btComment.setSelection(tbl.isAs_comment());
				btDistinct.setSelection(tbl.isExecute_distinct());

				//ここでcolumnのオートコンプリート処理を追加
				ArrayList<Column> columns = tbl.getColumns();
				String[] cols = new String[columns.size()];
				for (int i = 0; i < cols.length; i++) {
					// A column whose name the database type says needs quoting is offered in
					// double quotes; for example, a name col becomes "col" in the proposal list.
					if (db_type.needsColumnNameQuote(columns.get(i).getColumn().getName())) {
						cols[i] = String.format("\"%s\"", columns.get(i).getColumn().getName());
					} else {
						cols[i] = columns.get(i).getColumn().getName();
					}
				}
				if (cols != null) {
					assistant.setProposalStrings(cols);
					assistant2.setProposalStrings(cols);
				}
			} else if (models[0] instanceof CommonConditionModel){
				CommonConditionModel model = (CommonConditionModel) models[0];
				assistant.setProposalStrings(StringUtil.EMPTY_STRING_ARRAY);
				assistant2.setProposalStrings(StringUtil.EMPTY_STRING_ARRAY);
				whereText.setText("");
				orderByText.setText("");
			} else {
				assistant.setProposalStrings(StringUtil.EMPTY_STRING_ARRAY);
				assistant2.setProposalStrings(StringUtil.EMPTY_STRING_ARRAY);
				whereText.setText("");
				orderByText.setText("");
			}
		}

		// Removing before adding keeps exactly one registration of each listener per widget,
		// however often refresh is called.
		whereText.removeModifyListener(listener);
		orderByText.removeModifyListener(listener);
		btComment.removeSelectionListener(selListener);
		btDistinct.removeSelectionListener(selListener);
		
		whereText.addModifyListener(listener);
		orderByText.addModifyListener(listener);
		btComment.addSelectionListener(selListener);
		btDistinct.addSelectionListener(selListener);
	
	
		// WHERE stays editable for a common condition, but ORDER BY and both flags apply only to
		// tables, so they are locked if any selected model is a common condition.
		if (hasCommonCondition()) {
			orderByText.setEditable(false);
			btComment.setEnabled(false);
			btDistinct.setEnabled(false);
		} else {
			orderByText.setEditable(true);
			btComment.setEnabled(true);
			btDistinct.setEnabled(true);
		}
	}

	private ModifyListener listener = new ModifyListener() {

		public void modifyText(ModifyEvent e) {

			// For a Table, the field that fired decides whether the condition or the order-by
			// value is set. A common condition always takes the WHERE text, whichever field
			// changed.
			for (int i = 0; i < models.length; i++) {
				if (models[i] instanceof Table) {
					if (e.widget.equals(whereText)) {
						((Table) models[i]).setConditionValue(whereText.getText());
					} else 	{
						((Table) models[i]).setOrderByValue(orderByText.getText());
					}
				} else if (models[i] instanceof CommonConditionModel) {
					((CommonConditionModel) models[i]).setConditionText(whereText.getText());
				}
			}

		}
	};

	private SelectionAdapter selListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {

			// Only tables take the flags: the button that fired picks DISTINCT or AS COMMENT, and
			// other models are left unchanged.
			for (int i = 0; i < models.length; i++) {
				if (models[i] instanceof Table) {
					if (e.widget.equals(btDistinct)) {
						((Table) models[i]).setExecute_distinct(btDistinct.getSelection());
					} else 	{
						((Table) models[i]).setAs_comment(btComment.getSelection());
					}					
				}			
			}
		}
	};




}
