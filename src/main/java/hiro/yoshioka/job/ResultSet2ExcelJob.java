/*
 * Exports result-set holders, or diff holders with their two display names, to one spreadsheet
 * file in the Excel resource folder, then opens it. The constructor used decides the writer: the
 * diff array stays null for plain holders. Writer settings come from four preferences and go to
 * the static ResultSetExcelWriter.configure before write. The writer's returned status becomes the
 * job's result, and any Throwable ends the job with CANCEL_STATUS.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;

public class ResultSet2ExcelJob extends Job {

    protected transient Log fLogger = LogFactory.getLog(getClass());

    ResultSetDataHolder2[] fResultSetDataHolder;

    DiffToResultSetDataHolder[] fDiffToResultSetDataHolder;

    String displayName;

    String targetDisplayName;

    public ResultSet2ExcelJob(ResultSetDataHolder2[] rdh) {
        super("ResultSet Excel");
        fResultSetDataHolder = rdh;
    }

    public ResultSet2ExcelJob(DiffToResultSetDataHolder[] drh, String displayName, String targetDisplayName) {
        super("Diff ResultSet Excel");
        fDiffToResultSetDataHolder = drh;
        this.displayName = displayName;
        this.targetDisplayName = targetDisplayName;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus ret = Status.CANCEL_STATUS;
        try {
            // The monitor started here with 100 units is handed to writer.write.
            monitor.beginTask("ResultSet2Excel", 100);

            //出力先の生成
            IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.xlsFolder);
            File file = ResourceMarker.cnvFile(ResourceMarker.createRandomFile(folder, ResourceMarker.xlsFolder));

            //ResultSetExcelWriter作成
            ResultSetExcelWriter writer = null;
            // DiffResultSetExcelWriter is assigned to a ResultSetExcelWriter variable, so it is
            // that type or a subclass of it.
            if (fDiffToResultSetDataHolder == null) {
                writer = new ResultSetExcelWriter(fResultSetDataHolder, file);
            } else {
                writer = new DiffResultSetExcelWriter(fDiffToResultSetDataHolder, displayName, targetDisplayName, file);
            } 
            //パラメータ指定
            fLogger.trace("EXCEL_DO_COLBREAK=" + PreferenceUtil.getBoolean("EXCEL_DO_COLBREAK"));
            fLogger.trace("EXCEL_COLBREAK_NUM=" + PreferenceUtil.getInt("EXCEL_COLBREAK_NUM"));
            fLogger.trace("EXCEL_COL_WIDTH=" + PreferenceUtil.getInt("EXCEL_COL_WIDTH"));
            // configure is called through the class name, so these values are not tied to this
            // writer instance; it runs after the writer is built and before write.
            ResultSetExcelWriter.configure(
                    PreferenceUtil.getBoolean("EXCEL_DO_COLBREAK"),
                    PreferenceUtil.getInt("EXCEL_COLBREAK_NUM"),
                    PreferenceUtil.getInt("EXCEL_COL_WIDTH"),
                    PreferenceUtil.getBoolean("EXCEL_DO_SHEETBREAK"));
            
            //出力
            ret = writer.write(monitor);

            fLogger.trace("ret=" + ret);
            // Identity comparison: only the OK_STATUS instance itself leads to opening the file.
            if (ret == Status.OK_STATUS) {
                Application.setStatus("File[" + file.getAbsolutePath() + "]");
                fLogger.trace("launch[" + file.getAbsolutePath() + "]");
                // Program.launch returns false when no program opens the file; then the OpenOffice
                // scalc path is tried, and if that also fails, the containing folder is opened
                // instead.
                if (!Program.launch(file.getAbsolutePath())) {
                    if (!Program.launch("/usr/lib/openoffice.org/program/scalc " + file.getAbsolutePath())) {
                        Program.launch(file.getAbsoluteFile().getParentFile().getAbsolutePath());
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are logged at warn level and the job ends with CANCEL_STATUS, replacing any
            // status that write had returned.
            fLogger.warn("", e);
            ret = Status.CANCEL_STATUS;
        }
        return ret;
    }
}
