/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.w3c.dom.Element;

/**
 * An &lt;attachment name&gt; of a rich text item; its text is the content of the file.
 */
public class EmbeddedObject extends Base {
	/** the type of a file attachment, the only kind the model holds */
	static final int EMBED_ATTACHMENT = 1454;

	private final Element fElement;

	EmbeddedObject(Element element) {
		fElement = element;
	}

	public int getType() {
		return EMBED_ATTACHMENT;
	}

	public String getSource() {
		return fElement.getAttribute("name");
	}

	public void extractFile(String path) {
		try {
			Files.write(Paths.get(path), fElement.getTextContent().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new NotesException("Cannot write " + path + ": " + e.getMessage());
		}
	}
}
