/*
 * Writes each result-set holder to its own CSV file inside a new time-stamped folder under the CSV
 * resource folder, then opens that folder if any file was written. A holder whose saveCSV returns
 * false counts as a failure and the loop moves on. Any Throwable ends the job with CANCEL_STATUS.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;

/**
 * Request#rdhをCSVに変換する。
 */
public class ResultSet2CsvJob extends Job {

    protected transient Log fLogger = LogFactory.getLog(getClass());

    ResultSetDataHolder2[] fResultSetDataHolder;

    CSVConfigDialog.MyCsvConfig fCsvConfig;

    public ResultSet2CsvJob(ResultSetDataHolder2[] rdh, CSVConfigDialog.MyCsvConfig cfg) {
        super("ResultSet => CSV");
        fResultSetDataHolder = rdh;
        fCsvConfig = cfg;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus ret = Status.CANCEL_STATUS;
        try {
            int total = fResultSetDataHolder.length;
            int success = 0;
            int failure = 0;
            // One unit for the folder, one per holder and one at the end; for 3 holders the
            // monitor has 5 units.
            monitor.beginTask("ResultSet2CSV", total + 2);

            //出力先の生成
            IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.csvFolder);
            // The name is year, month, day, underscore, hour, minute, second, all read from one
            // Date through %<.
            folder = folder.getFolder(String.format("%tY%<tm%<td_%<tH%<tM%<tS", new Date()));
            // force is false, so creating a folder that already exists, such as a second run
            // within the same second, throws, and the catch returns CANCEL_STATUS.
            folder.create(false/*force*/, true/*local*/, monitor);

            //フォルダ排出
            File fDir = ResourceMarker.cnvFile(folder);
            monitor.worked(1);

            for (ResultSetDataHolder2 rdh : fResultSetDataHolder) {
                String pre = rdh.getTableName();
                // An empty table name falls back to getTableNameE, passed through
                // FileUtil.renameForWindows with "_" before it becomes the file-name prefix.
                if (StringUtil.isEmpty(pre)) {
                    pre = rdh.getTableNameE();
                    pre = FileUtil.renameForWindows(pre, "_");
                }
                File file = ResourceMarker.cnvFile(ResourceMarker.createRandomFile(folder, ResourceMarker.csvFolder, pre));
                if (rdh.saveCSV(file, fCsvConfig.getEncoding(), fCsvConfig, fCsvConfig.isWithRowColumn())) {
                    success++;
                    Application.setStatus("Generated File[" + file.getAbsolutePath() + "]");
                    fLogger.trace("Generated File[" + file.getAbsolutePath() + "]");
                } else {
                    failure++;
                }
                monitor.worked(1);
                // Shows running counts; e.g. after 2 of 3 holders with one failure it reads
                // TOTAL:3 SUCESS:1 FAILUER:1.
                monitor.setTaskName(String.format("TOTAL:%d SUCESS:%d FAILUER:%d", total, success, failure));
            }
            fLogger.trace("ret=" + ret);
            if (success > 0) {
                Program.launch(fDir.getAbsolutePath());
            }
            monitor.worked(1);
        } catch (Throwable e) {
            fLogger.fatal(e);
            ret = Status.CANCEL_STATUS;
        }
        return ret;
    }
}
