/*
 * Shows one result set in a single viewer created in createPartControl, which must run before
 * setInput or setFocus. setInput stores the holder and connection display, pads holders meant for
 * update with empty rows, and passes the holder to the viewer. It then enables the reflect and
 * insert-script actions to match the data, posts the elapsed time to the status line, and asks the
 * open list of result-set views to rebuild. dispose triggers the same rebuild, so the list follows
 * views being opened and closed.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.internal.SimaPureViewer;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;

public class ResultSetView extends SingleResultSetView {

	public static final String ID = "ResultSetViewID";

	private SimaPureViewer fViewer;

	/**
	 * Fixed when the view object is created; gettR reports that time.
	 */
	Calendar c = Calendar.getInstance();

	private boolean isFirstView = true;

	public String gettR() {
		// %tR formats 24-hour hours and minutes, for example "09:07".
		return String.format("%tR", c);
	}

	public SimaPureViewer getViewer() {
		return fViewer;
	}

	@Override
	public int[] getSelectionIndices() {
		return fViewer.getSelectionIndices();
	}

	@Override
	public void dispose() {
		// The list of views is asked to rebuild before this view is torn down by super.dispose.
		resetResultSetLists();
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		fViewer = new SimaPureViewer(parent, PreferenceUtil
				.getBoolean("BOOLEAN_VIEWER_SWING"), false, false);
	}

	public void setInput(Request request) {
		setInput(request.getRdh(), request.getConnectionProperties());
	}

	public void setInput(ResultSetDataHolder dataHolder,
			ConnectionProperties connectionProperties) {
		// Cast before the null check; a null holder stays null.
		fResultSetDataHolder = (ResultSetDataHolder2) dataHolder;
		// Without connection properties the earlier display string is kept.
		if (connectionProperties == null) {
			log.info("reference only...");
		} else {
			setConnectionPropertiesDisplay(connectionProperties
					.getDisplayString());
		}

		// A null holder clears the viewer and returns, so actions, status and the view list are
		// left untouched.
		if (dataHolder == null) {
			fViewer.setInput(null, true);
			return;
		}

		if (fResultSetDataHolder.isForUpdate()) {
			// Ten passes of five calls add 50 null rows to a holder meant for update.
			for (int i = 0; i < 10; i++) {
				fResultSetDataHolder.addRow((StringRecordData[]) null);
				fResultSetDataHolder.addRow((StringRecordData[]) null);
				fResultSetDataHolder.addRow((StringRecordData[]) null);
				fResultSetDataHolder.addRow((StringRecordData[]) null);
				fResultSetDataHolder.addRow((StringRecordData[]) null);
			}
		}
		System.out.println(new StringBuilder().append("isFirst=").append(
				isFirstView).toString());

		System.out.println(new StringBuilder().append(
				"fResultSetDataHolder.isForUpdate()=").append(
				fResultSetDataHolder.isForUpdate()).toString());
		// The column auto-adjust preference is applied only to the first input this view receives;
		// later inputs never auto-adjust.
		if (isFirstView) {
			boolean isChecked = PreferenceUtil
					.getBoolean("BOOLEAN_DEFAULT_COLUMN_ADJUST_COLUMN");
			fViewer.setInput(fResultSetDataHolder, isChecked);
			isFirstView = false;
		} else {
			fViewer.setInput(fResultSetDataHolder, false);
		}
		// The reflect action is enabled only for holders meant for update, and insert-script
		// generation only when result set metadata is present.
		Application.setEnableAction(this, "ResultSetReflectActionID",
				fResultSetDataHolder.isForUpdate());

		Application.setEnableAction(this, "ResultSet2InsertScriptID",
				fResultSetDataHolder.hasResultSetMetaData());
		Application.setStatus(new StringBuilder().append("estimatedTime[")
				.append(fResultSetDataHolder.getFormattedWrapTime()).append(
						"sec]").toString());

		resetResultSetLists();
	}

	@Override
	public void setFocus() {
		if (log.isDebugEnabled()) {
			log.debug("focus in");
		}
		fViewer.setFocus();
	}

	public void serialize(File f) {
		try {
			// IOException is logged and not rethrown, so a failed save leaves no trace for the
			// caller.
			PreferenceUtil.save(f, fResultSetDataHolder);
		} catch (IOException e) {
			log.error("", e);
		}
	}

	@Override
	public void adjustDatum() {
		fViewer.adjustDatum();
	}

	@Override
	public void adjustHeader() {
		fViewer.adjustHeader();
	}

	@Override
	public void adjustArea() {
		fViewer.adjustArea();
	}

	@Override
	public void selectAll() {
		fViewer.selectAll();
	}

	@Override
	void lostFocus() {
		if (log.isDebugEnabled()) {
			log.debug("focus lost");
		}
		// Cancels any cell edit still open when the view loses focus.
		fViewer.cancelEditing();
	}

}
