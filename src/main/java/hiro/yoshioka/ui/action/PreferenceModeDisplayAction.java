/*
 * Check-box action that mirrors the SQL_BLOB_BOOLEAN preference. Its checked state is read from
 * the preference at construction, and each run writes the state the check box already has back to
 * the preference.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.preferences.PreferenceUtil;

import org.eclipse.jface.action.Action;

/**
 * BLOBの表示モード(設定 SQL_BLOB_BOOLEAN)を切り替えるチェック付きアクションです。
 */
public class PreferenceModeDisplayAction extends Action {

	static final String KEY = "SQL_BLOB_BOOLEAN"; //$NON-NLS-1$

	public PreferenceModeDisplayAction() {
		super("BLOB mode", AS_CHECK_BOX); //$NON-NLS-1$
		setChecked(PreferenceUtil.getBoolean(KEY));
	}

	@Override
	public void run() {
		PreferenceUtil.setBoolean(KEY, isChecked());
	}
}
