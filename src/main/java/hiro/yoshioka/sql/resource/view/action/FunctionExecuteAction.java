/*
 * Runs a stored function or procedure chosen in the resource tree. It reloads the procedure's
 * columns and asks the user for input values in a dialog. It then binds those values, together
 * with the output registrations, into a call request and queues that request on the SQL server
 * thread. A listener attached to the request formats the bound inputs and the returned outputs and
 * shows them in a dialog on the UI thread. The shell and display are captured in run and read
 * later by that listener, so run must have executed before any result is shown.
 */
package hiro.yoshioka.sql.resource.view.action;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sql.engine.CallRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.Parameter;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeViewer;
import hiro.yoshioka.sql.util.FunctionInputDialog;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.sql.util.SqlKeyHighlightDialog;
import hiro.yoshioka.util.SQLUtil;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FunctionExecuteAction extends Action implements ISelectionChangedListener {
    protected DBResourceTreeViewer fView;
    /**
     * Set on each run and read by the result listener, which parents its dialog on this shell and
     * posts its work to this display.
     */
    private Shell shell;
    private Display display;
    private IDBTable procedure;
    Log fLogger = LogFactory.getLog(getClass());
    boolean isFnctionOrProcedure;

    public FunctionExecuteAction(DBResourceTreeViewer view, IDBTable procedure) {
        super("Execute Function", Action.AS_PUSH_BUTTON);
        fView = view;
        this.procedure = procedure;
    }

    @Override
    public void run() {
        // Columns are reloaded first so that the parameter list shown in the dialog and used for
        // binding below reflects the current definition.
        fView.refreshTableColumnsOnTree(procedure, false);

        shell = fView.getTree().getShell();
        display = shell.getDisplay();
        FunctionInputDialog dialog = new FunctionInputDialog(shell, procedure);

        // 0 is the OK return code of a JFace dialog; any other result, such as cancel, skips the
        // call entirely.
        if (dialog.open() == 0) {
            String[] inputs = dialog.getInputValues();
            fLogger.info("\n----- INPUTS PARAMETERS -----");
            for (int i = 0; i < inputs.length; i++) {
                fLogger.info("  [" + (i + 1) + "] [" + inputs[i] + "]");
            }
            IDBColumn[] cols = procedure.getColumns();
            String sqls = SQLUtil2.createCallableSql(procedure);
            CallRequest request = new CallRequest(sqls, fView.getConnectionPropertiesOf(procedure));

            // index is the 1-based call parameter position and advances for every column, while
            // inIdx advances only for IN and INOUT columns, so inputs must hold one value per such
            // column in column order. For columns RETURN, IN, OUT: RETURN is registered as output
            // at 1, IN binds inputs[0] at 2, OUT is registered as output at 3.
            for (int i = 0, inIdx = 0, index = 1; i < cols.length; i++) {
                if (cols[i].isColumnIn() || cols[i].isColumnInOut()) {
                    BindObject bo = null;
                    // Time, timestamp and date columns are parsed from the typed text into
                    // java.sql values; every other type is bound as the raw string with its data
                    // type.
                    if (cols[i].getDataType().isTime()) {
                        Time date = SQLUtil.getTime(inputs[inIdx++]);
                        bo = new BindObject(date, cols[i].getDataType());
                    }
                    else if (cols[i].getDataType().isTimeStamp()) {
                        Timestamp date = SQLUtil.getTimeStamp(inputs[inIdx++]);
                        bo =  new BindObject(date, cols[i].getDataType());
                    }
                    else if (cols[i].getDataType().isDate()) {
                        Date date = SQLUtil.getDate(inputs[inIdx++]);
                        bo = new BindObject(date, cols[i].getDataType());
                    }
                    else {
                        bo = new BindObject(inputs[inIdx++], cols[i].getDataType());
                    }

                    request.addParameter(index, bo);
                }
                // An INOUT column matches both branches, so it is bound and also registered as
                // output at the same position.
                if (cols[i].isColumnOut() || cols[i].isColumnInOut() || cols[i].isColumnReturn()) {
                    request.addOutPutParameter(cols[i].getName(), index, cols[i].getDataType(), cols[i].getColumnType());
                }
                index++;
            }

            // Adding the listener before putRequest means it is already in place by the time the
            // queued request can complete.
            CallResultAdaptor tr = new CallResultAdaptor(request);
            request.addListener(tr);
            SQLServerThread.putRequest(request);
            setEnabled(true);

        }
        else {
            System.out.println("error");
        }
    }

    /**
     * Builds the result report from the request it was created with, not from the callback's
     * request argument.
     */
    class CallResultAdaptor extends RequestAdaptor {
        CallRequest fTransactionRequest;
        public CallResultAdaptor(CallRequest req) {
            fTransactionRequest = req;
        }

        @Override
        public void called_done(Request request, SQLOperationType operation, ConnectionProperties properties, Object o) {
            // Inputs are numbered from 01 with two digits, so a first bound value x prints as "
            // [01] [x]"; outputs follow in the order getOutPutValues returns them.
            String[] ret = fTransactionRequest.getOutPutValues();
            StringBuilder buf = new StringBuilder();

            buf.append(String.format("%n-----  INPUTS PARAMETERS -----%n"));
            Parameter[] inputs = fTransactionRequest.getInputParameters();
            for (int i = 0; i < inputs.length; i++) {
                buf.append(String.format("  [%02d] [%s]%n", (i + 1), inputs[i].value.toString()));
            }

            buf.append(String.format("%n----- OUTPUTS PARAMETERS -----%n"));
            
            for (int i = 0; i < ret.length; i++) {
                buf.append(String.format("  [%02d] [%s]%n", (i + 1), ret[i]));
            }
            // SWT widgets must be created on the UI thread, so the dialog is opened through
            // asyncExec on the display captured in run.
            display.asyncExec(new Runnable() {
                public void run() {
                    Dialog dialog = new SqlKeyHighlightDialog(shell, buf.toString());
                    dialog.open();
                }
            });
        }
    }

    public void selectionChanged(SelectionChangedEvent event) {
    }
}
