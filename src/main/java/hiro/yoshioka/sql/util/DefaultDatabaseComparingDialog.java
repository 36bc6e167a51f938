/*
 * Builds a form dialog that compares the connection it was opened on with a second connected
 * database. The user ticks structure resource types and/or record comparison, picks a target
 * connection and maps each selected source schema to a target schema. `validate` runs after every
 * choice and enables Execute only when nothing is missing. Execute turns the schema mapping combos
 * into a structure request and/or a mirroring request, then `compare` loads every row of each
 * selected table from both sides and diffs them. `create` must finish building the buttons before
 * `validate` runs, because `validate` enables the Execute button.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.DifferenceInStructureRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class DefaultDatabaseComparingDialog extends TitleAreaDialog {

	/**
	 * The source side of every comparison; it is fixed at construction, and the target list leaves
	 * it out.
	 */
	final ConnectionProperties originalConnectionProperties;

	Button btCasdade ;
    private static final int BTN_ID_EXECUTE = 5500 ;
    private static final String DEF_SELECT_TARGET_SCHEMA = "-- select target schema --" ;

    private static final String DEF_ACTIVE_CONNECTION_IS_NOTHING = "-- another active connection is nothing --";
    private static final String DEF_SELECT_CONNECTION = "-- select connection --";

    private ConnectionProperties targetConnectionProperties ;
    Composite innerSchema;
    ScrolledForm root ;
    private DBResourceTreeSelection fDBResourceTreeSelection;
    /**
     * Source schema name to the combo that picks its target schema; `buttonPressed` and `validate`
     * read it, and `resetTargetConnection` refills it.
     */
    private Map<String, Combo> private_schemaMapping = new HashMap<String, Combo>();

	protected MirroringRequest mirroring_request ;
	protected DifferenceInStructureRequest diff_struct_request ;
	private Label mainTaskLabel;
	private Label subTaskLabel;
	private ProgressBar progressBar;
	private Display display;

	private Text txtBooleanTrue;
	private Text txtBooleanFalse;

	protected Log fLogger = LogFactory.getLog(this.getClass());

    public DefaultDatabaseComparingDialog(Shell parentShell, ConnectionProperties connectionProperties, DBResourceTreeSelection fsel) {
		super(parentShell);
		this.originalConnectionProperties = connectionProperties ;
		this.fDBResourceTreeSelection = fsel;

	}

	@Override
	protected Point getInitialSize() {
		// Width steps with the parent shell: a parent 850 pixels wide gives 800, and anything
		// under 700 gives 600.
		int width = 600;
		if (this.getParentShell().getBounds().width >= 900) {
			width = 900;
		} else if (this.getParentShell().getBounds().width >= 800) {
		    width = 800;
		} else if (this.getParentShell().getBounds().width >= 700) {
		    width = 700;
		}
		return new Point(width, getInitialHeight());
	}

	/**
	 * Subclasses can override this to change the starting height without touching the width logic.
	 */
	protected int getInitialHeight() {
		return 580;
	}


	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public void create() {
		// `super.create()` builds the dialog area and button bar, so the Execute button exists by
		// the time `validate` enables or disables it.
		super.create();
		validate();
	}

	private void resetTitle() {
		// Shown in the title until a target connection has been chosen.
		String targetDisp = "XXX";
		if (this.targetConnectionProperties != null) {
			targetDisp = this.targetConnectionProperties.getDisplayString() ;
		}
		this.root.setText(String.format("Compare to %s and %s", targetDisp, this.originalConnectionProperties.getDisplayString()));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The button bar's layout is tightened so the two buttons take little vertical space.
		GridLayout gl = (GridLayout) parent.getLayout() ;
		gl.verticalSpacing = 0 ;
		gl.marginBottom = 0 ;
		gl.marginTop = 0 ;
		gl.marginHeight = 1 ;

		createButton(parent, BTN_ID_EXECUTE,
				  "Execute Compare Process"
				, false);

    	// Cancel is the default button, so pressing Enter does not start a comparison.
    	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
				true);

	}

	/**
	 * Pairs each table with its counterpart on the target and diffs their full contents. It reads
	 * `mirroring_request`, which exists only when record comparison was chosen. Otherwise `tables`
	 * is empty and the loop never touches it.
	 */
	protected void compare(Set<IDBTable> tables)  {
		try {
			ArrayList<ResultSetDataHolder> rList = new ArrayList<ResultSetDataHolder>() ;
			ArrayList<ResultSetDataHolder> rList2 = new ArrayList<ResultSetDataHolder>() ;

			int i=0;

			ITransactionSQL source_sql = SQLServerThread.getSQLServer().getTransactionSQL(this.originalConnectionProperties);
			ITransactionSQL target_sql = SQLServerThread.getSQLServer().getTransactionSQL(this.targetConnectionProperties);
			for (IDBTable table : tables) {
				i++;
				ResultSetDataHolder2 rdh = source_sql.getAllData2(table, null) ;
				// The target table keeps the source table's name, in the target schema that the
				// mirroring request maps the source schema to.
				ResultSetDataHolder2 rdh2 = target_sql.getAllData2(mirroring_request.getMappingToSchemaName(table.getParent().getName()), table.getName(), null) ;

				// Holders are added only in pairs, so index i of `rdhs` and index i of `rdhs2`
				// always hold the same table.
				if (rdh != null && rdh2 != null) {
					rList.add(rdh) ;
					rList2.add(rdh2);

					DiffToResultSetDataHolder differ = new DiffToResultSetDataHolder();

					// For example, primary key positions {0, 2} become differ keys {1, 3}. The
					// positions are cloned so the table's own array is not changed.
					int[] dp = table.getPkPositions().clone();
					// The differ's keys count the row-number column; the primary key positions don't.
					for (int m = 0; m < dp.length; m++) dp[m]++;
					// A table without a primary key is matched on key 0, the row position, alone.
					if (dp.length == 0) {
						dp = new int[1];
						dp[0] = 0 ;
					}

					for (int m=0; m<dp.length; m++) {
						fLogger.info("Compare Key->"+dp[m]);
					}
					// The source holder is the first argument and the target holder the second;
					// the key columns decide which rows count as the same record.
					differ.diffConfigure(rdh, rdh2, dp);
					differ.diff();

					diffMessageList.add(differ.getDiffInfomation()) ;

				}

			}

			// Every element came from `getAllData2`, so both lists fit into `ResultSetDataHolder2`
			// arrays.
			this.rdhs = rList.toArray(new ResultSetDataHolder2[rList.size()]) ;
			this.rdhs2 = rList2.toArray(new ResultSetDataHolder2[rList2.size()]) ;

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(diffMessageList);


	}
	ResultSetDataHolder2[] rdhs ;
	ResultSetDataHolder2[] rdhs2 ;
	/**
	 * Gets one entry per compared table pair. Nothing in this class clears it, so each Execute
	 * adds to the earlier entries.
	 */
	List<String> diffMessageList = new ArrayList<String>();
	protected boolean withTableRecord;
	/**
	 * Holds the ticked resource types. It is sorted by the type's natural ordering, so types go
	 * into the structure request in a fixed order.
	 */
	private Set<DBResourceType> compareStructureTypeSet = new TreeSet<DBResourceType>() ;
	@Override
	protected void buttonPressed(int buttonId) {

		if (BTN_ID_EXECUTE == buttonId) {
			// Stays empty unless record comparison is ticked, which makes `compare` a no-op for
			// structure-only runs.
			Set<IDBTable> tables = Collections.EMPTY_SET;
			if (this.compareStructureTypeSet.size() > 0) {
				this.diff_struct_request = new DifferenceInStructureRequest(originalConnectionProperties, targetConnectionProperties);
				for (DBResourceType rType : this.compareStructureTypeSet) {
					this.diff_struct_request.addResourceType(rType);
				}

				for (String key : this.private_schemaMapping.keySet()) {
					Combo c = this.private_schemaMapping.get(key);
					if (!c.getText().equals(DEF_SELECT_TARGET_SCHEMA)) {
						// An entry starting with "!-" maps to the combo's tooltip, which is set to
						// the source schema name, so the schema maps to its own name.
						if (c.getText().startsWith("!-")) {
							this.diff_struct_request.putSchemaMapping(key, c.getToolTipText()) ;
						} else {
							this.diff_struct_request.putSchemaMapping(key, c.getText()) ;
						}
					}
				}

			}
			if (this.withTableRecord) {
				this.mirroring_request = new MirroringRequest(originalConnectionProperties, targetConnectionProperties);

				for (String key : this.private_schemaMapping.keySet()) {
					Combo c = this.private_schemaMapping.get(key);
					if (!c.getText().equals(DEF_SELECT_TARGET_SCHEMA)) {
						if (c.getText().startsWith("!-")) {
							this.mirroring_request.putSchemaMapping(key, c.getToolTipText()) ;
						} else {
							this.mirroring_request.putSchemaMapping(key, c.getText()) ;
						}
					}
				}

				// Each selected table or view is registered under its schema name, along with
				// whether it is a table.
				for (IDBTable table : fDBResourceTreeSelection.getTableAndViewSet(true)) {
					this.mirroring_request.putMirroringTable(table.getParent().getName(), table.getName(), table.isTable());
				}
				tables = fDBResourceTreeSelection.getTableAndViewSet(true);
			}
			compare(tables);
		}
		// For an id that is neither OK nor Cancel, the JFace base method does nothing, so the
		// dialog stays open after Execute.
		super.buttonPressed(buttonId);
	}


	/**
	 * Makes a section span both columns of the form body and fill the width.
	 */
	private GridData createGridData2() {
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan = 2;
		return gd;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create components
		getShell().setText("Compare Dialog");

		try {

			this.display = parent.getDisplay();
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			// form
			root = toolkit.createScrolledForm(parent);
			resetTitle();
			root.setLayoutData(new GridData(GridData.FILL_BOTH));
			root.getBody().setLayout(new GridLayout(2, false));
			root.getBody().setLayoutData(new GridData(GridData.FILL_BOTH));

			Section compareObjectOptionSection = toolkit.createSection(root.getBody(), Section.TITLE_BAR |Section.EXPANDED);
			compareObjectOptionSection.setText("[1] Compare Object");
			Composite compareObjectOptionComposite = toolkit.createComposite(compareObjectOptionSection);
			compareObjectOptionComposite.setLayout(new GridLayout(2, false));
			toolkit.createLabel(compareObjectOptionComposite, "Structure(DDL):");
			Composite checkComposite = toolkit.createComposite(compareObjectOptionComposite);
			// One column per supported type keeps all the structure checkboxes in a single row.
			checkComposite.setLayout(new GridLayout(DBResourceType.COMPARE_SUPPORT_SET.size(), false));

			for (final DBResourceType rType : DBResourceType.COMPARE_SUPPORT_SET) {
				final Button btCheck = toolkit.createButton(checkComposite, rType.name(), SWT.CHECK) ;
				// The button's data carries its resource type, so the listener adds or removes the
				// right entry in `compareStructureTypeSet`.
				btCheck.setData(rType);
				btCheck.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (btCheck.getSelection()) {
							compareStructureTypeSet.add((DBResourceType) btCheck.getData()) ;
						} else {
							compareStructureTypeSet.remove((DBResourceType) btCheck.getData());
						}
						validate();
					}
				});
			}

			toolkit.createLabel(compareObjectOptionComposite, "Table Record Value:");
			final Button btWithTableRecord = toolkit.createButton(compareObjectOptionComposite, "", SWT.CHECK) ;
			btWithTableRecord.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					withTableRecord = btWithTableRecord.getSelection() ;
					// The equivalence fields only matter for record values, so they are enabled
					// only while record comparison is ticked.
					setEnableEquivalentDef(withTableRecord) ;
					validate();
				}
			});

			compareObjectOptionSection.setClient(compareObjectOptionComposite);
			compareObjectOptionSection.setLayoutData(createGridData2());

			// equivalent option
			Section fuzzyOptionSection = toolkit.createSection(root.getBody(), Section.TITLE_BAR |Section.EXPANDED);
			fuzzyOptionSection.setText("[2] Equivalent definition");
			Composite fuzzyOptionComposite = toolkit.createComposite(fuzzyOptionSection);
			fuzzyOptionComposite.setLayout(new GridLayout(2, false));
			toolkit.createLabel(fuzzyOptionComposite, "Boolean(TRUE)|Bit(ON):");
			txtBooleanTrue = toolkit.createText(fuzzyOptionComposite, "true|TRUE|t|T|1|ON|○", SWT.SINGLE);
			txtBooleanTrue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtBooleanTrue.setEditable(false);
			toolkit.createLabel(fuzzyOptionComposite, "Boolean(FALSE)|Bit(OFF):");
			txtBooleanFalse = toolkit.createText(fuzzyOptionComposite, "false|FALSE|f|F|0|OFF|×", SWT.SINGLE);
			txtBooleanFalse.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			txtBooleanFalse.setEditable(false);
			fuzzyOptionSection.setClient(fuzzyOptionComposite);
			fuzzyOptionSection.setLayoutData(createGridData2());
			this.setEnableEquivalentDef(false);

			// connection settings
			Section connectionSection = toolkit.createSection(root.getBody(), Section.TITLE_BAR |Section.EXPANDED);
			connectionSection.setText("[3] Target Connection");
			Composite innerC = toolkit.createComposite(connectionSection);
			innerC.setLayout(new GridLayout(1, false));

			// conectionsetting
			ConnectionSettingBean cbean = SQLServerThread.getSQLServer().getConnectionSettingBean();
			// select combo
			final Combo targetConnectionCombo = new Combo(innerC, SWT.READ_ONLY);
			Collection<ConnectionProperties> cons = cbean.getConnectedConnectionSet() ;
			// One connected connection or none means no other database is available, and the first
			// entry says so.
			if (cons.size() <= 1) {
				targetConnectionCombo.add(DEF_ACTIVE_CONNECTION_IS_NOTHING);
			} else {
				targetConnectionCombo.add(DEF_SELECT_CONNECTION);
			}
			for (ConnectionProperties con : cons) {
				if (!con.equals(originalConnectionProperties)) {
					targetConnectionCombo.add(con.getDisplayString()) ;
					// The display string is the data key, so the listener can map the chosen text
					// back to its properties. The prompt entry has no data, so choosing it keeps
					// the previous target.
					targetConnectionCombo.setData(con.getDisplayString(), con) ;
				}
			}
			targetConnectionCombo.select(0);
			targetConnectionCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object o = targetConnectionCombo.getData(targetConnectionCombo.getText()) ;
					if (o != null) {
						targetConnectionProperties = (ConnectionProperties) o ;
						resetTargetConnection() ;
					}
				}
			});

			connectionSection.setClient(innerC);


			/*******************************************************************
			 * SCHEMA MAPPING
			 ******************************************************************/
			Section schemaSection = toolkit.createSection(root.getBody(), Section.TITLE_BAR |Section.EXPANDED);
			schemaSection.setText("[4] Schema Mapping");
			innerSchema = toolkit.createComposite(schemaSection);
			innerSchema.setLayout(new GridLayout(2, false));

			System.out.println("fsel.size="+this.fDBResourceTreeSelection.getSchemaSet(true).size());
			for(IDBSchema schema : this.fDBResourceTreeSelection.getSchemaSet(true)) {

				Label schemaFrom = new Label(innerSchema, SWT.NONE);
				schemaFrom.setText(String.format("%s -> ", schema.getName()));
				Combo mappingCombo = new Combo(innerSchema, SWT.READ_ONLY);
				mappingCombo.setToolTipText (schema.getName());
				mappingCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// This first entry differs from `DEF_SELECT_TARGET_SCHEMA`. `validate` doesn't
				// flag it, but no target connection exists yet, so an error is already raised.
				mappingCombo.add("<select [3]Target Connection>");
				mappingCombo.select(0);

				System.out.println("  schema.getName()="+schema.getName());
				// A combo is registered for each selected schema, and each one must leave
				// `DEF_SELECT_TARGET_SCHEMA` before Execute is enabled.
				this.private_schemaMapping.put(schema.getName(), mappingCombo);

				mappingCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						validate();
					}
				});

			}

			schemaSection.setClient(innerSchema);
			schemaSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


			// Subclasses can return false here. The progress bar and task labels are then never
			// created and stay null.
			if (this.showProgressSection()) {
				Section progress_section = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
				progress_section.setText("Mirroring Progress");
				Composite innerProgress = toolkit.createComposite(progress_section);
				innerProgress.setLayout(new FillLayout(SWT.VERTICAL));

				progressBar = new ProgressBar(innerProgress, SWT.SMOOTH);
				mainTaskLabel = new Label(innerProgress, SWT.NONE);
				subTaskLabel  = new Label(innerProgress, SWT.NONE);

				progress_section.setClient(innerProgress);
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 2;
				progress_section.setLayoutData(gd);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;

	}

	private void setEnableEquivalentDef(boolean withTableRecord) {
		this.txtBooleanTrue.setEnabled(withTableRecord);
		this.txtBooleanFalse.setEnabled(withTableRecord);
	}

	protected boolean showProgressSection() {
		return true ;
	}

	/**
	 * Refills every schema mapping combo with the target's schemas and preselects a
	 * case-insensitive name match. For example, source "PUBLIC" selects target "public". With no
	 * match, the combo stays on `DEF_SELECT_TARGET_SCHEMA` and blocks Execute.
	 */
	private void resetTargetConnection() {

		this.resetTitle();
		for (Map.Entry<String, Combo> entry : this.private_schemaMapping.entrySet()) {
			Combo combo = entry.getValue() ;
			combo.clearSelection();
			combo.removeAll();
			ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(this.targetConnectionProperties);
			combo.add(DEF_SELECT_TARGET_SCHEMA);

			int selectIdx = -1 ;
			for (String schemaName : sql.getSchemas()) {
				combo.add(schemaName) ;
				if (schemaName.equalsIgnoreCase(entry.getKey())) {
					// Item 0 is the prompt, so the first schema is item 1. If several names match,
					// the last one wins.
					selectIdx = combo.getItemCount()-1 ;
				}
			}

			if (selectIdx < 0) {
				combo.select(0) ;
			} else {
				combo.select(selectIdx) ;
			}
		}

		validate() ;

	}

	/**
	 * Works out a single error message and shows it. A missing [1] choice replaces a
	 * missing-target message, and the schema check runs only when neither applies. Execute is
	 * enabled exactly when no message is left.
	 */
	private void validate() {
		String newErrorMessage = null ;

		// check for target connection settings
		if (this.targetConnectionProperties == null) {
			ConnectionSettingBean conbean = SQLServerThread.getSQLServer().getConnectionSettingBean() ;
			if (conbean.getConnectedConnectionSet().size() <= 1) {
				newErrorMessage = "Another connection is nothing. you should connect another connection." ;
			} else {
				newErrorMessage = "Set target Connection." ;
			}
		}

		if (this.compareStructureTypeSet.size() == 0 && !this.withTableRecord) {
			newErrorMessage = "Check at least one on [1]Section." ;
		}

		// check for schema mapping
		if (StringUtil.isEmpty(newErrorMessage)) {
			// Stops at the first unmapped schema. `HashMap` order decides which schema gets named.
			for (String key : this.private_schemaMapping.keySet()) {
				Combo c = this.private_schemaMapping.get(key);
				if (c.getText().equals(DEF_SELECT_TARGET_SCHEMA)) {
					newErrorMessage = "Schema Mapping is nothing. ["+key+"]";
					break ;
				}
			}
		}
		setErrorMessage(newErrorMessage);
		getButton(BTN_ID_EXECUTE).setEnabled(newErrorMessage == null);
	}


	public ConnectionProperties getOriginalConnectionProperties() {
		return originalConnectionProperties;
	}


	public ConnectionProperties getTargetConnectionProperties() {
		return targetConnectionProperties;
	}




}
