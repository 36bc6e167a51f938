/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes a note collection as DXL: &lt;database title&gt; holding each form as &lt;form name alias&gt; whose body
 * has one paragraph per field ("label: " and the &lt;field&gt;), and each view as &lt;view name&gt;.
 */
public class DxlExporter extends Base {
	private boolean fDoctype;

	public void setOutputDOCTYPE(boolean output) {
		fDoctype = output;
	}

	/** the model holds no bitmaps */
	public void setConvertNotesBitmapsToGIF(boolean convert) {
	}

	public String exportDxl(NoteCollection collection) {
		try {
			org.w3c.dom.Document dxl = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element database = dxl.createElement("database");
			database.setAttribute("title", collection.getTitle());
			dxl.appendChild(database);
			for (Element note : collection.fNotes) {
				Element e = dxl.createElement(note.getNodeName());
				e.setAttribute("name", note.getAttribute("name"));
				database.appendChild(e);
				if (!"form".equals(note.getNodeName())) {
					continue;
				}
				e.setAttribute("alias", note.getAttribute("alias"));
				Element richtext = dxl.createElement("richtext");
				e.appendChild(dxl.createElement("body")).appendChild(richtext);
				for (Element field : Model.children(note, "field")) {
					String label = field.getAttribute(field.hasAttribute("label") ? "label" : "name");
					Element par = (Element) richtext.appendChild(dxl.createElement("par"));
					par.appendChild(dxl.createTextNode(label + ": "));
					Element f = (Element) par.appendChild(dxl.createElement("field"));
					f.setAttribute("name", field.getAttribute("name"));
					f.setAttribute("type", field.hasAttribute("type") ? field.getAttribute("type") : "text");
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter().append("<?xml version='1.0' encoding='utf-8'?>\n");
			out.append(fDoctype ? "<!DOCTYPE database>\n" : "");
			t.transform(new DOMSource(database), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new NotesException("DXL export failed: " + e);
		}
	}
}
