/*
 * Builds the explorer tree's context menus through listener callbacks: editor-opening submenus, a
 * per-connection menu and a per-resource menu. Each callback creates new actions every time the
 * menu is shown. Enablement is fixed at that moment from prop.isConnected() and from the
 * ITransactionSQL returned by SQLServerThread for the connection. Chosen actions either call back
 * into ExplorerView and its tree viewer, run requests through SQLServerThread, or open dialogs.
 * The two inner dialogs close themselves and then schedule background jobs for comparing or
 * mirroring.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.job.CompareDatabasesJob;
import hiro.yoshioka.job.MirrorJob;
import hiro.yoshioka.preferences.DataGenerateDialog;
import hiro.yoshioka.preferences.ModifyDBResourceDialog;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.sql.resource.view.IDBResourceTreeViewerContextMenuListener;
import hiro.yoshioka.sql.resource.view.action.FunctionExecuteAction;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.sql.util.DefaultDatabaseComparingDialog;
import hiro.yoshioka.sql.util.DefaultMirroringDialog;
import hiro.yoshioka.sql.util.SelectTableDialog;
import hiro.yoshioka.ui.action.ConnectAction;
import hiro.yoshioka.ui.action.CountReportAction;
import hiro.yoshioka.ui.action.DefaultSQLAction;
import hiro.yoshioka.ui.action.DisConnectAction;
import hiro.yoshioka.ui.action.ReadExcelDefinitionAction;
import hiro.yoshioka.ui.action.RenameFieldAction;
import hiro.yoshioka.ui.action.ShowACLAction;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.ui.view.Messages;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.vaction.NewEditorDropDownAction;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExplorerMenu implements IDBResourceTreeViewerContextMenuListener {
    /**
     * Shared logger, also read by CreateDBResourceAction and by the anonymous create actions built
     * here.
     */
    protected transient Log fLogger = LogFactory.getLog(getClass());
    private ExplorerView explorerView;

    public ExplorerMenu(final ExplorerView explorerView) {
        this.explorerView = explorerView;
    }

    /**
     * Binds the new-editor action to whatever connection is selected in the view when the menu is
     * built, not when it is clicked. isScrap separates the two entries of each submenu.
     */
    private IAction createSqlAction(boolean isScrap) {
        NewEditorDropDownAction ret = new NewEditorDropDownAction(ResourceMarker.sqlFolder, "SQL Editor", ImageManager.getImageDescriptor("action/edit_sql.png"), isScrap);
        ret.setConnectionProperties(this.explorerView.getSelectedConnectionProperties());
        return ret;
    }

    /**
     * Same as createSqlAction, but targets the table-list folder and icon.
     */
    private IAction createLstAction(boolean isScrap) {
        NewEditorDropDownAction ret = new NewEditorDropDownAction(ResourceMarker.lstFolder, "Table List Editor", ImageManager.getImageDescriptor("action/table_analysis.png"), isScrap);
        ret.setConnectionProperties(this.explorerView.getSelectedConnectionProperties());
        return ret;
    }

    @Override
    public boolean hasEditorMenu() {
        return true;
    }

    /**
     * Each submenu gets a non-scrap entry followed by a scrap entry, built from fresh actions on
     * every show.
     */
    @Override
    public void createEditorContextMenuShow(final IMenuManager manager) {
        MenuManager sqlEditorMenu = new MenuManager(Messages.getString("ExplorerView.OpenSQLEditorMenu"), ImageManager.getImageDescriptor("action/edit_sql.png"), "wolf-sql-menu_id");
        MenuManager lstEditorMenu = new MenuManager(Messages.getString("ExplorerView.OpenTableListEditorMenu"), ImageManager.getImageDescriptor("action/table_analysis.png"), "wolf-lst-menu_id");

        sqlEditorMenu.add(createSqlAction(false));
        sqlEditorMenu.add(createSqlAction(true));

        lstEditorMenu.add(createLstAction(false));
        lstEditorMenu.add(createLstAction(true));

        manager.add(sqlEditorMenu);
        manager.add(lstEditorMenu);
    }

    @Override
    public void createConnectionMenuShow(final IMenuManager manager, final DatabaseType databaseType, final ConnectionProperties prop) {
        // Looked up once per menu build and may be null; every use below either checks for null or
        // only needs a non-null value to enable an entry.
        ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(prop);
        // Refresh runs a new ConnectAction for prop on each click, whatever the current connection
        // state.
        manager.add(new Action(Messages.getString("ExplorerView.RefreshResourceTree"), ImageUtil.getImageDescriptor("action/0v_rehresh.gif"))
        {
            @Override
            public void run() {
                ConnectAction c = new ConnectAction(explorerView, prop);
                c.run();
            }
        });

        manager.add(new Separator());

        Action connect = new ConnectAction(this.explorerView, prop);
        // Connect and disconnect are complementary: exactly one of them is enabled, depending on
        // prop.isConnected().
        connect.setEnabled(!prop.isConnected());
        manager.add(connect);

        Action dis_connect =  new DisConnectAction(this.explorerView, prop);
        dis_connect.setEnabled(prop.isConnected());
        manager.add(dis_connect);

        manager.add(new Separator());

        DefaultSQLAction commit = new DefaultSQLAction(this.explorerView, SQLOperationType.COMMIT, prop);
        commit.configureAction(Messages.getString("ExplorerView.Commit"), "Commit", ImageManager.getImageDescriptor("action/35commit.gif"));
        // Commit and rollback need a transaction SQL that reports support for the specific
        // operation.
        commit.setEnabled (sql != null && sql.canDoOperation(SQLOperationType.COMMIT));
        manager.add(commit);

        DefaultSQLAction rollback = new DefaultSQLAction(this.explorerView, SQLOperationType.ROLLBACK, prop);
        rollback.configureAction(Messages.getString("ExplorerView.RollBack"), "RollBack", ImageManager.getImageDescriptor("action/36rollback.gif"));
        rollback.setEnabled (sql != null && sql.canDoOperation(SQLOperationType.ROLLBACK));
        manager.add(rollback);

        DefaultSQLAction cancel = new DefaultSQLAction(this.explorerView, SQLOperationType.CANSEL, prop);
        cancel.configureAction(Messages.getString("ExplorerView.RequestCansel"), "Request Cansel", ImageManager.getImageDescriptor("action/39cancel.gif"));
        // Cancel is enabled whenever a transaction SQL exists, with no capability check.
        cancel.setEnabled (sql != null);
        manager.add(cancel);

        manager.add(new Separator());

        Action connectionDialog = new Action(Messages.getString("ExplorerView.OpenConnectionConfigDialogMenu"), ImageUtil.getImageDescriptor("action/0v_rehresh.gif"))
        {
            @Override
            public void run() {
                explorerView.getTreeViewer().openConfigDialog(prop);
            }
        };
        manager.add(connectionDialog);

        // The session, lock, worst-SQL and count-report entries appear only for connected
        // properties.
        if (prop.isConnected()) {
            manager.add(new Separator());
            // When SELECT_SESSION is not supported, the entry is still shown but disabled, and its
            // label names the missing grant.
            if(sql != null && sql.canDoOperation(SQLOperationType.SELECT_SESSION)) {
                DefaultSQLAction showSession = new DefaultSQLAction(this.explorerView, SQLOperationType.SELECT_SESSION, prop);
                showSession.configureAction("Show Session", Messages.getString("ExplorerView.31"), ImageUtil.getImageDescriptor("action/38show_session.gif"));
                manager.add(showSession);
            } else {
                DefaultSQLAction showSession = new DefaultSQLAction(this.explorerView, SQLOperationType.SELECT_SESSION, prop);
                showSession.configureAction("Show Session (NO GRANT SYS.V_$SESSION)", Messages.getString("ExplorerView.31"), ImageUtil.getImageDescriptor("action/38show_session.gif"));
                showSession.setEnabled(false);
                manager.add(showSession);
            }
            // Lock and worst-SQL entries are omitted entirely, not disabled, when the operation is
            // unsupported.
            if(sql != null && sql.canDoOperation(SQLOperationType.SELECT_LOCK)) {
                DefaultSQLAction showLock = new DefaultSQLAction(this.explorerView, SQLOperationType.SELECT_LOCK, prop);
                showLock.configureAction(Messages.getString("ExplorerView.ShowLockInfo"), "Show Lock Info", ImageUtil.getImageDescriptor("action/80lock.gif"));
                manager.add(showLock);
                manager.add(new Separator());
            }
            if (sql != null && sql.canDoOperation(SQLOperationType.WORST_SQL)) {
                DefaultSQLAction worstSql = new DefaultSQLAction(this.explorerView, SQLOperationType.WORST_SQL, prop);
                worstSql.configureAction(Messages.getString("ExplorerView.ShowWorstSQL"), "Show Worst SQL", ImageUtil.getImageDescriptor("action/81warning.gif"));
                manager.add(worstSql);
                manager.add(new Separator());
            }
            manager.add(new Separator());
            // A null resource makes the count report apply at connection level, unlike the
            // resource menu, which passes the first selection.
            CountReportAction ca = new CountReportAction(this.explorerView, prop, null);
            manager.add(ca);
        }
    }

    /**
     * Maps dType to an operation and icon, then adds one create action to createMenu. For example,
     * SCHEMA yields title "Create SCHEMA", CREATE_SCHEMA and the schema icon. Any type outside the
     * three cases leaves opType and imgKey null. The caller must pass a non-null sql, because it
     * is dereferenced at the end.
     */
    private void createMenuOfCreateDBResource(final DBResourceType dType, MenuManager createMenu, final Shell shell, final ConnectionProperties prop, final ITransactionSQL sql, final DBResourceTreeSelection selection) {
        final String title = String.format("Create %s", dType.name());
        SQLOperationType opType0 = null;
        String imgKey = null;
        switch(dType) {
        case DATABASE:
            opType0 = SQLOperationType.CREATE_DATABASE;
            imgKey = "dbresource/01database.gif";
            break;
        case SCHEMA:
            opType0 = SQLOperationType.CREATE_SCHEMA;
            imgKey = "dbresource/02schema.png";
            break;
        case LOGIN_ROLE:
            opType0 = SQLOperationType.CREATE_LOGIN_ROLE;
            imgKey = "dbresource/02schema.png";
            break;
        default:
            break;
        }
        // A final copy is needed so the anonymous action below can capture the value chosen in the
        // switch.
        final SQLOperationType opType = opType0;
        Action createDBResourceAction = new Action(title, ImageUtil.getImageDescriptor(imgKey))
        {
            @Override
            public void run() {
                // Follows the same flow as CreateDBResourceAction.run: Evernote retitling,
                // synchronous request, then a queued resource reload and a success message, or a
                // fault message on failure.
                String title2 = title;
                if (prop.getDatabaseType().isEvernote()) {
                    title2 = "Create Notebook";
                }

                ModifyDBResourceDialog dialog = new ModifyDBResourceDialog(shell, prop, opType, selection, dType);
                dialog.setDialogTitle(title2);
                if (dialog.open() == Window.OK) {
                    try {
                        if (SQLServerThread.runNowThisRequest(dialog.getRequest())) {
                            GettingResourceRequest request = new GettingResourceRequest(prop);
                            SQLServerThread.putRequest(request);
                            Application.openDialog("", "Success", MessageDialog.INFORMATION);
                        } else {
                            Application.openDialog("", "Fault", MessageDialog.ERROR);
                        }
                    } catch (Exception e) {
                        fLogger.fatal("", e);
                    }
                }
            }
        };
        createMenu.add(createDBResourceAction);
        // Enablement is evaluated once, against the capability of the transaction SQL at
        // menu-build time.
        createDBResourceAction.setEnabled(sql.canDoOperation(opType));
    }

    @Override
    public void createResourceOfDBMenuShow(final Shell shell, final IMenuManager manager, final DatabaseType databaseType, final ConnectionProperties prop, final DBResourceTreeSelection selection) {
        // Read before the connection check because the Excel and ACL entries at the end are added
        // even when disconnected.
        final IDBResource firstSelection = selection.getFirstDBResource();
        if (prop.isConnected()) {
            MenuManager createMenu = new MenuManager("Create menu", ImageUtil.getImageDescriptor("action/add_obj.gif"), "Wolf Create Menu");
            ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(prop);
            // The Create submenu is added even when sql is null, in which case it stays empty.
            manager.add(createMenu);
            if (sql != null) {
                // Entries appear in this order: database, schema, login role.
                DBResourceType[] menus = new DBResourceType[]{DBResourceType.DATABASE, DBResourceType.SCHEMA, DBResourceType.LOGIN_ROLE};
                for (DBResourceType dType : menus) {
                    createMenuOfCreateDBResource(dType, createMenu, shell, prop, sql, selection);
                }
            }
            
            CountReportAction ca = new CountReportAction(this.explorerView, prop, firstSelection);
            manager.add(ca);

            // Refresh, mirroring, comparing, table-specific and rename entries are offered only
            // for a single selection.
            if (!selection.hasMultiResource()) {
                if (firstSelection instanceof IDBSchema || firstSelection instanceof IDBTable) {
                    manager.add(new Action(Messages.getString("ExplorerView.RefreshResourceTree"), ImageUtil.getImageDescriptor("action/0v_rehresh.gif")){                                    //$NON-NLS-1$
                        @Override
                        public void run() {
                            // Dispatches on the captured selection's type: schemas are reloaded
                            // through the view, and table columns through the tree viewer.
                            if (firstSelection instanceof IDBSchema) {
                                explorerView.refreshSchemaOnTree(prop, (IDBSchema)firstSelection);
                            } else if (firstSelection instanceof IDBTable) {
                                explorerView.getTreeViewer().refreshTableColumnsOnTree((IDBTable)firstSelection, true);
                            }
                        }
                    });
                    manager.add(new Separator());
                    manager.add(new Action(Messages.getString("ExplorerView.MirroringToAnoterDatabase")) {   //$NON-NLS-1$
                        @Override
                        public void run() {
                            // Schemas with no loaded tables are refreshed first, so the mirroring
                            // dialog has tables to show.
                            for (IDBSchema schema : selection.getSchemaSet(false)) {
                                if (schema.getTableOrSystemTables().length == 0) {
                                    explorerView.refreshSchemaOnTree(prop, schema);
                                }
                            }
                            WolfMirroringDialog dialog = new WolfMirroringDialog(shell, prop, selection);
                            dialog.open();
                        }
                    });

                    manager.add(new Action(Messages.getString("ExplorerView.CompareToAnotherDatabase"), ImageUtil.getImageDescriptor("action/54compare.gif")) {   //$NON-NLS-1$
                        @Override
                        public void run() {
                            WolfComparingDialog dialog = new WolfComparingDialog(shell, prop, selection);
                            dialog.open();
                        }
                    });
                    
                    manager.add(new Separator());
                    if (firstSelection instanceof IDBTable) {
                        final IDBTable tbl = (IDBTable)firstSelection;
                        // Tables and views get the record-selection dialog, and functions and
                        // procedures get an execute action. Other table kinds get neither.
                        if (tbl.isTable() || tbl.isView()) {
                            manager.add(new Action("Open 'Record selection dialog'", ImageUtil.getImageDescriptor("action/select_table.gif")) {        //$NON-NLS-1$
                                @Override
                                public void run() {
                                    openRecordSelectionDialog(prop, tbl);
                                }
                            });
                        } else if (tbl.isFunction() || tbl.isProcudeure()) {
                            manager.add(new FunctionExecuteAction(explorerView.getTreeViewer(), tbl));
                        }

                        // Only real tables, not views, offer data generation.
                        if (tbl.isTable()) {
                            manager.add(new Separator());
                            manager.add(new Action(Messages.getString("ExplorerView.GenerateData"), ImageUtil.getImageDescriptor("action/add_obj.gif")) {        //$NON-NLS-1$
                                @Override
                                public void run() {
                                    // Columns are loaded on demand when none are present, so the
                                    // generator has column definitions to build inserts from.
                                    if (tbl.getColumns().length == 0) {
                                        explorerView.getTreeViewer().refreshTableColumnsOnTree(tbl, true);
                                    }
                                    DataGenerateDialog dialog = new DataGenerateDialog(Display.getCurrent().getActiveShell(), new DBTableValue(tbl), prop);
                                    dialog.setDatabaseType(prop.getDatabaseType());
                                    DBRoot root = prop.getDBRootResource();
                                    // The database version is passed only when the connection has
                                    // a root resource.
                                    if (root != null) {
                                        dialog.setDatabaseVersion(root.getDatabaseVersion());
                                    }
                                    if (dialog.open() == Window.OK) {
                                        // On OK, the generated insert script goes into a new SQL
                                        // editor. That editor's connection combo lists every
                                        // configured connection, with this one preselected.
                                        String text = dialog.getInsertScript();
                                        SQLEditor editor = Application.openNewSQLEditor(null, null);
                                        editor.setText(text);
                                        editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings(), prop.getDisplayString());
                                    }
                                }
                            });
                        }
                    }
                }
                // Column selections get a rename entry, independent of the table and schema branch
                // above.
                if (firstSelection instanceof IDBColumn) {
                    RenameFieldAction renameAction = new RenameFieldAction(explorerView, prop, (IDBColumn)firstSelection);
                    renameAction.configureAction(Messages.getString("ExplorerView.RenameField_Column"), "Rename", null);     //$NON-NLS-1$
                    manager.add(renameAction);
                }
            }
        }

        // Added regardless of connection state or selection.
        ReadExcelDefinitionAction rExcelDefAction = new ReadExcelDefinitionAction(this.explorerView);
        manager.add(rExcelDefAction);
        if (firstSelection instanceof IDBSchema) {
            // ACL display is offered only for Domino schemas.
            if (prop.getDatabaseType().isDomino()) {
                ShowACLAction acl = new ShowACLAction(this.explorerView, prop, (IDBSchema)firstSelection);
                manager.add(acl);
            }
        }
    }

    /**
     * Parents the dialog on the tree's shell; the last two constructor arguments are passed as
     * null.
     */
    public void openRecordSelectionDialog(ConnectionProperties connectionProperties, IDBTable tbl)
    {
        SelectTableDialog dialog = new WolfSelectTableDialog(connectionProperties, this.explorerView.getTreeViewer().getTree().getShell(), tbl, null, null);
        dialog.open();
    }

    /**
     * Comparing dialog without a progress section and with a fixed initial height of 440. Instead
     * of comparing in place, it closes and hands the inherited requests to a background job.
     */
    class WolfComparingDialog extends DefaultDatabaseComparingDialog {
        public WolfComparingDialog(final Shell shell, final ConnectionProperties p, final DBResourceTreeSelection treeSelection) {
            super(shell, p, treeSelection);
        }

        @Override
        protected boolean showProgressSection() {
            return false;
        }

        @Override
        protected int getInitialHeight() {
            return 440;
        }

        @Override
        protected void compare(Set<IDBTable> compareTableSet) {
            try {
                // The dialog is closed before the job is scheduled, so comparison runs as a
                // user-visible job after the dialog is gone. Any failure here is only logged at
                // warn level.
                close();
                CompareDatabasesJob job = new CompareDatabasesJob(this.diff_struct_request, this.mirroring_request, compareTableSet);
                job.setUser(true);
                job.schedule();
            } catch(Exception e) {
                this.fLogger.warn("", e);     //$NON-NLS-1$
            }
        }
    }

    /**
     * Mirroring dialog without a progress section; it closes itself and schedules a MirrorJob
     * built from the inherited mirroring request.
     */
    class WolfMirroringDialog extends DefaultMirroringDialog {
        public WolfMirroringDialog(final Shell shell, final ConnectionProperties p, final DBResourceTreeSelection tree) {
            super(shell, p, tree);
        }

        @Override
        protected boolean showProgressSection()
        {
            return false;
        }

        @Override
        protected void mirroring() {
            try {
                // Closes first, then schedules the job as a user job. Exceptions are printed to
                // standard error rather than logged.
                close();
                MirrorJob job = new MirrorJob(this.mirroring_request);
                job.setUser(true);
                job.schedule();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
