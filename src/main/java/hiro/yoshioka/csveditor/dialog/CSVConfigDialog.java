/*
 * Dialog for editing CSV settings on a private copy of the caller's configuration. The constructor
 * copies the given config, createDialogArea fills the widgets from that copy, and okPressed builds
 * a further copy from the widget contents. That copy replaces the stored one, and the dialog
 * closes, only when the typed encoding is supported. getConfig returns the stored copy afterwards.
 * MyCsvConfig adds an encoding and a row-number-column flag to CsvConfig and carries them through
 * its copy constructor.
 */
package hiro.yoshioka.csveditor.dialog;

import java.nio.charset.Charset;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.orangesignal.csv.CsvConfig;

/**
 * CSV の区切り文字・囲み文字・エスケープ文字・文字コード・NULL 値の文字列・行番号列の出力を設定する
 * ダイアログです。OK の後 getConfig で設定を返します(元の設定は変えません)。
 */
public class CSVConfigDialog extends Dialog {

	/**
	 * SEPARATOR_NAMES and SEPARATORS are parallel arrays: the name at index i labels the character
	 * at index i, so both must keep the same length and order.
	 */
	private static final String[] SEPARATOR_NAMES = { "TAB", ",", ";", "|", "SPACE" };

	private static final char[] SEPARATORS = { '\t', ',', ';', '|', ' ' };

	/**
	 * The combo is DROP_DOWN, so names outside this list can be typed; okPressed checks each name
	 * with Charset before accepting it.
	 */
	private static final String[] ENCODINGS = { "UTF-8", "MS932", "EUC-JP", "ISO-8859-1", "UTF-16" };

	private MyCsvConfig fConfig;

	private Combo fSeparator, fEncoding;

	private Text fQuote, fEscape, fNullString;

	private Button fWithRowColumn;

	public CSVConfigDialog(Shell parent, MyCsvConfig config) {
		super(parent);
		// Working on a copy means Cancel, or an OK refused for a bad encoding, leaves the caller's
		// object untouched.
		fConfig = new MyCsvConfig(config);
	}

	public MyCsvConfig getConfig() {
		return fConfig;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("CSV Config");
	}

