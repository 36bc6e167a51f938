/*
 * Design of a Notes database read from DXL, held as forms in the order added, with lookup by form
 * name or alias.
 */
package hiro.yoshioka.sql.notes.ddl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DXLから読んだデータベースの設計(フォームの一覧)です。
 */
public class Database implements Serializable {
	private static final long serialVersionUID = -5206934478516180204L;

	private final List<Form> forms = new ArrayList<Form>();

	public void addForm(Form form) {
		forms.add(form);
	}

	/**
	 * 名前か別名でフォームを探します
	 * 
	 * @return 無ければnull
	 */
	public Form getFrom(String formName) {
		// Linear search in addition order; if two forms match, the first added wins.
		for (Form form : forms) {
			if (form.isNamed(formName)) {
				return form;
			}
		}
		return null;
	}
}
