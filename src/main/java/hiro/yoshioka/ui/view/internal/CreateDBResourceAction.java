/*
 * Asks for the name of a new database resource in a dialog, runs the dialog's request right away
 * on the SQL server thread, and reports the outcome in a message box. When the request succeeds,
 * it also queues a resource reload for the same connection so the explorer tree picks up the new
 * item. For Evernote connections the dialog is titled as notebook creation instead of using the
 * configured title.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.preferences.ModifyDBResourceDialog;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

class CreateDBResourceAction extends Action {
    /**
     * Owning menu; run uses only its logger, to record failures from the request.
     */
    final ExplorerMenu explorerMenu;
    private final String title;
    private final ConnectionProperties prop;
    private final Shell shell;
    private final SQLOperationType opType;
    private final DBResourceTreeSelection selection;
    private final DBResourceType dType;

    CreateDBResourceAction(ExplorerMenu explorerMenu, String text, ImageDescriptor image, final String title, final ConnectionProperties prop, final Shell shell, final SQLOperationType opType, final DBResourceTreeSelection selection, final DBResourceType dType) {
        super(text, image);
        this.explorerMenu = explorerMenu;
        this.title = title;
        this.prop = prop;
        this.shell = shell;
        this.opType = opType;
        this.selection = selection;
        this.dType = dType;
    }

    @Override
    public void run() {
        String messageLabel = "Input database name";
        String title2 = this.title;
        // Evernote connections replace the configured title with a notebook-specific one before
        // the dialog is built.
        if (this.prop.getDatabaseType().isEvernote()) {
            title2 = "Create Notebook";
            messageLabel = "Input Notebook name";
        }

        ModifyDBResourceDialog dialog = new ModifyDBResourceDialog(this.shell, this.prop, this.opType, this.selection, this.dType);
        dialog.setDialogTitle(title2);
        if (dialog.open() == Window.OK) {
            try {
                // runNowThisRequest runs the dialog's request synchronously, and its boolean picks
                // the message shown. Only on success is a GettingResourceRequest queued so
                // resources for prop are fetched again.
                if (SQLServerThread.runNowThisRequest(dialog.getRequest())) {
                    GettingResourceRequest request = new GettingResourceRequest(this.prop);
                    SQLServerThread.putRequest(request);
                    Application.openDialog("", "Success", MessageDialog.INFORMATION);
                } else {
                    Application.openDialog("", "Fault", MessageDialog.ERROR);
                }
            } catch (Exception e) {
                // Any exception from running the request or opening a message is logged as fatal,
                // and no message box is shown.
                this.explorerMenu.fLogger.fatal("", e);
            }
        }
    }
}
