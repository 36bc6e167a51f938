/*
 * Eclipse preference page for SQL formatting options that shows a live preview of a sample
 * statement. createContents builds the widgets and loads each one's starting value from
 * PreferenceUtil. Every option widget registers this page as its SelectionListener, so any change
 * runs widgetSelected, then refresh, then format. format parses the chosen sample with the Oracle
 * parser and shows the raw and formatted text side by side. performApply and performOk write the
 * widget values back under the same keys, and the font created for the previews is disposed in
 * dispose.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.ast.sql.util.ASTFormatingInfo;
import hiro.yoshioka.ast.sql.util.ParserFactory;
import hiro.yoshioka.ast.sql.util.ParserUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.util.StringUtil;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class FormatPreferencePage
	extends PreferencePage
	implements IWorkbenchPreferencePage, SelectionListener
{
	/**
	 * The two column-mode choices; the selected index is stored as COLUMN_MODE and passed to the
	 * formatter as index + 1.
	 */
	static final String[] ITEMS = {Messages.FormatPreferencePage_0, Messages.FormatPreferencePage_1}; 
	Spinner  fIndentSize;
	/**
	 * Created in createContents for both text areas and released in dispose, since SWT fonts are
	 * not freed automatically.
	 */
	Font font;
	Spinner  fColumnNum;
	/**
	 * Greyed out together with fColumnNum whenever the column count is ignored.
	 */
	Label columnNumLabel;
	/**
	 * fBeforeSQL shows the raw sample and fSampleSQL the formatted result.
	 */
	Text  fSampleSQL,  fBeforeSQL;
	/**
	 * Chooses which entry of SQL_STATEMENTS is previewed; its items come from SQL_ITEMS at the
	 * same indexes.
	 */
	Combo cf;
	Button fIndentTabButton;
	Button fDecodeTabButton;
	Button fLeaveColumnCommentButton;
	Button fBlankButton;
	Button fLeftButton;
	Combo col_mode;
	
	/**
	 * Disposes the page first, then the font; any failure there is printed and swallowed so
	 * closing the page does not throw.
	 */
	@Override
	public void dispose() {
		super.dispose();
		try {
			if (font != null && !font.isDisposed()) {
				font.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets title and message; every widget field stays null until createContents runs.
	 */
	public FormatPreferencePage() {
		setTitle(Messages.FormatPreferencePage_53);
		setMessage(Messages.FormatPreferencePage_54);
	}
	
	/**
	 * Shared reaction to any option change: it updates which controls are enabled, then re-renders
	 * the preview, so every widget must already exist.
	 */
	private void refresh() {
		// the column count only applies when neither decode expansion nor column comments are on
		if (fDecodeTabButton.getSelection() || fLeaveColumnCommentButton.getSelection()) {
			fColumnNum.setEnabled(false);
			columnNumLabel.setForeground(ColorConstants.gray);
		} else {
			columnNumLabel.setForeground(ColorConstants.black);
			fColumnNum.setEnabled(true);
		}
		format();
	}

	/**
	 * Takes the sample at the combo's index and builds an ASTFormatingInfo from the current state
	 * of every option widget. It always uses the Oracle driver's parser, whatever database the
	 * user works with, then writes the raw and formatted text into the two panes.
	 */
	private void format() {
		// createContents selects index 0 before this first runs; an index of -1 would throw here.
		String targetString = this.SQL_STATEMENTS[this.cf.getSelectionIndex()];
		ParserFactory factory = ParserFactory.createFactory(DatabaseType.ORACLE.getDriverName());
		ParserUtil util = factory.createParserUtil(targetString);
		
		ASTFormatingInfo info = new ASTFormatingInfo(targetString);
		// The spinner value is passed even while it is disabled because tabs are chosen.
		info.setIndentInfo(this.fIndentTabButton.getSelection(), this.fIndentSize.getSelection());
		info.col_num = this.fColumnNum.getSelection();
		info.setSelectColumnCommentOn(this.fLeaveColumnCommentButton.getSelection());
		info.setContinuingBlank2aBlank(this.fBlankButton.getSelection());
		info.setExpandDecode(this.fDecodeTabButton.getSelection());
		info.left = this.fLeftButton.getSelection();
		// A fixed maximum column length that no widget controls.
		info.max_col_len = 180;
		// Shifts the zero-based combo index by one, so the second item (index 1) gives mode 2.
		info.mode = this.col_mode.getSelectionIndex() + 1;
		info.fSQLStatement = targetString;
		
		util.parse();
		// Overwritten on every change, so text typed into the raw pane is lost at the next
		// reformat.
		this.fBeforeSQL.setText(targetString);
		this.fSampleSQL.setText(util.getFormattedString(info));
	}
	
	/**
	 * Builds two sections: the options grid and the sample chooser with its side-by-side preview.
	 * Any RuntimeException is printed and null is returned instead of a control.
	 */
	@Override
	protected Control createContents(Composite parent) {
		try {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm root = toolkit.createScrolledForm(parent);
		root.setText("SQL STATEMENT FORMAT Settings"); //$NON-NLS-1$
		root.getBody().setLayout(new GridLayout());

		Section section = toolkit.createSection(root.getBody(), 320);
		section.setText("Parameters"); //$NON-NLS-1$
		
		Composite inner = toolkit.createComposite(section);
		// Each option takes three cells (label, ":", control), so six columns place two options
		// per row.
		inner.setLayout(new GridLayout(6, false));

		toolkit.createLabel(inner, Messages.FormatPreferencePage_52);
		toolkit.createLabel(inner, ":");
		this.fIndentTabButton = toolkit.createButton(inner, "", SWT.CHECK);
		this.fIndentTabButton.setSelection(PreferenceUtil.getBoolean("BOOLEAN_INDENT_BY_TAB"));
		// The spinner is enabled only while the tab box is unchecked; the page itself is added as
		// a second listener to reformat.
		this.fIndentTabButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				FormatPreferencePage.this.fIndentSize.setEnabled(! FormatPreferencePage.this.fIndentTabButton.getSelection());
			}
		});
		this.fIndentTabButton.addSelectionListener(this);
		
		toolkit.createLabel(inner, Messages.FormatPreferencePage_39);
		toolkit.createLabel(inner, ":");
	    this.fIndentSize = new Spinner(inner, SWT.READ_ONLY | SWT.WRAP);
	    fIndentSize.setCapture(false);
	    // Spinner.setValues order is selection, minimum 1, maximum 8, no decimal digits, step 1,
	    // page step 4.
	    fIndentSize.setValues(PreferenceUtil.getInt("INDENT_NUM"), 1, 8, 0, 1, 4);
	    // Sets the starting enable state, because the adapter above only runs on later clicks.
	    this.fIndentSize.setEnabled(! fIndentTabButton.getSelection());
		fIndentSize.addSelectionListener(this);
		
		toolkit.createLabel(inner, "ContinuingBlank2Blank");
		toolkit.createLabel(inner, ":");
		this.fBlankButton = toolkit.createButton(inner, "", SWT.CHECK);
		this.fBlankButton.setSelection(PreferenceUtil.getBoolean("BOOLEAN_CONTINUING_BLANK_2_BLANK"));
		this.fBlankButton.addSelectionListener(this);
		
		toolkit.createLabel(inner, Messages.FormatPreferencePage_44);
		toolkit.createLabel(inner, ":");
	    this.col_mode = new Combo(inner, SWT.DROP_DOWN | SWT.READ_ONLY);
	    this.col_mode.setItems(FormatPreferencePage.ITEMS);
	    // Restores the stored index; performApply saves the index, not the shown text, so the two
	    // round-trip.
	    this.col_mode.select(PreferenceUtil.getInt("COLUMN_MODE"));
	    this.col_mode.addSelectionListener(this);

	    columnNumLabel = toolkit.createLabel(inner, Messages.FormatPreferencePage_46);
		toolkit.createLabel(inner, ":");
	    this.fColumnNum = new Spinner(inner, SWT.READ_ONLY | SWT.WRAP);
	    this.fColumnNum.setCapture(false);
	    // Column count ranges from 1 to 30 with the same steps as the indent spinner.
	    this.fColumnNum.setValues(PreferenceUtil.getInt("COLUMN_NUM"), 1, 30, 0, 1, 4);
		this.fColumnNum.addSelectionListener(this);
		
	    toolkit.createLabel(inner, Messages.FormatPreferencePage_48);
		toolkit.createLabel(inner, ":");
		this.fLeftButton = toolkit.createButton(inner, "", SWT.CHECK);
		// The key must be spelled exactly as in performApply for the stored value to be read back.
		this.fLeftButton.setSelection(PreferenceUtil.getBoolean("BOOLEAN_ALIGHN_LEFT"));
		this.fLeftButton.addSelectionListener(this);
		
	    toolkit.createLabel(inner, Messages.FormatPreferencePage_41);
		toolkit.createLabel(inner, ":");
		this.fDecodeTabButton = toolkit.createButton(inner, "", SWT.CHECK);
		this.fDecodeTabButton.setSelection(PreferenceUtil.getBoolean("BOOLEAN_DECODE_CARE"));
		this.fDecodeTabButton.addSelectionListener(this);
		
	    toolkit.createLabel(inner, "Leave column comments");
		toolkit.createLabel(inner, ":");
		this.fLeaveColumnCommentButton = toolkit.createButton(inner, "", SWT.CHECK);
		this.fLeaveColumnCommentButton.setSelection(PreferenceUtil.getBoolean("BOOLEAN_LEAVE_COLUMN_COMMENT"));
		this.fLeaveColumnCommentButton.addSelectionListener(this);

		section.setClient(inner);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The section variable is reused for the second section.
		section = toolkit.createSection(root.getBody(), 320);
		section.setText(Messages.FormatPreferencePage_51);

		inner = toolkit.createComposite(section);
		inner.setLayout(new GridLayout(1, true));
		this.cf = new Combo(inner, SWT.DROP_DOWN | SWT.READ_ONLY);
	    this.cf.setItems(FormatPreferencePage.SQL_ITEMS);
	    this.cf.select(0);
	    // This listener is not the page itself, so picking a sample reformats without refresh;
	    // enable states depend only on the checkboxes.
	    this.cf.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				FormatPreferencePage.this.fSampleSQL.setText(
						SQL_STATEMENTS[FormatPreferencePage.this.cf.getSelectionIndex()]);
				FormatPreferencePage.this.format();
			}
		});
	    this.cf.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Raw sample on the left and formatted result on the right, split 60 to 40.
		final SashForm sash = new SashForm(inner, SWT.HORIZONTAL);
		fBeforeSQL = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fBeforeSQL.setLayoutData(new FillLayout());
		fBeforeSQL.setSize(200, 200);

		fSampleSQL = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fSampleSQL.setLayoutData(new FillLayout());
		
		sash.setWeights(new int[]{60, 40});
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		font = new Font(fSampleSQL.getDisplay(), "Lucida Sans Typewriter", 9, SWT.NORMAL);
		fBeforeSQL.setFont(font);
		fSampleSQL.setFont(font);
		
		// Has to come after every widget exists, because refresh reads them all; it also fills
		// both panes for the first time.
		refresh();
		section.setClient(inner);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return root;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Labels for the sample combo, parallel by index to SQL_STATEMENTS; for example, "CREATE0" at
	 * index 4 shows create00.
	 */
	static final String[] SQL_ITEMS = { "SELECT0", "SELECT1", "SELECT2", "SELECT3",
		"CREATE0", "INSERT", "UPDATE" };
	
	/**
	 * Lines are padded with trailing blanks and joined with StringUtil.LINE_SEPARATOR, while the
	 * other samples use literal \r\n.
	 */
	static final String create00 =
		" -- HR Schema County table reffrences Regions                                    " + StringUtil.LINE_SEPARATOR
		+ "   CREATE TABLE HR.COUNTRIES                                                     " + StringUtil.LINE_SEPARATOR
		+ "    (\t                                                                           " + StringUtil.LINE_SEPARATOR
		+ "    COUNTRY_ID CHAR(2) CONSTRAINT COUNTRY_ID_NN NOT NULL ENABLE,                 " + StringUtil.LINE_SEPARATOR
		+ "    COUNTRY_NAME VARCHAR2(40), -- NULLABLE                                       " + StringUtil.LINE_SEPARATOR
		+ "  REGION_ID NUMBER,  -- NULLABLE                                                 "                 + StringUtil.LINE_SEPARATOR
		+ "   CONSTRAINT COUNTRY_C_ID_PK PRIMARY KEY (COUNTRY_ID) ENABLE,                   " + StringUtil.LINE_SEPARATOR
		+ "  CONSTRAINT COUNTR_REG_FK FOREIGN KEY (REGION_ID)                              " + StringUtil.LINE_SEPARATOR
		+ "    REFERENCES HR.REGIONS (REGION_ID) ENABLE                                     " + StringUtil.LINE_SEPARATOR
		+ "    ) ORGANIZATION INDEX NOCOMPRESS PCTFREE 10 INITRANS 2 MAXTRANS 255 LOGGING   " + StringUtil.LINE_SEPARATOR
		+ "   STORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645         " + StringUtil.LINE_SEPARATOR
		+ "   PCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT)              " + StringUtil.LINE_SEPARATOR
		+ "   TABLESPACE USERS                                                              " + StringUtil.LINE_SEPARATOR
		+ "  PCTTHRESHOLD 50                                                                " + StringUtil.LINE_SEPARATOR
		+ "                                                                                 " + StringUtil.LINE_SEPARATOR
		+ "                                                                                 "
	;
	
	/**
	 * Mixes line comments, a block comment, blank lines and trailing comments after columns. The
	 * cid line and the bbbb line have no break between them, so they run together on one text
	 * line.
	 */
	static final String sample00 =
		" -- test sql " + StringUtil.LINE_SEPARATOR
		+ " -- line 2 " + StringUtil.LINE_SEPARATOR
		+ " /* multi line "+ StringUtil.LINE_SEPARATOR
		+ "  * multi comments \r\n"
		+ "  */  \r\n\r\n"
		+ " SELECT\r\n"
		+ "  country_id AS cid                       "
		+ "  ,bbbb AS secondColumn  -- id2 \r\n"
		+ "  ,cccc,  -- id3  \r\n"
		+ "  d  -- id4\r\n\r\n"
		+ "  FROM countries                   "
	;

	/**
	 * A long select list, a WHERE clause with != and OR, and ORDER BY with DESC.
	 */
	static final String sample = "SELECT\r\n"
		+ " column1,col2,column3,column4,column5,col6\r\n"
	 + ",long_long_name_column ,column8, column9 \r\n"
	 + "c10 from myTable  WHERE colum1 = '3' \r\n"
	+ "and column4!=5 or (column5  != column6) order by 1,2 \r\n"
	+ "desc ,3,4,5";
	
	/**
	 * Nested subqueries with an analytic dense_rank() over (...) expression.
	 */
	static final String sample2 =
		"SELECT\r\n * FROM\r\n "
		+ "( SELECT    JOB,MGR,R FROM   (     "
		+ "SELECT        EMPNO, ENAME,        JOB, MGR,        "
		+ "HIREDATE, SAL,        COMM, DEPTNO,        "
		+ "dense_rank()             over (order by             "
		+ "MGR desc) R   \r\n  FROM       EMP   )   WHERE\r\n R=1 ) ";

	/**
	 * Contains DECODE calls, so toggling fDecodeTabButton visibly changes this preview; it also
	 * uses GROUP BY ROLLUP.
	 */
	static final String sample3 =
		"SELECT \r\n" +
		"DECODE(JOB,NULL,'***',JOB) JOB, 'This is a title' AS TITLE, "
		+ "\r\n" +
		"DECODE(DEPTNO,NULL          ,'***',             DEPTNO      ) DEPTNO,"
		+ " SUM(SAL) SAL, GROUPING_ID(JOB,DEPTNO) "
		+ "AS GID FROM EMP GROUP BY ROLLUP(JOB,MGR) ";

	static final String insert =
		"INSERT INTO EMP \r\n"
		+ "(EMPNO, ENAME, JOB, MGR, HIREDATE, SAL, COMM, DEPTNO)   \r\n"
		+ "VALUES(1,\"TOM\",\"SALES\",123,'2007-03-31',240000,12,45 ) ";
	
	static final String update =
		"UPDATE\r\n EMP SET JOB=3,ENAME='hoge' \r\n"
		+ "WHERE EMPNO IN (SELECT EMPNO FROM DEPTO) ";
	
	/**
	 * Must keep the same order and length as SQL_ITEMS (seven each). It is declared after the
	 * strings it lists so static initialization finds them set.
	 */
	static final String[] SQL_STATEMENTS = {sample00, sample, sample2, sample3,
		create00, insert, update};

	/**
	 * Writes each option under the same key createContents read it from. The chosen sample is not
	 * stored, and the indent size is saved even while tabs are selected.
	 */
	@Override
	protected void performApply() {
		PreferenceUtil.setBoolean(
				"BOOLEAN_INDENT_BY_TAB", this.fIndentTabButton.getSelection());
		PreferenceUtil.setBoolean(
				"BOOLEAN_ALIGHN_LEFT", this.fLeftButton.getSelection());
		PreferenceUtil.setBoolean(
				"BOOLEAN_DECODE_CARE", this.fDecodeTabButton.getSelection());
		PreferenceUtil.setBoolean(
				"BOOLEAN_CONTINUING_BLANK_2_BLANK", this.fBlankButton.getSelection());
		PreferenceUtil.setInt("COLUMN_NUM", this.fColumnNum.getSelection());
		PreferenceUtil.setInt("INDENT_NUM", this.fIndentSize.getSelection());
		PreferenceUtil.setInt("COLUMN_MODE", this.col_mode.getSelectionIndex());
		PreferenceUtil.setBoolean(
				"BOOLEAN_LEAVE_COLUMN_COMMENT", this.fLeaveColumnCommentButton.getSelection());
	}

	/**
	 * Saves everything, then returns true so the preference dialog may close.
	 */
	@Override
	public boolean performOk() {
		performApply();
		return true;
	}

	/**
	 * Nothing to prepare, since values are loaded in createContents.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Default selection (such as pressing Enter) triggers no reformat.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Shared handler for every option widget except the sample combo.
	 */
	public void widgetSelected(SelectionEvent e) {
		refresh();
	}
}
