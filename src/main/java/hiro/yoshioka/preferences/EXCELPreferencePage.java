/*
 * Preference page for workbook export settings: the WRITE_ROW and EXCEL_DO_SHEETBREAK flags, two
 * numeric limits, striped rows with their color, and the fill patterns and colors for two kinds of
 * changed rows. It also holds a font. createContents reads each value through PreferenceUtil by
 * key and fills the controls; performApply, which performOk also runs, writes them back under the
 * same keys. The font goes through a FontFieldEditor bound to the plugin's preference store. Combo
 * indexes map to entries of COL_PATTERN and PATTERN, whose value fields are what is stored. An
 * extra button in the button bar opens a bundled sample workbook.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.wolfdbmanager.Activator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 *
 * <b>Excel出力の設定をエンドユーザーに提供します。</b><br>
 */
public class EXCELPreferencePage extends PreferencePage implements IExcelConst,IWorkbenchPreferencePage{

	/**
	 * EditorのListena
	 */
	ArrayList<FieldEditor> fCList = new ArrayList<FieldEditor>();

	/**
	 * Holds EXCEL_COLBREAK_NUM, limited to 1–255; fLimitTextWidth holds EXCEL_COL_WIDTH, limited
	 * to 1–200.
	 */
	Spinner fLimitTextRetuNum;
	Spinner fLimitTextWidth;

	//ROWそのものを出力しない場合、レコード番号での管理とする
	Button fIncRowButton;
	//偶数レコードに色をつけることを行わない場合
	Button fSimaButton;
	//１シート１テーブルフラグ（設定できればTrue)
	Button fSheetBreakButton;

	/**
	 * Pairs a display name with a short code, the same name/value shape the combos read from
	 * COL_PATTERN and PATTERN.
	 */
	class NameValue{
		public NameValue(String name,short value){
			this.name = name;
			this.value = value;
		}
		short value;
		String name;
	}

	
	Combo fUpdColorCmb;
	Combo fAddColorCmb;
	Combo fUpdPtnCmb;
	Combo fAddPtnCmb;
	Combo fSimaColorCmb;
	/**
	 * Temp copy of the sample workbook, created on the first button press and reused by later
	 * presses; the JVM deletes it on exit.
	 */
	File temp;

	/**
	 * コンストラクタ
	 */
	public EXCELPreferencePage() {
		// The font editor reads and writes through this store, which createContents hands to it
		// via getPreferenceStore.
		setTitle(Messages.EXCELPreferencePage_EXCELWriterPreference);
		setMessage(Messages.EXCELPreferencePage_EXCELWriterPreference);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Excelのプレビュー
	 * @param parent
	 */
	@Override
	protected void contributeButtons(Composite parent) {
		{
			((GridLayout) parent.getLayout()).numColumns++;
			// This button uses the extra column added just above; the bar lays out its buttons one
			// per grid column.
			Button bt = new Button(parent,SWT.PUSH);
			bt.setText(Messages.EXCELPreferencePage_ColorPatternSample);
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					//ファイル生成
					FileUtil util = new FileUtil(EXCELPreferencePage.class, "sample.xls");//$NON-NLS-1$
					try {
						// sample.xls is copied out only on the first press; later presses launch
						// the existing copy.
						if (temp == null) {
							temp = File.createTempFile("yon", ".xls");
							//終了時に消去
							temp.deleteOnExit();
							
							FileOutputStream out = new FileOutputStream(temp);
							BufferedInputStream input  = util.getStream();
							byte[] buff = new byte[256];
							int len = 0;
							// Copies in 256-byte chunks until read stops returning data at end of
							// stream.
							while((len = input.read(buff,0,256)) > 0){
								out.write(buff,0,len);
							}
							
							out.close();
							input.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Program.launch returns false when no program is associated with the file;
					// the command line below is then tried instead.
					if(!Program.launch(temp.getAbsolutePath())){
						Program.launch("/usr/lib/openoffice.org/program/scalc "+temp.getAbsolutePath()); //$NON-NLS-1$
					}
				}
			});
		}
	}



	FontFieldEditor fe;

