/*
 * Lists the browser checks a test step can perform, each with a localized display title taken from
 * Messages. parse maps a constant name or a title back to its constant, or returns null.
 */
package hiro.yoshioka.selenium.inspect;

/**
 * Actionの種類
 */
public enum BrowserAction {
	// ウィンドウ名 取得
	window_name(Messages.BrowserAction_window_name),
	// ダイアログ（メッセージ） 取得
	dialog_text(Messages.BrowserAction_dialog_text),
	// 要素(テキスト） 取得
	element_text(Messages.BrowserAction_element_text),
	// 要素(value属性の値） 取得
	element_value(Messages.BrowserAction_element_value),
	// 要素数 取得
	element_count(Messages.BrowserAction_element_count)
	;

	/** 表示名 */
	private String title;

	private BrowserAction(String title) {
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
	
	public static BrowserAction parse(String text) {
		
		for ( BrowserAction action:values()) {
			// Names compare ignoring case and titles compare exactly; the first constant in
			// declaration order that passes either test is returned.
			if ( action.name().equalsIgnoreCase(text) ) {
				return action;
			}
			
			if ( action.getTitle().equals(text ) ) {
				return action;
			}
		}
		
		return null;
	}
}
