/*
 * Runs the workbench as the application entry point and gives the rest of the program static
 * helpers for the workbench: finding the active page, editors and views, opening editors, showing
 * dialogs, tray balloons and status messages. start creates the shared display, runs the workbench
 * with ApplicationWorkbenchAdvisor until it exits, and then disposes the display. Most page-based
 * helpers go through getWorkbenchPage (workbench from Activator, then active window, then active
 * page) and return null or do nothing when no page is found. The openNew*Editor helpers create a
 * random file in a ResourceMarker folder when given none, open it through openNewEditor, and then
 * fill the editor's connection combo from SQLServerThread's connection settings. The static
 * display is assigned only in start, so timer_exec, exec, createBalloon, setStatus, resetLogColor
 * and currentTreadIsDispaly need start to have run first.
 */
package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.preferences.PreferenceConstants;
import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.ui.util.GeneralPopUpDialog;
import hiro.yoshioka.ui.view.ChartResultSetView;
import hiro.yoshioka.ui.view.CountReportView;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.ui.view.ErrorView;
import hiro.yoshioka.ui.view.MultiResultSetView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.ui.view.SingleResultSetView;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.logging.LogUtil;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;
import hiro.yoshioka.yaml.editors.YamlEditor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.ViewPart;

/**
 * This class controls all aspects of the application's execution
 */
@SuppressWarnings("unused")
public class Application implements IApplication
{
    private static final String SQLEDITOR_ID = "SQLEditorID";
    private static final String SQL = "sql";
    private static final String DOT_SQL = ".sql";
    public static final String SCRACH = "s__";
    
    /**
     * Shared logger; openNewEditor logs editor-opening failures to it as warnings, and showView
     * logs traces and view-creation errors.
     */
    protected static Log fLogger = LogFactory.getLog(Application.class
            .getClass());

    /**
     * Set once by start and used by every static helper that posts work to the UI thread or
     * compares threads; it is null before start and disposed after the workbench exits.
     */
    static Display display;
    /**
     * Parent shell for the balloon tooltips built in createBalloon; it is only assigned through
     * setDefaultShell.
     */
    static Shell my_shell;

