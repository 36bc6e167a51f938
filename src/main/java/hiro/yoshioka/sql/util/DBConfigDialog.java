/*
 * An SWT/JFace dialog that adds, edits or clones a database connection definition held in a
 * ConnectionProperties object. createDialogArea builds every widget. resetCombo then scans the
 * given jar files for java.sql.Driver classes to fill the driver combo, and init copies the stored
 * properties into the widgets. Choosing a driver runs comboChange, which parses the combo text
 * into databaseType and calls resetSysCombo, resetTab and resetResourceFilterSetting to relabel,
 * enable, hide or prefill fields for that type. Key releases and resetTab call validate, which
 * enables OK only when the required fields are filled. OK and the test button both run
 * setConnectionProperties, which writes the widget values back: OK writes into the dialog's own
 * properties object, the test button into a clone.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.extract.ArchiveManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.MySQL;
import hiro.yoshioka.sql.SQLServerSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.evernote.EverNoteSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.params.SSHProperties;
import hiro.yoshioka.sql.twitter.TwitterUtil;
import hiro.yoshioka.sql.twitter.WolfAccessToken;
import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.sql.Driver;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import twitter4j.TwitterException;

/**
 * The dialog is its own KeyListener and SelectionListener, so the driver combo, the filter radio
 * buttons and several text fields share one handler set; widgetSelected tells them apart by
 * e.widget.
 */
