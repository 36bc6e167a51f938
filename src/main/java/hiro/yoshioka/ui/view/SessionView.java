/*
 * A result view with its own view ID and no behaviour beyond ResultSetView.
 */
package hiro.yoshioka.ui.view;

/**
 * セッション一覧のビューです(ビューアクション KillSessionAction が選択行のセッションを切ります)。
 */
public class SessionView extends ResultSetView {

	public static final String ID = "SessionViewID";
}
