/*
 * Dialog for editing a java.util.Formatter format string together with the list of FormatArg
 * entries that feed it. Every edit of the format text or the argument list, and every preset
 * button, goes through refresh. refresh formats the text with sample values and shows the result,
 * or shows the exception message when formatting fails, and enables OK only on success. The preset
 * buttons rewrite both the text and the list, sized from numOfDigit. On OK, the text and the
 * this-row choice are copied into fields so callers can read them after the widgets are gone.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.FormatArg;
import hiro.yoshioka.generator.FormatArgType;
import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class MyFormatterDialog extends Dialog {

    /**
     * Receives the column size from ColumnDefPage; it picks the counter layout and bounds the
     * random range.
     */
    final int numOfDigit;
    String formatString;
    String defaultString;
    /**
     * Shown as the hint while the format field is empty.
     */
    String message = "< java.lang.String#format(format,args...) >";
    Label validationLabel;
    List<FormatArg> argList;
    Text formatTxt;
    ListViewer argsListViewer;
    Label formatedLb;
    /**
     * Copied from the This row radio in okPressed; it stays false unless OK was pressed with that
     * radio selected.
     */
    boolean isThisLineOnly;
    Button btThisRow;
    Button btAdd;
    Button btDel;

    public MyFormatterDialog(Shell parentShell, String formatString, String defaultString, int numOfDigit, List<FormatArg> argList) {
        super(parentShell);
        this.formatString = formatString;
        this.defaultString = defaultString;
        this.numOfDigit = numOfDigit;
        this.argList = argList;
        // A null or shared empty list is replaced by a fresh ArrayList because the dialog adds to
        // and removes from this list directly; otherwise the caller's own list is the one that
        // ADD, DEL and the presets change.
        if (this.argList == null || this.argList == Collections.EMPTY_LIST)
            this.argList = new ArrayList<FormatArg>();
    }

    public boolean isThisLineOnly(){
        return isThisLineOnly;
    }

    @Override
    protected void okPressed() {
        // Widget values are read before super.okPressed closes the dialog, because the widgets are
        // disposed afterwards and the getters return these copies.
        formatString = formatTxt.getText();
        isThisLineOnly = btThisRow.getSelection();
        super.okPressed();
    }


    public List<FormatArg> getArgList(){
        return argList;
    }

    public String getInitialFormatString(){
        return formatString;
    }


    /**
     * Re-renders the preview and validation state from the current format text and argList; it
     * runs after every edit, so the text and list may not match yet.
     */
    private void refresh(){
        String errorMessage = "";
        argsListViewer.refresh();
        try {
            // Sample arguments: RANDOM gets a number from 0 to maxValue minus 1, DATE gets the
            // current time, and every other type gets 1. For example, %03d with one counter
            // argument previews as 001.
            Object args[] = new Object[argList.size()];
            for(int j=0; j< args.length; j++){
                FormatArg arg = argList.get(j);
                switch(arg.type){
                case RANDOM:
                    Random rand = new Random();
                    // Random.nextInt throws IllegalArgumentException when maxValue is 0 or less,
                    // which the catch below turns into a validation error; an argument added with
                    // the default max of 0 does this.
                    args[j] = Math.abs(rand.nextInt(arg.maxValue));
                    break;
                case DATE:
                    args[j] = new Date();
                    break;
                default:
                    // all arguments are regarded as intger type
                    args[j] = new Integer(1);
                }
            }
            // Too few arguments, or an argument the conversion can't take (such as %d with a
            // DATE), throws here; extra arguments are ignored.
            String result= String.format(formatTxt.getText(), args);
            formatedLb.setText(result);
        } catch (Exception e) {
            formatedLb.setText(" < Error > ");
            errorMessage = e.getMessage();
        }

        // getButton returns null during the first call from createDialogArea, because JFace builds
        // the button bar after the dialog area, hence the null check below.
        Button okButton = this.getButton(IDialogConstants.OK_ID);
        if(StringUtil.isEmpty(errorMessage)){
            validationLabel.setText("success");
            validationLabel.setForeground(ColorUtil.getColor(ColorNameEnum.BLACK));
            formatedLb.setForeground(ColorUtil.getColor(ColorNameEnum.BLACK));
        }else{
            validationLabel.setText(errorMessage);
            validationLabel.setForeground(ColorUtil.getColor(ColorNameEnum.CHANGE));
            formatedLb.setForeground(ColorUtil.getColor(ColorNameEnum.CHANGE));
        }

        if(okButton != null)
            okButton.setEnabled(StringUtil.isEmpty(errorMessage));
    }


    /**
     * setText already fires the modify listener and a refresh with the old arguments; the refresh
     * after clearing the list shows the final state.
     */
    private void restoreDefault(){
        formatTxt.setText(defaultString);
        argList.clear();
        this.refresh();
    }

    private void setCounters(){
        // The list is cleared before setText, so the refresh fired by the modify listener sees no
        // arguments and reports a missing-argument error until the final refresh replaces it.
        argList.clear();

        // Eight or more digits give three counters as %3d%03d%03d, which previews as "  1001001"
        // since each counter samples as 1; five to seven digits give group and in-group counters
        // as %d%03d; four or fewer give one total counter.
        if(numOfDigit > 7){
            formatTxt.setText("%3d%03d%03d");
            argList.add(new FormatArg(FormatArgType.GROUP_COUNTER, 0, Integer.MAX_VALUE));
            argList.add(new FormatArg(FormatArgType.GROUP_IN_COUNTER, 0, Integer.MAX_VALUE));
            argList.add(new FormatArg(FormatArgType.TOTAL_COUNTER, 0, Integer.MAX_VALUE));
        }else if(numOfDigit > 4){
            formatTxt.setText("%d%03d");
            argList.add(new FormatArg(FormatArgType.GROUP_COUNTER, 0, Integer.MAX_VALUE));
            argList.add(new FormatArg(FormatArgType.GROUP_IN_COUNTER, 0, Integer.MAX_VALUE));
        }else{
            formatTxt.setText("%d");
            argList.add(new FormatArg(FormatArgType.TOTAL_COUNTER, 0, Integer.MAX_VALUE));
        }
        refresh();
    }

    private void setRandom(){
        formatTxt.setText("%d");
        argList.clear();
        // The largest value with numOfDigit digits, so 3 gives 999. From 10 digits on, the double
        // exceeds the int range and the cast clamps to Integer.MAX_VALUE; 0 digits gives 0, which
        // refresh reports as an error.
        int max = (int)(Math.pow(10.0, numOfDigit) - 1.0);
        argList.add(new FormatArg(FormatArgType.RANDOM, 0, max));
        refresh();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite c = (Composite) super.createDialogArea(parent);

        Composite main = new Composite(c,SWT.NONE);
        main.setLayout(new GridLayout(2, false));
        main.setLayoutData(new GridData(GridData.FILL_BOTH));

        new Label(main, SWT.NONE).setText("Easy setting:");
        Composite btnEasy = new Composite(main, SWT.NONE);
        btnEasy.setLayout(new FillLayout());
        btnEasy.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button btDefault = new Button(btnEasy, SWT.PUSH);
        btDefault.setText("Restore Default");
        btDefault.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                restoreDefault();
            }
        });
        Button btCounters = new Button(btnEasy, SWT.PUSH);
        btCounters.setText("Set Counters");
        btCounters.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setCounters();
            }
        });
        Button btRandom = new Button(btnEasy, SWT.PUSH);
        btRandom.setText("Set Random");
        btRandom.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setRandom();
            }
        });

        new Label(main, SWT.NONE).setText("Format:");
        formatTxt = new Text(main, SWT.SINGLE);
        formatTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The initial text is set before the modify listener is attached, so no refresh runs until
        // the last line of this method, when every widget it touches exists.
        formatTxt.setText(formatString);
        formatTxt.setMessage(message);
        formatTxt.addModifyListener(new ModifyListener(){
            @Override
            public void modifyText(ModifyEvent e) {
                refresh();
            }
        });

        new Label(main, SWT.NONE).setText("Args:");
        argsListViewer = new ListViewer(main, SWT.NONE);
        argsListViewer.getList().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        argsListViewer.setContentProvider(new ListContentProvider());
        // The viewer reads argList itself, so changes made in place show after
        // argsListViewer.refresh; with no label provider set, entries show through toString.
        argsListViewer.setInput(argList);
        argsListViewer.addSelectionChangedListener(new ISelectionChangedListener(){
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Enabled on any selection change, including one that clears the selection, so the
                // DEL handler checks for a real index.
                btDel.setEnabled(true);
            }
        });

        new Label(main, SWT.NONE).setText("Args control:");
        Composite btnC = new Composite(main, SWT.NONE);
        btnC.setLayout(new FillLayout());
        btnC.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        btAdd = new Button(btnC, SWT.PUSH);
        btAdd.setText("ADD");
        btAdd.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                MyArgDialog argDialog = new MyArgDialog(getShell());
                if(argDialog.open() == Dialog.OK){
                    // The new argument is appended after the existing ones, so its position
                    // decides which format conversion it feeds.
                    FormatArg arg = new FormatArg(argDialog.type, argDialog.additionalValue, argDialog.maxValue);
                    argList.add(arg);
                    argsListViewer.refresh();
                    refresh();
                }
            }
        });
        btDel = new Button(btnC, SWT.PUSH);
        btDel.setText("DEL");
        btDel.setEnabled(false);
        btDel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int idx = argsListViewer.getList().getSelectionIndex();
                if(idx >= 0){
                    argList.remove(idx);
                    argsListViewer.refresh();
                    refresh();
                    btDel.setEnabled(false);
                }
            }
        });

        new Label(main, SWT.NONE).setText("Sample:");
        Text argsSampleTxt = new Text(main, SWT.SINGLE | SWT.READ_ONLY);
        argsSampleTxt.setText("Format{hoge_%05d} arg{123} // -> hoge_00123");
        argsSampleTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(main, SWT.NONE).setText("Syntax:");
        Link link = new Link(main, SWT.NONE);
        // Program.launch hands the syntax reference address to the platform's default handler.
        link.setText("<a>click</a>");
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String url = "http://docs.oracle.com/javase/6/docs/api/java/util/Formatter.html#syntax";
                Program.launch(url);
            }
        });

        new Label(main, SWT.NONE).setText("Formated:");
        formatedLb = new Label(main, SWT.NONE);
        formatedLb.setText("");
        formatedLb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        new Label(main, SWT.NONE).setText("Target row:");
        Composite g = new Composite(main, SWT.NONE);
        g.setLayout(new FillLayout());
        g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // This row is preselected, so an OK without touching the radios changes only the
        // double-clicked row.
        btThisRow = new Button(g, SWT.RADIO);
        btThisRow.setText("This row");
        btThisRow.setSelection(true);
        Button btAllRows = new Button(g, SWT.RADIO);
        btAllRows.setText("All rows");

        new Label(main, SWT.NONE).setText("Validation:");
        validationLabel = new Label(main, SWT.NONE);
        validationLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // First preview with the initial text and arguments; OK does not exist yet, so only the
        // labels change.
        this.refresh();
        return c;
    }

    class ListContentProvider implements IStructuredContentProvider{
        /**
         * Set only through inputChanged; getElements answers for that exact list instance and
         * returns nothing for any other input.
         */
        List fContents;

        public ListContentProvider() {
        }

        @Override
        public Object[] getElements(Object input) {
            if(fContents != null && fContents == input){
                return fContents.toArray();
            }
            return new Object[0];
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            if(newInput instanceof List){
                fContents = (List) newInput;
            }else{
                fContents = null;
            }
        }

        @Override
        public void dispose() {
        }

        /**
         * True when the object is no longer in the current list; false when there is no list.
         */
        public boolean isDeleted(Object o) {
            if(fContents != null && !fContents.contains(o))
                return true;
            return false;
        }
    }

    /**
     * Asks for one argument's type, additional value and max value; the caller reads these fields
     * after open returns OK.
     */
    class MyArgDialog extends Dialog{
        Combo typeCombo;
        Spinner additionalSpinner;
        Spinner maxSpinner;
        FormatArgType type;
        Integer additionalValue;
        Integer maxValue;


        public MyArgDialog(Shell parentShell) {
            super(parentShell);
        }

        @Override
        protected void okPressed() {
            // The combo's text is the key under which createDialogArea stored each enum, so the
            // text maps back to its type; if it maps to none, OK is ignored and the dialog stays
            // open.
            type = (FormatArgType)typeCombo.getData(typeCombo.getText());
            if (type == null)
                return;
            additionalValue = additionalSpinner.getSelection();
            maxValue = maxSpinner.getSelection();
            super.okPressed();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite c = (Composite) super.createDialogArea(parent);

            Composite main = new Composite(c,SWT.NONE);
            main.setLayout(new GridLayout(2, false));
            main.setLayoutData(new GridData(GridData.FILL_BOTH));

            new Label(main, SWT.NONE).setText("TYPE:");
            typeCombo = new Combo(main, SWT.READ_ONLY);
            typeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            for(FormatArgType type : FormatArgType.values()){
                typeCombo.add(type.getMessage());
                typeCombo.setData(type.getMessage(), type);
            }

            Label addLb = new Label(main, SWT.NONE);
            addLb.setText("+");
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            addLb.setLayoutData(gd);

            new Label(main, SWT.NONE).setText("Additional value:");
            additionalSpinner = new Spinner(main, SWT.NONE);
            // Both spinners start at 0 and accept 0 to Integer.MAX_VALUE in steps of 1 (page step
            // 5) with no decimals; a RANDOM argument left at max 0 fails in the preview.
            additionalSpinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 5);
            additionalSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            new Label(main, SWT.NONE).setText("(Max value):");
            maxSpinner = new Spinner(main, SWT.NONE);
            maxSpinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 5);
            maxSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            return c;
        }
    }
}
