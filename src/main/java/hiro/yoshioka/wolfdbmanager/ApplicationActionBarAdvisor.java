/*
 * Builds the menu bar and main toolbar for each workbench window and holds the connection, editor
 * and wizard commands that hang off them. The framework calls makeActions first, which creates the
 * standard workbench actions and registers the shared ones, and then fillMenuBar and fillCoolBar,
 * which place those actions into menus and toolbars. The toolbar's Start button opens a drop-down
 * menu that is rebuilt on every click from the server thread's current connection list. Picking a
 * connection operation queues a Request on SQLServerThread; ConnectionsAdaptor then reports the
 * result to the status line and, after a successful connect, can start a resource refresh job.
 */
package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.job.DBRefreshJob;
import hiro.yoshioka.preferences.SQTExecutionDialog;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.yaml.YamlTestWizard;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.ui.action.ConnectAction;
import hiro.yoshioka.ui.action.PreferenceModeDisplayAction;
import hiro.yoshioka.ui.action.SaveAction;
import hiro.yoshioka.ui.action.TransactionAction;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.vaction.NewEditorDropDownAction;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;
import hiro.yoshioka.yaml.editors.YamlEditor;

import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    // Actions - important to allocate these only in makeActions, and then use them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private ActionFactory.IWorkbenchAction preferenceAction;
    private ActionFactory.IWorkbenchAction customizePerspectiveAction;
    private ActionFactory.IWorkbenchAction savePerspectiveAction;
    private IContributionItem showViewListAction;
    private ConnectAction fConnectAction;
    private TransactionAction fCommitAction;
    private IContributionItem recentlyOpenEditors;
    private PreferenceModeDisplayAction fSwitchBlobModeAction;
    private ActionFactory.IWorkbenchAction openNewWindowAction;
    private SaveAction fSaveAction;
    private NewEditorDropDownAction fNewSQLEditorDropDownAction;
    private NewEditorDropDownAction fNewLSTEditorDropDownAction;
    private IContributionItem perspectivesMenu;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    /**
     * Each action is created here once per window, so the fill methods only look them up and never
     * create them again. The whole body sits in one try block, so a Throwable part way through
     * leaves every later field null and skips every later registration.
     */
    protected void makeActions(final IWorkbenchWindow window) {
        try {
            this.preferenceAction = ActionFactory.PREFERENCES.create(window);
            this.customizePerspectiveAction = ActionFactory.EDIT_ACTION_SETS.create(window);
            this.savePerspectiveAction = ActionFactory.SAVE_PERSPECTIVE.create(window);
            this.openNewWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
            this.showViewListAction = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
            this.recentlyOpenEditors = ContributionItemFactory.REOPEN_EDITORS.create(window);

            // These two custom actions are only created and stored here; the menu and toolbar code
            // below does not add them.
            this.fConnectAction = new ConnectAction();
            this.fCommitAction = new TransactionAction();

            // PERSPECTIVES_SHORTLIST yields a dynamic item that lists the perspectives available
            // to switch to; fillMenuBar places it in the Layout menu.
            this.perspectivesMenu = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);

            // The global items
            registerAsGlobal(ActionFactory.SAVE.create(window));
            registerAsGlobal(ActionFactory.SAVE_AS.create(window));
            registerAsGlobal(ActionFactory.ABOUT.create(window));
            registerAsGlobal(ActionFactory.SAVE_ALL.create(window));

            // Registering UNDO through REVERT here is what lets createEditMenu find them with
            // getAction(id); any action not registered would come back null there.
            registerAsGlobal(ActionFactory.UNDO.create(window));
            registerAsGlobal(ActionFactory.REDO.create(window));
            registerAsGlobal(ActionFactory.CUT.create(window));
            registerAsGlobal(ActionFactory.COPY.create(window));
            registerAsGlobal(ActionFactory.PASTE.create(window));
            registerAsGlobal(ActionFactory.SELECT_ALL.create(window));
            registerAsGlobal(ActionFactory.FIND.create(window));
            registerAsGlobal(ActionFactory.CLOSE.create(window));
            registerAsGlobal(ActionFactory.CLOSE_ALL.create(window));
            registerAsGlobal(ActionFactory.CLOSE_ALL_SAVED.create(window));
            registerAsGlobal(ActionFactory.REVERT.create(window));
        } catch (Throwable e) {
            // The failure is only printed and the window still opens; menus that rely on the
            // missing actions will then hold null entries.
            e.printStackTrace();
        }
    }

    /**
     * registerGlobalAction makes the action the window's global handler, so editors and views can
     * retarget it, and register hands it to the advisor so getAction(id) can find it and the
     * advisor disposes it with the window.
     */
    private void registerAsGlobal(final IAction action) {
        getActionBarConfigurer().registerGlobalAction(action);
        register(action);
    }

    /**
     * Builds the Edit menu from actions registered in makeActions, so makeActions must run first;
     * the group markers between them are the standard insertion points that other contributions
     * can target.
     */
    private MenuManager createEditMenu() {
        final MenuManager menu = new MenuManager(Messages.ApplicationActionBarAdvisor_33, IWorkbenchActionConstants.M_EDIT);
        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));

        menu.add(getAction(ActionFactory.UNDO.getId()));
        menu.add(getAction(ActionFactory.REDO.getId()));
        menu.add(new GroupMarker(IWorkbenchActionConstants.UNDO_EXT));
        menu.add(getAction(ActionFactory.CUT.getId()));
        menu.add(getAction(ActionFactory.COPY.getId()));
        menu.add(getAction(ActionFactory.PASTE.getId()));
        menu.add(new GroupMarker(IWorkbenchActionConstants.CUT_EXT));
        menu.add(getAction(ActionFactory.SELECT_ALL.getId()));
        menu.add(new Separator());
        menu.add(getAction(ActionFactory.FIND.getId()));
        menu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
        menu.add(new GroupMarker(IWorkbenchActionConstants.ADD_EXT));
        menu.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));
        // The MB_ADDITIONS separator is the standard anchor where other contributions add items at
        // the end of this menu.
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

        return menu;
    }

    /**
     * Builds the Help menu: the standard start, additions and end anchors come first, then a named
     * separator, the registered About action and an Online Help item.
     */
    private MenuManager createHelpMenu() {
        final MenuManager menu = new MenuManager(Messages.ApplicationActionBarAdvisor_34, IWorkbenchActionConstants.M_HELP);
        menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));

        menu.add(new Separator(Messages.ApplicationActionBarAdvisor_39));
        menu.add(getAction(ActionFactory.ABOUT.getId()));
        // An inline action whose run opens an external help page through the operating system's
        // default handler via Program.launch.
        menu.add(new Action("Online Help", ImageUtil.getImageDescriptor("action/help.gif")) {
            @Override
            public void run() {
                Program.launch("http://help.example/how-to-use.html");
            }

        });

        return menu;

    }

    @Override
    protected void fillMenuBar(final IMenuManager menuBar) {

        // The File menu holds only the reopen-editors list, which the workbench fills with
        // recently closed editors.
        MenuManager fileMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_36, IWorkbenchActionConstants.M_FILE);
        fileMenu.add(recentlyOpenEditors);
        menuBar.add(fileMenu);

        menuBar.add(createEditMenu());

        // The Window menu is added to the bar before its items are filled in; MenuManager renders
        // its contents lazily, so this order still gives the full menu.
        MenuManager windowMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_37, IWorkbenchActionConstants.M_WINDOW);
        menuBar.add(windowMenu);
        windowMenu.add(preferenceAction);
        windowMenu.add(new Separator());
        windowMenu.add(customizePerspectiveAction);
        windowMenu.add(savePerspectiveAction);
        windowMenu.add(new Separator());
        windowMenu.add(openNewWindowAction);

        // Show View is a nested submenu that holds the workbench's view shortlist item.
        MenuManager showViewMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_38);
        showViewMenu.add(showViewListAction);
        windowMenu.add(showViewMenu);

        //Helpメニュー
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        // Because the MB_ADDITIONS marker sits before Help, contributed top-level menus appear
        // between Window and Help.
        menuBar.add(createHelpMenu());

        //Layout menu
        MenuManager layoutMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_SwitchLayout, Messages.ApplicationActionBarAdvisor_layout);
        // The Layout menu is added after Help, so it shows up last on the bar.
        layoutMenu.add(perspectivesMenu);
        menuBar.add(layoutMenu);

    }

    /**
     * Handles a click on a connection entry in the Start drop-down and receives the server
     * thread's completion callback for the Request it queued. A single instance serves every item
     * of one operation submenu; the connection itself comes from each item's data.
     */
    class ConnectionsAdaptor extends RequestAdaptor implements SelectionListener {
        /**
         * The operation fixed at construction, for example CONNECT or ROLLBACK, that every request
         * from this adaptor carries.
         */
        SQLOperationType myOperation;

        public ConnectionsAdaptor(final SQLOperationType operation) {
            myOperation = operation;
        }

        /**
         * Relies on createMenusForConnections having stored a ConnectionProperties as the item's
         * data. The request is queued and does not wait; the result arrives later through
         * called_done.
         */
        public void widgetSelected(final SelectionEvent e) {
            final MenuItem mi = (MenuItem) e.getSource();
            final ConnectionProperties p = (ConnectionProperties) mi.getData();

            final Request request = new Request(myOperation, p);
            // Registering this adaptor as the listener is what routes the finished request back to
            // called_done below.
            request.addListener(this);
            SQLServerThread.putRequest(request);
        }

        public void widgetDefaultSelected(final SelectionEvent e) {
        }

        /**
         * Writes a status line of the form "<date>[<connection display string>] <result>". It
         * opens an error dialog only when the request carries an exception; the status line is
         * written either way.
         */
        public void called_done(final Request request, final SQLOperationType operation, final ConnectionProperties properties,
                final Object o) {
            Application.setStatus(new Date() + "[" + properties.getDisplayString() + "] " + request.result); //$NON-NLS-1$ //$NON-NLS-2$
            final Throwable ex = request.getException();
            if (ex != null) {
                Application.openErrorDialog(null, "error", ex); //$NON-NLS-1$
            }

            // 接続した場合、リソースを取り込む
            if (myOperation == SQLOperationType.CONNECT && properties.isConnected()
                    && properties.isCaptureResourceAfterTheConnectProcess()) {

                // The same properties object is passed as both connection arguments. setUser(true)
                // marks the job as user-initiated, so the workbench shows its progress to the
                // user.
                final DBRefreshJob job = new DBRefreshJob(SQLOperationType.RESOURCE_CAPTION, properties, properties);
                job.setUser(true);
                job.schedule();
            }
        }
    }

    /**
     * A toolbar action shown as a drop-down whose menu holds four cascades: configuration,
     * connection operations, new editors and new wizards. Both the arrow and a click on the button
     * itself show that menu.
     */
    class StartAction extends Action {
        /**
         * Looked up once, when the action is created; the connection list itself is read again
         * each time the menu is built, so connections added later still appear.
         */
        SQLServerThread server = SQLServerThread.getSQLServer();

        public StartAction() {
            super(Messages.ApplicationActionBarAdvisor_Start, IAction.AS_DROP_DOWN_MENU);
            this.setImageDescriptor(ImageManager.getImageDescriptor("action/start.png")); //$NON-NLS-1$
            // getMenu(Control) builds a fresh menu on every call, so connection states and the
            // connection list are current each time the menu opens.
            this.setMenuCreator(new IMenuCreator() {
                // トップレベルにメニューを出す
                public Menu getMenu(final Control parent) {
                    final Menu menu = new Menu(parent);
                    createConfigMenu(menu);
                    new MenuItem(menu, SWT.SEPARATOR);
                    createConnectionMenu(menu);
                    new MenuItem(menu, SWT.SEPARATOR);
                    createNewEditorMenu(menu);
                    new MenuItem(menu, SWT.SEPARATOR);
                    createNewWizardMenu(menu);
                    return menu;
                }

                // Returning null means this action offers no submenu when placed inside another
                // menu; only the toolbar form is supported.
                public Menu getMenu(final Menu parent) {
                    return null;
                }

                public void dispose() {
                }
            });
        }

        /**
         * Adds a cascade item named actionMenuName with one child per connection. When
         * selectionListener is null each child runs operationType through a new
         * ConnectionsAdaptor; otherwise the caller's listener handles the click, and operationType
         * only decides which connections are listed.
         */
        void createMenusForConnections(final Menu menu, final String actionMenuName, final Image menuImage,
                final SQLOperationType operationType, final SelectionListener selectionListener) {
            final MenuItem mi_lst = new MenuItem(menu, SWT.CASCADE);
            mi_lst.setText(actionMenuName);
            if (menuImage != null) {
                mi_lst.setImage(menuImage);
            }

            final Menu m_lst = new Menu(menu);
            mi_lst.setMenu(m_lst);
            // With no connections the cascade is still added, but its submenu is empty.
            for (final ConnectionProperties p : server.getConnectionList()) {
                final boolean isConnected = p.isConnected();
                // CONNECT and CLOSE list every connection; every other operation lists only the
                // open ones. Example: with two connections of which one is open, Connect shows two
                // items and Commit shows one.
                if (isConnected || operationType == SQLOperationType.CONNECT || operationType == SQLOperationType.CLOSE) {
                    final MenuItem openNewLstEditor = new MenuItem(m_lst, SWT.NONE);
                    openNewLstEditor.setData(p);
                    openNewLstEditor.setText(p.getDisplayString() + ""); //$NON-NLS-1$
                    // The icon shows the connection's state at the moment the menu was built, not
                    // at the moment of the click.
                    if (p.isConnected()) {
                        openNewLstEditor.setImage(ImageUtil.getImage("action/32connect.gif")); //$NON-NLS-1$
                    } else {
                        openNewLstEditor.setImage(ImageUtil.getImage("action/33disconnect.gif")); //$NON-NLS-1$
                    }
                    // 呼び出し元のリスナーがなければ接続操作を実行する
                    if (selectionListener == null) {
                        // One adaptor is created per item here; it reads the target connection
                        // from the clicked item's data, not from its own state.
                        openNewLstEditor.addSelectionListener(new ConnectionsAdaptor(operationType));
                    } else {
                        openNewLstEditor.addSelectionListener(selectionListener);
                    }
                }
            }
        }

        /**
         * Builds the Config cascade with three entries: connection settings, SQL formatter
         * preferences and Excel writer preferences.
         */
        void createConfigMenu(final Menu topMenu) {
            final MenuItem cascade = new MenuItem(topMenu, SWT.CASCADE);
            cascade.setText(Messages.ApplicationActionBarAdvisor_Config);
            cascade.setImage(ImageUtil.getImage("dbresource/asterisk.gif")); //$NON-NLS-1$

            final Menu menu = new Menu(cascade);
            cascade.setMenu(menu);
            MenuItem mi_config = new MenuItem(menu, SWT.CASCADE);
            mi_config.setText(Messages.ApplicationActionBarAdvisor_Connection);
            mi_config.setImage(ImageUtil.getImage("action/32connect.gif")); //$NON-NLS-1$

            mi_config.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent e) {

                    // Opens the connection settings dialog only while the explorer view is found;
                    // if it is absent, the click does nothing.
                    final ExplorerView view = (ExplorerView) Application.findActiveView("ExplorerID");
                    if (view != null) {
                        view.openConfigDialog();
                    }
                }
            });

            // The same local variable is reused for each item; every item keeps its own listener,
            // so reassigning the variable does not change earlier items.
            mi_config = new MenuItem(menu, SWT.CASCADE);
            mi_config.setText(Messages.ApplicationActionBarAdvisor_SQLFormatter);
            mi_config.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent e) {
                    // Opens the preference dialog on the page with this id; the Excel entry below
                    // works the same way with its own page id.
                    Application.openPreferenceDialog("FormatPreferencePageID");
                }
            });

            mi_config = new MenuItem(menu, SWT.CASCADE);
            mi_config.setText(Messages.ApplicationActionBarAdvisor_ExcelWriter);
            mi_config.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent e) {
                    Application.openPreferenceDialog("EXCELPreferencePageID");
                }
            });
        }

        /**
         * Builds the Connections cascade: a config shortcut, then Connect and Disconnect, then
         * Cancel, Commit and Rollback. Each operation submenu gets a null listener, so picking a
         * connection queues that operation through ConnectionsAdaptor.
         */
        void createConnectionMenu(final Menu topMenu) {
            final MenuItem cascade = new MenuItem(topMenu, SWT.CASCADE);
            cascade.setText(Messages.ApplicationActionBarAdvisor_Connections);
            cascade.setImage(ImageUtil.getImage("action/32connect.gif")); //$NON-NLS-1$
            final Menu menu = new Menu(cascade);
            cascade.setMenu(menu);

            MenuItem mi_config = new MenuItem(menu, SWT.CASCADE);
            mi_config.setText(Messages.ApplicationActionBarAdvisor_Config);
            mi_config.setImage(ImageUtil.getImage("dbresource/asterisk.gif")); //$NON-NLS-1$

            mi_config.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent e) {

                    final ExplorerView view = (ExplorerView) Application.findActiveView("ExplorerID");
                    if (view != null) {
                        view.openConfigDialog();
                    }
                }
            });

            //接続
            new MenuItem(menu, SWT.SEPARATOR);
            // With the null listener, picking a connection here queues a CONNECT request, whose
            // completion may start the resource refresh job in called_done.
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_Connect, ImageUtil
                    .getImage("action/32connect.gif"), SQLOperationType.CONNECT, null); //$NON-NLS-1$

            //切断
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_DisConnect, ImageUtil
                    .getImage("action/33disconnect.gif"), SQLOperationType.CLOSE, null); //$NON-NLS-1$

            //キャンセル
            new MenuItem(menu, SWT.SEPARATOR);
            // CANSEL, COMMIT and ROLLBACK are not CONNECT or CLOSE, so these three submenus list
            // only connections that are currently open.
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_Cansel,
                    ImageUtil.getImage("action/39cancel.gif"), SQLOperationType.CANSEL, null); //$NON-NLS-1$

            //Commit
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_Commit,
                    ImageUtil.getImage("action/43go.gif"), SQLOperationType.COMMIT, null); //$NON-NLS-1$

            //Rollback
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_Rollback,
                    ImageUtil.getImage("action/42back.gif"), SQLOperationType.ROLLBACK, null); //$NON-NLS-1$
        }

        /**
         * Builds the new-editor cascade. TEST is passed only to limit the list to open
         * connections; the custom listeners open editors and queue no request.
         */
        void createNewEditorMenu(final Menu topMenu) {
            final MenuItem cascade = new MenuItem(topMenu, SWT.CASCADE);
            cascade.setText(Messages.ApplicationActionBarAdvisor_OpenANewEditor);
            Menu menu = new Menu(cascade);
            cascade.setMenu(menu);

            // createImage builds a new Image from the descriptor each time this menu is built.
            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_sqlStatementEditor, ImageManager
                    .getImageDescriptor("action/edit_sql.png").createImage(), //$NON-NLS-1$
                    SQLOperationType.TEST, new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            final MenuItem mi = (MenuItem) e.getSource();
                            final ConnectionProperties data = (ConnectionProperties) mi.getData();
                            // 新しいファイルを作成してエディタを開く
                            final IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.sqlFolder);
                            final IFile file = ResourceMarker.createRandomFile(folder, ResourceMarker.sqlFolder);
                            // The editor receives the clicked item's text, which is the
                            // connection's display string set in createMenusForConnections.
                            Application.openNewSQLEditor(file, ((MenuItem) e.widget).getText());
                        }

                    });

            createMenusForConnections(menu, Messages.ApplicationActionBarAdvisor_tableDumpInformationEditor, ImageManager
                    .getImageDescriptor("action/table_analysis.png").createImage(), //$NON-NLS-1$
                    SQLOperationType.TEST, new SelectionAdapter() {

                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            final MenuItem mi = (MenuItem) e.getSource();
                            final ConnectionProperties p = (ConnectionProperties) mi.getData();
                            final IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.lstFolder);
                            final IFile file = ResourceMarker.createRandomFile(folder, ResourceMarker.lstFolder);
                            // Unlike the SQL editor, the table dump editor receives the
                            // ConnectionProperties object itself, read from the item's data.
                            Application.openNewSchemaDiagramEditor(file, p);
                        }

                    });
        }

        /**
         * Builds the wizard cascade with one entry that runs the YAML test wizard and turns its
         * result into a saved YAML file.
         */
        void createNewWizardMenu(final Menu topMenu) {
            final MenuItem cascade = new MenuItem(topMenu, SWT.CASCADE);
            cascade.setText(Messages.ApplicationActionBarAdvisor_OpenANewWizard);
            Menu menu = new Menu(cascade);
            cascade.setMenu(menu);

            MenuItem mi_sql = new MenuItem(menu, SWT.CASCADE);
            mi_sql.setText(Messages.ApplicationActionBarAdvisor_sqlPerformanceMeasurement);
            mi_sql.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(final SelectionEvent e) {
                    // Each run starts from an empty Entry, which the wizard fills in.
                    final YamlTestWizard wizard = new YamlTestWizard(new Entry());
                    final WizardDialog dialog = new WizardDialog(e.display.getActiveShell(), wizard);

                    // JFace dialogs return 1 (Window.CANCEL) on cancel, so this branch runs only
                    // when the wizard finishes with OK.
                    if (1 != dialog.open()) {
                        final Entry entry = wizard.getEntry();
                        System.out.println(entry);
                        final IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.yamlFolder);
                        // The file name is the entry's title plus ".yaml", so the title the user
                        // entered decides the file name.
                        final IFile file = ResourceMarker.createFile(folder, entry.title + ".yaml"); //$NON-NLS-1$
                        final YamlEditor editor = Application.openNewYamlEditor(file);
                        // The dumped entry text is placed in the editor and saved at once, so the
                        // file on disk matches the wizard result without a manual save.
                        editor.setYamlText(entry.dump());
                        editor.doSave(new NullProgressMonitor());
                    }
                }

            });
        }

        /**
         * Runs when the button itself, not its arrow, is pressed; it shows the same menu the arrow
         * shows.
         */
        public void runWithEvent(final Event e) {
            // 押されたツールアイテムの下にメニューを表示する
            final ToolItem ti = (ToolItem) e.widget;
            // The menu is parented to the toolbar, and a new one is built on each press.
            final Menu m = getMenuCreator().getMenu(ti.getParent());
            // The event point is moved 25 pixels down and converted from toolbar coordinates to
            // display coordinates, because setLocation expects display coordinates.
            final Point point = ti.getParent().toDisplay(new Point(e.x, e.y + 25));
            m.setLocation(point.x, point.y);
            m.setVisible(true);
        }
    }

    /**
     * Builds the main toolbar in order: Start drop-down, SQL and LST new-editor drop-downs,
     * Scenario Runner, and Save, with separators between them. A second toolbar is then added
     * under its own id. Any Throwable is printed, and the items added before it stay in place.
     */
    @Override
    protected void fillCoolBar(final ICoolBarManager coolBar) {
        try {
            final IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
            // Placing the toolbar in the cool bar under the id "main" is what makes it visible;
            // items added afterwards still appear.
            coolBar.add(new ToolBarContributionItem(toolbar, "main"));

            final ActionContributionItem startItem = new ActionContributionItem(new StartAction());
            // MODE_FORCE_TEXT shows the Start label next to its image instead of the image alone.
            startItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            toolbar.add(startItem);

            toolbar.add(new Separator());
            fNewSQLEditorDropDownAction = new NewEditorDropDownAction("sql", //$NON-NLS-1$
                    "SQL", //$NON-NLS-1$
                    ImageManager.getImageDescriptor("action/edit_sql.png"), //$NON-NLS-1$
                    true);
            toolbar.add(fNewSQLEditorDropDownAction);

            toolbar.add(new Separator());
            fNewLSTEditorDropDownAction = new NewEditorDropDownAction("lst", //$NON-NLS-1$
                    "LST", //$NON-NLS-1$
                    ImageManager.getImageDescriptor("action/table_analysis.png"), //$NON-NLS-1$
                    true);
            toolbar.add(fNewLSTEditorDropDownAction);

            toolbar.add(new Separator());
            // An inline action that opens the scenario execution dialog each time it runs.
            toolbar.add(new Action("Scenario Runner", ImageManager.getImageDescriptor("action/42open_sqt_editor.gif")) { //$NON-NLS-1$ //$NON-NLS-2$
                @Override
                public void run() {
                    // Display.getCurrent() is non-null only on the UI thread, where toolbar
                    // actions are run.
                    final SQTExecutionDialog dialog = new SQTExecutionDialog(Display.getCurrent().getActiveShell());
                    dialog.open();
                }

            });

            toolbar.add(new Separator());
            // The save action is kept in a field; the toolbar holds the same instance.
            fSaveAction = new SaveAction();
            toolbar.add(fSaveAction);
            toolbar.add(new Separator());

            // Created with the same style as the main toolbar and added to the cool bar under a
            // message-defined id; no items are added to it here.
            final IToolBarManager toolbar2 = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
            coolBar.add(new ToolBarContributionItem(toolbar2, Messages.ApplicationActionBarAdvisor_24));

        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

}
