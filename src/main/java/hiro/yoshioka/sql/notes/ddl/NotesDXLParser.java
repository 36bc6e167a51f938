/*
 * Parses a DXL string into a DOM without fetching the external DTD. It then builds a Form for
 * every form element anywhere in the document and returns a Database holding only those whose name
 * or alias matches some entry of formSet, ignoring case. An empty formSet gives an empty Database.
 */
package hiro.yoshioka.sql.notes.ddl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DXL(Domino XML)の設計要素を読み込みます
 */
public class NotesDXLParser {

	/**
	 * DXLから、名前か別名がformSetに含まれるフォームだけを読み込みます
	 */
	public static Database parseDxl(String dxl, Set<String> formSet) throws ParserConfigurationException,
			SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		// DXLのDOCTYPEが指す外部DTDは読まない
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(dxl)));
		Database db = new Database();
		NodeList forms = doc.getElementsByTagName("form");
		for (int i = 0; i < forms.getLength(); i++) {
			// Each form's body is read before the filter runs; the break keeps a form from being
			// added once per matching name.
			Form form = new Form(forms.item(i));
			for (String name : formSet) {
				if (form.isNamed(name)) {
					db.addForm(form);
					break;
				}
			}
		}
		return db;
	}
}