    /**
     * Created lazily by the first balloon and reused for later ones.
     */
    private static Tray tray;
    /**
     * Reused across balloons; createBalloon builds a new item when this is null or has been
     * disposed.
     */
    private static TrayItem tray_item;

    
    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    @Override
    public Object start(final IApplicationContext context) {
        // The display must exist before createAndRunWorkbench, which runs the event loop on it and
        // blocks until the workbench closes.
        display = PlatformUI.createDisplay();
        try {
            // The workbench's restart request becomes EXIT_RESTART so the launcher starts the
            // application again; any other code ends it with EXIT_OK.
            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    new ApplicationWorkbenchAdvisor());
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        } finally {
            // Disposing in finally frees the display on every exit path, including exceptions;
            // exec later checks isDisposed so calls that arrive after shutdown are dropped.
            display.dispose();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
    public void stop() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null)
            return;
        final Display display = workbench.getDisplay();
        // The workbench has to be closed on the UI thread, so this blocks the calling thread until
        // the close has run there; the isDisposed check skips the close when the display is
        // already gone.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                if (!display.isDisposed())
                    workbench.close();
            }
        });
    }

    /**
     * Looks up a toolbar contribution of the view by id and toggles its action; a missing id (find
     * returns null) or an item that is not an ActionContributionItem is ignored without error.
     */
    public static void setEnableAction(ViewPart part, String actionID,
            boolean enabled) {
        IToolBarManager toolbar = part.getViewSite().getActionBars()
                .getToolBarManager();

        IContributionItem item = toolbar.find(actionID);

        System.out.println("item = " + item + "/"
                + (item instanceof ActionContributionItem));
        if (item instanceof ActionContributionItem) {
            ((ActionContributionItem) item).getAction()
                    .setEnabled(enabled);
        }
    }

    public static void addAction(ViewPart part, String actionID,
            boolean enabled) {
        IToolBarManager toolbar = part.getViewSite().getActionBars()
                .getToolBarManager();

        IContributionItem item = toolbar.find(actionID);
    }

    /**
     * Gets the workbench through the plug-in Activator; every page, editor and view lookup in this
     * class starts here.
     */
    public static IWorkbench getWorkbench() {
        return Activator.getDefault().getWorkbench();
    }

    /**
     * Application restart
     */
    public static void restart() {
        // Does nothing when no workbench is available; otherwise asks the workbench to close and
        // relaunch.
        IWorkbench w = getWorkbench();
        if (w != null) {
            w.restart();
        }
    }

    /**
     * get IWorkbenchPage
     * 
     * @return IWorkbenchPage
     */
    public static IWorkbenchPage getWorkbenchPage() {
        // The active window is only returned on the UI thread, so a call from another thread falls
        // through to the null result.
        IWorkbench w = getWorkbench();
        if (w != null) {
            IWorkbenchWindow win = w.getActiveWorkbenchWindow();
            if (win != null) {
                return win.getActivePage();
            }

            // no active window: dump the open windows
            IWorkbenchWindow[] wins = w.getWorkbenchWindows();
            // The open windows are listed only when there is more than one, but null is returned
            // in both cases.
            if (wins.length > 1) {
                System.out.println("+[Window]---");
                for (int i = 0; i < wins.length; i++) {
                    System.out.println("+-" + wins[i]);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * get IWorkbenchPages
     * 
     * @return IWorkbenchPage[]
     */
    public static IWorkbenchPage[] getActiveAllWorkbenchPage() {
        // Returns every page of the active window, or null when there is no workbench or no active
        // window.
        IWorkbench w = getWorkbench();
        if (w != null) {
            IWorkbenchWindow win = w.getActiveWorkbenchWindow();
            if (win != null) {
                return win.getPages();
            }
        }
        return null;
    }

    /**
     * get active IEditorPart
     * 
     * @return IEditorPart
     */
    public static IEditorPart getActiveEditor() {
        // Null when there is no active page or the page has no active editor.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            return page.getActiveEditor();
        }
        return null;
    }

    /**
     * get opened IEditorPart[]
     * 
     * @param ext
     * @return IEditorPart[]
     */
    public static IEditorPart[] getEditors(String ext) {
        // Filters by the end of the editor title, so ext ".sql" matches a tab titled "q1.sql".
        // getEditor(false) does not restore editors that have not been created yet, so the array
        // can hold null entries; with no page the result is null rather than an empty array.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            ArrayList<IEditorPart> retList = new ArrayList<IEditorPart>();

            IEditorReference[] refs = page.getEditorReferences();
            for (int i = 0; i < refs.length; i++) {
                if (refs[i].getTitle().endsWith(ext)) {
                    retList.add(refs[i].getEditor(false));
                }
            }
            return retList.toArray(new IEditorPart[retList.size()]);
        }
        return null;
    }

    /**
     * Close all IEditorPart
     */
    public static void closeAllEditors() {
        // Uses PlatformUI directly instead of getWorkbenchPage, so it needs an active window;
        // false closes dirty editors without asking to save them.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .closeAllEditors(false);
    }

    /**
     * IDE.openEditor picks the editor from the registry by the file's name and content; any
     * failure is logged as a warning and turned into null, as is a missing page. Every
     * openNew*Editor helper relies on this null-on-failure contract.
     */
    public static IEditorPart openNewEditor(IFile f) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return IDE.openEditor(page, f);
            } catch (Exception e) {
                fLogger.warn(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Get EditorId from file
     * 
     * @param file
     * @return editor id
     */
    private static String getEditorId(IFileStore file) {
        IWorkbench w = getWorkbench();

        IEditorRegistry editorRegistry = w.getEditorRegistry();
        // Fallback order: the registered default editor for the name and content type, then the
        // system in-place editor, then the system external editor, and finally the id of the plain
        // default text editor, so a non-null id is always returned.
        IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(
                file.getName(), getContentType(file));
        if (descriptor == null
                && editorRegistry.isSystemInPlaceEditorAvailable(file.getName())) {
            descriptor = editorRegistry
                    .findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
        }

        if (descriptor == null
                && editorRegistry.isSystemExternalEditorAvailable(file.getName())) {
            descriptor = editorRegistry
                    .findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
        }

        if (descriptor != null) {
            return descriptor.getId();
        }

        return "org.eclipse.ui.DefaultTextEditor";
    }

    /**
     * Detects the content type by reading the file's stream together with its name; null input or
     * any read failure gives null, which getDefaultEditor then treats as matching by name alone.
     */
    private static IContentType getContentType(IFileStore fileStore) {
        if (fileStore == null) {
            return null;
        }
        InputStream stream = null;
        try {
            // EFS.NONE opens the store with no options and a null monitor; the stream is closed in
            // finally whether detection succeeds or fails.
            stream = fileStore.openInputStream(EFS.NONE, null);
            return Platform.getContentTypeManager().findContentTypeFor(stream,
                    fileStore.getName());
        } catch (IOException x) {
            EditorsPlugin.log(x);
            return null;
        } catch (CoreException x) {
            /*
             * Don't log FileNotFoundExceptions, as it happens if you try to open a directory as a file. And there is no reason to
             * report this exception to the users.
             */
            if (!(x.getStatus().getException() instanceof FileNotFoundException)) {
                EditorsPlugin.log(x);
            }
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException x) {
                EditorsPlugin.log(x);
            }
        }
    }

    /**
     * 
     * @param f
     * @return YamlEditor
     */
    public static YamlEditor openNewYamlEditor(IFile f) {
        // With no file given, a random file is created in the yaml folder so the editor always has
        // a workspace file behind it.
        if (f == null) {
            IFolder folder = ResourceMarker.getFolder(null,
                    ResourceMarker.yamlFolder);

            f = ResourceMarker.createRandomFile(folder,
                    ResourceMarker.yamlFolder);
        }
        System.out.println("fhowfhowefwoehoiw");

        IEditorPart ie = openNewEditor(f);
        
        System.out.println("fhowfhowefwoehoiw::"+ie);
        
        // If the registry opens the file with another editor type, or opening fails, the caller
        // gets null.
        if (ie instanceof YamlEditor) {
            YamlEditor yamlEditor = (YamlEditor) ie;
            // Shows the file's own name on the editor tab.
            yamlEditor.setPartName(f.getName());
            return yamlEditor;
        }
        return null;
    }

    /**
     * 
     * @param f
     * @param connectionDisplayString
     * @return SQLEditor
     */
    public static SQLEditor openNewSQLEditor(IFile f,
            String connectionDisplayString) {
        // As for YAML: a null file becomes a new random file in the sql folder.
        if (f == null) {
            IFolder folder = ResourceMarker.getFolder(null,
                    ResourceMarker.sqlFolder);

            f = ResourceMarker.createRandomFile(folder,
                    ResourceMarker.sqlFolder);
        }

        IEditorPart ie = openNewEditor(f);
        if (ie instanceof SQLEditor) {
            SQLEditor sqlEditor = (SQLEditor) ie;
            // Fills the editor's combo with the display strings of all configured connections and
            // preselects connectionDisplayString.
            String[] displayStrings = SQLServerThread.getSQLServer()
                    .getConnectionSettingBean().getDisplayStrings();
            sqlEditor.setConnectionCombo(displayStrings,
                    connectionDisplayString);

            return sqlEditor;
        }
        return null;
    }

    /**
     * 
     * @param f
     * @return SchemaDiagramEditor
     */
    public static SchemaDiagramEditor openNewSchemaDiagramEditor(IFile f) {
        // Passes no connection, so the connection combo of the diagram editor is left untouched.
        return openNewSchemaDiagramEditor(f, null);
    }

    /**
     * 
     * @param f
     * @param p
     * @return SchemaDiagramEditor
     */
    public static SchemaDiagramEditor openNewSchemaDiagramEditor(IFile f,
            ConnectionProperties p) {
        if (f == null) {
            IFolder folder = ResourceMarker.getFolder(null,
                    ResourceMarker.lstFolder);
            f = ResourceMarker.createRandomFile(folder,
                    ResourceMarker.lstFolder);
        }

        IEditorPart ie = openNewEditor(f);
        if (ie instanceof SchemaDiagramEditor) {
            SchemaDiagramEditor lstEditor = (SchemaDiagramEditor) ie;

            // The combo is only filled when a connection is given; its display string becomes the
            // preselected entry.
            if (p != null) {
                String[] displayStrings = SQLServerThread.getSQLServer()
                        .getConnectionSettingBean().getDisplayStrings();
                lstEditor.setConnectionCombo(displayStrings, p.getDisplayString());
            }
            return lstEditor;
        }
        return null;
    }

    /**
     * save a activated editor.
     */
    public static void saveEditor() {
        // Does nothing when there is no active editor; the null monitor means save progress is not
        // reported anywhere.
        IEditorPart editor = getActiveEditor();
        if (editor == null) {
            return;
        }
        editor.doSave(new NullProgressMonitor());
    }

    /**
     * 
     * @return SQLEditor
     */
    public static SQLEditor getActiveSQLEditor() {
        IEditorPart editor = getActiveEditor();
        if (editor instanceof SQLEditor) {
            return (SQLEditor) editor;
        }
        return null;
    }

    /**
     * 
     * @return ConnectionProperties
     */
    public static ConnectionProperties getActiveSQLEditorConnectionProperties() {
        // Maps the display string chosen in the active SQL editor's combo back to its connection
        // properties through the shared connection settings; null when the active editor is not an
        // SQLEditor.
        SQLEditor editor = getActiveSQLEditor();
        if (editor != null) {
            ConnectionSettingBean bean = SQLServerThread.getSQLServer()
                    .getConnectionSettingBean();
            return bean.getConnectionPropertiesByDisplay(editor
                    .getConnectionDisplayString());
        }
        return null;
    }

    /**
     * 
     * @return SchemaDiagramEditor
     */
    public static SchemaDiagramEditor getActiveSchemaDiagramEditor() {
        IEditorPart editor = getActiveEditor();
        if (editor instanceof SchemaDiagramEditor) {
            return (SchemaDiagramEditor) editor;
        }
        return null;
    }

    /**
     * 
     * @return DatabaseType
     */
    public static DatabaseType getActiveSchemaDiagramDatabaseType() {
        // Resolution order: the editor's own connection properties, then a lookup by its display
        // string, with UNKNOWN at any missing step. For example, an editor with no properties and
        // an empty display string gives UNKNOWN without querying the settings.
        SchemaDiagramEditor editor = getActiveSchemaDiagramEditor();
        if (editor == null) {
            return DatabaseType.UNKNOWN;
        }

        ConnectionProperties prop = editor.getConnectionPropeteis();
        if (prop == null) {
            String disp = editor.getConnectionDisplayString();
            if (StringUtil.isEmpty(disp)) {
                return DatabaseType.UNKNOWN;
            }
            prop = SQLServerThread.getSQLServer().getConnectionSettingBean()
                    .getConnectionPropertiesByDisplay(disp);
        }

        if (prop == null) {
            return DatabaseType.UNKNOWN;
        }

        return prop.getDatabaseType();
    }

    /**
     * Returns true only when at least two SQL editors are open: the first match sets one and the
     * second returns. With one SQL editor and one YAML editor the loop ends and the result is
     * false.
     */
    public static boolean opendSQLEditors() {
        IWorkbenchPage page = getWorkbenchPage();
        IEditorPart[] parts = null;
        boolean one = false;
        if (page != null) {
            parts = page.getEditors();
            if (parts != null) {
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i] instanceof SQLEditor) {
                        if (one) {
                            return true;
                        } else {
                            one = true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Collects the text of every open SQL editor, trimmed and with a single trailing semicolon
     * removed. For example, " select 1; " becomes "select 1", while ";;" becomes ";" and is kept.
     * Editors whose text ends up empty are skipped, and with no page the result is an empty array,
     * never null.
     */
    public static String[] getSQLEditorInputs() {
        IWorkbenchPage page = getWorkbenchPage();
        IEditorPart[] parts = null;
        if (page != null) {
            parts = page.getEditors();
            if (parts != null) {
                ArrayList<String> retList = new ArrayList<String>();
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i] instanceof SQLEditor) {
                        SQLEditor editor = (SQLEditor) parts[i];
                        if (editor != null) {
                            IDocument doc = editor.getDocumentProvider()
                                    .getDocument(editor.getEditorInput());

                            String statement = doc.get().trim();
                            if (statement.endsWith(";")) {
                                statement = statement.substring(0,
                                        statement.length() - 1);
                            }
                            if (statement.length() > 0) {
                                retList.add(statement);
                            }
                        }
                    }
                }
                return retList.toArray(new String[retList.size()]);
            }
        }
        return new String[0];
    }

    public static String getActiveSQLEditorInput() {
        SQLEditor editor = getActiveSQLEditor();
        if (editor != null) {
            // Null when the active editor is not an SQLEditor.
            return editor.getText();
        }
        return null;
    }

    /**
     * @see IViewPart
     */
    public static IViewPart findActiveView(String viewId) {
        // findView returns null when no view with this id is open on the page.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            return page.findView(viewId);
        }
        return null;
    }

    /**
     * The foreground and background preference arrays are read in parallel with LogUtil.A_LEVELS
     * by the same index, so both the background array and A_LEVELS must be at least as long as the
     * foreground array. Colors are built on the shared display.
     */
    public static void resetLogColor() {
        String[] levels = PreferenceConstants.VIEW_CONSOLE_LEVEL_FG_ARRAY;
        for (int i = 0; i < levels.length; i++) {
            Color fg = PreferenceUtil.getColor(levels[i], display);
            Color bg = PreferenceUtil.getColor(
                    PreferenceConstants.VIEW_CONSOLE_LEVEL_BG_ARRAY[i], display);

            LogUtil.setColorLevel(LogUtil.A_LEVELS[i], fg, bg);
        }
    }

    public static void showErrorView() {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                // A failure to create the view is printed and otherwise ignored.
                page.showView(ErrorView.ID);
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }

    public static CountReportView showCountRecordView() {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                // Returns null when there is no page or the view cannot be created.
                return (CountReportView) page
                        .showView("CountReportViewID");
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @see IViewPart
     */
    public static IViewPart findActiveView(String viewId, String secondaryId) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            // Matches both the primary and the secondary id; getView(true) restores a view that
            // has not been created yet.
            IViewReference ref = page.findViewReference(viewId, secondaryId);
            if (ref == null) {
                return null;
            }
            return ref.getView(true);
        }
        return null;
    }

    /**
     * Collects every open view whose primary id equals viewId, whatever its secondary id. Unlike
     * the other lookups it reads the page without a null check, so it needs an active page.
     */
    public static IViewReference[] findActiveViews(String viewId) {
        IWorkbenchPage page = getWorkbenchPage();
        IViewReference[] ref = page.getViewReferences();
        ArrayList<IViewReference> list = new ArrayList<IViewReference>();
        for (int i = 0; i < ref.length; i++) {
            if (viewId.equals(ref[i].getId())) {
                list.add(ref[i]);
            }
        }
        return list.toArray(new IViewReference[list.size()]);
    }

    /**
     * The secondary id lets several diff views exist side by side; VIEW_ACTIVATE creates the view
     * if needed and brings it to the front.
     */
    public static DiffResultSetView showAndCreateDiffRstView(String secondId) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return (DiffResultSetView) page.showView(
                        "DiffResultSetViewID", secondId,
                        IWorkbenchPage.VIEW_ACTIVATE);
            } catch (PartInitException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 
     * @param title
     */
    @SuppressWarnings("restriction")
    public static void closeView(String title) {
        // Matches views by their displayed part name rather than their id and hides every match.
        // Errors while hiding are printed, not thrown.
        WorkbenchPage page = (WorkbenchPage) getWorkbenchPage();
        if (page != null) {
            try {
                IViewReference[] refs = page.getViewReferences();
                for (int i = 0; i < refs.length; i++) {
                    if (refs[i].getPartName().equals(title)) {
                        page.hideView(refs[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("restriction")
    public static void closeAllViews() {
        // Hides only views with the listed result and script ids, across all secondary ids; every
        // other view stays open.
        WorkbenchPage page = (WorkbenchPage) getWorkbenchPage();
        if (page != null) {
            try {
                IViewReference[] refs = page.getViewReferences();
                for (int i = 0; i < refs.length; i++) {
                    if (refs[i].getId().equals("ChartResultSetViewID")
                            || refs[i].getId().equals("RhinoViewID")
                            || refs[i].getId().equals("GuessNumberViewID")
                            || refs[i].getId().equals("MultiResultSetViewID")
                            || refs[i].getId().equals("ResultSetViewID")
                            || refs[i].getId().equals("DiffResultSetViewID")) {

                        page.hideView(refs[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The secondary id lets several chart views exist side by side; VIEW_ACTIVATE creates the view
     * if needed and brings it to the front.
     */
    public static ChartResultSetView showAndCreateChartRstView(String secondId) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return (ChartResultSetView) page.showView(
                        "ChartResultSetViewID", secondId,
                        IWorkbenchPage.VIEW_ACTIVATE);
            } catch (PartInitException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * view open
     * 
     * @param viewID
     * @param secondId
     * @param popup
     * @return IViewPart
     */
    @SuppressWarnings("restriction")
    public static IViewPart showView(String viewID, String secondId,
            boolean popup) {

        // Shows or creates the view and activates it; with popup set, the view is then moved into
        // a window of its own.
        fLogger.trace("viewID[" + viewID + "/doPopup[" + popup + "]");
        ViewPart part = null;
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                part = (ViewPart) page.showView(viewID, secondId,
                        IWorkbenchPage.VIEW_ACTIVATE);
                // The detached window is placed at x 100, y 100 with size 640 by 480.
                if (popup) {
                    // a popup view is moved into a window of its own
                    part.getSite().getService(EModelService.class).detach(
                            part.getSite().getService(MPart.class), 100, 100, 640, 480);
                }
            } catch (PartInitException e) {
                // part is still null when showView throws, so the caller gets null after the error
                // is logged.
                fLogger.error("", e);
                return part;
            }
        }
        return part;
    }

    /**
     * 
     * @return SingleResultSetView
     */
    public static SingleResultSetView showAndCreateSessionView() {
        // Returns null when there is no page or the view cannot be created.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return (SingleResultSetView) page
                        .showView("SessionViewID");
            } catch (PartInitException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 
     * @param secondId
     * @return ResultSetView
     */
    public static ResultSetView showAndCreateRstView(String secondId) {
        // The secondary id keeps one result view per id; the same id reuses and activates the
        // existing view.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return (ResultSetView) page.showView(
                        "ResultSetViewID", secondId,
                        IWorkbenchPage.VIEW_ACTIVATE);
            } catch (PartInitException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 
     * @param secondId
     * @return MultiResultSetView
     */
    public static MultiResultSetView showAndCreateMultiRstView(String secondId) {
        // The secondary id keeps one multi-result view per id; the same id reuses and activates
        // the existing view.
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                return (MultiResultSetView) page.showView(
                        "MultiResultSetViewID", secondId,
                        IWorkbenchPage.VIEW_ACTIVATE);
            } catch (PartInitException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 
     * @return the dialog's return code
     */
    public static int openPreferenceDialog(String pageId) {
        // No parent shell, all pages shown (null displayed ids) and no page data; open blocks
        // until the dialog closes and returns its OK or cancel code.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                null, pageId, null, null);
        return dialog.open();
    }

    /**
     * 
     * @return true if the outline view is open
     */
    public static boolean activeOutline() {
        // True only when the content outline view is open on the active page.
        IViewPart page = findActiveView("org.eclipse.ui.views.ContentOutline");
        if (page != null) {
            return true;
        }
        return false;
    }

    public static void showProgressView() {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                // A failure to open the view is printed and otherwise ignored.
                page.showView("org.eclipse.ui.views.ProgressView");
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints each open view's id, secondary id and title to standard output.
     */
    public static void dumpViews() {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            IViewReference[] ref = page.getViewReferences();
            for (int i = 0; i < ref.length; i++) {
                System.out.println(ref[i].getId() + "/"
                        + ref[i].getSecondaryId() + "/" + ref[i].getTitle());
            }
        }
    }

    /**
     * 
     * @param milliseconds
     * @param runnable
     */
    public static void timer_exec(int milliseconds, Runnable runnable) {
        // Display.timerExec has to be called on the UI thread; the runnable then runs once on that
        // thread after the delay.
        display.timerExec(milliseconds, runnable);
    }

    public static boolean currentTreadIsDispaly() {
        // True only on the thread that owns the shared display.
        if (display.getThread() == Thread.currentThread())
            return true;
        else
            return false;
    }

    /**
     * 
     * @param title
     * @param message
     */
    public static void createBalloon(String title, String message) {
        // Uses the information icon for the balloon.
        createBalloon(title, message, SWT.ICON_INFORMATION);
    }

    /**
     * 
     * @param title
     * @param message
     * @param icon_type
     */
    public static void createBalloon(final String title, final String message,
            final int icon_type) {
        // The work is posted to the UI thread, so this can be called from any thread and returns
        // at once.
        display.asyncExec(new Runnable() {
            public void run() {
                if (tray == null) {
                    tray = display.getSystemTray();
                }
                // getSystemTray returns null on platforms without a system tray; the balloon is
                // then skipped.
                if (tray == null) {
                    System.err.println(" tray is null..");
                    return;
                }

                if (tray_item == null || tray_item.isDisposed()) {
                    tray_item = new TrayItem(tray, SWT.NONE);
                    // The tray icon is always the information image; icon_type only changes the
                    // balloon itself.
                    Image image = display.getSystemImage(SWT.ICON_INFORMATION);
                    tray_item.setImage(image);
                }

                try {
                    // A new ToolTip is made for each call and attached to the shared tray item,
                    // replacing the item's previous tooltip; an error while building it is printed
                    // and the balloon is skipped.
                    final ToolTip tip = new ToolTip(my_shell, SWT.BALLOON | icon_type);
                    tip.setText(title);
                    tip.setMessage(message);
                    tip.setAutoHide(true);
                    tray_item.setToolTip(tip);
                    tip.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 
     * @param runnable
     */
    public static void exec(Runnable runnable) {
        // Work that arrives after the display is disposed is dropped silently.
        if (display.isDisposed()) {
            return;
        }
        try {
            // On the UI thread the runnable runs immediately and synchronously; from any other
            // thread it is queued, and the caller does not wait for it.
            if (display.getThread() == Thread.currentThread()) {
                runnable.run();
            } else {
                display.asyncExec(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pop up communication dialog
     * 
     * @param title
     * @param message
     * @param style
     */
    public static void openDialog(String title, String message, int style) {
        // A null shell is passed on to the dialog as its parent.
        openDialog(null, title, message, style);
    }

    /**
     * pop up dialog
     * 
     * @param shell
     * @param title
     * @param message
     * @param style
     */
    public static void openDialog(Shell shell, String title, String message,
            int style) {
        // The dialog is itself a Runnable, so exec opens it on the UI thread whatever thread calls
        // this.
        exec(new GeneralPopUpDialog(shell, title, message, style));
    }

    /**
     * 
     * @param shell
     * @param title
     * @param e
     */
    public static void openErrorDialog(Shell shell, String title, Throwable e) {
        // The throwable goes into the dialog together with the error icon.
        exec(new GeneralPopUpDialog(shell, title, e, SWT.ICON_ERROR));
    }

    public static void setStatus(final String message) {
        // The status line can only be touched on the UI thread, so other threads post the update
        // asynchronously and the UI thread sets it directly.
        if (display.getThread() != Thread.currentThread()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    IWorkbench wb = PlatformUI.getWorkbench();
                    WorkbenchWindow w = (WorkbenchWindow) wb
                            .getActiveWorkbenchWindow();
                    w.getStatusLineManager().setMessage(message);
                }
            });
        } else {
            IWorkbench wb = PlatformUI.getWorkbench();
            WorkbenchWindow w = (WorkbenchWindow) wb.getActiveWorkbenchWindow();
            w.getStatusLineManager().setMessage(message);
        }
    }

    public static void setDefaultShell(Shell shell) {
        // Needed before createBalloon, which uses this shell as the parent of its tooltips.
        my_shell = shell;
    }

}
