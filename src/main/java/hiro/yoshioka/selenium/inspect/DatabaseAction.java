/*
 * Lists the database checks a step can run, each titled from Messages. parse maps a name or a
 * title back to its constant, or returns null.
 */
package hiro.yoshioka.selenium.inspect;

/**
 * Actionの種類
 */
public enum DatabaseAction {
	count_table(Messages.DatabaseAction_count_table),
	count_query(Messages.DatabaseAction_count_query),
	select_query(Messages.DatabaseAction_select_query),
	;

	/** 表示名 */
	private String title;

	/**
	 * コンストラクタ
	 * @param title 表示名称
	 */
	private DatabaseAction(String title) {
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
	
	public static DatabaseAction parse(String text) {
		
		for ( DatabaseAction action:values()) {
			// Case-insensitive name first, then exact title, checked for each constant in order.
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