	/**
	 * Adds one row to the two-column grid: a label in the first cell, and a text field in the
	 * second that stretches horizontally.
	 */
	private Text text(Composite c, String label, String value) {
		new Label(c, SWT.NONE).setText(label);
		Text t = new Text(c, SWT.BORDER);
		t.setText(value);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(2, false));
		new Label(c, SWT.NONE).setText("Separator:");
		fSeparator = new Combo(c, SWT.DROP_DOWN);
		fSeparator.setItems(SEPARATOR_NAMES);
		// Shows a readable name for the current separator, for example '\t' becomes "TAB".
		fSeparator.setText(separatorName(fConfig.getSeparator()));
		fQuote = text(c, "Quote:", String.valueOf(fConfig.getQuote()));
		fEscape = text(c, "Escape:", String.valueOf(fConfig.getEscape()));
		new Label(c, SWT.NONE).setText("Encoding:");
		fEncoding = new Combo(c, SWT.DROP_DOWN);
		fEncoding.setItems(ENCODINGS);
		fEncoding.setText(fConfig.getEncoding());
		// A null NULL string appears as an empty field; okPressed maps an empty field back to
		// null.
		fNullString = text(c, "NULL string:", fConfig.getNullString() == null ? "" : fConfig.getNullString());
		new Label(c, SWT.NONE).setText("Row number column:");
		fWithRowColumn = new Button(c, SWT.CHECK);
		fWithRowColumn.setSelection(fConfig.isWithRowColumn());
		return c;
	}

	/**
	 * Reverse of separatorOf: a known character gives its list name, ',' gives ",", and any other
	 * character, for example '#', is shown as itself.
	 */
	private static String separatorName(char c) {
		for (int i = 0; i < SEPARATORS.length; i++) {
			if (SEPARATORS[i] == c) {
				return SEPARATOR_NAMES[i];
			}
		}
		return String.valueOf(c);
	}

	/** 区切り文字の名前(TAB, SPACE)又は1文字を文字にします。 */
	static char separatorOf(String name) {
		for (int i = 0; i < SEPARATOR_NAMES.length; i++) {
			if (SEPARATOR_NAMES[i].equalsIgnoreCase(name)) {
				return SEPARATORS[i];
			}
		}
		// For example "tab" gives '\t' because the match ignores case, "#;" gives '#' because only
		// the first character counts, and an empty entry falls back to
		// CsvConfig.DEFAULT_SEPARATOR.
		return name.length() > 0 ? name.charAt(0) : CsvConfig.DEFAULT_SEPARATOR;
	}

	private static boolean isSupportedEncoding(String name) {
		try {
			// Charset.isSupported throws IllegalCharsetNameException, a subclass of
			// IllegalArgumentException, for a name with illegal characters; here that counts as
			// unsupported and does not escape from okPressed.
			return Charset.isSupported(name);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	protected void okPressed() {
		// Starting from the stored copy carries over settings this dialog does not show, such as
		// line separator, skip lines and quote policy.
		MyCsvConfig cfg = new MyCsvConfig(fConfig);
		cfg.setSeparator(separatorOf(fSeparator.getText()));
		// An empty field turns quoting off; otherwise only the first character is used, so "'x"
		// sets the quote to '.
		cfg.setQuoteDisabled(fQuote.getText().length() == 0);
		if (fQuote.getText().length() > 0) {
			cfg.setQuote(fQuote.getText().charAt(0));
		}
		cfg.setEscapeDisabled(fEscape.getText().length() == 0);
		if (fEscape.getText().length() > 0) {
			cfg.setEscape(fEscape.getText().charAt(0));
		}
		// An unsupported encoding keeps the dialog open with focus on the combo; cfg is discarded,
		// so none of the other edits are applied either.
		if (!isSupportedEncoding(fEncoding.getText())) {
			fEncoding.setFocus();
			return;
		}
		cfg.setEncoding(fEncoding.getText());
		cfg.setNullString(fNullString.getText().length() == 0 ? null : fNullString.getText());
		cfg.setWithRowColumn(fWithRowColumn.getSelection());
		// Assigned before super.okPressed closes the dialog, so getConfig then returns the new
		// settings.
		fConfig = cfg;
		super.okPressed();
	}

	/**
	 * 文字コードと行番号列の出力を加えた CsvConfig です。
	 */
	public static class MyCsvConfig extends CsvConfig {

		private static final long serialVersionUID = 1L;

		/**
		 * Default used when the copied config is a plain CsvConfig.
		 */
		private String fEncoding = "UTF-8";

		private boolean fWithRowColumn;

		/**
		 * 設定を写します。MyCsvConfig なら文字コードと行番号列の出力も写します。
		 */
		public MyCsvConfig(CsvConfig config) {
			// CsvConfig takes only these five values in its constructor; the setter calls below
			// copy the rest. The encoding and the row-column flag are copied only from another
			// MyCsvConfig and otherwise keep UTF-8 and false.
			super(config.getSeparator(), config.getQuote(), config.getEscape(), config.isQuoteDisabled(), config
					.isEscapeDisabled());
			setBreakString(config.getBreakString());
			setNullString(config.getNullString(), config.isIgnoreCaseNullString());
			setIgnoreLeadingWhitespaces(config.isIgnoreLeadingWhitespaces());
			setIgnoreTrailingWhitespaces(config.isIgnoreTrailingWhitespaces());
			setIgnoreEmptyLines(config.isIgnoreEmptyLines());
			setIgnoreLinePatterns(config.getIgnoreLinePatterns());
			setSkipLines(config.getSkipLines());
			setLineSeparator(config.getLineSeparator());
			setQuotePolicy(config.getQuotePolicy());
			setUtf8bomPolicy(config.isUtf8bomPolicy());
			setVariableColumns(config.isVariableColumns());
			if (config instanceof MyCsvConfig) {
				fEncoding = ((MyCsvConfig) config).fEncoding;
				fWithRowColumn = ((MyCsvConfig) config).fWithRowColumn;
			}
		}

		public String getEncoding() {
			return fEncoding;
		}

		public void setEncoding(String encoding) {
			fEncoding = encoding;
		}

		/** 行番号の列も書き出すなら true */
		public boolean isWithRowColumn() {
			return fWithRowColumn;
		}

		public void setWithRowColumn(boolean withRowColumn) {
			fWithRowColumn = withRowColumn;
		}
	}
}
