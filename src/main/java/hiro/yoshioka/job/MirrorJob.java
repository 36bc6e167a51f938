/*
 * Runs a MirroringRequest as an Eclipse background Job. An inner listener turns the request's
 * callbacks into progress-monitor calls and status-bar text, and on completion shows a result view
 * and dialogs. The listener must be added before execute so it sees called_pre, which records the
 * start time that called_done uses. Cancellation reaches the request two ways: from the Job's
 * canceling hook, and from worked, which checks the monitor on each progress report.
 */
package hiro.yoshioka.job;

import com.mongodb.util.ThreadUtil;

import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * DatabaseMirroringを行う
 * @see MirroringRequest
 */
public class MirrorJob extends Job {

    protected Log fLogger = LogFactory.getLog(getClass());

    /**
     * Shared with the inner listener, which cancels it from worked; canceling also cancels it
     * directly.
     */
    MirroringRequest fRequest;

    public MirrorJob(MirroringRequest request) {
        super("Mirroring ...");
        fRequest = request;
    }

    /**
     * Eclipse calls canceling when the job is asked to cancel; forwarding it is how a cancel
     * reaches the request, since run itself never polls the monitor.
     */
    @Override
    protected void canceling() {
        fRequest.cancel();
        super.canceling();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus ret = Status.CANCEL_STATUS;
        try {
            // Registered before execute so the listener receives called_pre and sets startTime.
            fRequest.addListener(new ResourceRefreshRequest(monitor));
            fRequest.execute();
            // Pauses 200 ms after execute returns before the job reports OK.
            ThreadUtil.sleep(200);
            ret = Status.OK_STATUS;
        } catch (Exception e) {
            // Any exception from execute is only logged; the job then ends with CANCEL_STATUS, not
            // an error status.
            fLogger.error("", e);
            ret = Status.CANCEL_STATUS;
        }
        return ret;
    }

    /**
     * リクエストの状態をモニタに表示する
     */
    class ResourceRefreshRequest extends RequestAdaptor {

        IProgressMonitor fmonitor;

        /**
         * Set in called_pre and subtracted in called_done; if called_done ran without called_pre,
         * it would still be 0 and the elapsed time would be the whole epoch milliseconds.
         */
        long startTime;

        boolean doneTableTask;

        public ResourceRefreshRequest(IProgressMonitor monitor) {
            fmonitor = monitor;
        }

        @Override
        public void called_pre(Request request, SQLOperationType operation) {
            Application.setStatus("Mirroring Job initializing...");
            startTime = System.currentTimeMillis();
        }

        /**
         * Monitor calls go through Application.exec; any exception from it is printed and not
         * passed back to the request.
         */
        public void beginTask(final String taskName, final int row) {
            try {
                Application.exec(new Runnable() {
                    public void run() {
                        fmonitor.beginTask(taskName, row);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void called_done(final Request request, final SQLOperationType operation,
                final ConnectionProperties properties, Object o) {
            Application.exec(new Runnable() {
                public void run() {
                    fmonitor.subTask("");
                    // %1$,d formats the elapsed milliseconds with the locale's grouping, e.g.
                    // 12345 gives "Refresh Done... 12,345msec." in an English locale; the same
                    // text renames the job and fills the status bar.
                    String n = String.format("Refresh Done... %1$,dmsec.", System.currentTimeMillis() - startTime);
                    MirrorJob.this.setName(n);
                    Application.setStatus(n);
                    ResultSetView rView = Application.showAndCreateRstView("MirroringResult");
                    rView.setInput(request.getRdh(), properties);
                    rView.showBusy(true);
                    // No exception and not canceled shows no dialog; no exception but canceled
                    // shows an information dialog; an exception shows an error dialog whose title
                    // says whether the monitor was canceled.
                    if (request.getException() == null) {
                        //正常終了
                        if (fmonitor.isCanceled()) {
                            //キャンセルされた
                            Application.openDialog("Information", "Resource caption canseled",
                                    MessageDialog.INFORMATION);
                        }
                    } else {
                        //例外発生
                        if (fmonitor.isCanceled()) {
                            Application.openErrorDialog(null, "ResourceCaption Canseled", request.getException());
                        } else {
                            Application.openErrorDialog(null, "ResourceCaption", request.getException());
                        }
                    }
                }
            });
        }

        public void subTask(final String subTaskName) {
            try {
                Application.exec(new Runnable() {
                    public void run() {
                        fmonitor.subTask(subTaskName);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void worked(final int i) {
            try {
                Application.exec(new Runnable() {
                    public void run() {
                        // Each progress report checks the monitor; once it is canceled, the
                        // request is told to cancel and no further work is added.
                        if (fmonitor.isCanceled()) {
                            //Requestにキャンセル命令をだす。
                            fRequest.cancel();
                        } else {
                            fmonitor.worked(i);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
