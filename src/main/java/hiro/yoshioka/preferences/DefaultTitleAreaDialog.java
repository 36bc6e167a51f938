/*
 * Base for form-styled dialogs whose subclasses supply a title and fill a two-column body.
 * createDialogArea sets the shell title, builds the FormToolkit and a scrolled form with a
 * two-column grid, then calls createDialogAreaSub on its body. Each createInput helper adds a
 * label and then an input control, so one call fills one grid row. The helpers need toolkit, which
 * exists only after createDialogArea has run. Text fields made by createInputText, and any control
 * a subclass registers with this VerifyListener, call validate, which subclasses override.
 */
package hiro.yoshioka.preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 *<b>汎用ダイアログ</b>
 */
public abstract class DefaultTitleAreaDialog extends TitleAreaDialog implements VerifyListener{

    //メインコンポーネント格納
	ScrolledForm root;
	FormToolkit toolkit;
    private Display display;

    //共通ログ出力
	protected Log fLogger = LogFactory.getLog(getClass());

	public DefaultTitleAreaDialog(Shell parentShell){
		super(parentShell);
	}


	/**
	 * ダイアログのサイズを設定します。
	 * 基本、設定不要です。
	 */
    @Override
     protected Point getInitialSize() {
        Point p;
        // Width grows with the parent shell in steps: below 700 it stays 600, a parent 850 wide
        // gives 800, and widths from 900 up give 900.
        int x=600;
        if (getParentShell().getBounds().width >= 700) {
			x = 700;
		}
		if (getParentShell().getBounds().width >= 800) {
			x = 800;
		}
		if (getParentShell().getBounds().width >= 900) {
			x = 900;
		}
		p = new Point(x,getInitialHeight());
        return p;
    }
    /**
     * ダイアログのサイズを設定します。
     * 基本、設定不要です。
     */
    protected int getInitialHeight(){
    	// Subclasses override this to change the height; the width is still chosen by
    	// getInitialSize.
    	return 400;
    }

    @Override
     protected boolean isResizable() {
        return true;
    }

    @Override
    public void create() {
        super.create();
    }



    /**
     * グリッドの横幅指定を行う便利メソッド
     *
     * @param hSpan
     * @return
     */
	protected GridData createGridHSpanData(int hSpan){
		GridData gd;
		// Fills the cell horizontally and takes spare width; with hSpan 2 a control covers both
		// columns of the body grid.
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan = hSpan;
		return gd;
	}

	/**
	 * Dialogのタイトルを設定します。
	 * @return
	 */
	abstract String getDialogTitle();

	
	/**
	 * 入力欄を構築するメソッドです。
	 * @param parent
	 */
    abstract void createDialogAreaSub(Composite parent);
    
    //**********************************************************************
    //ここから便利function群
    //**********************************************************************
		
	
	Text createInputText(Composite parent, String label, String initialText) {
		toolkit.createLabel(parent,label);
		Text ret = toolkit.createText(parent,initialText);
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Re-validates after every text change, so subclass checks see the new value.
		ret.addModifyListener(e -> validate());
		return ret;
	}
	
	CCombo createInputCombo(Composite parent, String label, String[] items, String default_value) {
		toolkit.createLabel(parent,label);
		CCombo ret = new CCombo(parent, SWT.BORDER);
		// A null or empty items array leaves the combo empty; otherwise the first item equal to
		// default_value is selected, and with no match nothing is selected.
		if (items != null && items.length > 0) {
			ret.setItems(items);
			if (default_value != null) {
				for(int i = 0; i < items.length; i++) {
					String item = items[i];
					if (item.equals(default_value)) {
						ret.select(i);
						break;
					}
				}
			}
		}
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return ret;
	}
	
	Spinner createInputNumericSpiner(Composite parent, String label, Integer min,Integer max,Integer default_value) {
		toolkit.createLabel(parent,label);
		Spinner ret = new Spinner(parent,SWT.BORDER);
		// The maximum is set before the minimum: SWT ignores a minimum above the current maximum,
		// which starts at 100.
		if(max != null) {
			ret.setMaximum(max);
		}
		if(min != null) {
			ret.setMinimum(min);
		}
		if(default_value != null) {
			ret.setSelection(default_value);
		}
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return ret;
	}

	Button createInputCheckButton(Composite parent, String label, Boolean default_value) {
		toolkit.createLabel(parent,label);
		Button ret = toolkit.createButton(parent,"", SWT.CHECK);
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Null or false leaves the box unchecked, as a new check button starts.
		if(default_value != null) {
			if(default_value) ret.setSelection(true);
		}
		return ret;
	}

	//**********************************************************************
	//ここからValidateFunction群
	//**********************************************************************
	/**
	 * 入力確認<BR>
	 * validateを呼び出します.
	 */
    @Override
	public void verifyText(VerifyEvent e){
    	// SWT sends VerifyEvent before the change is applied, so the text still holds the previous
    	// value; texts made by createInputText validate on ModifyEvent, after it.
    	validate();
    }
    
	/**
	 * 実際の入力確認処理です。<BR>
	 * デフォルトは何もしません.
	 */
    protected void validate() {
	}

    //**********************************************************************
    //ここからメインロジック
    //**********************************************************************
	@Override
    protected Control createDialogArea(Composite parent) {
		// The title is set before the body is built, so it shows even if building fails.
		getShell().setText(getDialogTitle());
        try {
        	display = parent.getDisplay();
			toolkit = new FormToolkit(parent.getDisplay());
			root = toolkit.createScrolledForm(parent);
			root.setLayoutData(new GridData(GridData.FILL_BOTH));
	        root.getBody().setLayout(new GridLayout(2,false));
	        root.getBody().setLayoutData(new GridData(GridData.FILL_BOTH));

	        // An exception from the subclass is printed and the form is still returned, so the
	        // dialog opens with whatever controls were built.
	        try{
	        createDialogAreaSub(root.getBody());
	        }catch(Exception e){
	            e.printStackTrace();
	        }
        return root;
        
        }catch(Exception e) {
        	// Failures outside createDialogAreaSub are logged at debug level and root is returned
        	// as it stands, which is null if the form was never created.
        	fLogger.debug("",e);
        	return root;
        }
    }
}