	/**
	 * プリファレンス画面を構築します。
	 * @param parent 親のコンポジット
	 * @return コンポジット
	 */
	@Override
	protected Control createContents(Composite parent) {
        try{
			// Each of the three sections uses a three-column grid: label, colon and control.
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			ScrolledForm root = toolkit.createScrolledForm(parent);
			root.setText(Messages.EXCELPreferencePage_EXCELWriterPreference);
	        root.getBody().setLayout(new GridLayout());

	        //**********************************************************************
	        //一般
	        //**********************************************************************
	        Section section = toolkit.createSection(root.getBody(),Section.TITLE_BAR | Section.EXPANDED);
	        section.setText(Messages.EXCELPreferencePage_General);
	        Composite inner = toolkit.createComposite(section);
	        inner.setLayout(new GridLayout(3,false));

	        toolkit.createLabel(inner, Messages.EXCELPreferencePage_WriteROWColumn);
	        toolkit.createLabel(inner, ":");
	        fIncRowButton = toolkit.createButton(inner,  Messages.EXCELPreferencePage_CHECK, SWT.CHECK);
	        fIncRowButton.setSelection(PreferenceUtil.getBoolean("WRITE_ROW"));

	        toolkit.createLabel(inner, Messages.EXCELPreferencePage_OneSheetOneTable);
	        toolkit.createLabel(inner, ":");
	        fSheetBreakButton = toolkit.createButton(inner,  Messages.EXCELPreferencePage_CHECK, SWT.CHECK);
	        fSheetBreakButton.setSelection(PreferenceUtil.getBoolean("EXCEL_DO_SHEETBREAK"));

	        toolkit.createLabel(inner,  Messages.EXCELPreferencePage_15);
	        toolkit.createLabel(inner, ":");
	        fLimitTextRetuNum = new Spinner(inner,SWT.BORDER);
		    // The range is set before the selection, so a stored value outside 1–255 is adjusted
		    // into the range.
		    fLimitTextRetuNum.setMinimum(1);
		    fLimitTextRetuNum.setMaximum(255);
		    fLimitTextRetuNum.setSelection(PreferenceUtil.getInt("EXCEL_COLBREAK_NUM"));
		    fLimitTextRetuNum.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		    toolkit.createLabel(inner,  Messages.EXCELPreferencePage_LineWidth);
		    toolkit.createLabel(inner, ":");
		    fLimitTextWidth = new Spinner(inner,SWT.BORDER);
		    fLimitTextWidth.setMinimum(1);
		    fLimitTextWidth.setMaximum(200);
		    fLimitTextWidth.setSelection(PreferenceUtil.getInt("EXCEL_COL_WIDTH"));
		    fLimitTextWidth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        // This row has no colon label; the check box and the stripe color combo take its
	        // second and third columns.
	        toolkit.createLabel(inner, Messages.EXCELPreferencePage_Backgroundcolorissettoevery1line);
	        fSimaButton = toolkit.createButton(inner,  Messages.EXCELPreferencePage_CHECK, SWT.CHECK);
	        fSimaButton.setSelection(PreferenceUtil.getBoolean("EXCEL_DO_SIMASIMA"));
	        fSimaColorCmb = new Combo(inner, SWT.READ_ONLY | SWT.DROP_DOWN);
	        String[] items = new String[COL_PATTERN.length];
	        for(int i=0;i<items.length;i++){
	        	items[i] = COL_PATTERN[i].name;
	        }
	        fSimaColorCmb.setItems(items);
	        // Selects the first entry whose value equals the stored EXCEL_SIMA_COLOR; if none
	        // matches, the combo stays unselected and performApply leaves that key as it was.
	        for(int i=0;i<items.length;i++){
	        	if(COL_PATTERN[i].value == PreferenceUtil.getInt("EXCEL_SIMA_COLOR")){
	        		fSimaColorCmb.select(i);
	        		break;
	        	}
	        }
	        fSimaButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        fe = new FontFieldEditor(
					"EXCEL_FONT_NAME", "Font", "preview123@", inner);
			section.setClient(inner);
			section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The store must be set before load, which reads EXCEL_FONT_NAME from it.
			fe.setPreferenceStore(getPreferenceStore());
			fe.load();

	        //**********************************************************************
	        //塗りつぶしパターン
	        //**********************************************************************
	        Section section2 = toolkit.createSection(root.getBody(),Section.TITLE_BAR | Section.EXPANDED);
	        section2.setText("Comparision the background FillPattern");
	        Composite inner2 = toolkit.createComposite(section2);
	        inner2.setLayout(new GridLayout(3,false));

	        toolkit.createLabel(inner2, Messages.EXCELPreferencePage_ADD_DELETE);
	        toolkit.createLabel(inner2, ":");
	        fAddPtnCmb = new Combo(inner2, SWT.READ_ONLY | SWT.DROP_DOWN);
	        // Both pattern combos get the same PATTERN name list, so in each an index maps to the
	        // same PATTERN entry.
	        String[] items2 = new String[PATTERN.length];
	        for(int i=0;i<items2.length;i++){
	        	items2[i] = PATTERN[i].name;
	        }
	        fAddPtnCmb.setItems(items2);
	        for(int i=0;i<items2.length;i++){
	        	if(PATTERN[i].value == PreferenceUtil.getInt("EXCEL_ADD_PATTERN")){
	        		fAddPtnCmb.select(i);
	        		break;
	        	}
	        }
	        fAddPtnCmb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        toolkit.createLabel(inner2, Messages.EXCELPreferencePage_UPDATE);
	        toolkit.createLabel(inner2, ":");
	        fUpdPtnCmb = new Combo(inner2, SWT.READ_ONLY | SWT.DROP_DOWN);
	        fUpdPtnCmb.setItems(items2);
	        for(int i=0;i<items2.length;i++){
	        	if(PATTERN[i].value == PreferenceUtil.getInt("EXCEL_UPD_PATTERN")){
	        		fUpdPtnCmb.select(i);
	        		break;
	        	}
	        }
	        fUpdPtnCmb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        section2.setClient(inner2);
	        section2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        //**********************************************************************
	        //カラーパレット
	        //**********************************************************************
	        Section section3 = toolkit.createSection(root.getBody(),Section.TITLE_BAR | Section.EXPANDED);
	        section3.setText("Comparision the background Color");
	        Composite inner3 = toolkit.createComposite(section3);
	        inner3.setLayout(new GridLayout(3,false));

	        toolkit.createLabel(inner3, Messages.EXCELPreferencePage_ADD_DELETE);
	        toolkit.createLabel(inner3, ":");
	        fAddColorCmb = new Combo(inner3, SWT.READ_ONLY | SWT.DROP_DOWN);
	        // items2 now lists COL_PATTERN names, used by both color combos below.
	        items2 = new String[COL_PATTERN.length];
	        for(int i=0;i<items2.length;i++){
	        	items2[i] = COL_PATTERN[i].name;
	        }

	        fAddColorCmb.setItems(items2);
	        for(int i=0;i<items2.length;i++){
	        	if(COL_PATTERN[i].value == PreferenceUtil.getInt("EXCEL_ADD_COLOR")){
	        		fAddColorCmb.select(i);
	        		break;
	        	}
	        }
	        fAddColorCmb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        toolkit.createLabel(inner3, Messages.EXCELPreferencePage_UPDATE);
	        toolkit.createLabel(inner3, ":");
	        fUpdColorCmb = new Combo(inner3, SWT.READ_ONLY | SWT.DROP_DOWN);
	        fUpdColorCmb.setItems(items2);
	        for(int i=0;i<items2.length;i++){
	        	if(COL_PATTERN[i].value == PreferenceUtil.getInt("EXCEL_UPD_COLOR")){
	        		fUpdColorCmb.select(i);
	        		break;
	        	}
	        }
	        fUpdColorCmb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        section3.setClient(inner3);
	        section3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	        return root;
		}catch(RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void performApply() {
		try {
			// The font is stored first; the remaining values go to PreferenceUtil under the keys
			// createContents read.
			fe.store();

			//エンドユーザーの操作を設定する
			PreferenceUtil.setBoolean("WRITE_ROW",this.fIncRowButton.getSelection());
			PreferenceUtil.setBoolean("EXCEL_DO_SIMASIMA",this.fSimaButton.getSelection());
			// A combo with no selection has index -1 and is skipped, so its stored value is kept;
			// otherwise, for example, index 2 saves COL_PATTERN[2].value.
			if (fSimaColorCmb.getSelectionIndex() >= 0) PreferenceUtil.setInt("EXCEL_SIMA_COLOR",COL_PATTERN[fSimaColorCmb.getSelectionIndex()].value);

			if (fAddColorCmb.getSelectionIndex() >= 0) PreferenceUtil.setInt("EXCEL_ADD_COLOR",COL_PATTERN[fAddColorCmb.getSelectionIndex()].value);
			if (fAddPtnCmb.getSelectionIndex() >= 0) PreferenceUtil.setInt("EXCEL_ADD_PATTERN",PATTERN[fAddPtnCmb.getSelectionIndex()].value);
			if (fUpdColorCmb.getSelectionIndex() >= 0) PreferenceUtil.setInt("EXCEL_UPD_COLOR",COL_PATTERN[fUpdColorCmb.getSelectionIndex()].value);
			if (fUpdPtnCmb.getSelectionIndex() >= 0) PreferenceUtil.setInt("EXCEL_UPD_PATTERN",PATTERN[fUpdPtnCmb.getSelectionIndex()].value);
			// Spinner selections always lie within their ranges, 1–200 here and 1–255 for the
			// column count.
			PreferenceUtil.setInt("EXCEL_COL_WIDTH",fLimitTextWidth.getSelection());
			PreferenceUtil.setInt("EXCEL_COLBREAK_NUM",fLimitTextRetuNum.getSelection());
			PreferenceUtil.setBoolean("EXCEL_DO_SHEETBREAK",fSheetBreakButton.getSelection());

			if (fe != null) {
				fe.store();
			}
		}catch(NumberFormatException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void performDefaults() {
		// Only the font editor is reset to its default; the other controls keep what they show.
		super.performDefaults();
	    fe.loadDefault();
	}

	@Override
	public boolean performOk() {
		// OK applies the same way as Apply and always lets the page close.
		performApply();
		return true;
	}

	/**
	 * No workbench setup is needed; the preference store is set in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

}
