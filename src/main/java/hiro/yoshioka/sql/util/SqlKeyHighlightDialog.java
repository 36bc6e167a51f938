/*
 * Shows a string read-only in a resizable dialog that has only an OK button, and paints each
 * keyword in the string dark blue and bold. The keyword set is built once, on first use, from the
 * parser's token images, and all dialogs share it. createDialogArea puts the text into a
 * StyledText widget. It then scans the same string with WORD and styles each match whose
 * upper-cased form is in that set.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 文字列を読み取り専用で表示し、SQL のキーワード(文法のトークンの語)を強調するダイアログです。
 */
public class SqlKeyHighlightDialog extends Dialog {

	/**
	 * A word starts with a letter or underscore and may go on with letters, digits, underscore, $
	 * or #, so "T$1" or "A#B" is taken as a single word.
	 */
	private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

	/**
	 * Shared by every dialog; stays null until getKeyWords first fills it.
	 */
	private static Set<String> fKeyWords;

	private final String fText;

	public SqlKeyHighlightDialog(Shell parent, String text) {
		super(parent);
		// A null text is shown as empty, so neither setText nor the matcher ever gets null.
		fText = text == null ? "" : text;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** 文法のトークンのうち、引用された英字の語(例 "SELECT")。 */
	static synchronized Set<String> getKeyWords() {
		// The method is synchronized, so only one thread builds the set. Images that are not a
		// quoted run of letters and underscores are skipped, including symbols and images with
		// digits.
		if (fKeyWords == null) {
			fKeyWords = new HashSet<String>();
			for (String image : WolfSQLParserConstants.tokenImage) {
				if (image.matches("\"[A-Za-z_]+\"")) {
					// Strips the surrounding quotes and upper-cases the word, so lookups must
					// upper-case as well (as in createDialogArea) to match regardless of case.
					fKeyWords.add(image.substring(1, image.length() - 1).toUpperCase());
				}
			}
		}
		return fKeyWords;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Result");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		StyledText text = new StyledText(c, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		text.setText(fText);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 520;
		gd.heightHint = 300;
		text.setLayoutData(gd);
		// The offsets from the matcher fit the widget because the widget holds exactly the same
		// string (fText).
		Matcher m = WORD.matcher(fText);
		while (m.find()) {
			if (getKeyWords().contains(m.group().toUpperCase())) {
				// A StyleRange takes a start offset and a length, so the length is end minus
				// start; for "select" at offset 0 that is 0 and 6.
				StyleRange r = new StyleRange(m.start(), m.end() - m.start(),
						text.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE), null, SWT.BOLD);
				text.setStyleRange(r);
			}
		}
		return c;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created; the dialog has no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
