/*
 * Builds a JFace wizard that edits one shared Entry of YAML test definitions, in this page order:
 * a test-pattern page, a condition page (project title, total time limit, execution timing,
 * connection), then numbered case pages, each holding a title, an SQL statement and at most one
 * result expectation. Each page writes into the same Entry at a different moment: the pattern page
 * on a radio click, the condition page when the wizard moves forward, and the case pages only in
 * performFinish. The private helpers lay out label-plus-widget rows in two-column grids shared by
 * the condition and case pages.
 */
package hiro.yoshioka.sql.yaml;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.yaml.bean.Case;
import hiro.yoshioka.sql.yaml.bean.ComparisionOperatorType;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.sql.yaml.bean.ExecuteTimingType;
import hiro.yoshioka.sql.yaml.bean.ResultExpect;
import hiro.yoshioka.sql.yaml.bean.ResultSetValidatorType;
import hiro.yoshioka.sql.yaml.bean.TestPatternType;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class YamlTestWizard extends Wizard {

	/**
	 * Shared by every page and edited in place; getEntry hands the same object back to the caller
	 * after the wizard closes.
	 */
	Entry entry;
	
	public YamlTestWizard(Entry entry) {
		this.entry = entry;
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public boolean performFinish() {
		List<Case> caseList = new ArrayList<Case>();
		// Only CasePage instances contribute, and a null from getCase (blank title) skips that
		// page, so with two titled cases and three blank padding pages the result holds two cases.
		for(IWizardPage page : getPages()) {
			if(page instanceof CasePage) {
				CasePage casePage = (CasePage)page;
				Case caze = casePage.getCase();
				if(caze != null) {
					caseList.add(caze);
				}
			}
		}
		
		// Replaces the whole cases array, so a case whose title was cleared on its page disappears
		// from the entry.
		this.entry.cases = caseList.toArray(new Case[caseList.size()]);
		return true;
	}
	
	public Entry getEntry() {
		return this.entry;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Returns the superclass result unchanged; the print only traces which page comes next.
		IWizardPage next = super.getNextPage(page);
		
		try {
			System.out.println("next=" + next);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return next;
	}
	
	@Override
	public void addPages() {
		try {
		ChoiceTestPatternPage pattPage = new ChoiceTestPatternPage();
		this.addPage(pattPage);
		
		ConditionPage cPage = new ConditionPage();
		this.addPage(cPage);
		
		// Case page numbers start at 1 and continue after the existing cases, so an entry with two
		// cases gets pages 1 and 2 filled and pages 3 to 5 built from new empty Case objects.
		int i = 1;
		for(Case caze : getEntry().getCases()) {
			CasePage page = new CasePage(i,caze);
			this.addPage(page);
			i++;
		}
		
		// pad with empty case pages up to five in total
		for(;i<=5;i++) {
			Case caze = new Case();
			CasePage page = new CasePage(i, caze);
			this.addPage(page);
		}
		
		} catch (Throwable e) {
				e.printStackTrace();
		}
	}

	class ChoiceTestPatternPage extends WizardPage implements SelectionListener{

		
		protected ChoiceTestPatternPage() {
			super("Test Type");
		}

		@Override
		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout(2, false));
			
			// One radio button per TestPatternType, with the enum kept as widget data so
			// widgetSelected can read the choice back without parsing the label.
			for(TestPatternType pattern : TestPatternType.values()) {
				Button bt = new Button(c,SWT.RADIO);
				bt.setText(pattern.getMessage());
				bt.setData(pattern);
				bt.addSelectionListener(this);
				bt.setSelection(true);
			}
			
			this.setMessage(Messages.YamlTestWizard_PleaseChooseATestPattern, INFORMATION);
			setControl(c);
		}
		
		@Override
		public boolean isPageComplete() {
			// The page completes once the entry holds a pattern, whether it came with the entry or
			// was set by a radio click.
			if(getEntry().testPattern != null) {
				return true;
			}
			return false;
		}
		

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Reads back the enum stored by createControl, then stores it in the shared entry so
			// isPageComplete turns true.
			TestPatternType pType = (TestPatternType) ((Button)e.widget).getData();
			this.setErrorMessage(null);
			this.setMessage(pType.getDescription(), INFORMATION);
			YamlTestWizard.this.getEntry().testPattern=pType;
			setPageComplete(true);
		}
		
		
		
		
		
	}
	
	/**
	 * The placeholder is set only when non-empty, and a multi-line style gets a fixed 100-pixel
	 * height so the SQL box is not collapsed to one line.
	 */
	private Text addTextWithLabel(Composite c, String title,String textPlaceHolder,int style) {
		Label lb = new Label(c,SWT.NONE);
		lb.setText(title);
		Text text = new Text(c, style);
		if(!StringUtil.isEmpty(textPlaceHolder)) {
			text.setMessage(textPlaceHolder);
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if((style & SWT.MULTI) == SWT.MULTI) {
			gd.minimumHeight = 100;
			gd.heightHint = 100;
		}
		text.setLayoutData(gd);
		return text;
	}
	private Spinner addSpinnerWithLabel(Composite c, String title,int defaultValue) {
		Label lb = new Label(c,SWT.NONE);
		lb.setText(title);
		Spinner spinner = new Spinner(c,SWT.NONE);
		spinner.setSelection(defaultValue);
		spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return spinner;
	}
	
	private Combo addComboWithLabel(Composite c,String title) {
		Label lb = new Label(c,SWT.NONE);
		lb.setText(title);
		Combo combo = new Combo(c, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}

	private org.eclipse.swt.widgets.List addListWithLabel(Composite c,String title,int types) {
		Label lb = new Label(c,SWT.NONE);
		lb.setText(title);
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(c, types);
		list.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return list;
	}
	
	/**
	 * The group spans both parent columns and has its own two-column grid, so the label/widget
	 * pairs added into it line up.
	 */
	private Group addGroupWithLabel(Composite c,String title) {
		Group group = new Group(c, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan=2;
		group.setLayoutData(layoutData);
		group.setLayout(new GridLayout(2, false));
		group.setText(title);
		return group;
	}
	
	class ConditionPage extends WizardPage{
		private String INPUT_MESSAGE = Messages.YamlTestWizard_PleaseInputProjectTitle;
		private String SELECT_CON_MESSAGE = Messages.YamlTestWizard_PleaseSelectConnectionDef;
		
		Text titleTxt;
		Combo execTimingCombo;
		Spinner totalTimeLimit;
		Combo conCombo;
		
		protected ConditionPage() {
			super(Messages.YamlTestWizard_ConditionSetting);
		}

		
		
		@Override
		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout(2, false));
			Group basicGroup = addGroupWithLabel(c, Messages.YamlTestWizard_Basic);
			setTitle(Messages.YamlTestWizard_ProjectSetting);
			titleTxt = addTextWithLabel(basicGroup, Messages.YamlTestWizard_Title, Messages.YamlTestWizard_InputProjectTitle_message, SWT.SINGLE);
			if(getEntry().hasProjectTitle()) {
				titleTxt.setText(getEntry().title);
			}

			// Only reports completion; isPageComplete itself posts the error text, and
			// setPageComplete prompts the container to refresh its buttons.
			titleTxt.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						if(isPageComplete()) {
							setPageComplete(true);
						}
					}
			});
			
			// Range is 0 to 1,800,000 (30*60*1000), with 5000 shown when the entry value cannot be
			// applied.
			totalTimeLimit = addSpinnerWithLabel(basicGroup, Messages.YamlTestWizard_totalTimeLimit, 5000);
			totalTimeLimit.setMinimum(0);
			totalTimeLimit.setMaximum(30*60*1000);
			
			// The entry value is narrowed to int; any exception here is ignored and the 5000
			// default stays, and SWT clamps an out-of-range value to the spinner limits.
			try {
				totalTimeLimit.setSelection((int)getEntry().totalTimeLimit);
			} catch (Exception e) {
			}
			
			execTimingCombo = addComboWithLabel(basicGroup, Messages.YamlTestWizard_ExecuteTiming);
			
			
			// Items are added in enum order, which is what lets the select by ordinal below pick
			// the entry's timing; the data is keyed by the displayed message.
			for(ExecuteTimingType eTiming : ExecuteTimingType.values()) {
				execTimingCombo.add(eTiming.getMessage());
				execTimingCombo.setData(eTiming.getMessage(), eTiming);
			}
			execTimingCombo.select(getEntry().getExecuteTimingType().ordinal());
			
			Group connectionGroup = addGroupWithLabel(c, Messages.YamlTestWizard_ConnectionDef);
			
			conCombo= addComboWithLabel(connectionGroup, Messages.YamlTestWizard_use_con_disp);
			
			
			// The connection whose display string equals the stored use_con_disp is selected; if
			// none matches the combo stays unselected and the page reports it as incomplete.
			for(ConnectionProperties prop : SQLServerThread.getSQLServer().getConnectionList()) {
				conCombo.add(prop.getDisplayString());
				if(getEntry().getSetup().getUse_con_disp().equals(prop.getDisplayString())) {
					conCombo.select(conCombo.getItemCount()-1);
				}
			}
			
			conCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(isPageComplete()) {
						setPageComplete(true);
					}
				}
			});
			
			
			// The return value is unused; the call only sets the initial error message.
			this.isPageComplete();
			this.setControl(c);
		}
		
		@Override
		public IWizardPage getNextPage() {
			// Widget values reach the entry only when moving forward; execute_timing stores the
			// displayed message text, not the enum name.
			getEntry().title=titleTxt.getText();
			getEntry().execute_timing = execTimingCombo.getText();
			getEntry().totalTimeLimit= totalTimeLimit.getSelection();
			getEntry().getSetup().setUse_con_disp(conCombo.getText());
			return super.getNextPage();
		}
		
		@Override
		public boolean isPageComplete() {
			// Before createControl runs titleTxt is null, so the page counts as incomplete; the
			// title is checked before the connection, so only the first problem is shown.
			if(titleTxt == null || titleTxt.getText().trim().length() == 0) {
				this.setErrorMessage(INPUT_MESSAGE);
				return false;
			}
			
			if(conCombo.getSelectionIndex() < 0) {
				this.setErrorMessage(SELECT_CON_MESSAGE);
				return false;
			}
				
			this.setErrorMessage(null);
			return true;
		}
	}
	
	class CasePage extends WizardPage {
		private String INPUT_MESSAGE = Messages.YamlTestWizard_PleaseInputTestCaseTitle;
		private String INPUT_OPERATOR_MESSAGE = Messages.YamlTestWizard_PleaseSelectComparisionOperator;
		
		Text titleTxt;
		Text sql_statementTxt;
		Text txtExpectedValue;
		Label targetCellLbl;
		Label explainCellLbl;
		Spinner targetRowSpin;
		Spinner targetColSpin;
		
		Combo validatorCombo;
		Combo operatorCombo;
		/**
		 * Starts as None, so a case page that never built its controls adds no expectation.
		 */
		ResultSetValidatorType validatorType=ResultSetValidatorType.None;
		ComparisionOperatorType operatorType;
		/**
		 * True for pages numbered above 1, which may be left blank.
		 */
		private boolean extra;
		
		Case caze;
		ResultExpect expect;
		protected CasePage(int num,Case caze) {
			super(Messages.YamlTestWizard_CaseSetting);
			this.caze = caze;
			// A case without expectations shows a fresh one, which validates nothing.
			expect = this.caze.result_expects.length > 0 ? this.caze.result_expects[0] : new ResultExpect();
			setTitle(String.format(Messages.YamlTestWizard_TestCaseSetting, num));
			// pages after the first may be left empty
			extra = num > 1;
		}
		
		/**
		 * Returns null for a blank title so performFinish drops the page; otherwise copies title
		 * and SQL and rebuilds the expectation, e.g. row 2, column 3 gives rowcol "2:3".
		 */
		Case getCase() {
			caze.title = titleTxt.getText();
			if(StringUtil.isEmpty(caze.title)) {
				return null;
			}
			caze.sql_statement = sql_statementTxt.getText();
			// With no validator, existing expectations are cleared instead of being kept from the
			// loaded case.
			if(validatorType.isNone()) {
				caze.clearResultExpect();
			}else {
				ResultExpect expect = new ResultExpect();
				expect.type = validatorType.name();
				expect.setOperator_type(operatorType);
				expect.rowcol = String.format("%d:%d", targetRowSpin.getSelection(),targetColSpin.getSelection()); //$NON-NLS-1$
				expect.setValue(txtExpectedValue.getText());
				caze.result_expects = new ResultExpect[] {expect};
			}
			return caze;
		}
		
		@Override
		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout(2, false));
			Group basicGroup = addGroupWithLabel(c, Messages.YamlTestWizard_Basic);

			// Validator items follow enum order, so selecting by ordinal restores the type of the
			// loaded expectation.
			validatorCombo = addComboWithLabel(basicGroup, Messages.YamlTestWizard_Type);
			for(ResultSetValidatorType vType : ResultSetValidatorType.values()) {
				validatorCombo.add(vType.getMessage());
				validatorCombo.setData(vType.getMessage(), vType);
			}
			
			validatorCombo.select(expect.getResultSetValidatorType().ordinal());
			validatorCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Order matters: the operator list is rebuilt for the new validator with
					// nothing selected, so validate then reports the missing operator until one is
					// picked.
					resetOperatorCombo();
					resetExpectedTextEnabled();
					validate();
				}
			});

			
			titleTxt = addTextWithLabel(basicGroup, Messages.YamlTestWizard_Title,
					Messages.YamlTestWizard_InputTestCaseTitle_message, SWT.SINGLE);
			titleTxt.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					YamlTestWizard.CasePage.this.validate();
				}
			});

			titleTxt.setText(caze.getTitle());
			
			sql_statementTxt = addTextWithLabel(basicGroup, Messages.YamlTestWizard_SQLStatement, 
					Messages.YamlTestWizard_Inputsqlstatement_message, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			sql_statementTxt.setText(caze.getSqlStatement());
			
			Group expectedResultGroup = addGroupWithLabel(c, Messages.YamlTestWizard_24);
			((GridLayout)expectedResultGroup.getLayout()).numColumns=4;			
			targetCellLbl = new Label(expectedResultGroup, SWT.NONE);
			targetCellLbl.setText("Target Cell");
			explainCellLbl = new Label(expectedResultGroup, SWT.NONE);
			explainCellLbl.setText("set target cell posion");
			targetRowSpin = createSpin(expectedResultGroup, "Row Position:");
			targetColSpin = createSpin(expectedResultGroup, "Column Position:");
			
			// resetOperatorCombo reads the validator already selected above, so the operator
			// choices match the loaded expectation type.
			operatorCombo = addComboWithLabel(expectedResultGroup, Messages.YamlTestWizard_25);
			resetOperatorCombo();
			
			operatorCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						operatorType = (ComparisionOperatorType) operatorCombo.getData(operatorCombo.getText());
						validate();
					}});
			
			operatorCombo.select(expect.getOperatorType().ordinal());
			// The enum is looked up by the displayed text; with nothing selected the text is empty
			// and operatorType ends up null.
			operatorType = (ComparisionOperatorType) operatorCombo.getData(operatorCombo.getText());
			
			
			txtExpectedValue = addTextWithLabel(expectedResultGroup, "expected value:", "<input expected value>", SWT.SINGLE);
			
			// Spinners keep their start value of 1 unless the loaded expectation holds a row or
			// column.
			if(expect.hasRowCol()) {
				Integer row = expect.getExpectedRow();
				if(row != null) {
					targetRowSpin.setSelection(row);
				}
				Integer col = expect.getExpectedCol();
				if(col != null) {
					targetColSpin.setSelection(col);
				}
				
			}
			
			txtExpectedValue.setText(StringUtil.nvl(expect.getValue()));
			
			// validate runs before the field is enabled or disabled; both read the validator
			// currently selected.
			validate();
			
			resetExpectedTextEnabled();
			
			setControl(c);
		}
		
		private Spinner createSpin(Composite parent, String lbText) {
			Composite p = new Composite(parent, SWT.NONE);
			p.setLayout(new FillLayout());
			new Label(p,SWT.NONE).setText(lbText);
			Spinner spin = new Spinner(p, SWT.NONE);
			// Selection 1, minimum 1, maximum 1,000,000, no decimals, step 1, page step 5, so
			// positions count from 1.
			spin.setValues(1, 1, 1000000, 0, 1, 5);
			return spin;
		}
		
		/**
		 * The expected value is disabled only for None; a null type, when no validator is
		 * selected, leaves it enabled.
		 */
		private void resetExpectedTextEnabled() {
			validatorType = (ResultSetValidatorType)validatorCombo.getData(validatorCombo.getText());
			if(validatorType != null && validatorType.isNone()) {
				txtExpectedValue.setEnabled(false);
			}else {
				txtExpectedValue.setEnabled(true);
			}
		}
		
		private void resetOperatorCombo() {
			operatorCombo.removeAll();
			validatorType = (ResultSetValidatorType)validatorCombo.getData(validatorCombo.getText());
			for(ComparisionOperatorType cType : ComparisionOperatorType.get(validatorType)) {
				operatorCombo.add(cType.getTypeString());
				operatorCombo.setData(cType.getTypeString(), cType);
			}
		}
		
		/**
		 * Clears the error text only when complete; when incomplete, the message set by
		 * isPageComplete stays visible.
		 */
		private void validate() {
			if(isPageComplete()) {
				setErrorMessage(null);
				setPageComplete(true);
			}else {
				setPageComplete(false);
			}
			
		}
		
		@Override
		public boolean isPageComplete() {
			// A blank title is accepted on pages 2 and later, which performFinish later drops,
			// while page 1 demands a title.
			if(titleTxt == null || titleTxt.getText().trim().length() == 0) {
				if(extra) {
					return true;
				}
				this.setErrorMessage(INPUT_MESSAGE);
				return false;
			}
			
			// A missing operator sets the error message and makes the page incomplete.
			if(validatorType != ResultSetValidatorType.None && operatorCombo.getSelectionIndex() < 0) {
				this.setErrorMessage(INPUT_OPERATOR_MESSAGE);
				return false;
			}
			return true;
		}
	}
	
}
