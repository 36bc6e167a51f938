/*
 * Lists how a step can change a test variable. Titles are literal English strings, not taken from
 * Messages. parse maps a name or a title to its constant, or returns null.
 */
package hiro.yoshioka.selenium.inspect;

/**
 * 変数制御
 */
public enum VariableControlType {
	// clear
	clear("clear"),
	// セレクタの値を格納
	storeFromSelectorsValue("store from selector's value"),
	// セレクタのテキストを格納
	storeFromSelectorsText("store from selector's text")
	;

	/** 表示名 */
	private String title;

	private VariableControlType(String title) {
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
	
	public static VariableControlType parse(String text) {
		
		for ( VariableControlType action:values()) {
			// Name match ignores case, and the title match below is exact.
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