public class DBConfigDialog extends TitleAreaDialog implements KeyListener,
		SelectionListener {

	/**
	 * Only ADD is ever tested in this class. It triggers Twitter authorization in resetTab and the
	 * default Table-capture choice. Any other mode, CLONE included, takes the edit path in init:
	 * it restores the keep-alive interval, marks the URL as user-set and may lock the driver
	 * combo.
	 */
	enum MODE {
		ADD, EDIT, CLONE
	};

	// Dialog Modes
	MODE mode;

	/**
	 * Derived from the driver combo text by DatabaseType.parse in init and comboChange; every
	 * reset method and validate branch on it.
	 */
	private DatabaseType databaseType;

	private DatabaseType beforeDatabaseType;

	/**
	 * Parallel arrays for the FileDialog that comboChange opens for MS_ACCESS_JACKCESS: entry 0 of
	 * the names describes entry 0 of the extensions.
	 */
	private final static String[] MDB_FILTER_NAMES = {"Microsoft ACCESS Database File (*.mdb)",};
	private final static String[] MDB_FILTER_EXTS = {"*.mdb"};

	/**
	 * Items of fSysCombo. The leading empty string lets the user pick no special login;
	 * setConnectionProperties stores the chosen text only for ORACLE.
	 */
	static String[] SYSOP = {"", "sysdba", "sysoper"};

	/**
	 * Holds driver class names. For drivers found in a jar, the item text is also a data key whose
	 * value is that jar File (see resetCombo), which getComboSelectionFile reads back.
	 */
	Combo fCombo;

	Combo fSysCombo;

	Combo fSSHTunnelingDefinitionCombo;

	Label fComboDriverNameLbl;

	/**
	 * A LinkedHashSet keeps the constructor's order and drops repeated paths. Only existing
	 * regular files are added.
	 */
	Set<File> jarFileSet = new LinkedHashSet<>();

	Label fUrlOrHostLabel;

	Label fCategoriesPatternLabel;

	Label fFilePathPatternLabel;

	Label fDBObjectPattern1Label;

	Label fDBObjectPattern2Label;

	Label fDatabaseLabel;

	Label fRecursiveSearchDepthLabel;

	Label fKeepAliveIntervalLabel;

	Label fSSHTunnelingLabel;

	// Resource Filter
	Text fCategoriesRegexText;

	Text fFilePathText;

	Text fDBObjectRegex1Text;

	Text fDBObjectRegex2Text;

	Text fUrlOrHostText;

	Text fDatabaseText;

	Text fUserText;

	Text fPasswordText;

	Text fDisplayNameText;

	Spinner fRecursiveSearchSpin;

	Spinner fKeepAliveIntervalSpin;

	Button fCheckDBMSButton;

	Button fCheckAutoCommitButton;

	Button fCheckSerializeButton;

	Button fCaptureResourceAfterTheConnectProcessButton;

	Button fCaptureWithColumnInfoButton;

	Button fCaptureWithDDLButton;

	Button fCaptureWithTableButton;

	Button fCaptureWithViewButton;

	Button fCaptureWithProcedureButton;

	Button fCaptureWithSequenceButton;

	Button fCaptureWithTriggerButton;

	boolean createdEditors;

	/**
	 * Set when the user types in the URL field outside init, and forced true in init for a non-ADD
	 * mode. resetTab then asks for confirmation before replacing the URL with the driver's
	 * suggested one.
	 */
	boolean wasChangedUrl = false;

	ConnectionProperties fConnectionProperties;

	Collection<SSHProperties> sshProperties;

	CTabFolder tabFolder;

	Group baseGroup;

	Button nothingBtn;

	Button ignoreBtn;

	Button matchBtn;

	/**
	 * Twitter credentials, filled either from the authorization site or from the stored
	 * properties. validate blocks OK for TWITTER while this is null.
	 */
	WolfAccessToken accessToken;

	/**
	 * True only while init runs. It stops the URL key listener and checkAndSetOracleFilter from
	 * treating values loaded by the program as user input.
	 */
	boolean initializing;

	/**
	 * Makes the Oracle user-to-filter prefill in checkAndSetOracleFilter happen at most once per
	 * dialog.
	 */
	boolean checked;

	/**
	 * Display.getCurrent() only returns a display on the UI thread, so the dialog must be built
	 * there. The value caps the shell width 100 pixels short of the screen width.
	 */
	int max = Display.getCurrent().getBounds().width - 100;

	/**
	 * A custom button id kept apart from the IDialogConstants ids, so buttonPressed can recognise
	 * the connection-test button.
	 */
	private final int TEST_CONNECT_BUTTON_ID = 10560824;

	/** Button for check current ConnectionProperties status */
	private Button testConnectButton;

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Jar paths that do not exist or are directories are silently skipped. selectedItem is read by
	 * init and later overwritten in place by okPressed, so it must not be null.
	 */
	public DBConfigDialog(Shell shell, String[] jarfiles,
			ConnectionProperties selectedItem, Collection<SSHProperties> sshProperties,
			MODE mode) {
		super(shell);

		for (String jarFile : jarfiles) {
			final File f = new File(jarFile);
			if (f.exists() && f.isFile()) {
				jarFileSet.add(f);
			}
		}

		this.fConnectionProperties = selectedItem;
		this.sshProperties = sshProperties;
		this.mode = mode;
	}

	Text createText(Composite parent) {
		final Text ret = new Text(parent, SWT.BORDER);
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return ret;
	}

	private Label createLabel(Composite parent, String text) {
		final Label lb = new Label(parent, SWT.NONE);
		lb.setText(text);
		return lb;
	}

	/**
	 * Brings the filter section in line with databaseType and the selected radio button. With
	 * NOTHING selected, the regex fields are disabled and their labels grayed. Hints set through
	 * setMessage only show while a field is empty; they are not values. The Oracle branch builds
	 * its schema hint from the stored user name, which init guarantees exists by creating an empty
	 * DBUserPass before it calls comboChange.
	 */
	private void resetResourceFilterSetting() {
		String regrexLabel1Name = Messages.getString("DBConfigDialog.dbobjectPattern1");

		// Only DOMINO and POSTGRES get a type-specific hint for the first object pattern; POSTGRES
		// also relabels that field as a name space.
		switch (databaseType) {
			case DOMINO:
				fDBObjectRegex1Text.setMessage("^(Lotus Notes|Domino).*");
				break;
			case POSTGRES:
				regrexLabel1Name = Messages.getString("DBConfigDialog.NameSpace");
				fDBObjectRegex1Text.setMessage("pg_catalog");
				break;
			default:
				break;
		}

		fDBObjectPattern1Label.setText(regrexLabel1Name);

		// RegEx
		fDBObjectRegex1Text.setEnabled(!nothingBtn.getSelection());
		fDBObjectRegex2Text.setEnabled(!nothingBtn.getSelection());
		final Color color = nothingBtn.getSelection()
				? ColorUtil.getColor(ColorNameEnum.GRAY)
				: ColorUtil.getColor(ColorNameEnum.BLACK);
		fDBObjectPattern1Label.setForeground(color);
		fDBObjectPattern2Label.setForeground(color);

		// File path Pattern
		if (databaseType.enableNsaFilePathFilter()) {
			fFilePathText.setVisible(true);
			fFilePathPatternLabel.setVisible(true);

			fFilePathText.setEnabled(!nothingBtn.getSelection());
			fFilePathPatternLabel.setForeground(color);
		} else {
			fFilePathText.setVisible(false);
			fFilePathPatternLabel.setVisible(false);
		}

		// Categories Pattern
		if (databaseType.enableCategoryFilter()) {
			fCategoriesPatternLabel.setForeground(color);
			fCategoriesRegexText.setEnabled(!nothingBtn.getSelection());
			if (databaseType.isOracle()) {
				fCategoriesPatternLabel.setText(Messages.getString("DBConfigDialog.SCHEMA"));
				fCategoriesRegexText.setMessage(
						fConnectionProperties.getAuthenticate().user.toUpperCase());
			} else if (databaseType.isDomino()) {
				fCategoriesPatternLabel.setText(Messages.getString("DBConfigDialog.Category"));
				fCategoriesRegexText.setMessage(Messages.getString("DBConfigDialog.NotesHelp"));
			}
			fCategoriesRegexText.setVisible(true);
			fCategoriesPatternLabel.setVisible(true);
		} else {
			fCategoriesRegexText.setVisible(false);
			fCategoriesPatternLabel.setVisible(false);
		}

	}

	/**
	 * Rebuilds the connection fields for the current databaseType. It sets the suggested URL,
	 * applies per-type field rules, refreshes the filter section and capture defaults, marks
	 * mandatory fields and finally revalidates. Any exception is printed and swallowed, so a
	 * failure partway leaves the later steps unapplied.
	 */
	private void resetTab() {

		try {
			final String suggestUrl = DataBaseFactory.getSuggestURL(databaseType);
			fUrlOrHostText.setMessage(suggestUrl);
			// For example, when editing a saved connection, init has set wasChangedUrl, so
			// switching drivers asks first. If the user declines, the typed URL stays and the flag
			// remains set for the next switch.
			if (wasChangedUrl) {
				if (MessageDialog.openConfirm(getShell(), "Confirm",
						Messages.getString("DBConfigDialog.ChangeURL"))) {
					fUrlOrHostText.setText(suggestUrl);
					wasChangedUrl = false;
				}
			} else {
				fUrlOrHostText.setText(suggestUrl);
			}

			fUrlOrHostText.setEditable(true);
			fUrlOrHostText.setVisible(true);
			fUserText.setEditable(true);
			fPasswordText.setEditable(true);
			fUrlOrHostLabel.setText("URL: ");

			// TWITTER hides the URL and locks user and password; in ADD mode it immediately opens
			// the authorization site and shows the user id and token in those fields.
			// MS_ACCESS_JACKCESS makes the URL read-only because comboChange fills it from a file
			// dialog.
			switch (databaseType) {
				case EVERNOTE:
					fUrlOrHostText.setMessage(EverNoteSQL.getHostString());
					fUrlOrHostLabel.setText(Messages.getString("DBConfigDialog.Host"));
					break;
				case MONGO:
					fUrlOrHostLabel.setText(Messages.getString("DBConfigDialog.Host"));
					break;
				case DOMINO:
					fUrlOrHostLabel.setText(Messages.getString("DBConfigDialog.Host"));
					break;
				case TWITTER:
					fUrlOrHostText.setVisible(false);
					fUserText.setEditable(false);
					fPasswordText.setEditable(false);
					if (mode == MODE.ADD) {
						try {
							accessToken = TwitterUtil.getAccessTokenAtAuthorizationSite(
									getShell());
							if (accessToken != null) {
								fUserText.setText("" + accessToken.getUserId());
								fPasswordText.setText(accessToken.getToken());
							}
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
					break;
				case SQLITE:
					fUserText.setEditable(false);
					fPasswordText.setEditable(false);
					break;
				case MS_ACCESS_JACKCESS:
					fUrlOrHostLabel.setText("MDB:");
					fUrlOrHostText.setEditable(false);
				default:
					break;
			}

			resetResourceFilterSetting();
			fCategoriesRegexText.setEnabled(!nothingBtn.getSelection());

			fCaptureWithTableButton.setText(databaseType.isDomino() ? "Form" : "Table");

			// Only new definitions get a default here: Table capture, labelled Form for Domino,
			// starts on except for Domino. Edited ones keep their stored choice.
			if (mode == MODE.ADD) {
				fCaptureWithTableButton.setSelection(!databaseType.isDomino());
			}

			// ----------- Check Mandatory Field ------------------------------
			if (databaseType.needsDatabaseNameDefine()) {
				fDatabaseLabel.setForeground(ColorUtil.getColor(ColorNameEnum.BLACK));
				fDatabaseText.setEnabled(true);
			} else {
				fDatabaseLabel.setForeground(ColorUtil.getColor(ColorNameEnum.GRAY));
				fDatabaseText.setEnabled(false);
			}

			if (databaseType.enableRecursiveSearch()) {
				fRecursiveSearchSpin.setEnabled(true);
				fRecursiveSearchDepthLabel
						.setForeground(ColorUtil.getColor(ColorNameEnum.BLACK));
			} else {
				fRecursiveSearchSpin.setEnabled(false);
				fRecursiveSearchDepthLabel
						.setForeground(ColorUtil.getColor(ColorNameEnum.GRAY));
			}

			// A recommended auto-commit is only preselected while no user has been entered.
			// forceAutoCommitTrue then both checks and locks the box; otherwise the box is
			// unlocked.
			if (databaseType.isAutoCommitRecommended()) {
				if (fUserText.getText().length() == 0) {
					fCheckAutoCommitButton.setSelection(true);
				}
			}

			if (databaseType.forceAutoCommitTrue()) {
				fCheckAutoCommitButton.setSelection(true);
				fCheckAutoCommitButton.setEnabled(false);
			} else {
				fCheckAutoCommitButton.setEnabled(true);
			}

			validate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks, in order: display name present, display name not already defined, driver chosen, URL
	 * or host valid for the type, and user present except for SQLite. The first failure shows its
	 * message and returns, leaving OK disabled. Before the button bar exists, getButton returns
	 * null and nothing happens, which is why createButtonBar calls this again.
	 */
	@SuppressWarnings("unused")
	private void validate() {

		if (testConnectButton != null) {
			testConnectButton.setEnabled(false);
		}

		Button bt = getButton(IDialogConstants.OK_ID);
		if (bt == null) {
			return;
		}
		final String displayName;

		bt.setEnabled(false);

		displayName = fDisplayNameText.getText().trim();
		if (StringUtil.isEmpty(displayName)) {
			bt.setEnabled(false);
			setErrorMessage(Messages.getString("DBConfigDialog.Input_DISPLAY_NAME"));
			return;
		}

		// The shared connection settings decide whether the display name is already defined; the
		// edited properties are passed along with the name.
		if (SQLServerThread.getSQLServer().getConnectionSettingBean()
				.isDefinedDisplayOf(displayName, fConnectionProperties)) {
			bt.setEnabled(false);
			setErrorMessage(String.format("Display String[%s] is already defined ",
					displayName));
			return;
		}

		// Check Driver
		if (fCombo.getSelectionIndex() < 0) {
			setErrorMessage(Messages.getString("DBConfigDialog.Choose_Driver_Class"));
			return;
		}

		// Check URL
		switch (databaseType) {
			// Each type has its own host or URL rule: EVERNOTE defers to EverNoteSQL.validateHost,
			// where a non-null return is the error text; MONGO and DOMINO need a host; TWITTER
			// needs an access token; every other type needs a URL.
			case EVERNOTE:
				String mes = EverNoteSQL.validateHost(fUrlOrHostText.getText());
				if (mes != null) {
					setErrorMessage(mes);
					return;
				}

				break;
			case MONGO:
			case DOMINO:
				if (StringUtil.isEmpty(fUrlOrHostText.getText().trim())) {
					setErrorMessage(Messages.getString("DBConfigDialog.Input_Host"));
					return;
				}
				break;
			case TWITTER:
				if (accessToken == null) {
					bt.setEnabled(false);
					setErrorMessage("please authorize me!");
					return;
				}
				break;
			default:
				if (StringUtil.isEmpty(fUrlOrHostText.getText().trim())) {
					setErrorMessage(Messages.getString("DBConfigDialog.Input_URL"));
					return;
				}
				break;
		}

		// Check DB
		if (!databaseType.isSQLite()) {
			if (StringUtil.isEmpty(fUserText.getText().trim())) {
				setErrorMessage(Messages.getString("DBConfigDialog.messageInputUser"));
				return;
			}
		}

		setErrorMessage(null);
		bt.setEnabled(true);
		// The test button is enabled only when every check passed and the type supports
		// keep-alive, matching what resetKeepAliveState grays out.
		if (testConnectButton != null && databaseType.enableKeepAlive()) {
			testConnectButton.setEnabled(true);
		}
	}

	/**
	 * A fixed width hint of 210 gives the text fields in the four-column base group the same
	 * preferred width.
	 */
	private GridData createTextGridData() {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 210;
		return data;
	}

	/**
	 * Builds the driver, basic, capture/filter and other-options groups. The last two calls must
	 * come after every widget exists, because resetCombo and init run the reset methods, which
	 * touch nearly all fields. resetCombo fills the driver list, then init selects the stored
	 * driver and loads the values.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText(Messages.getString("DBConfigDialog.Set_ConnectionProperties"));

		final Composite inner = new Composite(parent, SWT.NONE);
		inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout layout = new GridLayout(1, false);
		inner.setLayout(layout);

		// ----------------- Kind of Driver Section -----------------
		Group driverGroup = createGroup(inner,
				Messages.getString("DBConfigDialog.JDBC_Driver_Class_1"), 2);

		fCombo = new Combo(driverGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		fCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData gd200 = new GridData();
		gd200.widthHint = 200;
		gd200.minimumWidth = 200;
		fComboDriverNameLbl = new Label(driverGroup, SWT.BORDER);
		fComboDriverNameLbl.setLayoutData(gd200);

		// DataBase Base Parameter
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		// Four columns hold two label/field pairs per row. The URL field spans three columns so it
		// fills a row with its label.
		baseGroup = createGroup(inner, Messages.getString("DBConfigDialog.Basic_Properties_2"),
				4);
		baseGroup.setLayoutData(gd);

		// DISPLAY_NAME
		createLabel(baseGroup, Messages.getString("DBConfigDialog.DISPLAY_NAME"));

		fDisplayNameText = new Text(baseGroup, SWT.SINGLE | SWT.BORDER);
		fDisplayNameText.setLayoutData(createTextGridData());

		// DATABASE
		fDatabaseLabel = createLabel(baseGroup, Messages.getString("DBConfigDialog.DATABASE"));

		fDatabaseText = new Text(baseGroup, SWT.SINGLE | SWT.BORDER);
		fDatabaseText.setLayoutData(createTextGridData());

		// URL/host
		fUrlOrHostLabel = createLabel(baseGroup, "Host: ");

		fUrlOrHostText = new Text(baseGroup, SWT.SINGLE | SWT.BORDER);
		// Only real key presses mark the URL as user-edited. Text set by the program does not fire
		// this, and loads during init are ignored anyway.
		fUrlOrHostText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (!initializing) {
					wasChangedUrl = true;
				}
			}

		});
		GridData gd_url = createTextGridData();
		gd_url.horizontalSpan = 3;
		fUrlOrHostText.setLayoutData(gd_url);


		// User
		createLabel(baseGroup, Messages.getString("DBConfigDialog.USER"));

		fUserText = new Text(baseGroup, SWT.SINGLE | SWT.BORDER);
		fUserText.setLayoutData(createTextGridData());

		// Leaving the user field can prefill the Oracle schema filter with the user name (see
		// checkAndSetOracleFilter).
		fUserText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkAndSetOracleFilter();
			}
		});

		fUserText.addKeyListener(this);

		// PASSWORD
		createLabel(baseGroup, Messages.getString("DBConfigDialog.PASSWORD"));

		fPasswordText = new Text(baseGroup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		fPasswordText.setLayoutData(createTextGridData());

		// Recursive search depth
		fRecursiveSearchDepthLabel = createLabel(baseGroup,
				Messages.getString("DBConfigDialog.RecursiveSerch"));

		fRecursiveSearchSpin = new Spinner(baseGroup, SWT.BORDER);
		// The arguments are selection, minimum, maximum, digits, increment and page increment:
		// depth starts at 1 and ranges from 0 to 5.
		fRecursiveSearchSpin.setValues(1, 0, 5, 0, 1, 1);
		fRecursiveSearchSpin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// AS DBA
		createLabel(baseGroup, Messages.getString("DBConfigDialog.AuthDBA"));

		fSysCombo = new Combo(baseGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		fSysCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSysCombo.setItems(SYSOP);
		fSysCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Show DMBS_OUTPUT on Error view.
		createLabel(baseGroup, Messages.getString("DBConfigDialog.DBMS_OUTPUT"));

		fCheckDBMSButton = new Button(baseGroup, SWT.CHECK);
		fCheckDBMSButton.setText(Messages.getString("DBConfigDialog.display_in_ErrorView"));
		fCheckDBMSButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fCombo.addSelectionListener(this);

		createLabel(baseGroup, Messages.getString("DBConfigDialog.AutoCommit"));

		fCheckAutoCommitButton = new Button(baseGroup, SWT.CHECK);
		fCheckAutoCommitButton.setText(Messages.getString("DBConfigDialog.Yes"));
		fCheckAutoCommitButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fKeepAliveIntervalLabel = createLabel(baseGroup,
				Messages.getString("DBConfigDialog.KeepAliveInterval"));

		fKeepAliveIntervalSpin = new Spinner(baseGroup, SWT.BORDER);
		// The keep-alive interval starts at 280 and ranges from 0 to 1800. init replaces it with
		// the stored value outside ADD mode.
		fKeepAliveIntervalSpin.setValues(280, 0, 1800, 0, 1, 1);
		fKeepAliveIntervalSpin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// SSH Tunneling definition
		fSSHTunnelingLabel = createLabel(baseGroup,
				Messages.getString("DBConfigDialog.SSHTunneling"));

		fSSHTunnelingDefinitionCombo = new Combo(baseGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// The blank first item stands for no tunnel. A definition whose name equals the stored one
		// is selected right after it is added, when its index is getItemCount() - 1.
		fSSHTunnelingDefinitionCombo.add("");
		for (SSHProperties p : sshProperties) {
			fSSHTunnelingDefinitionCombo.add(p.getDefinition_name());
			if (p.getDefinition_name().equals(fConnectionProperties.getSSHTunnelingDefine())) {
				fSSHTunnelingDefinitionCombo
						.select(fSSHTunnelingDefinitionCombo.getItemCount() - 1);
			}
		}
		fSSHTunnelingDefinitionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createdEditors = true;

		// ------------ Optional -----------------------------
		Group optionalGroup = createGroup(inner,
				Messages.getString("DBConfigDialog.DBResource_Capturing_Options_3"), 2);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		optionalGroup.setLayoutData(gd);

		// Capture Target
		createLabel(optionalGroup, Messages.getString("DBConfigDialog.Capture_With"));

		Composite captureComposite = new Composite(optionalGroup, SWT.NONE);
		captureComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		captureComposite.setLayout(new FillLayout());

		fCaptureWithTableButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithTableButton.setText("Table");

		fCaptureWithViewButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithViewButton.setText(Messages.getString("DBConfigDialog.View"));

		fCaptureWithProcedureButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithProcedureButton.setText("Procedure");

		fCaptureWithColumnInfoButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithColumnInfoButton.setText(Messages.getString("DBConfigDialog.Column_Field"));

		createLabel(optionalGroup, "");

		captureComposite = new Composite(optionalGroup, SWT.NONE);
		captureComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		captureComposite.setLayout(new FillLayout());

		fCaptureWithDDLButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithDDLButton.setText(Messages.getString("DBConfigDialog.DDL"));

		fCaptureWithTriggerButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithTriggerButton.setText("Trigger");

		fCaptureWithSequenceButton = new Button(captureComposite, SWT.CHECK);
		fCaptureWithSequenceButton.setText("Sequence");

		createLabel(captureComposite, " ");

		// Filter
		createLabel(optionalGroup, " ");

		Composite filterComposite = new Composite(optionalGroup, SWT.NONE);
		filterComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout filterLayout = new GridLayout();
		filterComposite.setLayout(filterLayout);

		// optionalGroup is reused for the nested Filter group, so the radio buttons and pattern
		// fields below go inside that group.
		optionalGroup = createGroup(filterComposite, "Filter", 2);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		optionalGroup.setLayoutData(gd);

		createLabel(optionalGroup, Messages.getString("DBConfigDialog.ResourceFilter"));

		Composite f = new Composite(optionalGroup, SWT.NONE);
		f.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The three radio buttons share composite f, so SWT keeps exactly one selected. Their
		// labels are the enum names that init and setConnectionProperties map to and from.
		nothingBtn = new Button(f, SWT.RADIO);
		nothingBtn.setText(DBResourceCapturingFilter.NOTHING.name());
		nothingBtn.addSelectionListener(this);

		ignoreBtn = new Button(f, SWT.RADIO);
		ignoreBtn.setText(DBResourceCapturingFilter.IGNORE.name());
		ignoreBtn.addSelectionListener(this);

		matchBtn = new Button(f, SWT.RADIO);
		matchBtn.setText(DBResourceCapturingFilter.MATCHES.name());
		matchBtn.addSelectionListener(this);

		f.setLayout(new FillLayout());

		fCategoriesPatternLabel = createLabel(optionalGroup, "Catalog Pattern: ");

		fCategoriesRegexText = new Text(optionalGroup, SWT.SINGLE | SWT.BORDER);
		fCategoriesRegexText.setLayoutData(createTextGridData());

		fFilePathPatternLabel = createLabel(optionalGroup,
				Messages.getString("DBConfigDialog.filePathPattern"));

		fFilePathText = new Text(optionalGroup, SWT.SINGLE | SWT.BORDER);
		fFilePathText.setLayoutData(createTextGridData());

		fDBObjectPattern1Label = createLabel(optionalGroup,
				Messages.getString("DBConfigDialog.dbobjectPattern1"));

		fDBObjectRegex1Text = new Text(optionalGroup, SWT.SINGLE | SWT.BORDER);
		fDBObjectRegex1Text.setLayoutData(createTextGridData());

		fDBObjectPattern2Label = createLabel(optionalGroup,
				Messages.getString("DBConfigDialog.dbobjectPattern2"));

		fDBObjectRegex2Text = new Text(optionalGroup, SWT.SINGLE | SWT.BORDER);
		fDBObjectRegex2Text.setLayoutData(createTextGridData());

		// --------------------- The other options
		Group theOtherOptionalGroup = createGroup(inner,
				Messages.getString("DBConfigDialog.TheOtherOptions_4"), 2);

		createLabel(theOtherOptionalGroup,
				Messages.getString("DBConfigDialog.AftertheConnecteProcess"));

		fCaptureResourceAfterTheConnectProcessButton = new Button(theOtherOptionalGroup,
				SWT.CHECK | SWT.BORDER);
		fCaptureResourceAfterTheConnectProcessButton
				.setText(Messages.getString("DBConfigDialog.autoRecapture"));

		fCaptureResourceAfterTheConnectProcessButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Both options default to checked for a new dialog; init overwrites them with the stored
		// flags.
		fCaptureResourceAfterTheConnectProcessButton.setSelection(true);

		createLabel(theOtherOptionalGroup, Messages.getString("DBConfigDialog.Serialize"));

		fCheckSerializeButton = new Button(theOtherOptionalGroup, SWT.CHECK | SWT.BORDER);
		fCheckSerializeButton.setSelection(true);
		fCheckSerializeButton.setText(Messages.getString("DBConfigDialog.SaveResource"));
		fCheckSerializeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The URL and display name fields get this listener in addition to any other, so every key
		// release in them reruns validate.
		fUrlOrHostText.addKeyListener(this);
		fDisplayNameText.addKeyListener(this);

		resetCombo();

		init();

		return parent;
	}

	/**
	 * The group grabs spare space in both directions and lays its children out in the given number
	 * of columns.
	 */
	private Group createGroup(Composite parent, String title, int columns) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText(title);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = columns;
		group.setLayout(gridLayout);
		return group;
	}

	/**
	 * JFace creates the dialog area before the button bar, so the validate calls made while
	 * building the area found no OK button. This call applies the real enabled state once the
	 * buttons exist.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control ret = super.createButtonBar(parent);
		validate();
		return ret;
	}

	/**
	 * The test button is created before super adds OK and Cancel, so it sits first in the bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Test Button
		testConnectButton = createButton(parent, TEST_CONNECT_BUTTON_ID,
				Messages.getString("DBConfigDialog.CheckConnection"), false);

		// override to create the OK and Cancel buttons
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Super handles OK and Cancel as usual. For the test id, the values in the widgets are written
	 * into a clone of the properties without the DB root, so the test never touches the edited
	 * object. An isAlive result of null is reported as unsupported, true as success, and any
	 * exception as a failure with its message.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if (this.TEST_CONNECT_BUTTON_ID == buttonId) {

			final ConnectionProperties p = (ConnectionProperties) fConnectionProperties
					.cloneWithoutDBRoot();

			setConnectionProperties(p);
			ITransactionSQL sql = DataBaseFactory.createSQL(p);
			try {
				Boolean b = sql.isAlive(p);
				if (b == null) {
					MessageDialog.openInformation(getShell(), "Result",
							"Sorry. couldn't check. not support yet.");
				} else {
					if (b) {
						MessageDialog.openInformation(getShell(), "Result",
								Messages.getString("DBConfigDialog.ConnectSuccessful"));
					}
				}
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Result", String.format(
						Messages.getString("DBConfigDialog.ConnectFailure"), e.getMessage()));
			}
		}
	}

	/**
	 * Keeps the dialog no wider than max even when its preferred size is larger.
	 */
	@Override
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
		Rectangle rect = super.getConstrainedShellBounds(preferredSize);
		if (rect.width > max) {
			rect.width = max;
		}
		return rect;
	}

	/**
	 * Copies every widget value into p. The type is parsed again from the combo text rather than
	 * read from databaseType. With no driver selected, it closes through super.okPressed without
	 * writing anything. For ORACLE, MYSQL, MS_SQLSERVER, POSTGRES, SQLITE and DOMINO the chosen
	 * driver must have come from a jar. A null file makes getAbsolutePath throw, the
	 * RuntimeException catch at the end prints it, and every later setter is skipped.
	 */
	private void setConnectionProperties(ConnectionProperties p) {

		try {
			if (fCombo.getSelectionIndex() == -1) {
				super.okPressed();
				return;
			}

			// Only the MONGO branch reads the database field; all other types store an empty
			// database name with the user and password.
			String dbName = "";
			final String user = fUserText.getText();
			final String pass = fPasswordText.getText();

			Pattern P = null;
			Matcher m = null;

			final DatabaseType databaseType = DatabaseType.parse(fCombo.getText());

			switch (databaseType) {
				case EVERNOTE:
					p.setHost(fUrlOrHostText.getText());
					break;
				case MONGO:
					dbName = fDatabaseText.getText();
					p.setHost(fUrlOrHostText.getText());
					p.setRecursiveSearchDepth(fRecursiveSearchSpin.getSelection());
					break;
				case DOMINO:
					p.setHost(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					break;
				case TWITTER:
					p.setAccessToken(accessToken);
					break;
				case ORACLE:

					// Captures the text between '@' and the next ':'. For example,
					// "jdbc:oracle:thin:@dbhost:1521:ORCL" gives host "dbhost". Without a match
					// the previous host stays.
					P = Pattern.compile("jdbc:oracle:thin:@([^:]+):");
					m = P.matcher(fUrlOrHostText.getText());
					if (m.find()) {
						p.setHost(m.group(1));
					}
					p.setInternaelLogin(fSysCombo.getText());
					p.setURLString(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					p.setWritableDBMS_PutLine(fCheckDBMSButton.getSelection());
					break;
				case MYSQL:
					p.setHost(MySQL.getHostString(fUrlOrHostText.getText()));
					p.setURLString(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					break;
				case HSQL:
					P = Pattern.compile("jdbc:hsqldb:hsql://([^/]+)/");
					m = P.matcher(fUrlOrHostText.getText());
					if (m.find()) {
						p.setHost(m.group(1));
					}

					p.setURLString(fUrlOrHostText.getText());
					break;
				case MS_SQLSERVER:
					p.setHost(SQLServerSQL.getHostString(fUrlOrHostText.getText()));
					p.setURLString(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					break;
				case POSTGRES:
					// e.g. jdbc:postgresql://localhost/testdb
					P = Pattern.compile("jdbc:postgresql://([^/]+)/.+");
					m = P.matcher(fUrlOrHostText.getText());
					if (m.find()) {
						p.setHost(m.group(1));
					}
					p.setURLString(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					break;
				case SQLITE:
					p.setURLString(fUrlOrHostText.getText());
					p.setDriverFilePath(getComboSelectionFile().getAbsolutePath());
					break;
				default:
					p.setURLString(fUrlOrHostText.getText());
					try {
						File f = getComboSelectionFile();

						if (f != null) {
							p.setDriverFilePath(f.getAbsolutePath());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}

			// The filter is reset to NOTHING first, and the pattern texts are handed over only
			// when IGNORE or MATCHES is selected; with NOTHING selected the pattern fields are not
			// read.
			p.setCapturingFilter(DBResourceCapturingFilter.NOTHING);

			if (!nothingBtn.getSelection()) {
				if (ignoreBtn.getSelection()) {
					p.setCapturingFilter(DBResourceCapturingFilter.IGNORE);
				} else {
					p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
				}
				p.addCalalogRegrex(fCategoriesRegexText.getText());
				p.addFilePathRegrex(fFilePathText.getText());
				p.addTitleRegrex(fDBObjectRegex1Text.getText());
				p.addTitleRegrex(fDBObjectRegex2Text.getText());
			}

			p.setCaptureWithTableInfo(fCaptureWithTableButton.getSelection());
			p.setCaptureWithViewInfo(fCaptureWithViewButton.getSelection());
			p.setCaptureWithProcedureInfo(fCaptureWithProcedureButton.getSelection());
			p.setCaptureWithSequenceInfo(fCaptureWithSequenceButton.getSelection());
			p.setCaptureWithTriggerInfo(fCaptureWithTriggerButton.getSelection());

			p.setDriverName(fCombo.getText());
			p.setDisplayString(fDisplayNameText.getText());
			p.setAuthenticate(dbName, user, pass);

			p.setSerializableDBRoot(fCheckSerializeButton.getSelection());
			p.setCaptureResourceAfterTheConnectProcess(
					fCaptureResourceAfterTheConnectProcessButton.getSelection());

			p.setCaptureWithColumnInfo(fCaptureWithColumnInfoButton.getSelection());
			p.setCaptureWithDDL(fCaptureWithDDLButton.getSelection());

			// The checkbox is forced on for such types as well, so the widget and the stored
			// auto-commit flag agree.
			if (databaseType.forceAutoCommitTrue()) {
				fCheckAutoCommitButton.setSelection(true);
			}
			p.setAutoCommit(fCheckAutoCommitButton.getSelection());

			p.setKeepAliveInterval(fKeepAliveIntervalSpin.getSelection());
			p.setSSHTunnelingDefine(fSSHTunnelingDefinitionCombo.getText());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the widget values into the same object the constructor received, so the caller sees
	 * the changes through its own reference or getConnectionProperties.
	 */
	@Override
	protected void okPressed() {

		setConnectionProperties(this.fConnectionProperties);

		close();
	}

	public ConnectionProperties getConnectionProperties() {
		return this.fConnectionProperties;
	}

	/**
	 * Returns the jar mapped to the selected driver name. It returns null for built-in drivers
	 * added from INTERNAL_JARS, which carry no data, and when no driver is selected.
	 */
	private File getComboSelectionFile() {
		final Object o = fCombo.getData(fCombo.getText());
		if (o == null) {
			return null;
		}
		return (File) o;
	}

	/**
	 * Loads the stored properties into the widgets. It selects the driver and derives the type,
	 * ensures an authentication object, picks the filter radio button, then runs comboChange. The
	 * stored field values are set after comboChange so they replace the suggested URL and defaults
	 * it fills in. For example, the URL suggested by resetTab is replaced by getURLString() at the
	 * default branch below.
	 */
	void init() {

		initializing = true;

		// If the stored driver name is not among the items, nothing is selected and the type is
		// parsed from the combo's current text.
		for (int j = 0; j < fCombo.getItemCount(); j++) {
			if (fCombo.getItem(j).equals(fConnectionProperties.getDriverName())) {
				fCombo.select(j);
				break;
			}
		}

		databaseType = DatabaseType.parse(fCombo.getText());
		beforeDatabaseType = this.databaseType;

		DBUserPass dup = this.fConnectionProperties.getAuthenticate();

		if (dup == null) {
			dup = new DBUserPass();
			this.fConnectionProperties.setAuthenticate(dup);
		}

		switch (fConnectionProperties.getCapturingFilter()) {
			case NOTHING:
				nothingBtn.setSelection(true);
				break;
			case IGNORE:
				ignoreBtn.setSelection(true);
				break;
			case MATCHES:
				matchBtn.setSelection(true);
				break;
			default:
				break;
		}
		// If the stored filter matched none of the cases, NOTHING is selected so one radio button
		// is always on.
		if (!nothingBtn.getSelection() && !ignoreBtn.getSelection()
				&& !matchBtn.getSelection()) {
			nothingBtn.setSelection(true);
		}

		comboChange();

		if (mode != MODE.ADD) {
			fKeepAliveIntervalSpin
					.setSelection(this.fConnectionProperties.getKeepAliveInterval());
			wasChangedUrl = true;

			// Outside ADD mode, the stored driver jar must equal one of the scanned, existing
			// jars. If it does, the driver combo is locked so the type cannot change; otherwise an
			// error message names the missing path.
			boolean foundFile = false;
			for (File f : jarFileSet) {
				File f2 = new File(this.fConnectionProperties.getDriverFilePath());
				if (f.equals(f2)) {
					if (f.exists()) {
						foundFile = true;
					}
					break;
				}
			}

			if (foundFile) {
				fCombo.setEnabled(false);
			} else {
				setErrorMessage(new StringBuilder("File not found. [")
						.append(this.fConnectionProperties.getDriverFilePath()).append("]")
						.toString());
			}
		}

		fDatabaseText.setText(dup.db);

		fUserText.setText(dup.user);

		fPasswordText.setText(dup.pass);

		fDisplayNameText.setText(fConnectionProperties.getDisplayString());

		// MONGO and DOMINO fall through to EVERNOTE, so all three restore the host, and the first
		// two also restore the search depth. TWITTER restores its token outside ADD mode and asks
		// for authorization again if none was stored. Every other type restores the URL string.
		switch (databaseType) {
			case MONGO:
			case DOMINO:
				fRecursiveSearchSpin
						.setSelection(this.fConnectionProperties.getRecursiveSearchDepth());
			case EVERNOTE:
				fUrlOrHostText.setText(fConnectionProperties.getHost());
				break;
			case TWITTER:
				if (mode != MODE.ADD) {
					fUserText.setEditable(false);
					fPasswordText.setEditable(false);

					this.accessToken = fConnectionProperties.getAccessToken();

					if (accessToken == null) {
						fUserText.setText("");
						fPasswordText.setText("");
						try {
							accessToken = TwitterUtil
									.getAccessTokenAtAuthorizationSite(getShell());
							if (accessToken != null) {
								fUserText.setText("" + accessToken.getUserId());
								fPasswordText.setText(accessToken.getToken());
							}
						} catch (TwitterException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				fUrlOrHostText.setText(fConnectionProperties.getURLString());
				break;
		}

		fCaptureWithColumnInfoButton
				.setSelection(this.fConnectionProperties.isCaptureWithColumnInfo());

		fCaptureResourceAfterTheConnectProcessButton.setSelection(
				this.fConnectionProperties.isCaptureResourceAfterTheConnectProcess());

		fCaptureWithDDLButton.setSelection(this.fConnectionProperties.isCaptureWithDDL());

		fCaptureWithTableButton
				.setSelection(this.fConnectionProperties.isCaptureWithTableInfo());

		fCaptureWithViewButton.setSelection(this.fConnectionProperties.isCaptureWithViewInfo());

		fCaptureWithProcedureButton
				.setSelection(this.fConnectionProperties.isCaptureWithProcedureInfo());

		fCaptureWithSequenceButton
				.setSelection(this.fConnectionProperties.isCaptureWithSequenceInfo());

		fCaptureWithTriggerButton
				.setSelection(this.fConnectionProperties.isCaptureWithTriggerInfo());

		fCheckSerializeButton.setSelection(this.fConnectionProperties.isSerializableDBRoot());

		// Only the first stored catalog pattern and file-path pattern are shown, along with at
		// most the first two title patterns, one per object-pattern field.
		if (this.fConnectionProperties.getCalalogRegrex().size() > 0) {
			fCategoriesRegexText.setText(
					(String) this.fConnectionProperties.getCalalogRegrex().toArray()[0]);
		}

		if (this.fConnectionProperties.getFilePathRegrex().size() > 0) {
			fFilePathText.setText(
					(String) this.fConnectionProperties.getFilePathRegrex().toArray()[0]);
		}

		String[] titleRegex = this.fConnectionProperties.getTitleRegres()
				.toArray(new String[0]);

		if (titleRegex.length > 0) {
			fDBObjectRegex1Text.setText(titleRegex[0]);
			if (titleRegex.length > 1) {
				fDBObjectRegex2Text.setText(titleRegex[1]);
			}
		}

		fSysCombo.setText(this.fConnectionProperties.getInternaelLogin());

		fCheckDBMSButton.setSelection(this.fConnectionProperties.isWritableDBMS_PutLine());

		fCheckAutoCommitButton.setSelection(this.fConnectionProperties.isAutoCommit());

		initializing = false;
	}

	/**
	 * Rebuilds the driver list in three passes. Drivers are found by class scan in each jar and
	 * mapped to that jar. Built-in driver names are added with no jar. A Domino entry is added for
	 * any jar whose name contains "ncso.jar". Throwable is caught because loading classes from
	 * arbitrary jars can raise Errors such as linkage failures, not just exceptions.
	 */
	private void resetCombo() {
		final ClassManager clazz = new ClassManager();
		try {
			fCombo.removeAll();
			for (File f : jarFileSet) {
				ArchiveManager arc = new ArchiveManager();
				String[] targets = arc.lookup2Strings(f, ".*[.]class");
				String[] targets2 = new String[targets.length];
				// Turns archive entry paths into class names. For example, "org/h2/Driver.class"
				// or "org\h2\Driver.class" becomes "org.h2.Driver".
				for (int j = 0; j < targets.length; j++) {
					targets2[j] = targets[j].replaceAll("[/\\\\]", ".").replaceFirst("[.]class",
							"");
				}

				clazz.add_lib(f);
				List<String> lis = clazz.getClassInstanceOf(Driver.class, targets2);

				for (String s : lis) {
					fCombo.add(s);
					fCombo.setData(s, f);
				}
			}

			for (DatabaseType dType : DatabaseType.INTERNAL_JARS) {
				fCombo.add(dType.getDriverName());
			}

			for (File f : jarFileSet) {

				if (f.exists()) {

					// Lower-casing makes the "ncso.jar" name check case-insensitive.
					String lname = f.getName().toLowerCase();

					if (lname.indexOf("ncso.jar") >= 0) {
						fCombo.add(DatabaseType.DOMINO.getDriverName());
						fCombo.setData(DatabaseType.DOMINO.getDriverName(), f);
					}

				}
			}

			comboChange();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reacts to a new driver choice. The type is parsed first, because resetSysCombo and resetTab
	 * both read it. For MS_ACCESS_JACKCESS it asks for the database file: choosing
	 * "/data/sales.mdb" puts that absolute path in the URL field, sets the display name to
	 * "sales.mdb" and the user to "guest" when those are empty, and revalidates. FILE_MAKER only
	 * defaults the user to "Admin".
	 */
	private void comboChange() {

		databaseType = DatabaseType.parse(fCombo.getText());

		resetSysCombo();

		resetTab();

		switch (databaseType) {
			case MS_ACCESS_JACKCESS:
				FileDialog dlg = new FileDialog(this.getShell(), SWT.SINGLE);
				dlg.setFilterNames(MDB_FILTER_NAMES);
				dlg.setFilterExtensions(MDB_FILTER_EXTS);
				String fn = dlg.open();
				if (fn != null) {
					File mdb_file = new File(dlg.getFilterPath(), dlg.getFileName());
					fUrlOrHostText.setText(mdb_file.getAbsolutePath());
					if (fDisplayNameText.getText().length() == 0) {
						fDisplayNameText.setText(dlg.getFileName());
					}
					if (fUserText.getText().length() == 0) {
						fUserText.setText("guest");
					}
					validate();
				}
				break;
			case FILE_MAKER:
				if (fUserText.getText().length() == 0) {
					fUserText.setText("Admin");
				}
				break;
			default:
				break;

		}

		fUrlOrHostText.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
		fCombo.forceFocus();

		File driverFile = getComboSelectionFile();

		// The label shows the jar name of the selected driver, or blank spaces for built-in
		// drivers.
		if (driverFile == null) {
			fComboDriverNameLbl.setText("                    ");
		} else {
			fComboDriverNameLbl.setText(driverFile.getName());
		}

		resetKeepAliveState();

		beforeDatabaseType = this.databaseType;
	}

	/**
	 * Enables the keep-alive label and spinner only for types that support keep-alive, and grays
	 * them otherwise.
	 */
	private void resetKeepAliveState() {
		if (fKeepAliveIntervalLabel == null) {
			return;
		}

		boolean b = databaseType.enableKeepAlive();
		final Color color = b ? ColorUtil.getColor(ColorNameEnum.BLACK)
				: ColorUtil.getColor(ColorNameEnum.GRAY);
		fKeepAliveIntervalLabel.setForeground(color);
		fKeepAliveIntervalSpin.setForeground(color);
		fKeepAliveIntervalLabel.setEnabled(b);
		fKeepAliveIntervalSpin.setEnabled(b);
	}

	/**
	 * Runs at most once per dialog, never during init, and only when the user field is non-empty.
	 * It switches the filter to MATCHES and uses the user name as the catalog pattern. For
	 * example, user "scott" gives pattern "scott", while the hint from resetResourceFilterSetting
	 * would read "SCOTT".
	 */
	private void checkAndSetOracleFilter() {
		if (databaseType.isOracle()) {
			if (!checked && !initializing && fUserText.getText().length() > 0) {
				matchBtn.setSelection(true);
				ignoreBtn.setSelection(false);
				nothingBtn.setSelection(false);
				fCategoriesRegexText.setText(fUserText.getText());
				fCategoriesRegexText.setEnabled(true);
				checked = true;
			}
		}
	}

	/**
	 * For Oracle, the system-login combo is enabled and DBMS_OUTPUT display is shown and checked.
	 * For other types, both are disabled or hidden and cleared, so no Oracle-only value remains
	 * selected.
	 */
	private void resetSysCombo() {
		if (databaseType.isOracle()) {

			if (fSysCombo != null) {
				fSysCombo.setEnabled(true);
			}

			if (fCheckDBMSButton != null) {
				fCheckDBMSButton.setVisible(true);
				fCheckDBMSButton.setSelection(true);
			}

			checkAndSetOracleFilter();
		} else {
			if (fSysCombo != null) {
				fSysCombo.setEnabled(false);
				fSysCombo.setText("");
			}

			if (fCheckDBMSButton != null) {
				fCheckDBMSButton.setVisible(false);
				fCheckDBMSButton.setSelection(false);
			}
		}
	}

	public String[] listFiles() {
		return null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Every key release in the display name, URL and user fields reruns validate, so OK tracks the
	 * input as it is typed.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		validate();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * A driver change reruns the whole comboChange chain. A filter radio change only needs the
	 * filter section refreshed.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == fCombo) {
			comboChange();
		} else if (e.widget == nothingBtn || e.widget == ignoreBtn || e.widget == matchBtn) {
			resetResourceFilterSetting();
		} else {
			resetTab();
		}
	}

}
