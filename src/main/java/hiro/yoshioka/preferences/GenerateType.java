/*
 * Generation choices, each holding the display text given to its constructor and returned by
 * getMessage.
 */
package hiro.yoshioka.preferences;

public enum GenerateType {

	SEQUENCE(Messages.GenerateType_Sequence), XXX(Messages.GenerateType_XXX), RANDOM(Messages.GenerateType_Random), SELECTED_ROWS(Messages.GenerateType_SelectedRows), TEXT_FILE("TextFile"); //$NON-NLS-1$
	
	private String message;
	
	private GenerateType(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
}
