package hiro.yoshioka.preferences;

/**
 * An entry of the IExcelConst tables: the name shown to the user and the POI code stored for it.
 */
public class NameValue {
	String name;
	short value;

	/**
	 * Fields are package-private, so only classes in this package read them.
	 */
	public NameValue(String name, short value) {
		this.name = name;
		this.value = value;
	}
}
